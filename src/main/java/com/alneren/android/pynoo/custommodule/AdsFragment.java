/*
 * Shows a list of ads as pages of an auto-scrolling pager with a circle page indicator under it.
 * onCreateView inflates the layout, binds both views, styles the indicator and starts auto-scroll.
 * After that, initAd stores the listener and hands the list to setAdsData, which attaches an
 * AdAdapter. For each page, the adapter passes an ImageView to the listener so it can load the
 * image, and it reports taps back to the listener. Every public method touches the bound views, so
 * onCreateView must run first, and the placement methods also need the views to be measured.
 */
package com.alneren.android.pynoo.custommodule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.alneren.android.pynoo.autoscrollviewpager.RecyclingPagerAdapter;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Ad Fragment
 * Use : This fragment is for advertising display
 */
public class AdsFragment extends YCBaseFragment {

    // AdapterView, Utility
    @Bind(R.id.indicator)     CirclePageIndicator mIndicator;
    @Bind(R.id.adViewPager)     AutoScrollViewPager mAdViewPager;

    /**
     * Values accepted by setIndicatorLocation; any other value leaves the indicator where it is.
     */
    public int LEFT_BOTTOM = 1;
    public int RIGHT_BOTTOM = 2;

    // Members
    protected ArrayList<Object> mAds;
    /**
     * Set only by initAd. The adapter calls it for every page it shows and every tap, so it must
     * be set before an adapter exists.
     */
    protected OnAdsListener mAdsListener;

     public interface OnAdsListener {
         /**
          * AdapterView callback, return ad object(user data), a ImageView for you to
          * load your own imageview(ex. universil lazyloader), and position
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
     * initAd
     * (要實作OnAdsListener, must be implemetnation of OnAdsListener)
     * @param target(要實作OnAdsListener, must implemetnation of OnAdsListener)
     * @param ads
     */
    public void initAd(Object target, Object ads) {
        // The listener cast runs before setAdsData, so a target that does not implement the
        // listener fails before any ads are stored. The rethrown exception names the target
        // through its toString.
        try {
            mAdsListener = (OnAdsListener) target;
            setAdsData(ads);
        } catch (ClassCastException e) {
            throw new ClassCastException(target.toString()
                    + " must implement OnAdsListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment returns it and the container adds it.
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        // Binding must come before the indicator and pager fields are used below, because it is
        // what fills them.
        ButterKnife.bind(this, view);
        mIndicator.setStrokeColor(mContext.getResources().getColor(android.R.color.transparent));
        mIndicator.setFillColor(mContext.getResources().getColor(android.R.color.white));
        mIndicator.setPageColor(mContext.getResources().getColor(R.color.colorPrimary));
        // Pages turn every 5000 ms until scrollInterval sets another value.
        mAdViewPager.setInterval(5000);
        mAdViewPager.setSlideBorderMode(2);
        mAdViewPager.setStopScrollWhenTouch(false);
        // Auto-scroll starts even though no adapter is set yet; setAdsData supplies one later.
        mAdViewPager.startAutoScroll();

        return view;
    }

    /**
     * scrollInterval
     * Set adViewPager scroll interval
     * @param milliSeconds
     */
    public void scrollInterval(int milliSeconds) {
        // Needs onCreateView to have run, or the pager field is still null.
        mAdViewPager.setInterval(milliSeconds);
    }

    /**
     * adapter
     */
    protected class AdAdapter extends RecyclingPagerAdapter {

        @Override
        public int getCount() {
            // Dereferences mAds with no null check. That is fine as long as the adapter is only
            // created in setAdsData, after the list has been assigned.
            return mAds.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            View rowview = convertView;
            ImageHolder holder;

            // New views get their holder and click listener once. Recycled views take the holder
            // back from their tag; the holder keeps the position shown, which a click reports.
            if (rowview == null) {
                holder = new ImageHolder();
                rowview = new ImageView(mContext);
                holder.imageView = (ImageView) rowview;
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A view first built for page 0 and later reused for page 3 has
                        // holder.position 3, so tapping it reports mAds item 3 and position 3.
                        int shown = ((ImageHolder) v.getTag()).position;
                        mAdsListener.onAdsClick(mAds.get(shown), shown);
                    }
                });
                rowview.setTag(holder);
            } else holder = (ImageHolder) rowview.getTag();
            // Set on every call, for new and reused views alike, so the tap handler always sees
            // the page currently bound.
            holder.position = position;


            if (mAds != null)
                mAdsListener.adGetView(mAds.get(position), holder.imageView, position);

            return rowview;
        }

        /**
         * Kept in the view's tag so that a reused ImageView brings back its holder.
         */
        private class ImageHolder {
            ImageView imageView;
            int position;
        }

    }

    /**
     * setAdsData
     * @param data
     */
    public void setAdsData(Object data) {
        // Stores the caller's list itself rather than a copy. The data must be an ArrayList, or
        // the cast throws.
        mAds = (ArrayList<Object>) data;

        // The first call creates and sets the adapter. Later calls keep that adapter and only
        // notify it, since it reads mAds on each use.
        if (mAdViewPager.getAdapter() == null) {
            AdAdapter adapter = new AdAdapter();
            mAdViewPager.setAdapter(adapter);
        } else {
            mAdViewPager.getAdapter().notifyDataSetChanged();
        }
        // The pager is attached to the indicator again after every update, so the dot count
        // follows the new list size.
        mIndicator.setViewPager(mAdViewPager);
    }


    /**
     * setIndicatorLocation
     * @param location
     */
    public void setIndicatorLocation(int location) {
        if (location == LEFT_BOTTOM) setIndicatorAlignParentLeftAndBottom();
        else if (location == RIGHT_BOTTOM) setIndicatoAlignParentRightAndBottom();
    }

    /**
     * setIndicatorPageColor
     * @param color
     */
    public void setIndicatorPageColor(int color) {
        mIndicator.setPageColor(color);
    }

    /**
     * setIndicatorStrokeColor
     * @param color
     */
    public void setIndicatorStrokeColor(int color) {
        mIndicator.setStrokeColor(color);
    }

    /**
     * setIndicatorFillColor
     * @param color
     */
    public void setIndicatorFillColor(int color) {
        mIndicator.setFillColor(color);
    }


    /**
     * setIndicatoAlignParentRightAndBottom
     */
    public void setIndicatoAlignParentRightAndBottom() {
        // The -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, but the width is then
        // replaced by 30 px per ad. For example, 4 ads give a width of 120.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.width = mAds.size()*30;
        // The sizes are read as they stand at the time of the call. Before layout they are 0,
        // which puts the indicator at the top-left.
        int top = mAdViewPager.getHeight() - mIndicator.getHeight();
        // Right alignment comes from the left margin. With a pager 720 wide and 300 high, an
        // indicator 40 high and 4 ads, the left margin is 600 and the top is 260.
        params.setMargins(mAdViewPager.getWidth() - params.width, top,
                10, 10);
        mIndicator.setLayoutParams(params);
    }

    /**
     * setIndicatorAlignParentLeftAndBottom
     */
    public void setIndicatorAlignParentLeftAndBottom() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.width = mAds.size()*30;
        // The same as the right-bottom case, except the left margin is fixed at 10 px.
        params.setMargins(10, mAdViewPager.getHeight() - mIndicator.getHeight(),
                10, 10);
        mIndicator.setLayoutParams(params);
    }

}
