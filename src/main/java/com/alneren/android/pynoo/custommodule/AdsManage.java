/*
 * Drives an ad pager and circle indicator that already sit in some layout, with no fragment of its
 * own. initAd styles both views, stores the listener, then calls setAdsData. That method copies
 * the JSON ads and, when there are two or more, appends the first ad again at the end. Auto-scroll
 * can then run onto that copy, and a page listener jumps back to page 0 without animation. The
 * indicator follows a private second pager that is never placed in a layout; its adapter reports
 * one page fewer, so the dots match the real ads. setIndicatorLocation waits for pre-draw passes
 * so that sizes are measured before the indicator is placed.
 */
package com.alneren.android.pynoo.custommodule;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.alneren.android.pynoo.autoscrollviewpager.RecyclingPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad manager
 * Use : Drives an ad view pager and its page indicator
 */
public class AdsManage {

    // AdapterView, Utility
    CirclePageIndicator indicator;
    AutoScrollViewPager viewPager;
    /**
     * Used only to give the indicator a page count and a current page. The page listener can swap
     * it for a new instance.
     */
    private AutoScrollViewPager indicatorViewPager;

    /**
     * Both adapters are created once and reused on later setAdsData calls.
     */
    AdAdapter adAdapter;
    IndicatorAdapter indicatorAdapter;
    private Context context;

    public int LEFT_BOTTOM = 1;
    public int RIGHT_BOTTOM = 2;

    // Members
    protected JSONArray mAds;
    protected OnAdsListener mAdsListener;
    /**
     * Stays 0 until the indicator's first pre-draw with a measured width. A nonzero value marks
     * placement as done.
     */
    private int indicatorWidth;

    /**
     * initAd
     * (要實作OnAdsListener, must be implemetnation of OnAdsListener)
     * @param target(要實作OnAdsListener, must implemetnation of OnAdsListener)
     * @param ads
     */
    public void initAd(Object target, Object ads, CirclePageIndicator indicator, AutoScrollViewPager viewPager, Context context) {
        // Each initAd builds a new hidden pager for the indicator.
        this.indicatorViewPager = new AutoScrollViewPager(context);
        this.indicator = indicator;
        this.viewPager = viewPager;
        this.context = context;
        this.indicator.setStrokeColor(ContextCompat.getColor(context, android.R.color.transparent));
        this.indicator.setFillColor(ContextCompat.getColor(this.context, android.R.color.white));
        this.indicator.setPageColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
        this.viewPager.setInterval(5000);
        this.viewPager.setSlideBorderMode(2);
        this.viewPager.setStopScrollWhenTouch(false);

        // The cast comes before setAdsData, so a wrong target fails before any data is copied. A
        // JSONException is only printed, which leaves mAds as far as it was filled.
        try {
            mAdsListener = (OnAdsListener) target;
            setAdsData(ads);
        } catch (ClassCastException e) {
            throw new ClassCastException(target.toString()
                    + " must implement OnAdsListener");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * scrollInterval
     * Set adViewPager scroll interval
     * @param milliSeconds
     */
    public void scrollInterval(int milliSeconds) {
        viewPager.setInterval(milliSeconds);
    }

    /**
     * adapter
     */
    protected class AdAdapter extends RecyclingPagerAdapter {

        @Override
        public int getCount() {
            // Counts the appended copy. For example, 3 ads give 4 pages.
            return mAds.length();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            View rowview = convertView;
            ImageHolder holder;

            if (rowview == null) {
                holder = new ImageHolder();
                rowview = new ImageView(context);
                holder.imageView = (ImageView) rowview;
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap reports the pager's current page, not the page this view was
                        // built for. With 3 ads, tapping the copy at page 3 reports mAds item 3,
                        // the copy of ad 0, with position 3.
                        mAdsListener.onAdsClick(mAds.optJSONObject(viewPager.getCurrentItem()), viewPager.getCurrentItem());
                    }
                });
                rowview.setTag(holder);
            } else holder = (ImageHolder) rowview.getTag();


            // optJSONObject gives null for an entry that is not a JSON object, so the listener can
            // get a null ad.
            if (mAds != null)
                mAdsListener.adGetView(mAds.optJSONObject(position), holder.imageView, position);

            return rowview;
        }


