/*
 * Shows one tab per ViewPager page in a horizontally scrolling row, with an underline that follows
 * the page during swipes. Pager events reach it through onPageScrolled, onPageSelected and
 * onPageScrollStateChanged, which SlidingTabPagerAdapter forwards. These update currentPosition
 * and currentPositionOffset, which onDraw uses to place the underline. Taps go through onTabTap,
 * which tells a double tap from a single tap. The custom tab listener must be set before
 * setViewPager or notifyDataSetChanged, because tabs are built only at that point.
 */
package com.torritix.beethoven.common.ui.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritix.beethoven.R;

/**
 * 页签条：每页一个页签，标题取自 PagerAdapter.getPageTitle；当前页签加下划线并高亮。
 * 页签的布局可由 OnCustomTabListener 指定，其中 id 为 tab_title_label 的 TextView 显示标题。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnCustomTabListener {
        int getTabLayoutResId(int position);

        /**
         * 为 true 时各页签等分宽度
         */
        boolean screenAdaptation();
    }

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    public interface OnTabDoubleTapListener {
        void onTabDoubleTap(int position);
    }

    /**
     * Maximum gap in milliseconds between two taps on the same tab for them to count as a double
     * tap.
     */
    private static final long DOUBLE_TAP_TIMEOUT = 300;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    private ViewPager pager;
    private OnCustomTabListener customTabListener;
    private OnTabClickListener tabClickListener;
    private OnTabDoubleTapListener tabDoubleTapListener;

    /**
     * Index of the page left of the swipe. It is also the selected tab after onPageSelected.
     */
    private int currentPosition;
    /**
     * Swipe progress toward the next page, from 0 to 1. onDraw uses it to slide the underline.
     */
    private float currentPositionOffset;
    /**
     * -1 matches no tab, so the first tap can never be a double tap.
     */
    private int lastTapPosition = -1;
    private long lastTapTime;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to the strip's width, so weighted tabs can share the full
        // width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default. The underline is drawn there, so drawing has to be
        // enabled.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Converts a 2dp underline height to pixels for this screen's density.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        indicatorPaint.setColor(getResources().getColor(R.color.color_primary));
    }

    public void setOnCustomTabListener(OnCustomTabListener listener) {
        this.customTabListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setOnTabDoubleTapListener(OnTabDoubleTapListener listener) {
        this.tabDoubleTapListener = listener;
    }

    /**
     * The pager must already have an adapter, because notifyDataSetChanged reads it right away.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, so calling this again after the page count changes
        // replaces the old tabs.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        View tab;
        TextView titleView;
        if (customTabListener != null) {
            // A custom layout must contain a view with id tab_title_label, because its text is set
            // just below.
            tab = LayoutInflater.from(getContext()).inflate(customTabListener.getTabLayoutResId(position), tabsContainer, false);
            titleView = tab.findViewById(R.id.tab_title_label);
        } else {
            titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            tab = titleView;
        }
        titleView.setText(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the tab is created, so rebuilding the tabs keeps the
                // indexes right.
                onTabTap(position);
            }
        });
        // Shared width uses weight 1 with width 0, so each tab gets an equal slice. Otherwise each
        // tab wraps its content.
        boolean share = customTabListener == null || customTabListener.screenAdaptation();
        tabsContainer.addView(tab, position, share
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void onTabTap(int position) {
        long now = System.currentTimeMillis();
        // The check runs before the last tap is updated. For example, taps on tab 2 at 1000 ms and
        // 1200 ms are 200 ms apart, under 300, so the second counts as a double tap. A third tap
        // at 1400 ms is also a double tap.
        boolean doubleTap = position == lastTapPosition && now - lastTapTime < DOUBLE_TAP_TIMEOUT;
        lastTapPosition = position;
        lastTapTime = now;
        // A double tap with no double-tap listener falls back to the click listener. With neither
        // listener set, the pager switches page directly.
        if (doubleTap && tabDoubleTapListener != null) {
            tabDoubleTapListener.onTabDoubleTap(position);
        } else if (tabClickListener != null) {
            tabClickListener.onTabClicked(position);
        } else {
            pager.setCurrentItem(position);
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Only the selected tab is marked, so selector drawables and colours in the tab layout
            // can highlight it.
            tabsContainer.getChildAt(i).setSelected(i == currentPosition);
        }
    }

    /**
     * Only the underline moves here. Tab highlights change on onPageSelected.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentPositionOffset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        currentPosition = position;
        currentPositionOffset = 0;
        updateTabStyles();
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
        // When a swipe settles, the strip syncs with the pager's real page in case a swipe ended
        // without a selection event.
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            onPageSelected(pager.getCurrentItem());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // currentPosition must be a valid tab index, otherwise tab is null.
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The underline slides toward the next tab. For example, with a tab at 0 to 100, the next
        // tab at 100 to 250 and offset 0.25, it is drawn from 25 to 137.5.
        if (currentPositionOffset > 0 && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // The underline sits along the bottom edge of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
