/*
 * instantiateItem takes a scrapped view of the position's view type and passes it to getView as
 * convertView. destroyItem removes the page and files its view under the type stored in its tag.
 * Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged destroys and
 * recreates every page, and the new pages then reuse the views just scrapped.
 */
package com.alneren.android.pynoo.autoscrollviewpager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alneren.android.pynoo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that hands the views of pages that left the pager back to getView to reuse, like
 * a list adapter. notifyDataSetChanged rebuilds the pages shown.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    /**
     * One list of spare views per view type, used as a stack: views go on and come off at the end.
     */
    private final SparseArray<List<View>> scrapViews = new SparseArray<>();

    /** The page view for the position; convertView is an old page view to reuse, or null. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        List<View> scrap = scrapViews.get(viewType);
        // Null when no spare view of that type exists, so getView must then inflate one.
        View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
        View view = getView(position, convertView, container);
        // Records the type on the view, so destroyItem files it in the right list without needing
        // getItemViewType for a position that may have changed.
        view.setTag(R.id.recycling_pager_view_type, viewType);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Object viewType = view.getTag(R.id.recycling_pager_view_type);
        // A view without the tag is filed as type 0.
        int type = viewType instanceof Integer ? (Integer) viewType : 0;
        List<View> scrap = scrapViews.get(type);
        if (scrap == null) {
            scrap = new ArrayList<>();
            scrapViews.put(type, scrap);
        }
        scrap.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key instantiateItem returns is the page view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
