/*
 * Auto scroll is a Runnable that reposts itself on a main-looper Handler. startAutoScroll queues
 * it after interval, each run turns one page and queues itself again, and stopAutoScroll or
 * detaching removes it. dispatchTouchEvent pauses the loop while a finger is down and resumes it
 * on lift. Depending on slideBorderMode, a drag past either end either jumps to the other end or
 * is left for the parent to take. isAutoScroll survives detaching, so reattaching resumes the
 * loop.
 */
package com.alneren.android.pynoo.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page every interval while auto scroll is on, from the last
 * page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * In milliseconds, as Handler.postDelayed takes it.
     */
    public static final int DEFAULT_INTERVAL = 1500;
    /** What a swipe past the first or last page does: nothing special, cycle, or pass to parent. */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private long interval = DEFAULT_INTERVAL;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean stopScrollWhenTouch = true;
    /**
     * Set only when a touch paused scrolling, so lifting the finger restarts it only in that case
     * and not after an explicit stopAutoScroll.
     */
    private boolean isAutoScroll;
    private boolean isStoppedByTouch;
    /**
     * X position at ACTION_DOWN; each later event compares against it to tell the drag direction.
     */
    private float downX;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Stops a run that still fires after the flag was cleared, so the loop does not revive
            // itself.
            if (!isAutoScroll) {
                return;
            }
            scrollOnce();
            // Reposting keeps the loop going until removeCallbacks takes it out.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Clearing first means repeated start calls leave one queued task, not several that would
        // each turn a page.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    /** Turns to the next page, from the last back to the first. */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With zero or one page there is nothing to turn to.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Example: 3 pages, current 2, next is 3, which is >= 3, so it jumps to 0 without
        // animation instead of sliding back across every page.
        if (next >= count) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /** Whether a touch pauses auto scroll until the finger lifts. */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (stopScrollWhenTouch) {
            // Only a down press during auto scroll counts as a pause; touching a stopped pager
            // leaves it stopped after lift.
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStoppedByTouch) {
                isStoppedByTouch = false;
                startAutoScroll();
            }
        }
        // Border handling needs a mode other than NONE and at least two pages.
        if (slideBorderMode != SLIDE_BORDER_MODE_NONE && getAdapter() != null && getAdapter().getCount() > 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            }
            int current = getCurrentItem();
            int last = getAdapter().getCount() - 1;
            float dx = ev.getX() - downX;
            // Dragging right (dx > 0) on the first page or left (dx < 0) on the last page is a
            // pull past the border.
            boolean pastBorder = (current == 0 && dx > 0) || (current == last && dx < 0);
            if (pastBorder) {
                // TO_PARENT lets the parent intercept, so an outer scrolling view can take the
                // gesture.
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (action == MotionEvent.ACTION_UP) {
                    setCurrentItem(current == 0 ? last : 0, false);
                }
                return super.dispatchTouchEvent(ev);
            }
        }
        // Any other gesture is kept from the parent, so vertical or outer scrollers don't steal
        // horizontal drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the queued run but leaves isAutoScroll set, so onAttachedToWindow restarts the
        // loop.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            startAutoScroll();
        }
    }
}
