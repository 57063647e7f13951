/*
 * Shows one chain store's detail screen: a four-page pager with a tab grid above it, a bottom bar
 * with the cart badge, the category popup and the QQ contact, plus action-bar search, share and
 * sort. The store comes from saved state or is fetched by the store_id of the launching URI. Only
 * once the store is known does initViews build the pages and popup, bindListener wire them, and
 * the two category loads fill categories and brandCategories. mTabType, the pager's current page
 * and categoryMode are read by the tab grid, the page listener and the category popup, so each
 * handler updates them together. The cart badge reloads on creation and on every CART.REFRESH
 * local broadcast until onDestroy unregisters the receiver.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.CartActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PreviewActivity;
import com.alneren.android.pynoo.models.Category;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiCartRequest;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.DensityUtil;
import com.alneren.android.pynoo.utils.ShareUtil;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the share popup callback and BrandHomeFragment's QQ contact callback, so both report
 * their choices back to this activity.
 */
public class StoresDetailActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback, BrandHomeFragment.OnQQContactClickListener {
    @Bind(R.id.gvTab)
    GridView mGvTab;
    @Bind(R.id.blackTranslucent)
    View mViewBlackTranslucent;
    @Bind(R.id.autoScrollViewPager)
    AutoScrollViewPager mViewPager;
    @Bind(R.id.linearCart)
    LinearLayout linearCart;
    @Bind(R.id.linearContactCustomer)
    LinearLayout linearContactCustomer;
    @Bind(R.id.linearGoodsClassify)
    LinearLayout linearGoodsClassify;
    @Bind(R.id.linearNavigationBottom)
    LinearLayout linearNavigationBottom;
    @Bind(R.id.tvCartCount)
    TextView tvCartCount;
    /**
     * Store id taken from the launching URI's store_id query parameter or from saved state;
     * loadStoreInfo uses it only when store is still null.
     */
    private String storeId;
    private String[] tabTitles;
    /**
     * The store being shown. Every page fragment, search, share and category screen is handed this
     * object, so it must be set before initViews runs.
     */
    Stores store;
    /**
     * Index of the highlighted tab; MyTabAdapter makes the indicator line of every other tab
     * transparent. It follows the pager through onPageSelected and the tab grid click.
     */
    protected int mTabType = 0;
    private MyTabAdapter tabAdapter;
    /**
     * Goods categories for the popup. Once loadCategories succeeds, index 0 is always the
     * synthetic "全部" entry with id "0".
     */
    private ArrayList<Category> categories = new ArrayList<Category>();
    /**
     * Article categories from loadBrandCategories, built the same way with a leading "全部" entry;
     * the popup lists them when categoryMode is 1.
     */
    private ArrayList<Category> brandCategories = new ArrayList<Category>();
    /**
     * Position in categories last chosen in the popup, used to colour that row;
     * selectedSubCategoryIndex names the chosen child row under it.
     */
    private int selectedCategoryIndex = 0;
    /**
     * Pages in pager order: 0 BrandHomeFragment, 1 StoreGoodsListFragment, 2 BrandSalesFragment, 3
     * BrandAdvertorialFragment. The page numbers 1 and 3 tested elsewhere in this class rely on
     * this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * 0 makes the category popup list categories and 1 makes it list brandCategories. It is also
     * passed to each fragment as the mTabType argument and restored from saved state under that
     * key.
     */
    private int categoryMode = 0;
    private boolean subCategoriesExpanded = false;
    private PopupWindow categoryPopupWindow;
    private ListView categoryListView;
    private CategoryAdapter categoryAdapter;
    private int selectedSubCategoryIndex = 0;
    /**
     * Position in brandCategories last chosen, used to colour that row while the popup is in
     * article mode.
     */
    private int selectedBrandCategoryIndex = 0;
    /**
     * Goods sort order chosen in the sort dialog: 0 default, 1 by time, 2 by sales. Each choice is
     * passed straight to storeGoodsListFragment.refreshData.
     */
    public int sort = 0;
    /**
     * Static so that ContactQQClickListener and ShowQQDialogClickListener share one lazily created
     * Tencent instance.
     */
    public static Tencent tencent;
    /**
     * 48dp converted to pixels in onCreate. It serves as the height of one category row when
     * sizing the popup, and as part of the offset from the screen bottom when placing it.
     */
    public int height = 0;
    /**
     * The action bar's sort item, captured in onCreateOptionsMenu; it is made visible only while
     * the goods list page is current.
     */
    private MenuItem sortMenuItem;
    private MaterialDialog loadingDialog;
    private StoreGoodsListFragment storeGoodsListFragment;
    private BrandSalesFragment brandSalesFragment;
    private MaterialDialog shareProgressDialog;

