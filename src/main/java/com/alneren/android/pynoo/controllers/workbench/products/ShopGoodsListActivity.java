/*
 * Shows one shop's products as a paged, sortable and searchable list, and lets the owner act on a
 * single product or on a batch of them. The activity only hosts the nested fragment, which does
 * all the work. Four sort tabs, the search box, pull-to-refresh and load-more all reset or advance
 * pageOffset and then call bindData, which fetches 10 items and fills the shared products list
 * that the adapter draws. A tap on a row either opens a share and action popup or, when the
 * activity was started with the "popwindos" extra, returns that product to the caller. A long
 * press switches batch mode, where checked ids collect in selectedIds for batch delete or
 * recommend.
 */
package com.alneren.android.pynoo.controllers.workbench.products;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceCenterActivity;
import com.alneren.android.pynoo.models.SProduct;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiProducts;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品管理列表页面
 */
public class ShopGoodsListActivity extends YCBaseFragmentActivity {

    /**
     * Log tag, also used by the fragment when logging share choices and share results.
     */
    public static String TAG = LogTagFactory.tagName(ShopGoodsListActivity.class);


    /**
     * Set only when onCreate adds a new fragment; after a re-creation the fragment manager
     * restores the fragment and this field stays null.
     */
    ShopGoodsListFragment fragment;


    @Override
    protected void bindParam(Bundle savedInstanceState) {
    }

    /**
     * Inflates the shared work container layout and puts the product list fragment into its
     * frame_layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_for_work);

        // On re-creation the fragment manager restores the earlier fragment on its own, so adding
        // another here would stack two lists in the same frame.
        if (savedInstanceState == null) {
            fragment = new ShopGoodsListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, fragment)
                    .commit();
        }
    }

    /**
     * Handles the back key here so the caller always gets result code 8888 when the screen is left
     * this way.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down event of a press finishes the activity and is consumed;
                // auto-repeat events of a held key fall through to the default handling.
                if (e.getRepeatCount() == 0) {
                    setResult(8888);
                    finish();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keycode, e);
    }

    /**
     * The toolbar home button gets the same result code 8888 as the back key; the item is still
     * passed to the base class, so that class decides what the home press does after this.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(8888);
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Owns every view and all list state of the screen and is the callback target of the share
     * popup. Requests run through ApiProducts, and their callbacks edit products and then call
     * refreshAdapter or bindData.
     */
    public static class ShopGoodsListFragment extends YCBaseFragment implements SharePopupWindow.ShareCallback {

        /**
         * Set in onAttach only when the host is a ShopGoodsListActivity; onCreate reads the intent
         * extra and the action bar through it, and picker mode finishes it.
         */
        private ShopGoodsListActivity activity;

        private UltimateRecyclerView recyclerView;
        /**
         * Kept as a field so the sort tab listeners can jump the list back to position 0 after a
         * new sort.
         */
        private LinearLayoutManager layoutManager;

        /**
         * sort by shelf time
         * 0 -> not selected
         * 1 -> selected
         */
        private RelativeLayout shelfTimeSortLayout;

        private ImageView shelfTimeAscIcon;
        private ImageView shelfTimeDescIcon;

        private TextView shelfTimeSortText;


        /**
         * sort by sales
         * 0 -> not selected
         * 1 -> selected
         */
        private RelativeLayout salesSortLayout;

        private ImageView salesAscIcon;
        private ImageView salesDescIcon;

        private TextView salesSortText;

        // 库存
        private RelativeLayout inventorySortLayout;

        private ImageView inventoryAscIcon;
        private ImageView inventoryDescIcon;

        private TextView inventorySortText;

        /**
         * sort by soldout
         * 0 - unselected
         * 1 - selected
         */
        private RelativeLayout soldOutSortLayout;
        private ImageView soldOutAscIcon;
        private ImageView soldOutDescIcon;
        private TextView soldOutSortText;

        /**
         * Stays null until onCreateOptionsMenu runs initSearchView in normal mode; bindData then
         * sends an empty search key.
         */
        private SearchView searchView;

        /**
         * Created on first use by refreshAdapter and then only told to redraw; it reads products,
         * batchMode and selectedIds of this fragment directly.
         */
        ProductListAdapter adapter;
        /**
         * Shared by page loads, single delete and the recommend calls; onPause dismisses it and
         * sets it to null, so the next showProgress builds a new one.
         */
        MaterialDialog progressDialog;
        MaterialDialog shareProgressDialog;    // 分享进度对话框

        /**
         * Bottom bar with the batch delete and recommend buttons; it is shown only while batchMode
         * is true.
         */
        private LinearLayout batchLayout;
        private TextView batchDeleteText;
        private TextView recommendText;

        /**
         * Single list shared by the adapter, the share actions and the delete and recommend
         * callbacks; bindData either replaces it (offset 0) or appends to it.
         */
        ArrayList<SProduct> products = new ArrayList<>();
        /**
         * Index into products of the row last tapped in normal mode; the share popup actions,
         * buildShareParams and the edit result handling all read the product at this index.
         */
        int selectedPosition = 0;

        /**
         * Number of items to skip in the next request: 0 means reload from the start, and
         * load-more sets it to the current list size, for example 20 after two full pages.
         */
        private int pageOffset = 0;
        //用于判断一个列表是否是批量模式
        private boolean batchMode = false;
        //用于批量模式下，存储被选中的id
        private List<String> selectedIds = new ArrayList<>();

        /**
         * Non-null when the starting intent carried the "popwindos" extra; a row tap then hands
         * the product back to the caller instead of opening the popup.
         */
        private String popWindowExtra;

        //加载数据时用于拦截列表触摸
        private boolean loading = false;

