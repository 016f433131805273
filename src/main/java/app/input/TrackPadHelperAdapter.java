/*
 * A RecyclerView adapter for a fixed set of three trackpad help pages. Each position is its own
 * view type, so onCreateViewHolder inflates the standard, three-finger or remote layout by
 * position. Only the three-finger page needs binding. Its holder picks arrow drawables and strings
 * from the locale's layout direction on every bind, and swaps them for right-to-left locales.
 */
package app.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Locale;

public class TrackPadHelperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private Context context;

    public TrackPadHelperAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The other two pages have static content, so only the three-finger holder is bound.
        if (holder instanceof ThreeFingerHolder) {
            ((ThreeFingerHolder)holder).bindSwipeHints();
        }
    }

    @Override
    public int getItemCount() {
        // This page count must match the three view types handled in onCreateViewHolder.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each page its own layout and stops
        // RecyclerView from reusing one page's view for another.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type equals the page position: standard, three finger, remote
        switch (viewType) {
            case 0:
                return new SimpleHolder(inflater.inflate(R.layout.track_pad_standard_helper, parent, false));
            case 1:
                return new ThreeFingerHolder(inflater.inflate(R.layout.track_pad_standard_three_finger_helper, parent, false));
            case 2:
                return new SimpleHolder(inflater.inflate(R.layout.track_pad_remote_helper, parent, false));
            default:
                break;
        }

        return null;
    }

    /**
     * Holder for pages whose layout needs no binding.
     */
    private class SimpleHolder extends RecyclerView.ViewHolder {

        public SimpleHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * A non-static inner class, so it can read the adapter's context to load resources.
     */
    private class ThreeFingerHolder extends RecyclerView.ViewHolder {
        private TextView rightSwipeText;
        private TextView leftSwipeText;
        private Drawable leftDrawable;
        private Drawable rightDrawable;

        /**
         * Field initializers run before the constructor body, so the drawables below can be loaded
         * from this.
         */
        private Resources resources = context.getResources();

        public ThreeFingerHolder(@NonNull View itemView) {
            super(itemView);
            rightSwipeText = itemView.findViewById(R.id.tv_swipe_right);
            leftSwipeText = itemView.findViewById(R.id.tv_swipe_left);

            // Both drawables are loaded once per holder and reused on every bind.
            rightDrawable = resources.getDrawable(R.drawable.trackpad_helper_swipe_to_right);
            leftDrawable = resources.getDrawable(R.drawable.trackpad_helper_swipe_to_left);
        }

        public void bindSwipeHints() {
            // In left-to-right locales each text shows its own arrow and label. In right-to-left
            // locales the right text gets the left arrow and the left text gets the right arrow,
            // each with its RTL string variant.
            if (isLTR()) {
                rightSwipeText.setCompoundDrawablesRelativeWithIntrinsicBounds(rightDrawable, null, null, null);
                rightSwipeText.setText(resources.getString(R.string.helper_three_finger_swipe_to_right));
                leftSwipeText.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, null, null);
                leftSwipeText.setText(resources.getString(R.string.helper_three_finger_swipe_to_left));
            } else {
                rightSwipeText.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, null, null);
                rightSwipeText.setText(resources.getString(R.string.helper_three_finger_swipe_to_left_rtl));
                leftSwipeText.setCompoundDrawablesRelativeWithIntrinsicBounds(rightDrawable, null, null, null);
                leftSwipeText.setText(resources.getString(R.string.helper_three_finger_swipe_to_right_rtl));
            }
        }

        private boolean isLTR() {
            // The direction comes from the default locale at bind time rather than from the view,
            // so a locale change takes effect on the next bind.
            int layoutDir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            return layoutDir == View.LAYOUT_DIRECTION_LTR;
        }
    }
}
