/*
 * Serves pager pages straight from the caller's list, which it does not copy, so later changes to
 * that list reach getItem and getCount.
 */
package com.alneren.android.pynoo.adapterfragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager, so getItem, which would throw on null, is never
        // reached for it.
        return fragments == null ? 0 : fragments.size();
    }
}