        /**
         * A tap on an inactive tab (tag "0") makes it the only active tab, which shows its
         * descending icon; a tap on the active tab swaps which of its two icons is visible. Either
         * way the list is loaded again from offset 0.
         */
        private View.OnClickListener shelfTimeSortListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the active flag that select*Sort writes, and bindData reads the icon
                // visibility to pick the sort order, so flipping the icons is enough to change the
                // request.
                if (shelfTimeSortLayout.getTag().toString().equals("0")) {
                    selectShelfTimeSort();
                } else {
                    if (shelfTimeAscIcon.getVisibility() == View.VISIBLE) {
                        shelfTimeAscIcon.setVisibility(View.GONE);
                        shelfTimeDescIcon.setVisibility(View.VISIBLE);
                    } else {
                        shelfTimeAscIcon.setVisibility(View.VISIBLE);
                        shelfTimeDescIcon.setVisibility(View.GONE);
                    }
                }
                // A new order makes the loaded pages invalid, so paging restarts at 0 before
                // bindData, and the list scrolls to the top.
                pageOffset = 0;
                bindData();
                layoutManager.scrollToPosition(0);
            }
        };
        /**
         * Same tap logic as the shelf time tab, for sales; bindData then sends sortBy "2".
         */
        private View.OnClickListener salesSortListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (salesSortLayout.getTag().toString().equals("0")) {
                    selectSalesSort();
                } else {
                    if (salesAscIcon.getVisibility() == View.VISIBLE) {
                        salesAscIcon.setVisibility(View.GONE);
                        salesDescIcon.setVisibility(View.VISIBLE);
                    } else {
                        salesAscIcon.setVisibility(View.VISIBLE);
                        salesDescIcon.setVisibility(View.GONE);
                    }
                }
                pageOffset = 0;
                bindData();
                layoutManager.scrollToPosition(0);
            }
        };
        /**
         * Same tap logic, for inventory; bindData then sends sortBy "3".
         */
        private View.OnClickListener inventorySortListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inventorySortLayout.getTag().toString().equals("0")) {
                    selectInventorySort();
                } else {
                    if (inventoryAscIcon.getVisibility() == View.VISIBLE) {
                        inventoryAscIcon.setVisibility(View.GONE);
                        inventoryDescIcon.setVisibility(View.VISIBLE);
                    } else {
                        inventoryAscIcon.setVisibility(View.VISIBLE);
                        inventoryDescIcon.setVisibility(View.GONE);
                    }
                }
                pageOffset = 0;
                bindData();
                layoutManager.scrollToPosition(0);
            }
        };
        /**
         * Same tap logic, for the sold-out tab; bindData then sends sortBy "4".
         */
        private View.OnClickListener soldOutSortListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soldOutSortLayout.getTag().toString().equals("0")) {
                    selectSoldOutSort();
                } else {
                    if (soldOutAscIcon.getVisibility() == View.VISIBLE) {
                        soldOutAscIcon.setVisibility(View.GONE);
                        soldOutDescIcon.setVisibility(View.VISIBLE);
                    } else {
                        soldOutAscIcon.setVisibility(View.VISIBLE);
                        soldOutDescIcon.setVisibility(View.GONE);
                    }
                }
                pageOffset = 0;
                bindData();
                layoutManager.scrollToPosition(0);
            }
        };


        /**
         * Keeps a typed reference to the host before the base class attaches; with any other host
         * the field stays null.
         */
        @Override
        public void onAttach(Activity activity) {
            if (activity instanceof ShopGoodsListActivity) {
                this.activity = (ShopGoodsListActivity) activity;
            }
            super.onAttach(activity);
        }

        /**
         * Asks for option menu callbacks so the fragment can build its own menu and search view.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);

            // The "popwindos" extra is read once here, and only whether it is null matters in the
            // row click handler.
            popWindowExtra = activity.getIntent().getStringExtra("popwindos");
            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().setTitle(Shop.getInstance(mContext).shopName);
        }

        /**
         * Called again after each invalidateOptionsMenu, so it picks the menu from the current
         * batchMode: the batch menu, or the normal menu with the search view.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Clears whatever the activity or an earlier pass added, so switching modes never
            // leaves items of both menus.
            menu.clear();
            if (batchMode) {
                getActivity().getMenuInflater().inflate(R.menu.shop_goods_list_for_batch, menu);
            } else {
                getActivity().getMenuInflater().inflate(R.menu.shop_goods_list, menu);
                initSearchView(menu);
            }
        }

        /**
         * 上传新商品，刷新
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // For a result from any request other than the upload request 1075, result codes 1034
            // and 1015 carry the changed product, which replaces the row at selectedPosition so
            // the list keeps its place without a reload.
            if (requestCode != 1075 && (resultCode == 1034 || resultCode == 1015)) {
                SProduct p = (SProduct) data.getSerializableExtra("product");
                products.set(selectedPosition, p);
                refreshAdapter();
            }

            // After an upload (request 1075) the new product's place in the sort order is unknown,
            // so the list reloads from offset 0.
            if (requestCode == 1075 && (resultCode == 1034 || resultCode == 1015)) {
                pageOffset = 0;
                bindData();
            }

            // Result code 1015 also opens a success screen, passing on the "id" extra taken from
            // the returned data.
            if (resultCode == 1015) {
                Bundle extras = data.getExtras();
                String id = extras.getString("id");
                Intent intent = new Intent(mContext, ModifyInfoSuccessActivity.class);
                // 使用Intent存入所需信息
                intent.putExtra("id", id);
                startActivity(intent);
            }
            else if (resultCode == 1034 || resultCode == 1015) {
                // 修改了商品信息 (an upload, request 1075, reloads the list above instead)
                if (requestCode != 1075) {
                    SProduct p = (SProduct) data.getSerializableExtra("product");
                    products.set(selectedPosition, p);
                    refreshAdapter();
                }
            }else {
                // For any other result code the list reloads from the start only when
                // Constants.IsImportSourceCenter is set, as the existing note says for imports
                // from the source center.
                if (Constants.IsImportSourceCenter) {
                    // 从供货中心导商品成功后的列表刷新！
                    pageOffset = 0;
                    bindData();
                }
            }
        }

        /**
         * Order matters: initViews must find the sort layouts before selectShelfTimeSort sets
         * their tags, and bindData reads those tags to choose the first request's sort.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_shop_goods_list, container, false);
            initViews(rootView);
            selectShelfTimeSort();
            bindData();
            return rootView;
        }

        /**
         * Upload and import open their screens for a result so onActivityResult can refresh the
         * list; the batch menu item leaves batch mode.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_upload:
                    Intent addIntent = new Intent();
                    addIntent.setClass(mContext, EditProductActivity.class);
                    // Request code 1075 is what onActivityResult checks to tell an upload apart
                    // and reload from offset 0.
                    startActivityForResult(addIntent, 1075);
                    break;
                case R.id.action_import:
                    Intent sourceIntent = new Intent();
                    sourceIntent.setClass(mContext, SourceCenterActivity.class);
                    startActivityForResult(sourceIntent,1045);
                    break;
                case R.id.action_goods_list_batch:
                    // Leaving batch mode hides the bar, redraws the rows so their checkboxes hide,
                    // drops every selected id and rebuilds the menu, which then shows the normal
                    // menu again.
                    batchMode = false;
                    batchLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    selectedIds.clear();
                    getActivity().invalidateOptionsMenu();
                    break;
                default:
                    break;
            }

            return super.onOptionsItemSelected(item);
        }

        /**
         * Dismisses the load progress only while the fragment is still attached, then always drops
         * the reference, so showProgress makes a fresh dialog after the pause.
         */
        @Override
        public void onPause() {
            super.onPause();
            if (progressDialog != null && progressDialog.isShowing()) {
                if (getActivity() != null) {
                    progressDialog.dismiss();
                }
            }
            progressDialog = null;
        }

        /**
         * The share progress dialog stays up while the user is away in another app; coming back to
         * this screen closes it.
         */
        @Override
        public void onResume() {
            super.onResume();
            // 回到页面时关闭分享进度提示
            if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
                if (getActivity() != null) {
                    shareProgressDialog.dismiss();
                }
            }
        }

        /**
         * 选择分享平台
         */
        @Override
        public void onSelectedShareItem(SharePopupWindow popupWindow, int item) {
            // Called by the share popup with one item code; codes 1001 to 1011 are the product
            // actions and the small codes pick a share target. All of them act on
            // products.get(selectedPosition).
            Log.d(TAG, "selected item = " + item);

            ClipboardManager cmb;
            popupWindow.dismiss();
            switch (item) {
                case 1001: // 复制商品连接
                    popupWindow.dismiss();
                    cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text holds the product name, the price and the product page link
                    // built as BaseUrl + "/goods/" + product id + "/".
                    cmb.setText("【" + products.get(selectedPosition).getName() + "，价格" + products.get(selectedPosition).getPrice() + "元"
                            + "，，点此链接购买，支持支付宝支付哦！】" + Constants.URL.BaseUrl + "/goods/" + products.get(selectedPosition).getProduct_id() + "/");
                    SystemUtil.showToast(mContext, getString(R.string.toast_copy_goods_information_success));
                    break;
                case 1002: // 二维码
                    popupWindow.dismiss();
                    Intent intent = new Intent(mContext, QRCodeProductActivity.class);
                    intent.putExtra("id", products.get(selectedPosition).getProduct_id());
                    intent.putExtra("qrcode", products.get(selectedPosition).getQrcode());
                    intent.putExtra("productName", products.get(selectedPosition).getName());
                    intent.putExtra("pic", products.get(selectedPosition).getPic());
                    startActivityForResult(intent, 0);
                    break;
                case 1003: // 预览
                    popupWindow.dismiss();
                    Intent i = new Intent();
                    i.setClass(mContext, PreviewActivity.class);
                    i.putExtra("PreviewType","2");
                    i.putExtra("url", Constants.URL.BaseUrl + "/goods/" + products.get(selectedPosition).getProduct_id() + "/");
                    startActivityForResult(i, 1035);
                    break;
                // Codes 1, 2, 4 and 5 go through ShareManager inside share6 and report back
                // through its callback, not through an activity result.
                case 1:
                case 2:
                case 4:
                case 5:
                    share6(popupWindow, item);
                    break;
                // Code 3 is shared through ShareToWeiboActivity, which gets the same ShareParams
                // that buildShareParams makes for any other target.
                case 3:         // 微博
                    Intent weiboIntent = new Intent(mContext, ShareToWeiboActivity.class);
                    weiboIntent.putExtra("shareParams", buildShareParams(item));
                    startActivityForResult(weiboIntent, 1105);
                    popupWindow.dismiss();
                    break;
                // Opens the editor with request code 1015; onActivityResult later puts the
                // returned product back at selectedPosition.
                case 1010:            // 编辑商品
                    popupWindow.dismiss();
                    Intent intent1075 = new Intent(mContext, EditProductActivity.class);
                    intent1075.putExtra("id", products.get(selectedPosition).getProduct_id());
                    intent1075.putExtra("isproductsource", products.get(selectedPosition).getPfrom());
                    intent1075.putExtra("product", products.get(selectedPosition));
                    startActivityForResult(intent1075, 1015);
                    break;
                case 1011:            // 删除商品
                    // Deletion waits for the user to confirm; the request runs only from the
                    // positive button, and the cancel button just closes the dialog.
                    new AlertDialogWrapper.Builder(mContext)
                            .setTitle(getString(R.string.text_delete_product_title))
                            .setMessage(getString(R.string.text_delete_this_product))
                            .setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showProgress();
                                    ApiProducts.doDeleteProudcts(mContext, products.get(selectedPosition).getProduct_id(), new ICHttpManager.HttpServiceRequestCallBack() {
                                        @Override
                                        public void onFailure(Object tag, Object response) {
                                            getActivity().setResult(1);
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                if (getActivity() != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }

                                            String errorMessage = null;
                                            if (response != null) {
                                                JSONObject result = (JSONObject) response;
                                                errorMessage = result.optString("message");
                                            }

                                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMessage);
                                        }

                                        @Override
                                        public void onSuccess(Object tag, Object response) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                if (getActivity() != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                            // Removes by index, so selectedPosition must still
                                            // point at the same row as when the popup was opened.
                                            products.remove(selectedPosition);

                                            // With 10 or more items left the local list is just
                                            // redrawn; with fewer, for example 9 after deleting
                                            // one of 10, the list reloads from offset 0 so the gap
                                            // is filled from the server.
                                            if (products.size() >= 10) {
                                                refreshAdapter();
                                            } else {
                                                pageOffset = 0;
                                                bindData();
                                            }
                                        }
                                    });
                                }
                            }).setNegativeButton(getString(R.string.text_cancel), null).show();
                    break;
                default:
                    break;
            }
        }

        /**
         * First call creates the adapter and attaches it to the list; later calls only tell it
         * that products changed.
         */
        private void refreshAdapter() {
            if (adapter == null) {
                adapter = new ProductListAdapter();
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Does nothing when the fragment is detached; otherwise it reuses the dialog kept in
         * progressDialog or creates one when onPause has cleared it.
         */
        private void showProgress() {
            if (getActivity() != null) {
                if (progressDialog == null) {
                    progressDialog = SystemUtil.showMtrlProgress(mContext);
                } else {
                    progressDialog.show();
                }
            }
        }


        /**
         * Turns the active sort tab and its visible icon into the sortBy and sort codes, reads the
         * search text and requests 10 products from pageOffset. The reply either replaces the list
         * (offset 0) or is appended to it, and it switches load-more on or off.
         */
        private void bindData() {
            String sortBy = "1";    // 默认是sortby shelf time
            String sort = "1";      // 默认是desc

            // Tabs are checked in a fixed order and the first one tagged "1" wins. The visible
            // ascending icon gives sort "2" and otherwise sort "1"; for example the sales tab with
            // its ascending icon visible sends sortBy "2", sort "2". With no active tab the
            // defaults "1", "1" are sent.
            if (shelfTimeSortLayout.getTag().toString().equals("1")) {
                if (shelfTimeAscIcon.getVisibility() == View.VISIBLE) {
                    sortBy = "1";
                    sort = "2";
                } else {
                    sortBy = "1";
                    sort = "1";
                }
            } else if (salesSortLayout.getTag().toString().equals("1")) {
                if (salesAscIcon.getVisibility() == View.VISIBLE) {
                    sortBy = "2";
                    sort = "2";
                } else {
                    sortBy = "2";
                    sort = "1";
                }
            } else if (inventorySortLayout.getTag().toString().equals("1")) {
                if (inventoryAscIcon.getVisibility() == View.VISIBLE) {
                    sortBy = "3";
                    sort = "2";
                } else {
                    sortBy = "3";
                    sort = "1";
                }
            } else if (soldOutSortLayout.getTag().toString().equals("1")) {
                if (soldOutAscIcon.getVisibility() == View.VISIBLE) {
                    sortBy = "4";
                    sort = "2";
                } else {
                    sortBy = "4";
                    sort = "1";
                }
            }

            // The request uses this copy of pageOffset, but the callbacks read the field again
            // when the reply comes, so a change made in between decides whether they clear or
            // append.
            int offset = pageOffset;
            String searchKey = "";
            if (searchView != null) {
                searchKey = searchView.getQuery().toString();
            }

            // Only a first-page load shows the blocking progress; load-more pages rely on the
            // list's own load-more view.
            if (pageOffset == 0)
                showProgress();
            // Set before the request so RecyclerViewDisabler blocks touches. Both the success and
            // failure paths clear it.
            loading = true;
            // The page size 10 here is a literal, while the success path compares the reply size
            // with Constants.PageSize.
            ApiProducts.getProductsList(mContext, sortBy, sort, searchKey, offset, 10, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object tag, Object response) {
                    loading = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (getActivity() != null) {
                            progressDialog.dismiss();
                        }
                    }

                    String errorMessage = null;
                    if (response != null) {
                        JSONObject result = (JSONObject) response;
                        errorMessage = result.optString("message");
                    }


                    if (getActivity() != null) {
                        SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errorMessage);
                    }

                }

                @Override
                public void onSuccess(Object tag, Object response) {

                    // The success reply is taken to be a JSONArray; an empty array makes
                    // optJSONObject(0) return null.
                    JSONArray data = (JSONArray) response;
                    JSONObject data1 = data.optJSONObject(0);
                    // No items: on the first page the list is cleared and the empty view shown; on
                    // later pages the loaded items stay. In both cases load-more is switched off
                    // and loading is cleared.
                    if (data1 == null) {
                        if (pageOffset == 0) {
                            products.clear();
                            recyclerView.showEmptyView();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (getActivity() != null) {
                                progressDialog.dismiss();
                            }
                        }
                        refreshAdapter();
                        recyclerView.disableLoadmore();
                        loading = false;
                        return;
                    }
                    recyclerView.hideEmptyView();
                    // Gson turns the whole array text into SProduct objects through a TypeToken,
                    // so the generic List type survives erasure.
                    List<SProduct> list = ICGson.getInstance().fromJson(response.toString(), new TypeToken<List<SProduct>>() {
                    }.getType());

                    // Offset 0 means a fresh load, so old rows go before the new page is added;
                    // later pages are appended behind them.
                    if (pageOffset == 0) {
                        products.clear();
                    }
                    products.addAll(list);
                    refreshAdapter();

                    // A full page means more may follow, so the load-more view is set again; a
                    // short page, for example 7 items, ends paging until a refresh calls
                    // enableLoadmore.
                    if (list.size() == Constants.PageSize) {
                        SystemUtil.setLoadMoreView(mContext, recyclerView);
                    } else if (list.size() < Constants.PageSize) {
                        recyclerView.disableLoadmore();
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (getActivity() != null) {
                            progressDialog.dismiss();
                        }
                    }
                    loading = false;
                }
            });
        }

        /**
         * 推荐委托
         */
        private void recommendSelected() {
            // Needs at least one checked product; the dialog then maps choice 0 to level "1" and
            // choice 1 to level "0" for setRecommend.
            if (selectedIds.size() == 0) {
                SystemUtil.showToast(mContext, getString(R.string.toast_not_choose_goods));
            } else {
                SystemUtil.showDialogListEvent(mContext, "设置推荐", R.array.editor_recommend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://设为推荐
                                setRecommend("1");
                                break;
                            case 1://取消推荐
                                setRecommend("0");
                                break;
                        }

                    }
                });
            }
        }

        /**
         * Sort by inventory
         */
        private void selectInventorySort() {
            shelfTimeSortLayout.setTag("0");
            salesSortLayout.setTag("0");
            inventorySortLayout.setTag("1");
            soldOutSortLayout.setTag("0");
            updateSortTabs();
        }

        /**
         * Sort by sales
         */
        private void selectSalesSort() {
            shelfTimeSortLayout.setTag("0");
            salesSortLayout.setTag("1");
            inventorySortLayout.setTag("0");
            soldOutSortLayout.setTag("0");
            updateSortTabs();
        }

        /**
         * Sort by shelf time
         */
        private void selectShelfTimeSort() {
            // Marks the shelf time tab as the only active one; the three other select*Sort methods
            // do the same for their own tab, and all of them call updateSortTabs to redraw.
            shelfTimeSortLayout.setTag("1");
            salesSortLayout.setTag("0");
            inventorySortLayout.setTag("0");
            soldOutSortLayout.setTag("0");
            updateSortTabs();
        }

        private void selectSoldOutSort() {
            shelfTimeSortLayout.setTag("0");
            salesSortLayout.setTag("0");
            inventorySortLayout.setTag("0");
            soldOutSortLayout.setTag("1");
            updateSortTabs();
        }

        /**
         * Redraws all four tabs from their tags: the active tab gets the selected text color and
         * shows only its descending icon, and the others get the normal color with both icons
         * hidden. This is why a newly chosen tab always starts in descending order.
         */
        private void updateSortTabs() {
            if (shelfTimeSortLayout.getTag().toString().equals("1")) {
                shelfTimeSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_selected));
                shelfTimeAscIcon.setVisibility(View.GONE);
                shelfTimeDescIcon.setVisibility(View.VISIBLE);
            } else {
                shelfTimeSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_normal));
                shelfTimeAscIcon.setVisibility(View.GONE);
                shelfTimeDescIcon.setVisibility(View.GONE);
            }
            if (salesSortLayout.getTag().toString().equals("1")) {
                salesSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_selected));
                salesAscIcon.setVisibility(View.GONE);
                salesDescIcon.setVisibility(View.VISIBLE);
            } else {
                salesSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_normal));
                salesAscIcon.setVisibility(View.GONE);
                salesDescIcon.setVisibility(View.GONE);
            }
            if (inventorySortLayout.getTag().toString().equals("1")) {
                inventorySortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_selected));
                inventoryAscIcon.setVisibility(View.GONE);
                inventoryDescIcon.setVisibility(View.VISIBLE);
            } else {
                inventorySortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_normal));
                inventoryAscIcon.setVisibility(View.GONE);
                inventoryDescIcon.setVisibility(View.GONE);
            }
            if (soldOutSortLayout.getTag().toString().equals("1")) {
                soldOutSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_selected));
                soldOutAscIcon.setVisibility(View.GONE);
                soldOutDescIcon.setVisibility(View.VISIBLE);
            } else {
                soldOutSortText.setTextColor(ContextCompat.getColor(mContext, R.color.self_common_selector_tab_common_text_normal));
                soldOutAscIcon.setVisibility(View.GONE);
                soldOutDescIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Called from the handler for pull-to-refresh and load-more; it keeps whatever pageOffset
         * the caller set.
         */
        private void reloadData() {
            bindData();
        }

        /**
         * Runs on each normal-mode menu build, so searchView points at the newest action view of
         * the search item.
         */
        private void initSearchView(Menu menu) {

            MenuItem actionMenu = menu.findItem(R.id.action_search);
            searchView = (SearchView) actionMenu.getActionView();
            searchView.setQueryHint(getString(R.string.shop_goods_search_hint));
            searchView.setSubmitButtonEnabled(true);

            // Only a submit starts a search; text changes return false and change nothing until
            // the user submits.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    SystemUtil.hideKeyboard(mContext);
                    searchView.clearFocus();

                    // A new search key restarts paging from the first item, and bindData reads the
                    // query straight from the view.
                    pageOffset = 0;
                    bindData();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }

        private void initViews(View rootView) {

            recyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.ultimate_recycler_view);
            // Load-more starts on, and bindData turns it off when a page comes back short or
            // empty.
            recyclerView.enableLoadmore();
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(layoutManager);
            // 设置 item 的动画
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // 设置滚动条可见
            recyclerView.setVerticalScrollBarEnabled(true);

            // 设置 item 的分割线
	        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));

            // 设置下拉刷新监听器
	        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		        @Override
		        public void onRefresh() {
			        // The two 500 ms delays, this one and the handler message below, make about
			        // one second pass before the reload starts.
			        new Handler().postDelayed(new Runnable() {
				        @Override
				        public void run() {
					        recyclerView.enableLoadmore();
					        pageOffset = 0;
					        // The reload goes through the handler's message 0, the same path that
					        // load-more uses.
					        handler.sendEmptyMessageDelayed(0, 500);
				        }
			        }, 500);

		        }
	        });

	        // 加载中时拦截列表的触摸事件
	        RecyclerViewDisabler disabler = new RecyclerViewDisabler();
	        // The disabler reads the loading flag on each touch, so rows can't be tapped or
	        // scrolled while bindData waits for a reply.
	        recyclerView.addOnItemTouchListener(disabler);

	        // 加载更多监听器
            recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                @Override
                public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                    if (products != null) {
                        // With fewer than 10 items everything is already on screen, so the
                        // load-more trigger is ignored.
                        if (products.size() >= 10) {//当前所有item大于10个时才允许加载更多
                            // The next page starts right after the items already held; for example
                            // 10 loaded items give offset 10.
                            pageOffset = products.size();
	                        handler.sendEmptyMessageDelayed(0, 500);
                        }
                    }
                }
            });

            // 找到 header 下的控件
            shelfTimeSortLayout = (RelativeLayout) rootView.findViewById(R.id.rlSortByShelfTimeForWorkBenchTipOnSaleListAC);
            shelfTimeAscIcon = (ImageView) rootView.findViewById(R.id.ivSortASCByShelfTimeForWorkBenchTipOnSaleListAC);
            shelfTimeDescIcon = (ImageView) rootView.findViewById(R.id.ivSortDESCByShelfTimeForWorkBenchTipOnSaleListAC);
            shelfTimeSortText = (TextView) rootView.findViewById(R.id.tvSortByShelfTimeForWorkBenchTipOnSaleListAC);

            salesSortLayout = (RelativeLayout) rootView.findViewById(R.id.rlSortBySalesForWorkBenchTipOnSaleListAC);
            salesAscIcon = (ImageView) rootView.findViewById(R.id.ivSortASCBySalesForWorkBenchTipOnSaleListAC);
            salesDescIcon = (ImageView) rootView.findViewById(R.id.ivSortDESCBySalesForWorkBenchTipOnSaleListAC);
            salesSortText = (TextView) rootView.findViewById(R.id.tvSortBySalesForWorkBenchTipOnSaleListAC);

            inventorySortLayout = (RelativeLayout) rootView.findViewById(R.id.rlSortByInventoryForWorkBenchTipOnSaleListAC);
            inventoryAscIcon = (ImageView) rootView.findViewById(R.id.ivSortASCByInventoryForWorkBenchTipOnSaleListAC);
            inventoryDescIcon = (ImageView) rootView.findViewById(R.id.ivSortDESCByInventoryForWorkBenchTipOnSaleListAC);
            inventorySortText = (TextView) rootView.findViewById(R.id.tvSortByInventoryForWorkBenchTipOnSaleListAC);

            soldOutSortLayout = (RelativeLayout) rootView.findViewById(R.id.rlSortBySoldOutForWorkBenchTipOnSaleListAC);
            soldOutAscIcon = (ImageView) rootView.findViewById(R.id.ivSortASCBySoldOutForWorkBenchTipOnSaleListAC);
            soldOutDescIcon = (ImageView) rootView.findViewById(R.id.ivSortDESCBySoldOutForWorkBenchTipOnSaleListAC);
            soldOutSortText = (TextView) rootView.findViewById(R.id.tvSortBySoldOutForWorkBenchTipOnSaleListAC);

            // All four tabs use their own listener, but each one ends in the same bindData path.
            shelfTimeSortLayout.setOnClickListener(shelfTimeSortListener);
            salesSortLayout.setOnClickListener(salesSortListener);
            inventorySortLayout.setOnClickListener(inventorySortListener);
            soldOutSortLayout.setOnClickListener(soldOutSortListener);

            batchLayout = (LinearLayout) rootView.findViewById(R.id.linearBatch);
            // The batch bar stays hidden until a long press turns batch mode on.
            batchLayout.setVisibility(View.GONE);

            batchDeleteText = (TextView) rootView.findViewById(R.id.tvBatchDeleteGoods);
            batchDeleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs at least one checked product; otherwise a toast is shown and nothing
                    // is sent.
                    if (selectedIds.size() == 0) {
                        SystemUtil.showToast(mContext, getString(R.string.toast_not_out_sold_goods));
                    } else {
                        // Joins the selected ids with commas and no trailing comma: ["a","b","c"]
                        // gives "a,b,c", and a single id gives "a".
                        final StringBuffer ids = new StringBuffer();
                        for (int i = 0; i < selectedIds.size(); i++) {
                            if (selectedIds.size() == 1) {
                                ids.append(selectedIds.get(0));
                            } else {
                                if (selectedIds.size() - 1 == i) {
                                    ids.append(selectedIds.get(i));
                                } else {
                                    ids.append(selectedIds.get(i)).append(",");
                                }
                            }
                        }
                        SystemUtil.showMtrlDialogEvent(mContext, true, getString(R.string.text_patch_title), getString(R.string.text_delete_batch_product), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext);
                                // The batch delete uses its own local progress dialog rather than
                                // the progressDialog field, so onPause does not dismiss it.
                                ApiProducts.doDeleteProudcts(mContext, ids.toString(),new ICHttpManager.HttpServiceRequestCallBack() {
                                    @Override
                                    public void onFailure(Object tag, Object response) {
                                        getActivity().setResult(1);
                                        selectedIds.clear();
                                        if (progress != null && progress.isShowing()) {
                                            if (getActivity() != null) {
                                                progress.dismiss();
                                            }
                                        }

                                        String errorMessage = null;
                                        if (response != null) {
                                            JSONObject result = (JSONObject) response;
                                            errorMessage = result.optString("message");
                                        }
                                        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMessage);
                                    }

                                    @Override
                                    public void onSuccess(Object tag, Object response) {
                                        if (progress != null && progress.isShowing()) {
                                            if (getActivity() != null) {
                                                progress.dismiss();
                                            }
                                        }
                                        // For each deleted id the matching product is removed; the
                                        // break leaves the inner loop right after the removal, so
                                        // the iterator over products is not used again after the
                                        // list has changed.
                                        for (String i : selectedIds) {
                                            for (SProduct p : products) {
                                                if (i.equals(p.getProduct_id())) {
                                                    products.remove(p);
                                                    break;
                                                }
                                            }
                                        }
                                        selectedIds.clear();

                                        // Same rule as the single delete: 10 or more left are just
                                        // redrawn, fewer trigger a reload from offset 0.
                                        if (products.size() >= 10) {
                                            refreshAdapter();
                                        } else {
                                            pageOffset = 0;
                                            bindData();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });

            // The recommend button works only on the ids checked in batch mode.
            recommendText = (TextView) rootView.findViewById(R.id.tvRecommendOrCancel);
            recommendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommendSelected();
                }
            });
        }


        /**
         * 设置推荐功能
         */
        private void setRecommend(String bestLevel) {
            // Sends only the checked products whose is_best differs from bestLevel; for example
            // when setting "1" on three checked items of which one is already "1", two ids are
            // sent.
            ArrayList<String> selectedIdsArray = new ArrayList<>();
            for (int i = 0; i < selectedIds.size(); i++) {
                for (int j = 0; j < products.size(); j++) {
                    if (selectedIds.get(i).equals(products.get(j).getProduct_id())) {
                        // Each checked id is matched against the loaded products; an id that is
                        // not found in products is left out.
                        if (!products.get(j).getIs_best().equals(bestLevel)) {
                            selectedIdsArray.add(selectedIds.get(i));
                        }
                    }
                }
            }
            final String bl = bestLevel;
            StringBuilder ids = new StringBuilder();
            // Same comma joining as the batch delete: one id alone, several joined with commas and
            // no trailing comma.
            for (int i = 0; i < selectedIdsArray.size(); i++) {
                if (selectedIdsArray.size() == 1) {
                    ids.append(selectedIdsArray.get(0));
                } else {
                    if (selectedIdsArray.size() - 1 == i) {
                        ids.append(selectedIdsArray.get(i));
                    } else {
                        ids.append(selectedIdsArray.get(i)).append(",");
                    }
                }
            }
            // An empty id string, when nothing needs changing, makes setBestProduct return at once
            // without a request.
            setBestProduct(ids.toString(), bl);
        }

        /**
         * Sends the comma-joined ids and the level; when the request succeeds, the loaded products
         * are updated locally instead of reloading the list.
         */
        private void setBestProduct(String goods_id, final String isBest) {
            // Nothing to send, so no request is made; selectedIds is left as it is in that case.
            if (goods_id.equals("")) {
                return;
            }
            ApiProducts.setBestProduct(mContext, goods_id, isBest, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object tag, Object response) {
                    // The selection is dropped on failure too, so the user has to check the rows
                    // again before retrying.
                    selectedIds.clear();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (getActivity() != null) {
                            progressDialog.dismiss();
                        }
                    }

                    String errorMessage = null;
                    if (response != null) {
                        JSONObject result = (JSONObject) response;
                        errorMessage = result.optString("message");
                    }
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errorMessage);
                }

                @Override
                public void onSuccess(Object tag, Object response) {
                    // Every checked id gets the new level, also those skipped by setRecommend
                    // because they already had it, so the recommend icon matches for all of them.
                    for (String id : selectedIds) {
                        for (SProduct product : products) {
                            if (product.getProduct_id().equals(id)) {
                                product.setIs_best(isBest);
                                break;
                            }
                        }
                    }
                    refreshAdapter();
                    selectedIds.clear();
                }
            });
        }


        /**
         * Draws products through UltimateViewAdapter, which reports getAdapterItemCount as the
         * product count; this screen uses no header rows.
         */
        protected class ProductListAdapter extends UltimateViewAdapter {

            @Override
            public RecyclerView.ViewHolder getViewHolder(View view) {
                return new UltimateRecyclerviewViewHolder(view);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                // Inflated without a parent, so the root's XML layout params are not applied,
                // which is why match-parent width and wrap-content height are set right below.
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_product, null);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                PersonViewHolder vh = new PersonViewHolder(itemView);
                return vh;
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

                // Positions at or past the product count get no binding from this method.
                if (position < products.size()) {
                    final SProduct product = products.get(position);
                    final PersonViewHolder personHolder = (PersonViewHolder) holder;
                    personHolder.product = product;
                    personHolder.position = position;
                    // The row's position is stored as the view tag, and the row click reads it
                    // back into selectedPosition.
                    personHolder.itemView.setTag(position);

                    // Recycled rows are reset from selectedIds each time, so a checkbox shows the
                    // selection of its current product and not of the row it was bound to before.
                    if (batchMode) {
                        personHolder.checkBox.setVisibility(View.VISIBLE);
                        if (selectedIds.size() != 0) {
                            if (selectedIds.contains(product.getProduct_id())) {
                                personHolder.checkBox.setChecked(true);
                            } else {
                                personHolder.checkBox.setChecked(false);
                            }
                        } else {
                            personHolder.checkBox.setChecked(false);
                        }
                    } else {
                        personHolder.checkBox.setVisibility(View.GONE);
                    }

                    ImageLoader.getInstance().displayImage(product.getPic(), personHolder.productPic);
                    personHolder.productName.setText(product.getName());
                    personHolder.productPrice.setText(product.getPrice());
                    personHolder.productSales.setText(String.format("销量 %s", product.getBuycount()));
                    personHolder.productPreview.setText(String.format("浏览量 %s", product.getView_count()));
                    personHolder.productInventory.setText(product.getStore());
                    // is_best "1" shows the recommend icon; the recommend actions write this same
                    // field.
                    if (product.getIs_best().equals("1")) {
                        personHolder.recommendIcon.setVisibility(View.VISIBLE);
                    } else {
                        personHolder.recommendIcon.setVisibility(View.GONE);
                    }


                    // 进货价和按钮
                    if (product.getPfrom().equals("2")) {
                        // The purchase price button appears only for products whose pfrom is "2",
                        // and not in batch mode; its shown or hidden state is stored on the
                        // product through setShowPurchase, so it survives view recycling.
                        if (!batchMode) {
                            personHolder.purchasePriceButton.setVisibility(View.VISIBLE);

                            if (product.isShowPurchase()) {
                                personHolder.purchasePriceButton.setText(getString(R.string.text_hidden));
                                personHolder.purchasePriceText.setVisibility(View.VISIBLE);
                                product.setShowPurchase(true);
                            } else {
                                personHolder.purchasePriceButton.setText(getString(R.string.text_purchasing_price));
                                personHolder.purchasePriceText.setVisibility(View.GONE);
                                product.setShowPurchase(false);
                            }

                            personHolder.purchasePriceText.setText(String.format("%s%s", getString(R.string.text_money1), product.getPurchase_price()));

                            // The toggle reads the text view's current visibility, so it flips
                            // whatever the row shows now and writes the new state back to the
                            // product.
                            personHolder.purchasePriceButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (personHolder.purchasePriceText.getVisibility() == View.VISIBLE) {
                                        personHolder.purchasePriceButton.setText(getString(R.string.text_purchasing_price));
                                        personHolder.purchasePriceText.setVisibility(View.GONE);
                                        product.setShowPurchase(false);
                                    } else {
                                        personHolder.purchasePriceButton.setText(getString(R.string.text_hidden));
                                        personHolder.purchasePriceText.setVisibility(View.VISIBLE);
                                        product.setShowPurchase(true);
                                    }
                                }
                            });
                        } else {
                            personHolder.purchasePriceButton.setVisibility(View.GONE);
                        }

                    } else {
                        personHolder.purchasePriceButton.setVisibility(View.GONE);
                    }

                    // Outside batch mode the checkbox is hidden, so its listener is set only here;
                    // a direct tap on the box has already changed isChecked, so the handler
                    // follows that new value.
                    if (batchMode) {
                        personHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!personHolder.checkBox.isChecked()) {
                                    personHolder.checkBox.setChecked(false);
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        if (selectedIds.get(i).equals(product.getProduct_id())) {
                                            selectedIds.remove(i);
                                        }
                                    }
                                } else {
                                    personHolder.checkBox.setChecked(true);
                                    selectedIds.add(product.getProduct_id());
                                }
                            }
                        });
                    }


                }
            }

            @Override
            public int getItemViewType(int position) {
                return super.getItemViewType(position);
            }

            /**
             * Item count comes straight from the shared products list, so every change to products
             * must be followed by refreshAdapter.
             */
            @Override
            public int getAdapterItemCount() {
                return products.size();
            }


            /**
             * Header support of the base adapter is not used here: every row gets header id 0 and
             * no header view holder is made.
             */
            @Override
            public long generateHeaderId(int position) {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                return null;
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

            }

            /**
             * Holds one row's views plus the bound product and position, which onBindViewHolder
             * sets each time a row is reused.
             */
            protected class PersonViewHolder extends RecyclerView.ViewHolder {
                int position;
                SProduct product;
                private View itemView;
                private ImageView productPic;
                private TextView productName;
                private TextView productPrice;
                private TextView productSales;
                private TextView productPreview;
                private TextView productInventory;
                private ImageView recommendIcon;
                private Button purchasePriceButton;
                private TextView purchasePriceText;
                private CheckBox checkBox;

                public PersonViewHolder(View itemView) {
                    super(itemView);
                    this.itemView = itemView;

                    productPic = (ImageView) itemView.findViewById(R.id.ivProductPicForWorkBenchTipOnSaleListProductListItemVW);
                    productName = (TextView) itemView.findViewById(R.id.tvProductNameForWorkBenchTipOnSaleListProductListItemVW);
                    productPrice = (TextView) itemView.findViewById(R.id.tvProductPriceForWorkBenchTipOnSaleListProductListItemVW);
                    productSales = (TextView) itemView.findViewById(R.id.tvProductSalesForWorkBenchTipOnSaleListProductListItemVW);
                    productPreview = (TextView) itemView.findViewById(R.id.tvProductPreviewForWorkBenchTipOnSaleListProductListItemVW);
                    productInventory = (TextView) itemView.findViewById(R.id.tvProductInventoryForWorkBenchTipOnSaleListProductListItemVW);
                    recommendIcon = (ImageView) itemView.findViewById(R.id.ivProductRecommendForWorkBenchTipOnSaleListProductListItemVW);
                    purchasePriceButton = (Button) itemView.findViewById(R.id.bntPurchasePriceForWorkBenchTipOnSaleListProductListItemVW);
                    purchasePriceText = (TextView) itemView.findViewById(R.id.tvPurchasePriceForWorkBenchTipOnSaleListProductListItemVW);
                    checkBox = (CheckBox) itemView.findViewById(R.id.ckbItemForWorkBenchTipOnSaleListProductListItemVW);

                    // Click behavior depends on state read at tap time: batch mode toggles the
                    // check, normal mode opens the popup, and picker mode returns the product.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Same toggle as the checkbox listener, started from a tap anywhere on
                            // the row; adding the product id to selectedIds is what marks it as
                            // selected.
                            if (batchMode) {
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        if (selectedIds.get(i).equals(product.getProduct_id())) {
                                            selectedIds.remove(i);
                                        }
                                    }
                                } else {
                                    checkBox.setChecked(true);
                                    selectedIds.add(product.getProduct_id());
                                }
                            } else if (popWindowExtra == null) {
                                // Stores the tapped index for the popup actions, which all read
                                // products.get(selectedPosition).
                                selectedPosition = Integer.parseInt(v.getTag().toString());

                                new SharePopupWindow(mContext, getString(R.string.share_shop_title),
                                        getResources().getIntArray(R.array.product_share_items),
                                        getResources().getIntArray(R.array.product_action_items),
                                        ShopGoodsListFragment.this).show(v);
                            } else {
                                // Picker mode: the caller gets result code 12 with the product's
                                // "Product_id" and "name", and the screen closes.
                                Intent intent = new Intent();

                                intent.putExtra("Product_id", product.getProduct_id());
                                intent.putExtra("name", product.getName());
                                activity.setResult(12, intent);
                                activity.finish();
                            }
                        }
                    });


                    // A long press turns batch mode on or off; the menu is rebuilt through the
                    // host activity, as the note below explains.
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!batchMode) {
                                batchMode = true;
                                adapter.notifyDataSetChanged();
                                batchLayout.setVisibility(View.VISIBLE);
                                activity.invalidateOptionsMenu();
                                // 这里有个坑！批量操作菜单在activity作用域，commit后会触发onCreateOptionsMenu方法，
                                // 我们需要在该方法中重新infate菜单！SO，在OptionItemSelected中关闭批量菜单的时候，
                                // 需要先将batchMode置否，再调用invalidateOptionsMenu()
                            } else {
                                batchMode = false;
                                batchLayout.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                selectedIds.clear();
                                activity.invalidateOptionsMenu();
                            }
                            return false;
                        }
                    });
                }
            }
        }

        /**
         * Touch filter for the list that swallows gestures while a load is running.
         */
        public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning true while loading makes the list send the rest of the gesture to
                // onTouchEvent, which does nothing, so taps and scrolls are dropped.
                return loading;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

        }
        /**
         * 分享到第三方平台
         */
        private void share6(final SharePopupWindow popupWindow, int shareTo) {
            // The progress dialog is kept in a field so onResume can close it after the user comes
            // back from the sharing app.
            shareProgressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.starting_share));
            final ShareParams params = buildShareParams(shareTo);

            ShareManager.getInstance().share(mContext, params, new ShareManager.ShareManagerCallback() {
                @Override
                public void onShareComplete(int result, Integer messageId, String transaction) {
                    switch (result) {
                        // Result 0 is then logged to the server; the popup and the progress close
                        // when the log call finishes, whether it works or not.
                        case 0: {
                            // log to server
                            APIPublicRequest.saveShareInfo(mContext, params, new ICHttpManager.HttpServiceRequestCallBack() {
                                @Override
                                public void onFailure(Object tag, Object response) {
                                    Log.e(TAG, "log to server failed");
                                    // A failed log still tells the user the share finished, since
                                    // the share itself already worked; only the log call failed.
                                    SystemUtil.showToast(mContext, R.string.share_completed);
                                    if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
                                        if (getActivity() != null) {
                                            shareProgressDialog.dismiss();
                                        }
                                    }
                                    popupWindow.dismiss();
                                }

                                @Override
                                public void onSuccess(Object tag, Object response) {
                                    Log.d(TAG, "log to server success");
                                    if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
                                        if (getActivity() != null) {
                                            shareProgressDialog.dismiss();
                                        }
                                    }
                                    popupWindow.dismiss();
                                }
                            });
                            break;
                        }
                        // Result 1 shows a share_failed toast and result 2 a share_canceled toast;
                        // any other result just closes the dialog and popup.
                        case 1:
                            SystemUtil.showToast(mContext, R.string.share_failed);
                            if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
                                if (getActivity() != null) {
                                    shareProgressDialog.dismiss();
                                }
                            }
                            popupWindow.dismiss();
                            break;
                        case 2:
                            SystemUtil.showToast(mContext, R.string.share_canceled);
                            if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
                                if (getActivity() != null) {
                                    shareProgressDialog.dismiss();
                                }
                            }
                            popupWindow.dismiss();
                            break;
                        default:
                            if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
                                if (getActivity() != null) {
                                    shareProgressDialog.dismiss();
                                }
                            }
                            popupWindow.dismiss();
                            break;
                    }
                }
            });
        }

        /**
         * 构建分享信息
         */
        private ShareParams buildShareParams(int shareTo) {
            // Builds what every share target gets from the product at selectedPosition: its
            // /goods/ page link, the shop name as title, the product name and picture, shareType 2
            // and the product id as shareInfo.
            ShareParams shareInfo = new ShareParams();
            Shop shop = Shop.getInstance(mContext);
            shareInfo.shareURL = Constants.URL.BaseUrl + "/goods/" + products.get(selectedPosition).getProduct_id() + "/";
            shareInfo.title = shop.shopName;
            shareInfo.content = products.get(selectedPosition).getName();
            shareInfo.imageURL = products.get(selectedPosition).getPic();
            shareInfo.shareType = 2;
            shareInfo.shareTo = shareTo;
            shareInfo.shareInfo = String.valueOf(products.get(selectedPosition).getProduct_id());
            shareInfo.isQRCode = false;
            return shareInfo;
        }

        /**
         * Created with the fragment on the main thread, so the delayed refresh and load-more
         * messages run reloadData there.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 0 is acted on; both refresh and load-more send 0 after setting
                // pageOffset.
                if (msg.what == 0) {
                    reloadData();
                }
            }
        };
    }

}
