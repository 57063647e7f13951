package com.alneren.android.pynoo.controllers.workbench.stores;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.customview.slidingtab.SlidingTabLayout;

/**
 * The chain stores screen: two tabs, the stores the member has joined (mTabType 1) and all stores
 * (mTabType 2), each a StoreMainFragment. Reached by the link VillagePynoo://storesmain.
 */
public class StoresActivityMain extends YCBaseFragmentActivity {

    private StoreMainFragment[] fragments;

    @Override
    protected void bindParam(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_stores_main));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        StoreMainFragment joined = findOrCreateFragment(0);
        joined.mTabType = 1;
        StoreMainFragment all = findOrCreateFragment(1);
        all.mTabType = 2;
        fragments = new StoreMainFragment[]{joined, all};
        final String[] titles = getResources().getStringArray(R.array.stores_main_tab);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // All stores (mTabType 2, the fragment's default) is the tab shown first.
        viewPager.setCurrentItem(1);

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(mContext, R.color.colorPrimary);
            }
        });
        tabLayout.setViewPager(viewPager);
        tabLayout.setTabTitleViewTextColor(R.color.selector_tab_text);
    }

    /** Returns the pager's restored fragment for the position, or a new one when none was restored. */
    private StoreMainFragment findOrCreateFragment(int position) {
        Fragment restored = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return restored instanceof StoreMainFragment ? (StoreMainFragment) restored : new StoreMainFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // StoreMainFragment opens a store's detail through this activity (request 1064); both
        // lists are reloaded when it closes.
        if (requestCode == 1064 && resultCode == RESULT_OK) {
            for (StoreMainFragment fragment : fragments) {
                fragment.refreshData();
            }
        }
    }
}
