/*
 * Builds one TextView per pager page inside an inner LinearLayout strip and keeps three things in
 * step with the pager: the indicator the strip draws, the horizontal scroll position and the
 * selected state of the tabs. setViewPager needs a pager that already has its adapter, because
 * tabs are built once from the adapter's count and titles. setDistributeEvenly only affects tabs
 * built after it, while setTabTitleViewTextColor also recolours existing tabs. Pager events pass
 * through InternalViewPagerListener, which updates the strip and scroll first and then forwards
 * each event to the listener given to setOnPageChangeListener.
 */
package com.alneren.android.pynoo.customview.slidingtab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page titled by the adapter's getPageTitle, with an
 * indicator line under the selected tab; tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Colour of the indicator for a tab. */
    public interface TabColorizer {
        /**
         * Called on every draw with the selected position; the returned int is used directly as an
         * ARGB paint colour.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Gap kept between the left edge and a scrolled-to tab (other than the first at rest), in dp.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 14;

    /**
     * TITLE_OFFSET_DIPS converted to pixels once; at density 2 it is 48 px.
     */
    private final int titleOffset;
    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * When true, each tab gets width 0 and weight 1, so tabs share the row equally; only
     * populateTabStrip reads it.
     */
    private boolean distributeEvenly;
    /**
     * Null until setTabTitleViewTextColor is called; until then new tabs keep the TextView default
     * colour.
     */
    private ColorStateList tabTextColor;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport makes the strip at least as wide as this view, so evenly weighted tabs can
        // stretch across the full width.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // The strip reads the colorizer on every draw; invalidate makes the new colour appear
        // without waiting for a page change.
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /** Listener for the pager's page changes (the layout itself listens to the pager). */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /** Text colours of the tab titles, from a colour (state list) resource; selected tabs are selected. */
    public void setTabTitleViewTextColor(int colorRes) {
        // Stored as well as applied, so tabs that setViewPager builds later get the same colours;
        // the cast holds because the strip only contains TextViews from populateTabStrip.
        tabTextColor = ContextCompat.getColorStateList(getContext(), colorRes);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(tabTextColor);
        }
    }

    /** Width of the indicator line in pixels, centred under the tab; 0 spans the tab. */
    public void setIndicatorLength(int length) {
        tabStrip.indicatorLength = length;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so a null pager leaves an empty row.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // populateTabStrip calls getAdapter().getCount(), so the pager must have its adapter
            // before this point.
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // The same padding on all four sides; at density 3 that is 48 px.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(adapter.getPageTitle(i));
            if (tabTextColor != null) {
                tabView.setTextColor(tabTextColor);
            }
            // Weight 1 with width 0 splits the free width equally; otherwise each tab is as wide
            // as its title plus padding.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A final copy of i so each click listener selects its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Marks the current page so a colour state list shows it as selected before any page
            // change happens.
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView, lp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Scrolls on attach so the current tab is visible even when the pager starts on a
            // later page.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab sits titleOffset pixels from the left edge, plus positionOffset pixels of
     * drag progress. For example, a tab at left 400 with offset 0 and titleOffset 48 gives scrollX
     * 352. The first tab at rest scrolls to exactly its own left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        // Out-of-range indexes are ignored, for example when the pager reports a page before tabs
        // exist.
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state from onPageScrollStateChanged; it starts at 0, which equals
         * SCROLL_STATE_IDLE.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            // Passes the fraction (0 up to just under 1) toward the next page so the indicator
            // slides between the two tabs.
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // The scroll follows the drag in proportion to the current tab's width: offset 0.5 on
            // a 200 px tab adds 100 px.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only when the pager is idle, meaning the selection arrived without scroll callbacks,
            // does this place the indicator and scroll itself; otherwise onPageScrolled already
            // moves them.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Every tab's selected flag is set or cleared, so exactly one tab is selected
            // afterwards.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /** The row of tab views; draws the indicator under the selected one. */
    private static class SlidingTabStrip extends LinearLayout {
        /**
         * 3 dp thick, converted to pixels in the constructor.
         */
        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness;
        private TabColorizer colorizer;
        private int indicatorLength;
        private int selectedPosition;
        private float selectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // LinearLayout normally skips onDraw; this turns drawing on so the indicator is
            // painted.
            setWillNotDraw(false);
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        private int colorAt(int position) {
            return colorizer != null ? colorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int childCount = getChildCount();
            if (childCount == 0) {
                return;
            }
            // Clamped so that a selectedPosition left from earlier tabs still picks a real child.
            View selectedTitle = getChildAt(Math.min(selectedPosition, childCount - 1));
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colorAt(selectedPosition);
            // Interpolates toward the next tab: offset 0.25 between a left of 0 and a next left of
            // 200 gives 50; right is blended the same way.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }
            // A fixed length only applies when it is shorter than the tab span; a span of 100 to
            // 300 with length 80 gives 160 to 240.
            if (indicatorLength > 0 && indicatorLength < right - left) {
                int centre = (left + right) / 2;
                left = centre - indicatorLength / 2;
                right = left + indicatorLength;
            }
            indicatorPaint.setColor(color);
            int height = getHeight();
            // Drawn along the bottom edge of the strip, indicatorThickness pixels tall.
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }
    }
}
