/*
 * Wraps an Android Toast so callers can set text from a String, a CharSequence or a string
 * resource, then a duration, then show it. The static makeText factories follow that order on a
 * new instance and return it unshown, so the caller must still call show(). A private flag picks
 * whether text goes to a TextView inflated from custom_toast_layout or straight to the Toast. The
 * public constructor passes false, so only the private constructor builds the custom view.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.readyfor.plugin.appstreaming.R;

public class CustomToast {
    private Toast toast;
    private TextView textView;
   
    /**
     * Fixed at construction; when true, textView is set and every setMessage variant writes to it,
     * otherwise textView stays null and text goes to toast.
     */
    private final boolean useCustomView;
    
    public CustomToast(Context context) {
        this(context, false);
    }
    
    private CustomToast(Context context, boolean useCustomView) {
        this.useCustomView = useCustomView;
        toast = new Toast(context);
        
        if (useCustomView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so no parent layout params apply; the view then becomes
            // the toast's whole content.
            View customView = inflater.inflate(R.layout.custom_toast_layout, null);
            textView = customView.findViewById(R.id.toast_text);
            toast.setView(customView);
        }
    }
    
    public void setMessage(String message) {
        if (useCustomView) {
            textView.setText(message);
        } else {
            toast.setText(message);
        }
    }
    
    public void setMessage(CharSequence message) {
        if (useCustomView) {
            textView.setText(message);
        } else {
            toast.setText(message);
        }
    }
    
    public void setMessageRes(int resId) {
        if (useCustomView) {
            textView.setText(resId);
        } else {
            toast.setText(resId);
        }
    }
    
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }
    
    public void show() {
        toast.show();
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        CustomToast customToast = new CustomToast(context);
        customToast.setMessage(text);
        customToast.setDuration(duration);
        return customToast;
    }

    public static CustomToast makeText(Context context, String text, int duration) {
        CustomToast customToast = new CustomToast(context);
        customToast.setMessage(text);
        customToast.setDuration(duration);
        return customToast;
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        CustomToast customToast = new CustomToast(context);
        customToast.setMessageRes(resId);
        customToast.setDuration(duration);
        return customToast;
    }
}
