/*
 * Replaces a ViewPager's internal Scroller through reflection with one that ignores the requested
 * duration and animates every page change over mScrollDuration milliseconds, easing out. Call
 * initViewPagerScroll once on the pager. setScrollDuration can be called at any time and takes
 * effect on the next scroll.
 */
package com.alneren.android.pynoo.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A Scroller with a fixed duration, put into a ViewPager to slow its page changes.
 */
public class ViewPagerScroller extends Scroller {
    /**
     * Milliseconds used by every scroll, whatever duration the caller passes.
     */
    private int mScrollDuration = 2000;

    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            // Quintic ease-out, (t-1)^5+1. It maps 0 to 0 and 1 to 1 and moves fast early: t = 0.5
            // gives 0.96875.
            return t * t * t * t * t + 1.0f;
        }
    };

    public ViewPagerScroller(Context context) {
        super(context, sInterpolator);
    }

    public void setScrollDuration(int duration) {
        this.mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped and replaced by mScrollDuration, so the pager's own
        // timing is overridden.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /** Puts this scroller into the pager (its private mScroller field). */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            // If the field cannot be found or set, the exception is printed and the pager keeps
            // its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
