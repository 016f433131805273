/*
 * Explains that no device was found, and rebuilds its content on create and on every start. When
 * the listener reports a logged-in state and an empty device list, a clickable reset link is
 * appended to a description line. Tapping that link opens ResetConfirmDialog and closes this
 * dialog. The positive button forwards to an optional OnClickBottomListener, and the nearby rows
 * are hidden when BoardUtils.isSupportLDPP is false.
 */
package com.syteza.continuity.board.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syteza.continuity.board.FSDeviceInfo;
import com.syteza.continuity.board.R;
import com.syteza.continuity.board.util.BoardUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class FSDialogNotFindDevice extends Dialog {
    /**
     * Kept for building ResetConfirmDialog from inside the span's click handler.
     */
    private Context mContext;
    private FreeStyleInfoDialog.DialogEventListener mDialogEventListener;

    /**
     * Read from the listener again on every initView, so it reflects the state at the latest
     * start.
     */
    private Boolean loginState;
    private TextView nearbyBanner;
    private TextView nearbyInfo;
    /**
     * Set through setOnClickBottomListener; while it is null the positive button does nothing.
     */
    public OnClickBottomListener onClickBottomListener;

    public FSDialogNotFindDevice(Context context,
                                 FreeStyleInfoDialog.DialogEventListener Listener) {
        super(context, R.style.FSThemeDialog);
        this.mContext = context;
        mDialogEventListener = Listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first show onCreate runs before onStart, so initView runs twice; later starts refresh
        // the link to match the current login state and device list.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_dialog_cannot_find_device);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        initView();
    }

    private void initView() {
        TextView sameIdDescription = findViewById(R.id.same_id_description_text);
        TextView sameIdDescriptionReset = findViewById(R.id.same_id_description_text_reset);

        String sameIdText = getContext().getResources().
                getString(R.string.empty_device_info_sameid_2_with_reset1);

        String resetInfoText = getContext().getResources().
                getString(R.string.fs_panel_dialog_info_reset);

        loginState = mDialogEventListener.doGetLoginState();
        CopyOnWriteArrayList<FSDeviceInfo> fsDeviceInfos =
                mDialogEventListener.doGetFsDeviceList();
        Log.d("FSDialogNotFindDevice", "login state is: " + loginState +
                ", fsDeviceInfos size: " + fsDeviceInfos.size());

        if (loginState && fsDeviceInfos.size() == 0) {
            // The link covers exactly the appended reset text. For example, a 40-character
            // description plus a 5-character reset text gives a total of 45, and the span runs
            // over [40, 45), with the end excluded.
            String totalString = sameIdText + resetInfoText;
            int startIndex = totalString.length() - resetInfoText.length();
            int endIndex = totalString.length();
            SpannableString spannableString = new SpannableString(totalString);
            // Taps only reach this span because LinkMovementMethod is installed on the text view
            // below.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.d("FSDialogNotFindDevice", "click reset text");
                    new ResetConfirmDialog(mContext, mDialogEventListener).show();
                    dismiss();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default link underline; the colour comes from the
                    // ForegroundColorSpan added next.
                    ds.setUnderlineText(false);
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
                    .getColor(R.color.fs_panel_close_button_color)), startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sameIdDescriptionReset.setText(spannableString);
            sameIdDescriptionReset.setVisibility(View.VISIBLE);
            sameIdDescriptionReset.setMovementMethod(LinkMovementMethod.getInstance());
            // Sets the colour shown behind the link while it is pressed.
            sameIdDescriptionReset.setHighlightColor(getContext().getResources()
                    .getColor(R.color.fs_dialog_no_device_bg));
        } else {
            // Hiding the view also removes a link shown at an earlier start if the state has
            // changed since.
            sameIdDescriptionReset.setVisibility(View.GONE);

        }
        Button yesBtn = (Button)findViewById(R.id.fs_dialog_yes);
        // Set again on every initView, replacing the previous click handler with an equivalent
        // one.
        yesBtn.setOnClickListener( v -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onPositiveClick();
            }
        });
        if (!BoardUtils.isSupportLDPP) {
            nearbyBanner = (TextView)findViewById(R.id.row_device_should_hide_nearby_banner);
            nearbyInfo = (TextView)findViewById(R.id.row_device_should_hide_nearby_info);

            nearbyBanner.setVisibility(View.GONE);
            nearbyInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * Returns this so the call can be chained before show().
     */
    public FSDialogNotFindDevice setOnClickBottomListener(
            OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    //FS Dialog OnClick listener.
    public interface OnClickBottomListener {
        void onPositiveClick();
    }
}