    /**
     * Reloads the cart badge on every CART.REFRESH local broadcast; registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver cartRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCartCount();
        }
    };

    @Override
    protected void bindParam(Bundle savedInstanceState) {
        // A launching URI supplies store_id. Saved state, when present, then overrides it and also
        // restores the store object and categoryMode, so a restored store lets onCreate skip
        // loadStoreInfo.
        Intent intentUri = getIntent();
        Uri uri = intentUri.getData();
        if (uri != null) {
            storeId = uri.getQueryParameter("store_id");
        }
        if (savedInstanceState != null) {
            store = (Stores) savedInstanceState.getSerializable("stores");
            categoryMode = savedInstanceState.getInt("mTabType");
            storeId = savedInstanceState.getString("store_id");
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves through finishWithResult, so the caller gets RESULT_OK just as with the up
        // button.
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_detail);
        ButterKnife.bind(this);
        height = DensityUtil.dip2px(mContext, 48f);
        loadingDialog = SystemUtil.showMtrlProgress(mContext);
        // With a known store the screen is built at once; otherwise loadStoreInfo fetches it and
        // runs the same four steps in its success callback. initViews must come before
        // bindListener, which sets a dismiss listener on the popup that initViews creates.
        if (store != null) {
            initViews();
            bindListener();
            loadCategories();
            loadBrandCategories();
        } else {
            loadStoreInfo();
        }
        // The cart badge is loaded in both cases because it does not depend on the store.
        loadCartCount();
        // The loading dialog is closed right after the loads are started in this method.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        LocalBroadcastManager.getInstance(mContext).registerReceiver(cartRefreshReceiver, new IntentFilter("CART.REFRESH"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stores_detail, menu);
        // Assumes the sort action is the second item of menu_stores_detail.
        sortMenuItem = menu.getItem(1);
        // The sort item is shown only while the pager is on the goods list, page 1.
        if (mViewPager.getCurrentItem() == 1) {
            sortMenuItem.setVisible(true);
        } else {
            sortMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(cartRefreshReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Every handled item except share falls through to super.onOptionsItemSelected after
            // the switch; share returns true at once.
            case android.R.id.home:
                finishWithResult();
                break;
            case R.id.action_search_store:
                Intent intent = new Intent();
                intent.setClass(mContext, StoreSearchActivity.class);
                intent.putExtra("store", store);
                startActivity(intent);
                break;
            case R.id.action_share_stores:
                // The window's decor view anchors the share popup.
                View parentView = getWindow().getDecorView();

                // The two integer arrays list the share targets and extra actions offered; the
                // chosen code comes back through onSelectedShareItem.
                SharePopupWindow shareMenu = new SharePopupWindow(mContext,
                        getString(R.string.share_store_window_title),
                        getResources().getIntArray(R.array.chain_store_share_items), getResources().getIntArray(R.array.chain_store_action_items), this);
                shareMenu.show(parentView);
                return true;
            case R.id.action_sort:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final AlertDialog sortDialog = builder.create();
                sortDialog.show();
                // The window is sized and given its content only after show(). The width is 80% of
                // the display width, so a 1080 px wide display gives a width of (int) 864.0, that
                // is 864 px.
                Window window = sortDialog.getWindow();
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = (int) (defaultDisplay.getWidth() * 0.8);
                window.setAttributes(attributes);

                LinearLayout sortLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sort_dialog, null);
                final TextView tvDefaultSort = (TextView) sortLayout.findViewById(R.id.tvDefaultForSortDialog);
                final TextView tvTimeSort = (TextView) sortLayout.findViewById(R.id.tvTimeForSortDialog);
                final ImageView ivTimeSort = (ImageView) sortLayout.findViewById(R.id.ivTimeForSortDialog);
                final LinearLayout linearSales = (LinearLayout) sortLayout.findViewById(R.id.linearSalesForSortDialog);
                final TextView tvSalesSort = (TextView) sortLayout.findViewById(R.id.tvSalesForSortDialog);
                final ImageView ivSalesSort = (ImageView) sortLayout.findViewById(R.id.ivSalesForSortDialog);

                // Each option sets sort, asks the goods list to reload in that order, repaints the
                // three options so only the chosen one is blue, then closes the dialog. Because
                // sort was just assigned, exactly one branch of the repaint runs.
                tvDefaultSort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sort = 0;
                        storeGoodsListFragment.refreshData(sort);
                        if (sort == 0) {
                            tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                            tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_store));
                            tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_store));
                        } else if (sort == 1) {
                            tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                            ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_blue_store));
                            tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_store));
                        } else if (sort == 2) {
                            tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_store));
                            tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                            ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_blue_store));
                        }
                        sortDialog.dismiss();
                    }
                });
                ((LinearLayout) sortLayout.findViewById(R.id.linearTimeForSortDialog)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sort = 1;
                        storeGoodsListFragment.refreshData(sort);
                        if (sort == 0) {
                            tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                            tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_store));
                            tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_store));
                        } else if (sort == 1) {
                            tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                            ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_blue_store));
                            tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_store));
                        } else if (sort == 2) {
                            tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_store));
                            tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                            ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_blue_store));
                        }

                        sortDialog.dismiss();
                    }
                });
                // Sales option: a tap calls refreshData(2) and turns the sales label and its icon
                // blue while the default and time options go gray.
                linearSales.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sort = 2;
                        storeGoodsListFragment.refreshData(sort);
                        if (sort == 0) {
                            tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                            tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_store));
                            tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_store));
                        } else if (sort == 1) {
                            tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                            ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_blue_store));
                            tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_store));
                        } else if (sort == 2) {
                            tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                            ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_store));
                            tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                            ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_blue_store));
                        }
                        sortDialog.dismiss();
                    }
                });
                // Paints the options once for the current sort before the content is installed, so
                // the dialog opens with the active order highlighted.
                if (sort == 0) {
                    tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                    tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                    ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_store));
                    tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                    ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_store));
                } else if (sort == 1) {
                    tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                    tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                    ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_blue_store));
                    tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                    ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_store));
                } else if (sort == 2) {
                    tvDefaultSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                    tvTimeSort.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                    ivTimeSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_and_old_store));
                    tvSalesSort.setTextColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
                    ivSalesSort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.more_and_less_blue_store));
                }
                // Installs the custom sort layout as the whole content of the dialog window.
                sortDialog.getWindow().setContentView(sortLayout);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A loading dialog that is still showing is closed when the screen leaves the foreground.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress dialog returned by ShareUtil.shareToSocial is closed whenever the screen
        // resumes, including when the share flow returns here.
        if (null != shareProgressDialog) {
            shareProgressDialog.dismiss();
        }
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow menuWindow, int item) {
        // The popup is closed for every item. With no store loaded nothing else happens, because
        // every case reads store.
        menuWindow.dismiss();
        if (store == null) {
            return;
        }

        switch (item) {
            // Copies the store's name and share URL to the clipboard as 【name:url】 and confirms
            // with a toast; for a store named N with share URL U the text is 【N:U】.
            case 1001:
                menuWindow.dismiss();

                ClipboardManager copy = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                String text = String.format("【%s:%s】", store.getStore_name().toString(), store.getShare_url());
                copy.setText(text);

                SystemUtil.showToast(mContext,
                        getString(R.string.toast_copy_goods_information_success));

                break;
            // These codes go through ShareUtil.shareToSocial with params from buildShareParams.
            // The same params are reported through saveShareInfo, whose outcome is not acted on
            // either way.
            case 1:
            case 2:
            case 4:
            case 5:

                ShareParams params = buildShareParams(item);
                shareProgressDialog = ShareUtil.shareToSocial(mContext, params, menuWindow, item);

                {
                    // Save share info
                    APIPublicRequest.saveShareInfo(mContext, params, new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override
                        public void onSuccess(Object tag, Object response) {

                        }

                        @Override
                        public void onFailure(Object tag, Object responseString) {

                        }
                    });
                }

                break;
            // Code 3 hands the params to ShareToWeiboActivity instead, under request code 1105.
            case 3: // 微博分享
            {
                Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
                ShareParams shareParams = buildShareParams(item);
                intent.putExtra("shareParams", shareParams); // 分享参数
                startActivityForResult(intent, 1105);
                menuWindow.dismiss();
            }
            break;
            // Code 1003 opens PreviewActivity on the store's share URL, titled with the store
            // name, under request code 1035. Codes not listed do nothing beyond closing the popup.
            case 1003:
                Intent intent = new Intent();
                intent.setClass(mContext, PreviewActivity.class);
                intent.putExtra("PreviewType", "2");
                intent.putExtra("barTitle", store.getStore_name());
                intent.putExtra("url", store.getShare_url());
                startActivityForResult(intent, 1035);
                break;
        }
    }

    @Override
    public void OnQQContactClickListener(String contactQq) {
        // Called by BrandHomeFragment with the store's QQ contact. The contact bar is coloured,
        // made visible and wired to open that QQ chat on tap.
        linearContactCustomer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_linear_blue));
        linearContactCustomer.setVisibility(View.VISIBLE);
        linearContactCustomer.setOnClickListener(new ContactQQClickListener(this, contactQq));
    }

    /**
     * Draws the tab grid with one cell per entry of tabTitles, so tabTitles must be loaded before
     * the adapter is set.
     */
    protected class MyTabAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            // A new cell is inflated on every call instead of reusing convertView, so each cell
            // starts from the layout's defaults and only the changes below apply.
            View view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_tab, null);
            View tvTabVerticalLine = view.findViewById(R.id.tabVerticalLine);
            TextView tvTabName = (TextView) view.findViewById(R.id.tvTabTitle);
            View tvTabLine = view.findViewById(R.id.TabLine);

            View tvTabBottomLine = view.findViewById(R.id.tabBottomLine);


            // The cell of the page the pager shows loses its bottom line, the first cell loses its
            // left divider, and every cell other than mTabType gets a transparent indicator line.
            // For example, with mTabType 2 and four tabs, only cell 2 keeps its indicator.
            int i = mViewPager.getCurrentItem();
            if (i == position) {
                tvTabBottomLine.setVisibility(View.GONE);
            }
            if (position == 0) {
                tvTabVerticalLine.setVisibility(View.GONE);
            }

            if (mTabType != (position)) {
                tvTabLine.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            }
            tvTabName.setText(tabTitles[position]);
            return view;
        }
    }

    /**
     * Fills categories for the goods popup. The list is cleared before refilling, so a repeated
     * load does not duplicate entries. The adapter is not notified here, but showCategoryPopup
     * refreshes it each time the popup opens.
     */
    private void loadCategories() {
        ApiChainStoreRequest.getChainStoreGoodsCategoryList(mContext, store.getStore_id(), new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object response) {
                // The synthetic "全部" entry with id "0" goes at index 0, alone when the response
                // has no text; a reply with three categories yields four rows.
                Category category = new Category();
                category.setCategory_id("0");
                category.setCategory_name("全部");
                categories.clear();
                if (StringUtil.responseHasText(response)) {
                    JSONArray jsonArray = ((JSONObject) response).optJSONArray("categories");
                    ArrayList<Category> _categories = ICGson.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<Category>>() {
                    }.getType());
                    _categories.add(0, category);
                    categories.addAll(_categories);
                } else {
                    categories.add(category);
                }
            }

            @Override
            public void onFailure(Object tag, Object responseString) {
                // The failure dialog shows the server's message field when the failure carries a
                // JSON body, and no message otherwise.
                String errorMsg = null;
                if (responseString != null) {
                    errorMsg = ((JSONObject) responseString).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);
            }
        });
    }

    /**
     * Fetches the store when none was restored. On a response with text it builds store and runs
     * the same setup as onCreate; a response without text leaves the pages, tabs and popup
     * unbuilt.
     */
    private void loadStoreInfo() {
        ApiChainStoreRequest.getChainStoreInfo(mContext, storeId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object response) {
                if (StringUtil.responseHasText(response)) {
                    store = ICGson.getInstance().fromJson(response.toString(), Stores.class);
                    // The id used for the request is written into the parsed store, so the
                    // category loads that read store.getStore_id() use it.
                    store.setStore_id(storeId);
                    initViews();
                    bindListener();
                    loadCategories();
                    loadBrandCategories();
                }
            }

            @Override
            public void onFailure(Object tag, Object errorMsg) {
                String errMessage = null;
                if (null != errorMsg) {
                    errMessage = ((JSONObject) errorMsg).optString("message");
                }
                // The error dialog is skipped once mContext is null.
                if (mContext != null) {
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errMessage);
                }
            }
        });
    }

    /**
     * Builds the four pages, the tab grid and the category popup. It needs store to be set, and
     * each call appends four more fragments to fragments, so it runs once per store load.
     */
    private void initViews() {
        // A limit of 5 with four pages keeps every page fragment alive while the user switches
        // between them.
        mViewPager.setOffscreenPageLimit(5);
        // All four fragments receive this same bundle carrying the store and categoryMode.
        Bundle bundle = new Bundle();
        bundle.putSerializable("store", store);
        bundle.putInt("mTabType", categoryMode);
        storeGoodsListFragment = new StoreGoodsListFragment();
        storeGoodsListFragment.setArguments(bundle);
        brandSalesFragment = new BrandSalesFragment();
        brandSalesFragment.setArguments(bundle);
        BrandHomeFragment brandHomeFragment = new BrandHomeFragment();
        brandHomeFragment.setArguments(bundle);
        BrandAdvertorialFragment brandAdvertorialFragment = new BrandAdvertorialFragment();
        brandAdvertorialFragment.setArguments(bundle);
        fragments.add(brandHomeFragment);
        fragments.add(storeGoodsListFragment);
        fragments.add(brandSalesFragment);
        fragments.add(brandAdvertorialFragment);
        // Page 0 is shown first, matching the initial mTabType of 0.
        mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(0);

        if (getSupportActionBar() != null) {
            // The action bar shows the store name with an up arrow, which onOptionsItemSelected
            // handles as android.R.id.home.
            getSupportActionBar().setTitle(store.getStore_name());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Resources rs = getResources();
        tabTitles = rs.getStringArray(R.array.store_detail_tab);
        // One column per title puts all tabs in a single row.
        mGvTab.setNumColumns(tabTitles.length);
        setTabAdapter();

        View categoryView = this.getLayoutInflater().inflate(R.layout.ly_store_category, null);
        categoryListView = (ListView) categoryView.findViewById(R.id.lvStoreCategory);

        // Full width, with the height set each time the popup opens. Being focusable and
        // outside-touchable with a background drawable, it closes on a touch outside, which fires
        // the dismiss listener set in bindListener.
        categoryPopupWindow = new PopupWindow(categoryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        categoryPopupWindow.setFocusable(true);
        categoryPopupWindow.setOutsideTouchable(true);
        categoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        linearGoodsClassify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the articles page (3) this button lists the article categories, elsewhere the
                // goods categories.
                categoryMode = mViewPager.getCurrentItem() == 3 ? 1 : 0;
                // The popup shows at most six rows. If height were 144 px, three categories would
                // give 432 px and ten would give 864 px.
                int count = categoryMode == 0 ? categories.size() : brandCategories.size();
                if (count >= 6) {
                    categoryPopupWindow.setHeight(height * 6);
                } else {
                    categoryPopupWindow.setHeight(height * count);
                }
                categoryListView.setVisibility(View.VISIBLE);
                showCategoryPopup();
            }
        });
        linearCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cart with IsRead false under request code 0.
                Intent intent = new Intent();
                intent.setClass(mContext, CartActivity.class);
                intent.putExtra("IsRead", false);
                startActivityForResult(intent, 0);
            }
        });
    }

    private void bindListener() {
        // Page changes drive the tab highlight and the sort item. Selecting the goods list page
        // reloads and refreshes it every time, and selecting the sales page refreshes that page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabType = position;
                setTabAdapter();
                sortMenuItem.setVisible(false);
                if (fragments.get(position) instanceof StoreGoodsListFragment) {
                    // The goods list page is recognised by its type rather than by its index.
                    sortMenuItem.setVisible(true);
                    storeGoodsListFragment.loadStoreGoodsList();
                    storeGoodsListFragment.fragmentRefresh();
                } else if (fragments.get(position) instanceof BrandSalesFragment) {
                    brandSalesFragment.fragmentRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Closing the popup, whether by a pick or an outside touch, hides the dim overlay that
        // showCategoryPopup revealed and redraws the tabs.
        categoryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mViewBlackTranslucent.setVisibility(View.GONE);
                setTabAdapter();
            }
        });

        mGvTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap on the current tab does nothing. Otherwise the sort item and tab highlight
                // change at once, and the smooth scroll then fires onPageSelected, which applies
                // the same updates again.
                if (mTabType == position) return;

                if (position == 1) {
                    sortMenuItem.setVisible(true);
                } else {
                    sortMenuItem.setVisible(false);
                }
                mTabType = position;
                setTabAdapter();
                mViewPager.setCurrentItem(position, true);
            }
        });
    }

    /**
     * Creates and attaches the tab adapter on first use and afterwards only notifies it, so the
     * grid keeps a single adapter.
     */
    private void setTabAdapter() {
        if (tabAdapter == null) {
            this.tabAdapter = new MyTabAdapter();
            mGvTab.setAdapter(tabAdapter);
        } else {
            this.tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves the pages straight from fragments, so that list's order is the page order.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Lists categories or brandCategories depending on categoryMode at the time of each call. Only
     * goods categories that have sub categories get an expandable child list.
     */
    protected class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryMode == 0 ? categories.size() : brandCategories.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_store_category, null);
            final TextView tvNameStoreCategory = (TextView) view.findViewById(R.id.tvNameStoreCategory);
            final ImageView imgTickUp = (ImageView) view.findViewById(R.id.imgTickUpStoreCategoryChoose);
            final ImageView imgTickDown = (ImageView) view.findViewById(R.id.imgTickDownStoreCategoryChoose);
            final LinearLayout linearChild = (LinearLayout) view.findViewById(R.id.linearChildStoreCategory);
            Category category = null;

            if (categoryMode == 0) {
                category = categories.get(position);
                // A category with sub categories shows a down arrow and gets one child row per sub
                // category.
                if (category.getSub_categories().size() > 0) {
                    if (subCategoriesExpanded == false) {
                        imgTickDown.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < category.getSub_categories().size(); i++) {
                        final View childView = LayoutInflater.from(mContext).inflate(R.layout.list_item_child_store_category, null);
                        final TextView tvCategoryChild = (TextView) childView.findViewById(R.id.tvNameChildStoreCategory);
                        tvCategoryChild.setText(category.getSub_categories().get(i).getCategory_name());
                        linearChild.addView(childView);
                        if (subCategoriesExpanded == true) {
                            subCategoriesExpanded = false;
                            linearChild.setVisibility(View.VISIBLE);
                        }

                        // The selected sub category's row is coloured, its parent's arrow flipped
                        // up and the child list expanded, so reopening the popup shows the last
                        // pick.
                        if (categoryMode == 0 && selectedCategoryIndex == position && selectedSubCategoryIndex == i) {
                            imgTickUp.setVisibility(View.VISIBLE);
                            imgTickDown.setVisibility(View.GONE);
                            linearChild.setVisibility(View.VISIBLE);
                            tvCategoryChild.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                        }
                        childView.setTag(category.getSub_categories().get(i));
                        final int subIndex = i;
                        childView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Picking a child records both indices, redraws the list, closes
                                // the popup and opens GoodsListActivity with the sub category's id
                                // and name.
                                final Category.sub_categories tag = (Category.sub_categories) view.getTag();
                                selectedCategoryIndex = position;
                                selectedSubCategoryIndex = subIndex;

                                refreshCategoryAdapter();
                                dismissCategoryPopup();

                                Intent intent = new Intent();
                                intent.setClass(mContext, GoodsListActivity.class);
                                intent.putExtra("store", store);
                                intent.putExtra("id", tag.getCategory_id());
                                intent.putExtra("title", tag.getCategory_name());
                                startActivity(intent);
                            }
                        });
                    }
                }
            } else {
                category = brandCategories.get(position);
            }

            // A top-level name is coloured only when it is the selected row and has no sub
            // categories; when it has sub categories, the highlight is on the chosen child row
            // instead.
            final int size = category.getSub_categories().size();
            tvNameStoreCategory.setText(category.getCategory_name());
            if (categoryMode == 0) {
                if (selectedCategoryIndex == position && size == 0) {
                    tvNameStoreCategory.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                }
            } else {
                if (selectedBrandCategoryIndex == position && size == 0) {
                    tvNameStoreCategory.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A category with sub categories only toggles its child list, using the down
                    // arrow's visibility as the state. A category without them records the
                    // selected index and opens GoodsListActivity in goods mode or
                    // BrandListActivity in article mode.
                    if (size > 0) {
                        if (imgTickDown.getVisibility() == View.VISIBLE) {
                            imgTickUp.setVisibility(View.VISIBLE);
                            imgTickDown.setVisibility(View.GONE);
                            linearChild.setVisibility(View.VISIBLE);
                        } else {
                            imgTickUp.setVisibility(View.GONE);
                            imgTickDown.setVisibility(View.VISIBLE);
                            linearChild.setVisibility(View.GONE);
                        }
                    } else {

                        refreshCategoryAdapter();

                        if (categoryMode == 0) {
                            selectedCategoryIndex = position;
                            final Category category = categories.get(position);
                            Intent intent = new Intent();
                            intent.setClass(mContext, GoodsListActivity.class);
                            intent.putExtra("store", store);
                            intent.putExtra("id", category.getCategory_id());
                            intent.putExtra("title", category.getCategory_name());
                            startActivity(intent);
                        } else {
                            selectedBrandCategoryIndex = position;
                            final Category category = brandCategories.get(position);
                            Intent intent = new Intent();
                            intent.setClass(mContext, BrandListActivity.class);
                            intent.putExtra("store", store);
                            intent.putExtra("id", category.getCategory_id());
                            intent.putExtra("title", category.getCategory_name());
                            startActivity(intent);
                        }
                        dismissCategoryPopup();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Places the popup at the bottom of the window, raised by height plus the virtual bar height.
     * The dim overlay appears 100 ms later, and the adapter is refreshed so the list matches the
     * current categoryMode and data.
     */
    private void showCategoryPopup() {
        int barHeight = SystemUtil.getVirtualBarHeight(mContext);
        categoryPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, height + barHeight);
        categoryListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewBlackTranslucent.setVisibility(View.VISIBLE);
            }
        }, 100);

        refreshCategoryAdapter();
    }

    /**
     * Creates and attaches the category adapter on first use and afterwards only notifies it.
     */
    private void refreshCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter();
            categoryListView.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void dismissCategoryPopup() {
        // The popup closes 100 ms after this call, posted on the list view.
        categoryListView.postDelayed(new Runnable() {
            public void run() {
                categoryPopupWindow.dismiss();
            }
        }, 100);
    }

    /**
     * An empty cart response hides the badge; otherwise the badge shows the response's total_count
     * as text. A failure leaves the badge unchanged.
     */
    private void loadCartCount() {
        ApiCartRequest.fetchCartList(mContext, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onSuccess(Object tag, Object response) {
                boolean isEmpty = StringUtil.responseIsEmpty(response);
                if (isEmpty) {
                    tvCartCount.setVisibility(View.GONE);
                } else {
                    tvCartCount.setVisibility(View.VISIBLE);
                    JSONObject result = (JSONObject) response;
                    String totalCount = result.optString("total_count");
                    tvCartCount.setText(totalCount);
                }
            }

            @Override
            public void onFailure(Object tag, Object responseString) {

            }
        });
    }

    /**
     * Back and up both finish here with RESULT_OK and an empty intent.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Fills brandCategories from the article classification list in the same way as
     * loadCategories, with the "全部" entry first. The bottom navigation bar is made visible only in
     * this success callback.
     */
    private void loadBrandCategories() {
        ApiChainStoreRequest.getChainStoreArticleClassifyList(mContext, store.getStore_id(), new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object response) {
                Category category = new Category();
                category.setCategory_id("0");
                category.setCategory_name("全部");
                brandCategories.clear();
                if (StringUtil.responseHasText(response)) {
                    JSONArray jsonArray = ((JSONObject) response).optJSONArray("categories");
                    ArrayList<Category> _categories = ICGson.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<Category>>() {
                    }.getType());
                    _categories.add(0, category);
                    brandCategories.addAll(_categories);
                } else {
                    brandCategories.add(category);
                }
                linearNavigationBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Object tag, Object responseString) {
                String errorMsg = null;
                if (responseString != null) {
                    errorMsg = ((JSONObject) responseString).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);
            }
        });
    }

    /**
     * The share content falls back to the store name when the description is empty. shareType is
     * fixed at 4, shareTo is the chosen item code and shareInfo carries the store id.
     */
    private ShareParams buildShareParams(int sharedTo) {
        ShareParams param = new ShareParams();
        param.shareURL = store.getShare_url();
        param.title = store.getStore_name();
        param.content = TextUtils.isEmpty(store.getStore_desc()) ? store.getStore_name() : store.getStore_desc();
        param.imageURL = store.getStore_logo();
        param.shareType = 4;
        param.shareTo = sharedTo;
        param.shareInfo = store.getStore_id();
        param.isQRCode = false;
        return param;
    }
}
