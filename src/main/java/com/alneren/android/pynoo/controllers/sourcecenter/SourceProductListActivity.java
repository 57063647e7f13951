/*
 * Shows a pageable list of source-center products inside a fragment that the activity adds once,
 * and lets the user sort, search, select, import, share or add an item to a cart. onCreate copies
 * the launch intent's filters into fields. onCreateView builds the views and then calls bindData,
 * which leads to refreshData. refreshData reads the sort tab tags, the search query and
 * pageOffset, requests one page, and appends or replaces rows in productList for
 * SourceCenterAdapter. Pull-to-refresh and load-more set pageOffset and post message 0 to the
 * handler, which reloads. Imports go through importProducts, whose success path updates rows and
 * uses selectedIds to choose between the single-item share popup and the batch reset.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.CartPopupWindow;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PreviewActivity;
import com.alneren.android.pynoo.models.SSourceProduct;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.models.SourceCenterProduct;
import com.alneren.android.pynoo.models.SourceCenterProductDetail;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiImportProductsRequest;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品发布 - 商品中心 - 商品列表
 */
public class SourceProductListActivity extends YCBaseFragmentActivity {

    /**
     * Base-class hook for reading launch parameters; it is left empty because the fragment reads
     * the intent itself in its own onCreate.
     */
    @Override
    protected void bindParam(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_main_for_work);
        // On recreation the fragment manager restores the fragment it added earlier, so adding
        // only when there is no saved state keeps frame_layout from holding two stacked list
        // fragments.
        if (savedInstanceState == null) {
            SourceCenterProductFragment fragment = new SourceCenterProductFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }

    /**
     * The lint suppression covers the String.format calls that build the "(selected/max)" counter.
     * Implementing ShareCallback lets the share popup report the chosen entry back to
     * onSelectedShareItem.
     */
    @SuppressLint("DefaultLocale")
    public static class SourceCenterProductFragment extends YCBaseFragment implements SharePopupWindow.ShareCallback {

        /**
         * Set in onAttach only when the host is this activity type. The import success path and
         * the long-press handler call invalidateOptionsMenu through it so the batch menu title is
         * rebuilt.
         */
        private SourceProductListActivity activity;
        private LinearLayout sortLayout;    // 排序选项
        private LinearLayout timeSortLayout;
        private TextView timeSortText;       // 按时间排序
        private View timeSortLine;           // 时间排序横线
        private LinearLayout salesSortLayout;
        private TextView salesSortText;      // 按销量排序
        private View salesSortLine;          // 销量排序横线
        private RelativeLayout priceSortLayout;
        private ImageView priceAscIcon;      // 价格
        private ImageView priceDescIcon;     // 价格
        private TextView priceSortText;      // 价格排序
        private View priceSortLine;          // 价格排序横线
        private LinearLayout batchLayout;    // 货源列表底部的布局
        private TextView batchImportText;    // 货源列表底部 - 批量导入
        private AppCompatCheckBox selectAllCheckBox; // 货源列表底部 - 全选
        private TextView importCountText;   //导入数量
        /**
         * The list widget. initViews configures it. The request callbacks switch its load-more
         * footer on and off.
         */
        UltimateRecyclerView recyclerView;
        SourceCenterAdapter adapter;
        private LinearLayoutManager layoutManager;
        private SearchView searchView;      // 搜索
        /**
         * The "more" overlay of the one row whose overlay is open. Opening another row hides this
         * one first, so at most one overlay stays visible through this field.
         */
        private View openedMoreView;        // 打开更多（加入购物车）视图
        /**
         * The server's total_count for the current query. It is compared with productList.size()
         * to decide whether load-more may request another page.
         */
        private int totalCount;
        /**
         * Shared by showProgress and the list request callbacks. onPause dismisses and nulls it,
         * so the next showProgress creates a new dialog.
         */
        private MaterialDialog progressDialog;
        private boolean filterState = false;  // 是否有选项
        private String categoryId = "";       // 商品分组id
        private String keyword = "";          // 搜索词
        private String brand = "";            // 品牌
        /**
         * Filled from the brand_id extra when it is present and non-empty, otherwise from
         * filter_brand. It is sent to the list request next to brand.
         */
        private String brandId;       // 品牌ID
        private String filterPrice = "";      // 价格范围
        private int minCount = 1;             // 最低采购量
        private int maxCount = 0;             // 最高采购量
        private ArrayList<String> chosenProductList = new ArrayList<>();
        /**
         * Set by pull-to-refresh. The next successful list response clears productList once and
         * then resets the flag.
         */
        private Boolean isRefresh = false;    // 是否刷新
        /**
         * Switches rows between select mode and detail mode, shows or hides the row checkboxes,
         * and picks the batch menu title in onPrepareOptionsMenu.
         */
        private Boolean isBatchMode = false;  // 是否是批量模式
        /**
         * Kept as the server string max_import_count and parsed at each use. It is the cap for
         * both select-all and single selections, and the divisor text in "(n/max)".
         */
        private String maxImportCount = "0";  // 最多可导入数量
        private SSourceProduct selectedProduct; // 用户选中的商品
        /**
         * Ids picked for a batch import. importProducts also reads its emptiness: when it is
         * empty, the finished import came from the single-item button.
         */
        private List<String> selectedIds = new ArrayList<>();//保存选中的货源ID数组
        /**
         * Set from product_id in the import response. The share URLs, the copied text and the
         * preview URL are built from it, so it must hold a value before the share popup is used.
         */
        private String productId = "";        // 商品id
        /**
         * The raw text after '?' of a launching data URI. When it is non-empty, the sort bar is
         * hidden and the text is passed through to the list request.
         */
        private String queryString = "";      // 打开链接的查询参数
        private String barTitle = "";         // 标题
        /**
         * True while a list request is in flight. The item touch listener returns it to intercept
         * touches, so rows cannot be tapped while a page loads.
         */
        private boolean isRequesting;


