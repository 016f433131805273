/*
 * Help pager: a ViewPager2 filled by TrackPadHelperAdapter, with a page indicator and back/next
 * buttons kept in step by pageChangeCallback. Next on the last page becomes a finish step and then
 * rewinds to page 0. Back in the host hides the view and sets PREF_SHOW_CHOOSER_VIEW, and the
 * first time the view is made visible it sets PREF_HAS_TRACK_PAD_HELP.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.motorola.readyfor.plugin.appstreaming.R;

import app.input.TrackPadHelperAdapter;

/**
 * Paged trackpad help with back and next buttons. Finishing the last page hides the view and
 * reports through helpCallback.
 */
public class TrackpadHelperView extends BaseHelperView implements View.OnClickListener {

    /**
     * Set to true by onBackClick when the help view is dismissed through back.
     */
    private static final String PREF_SHOW_CHOOSER_VIEW = "ShowChooserView";
    /**
     * Written once, the first time setVisibility(VISIBLE) runs; later calls see true and skip the
     * write.
     */
    private static final String PREF_HAS_TRACK_PAD_HELP = "HasTrackpadHelp";

    private PageIndicator pageIndicator;

    private ViewPager2 viewPager;

    private TrackPadHelperAdapter adapter;

    private Button backButton;
    private Button nextButton;

    public TrackpadHelperView(@NonNull Context context) {
        super(context);
    }

    public TrackpadHelperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackpadHelperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBackClick() {
        // Back is ignored while hidden, so the preference is only written when back actually
        // dismisses the help.
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        Prefs.putBoolean(getContext(), PREF_SHOW_CHOOSER_VIEW, true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bottom_back) {
            goToPreviousPage();
        } else if (view.getId() == R.id.bottom_next) {
            goToNextPage();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unregistering first keeps the callback from being added twice, since onFinishInflate
        // already registered it before the first attach.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            viewPager.registerOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The callback is registered again in onAttachedToWindow when the view is attached again.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = findViewById(R.id.helper_viewPager);
        // The adapter must be set before the indicator reads its item count and before the buttons
        // are set up for page 0.
        adapter = new TrackPadHelperAdapter(getContext());
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        pageIndicator = findViewById(R.id.bottom_pageIndicator);
        pageIndicator.setNumPages(adapter.getItemCount());
        setIndicatorPosition(0);

        backButton = findViewById(R.id.bottom_back);
        nextButton = findViewById(R.id.bottom_next);
        // Page 0 state: no back button. pageChangeCallback keeps these in step afterwards.
        backButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void setVisibility(int visibility) {
        // Runs for every visibility change, including the GONE calls from onBackClick and
        // goToNextPage.
        super.setVisibility(visibility);
        boolean isTrackpadHelp = Prefs.getBoolean(mContext,
                PREF_HAS_TRACK_PAD_HELP, false);
        if (!isTrackpadHelp && visibility == VISIBLE) {
            Prefs.putBoolean(mContext, PREF_HAS_TRACK_PAD_HELP, true);
        }
    }

    private void goToNextPage() {
        int currentItem = viewPager.getCurrentItem();
        // Example with 3 pages: from page 2 the view hides and reports, if a callback is set, then
        // rewinds to 0; from page 1 it moves to 2. Without helpCallback the view stays visible but
        // still rewinds.
        if (currentItem == adapter.getItemCount() - 1) {
            if (helpCallback != null) {
                setVisibility(GONE);
                helpCallback.onGotItClicked();
            }
            setCurrentPage(0);
        } else {
            setCurrentPage(currentItem + 1);
        }
    }

    private void goToPreviousPage() {
        int currentItem = viewPager.getCurrentItem();
        // On page 0 this asks for -1, which setCurrentPage rejects.
        setCurrentPage(currentItem - 1);
    }

    private void setCurrentPage(int position) {
        // Positions outside 0 to itemCount-1 are silently ignored.
        if (position < adapter.getItemCount() && position >= 0) {
            viewPager.setCurrentItem(position);
        }
    }

    private void setIndicatorPosition(float position) {
        pageIndicator.setLocation(position);
    }

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Example with 3 pages: 0 hides back and shows Next, 2 shows back and Got it, 1 shows
            // both with Next. The indicator follows each selection.
            if (position == 0) {
                nextButton.setText(R.string.helper_next);
                backButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (position == adapter.getItemCount() - 1) {
                nextButton.setText(R.string.helper_got_it);
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setText(R.string.helper_next);
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            setIndicatorPosition(position);
        }
    };

}