        private class ImageHolder {
            ImageView imageView;
        }

    }

    /**
     * adapter
     */
    protected class IndicatorAdapter extends RecyclingPagerAdapter {

        @Override
        public int getCount() {
            // Reports one page fewer than the ad pager, leaving out the appended copy: 4 entries
            // give 3 dots. It is only attached when there are at least 2 entries.
            return mAds.length() - 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            // This pager only gives the indicator a count and a position, so no page view is
            // built.
            return convertView;
        }

    }

    /**
     * setAdsData
     * @param data
     */
    public void setAdsData(Object data) throws JSONException {
        // Starts from a new array on each call, so copies appended on earlier calls do not pile
        // up.
        mAds = new JSONArray();
        JSONArray arr = (JSONArray) data;
        for (int i = 0; i < arr.length(); i++) {
            // opt copies each entry as it is, including entries that are not JSON objects.
            Object adObj = arr.opt(i);
            mAds.put(i, adObj);
        }
        // For example, [A, B, C] becomes [A, B, C, A]. A single ad gets no copy, no auto-scroll
        // and no indicator wiring.
        if (mAds.length() > 1) {
            JSONObject jsonObj = mAds.optJSONObject(0);
            mAds.put(jsonObj);
        }

        // Auto-scroll is only started on the first call, and only when there is more than one
        // page.
        if (adAdapter == null) {
            adAdapter = new AdAdapter();
            viewPager.setAdapter(adAdapter);
            if (mAds.length() > 1) {
                viewPager.startAutoScroll();
            }
        } else {
            viewPager.setAdapter(adAdapter);
            adAdapter.notifyDataSetChanged();
        }
        if (mAds.length() > 1) {
            if (indicatorAdapter == null) {
                indicatorAdapter = new IndicatorAdapter();
                indicatorViewPager.setAdapter(indicatorAdapter);
            } else {
                indicatorViewPager.setAdapter(indicatorAdapter);
                indicatorAdapter.notifyDataSetChanged();
            }

            indicator.setViewPager(indicatorViewPager);
            indicator.setCurrentItem(0);

            // Removes every page listener on the pager, including the one set by an earlier call,
            // so listeners do not stack.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Runs on every scroll callback and restarts auto-scroll each time.
                    viewPager.stopAutoScroll();
                    viewPager.startAutoScroll();
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // When scrolling settles on the last index, the appended copy, the pager jumps
                    // without animation to page 0, which shows the same ad, and the dot moves back
                    // to 0. With 3 ads, index 3 goes to 0.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        int viewPagerIndex = viewPager.getCurrentItem();
                        if (viewPagerIndex == mAds.length()-1) {
                            indicator.setCurrentItem(0);
                            viewPager.setCurrentItem(0, false);
                        } else {
                            // When the indicator's activated state is off, a new hidden pager is
                            // built and attached before the dot moves. Otherwise only the dot
                            // moves.
                            if (!indicator.isActivated()) {
                                indicatorViewPager = new AutoScrollViewPager(context);
                                indicatorAdapter.notifyDataSetChanged();
                                indicatorViewPager.setAdapter(indicatorAdapter);
                                indicator.setViewPager(indicatorViewPager);
                                indicator.setCurrentItem(viewPagerIndex);
                                viewPager.stopAutoScroll();
                                viewPager.startAutoScroll();
                            } else indicator.setCurrentItem(viewPagerIndex);
                        }

                    }
                }
            });
        }

    }


    /**
     * setIndicatorLocation
     * @param location
     */
    public void setIndicatorLocation(final int location) {
        // Sets up two pre-draw listeners. The pager's listener records the pager width and
        // registers the indicator's listener. On a pass where the stored indicator width is still
        // 0, the indicator's listener takes the indicator width, places the indicator and removes
        // both listeners. Both return true, so drawing goes on.
        indicatorPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (indicatorWidth == 0) {
                    indicatorWidth = indicator.getWidth();
                    if (location == LEFT_BOTTOM) setIndicatorAlignParentLeftAndBottom();
                    else if (location == RIGHT_BOTTOM) setIndicatorAlignParentRightAndBottom();

                    indicator.getViewTreeObserver().removeOnPreDrawListener(indicatorPreDrawListener);
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(viewPagerPreDrawListener);
                }

                return true;
            }
        };
        viewPagerPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (viewPagerWidth == 0) viewPagerWidth = viewPager.getWidth();
                indicator.getViewTreeObserver().addOnPreDrawListener(indicatorPreDrawListener);

                return true;
            }
        };
        viewPager.getViewTreeObserver().addOnPreDrawListener(viewPagerPreDrawListener);

    }
    /**
     * Filled on the first pager pre-draw.
     */
    private int viewPagerWidth;
    /**
     * Kept as fields so that each anonymous listener can remove itself and the other.
     */
    private ViewTreeObserver.OnPreDrawListener indicatorPreDrawListener, viewPagerPreDrawListener;

    /**
     * setIndicatorPageColor
     * @param color
     */
    public void setIndicatorPageColor(int color) {
        indicator.setPageColor(color);
    }

    /**
     * setIndicatorStrokeColor
     * @param color
     */
    public void setIndicatorStrokeColor(int color) {
        indicator.setStrokeColor(color);
    }

    /**
     * setIndicatorFillColor
     * @param color
     */
    public void setIndicatorFillColor(int color) {
        indicator.setFillColor(color);
    }


    /**
     * setIndicatorAlignParentRightAndBottom
     */
    public void setIndicatorAlignParentRightAndBottom() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // The width is 30 px per entry of mAds, which includes the appended copy: 3 ads make 4
        // entries, so the width is 120.
        params.width = mAds.length()*30;
        int top = viewPager.getHeight() - indicator.getHeight();
        // With a pager 720 wide and a width of 120, the left margin is 600, which places the
        // indicator at the right edge.
        params.setMargins(viewPager.getWidth() - params.width, top,
                0, 0);
        indicator.setLayoutParams(params);
    }

    /**
     * setIndicatorAlignParentLeftAndBottom
     */
    public void setIndicatorAlignParentLeftAndBottom() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // The left margin is fixed at 10 px, and the top puts the indicator's bottom at the
        // pager's bottom.
        params.width = mAds.length()*30;
        params.setMargins(10, viewPager.getHeight() - indicator.getHeight(),
                10, 10);
        indicator.setLayoutParams(params);
    }

    public interface OnAdsListener {
        /**
         * AdapterView callback, return ad object(user data), a ImageView for you to
         * load your own imagedView(ex. universil lazyloader), and position
         * @param object
         * @param imageView
         * @param position
         */
        void adGetView(Object object, ImageView imageView, int position);

        /**
         * Listener, user click event from AdapterView. return ad object(user data), position
         * @param object
         * @param position
         */
        void onAdsClick(Object object, int position);
    }

    /**
     * Takes the listener as a typed argument instead of casting a target. The styling is the same
     * as the other initAd, and only a JSONException from setAdsData is caught and printed.
     */
    public void initAd(Object ads, CirclePageIndicator indicator, AutoScrollViewPager viewPager, Context context, OnAdsListener listener) {
        this.indicatorViewPager = new AutoScrollViewPager(context);
        this.indicator = indicator;
        this.viewPager = viewPager;
        this.context = context;
        this.indicator.setStrokeColor(ContextCompat.getColor(context, android.R.color.transparent));
        this.indicator.setFillColor(ContextCompat.getColor(this.context, android.R.color.white));
        this.indicator.setPageColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
        this.viewPager.setInterval(5000);
        this.viewPager.setSlideBorderMode(2);
        this.viewPager.setStopScrollWhenTouch(false);
        this.mAdsListener = listener;

        try {
            setAdsData(ads);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
