/*
 * Holds the banner row's views for a RecyclerView adapter. The page indicator and the
 * auto-scrolling pager are found once when the holder is built, and binding reuses them.
 */
package com.alneren.android.pynoo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 商品中心轮播图: the banner row (layout fragment_ads) with its pager and page indicator.
 */
public class AdsHolder extends RecyclerView.ViewHolder {

    public CirclePageIndicator indicator;
    public AutoScrollViewPager viewPager;

    public AdsHolder(View view) {
        super(view);
        // findViewById returns null if the inflated layout lacks the id; the casts rely on the
        // layout declaring these view types.
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.adViewPager);
    }
}
