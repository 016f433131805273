/*
 * Keeps a horizontal list snapped so that the child nearest the list's horizontal midline ends up
 * centred once scrolling stops. The constructor adds a touch listener that sets isTouch. On each
 * idle event, onScrollStateChanged measures up to four children starting at the first visible
 * position and asks CenterItemUtils for the one closest to the midline. scrollToCenter then clamps
 * that position and smooth-scrolls by its offset. initView fakes a touch and an idle event to
 * align the list at start, and onScrolled invalidates every attached child on each scroll step so
 * each one redraws.
 */
package com.syteza.continuity.board;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.continuity.board.utils.CenterItemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动监听器,用于在视图停止滚动时,调整视图位置,对齐中线
 */
public class DeviceListOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Set by any touch on the list and cleared after one snap, so only a touch-driven scroll (or
     * initView) snaps; the idle event that ends the snap's own smoothScrollBy finds it false and
     * does nothing.
     */
    private boolean isTouch = false;
    private CircleMenuAdapter mCircleMenuAdapter;
    private RecyclerView mRecyclerView;
    private List<CenterItemUtils.CenterViewItem> centerViewItems = new ArrayList<>();
    /**
     * Half the layout manager's width, which is the midline X in list coordinates; refreshed on
     * each idle event and read again by scrollToCenter.
     */
    private int centerToLiftDistance;

    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public DeviceListOnScrollListener(RecyclerView recyclerView, CircleMenuAdapter circleMenuAdapter) {
        this.mRecyclerView = recyclerView;
        this.mCircleMenuAdapter = circleMenuAdapter;
        // Returning false leaves the event to the RecyclerView, so scrolling still works; the
        // listener only records that a touch happened.
        recyclerView.setOnTouchListener((v, event) -> {
            isTouch = true;
            return false;
        });
    }

    /**
     * 初始化时将列表对齐中线
     */
    public void initView() {
        // Marks a touch so that the idle call below runs the snap instead of stopping at the
        // isTouch check.
        isTouch = true;
        onScrollStateChanged(mRecyclerView, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        /*
         *
         * 中间的item离中线的距离 = item的左坐标 + (item宽度/2) - 中线的X坐标
         * */
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

            //当前recycleviews的布局
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            centerToLiftDistance = layoutManager.getWidth() / 2;
            //获取到第一个可见条目position
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            //可见item的位置跨度小于3时不做处理

            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            // With fewer than four visible positions (last minus first below 3) nothing snaps, and
            // isTouch stays set for a later idle event.
            if (lastItemPosition - firstVisibleItemPosition < 3) {
                return;
            }
            if (isTouch) {
                isTouch = false;
                //中间位置的position
                firstVisibleItemPosition += 2;
                int postion = 0;
                centerViewItems.clear();
                //找出哪个item离中线最近
                if (firstVisibleItemPosition != 0) {
                    // The window starts at the original first visible position f and covers four
                    // positions, f to f+3; for example f=5 checks 5, 6, 7 and 8.
                    for (int i = firstVisibleItemPosition - 2; i < firstVisibleItemPosition + 2; i++) {
                        View childAt = recyclerView.getLayoutManager().findViewByPosition(i);
                        // Positions with no attached view are left out of the candidates.
                        if (childAt == null) continue;
                        int childCenterX = childAt.getLeft() + (childAt.getWidth() / 2);
                        // Stores the distance |midline − child centre|; for a width of 1000 the
                        // midline is 500, and a child with left 420 and width 200 has centre 520,
                        // giving a distance of 20.
                        centerViewItems.add(new CenterItemUtils.CenterViewItem(i, Math.abs(centerToLiftDistance - childCenterX)));
                    }
                    postion = CenterItemUtils.getMinDifferItem(centerViewItems).position;

                }
                scrollToCenter(postion);
            }

        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            child.invalidate();
        }
    }

    /**
     * 调整recyclerview 位置
     *
     * @param minPosition 离中线最近的item位置
     */
    private void scrollToCenter(int minPosition) {
        // Clamps to the range [2, count−3], so the first two and last two items are never centred;
        // with 10 items, a candidate of 1 becomes 2 and 9 becomes 7.
        int finalPosition = Math.min(Math.max(minPosition, 2), mCircleMenuAdapter.getItemCount() - 2 - 1);
        // With exactly three items the bounds cross (max gives at least 2, min caps at 0) and the
        // result would be 0, so index 1 is set directly.
        if (mCircleMenuAdapter.getItemCount() == 3) {   //当列表只有三个时,位置应该为1(下标)
            finalPosition = 1;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        View targetView = layoutManager.findViewByPosition(finalPosition);
        // If the clamped position has no attached view, the next position is tried; if neither is
        // attached, no scroll happens.
        if (targetView == null) {   //找不到时改用下一个位置的view
            if ((targetView = layoutManager.findViewByPosition(finalPosition + 1)) == null) {
                return;
            }
        }
        //当前要调到中心点得item与中心点的距离
        int toBiasDistance = targetView.getLeft() - centerToLiftDistance + (targetView.getWidth() / 2);

        // The decelerate interpolator eases the snap; the idle event that follows is ignored
        // because isTouch was already cleared.
        mRecyclerView.smoothScrollBy(toBiasDistance, 0, decelerateInterpolator);

    }

}
