/*
 * Hosts two swipeable pages, a my-team page and a friend-team page, under a two-column grid of tab
 * titles that acts as the tab bar. An optional launch URI picks the starting page through its tab
 * query value. It can also carry an invite code, which goes to the friend-team page as a fragment
 * argument. mTabType is the shared selection state: grid clicks and page swipes both write it, and
 * MyTabAdapter reads it to decide which cell keeps its underline. The options menu offers the
 * invite screen only when the stored member role is "1".
 */
package com.alneren.android.pynoo.controllers.workbench.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.adapterfragment.FragmentAdapter;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.Pref;

import java.util.ArrayList;
import java.util.List;

public class FriendTeamActionActivity extends YCBaseFragmentActivity {

    GridView gridTab;
    FriendTeamFragment friendTeamFragment;
    MyTeamFragment myTeamFragment;
    protected MyTabAdapter mTabAdapter;
    private ViewPager viewPager;
    private FragmentAdapter fragmentAdapter;
    private String[] tabTitles;
    /**
     * Index of the selected tab; MyTabAdapter compares each grid position against it to decide
     * which cell keeps its underline.
     */
    protected int mTabType = 0;
    public static String TAG = LogTagFactory.tagName(FriendTeamActionActivity.class);
    /**
     * Invite code read from the launch URI; it stays empty when the URI has no code parameter, and
     * it is handed only to friendTeamFragment.
     */
    private String inviteCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_team_action);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_friend_team_action));
        }
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means the invite item is present only while the stored role is "1", never
        // carried over from an earlier inflation.
        menu.clear();
        if (Pref.getString("member_role", mContext).equals("1")) getMenuInflater().inflate(R.menu.friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the invite screen, then still falls through to the superclass so other menu items
        // keep their default handling.
        if (item.getItemId() == R.id.invite_for_friend) {
            Intent intent = new Intent();
            intent.setClass(mContext, InviteRegisterActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first call creates and attaches the adapter; later calls only ask the grid to redraw, so
     * the underline follows the new mTabType.
     */
    protected void setTabAdapter() {
        if (mTabAdapter == null) {
            mTabAdapter = new MyTabAdapter();
            gridTab.setAdapter(mTabAdapter);
        } else {
            mTabAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        Uri uri = getIntent().getData(); // Android的Intent就提供了一个getData()方法来获取通过Intent传递过来的URI。
        if (uri != null) {
            String tab = uri.getQueryParameter("tab");
            if (uri.getQueryParameterNames().contains("code")) {
                inviteCode = uri.getQueryParameter("code");
            }
            // A non-numeric tab value falls back to 0, the same as leaving the parameter out.
            if (tab != null) {
                try {
                    mTabType = Integer.parseInt(tab);
                } catch (NumberFormatException e) {
                    mTabType = 0;
                }
            }
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager_for_friend_main);
        gridTab = (GridView) findViewById(R.id.gvTab);
        gridTab.setNumColumns(2);
        // Titles must be in page order, first my-team and then friend-team, because grid positions
        // map straight to page indexes.
        tabTitles = getResources().getStringArray(R.array.friend_team_tab);
        // Runs before the pages exist, so the first draw already underlines the tab chosen from
        // the URI.
        setTabAdapter();

        List<Fragment> fragments = new ArrayList<>();
        friendTeamFragment = new FriendTeamFragment();
        myTeamFragment = new MyTeamFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", inviteCode);
        // Only the friend-team page receives the invite code, under the key "code" that
        // FriendTeamFragment reads.
        friendTeamFragment.setArguments(bundle);

        // List order fixes the page indexes: 0 is myTeamFragment and 1 is friendTeamFragment.
        fragments.add(myTeamFragment);
        fragments.add(friendTeamFragment);

        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // Example: a URI with tab=1 opens the friend-team page, while tab=0, a missing tab or
        // non-numeric text opens my-team.
        if (mTabType == 1) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

        gridTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid is not redrawn here; when the page actually changes, onPageSelected
                // runs and calls setTabAdapter.
                mTabType = position;
                switch (position) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every position other than 0 maps to tab 1, which matches because the adapter
                // holds exactly two pages.
                if (position == 0) {
                    mTabType = 0;
                    setTabAdapter();
                } else {
                    mTabType = 1;
                    setTabAdapter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void bindParam(Bundle savedInstanceState) {

    }

    protected class MyTabAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One grid cell per title in the resource array.
            return tabTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, so each cell starts with the layout's own
            // underline, and only the unselected cells blank it below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_tab, null);
            TextView tvTabTitle = (TextView) convertView.findViewById(R.id.tvTabTitle);
            View tabImage = convertView.findViewById(R.id.TabLine);

            if (mTabType != position) {
                tabImage.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            }

            tvTabTitle.setText(tabTitles[position]);

            return convertView;
        }
    }
}
