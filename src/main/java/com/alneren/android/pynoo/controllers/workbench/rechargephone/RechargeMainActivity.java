/*
 * Hosts the two recharge pages, mobile credit and data traffic, in a ViewPager driven by a sliding
 * tab bar, and offers a menu for the recharge order list and for sharing. Sharing opens a
 * SharePopupWindow with this activity as its callback. For the chosen position, 1, 2, 4 and 5
 * share through ShareUtil and record the share on the server, 3 opens the Weibo share screen, and
 * 1001 copies a recharge link to the clipboard. The dialog from ShareUtil is kept in shareDialog
 * and dismissed when the activity resumes.
 */
package com.alneren.android.pynoo.controllers.workbench.rechargephone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.customview.slidingtab.SlidingTabLayout;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.ShareUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

/**
 * 手机充值入口
 */
public class RechargeMainActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback {
    /**
     * Dialog returned by ShareUtil.shareToSocial; onResume closes it when the user comes back to
     * this screen.
     */
    private MaterialDialog shareDialog;

    /**
     * No launch parameters are read.
     */
    @Override
    protected void bindParam(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.title_activity_recharge_phone);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0f);
        }

        // Title order must match getItem: index 0 is the mobile page and 1 the data page. The page
        // count of 2 must not exceed the titles length, or getPageTitle would index past the
        // array.
        CharSequence [] titles = {getString(R.string.rechargeChat), getString(R.string.rechargeFlow)};
        RechargePagerAdapter rechargeAdapter = new RechargePagerAdapter(getSupportFragmentManager(), titles, 2);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(rechargeAdapter);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        slidingTabLayout.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Every tab uses the primary colour for its indicator.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(mContext, R.color.colorPrimary);
            }
        });
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setTabTitleViewTextColor(R.color.selector_tab_text);
//        设置下划线的长度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width  = dm.widthPixels/2;
        slidingTabLayout.setIndicatorLength(width/3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_recharge_phone, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The order-list item is consumed here; the share item opens the popup and then still
        // falls through to the superclass.
        if (id == R.id.recharge_order_list) {
            Intent intent = new Intent();
            intent.setClass(mContext, PhoneOrderActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.share_order_list) {
            // Subtitles and icons come as integer arrays and are passed to the popup with the
            // share title; this activity receives the choice through ShareCallback.
            int [] shareSubtitles  = getResources().getIntArray(R.array.recharge_subtitle_share_items);
            int [] shareIcons      = getResources().getIntArray(R.array.recharge_share_items);
            String shareTitle      = getString(R.string.text_share_context_recharge);

            new SharePopupWindow(mContext, shareTitle, shareIcons, shareSubtitles, this).show(getWindow().getDecorView());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != shareDialog) {
            shareDialog.dismiss();
        }
    }

    /**
     * FragmentStatePagerAdapter asks getItem for a new fragment whenever a page has to be built;
     * positions other than 0 and 1 yield null.
     */
    private class RechargePagerAdapter extends FragmentStatePagerAdapter {
        CharSequence[] titles;
        int pageCount;

        RechargePagerAdapter(FragmentManager fm, CharSequence[] titles, int pageCount) {
            super(fm);
            this.titles    = titles;
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if (position == 0) {
                fragment = new RechargeMobileFragment();
            } else if (position == 1) {
                fragment = new RechargeFlowFragment();
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow popupWindow, int position) {
        // The popup is closed before any choice is handled.
        popupWindow.dismiss();
        switch (position) {
            case 1:
            case 2:
            case 4:
            case 5:
                // The same parameters drive the share and the server record; both callbacks of the
                // record request ignore the result.
                ShareParams shareParams = buildShareParams(position);
                shareDialog = ShareUtil.shareToSocial(mContext, shareParams,popupWindow,position);
                APIPublicRequest.saveShareInfo(mContext, shareParams, new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object apiUrl, Object responseObject) {

                    }

                    @Override
                    public void onFailure(Object apiUrl, Object responseObject) {

                    }
                });
                break;
            case 3:
                // The Weibo screen receives the share parameters as an extra and is started for a
                // result with request code 1105.
                Intent shareIntent = new Intent(mContext, ShareToWeiboActivity.class);
                shareIntent.putExtra("shareParams", buildShareParams(position));
                startActivityForResult(shareIntent, 1105);
                popupWindow.dismiss();
                break;
            case 1001:
                popupWindow.dismiss();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied link is the recharge page URL with a link id from ShareManager and
                // the member id. It differs from the shared URL in buildShareParams, which carries
                // only the member id.
                String shareText = Constants.URL.BaseUrl + "/mobile_recharge?link_id=" +
                        ShareManager.generateShareLinkId(mContext) + "&member_id=" +
                        Member.getInstance(mContext).memberId;
                cmb.setText(shareText);
                SystemUtil.showToast(mContext, getString(R.string.toast_copy_goods_information_success));
        }
    }

    /**
     * Builds the share content for the chosen platform position: the recharge page URL with the
     * member id, a fixed title, text and image, share type 8, and no QR code.
     */
    private ShareParams buildShareParams(int shareToPlatform) {
        ShareParams shareParams = new ShareParams();
        String baseUrl = Constants.URL.BaseUrl + "/mobile_recharge?member_id=" + Member.getInstance(mContext).memberId;
        shareParams.shareURL      = baseUrl;
        shareParams.title         = getString(R.string.text_recharge_share_title);
        shareParams.content       = getString(R.string.text_recharge_share_half_title);
        shareParams.imageURL      = "http://img.shop.example/common/recharge_share_icon.png";
        shareParams.shareType     = 8;
        shareParams.shareTo       = shareToPlatform;
        shareParams.shareInfo     = "";
        shareParams.isQRCode      = false;
        return shareParams;
    }

}
