package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A paging indicator. Creates a number of small dots equal to the value set in {@link
 * #setNumPages} and highlights the dot at the position set by {@link #setPosition}.
 */
public class PageIndicator extends ViewGroup {
    /**
     * Dots overlap by 40% of their width. A width of 10 gives an overlap of 4 and a step of 6
     * between dots.
     */
    private final int overlap;
    private final int indicatorWidth;
    private final int indicatorHeight;
    /**
     * Positions requested during an animation are applied one at a time when an animation ends.
     */
    private final ArrayList<Integer> pendingPositions = new ArrayList<>();

    /**
     * Uses the doubled scale from setLocation. -1 >> 1 is -1, so no dot is highlighted at first.
     */
    private int position = -1;
    private boolean animating;
    private int activeColor = Color.WHITE;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
        activeColor = typedArray.getColor(R.styleable.PageIndicator_activatedColor, Color.WHITE);
        typedArray.recycle();
        indicatorWidth = (int) mContext.getResources().getDimension(R.dimen.trackpad_indicator_width);
        indicatorHeight = (int) mContext.getResources().getDimension(R.dimen.trackpad_indicator_height);
        overlap = (int) (indicatorWidth * 0.4f);
    }

    private static final float ENABLED_DOT_ALPHA = 1f;
    private static final float DISABLED_DOT_ALPHA = 0.42f;
    private static final int ANIMATION_DURATION = 250;

    private float alphaFor(boolean enabled) {
        return enabled ? ENABLED_DOT_ALPHA : DISABLED_DOT_ALPHA;
    }

    private final Runnable animationEnd =
            new Runnable() {
                @Override
                public void run() {
                    animating = false;
                    if (pendingPositions.size() != 0) {
                        setPosition(pendingPositions.remove(0));
                    }
                }
            };

    /**
     * Resets every dot to the static image. In right-to-left locales the index is mirrored: 4
     * pages with index 1 highlights dot 2.
     */
    private void setIndex(int index) {
        final int numPages = getChildCount();
        index = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LAYOUT_DIRECTION_LTR ? index : numPages - 1 - index;
        for (int i = 0; i < numPages; i++) {
            ImageView dot = (ImageView) getChildAt(i);
            dot.setTranslationX(0);
            dot.setImageResource(R.drawable.trackpad_major_a_b);
            dot.setAlpha(alphaFor(i == index));
        }
    }

    private void setPosition(int position) {
        // Only a step of one half-page animates, and only while visible. 3 to 4 animates, but 2 to
        // 4 jumps straight to page 2.
        if (isVisibleToUser() && Math.abs(this.position - position) == 1) {
            animateTransition(this.position, position);
        } else {
            setIndex(position >> 1);
        }
        this.position = position;
    }

    public void updateDots(int numPages, int color) {
        // Hidden for 0 or 1 pages. The tint applies only to dots added here, and an unchanged
        // count returns before the highlight is reset.
        setVisibility(numPages > 1 ? View.VISIBLE : View.GONE);
        if (numPages == getChildCount()) {
            return;
        }
        while (numPages < getChildCount()) {
            removeViewAt(getChildCount() - 1);
        }
        while (numPages > getChildCount()) {
            ImageView dot = new ImageView(mContext);
            dot.setImageResource(R.drawable.trackpad_minor_a_b);
            dot.setImageTintList(ColorStateList.valueOf(color));
            addView(dot, new LayoutParams(indicatorWidth, indicatorHeight));
        }
        setIndex(position >> 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int numDots = getChildCount();
        if (numDots == 0) {
            return;
        }
        for (int i = 0; i < numDots; i++) {
            // Dot i starts at i * (width - overlap), so each dot covers part of the one before it.
            int x = i * (indicatorWidth - overlap);
            getChildAt(i).layout(x, /* top= */ 0, x + indicatorWidth, indicatorHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int numDots = getChildCount();
        if (numDots == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int specMajor = MeasureSpec.makeMeasureSpec(indicatorWidth,
                MeasureSpec.EXACTLY);
        final int specMinor = MeasureSpec.makeMeasureSpec(indicatorHeight,
                MeasureSpec.EXACTLY);
        for (int i = 0; i < numDots; i++) {
            getChildAt(i).measure(specMajor, specMinor);
        }
        setMeasuredDimension((indicatorWidth - overlap) * (numDots - 1) + overlap, indicatorHeight);
    }

    /** * Moves the active dot to a fractional position between two dots. */
    public void setLocation(float fractionalPosition) {
        // The value for 'fractionalPosition' should be in the range [0, pages-1].
        // We map this to a scale with range [0, 2*(pages-1)] for the two sets of views.
        // Even entries (major) map to an exact page.
        // Odd entries (minor) map to an intermediate page.
        final int newPosition = ((int) fractionalPosition << 1)
                | (fractionalPosition != (int) fractionalPosition ? 1 : 0);
        // Calculate intended position:
        // - If a position is queued while an animation is ongoing, the last queued one is the intended position.
        // - Otherwise; it's the same as its current position.
        int intendedPosition = position;
        // Example: 1.0 maps to 2, 1.5 maps to 3, and 2.0 maps to 4.
        if (pendingPositions.size() != 0) {
            intendedPosition = pendingPositions.get(pendingPositions.size() - 1);
        }

        // We only care if passed position is different from its intended position.
        if (newPosition == intendedPosition) {
            return;
        }

        if (animating) {
            // There's an ongoing animation, queue the position until it ends.
            pendingPositions.add(newPosition);
        } else {
            // Set new position.
            setPosition(newPosition);
        }
    }

    /** * Sets the total number of pages. */
    public void setNumPages(int pages) {
        // WHITE is also the default when the attribute is missing. In that case the theme's
        // colorControlActivated is used, falling back to 0.
        if (activeColor == Color.WHITE) {
            final TypedArray activatedColor = getContext().obtainStyledAttributes(
                    new int[]{android.R.attr.colorControlActivated});
            activeColor = activatedColor.getColor(0, 0);
            activatedColor.recycle();
        }
        updateDots(pages, activeColor);
    }

    private void animateTransition(int oldPosition, int newPosition) {
        // Calculate relative positions (e.g. one unit here represents one even dot)
        int oldPos = oldPosition >> 1;
        int newPos = newPosition >> 1;

        // Reset the dots to the old index before animating.
        setIndex(oldPos);

        // An odd old position sits between two dots. For 2k to 2k+1 both halves are k, so dots k
        // and k+1 animate.
        boolean isMinor = (oldPosition & 1) != 0;
        boolean rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != LAYOUT_DIRECTION_LTR;
        boolean toRight = (isMinor ? oldPosition > newPosition : oldPosition < newPosition) != rtl;
        int larger = Math.max(oldPos, newPos);
        int smaller = Math.min(oldPos, newPos);
        // Moving from an even position to the next odd one gives equal halves, so the pair is
        // widened to the next dot.
        if (larger == smaller) {
            larger += 1;
        }
        if (rtl) {
            int mirroredLeft = getChildCount() - 1 - larger;
            larger = getChildCount() - 1 - smaller;
            smaller = mirroredLeft;
        }

        // For the given positions, find views backing 'larger' and 'smaller' indices.
        ImageView oldBackingView = (ImageView) getChildAt(smaller);
        ImageView newBackingView = (ImageView) getChildAt(larger);

        // There is no dot past the last page. The transition is then skipped and animating stays
        // false, but setPosition still records the position.
        if (oldBackingView == null || newBackingView == null) {
            return;
        }
        // The gaining dot starts drawn at the losing dot's x, and its translation is cleared by
        // the next setIndex.
        newBackingView.setTranslationX(oldBackingView.getX() - newBackingView.getX());
        startAnimation(
                oldBackingView, getAnimationRes(isMinor, toRight, /* forMajor= */ false));
        oldBackingView.setAlpha(alphaFor(false));
        startAnimation(
                newBackingView, getAnimationRes(isMinor, toRight, /* forMajor= */ true));
        newBackingView.setAlpha(alphaFor(true));
        animating = true;
    }

    private int getAnimationRes(boolean half, boolean toRight, boolean forMajor) {
        if (forMajor) {
            return half
                    ? toRight
                    ? R.drawable.trackpad_major_b_a_animation
                    : R.drawable.trackpad_major_b_c_animation
                    : toRight
                            ? R.drawable.trackpad_major_a_b_animation
                            : R.drawable.trackpad_major_c_b_animation;
        } else {
            return half
                    ? toRight
                    ? R.drawable.trackpad_minor_b_c_animation
                            : R.drawable.trackpad_minor_b_a_animation
                            : toRight
                            ? R.drawable.trackpad_minor_c_b_animation
                            : R.drawable.trackpad_minor_a_b_animation;
        }
    }

    private void startAnimation(ImageView view, int animationResId) {
        AnimatedVectorDrawable animation =
                (AnimatedVectorDrawable) getContext().getDrawable(animationResId);
        view.setImageDrawable(animation);
        animation.forceAnimationOnUI();
        animation.start();
        // Posted once per animated dot, so each transition runs animationEnd twice and can take
        // two queued positions.
        postDelayed(animationEnd, ANIMATION_DURATION);
    }
}
