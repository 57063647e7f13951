/*
 * Hosts the app's five main tabs in a FragmentTabHost and routes events to their fragments.
 * onCreate builds one indicator and fragment for each index of the parallel icon, title and
 * fragment arrays. It uses the title string as the tab tag and as the key for later fragment
 * lookups, then selects a starting tab and checks the app version. Activity results, tab switches
 * and badge counts are all dispatched by matching those title strings. The version check either
 * shows a dialog that opens a download link and exits, or starts the update library's auto-update.
 */
package com.alneren.android.pynoo.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.cart.CartFragment;
import com.alneren.android.pynoo.controllers.message.MessageMainFragment;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceCenterFragment;
import com.alneren.android.pynoo.controllers.usercenter.UserCenterMainFragment;
import com.alneren.android.pynoo.controllers.workbench.main.WorkbenchMainFragment;
import com.alneren.android.pynoo.models.AppInfo;
import com.alneren.android.pynoo.models.Cart;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.BaiduUtils;
import com.alneren.android.pynoo.utils.FileUtil;
import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainTabActivity extends YCBaseFragmentActivity {

    public static String TAG = LogTagFactory.tagName(MainTabActivity.class);
    FragmentTabHost tabHost;
    /**
     * Set from the "message" bundle entry by bindParam and checked once in onCreate after the tabs
     * exist; the value "message" selects tab 1 and is then reset to empty.
     */
    private String pendingAction = "";
    /**
     * tabIcons, tabTitles and tabFragments are parallel: index i of each describes the same tab,
     * and all three hold five entries.
     */
    private int[] tabIcons = {R.drawable.yc_tab_item_workbench_img,
            R.drawable.yc_tab_item_message_img,
            R.drawable.yc_tab_item_sourcecenter_img,
            R.drawable.yc_tab_item_cart_img,
            R.drawable.yc_tab_item_user_center_img
    };
    int[] tabTitles = {R.string.workbench,
            R.string.message,
            R.string.source_center,
            R.string.cart,
            R.string.user_center};


    private Class[] tabFragments = {
            WorkbenchMainFragment.class,
            MessageMainFragment.class,
            SourceCenterFragment.class,
            CartFragment.class,
            UserCenterMainFragment.class,
    };
    /**
     * Indicator views in the order the tabs were added, so setTabBadge can pair them with
     * tabHost.mTabs by index.
     */
    private List<View> tabItemViews;

    /**
     * Asks the server for version info. A non-JSON body or a missing app_info falls back to the
     * update library, and so does a version that is not mandatory. A mandatory version shows a
     * dialog whose button opens the download URL and exits the app, and a failure does nothing.
     */
    private void checkAppVersion() {
        APIPublicRequest.fetchVersion(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object requestParams, Object responseString) {
                if (responseString == null || !(responseString instanceof JSONObject)) {
                    startAutoUpdate();
                    return;
                }

                JSONObject jsonObject = (JSONObject) responseString;
                JSONObject versionInfo = jsonObject.optJSONObject("app_info");

                if (versionInfo == null) {
                    startAutoUpdate();
                    return;
                }
                AppInfo appInfo = ICGson.getInstance().fromJson(versionInfo.toString(), new TypeToken<AppInfo>() {
                }.getType());
                if (appInfo.is_mandatory()) {
                    SystemUtil.showMtrlDialogEvent(mContext, false, appInfo.getTitle(), appInfo.getContent(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download page is launched before exitApp, so the view intent has
                            // already been sent when the app closes.
                            openUrl(appInfo.getDown_url());
                            SystemUtil.exitApp(mContext);
                        }
                    });
                } else {
                    startAutoUpdate();
                }
            }

            @Override
            public void onFailure(Object requestParams, Object responseString) {

            }
        });
    }

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle == null)
            return;
        if (bundle.containsKey("message")) {
            pendingAction = bundle.getString("message");
        }
        if (bundle.containsKey("action")) {
            String action = bundle.getString("action");
            if (action != null && action.contains(getString(R.string.scheme))) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(action));
                intent.addCategory("android.intent.category.DEFAULT");
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // forward the result to the tab fragment that handles this code
        if (resultCode == 1054) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.message));
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (resultCode == 1052) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.cart));
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (resultCode == 1059) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.user_center));
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }


        // Unlike the checks above, 8888 matches either the request code or the result code.
        // Because none of the checks are exclusive, resultCode 1054 with requestCode 8888 reaches
        // both the message and workbench fragments.
        if (resultCode == 8888 || requestCode == 8888) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.workbench));
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        setPressBackToExit(true);

        // The ASK_PHOTO enum ordinal serves as the permission request code.
        SystemUtil.hasPermissions(mContext, new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_WIFI_STATE",
                },
                Constants.RequestCodes.ASK_PHOTO.ordinal()
        );

        BaiduUtils.bindBaidu(mContext);

        Member.getInstance(mContext).debugPrint();
        Shop.getInstance(mContext).debugPrint();

        // For each tab index, inflate an indicator, register its badge view, tint its icon, label
        // it and add the tab with its fragment class, using the title string as the tag.
        int i = 0, len = tabIcons.length;
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabItemViews = new ArrayList<>();
        for (; i < len; ++i) {

            View view = LayoutInflater.from(this).inflate(R.layout.tab_item_layout, null);
            View messageCount = view.findViewById(R.id.tvMessageCount);
            // The badge view is also published in the shared Constants.tabTag map, keyed by tab
            // title, for use outside this activity.
            Constants.tabTag.put(getString(tabTitles[i]), messageCount);
            tabItemViews.add(view);
            ImageView tabImageIv = (ImageView) view.findViewById(R.id.tab_item_image);
            tabImageIv.setImageResource(tabIcons[i]);
            tabImageIv.setScaleType(ImageView.ScaleType.FIT_XY);
            Drawable d = tabImageIv.getDrawable();
            // Tinting with a color state list lets the icon color follow the indicator's state,
            // such as selection.
            ColorStateList c = ContextCompat.getColorStateList(mContext, R.color.selector_tab_img_color);
            tabImageIv.setImageDrawable(SystemUtil.tintDrawable(d, c));
            TextView tabLabelTv = (TextView) view.findViewById(R.id.tab_item_title_txt);
            tabLabelTv.setText(tabTitles[i]);
            tabHost.setTag(getString(tabTitles[i]));
            TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(view);
            tabHost.addTab(spec, tabFragments[i], null);
        }
        tabHost.getTabWidget().setDividerDrawable(null);

        tabHost.setOnTabChangedListener(tabChangeListener);


        // Tab 1 is the message tab by array order; otherwise the first tab is shown, and the
        // action bar title follows the chosen tab.
        if (pendingAction.equals("message")) {
            tabHost.setCurrentTab(1);
            pendingAction = "";
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(tabTitles[1]);
            }
        } else {
            tabHost.setCurrentTab(0);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(tabTitles[0]);
            }
        }
        checkAppVersion();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // Returning false leaves the home button unhandled here instead of passing it to the
            // base class.
            case android.R.id.home:
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Updates badges only for the message and user-center tabs whose titles appear in data; other
     * tabs and missing keys are left unchanged. The message tab shows the count text and hides it
     * for "0". The user-center tab shows an empty 20 by 20 pixel dot at top center with a 20 pixel
     * left margin. Example: a map of the message title to "3" shows 3 on the message tab.
     */
    public void setTabBadge(HashMap<String, String> data) {
        for (int i = 0, len = tabHost.mTabs.size(); i < len; ++i) {
            String tabTitle = tabHost.mTabs.get(i).tag;
            View view = tabItemViews.get(i);
            TextView messageNumTv = (TextView) view.findViewById(R.id.tvMessageCount);
            if (tabTitle.equals(getString(R.string.message)) && data.containsKey(tabTitle)) {
                String num = data.get(tabTitle);
                if (num.equals("0")) {
                    messageNumTv.setText(num);
                    messageNumTv.setVisibility(View.GONE);
                } else {
                    messageNumTv.setText(num);
                    messageNumTv.setVisibility(View.VISIBLE);
                }
            } else if (tabTitle.equals(getString(R.string.user_center)) && data.containsKey(tabTitle)) {
                String num = data.get(tabTitle);
                if (num.equals("0")) {
                    messageNumTv.setText(num);
                    messageNumTv.setVisibility(View.GONE);
                } else {
                    messageNumTv.setText("");
                    messageNumTv.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(20, 20);
                    layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    layoutParams.setMargins(20, 0, 0, 0);
                    messageNumTv.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Runs on every tab switch. It hides the action bar without animation on the user-center tab
     * and shows it elsewhere, then sets the title to the tab tag. It forwards the tag to each tab
     * fragment and saves a non-empty cart to file.
     */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            ActionBar actionBar = getSupportActionBar();

            if (tabId.equals(getString(R.string.user_center)) && actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.hide();
            } else if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.show();
            }

            if (actionBar != null) {
                actionBar.setTitle(tabId);
            }

            for (int title : tabTitles) {

                String text = getString(title);

                Fragment fragment = getSupportFragmentManager().findFragmentByTag(text);
                // A tab whose fragment has not been created yet gives null, and a fragment that is
                // not a listener fails the cast. Both exceptions are caught and printed, so the
                // remaining tabs are still notified.
                try {
                    ((TabHost.OnTabChangeListener) fragment).onTabChanged(tabId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cart is written to file on every tab switch as long as it holds products; an
            // empty cart is not saved.
            if (Cart.getCartproducts().size() != 0) {
                FileUtil.saveFileCart(Cart.getCartproducts(), mContext);
            }

        }
    };

    /**
     * Initializes the update library with the primary color, turns off its debug mode and starts
     * an automatic check for this package.
     */
    private void startAutoUpdate() {
        UpdateHelper.getInstance().init(getApplicationContext(), ContextCompat.getColor(mContext, R.color.colorPrimary));
        UpdateHelper.getInstance().setDebugMode(false);
        UpdateHelper.getInstance().autoUpdate(getPackageName(), false, 5000);
    }

    /**
     * Opens the URL with an ACTION_VIEW intent, leaving the choice of handling app to the system.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