        /**
         * Message 0 is the only message handled; it triggers reloadData. Pull-to-refresh and
         * load-more post it with a 500 ms delay after setting pageOffset, so the reload sees the
         * new offset.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    reloadData();
                }
            }
        };

        /**
         * The offset sent to the server. 0 means the first page, which on success clears the list
         * and scrolls to the top. Load-more sets it to the current row count: with 20 rows loaded
         * and 35 in total, the next request uses offset 20.
         */
        private int pageOffset = 0;
        /**
         * The rows the adapter reads on every bind. initViews replaces it with a new list before
         * any data arrives, and the success callback clears it or appends to it.
         */
        private List<SSourceProduct> productList = new ArrayList<>();

        /**
         * The framework re-creates fragments through a public no-argument constructor when it
         * restores state, so this constructor must stay.
         */
        public SourceCenterProductFragment() {
        }

        @Override
        public void onAttach(Activity activity) {
            // The cast is guarded so that attaching to another activity leaves the field null
            // instead of throwing.
            if (activity instanceof SourceProductListActivity) {
                this.activity = (SourceProductListActivity) activity;
            }
            super.onAttach(activity);
        }

        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);

            // Filters come from the launch intent. A data URI adds the query text and the bar
            // title, and the extras below provide the rest.
            Intent intent = getActivity().getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                // The regex [?] matches a literal question mark. For a URI whose text is
                // path?title=T&c=1, queryString becomes title=T&c=1. A URI with no '?' gives an
                // empty string.
                String[] uriParts = uri.toString().split("[?]");
                queryString = uriParts.length > 1 ? uriParts[1] : "";
                barTitle = uri.getQueryParameter("title");
            }
            filterState = intent.getBooleanExtra("filter_state", false);
            categoryId = intent.getStringExtra("categoryid");
            // Falls back to the barName extra only when barTitle is exactly the empty string,
            // which is its starting value when no URI was given.
            barTitle = "".equals(barTitle) ? intent.getStringExtra("barName") : barTitle;
            keyword = intent.getStringExtra("keyword");
            brand = intent.getStringExtra("brand");
            // The key is chosen first and then read: brand_id is used when it exists and is
            // non-empty, otherwise filter_brand is read, and that may be null.
            brandId = intent.getStringExtra(intent.hasExtra("brand_id") && !TextUtils.isEmpty(intent.getStringExtra("brand_id")) ? "brand_id" : "filter_brand");
            filterPrice = intent.getStringExtra("filter_price");
            minCount = intent.getIntExtra("mincount", 0);
            maxCount = intent.getIntExtra("maxcount", 0);
            chosenProductList = intent.getStringArrayListExtra("chosedproductlist_m");
            isRefresh = intent.getBooleanExtra("is_refresh", false);

            // The cast assumes this fragment is hosted by SourceProductListActivity, which is the
            // only place it is added in this file.
            final ActionBar ab = ((SourceProductListActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                // An empty title falls back to the default product-list title string.
                ab.setTitle("".equals(barTitle) ? getString(R.string.title_activity_product_list) : barTitle);
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // initViews must run before bindData, because refreshData reads the sort tab tags and
            // the success callback uses recyclerView, layoutManager and importCountText.
            final View view = inflater.inflate(R.layout.activity_product_list, container, false);
            initViews(view);
            bindData();
            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Each result code is checked on its own. 1048 only raises the global import flag,
            // while 1051 and 1052 pass the same code on to this activity's caller and close it.
            if (resultCode == 1048) {
                Constants.IsImportSourceCenter = true;
            }
            if (resultCode == 1051) {
                Intent intt = new Intent();
                getActivity().setResult(1051, intt);
                getActivity().finish();
            }
            if (resultCode == 1052) {
                Intent resultIntent = new Intent();
                getActivity().setResult(1052, resultIntent);
                getActivity().finish();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // The dialog is dismissed while the window still exists and then dropped, so a later
            // showProgress builds a new one instead of reshowing this instance.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Uses the intent's key names, except the chosen list, which is stored as
            // chosedproductlist without the _m suffix. brandId is written under both brand keys
            // that onCreate can read.
            outState.putBoolean("filter_state", filterState);
            outState.putString("categoryid", categoryId);
            outState.putString("keyword", keyword);
            outState.putString("brand", brand);
            outState.putString("filter_brand", brandId);
            outState.putString("brand_id", brandId);
            outState.putString("filter_price", filterPrice);
            outState.putInt("mincount", minCount);
            outState.putInt("maxcount", maxCount);
            outState.putStringArrayList("chosedproductlist", chosenProductList);
            outState.putBoolean("is_refresh", isRefresh);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The item's current title holds the toggle state. The batch-import title means "enter
            // batch mode", and any other title means "leave it".
            if (item.getItemId() == R.id.source_product_batch_import) {
                if (item.getTitle().equals(getString(R.string.text_batch_import))) {
                    item.setTitle(getString(R.string.text_cancel));
                    // Entering batch mode shows the bottom bar and starts from an empty selection.
                    // The adapter is rebound so every row shows its checkbox and changes its click
                    // behaviour.
                    batchLayout.setVisibility(View.VISIBLE);
                    selectedIds.clear();

                    adapter.notifyDataSetChanged();
                    isBatchMode = true;
                } else {
                    // Leaving batch mode clears the selection, unchecks select-all, hides the bar
                    // and resets the counter to 0 over the current maximum, so a later entry
                    // starts clean.
                    item.setTitle(getString(R.string.text_batch_import));
                    isBatchMode = false;
                    selectedIds.clear();
                    selectAllCheckBox.setChecked(false);
                    batchLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    importCountText.setText(String.format("(0/%s)", maxImportCount));
                }
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            // The query is read before the menu is cleared, because initSearchView replaces
            // searchView with the freshly inflated action view and the typed text would be lost.
            String currentQuery = searchView != null ? searchView.getQuery().toString() : "";
            menu.clear();
            // The menu is rebuilt on every prepare, so calls to invalidateOptionsMenu from the
            // import path or a long press bring the title back in line with isBatchMode.
            getActivity().getMenuInflater().inflate(R.menu.product_list, menu);
            initSearchView(menu);
            if (!currentQuery.equals("")) {
                searchView.setQuery(currentQuery, false);
            }
            MenuItem batchImport = menu.findItem(R.id.source_product_batch_import);
            if (isBatchMode) {
                batchImport.setTitle(getString(R.string.text_cancel));
            } else {
                batchImport.setTitle(getString(R.string.text_batch_import));
            }
            super.onPrepareOptionsMenu(menu);
        }

        @Override
        public void onSelectedShareItem(SharePopupWindow window, int id) {
            // 分享到(3.微博、1001.复制、1003.预览、1012.取消；1、2、4、5交给分享管理)
            switch (id) {
                // Entries 1, 2, 4 and 5 go through ShareManager via shareProduct (case 2 falls
                // through). The other cases rely on selectedProduct and productId, which a
                // finished single import sets before this popup is shown.
                case 1:
                case 2:

                case 4:
                case 5:
                    shareProduct(id);
                    break;
                case 3:
                    // 转发到微博
                    Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
                    // Unlike shareProduct, the params for this activity keep the picture URL
                    // unchanged and take shareInfo from the selected product's own id.
                    intent.putExtra("shareParams", buildShareParams(id));
                    startActivityForResult(intent, 1105);
                    break;
                case 1001:
                    //复制--content：名称，地址，价格
                    window.dismiss();
                    ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text joins the product name, market price and goods URL built
                    // from productId. selectedProduct must be non-null here.
                    String content = "【" +
                            selectedProduct.getName() +
                            "，价格" +
                            selectedProduct.getMktprice() +
                            "元，" +
                            "，点此链接购买，支持支付宝支付哦！】" +
                            Constants.URL.BaseUrl +
                            "/goods/" +
                            productId + "/";
                    clip.setText(content);
                    SystemUtil.showToast(mContext, getString(R.string.toast_copy_goods_information_success));
                    break;
                case 1003:
                    //预览
                    Intent newIntent = new Intent();
                    newIntent.setClass(mContext, PreviewActivity.class);
                    // The preview activity receives PreviewType "2" and the same goods URL that
                    // the share paths use.
                    newIntent.putExtra("PreviewType", "2");
                    newIntent.putExtra("url", Constants.URL.BaseUrl + "/goods/" + productId + "/");
                    startActivityForResult(newIntent, 1035);
                    break;
                case 1012:
                    //取消
                    window.dismiss();
                    break;
            }
        }

        /**
         * The single entry point for loading. It is used by onCreateView, search submit and
         * reloadData, and it loads from whatever pageOffset currently holds.
         */
        protected void bindData() {
            refreshData();
        }

        private void refreshData() {
            // Tab tags choose the server codes. Time gives sort 1, order 1; sales gives sort 3,
            // order 1; price gives sort 2 with order 2 when the ascending icon is visible, else 1.
            // Example: price tab selected with the ascending icon shown sends sort "2", order "2".
            String sort = "1";  // 1是按时间 2是按价格 3是按销量
            String order = "1";  // 1是降序 2是升序
            if (timeSortLayout.getTag().toString().equals("1")) {
                sort = "1";
                order = "1";
            } else if (salesSortLayout.getTag().toString().equals("1")) {
                sort = "3";
                order = "1";
            } else if (priceSortLayout.getTag().toString().equals("1")) {
                sort = "2";
                if (priceAscIcon.getVisibility() == View.VISIBLE) {
                    order = "2";
                } else {
                    if (priceDescIcon.getVisibility() == View.VISIBLE) {
                        order = "1";
                    }
                }
            }
            int offset = pageOffset;
            // The blocking progress dialog appears only for a first load into an empty list. Later
            // pages rely on the load-more footer.
            if (offset == 0 && productList.size() == 0) {
                showProgress();
            }

            String keywd = keyword;

            // A non-empty search query overrides the keyword from the intent. An empty query falls
            // back to it.
            if (searchView != null) {
                keywd = (!searchView.getQuery().toString().equals("")) ? searchView.getQuery().toString() : keyword;
            }
            isRequesting = true;
            ApiProductCenterRequest.getProductList(mContext, categoryId, brand, keywd, brandId, filterPrice, queryString, sort, order, offset,
                    new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override
                        public void onSuccess(Object tag, Object httpResult) {
                            // The getActivity check keeps a dismiss from running after the
                            // fragment has been detached.
                            if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
                                progressDialog.dismiss();
                            }
                            // Load-more is switched back on here because a failed request switched
                            // it off.
                            recyclerView.enableLoadmore();
                            JSONObject result = (JSONObject) httpResult;
                            totalCount = result.optInt("total_count");

                            // Pull-to-refresh clears the list once. A first-page response also
                            // clears it and scrolls to the top, so a new sort or search replaces
                            // rows instead of appending to them.
                            if (isRefresh){
                                productList.clear();
                                isRefresh = false;
                            }
                            if (pageOffset == 0) {
                                layoutManager.scrollToPosition(0);
                                productList.clear();
                            }
                            // The whole response is mapped to SourceCenterProduct. A missing
                            // goods_list adds nothing but keeps the rows already loaded.
                            SourceCenterProduct sourceCenterProduct = ICGson.getInstance().fromJson(result.toString(), SourceCenterProduct.class);
                            if (sourceCenterProduct.getGoods_list() != null) {
                                productList.addAll(sourceCenterProduct.getGoods_list());
                            }
                            // The import maximum is refreshed on every page, and the counter text
                            // is rewritten with 0 selected over the new maximum.
                            maxImportCount = sourceCenterProduct.getMax_import_count();
                            importCountText.setText(String.format("(0/%s)", maxImportCount));

                            adapter.notifyDataSetChanged();
                            // The load-more footer is installed only when the list holds exactly
                            // 20 rows.
                            if (productList.size() == 20) {
                                SystemUtil.setLoadMoreView(mContext, recyclerView);
                            }
                            // Load-more stops once the loaded rows equal total_count. With a total
                            // of 35, that happens after pages of 20 and 15.
                            if (totalCount == productList.size()) {
                                recyclerView.disableLoadmore();
                            }
                            isRequesting = false;
                        }

                        @Override
                        public void onFailure(Object tag, Object httpResult) {
                            // The flag is cleared first so rows accept touches again even if a
                            // later step returns early.
                            isRequesting = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // Load-more is turned off after a failure and only turned back on by a
                            // later successful response.
                            recyclerView.disableLoadmore();

                            String errorMsg = null;
                            if (httpResult != null) {
                                JSONObject result = (JSONObject) httpResult;
                                errorMsg = result.optString("message");
                            }

                            // A null response body leaves errorMsg null and returns without a
                            // dialog. A body without "message" yields an empty string from
                            // optString and still shows the dialog.
                            if (errorMsg == null)
                                return;
                            if (getActivity() != null)
                                SystemUtil.showMtrlDialog(mContext, getActivity().getString(R.string.error_get_message_failed), errorMsg);
                        }
                    });
        }

        private void reloadData() {
            bindData();
        }

        private void showProgress() {
            // Reuses the dialog when one exists. After onPause has nulled it, a new one is created
            // and shown.
            if (progressDialog == null){
                progressDialog = SystemUtil.showMtrlProgress(mContext);
            } else {
                progressDialog.show();
            }
        }

        private void showSharePopup() {
            // The popup's share and action entries come from two integer resource arrays, and this
            // fragment receives the pick through onSelectedShareItem.
            SharePopupWindow window = new SharePopupWindow(
                    mContext,
                    getString(R.string.share_share_source_center_title),
                    getResources().getIntArray(R.array.source_product_share_items),
                    getResources().getIntArray(R.array.source_product_action_items),
                    this);
            // Anchored on the fragment's root view.
            window.show(getView());
        }

        private void selectPriceSort() {
            // The tags are the only record of which sort tab is active. Exactly one is set to "1",
            // and updateSortTabs repaints all three from them.
            priceSortLayout.setTag("1");
            salesSortLayout.setTag("0");
            timeSortLayout.setTag("0");
            updateSortTabs();
        }

        private void selectSalesSort() {
            salesSortLayout.setTag("1");
            timeSortLayout.setTag("0");
            priceSortLayout.setTag("0");
            updateSortTabs();
        }

        private void selectTimeSort() {
            timeSortLayout.setTag("1");
            salesSortLayout.setTag("0");
            priceSortLayout.setTag("0");
            updateSortTabs();
        }

        // 更新选项栏UI
        private void updateSortTabs() {
            //  更新时间选项栏的显示状态颜色, 横线的状态
            if (timeSortLayout.getTag().toString().equals("1")) {
                // refreshData calls toString on each tab's tag, so every tab needs a tag before
                // the first load.
                timeSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_selected));
                timeSortLine.setVisibility(View.VISIBLE);
            } else {
                timeSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_normal));
                timeSortLine.setVisibility(View.GONE);
            }
            // 更新销量选项栏的显示状态颜色, 横线的状态
            if (salesSortLayout.getTag().toString().equals("1")) {
                salesSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_selected));
                salesSortLine.setVisibility(View.VISIBLE);
            } else {
                salesSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_normal));
                salesSortLine.setVisibility(View.GONE);
            }
            // 更新价格选项栏的显示状态颜色, 横线的状态
            if (priceSortLayout.getTag().toString().equals("1")) {
                // Selecting the price tab shows only the descending icon, so the price sort starts
                // as descending each time it is entered from another tab.
                priceSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_selected));
                priceAscIcon.setVisibility(View.GONE);
                priceDescIcon.setVisibility(View.VISIBLE);
                priceSortLine.setVisibility(View.VISIBLE);
            } else {
                priceSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_normal));
                priceAscIcon.setVisibility(View.GONE);
                priceDescIcon.setVisibility(View.GONE);
                priceSortLine.setVisibility(View.GONE);
            }
        }

        // region 初始化 Views

        private void initViews(View view) {
            // 选项布局
            sortLayout = (LinearLayout) view.findViewById(R.id.linearSortForSourcingCenterProductList);
            // 通过链接打开时，去掉该排序选项
            if (!queryString.equals("")){
                // Hidden when the list was opened from a URI with query text, so the user cannot
                // change the sort that the query parameters define.
                sortLayout.setVisibility(View.GONE);
            }
            timeSortLayout = (LinearLayout) view.findViewById(R.id.rlSortByTimeForSourcingCenterProductList);
            timeSortText = (TextView) view.findViewById(R.id.tvSortByTimeForSourcingCenterProductList);
            timeSortLine = view.findViewById(R.id.lineFromNew);
            salesSortLayout = (LinearLayout) view.findViewById(R.id.rlSortBySalesForSourcingCenterProductList);
            salesSortText = (TextView) view.findViewById(R.id.tvSortBySalesForSourcingCenterProductList);
            salesSortLine = view.findViewById(R.id.lineFromSale);
            priceSortLayout = (RelativeLayout) view.findViewById(R.id.lyPriceSort);
            priceAscIcon = (ImageView) view.findViewById(R.id.ivSortByImportASCBySalesForSourcingCenterProductList);
            priceDescIcon = (ImageView) view.findViewById(R.id.ivSortByImportDESCBySalesForSourcingCenterProductList);
            priceSortText = (TextView) view.findViewById(R.id.tvSortByImportForSourcingCenterProductList);
            priceSortLine = view.findViewById(R.id.lineFromPrice);

            // 批量模式底部布局，显示底部全选、全部选取、批量导入等布局
            batchLayout = (LinearLayout) view.findViewById(R.id.linearBatchForProductList);
            batchImportText = (TextView) view.findViewById(R.id.tvBatchImportGoods);
            selectAllCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cbxAll);
            // Batch import runs from the bottom bar. Its listener is a field, so it must be
            // initialised before this line runs, which field initialisers guarantee.
            batchImportText.setOnClickListener(batchImportListener);
            importCountText = (TextView) view.findViewById(R.id.tvImportCount);

            // 底部列表区域
            recyclerView = (UltimateRecyclerView) view.findViewById(R.id.ultimate_recycler_view);
            // Load-more starts enabled. The request callbacks turn it off at the end of the list
            // or after a failure.
            recyclerView.enableLoadmore();
            layoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setVerticalScrollBarEnabled(true);

            //页面初始批量导入全选
            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is rebuilt from scratch. When checked, it takes rows in list
                    // order that are neither imported nor barred from import, until it reaches
                    // maxImportCount. When unchecked, the selection stays empty.
                    selectedIds.clear();
                    if (selectAllCheckBox.isChecked()) {
                        for (SSourceProduct product : productList) {
                            // The cap is checked before each add. With a maximum of "3" and five
                            // eligible rows, the first three ids are kept. With "0" the loop
                            // breaks at once and nothing is selected.
                            if (selectedIds.size() == Integer.valueOf(maxImportCount)) {
                                break;
                            }
                            if (!product.is_import() && product.is_allow_import()) {
                                selectedIds.add(product.getProduct_id());
                            }
                        }

                        // 如果没选中，则返回并提示信息
                        if (selectedIds.size() == 0) {
                            // When no row is eligible, the box is unchecked again and a toast
                            // explains why, so the checkbox never shows checked over an empty
                            // selection.
                            selectAllCheckBox.setChecked(false);
                            SystemUtil.showToast(mContext, getString(R.string.pageGoodsAllImport));
                        }
                    }
                    importCountText.setText(String.format("(%d/%s)", selectedIds.size(), maxImportCount));
                    // Rebinding makes every row's checkbox reflect the new selectedIds.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });

            recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh waits 500 ms and then posts message 0 with another 500 ms delay.
                    // pageOffset and isRefresh are set right after posting, but before the message
                    // is handled, so reloadData sees offset 0.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            handler.sendEmptyMessageDelayed(0, 500);
                            pageOffset = 0;
                            isRefresh = true;
                        }
                    }, 500);
                }
            });
            recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                @Override
                public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                    // Lists with fewer than 10 rows never page further.
                    if (productList == null || productList.size() < 10)
                        return;

                    // A request is made only while rows remain. The next offset equals the rows
                    // already loaded.
                    if (totalCount != productList.size()) {
                        pageOffset = productList.size();
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                }
            });

            RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // While a list request is in flight, the RecyclerView takes the touch stream
                    // for itself, so row click listeners do not fire.
                    return isRequesting;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            };
            recyclerView.addOnItemTouchListener(onItemTouchListener);

            // The adapter reads the productList field at each call, so replacing the list on the
            // next line still reaches the adapter.
            adapter = new SourceCenterAdapter();
            recyclerView.setAdapter(adapter);
            productList = new ArrayList<>();

            timeSortLayout.setOnClickListener(timeSortListener);
            salesSortLayout.setOnClickListener(salesSortListener);
            priceSortLayout.setOnClickListener(priceSortListener);
        }

        // endregion

        // region View事件监听

        /**
         * 排序 -- 时间
         */
        private View.OnClickListener timeSortListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset resets on every tap, but a reload happens only when this tab was not
                // already selected, so tapping the active tab does nothing else.
                pageOffset = 0;
                if (timeSortLayout.getTag().toString().equals("0")) {
                    selectTimeSort();
                    showProgress();
                    refreshData();
                }
            }
        };

        /**
         * 排序 -- 销量
         */
        private View.OnClickListener salesSortListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageOffset = 0;
                if (salesSortLayout.getTag().toString().equals("0")) {
                    selectSalesSort();
                    showProgress();
                    refreshData();
                }
            }
        };

        /**
         * 排序 -- 价格
         */
        private View.OnClickListener priceSortListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price always reloads. The first tap selects the tab as descending, and later
                // taps flip the icons. Example: first tap gives order "1", second tap shows the
                // ascending icon and refreshData sends order "2".
                showProgress();
                pageOffset = 0;
                if (priceSortLayout.getTag().toString().equals("0")) {
                    selectPriceSort();
                } else {
                    if (priceAscIcon.getVisibility() == View.VISIBLE) {
                        priceAscIcon.setVisibility(View.GONE);
                        priceDescIcon.setVisibility(View.VISIBLE);
                    } else {
                        priceAscIcon.setVisibility(View.VISIBLE);
                        priceDescIcon.setVisibility(View.GONE);
                    }
                }
                refreshData();
            }
        };

        /**
         * 货源列表页面批量导入按钮点击事件
         */
        private View.OnClickListener batchImportListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中的货源少于2个时只给出提示
                if (selectedIds.size() < 2) {
                    SystemUtil.showToast(mContext, getString(R.string.toast_not_import_goods));
                } else {
                    SystemUtil.showMtrlDialogEvent(mContext, true, getString(R.string.text_batch_goods_title),
                            getString(R.string.text_is_batch_goods_context), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SystemUtil.hideKeyboard(mContext);
                                    String select_goods_id = "";
                                    // Joins the ids with commas and no trailing comma: a, b, c
                                    // becomes "a,b,c".
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        if (selectedIds.size() == i + 1) {
                                            select_goods_id += selectedIds.get(i);
                                        } else {
                                            select_goods_id += selectedIds.get(i) + ",";
                                        }
                                    }

                                    // The progress dialog is handed to importProducts, whose
                                    // callbacks dismiss it.
                                    MaterialDialog materialDialog = SystemUtil.showMtrlProgress(mContext);
                                    importProducts(materialDialog, select_goods_id);
                                }
                            });
                }
            }
        };

        /**
         * 导入按钮监听 -- 列表某一项导入
         */
        private View.OnClickListener importListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The open overlay is hidden before the confirmation dialog is shown.
                openedMoreView.setVisibility(View.GONE);
                SystemUtil.showMtrlDialogEvent(mContext, true, getString(R.string.text_import_product),
                        getString(R.string.text_sure_import_this_product), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SystemUtil.hideKeyboard(mContext);
                                MaterialDialog materialDialog = SystemUtil.showMtrlProgress(mContext);
                                // The row's product comes from the button tag set in
                                // onBindViewHolder. It is stored in selectedProduct because the
                                // share popup shown after success reads it.
                                selectedProduct = (SSourceProduct) v.getTag();
                                importProducts(materialDialog, selectedProduct.getProduct_id());
                            }
                        });
            }
        };

        // endregion

        /**
         * 初始化搜索条件
         */
        private void initSearchView(Menu menu) {
            // Called on every menu rebuild, so the listener is attached to each new action view
            // that inflation creates.
            searchView = (SearchView) menu.findItem(R.id.source_action_search).getActionView();
            searchView.setQueryHint(getString(R.string.shop_goods_search_hint));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    SystemUtil.hideKeyboard(mContext);
                    searchView.clearFocus();
                    // A submitted search starts from the first page. refreshData then reads the
                    // query from searchView in place of the intent keyword.
                    pageOffset = 0;
                    bindData();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the default behaviour. Only submit triggers
                    // a request.
                    return false;
                }
            });
        }

        // region 分享

        /**
         * 分享商品
         *
         * @param item 分享目标
         */
        private void shareProduct(int item) {
            // shareTo is the popup entry id (1, 2, 4 or 5), and the result is reported through
            // ShareManager's callback.
            final Shop shop = Shop.getInstance(mContext);
            final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.starting_share));
            final ShareParams shareParams = new ShareParams();
            shareParams.shareURL = Constants.URL.BaseUrl + "/goods/" + productId + "/";
            shareParams.title = shop.shopName;
            shareParams.content = selectedProduct.getName();
            // The picture URL is rewritten by replacing "small" with "middle" before sharing.
            shareParams.imageURL = selectedProduct.getPic().replace("small", "middle");
            shareParams.shareType = 2;
            shareParams.shareTo = item;
            shareParams.shareInfo = String.valueOf(productId);
            shareParams.isQRCode = false;
            // 开始分享
            ShareManager.getInstance().share(mContext, shareParams, new ShareManager.ShareManagerCallback() {
                @Override
                public void onShareComplete(int errCode, Integer shareTo, String message) {
                    if (progress != null && progress.isShowing() && getActivity() != null) {
                        progress.dismiss();
                    }
                    // errCode 0 records the share on the server, 1 shows a failure toast and 2
                    // shows a cancel toast. Other codes only dismiss the progress dialog.
                    switch (errCode) {
                        case 1:
                            SystemUtil.showToast(mContext, R.string.share_failed);
                            break;
                        case 2:
                            SystemUtil.showToast(mContext, R.string.share_canceled);
                            break;
                        case 0:
                            saveShare(shareParams);
                            break;
                    }
                }
            });

        }

        private void saveShare(ShareParams shareParams) {
            // Both outcomes show the same completion toast, so a failed server record does not
            // change what the user sees.
            APIPublicRequest.saveShareInfo(mContext, shareParams, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object tag, Object httpResult) {
                    SystemUtil.showToast(mContext, R.string.share_completed);

                }

                @Override
                public void onFailure(Object tag, Object httpResult) {
                    SystemUtil.showToast(mContext, R.string.share_completed);
                }
            });
        }

        private ShareParams buildShareParams(int shareTo) {
            // Builds the same parameters as shareProduct, except that the picture is copied only
            // when non-null and not resized, and shareInfo is the selected product's id.
            Shop shop = Shop.getInstance(mContext);
            ShareParams shareParams = new ShareParams();
            shareParams.shareURL = Constants.URL.BaseUrl + "/goods/" + productId + "/";
            shareParams.title = shop.shopName;
            shareParams.content = selectedProduct.getName();
            if (selectedProduct.getPic() != null) {
                shareParams.imageURL = selectedProduct.getPic();
            }
            shareParams.shareType = 2;
            shareParams.shareTo = shareTo;
            shareParams.shareInfo = String.valueOf(selectedProduct.getProduct_id());
            shareParams.isQRCode = false;
            return shareParams;
        }

        // endregion

        /**
         * 添加购货单，弹出选择商品弹框
         */
        private void showCartPopup(String product_id, final View view) {
            // The progress dialog is local to this call, so it is separate from the list's
            // progressDialog field.
            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
            ApiProductCenterRequest.getProductByID(mContext, product_id, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object tag, Object httpResult) {
                    // Clickability of the passed view is restored on success. The failure path
                    // does not restore it.
                    view.setClickable(true);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The response is an array. Only its first object is used, and an empty array
                    // ends the call quietly.
                    JSONObject result = ((JSONArray) httpResult).optJSONObject(0);
                    if (result == null) return;
                    SourceCenterProductDetail product = ICGson.getInstance().fromJson(result.toString(), SourceCenterProductDetail.class);
                    // The cart popup receives the parsed detail and the size of its goods list.
                    CartPopupWindow window = new CartPopupWindow(mContext, 1, false, product, product.getGoods().size());
                    window.show(getView());
                }

                @Override
                public void onFailure(Object tag, Object httpResult) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }//提取错误信息
                    String errorMsg = null;
                    if (httpResult != null) {
                        JSONObject result = (JSONObject) httpResult;
                        errorMsg = result.optString("message");
                    }// 显示提示
                    // A null failure body still opens the dialog, with a null message.
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);
                }
            });
        }

        /**
         * 网络请求 -- 执行批量导入接口
         * @param progressDialog    等待
         * @param goods_ids         选择的商品ids（同时支持单个的商品id）
         */
        private void importProducts(final MaterialDialog progressDialog, String goods_ids){
            // goods_ids is a single id or a comma-joined list of ids. The second argument is sent
            // as an empty string.
            ApiImportProductsRequest.importProductByID(mContext, goods_ids, "", new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object tag, Object httpResult) {
                    // Select-all is unchecked first, because the rows it picked are about to
                    // become imported.
                    selectAllCheckBox.setChecked(false);
                    if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
                        progressDialog.dismiss();
                    }

                    // The response is an array whose first object holds product_id and
                    // imported_goods_ids. Without that object, nothing on screen changes.
                    JSONObject result = ((JSONArray) httpResult).optJSONObject(0);
                    if (result == null) return;

                    // 更新UI（将已导入的商品置灰处理）
                    productId = result.optString("product_id");

                    String importedIds = result.optString("imported_goods_ids");
                    // A single id with no comma is wrapped as a one-element array. Example: "a"
                    // becomes [a], and "a,b" splits into [a, b].
                    String[] importedIdArray = new String[]{importedIds};
                    if (importedIds.contains(",")) {
                        importedIdArray = importedIds.split(",");
                    }
                    int matched = 0;
                    for (int i = 0; i < productList.size(); i++) {
                        // Matching checks whether this row's product id is one of the returned
                        // ids. Each hit marks the row imported and bumps its shop import
                        // count locally, with no reload.
                        if (Arrays.asList(importedIdArray).contains(productList.get(i).getProduct_id())) {
                            productList.get(i).setIs_import(true);
                            // The import count is a numeric string. It is parsed, incremented and
                            // written back: "4" becomes "5".
                            int import_count = Integer.parseInt(productList.get(i).getShop_import_count()) + 1;
                            productList.get(i).setShop_import_count("" + import_count);
                            matched++;
                            // The scan ends once every returned id has matched a row. Ids that are
                            // not in the loaded rows let it run to the end.
                            if (matched == importedIdArray.length) {
                                break;
                            }
                        }
                    }
                    // Rebinding grays out the rows that were just imported and disables their
                    // import buttons.
                    adapter.notifyDataSetChanged();
                    // Rebuilding the menu through the host keeps the batch item's title in step
                    // with isBatchMode.
                    activity.invalidateOptionsMenu();

                    // An empty selection means the single-item import path, which offers sharing.
                    // A batch import instead clears the selection. Both flag the import globally.
                    if (selectedIds.size() == 0) {
                        // 单个导入完成后弹出转发选项
                        showSharePopup();
                        Constants.IsImportSourceCenter = true;
                    } else {
                        //批量导入完成后，清空选择并更新已选数量
                        selectedIds.clear();
                        importCountText.setText(String.format("(%d/%s)", selectedIds.size(), maxImportCount));
                        Constants.IsImportSourceCenter = true;
                    }
                }

                @Override
                public void onFailure(Object tag, Object httpResult) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The host activity's result is set to 1 on failure. This is the only place
                    // this fragment sets that code.
                    getActivity().setResult(1);
                    //提取错误信息
                    String errorMsg = null;
                    if (httpResult != null) {
                        JSONObject result = (JSONObject) httpResult;
                        errorMsg = result.optString("message");
                    }
                    // 显示提示
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);
                }
            });
        }

        /**
         * 货源列表项 ViewHolder
         */
        private final class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Views of one product row. onBindViewHolder fills them and attaches the row's
             * listeners on each bind.
             */
            private SimpleDraweeView pictureView;
            private TextView nameText;
            private TextView commissionText;
            private CheckBox importCheckBox;
            private TextView importButton;
            private TextView statusText;
            private TextView saleText;
            private ImageView moreButton;
            private View moreLayout;
            private TextView priceText;
            private View addToCartView;

            /**
             * Looks up every row view once, so binding does not search the layout again.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                pictureView = (SimpleDraweeView) itemView.findViewById(R.id.ivProductPicForSourcingCenterProductListProductListItem);
                nameText = (TextView) itemView.findViewById(R.id.tvProductNameForSourcingCenterProductListProductListItem);
                commissionText = (TextView) itemView.findViewById(R.id.tvProductCommissionForSourcingCenterProductListProductListItem);
                importCheckBox = (CheckBox) itemView.findViewById(R.id.IsImportGoodsForSourcingCenterProductListProductListItem);
                importButton = (TextView) itemView.findViewById(R.id.tvToolImportForSourcingCenterProductListProductListItem);
                statusText = (TextView) itemView.findViewById(R.id.tvProductStatusForSourcingCenterProductListProductListItem);
                saleText = (TextView) itemView.findViewById(R.id.tvProductSaleForSourcingCenterProductListProductListItem);

                moreButton = (ImageView) itemView.findViewById(R.id.ivMore);
                moreLayout = itemView.findViewById(R.id.lyMore);
                addToCartView = itemView.findViewById(R.id.tvAddToCart);
                priceText = (TextView) itemView.findViewById(R.id.tvPriceDaiFa);
            }
        }

        /**
         * 货源列表相关 Adapter
         */
        private class SourceCenterAdapter extends UltimateViewAdapter {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                // Each row inflates sourcing_product_list_item, and the holder keeps its child
                // views.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sourcing_product_list_item, parent, false);
                return new ViewHolder(view);
            }

            @Override
            public int getAdapterItemCount() {
                // Row count follows productList directly, so every change to that list must be
                // followed by a notify call.
                return productList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Keeps the base class's view-type decision unchanged.
                int ViewType = super.getItemViewType(position);
                return ViewType;
            }

            @Override
            public RecyclerView.ViewHolder getViewHolder(View view) {
                // Wraps a plain view in the library's generic holder.
                UltimateRecyclerviewViewHolder viewHolder = new UltimateRecyclerviewViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Positions at or beyond productList's size are skipped and left unbound.
                if (position < productList.size()) {
                    final SSourceProduct product = productList.get(position);
                    final ViewHolder viewHolder = (ViewHolder) holder;
                    final String productId = product.getProduct_id();
                    // The checkbox state comes from membership in selectedIds, so recycled rows do
                    // not keep another product's check mark.
                    if (selectedIds.size() != 0) {
                        for (int i = 0; i < selectedIds.size(); i++) {
                            if (selectedIds.get(i).equals(productId)) {
                                viewHolder.importCheckBox.setChecked(true);
                                break;
                            } else {
                                viewHolder.importCheckBox.setChecked(false);
                            }
                        }
                    } else {
                        viewHolder.importCheckBox.setChecked(false);
                    }
                    // Checkboxes are visible only in batch mode.
                    if (!isBatchMode){
                        viewHolder.importCheckBox.setVisibility(View.GONE);
                    } else {
                        viewHolder.importCheckBox.setVisibility(View.VISIBLE);
                    }

                    viewHolder.pictureView.setImageURI(Uri.parse(product.getPic()));
                    viewHolder.nameText.setText(product.getName());
                    String productPrice = product.getPrice();
                    product.getWholesale_min_count();
                    //获取该产品该商店是否已经导入
                    if (product.is_import()) {
                        // Imported rows show the status label and are never shown as checked.
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.importButton.setEnabled(false);
                        viewHolder.importCheckBox.setChecked(false);
                    } else {
                        viewHolder.statusText.setVisibility(View.GONE);
                        if (!isBatchMode) {
                            viewHolder.importButton.setEnabled(true);
                        } else {
                            viewHolder.importButton.setEnabled(false);
                        }
                    }
                    // 判断是否禁用导入按钮
                    viewHolder.importButton.setEnabled(product.is_allow_import() && !product.is_import() ? true : false);
                    viewHolder.saleText.setText(String.format("%s%s", getString(R.string.text_sales), product.getBuy_count()));
                    // The product travels in the button tag so that the shared importListener
                    // knows which row was pressed.
                    viewHolder.importButton.setTag(product);
                    viewHolder.importButton.setOnClickListener(importListener);
                    viewHolder.priceText.setText(productPrice);
                    // The market price line appears only when the product has a market price.
                    viewHolder.commissionText.setVisibility(product.getMktprice() != null ? View.VISIBLE : View.GONE);
                    if (product.getMktprice() != null) {
                        String commissionStr = String.format("%s%s", getString(R.string.mtkPriceTitle), product.getMktprice());
                        SpannableStringBuilder priceBuilder = new SpannableStringBuilder(commissionStr);
                        // The span runs from 0 to the label length minus one: with a label of L
                        // characters and a price of P, the string has L+P characters, and the end
                        // is L+P-P-1. It colors and sizes the label except its last character.
                        priceBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_color_secondary)), 0, commissionStr.length() - product.getMktprice().length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        priceBuilder.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_big_size12sp)), 0, commissionStr.length() - product.getMktprice().length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        viewHolder.commissionText.setText(priceBuilder);
                    }
                    if (isBatchMode){
                        viewHolder.importCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Imported products cannot be selected. Their box is unchecked
                                // again at once.
                                boolean isCurrentProductImported = product.is_import();
                                if (isCurrentProductImported) {
                                    viewHolder.importCheckBox.setChecked(false);
                                    return;
                                }
                                if (viewHolder.importCheckBox.isChecked()) {
                                    // Checking a box when the selection already equals the maximum
                                    // shows a toast and undoes the check. Example: a maximum of
                                    // "5" with five ids selected rejects a sixth.
                                    if (selectedIds.size() == Integer.parseInt(maxImportCount)) {
                                        SystemUtil.showToast(mContext, getString(R.string.toast_once_import_goods_max));
                                        viewHolder.importCheckBox.setChecked(false);
                                    } else {
                                        selectedIds.add(productId);
                                        importCountText.setText(String.format("(%d/%s)", selectedIds.size(), maxImportCount));
                                    }
                                } else {
                                    // Unchecking removes the id from the selection and updates the
                                    // counter.
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        if (selectedIds.get(i).equals(productId)) {
                                            selectedIds.remove(i);
                                        }
                                    }
                                    importCountText.setText(String.format("(%d/%s)", selectedIds.size(), maxImportCount));
                                }
                            }
                        });
                    }
                    // In batch mode, tapping a row toggles its selection with the same cap and
                    // counter rules as the checkbox. Outside batch mode, it opens the product
                    // detail.
                    if (isBatchMode) {
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 当前商品已经导入就什么都不需要做
                                if (product.is_import()) {
                                    // Tapping an imported row does nothing.
                                    return;
                                } else {
                                    // 判断选项的上的‘对钩’状态
                                    if (viewHolder.importCheckBox.isChecked()) {
                                        viewHolder.importCheckBox.setChecked(false);
                                        for (int i = 0; i < selectedIds.size(); i++) {
                                            if (selectedIds.get(i).equals(productId)) {
                                                selectedIds.remove(i);
                                            }
                                        }
                                        importCountText.setText(String.format("(%d/%s)", selectedIds.size(), maxImportCount));
                                    } else {

                                        // When the cap is reached, the box stays unchecked and
                                        // nothing is added.
                                        if (selectedIds.size() == Integer.parseInt(maxImportCount)) {
                                            SystemUtil.showToast(mContext, getString(R.string.toast_once_import_goods_max));
                                        } else {
                                            viewHolder.importCheckBox.setChecked(true);
                                            selectedIds.add(productId);
                                            importCountText.setText(String.format("(%d/%s)", selectedIds.size(), maxImportCount));
                                        }

                                    }
                                }
                            }
                        });
                    } else {
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemUtil.hideKeyboard(mContext);
                                // The detail screen gets the product id and is opened for a
                                // result, so its result codes reach onActivityResult.
                                Intent intent = new Intent(mContext, SourceProductDetailActivity.class);
                                intent.putExtra("id", productId);
                                startActivityForResult(intent, 1050);
                            }
                        });
                    }

                    // A long press toggles batch mode like the menu item does.
                    // invalidateOptionsMenu makes the menu title follow. Returning true consumes
                    // the event.
                    viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // The long press follows the same steps as the menu toggle but keys
                            // off isBatchMode rather than a menu title.
                            if (!isBatchMode) {
                                batchLayout.setVisibility(View.VISIBLE);
                                selectedIds.clear();

                                adapter.notifyDataSetChanged();
                                isBatchMode = true;
                                activity.invalidateOptionsMenu();
                            } else {
                                isBatchMode = false;
                                selectedIds.clear();
                                batchLayout.setVisibility(View.GONE);

                                adapter.notifyDataSetChanged();
                                importCountText.setText(String.format("(0/%s)", maxImportCount));
                                activity.invalidateOptionsMenu();
                            }
                            return true;
                        }
                    });

                    // 商品分享，显示商品加入购物车更多选项的点击事件
                    viewHolder.moreLayout.setVisibility(View.GONE);
                    // Each bind hides the overlay, so a recycled row does not show another
                    // product's open overlay. Tapping the overlay closes it.
                    viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.moreLayout.setVisibility(View.GONE);
                        }
                    });

                    // 商品分享，显示商品加入购物车，弹窗显示商品给出相应选项
                    viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the overlay recorded from an earlier tap, so opening this
                            // row's overlay leaves only one open.
                            if (openedMoreView != null) {
                                openedMoreView.setVisibility(View.GONE);
                            }

                            viewHolder.moreLayout.setVisibility(View.VISIBLE);// 用于控制当前的item
                            viewHolder.moreLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.uu_view_out_from_right_bottom));
                            // Recorded so that the next "more" tap or an import can hide this
                            // overlay.
                            openedMoreView = viewHolder.moreLayout;
                        }
                    });

                    // 加入购物车
                    viewHolder.addToCartView.setEnabled(product.isAllow_purchase());
                    // The cart button is enabled only for products that allow purchase. It passes
                    // itself to showCartPopup, which makes it clickable again after a successful
                    // load.
                    viewHolder.addToCartView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 商品加入购物车弹窗处理
                            showCartPopup(productId, viewHolder.addToCartView);
                        }
                    });
                }
            }

            @Override
            public long generateHeaderId(int position) {
                // A constant header id and a null header holder mean this adapter produces no
                // header rows.
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                return null;
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

            }
        }
    }
}
