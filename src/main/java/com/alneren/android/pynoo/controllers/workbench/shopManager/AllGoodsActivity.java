/*
 * Shows the shop's products in a paged list of 20 per page, with pull-to-refresh, load-more and a
 * keyword search in the action bar. bindData is the one loader: it reads the search text and the
 * shared pageOffset, asks ApiProducts for a page, then clears and refills products (offset 0) or
 * appends to it, and refreshList creates or notifies the adapter. Refresh and load-more set
 * pageOffset and post message 0 to messageHandler, which then calls bindData. Tapping a row passes
 * that product back with setResult and closes. A result code of 1015 or 1075 from a started screen
 * reloads from the first page.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceCenterActivity;
import com.alneren.android.pynoo.controllers.workbench.products.EditProductActivity;
import com.alneren.android.pynoo.models.SProduct;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiProducts;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：商品管理-全部商品
 */
public class AllGoodsActivity extends YCBaseFragmentActivity {

    private UltimateRecyclerView recyclerView;//bar ultimateRecyclerView
    private SearchView searchView;//搜索框
    private Activity activity = this;//Activity
    /**
     * The list the adapter reads from. A load at pageOffset 0 clears it, and a load at any other
     * offset appends to it.
     */
    ArrayList<SProduct> products = new ArrayList<SProduct>();//商品数组
    /**
     * Item index where the next request starts. 0 means the first page; load-more sets it to the
     * list size, so after two full pages the next request starts at 40.
     */
    private int pageOffset = 0;//页面偏移量
    ProductListAdapter productAdapter;//商品Adapter
    MaterialDialog progressDialog;//uuLoading
    private View emptyView;//emptyView
    /**
     * Read from the incoming "position" extra and returned unchanged when a product is chosen; it
     * is 0 if the key is absent.
     */
    private int selectedPosition = 0;//选择商品位置
    //商品加载消息
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindData();
                return;
            }
        }

        ;
    };

    ;
    //获取商品数据
    private void bindData() {
        // Hides the empty view before every request so an old empty state does not stay on screen;
        // onSuccess shows it again if the first page comes back empty.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // While the options menu has not yet set searchView, the request is sent with an empty
        // keyword.
        String keyword = "";
        if (searchView != null) {
            keyword = searchView.getQuery().toString();
        }
        // The page size of 20 passed here must match the full-page check in onSuccess, which
        // decides whether load-more stays on.
        ApiProducts.getProductsList(mContext, "1", "1", keyword, pageOffset, 20, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object statusCode, Object response) {
                // Dismisses the loading dialog only if it is showing and the activity is not
                // finishing.
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                String message = null;
                // With no response body the error dialog is shown with a null message.
                if (response != null) {
                    message = ((JSONObject) response).optString("message");
                }
                if (!activity.isFinishing()) {
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
                }
            }

            @Override
            public void onSuccess(Object statusCode, Object response) {
                JSONArray dataArray = (JSONArray) response;
                // A missing first element means this page has no products.
                JSONObject dataJson = dataArray.optJSONObject(0);
                if (dataJson == null) {
                    // An empty first page clears the list and shows the empty view. An empty later
                    // page keeps the items already loaded. Either way load-more is turned off.
                    if (pageOffset == 0) {
                        products.clear();
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    refreshList();
                    recyclerView.disableLoadmore();
                    return;
                }

                recyclerView.hideEmptyView();
                // The same array is then parsed as a whole with Gson into SProduct objects.
                List<SProduct> productsTmp = ICGson.getInstance().fromJson(response.toString(), new TypeToken<List<SProduct>>() {
                }.getType());
                if (pageOffset == 0) {
                    products.clear();
                }
                products.addAll(productsTmp);
                refreshList();

                // Only a full page suggests more may follow. For example, 20 items keep the
                // load-more view, while 7 items turn it off.
                if (productsTmp.size() == 20) {
                    SystemUtil.setLoadMoreView(mContext, recyclerView);
                } else {
                    recyclerView.disableLoadmore();
                }
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    /**
     * 捆绑页面参数
     *
     * @param bundle
     */
    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("position")) {
                selectedPosition = bundle.getInt("position", -1);
            }
        }
    }


    /**
     * 页面返回操作
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes reset paging and reload. Only the result code is checked, not which request
        // started the screen.
        if (resultCode == 1015) {
            pageOffset = 0;
            products.clear();
            bindData();
        } else if (resultCode == 1075) {
            pageOffset = 0;
            products.clear();
            bindData();
        }
    }

    /**
     * 创建页面
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_goods);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_all_goods));
        }
        // initViews must run before bindData, because bindData uses emptyView and recyclerView.
        initViews();
        bindData();
    }


    /**
     * 初始化menu
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.goods_all, menu);
        initSearchView(menu);
        return true;
    }

    /**
     * 刷新商品显示
     */
    private void refreshList() {
        // The first call creates the adapter and attaches it; later calls redraw the whole list.
        if (productAdapter == null) {
            productAdapter = new ProductListAdapter();
            recyclerView.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // The empty view and its two upload buttons live in the activity layout. The same ids are
        // looked up again in each row layout by PersonViewHolder.
        emptyView = findViewById(R.id.linearLastForShopGoods);
        View uploadLinearLayout = findViewById(R.id.tvUpLoadGoodsNewForAllGoods);
        View tvUpLoadGoodsNewSourCenter = findViewById(R.id.tvUpLoadGoodsNewSourCenterForAllGoods);
        emptyView.setVisibility(View.GONE);
        uploadLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, EditProductActivity.class);
                startActivityForResult(intent, 1075);
            }
        });
        tvUpLoadGoodsNewSourCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SourceCenterActivity.class);
                startActivityForResult(intent, 1075);
            }
        });
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.enableLoadmore();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Waits 500 ms, turns load-more back on, resets to the first page, and posts
                // message 0 after another 500 ms. bindData therefore starts about one second after
                // the pull, and the old items stay until the first page arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.enableLoadmore();
                        pageOffset = 0;
                        messageHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);

            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Loads more only once at least 10 items are shown. The next page starts after the
                // current items: with 20 loaded, pageOffset becomes 20.
                if (products != null && products.size() >= 10) {
                    pageOffset = products.size();
                    messageHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });
    }


    /**
     * 初始化searchView
     *
     * @param menu
     */
    private void initSearchView(Menu menu) {
        //搜索菜单项
        MenuItem searchItem = (MenuItem) menu.findItem(R.id.action_search_for_goods_all);
        // Sets the searchView field that bindData reads its keyword from.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.shop_goods_search_hint));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting hides the keyboard, clears focus and reloads from the first page with
                // the new query. Typing alone returns false and triggers no reload.
                SystemUtil.hideKeyboard(mContext);
                searchView.clearFocus();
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


    /**
     * 商品列表适配器
     */
    protected class ProductListAdapter extends UltimateViewAdapter {

        @Override
        public int getAdapterItemCount() {
            return products.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The row is inflated with no parent, so it gets explicit layout params: full width
            // and wrap-content height.
            View vchat = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_goods_for_shop_goods, null);
            RecyclerView.ViewHolder viewHolder = new PersonViewHolder(vchat);
            vchat.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return viewHolder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // This adapter has no header; it returns a null header holder and header id 0.
            return null;
        }

        @Override
        public long generateHeaderId(int position) {
            return 0L;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Positions at or beyond the end of products are left unbound.
            if (position < products.size()) {
                final SProduct product = products.get(position);
                PersonViewHolder viewHolder = ((PersonViewHolder) holder);
                viewHolder.product = product;
                viewHolder.position = position;

                // Selecting a row returns the product, type 1 and selectedPosition with RESULT_OK,
                // then closes this screen.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ShowcaseActivity.class);
                        intent.putExtra("goods", product);
                        intent.putExtra("type", 1);
                        intent.putExtra("position", selectedPosition);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });

                //初始化数据
                ImageLoader.getInstance().displayImage(product.getPic(), viewHolder.productPic);
                viewHolder.productName.setText(product.getName());
                viewHolder.productPrice.setText(product.getPrice());
                viewHolder.productSales.setText("销量 " + product.getBuycount());
                viewHolder.productPreview.setText("流览量 " + product.getView_count());
                viewHolder.productInventory.setText(product.getStore());
                // The badge shows only when the flag is exactly "1".
                if (product.getIs_best().equals("1")) {
                    viewHolder.recommendBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.recommendBadge.setVisibility(View.GONE);
                }
                // product_count is parsed as an int, and the upload footer shows only on the row
                // whose 1-based number equals it. For example, a count of "12" shows it at
                // position 11.
                if (Integer.parseInt(product.getProduct_count()) == position + 1) {
                    viewHolder.uploadLayout.setVisibility(View.VISIBLE);
                    viewHolder.uploadGoodsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, EditProductActivity.class);
                            startActivityForResult(intent, 0);
                        }
                    });
                    viewHolder.uploadSourceCenterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, SourceCenterActivity.class);
                            startActivityForResult(intent, 1075);
                        }
                    });
                } else {
                    // Hiding the footer here stops a recycled holder from keeping it from an
                    // earlier bind.
                    viewHolder.uploadLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        //商品ViewHolder
        protected class PersonViewHolder extends RecyclerView.ViewHolder {
            SProduct product; //当前绑定的商品
            int position;  //当前Adapter的position
            private View itemView;
            private ImageView productPic;                  //productPic图片
            private TextView productName;                 //productName
            private TextView productPrice;               //productPrice
            private TextView productSales;               //productSales
            private TextView productPreview;               //预览量
            private TextView productInventory;            //库存
            private ImageView recommendBadge;            //推荐标识
            private LinearLayout uploadLayout;          //底部上传
            private TextView uploadGoodsButton;       //上传商品按钮
            private TextView uploadSourceCenterButton;//导入货源中心

            public PersonViewHolder(View vi) {
                super(vi);
                itemView = vi;


                productPic = (ImageView) vi.findViewById(R.id.ivProductPicForShopGoods);
                productName = (TextView) vi.findViewById(R.id.tvProductNameForShopGoods);
                productPrice = (TextView) vi.findViewById(R.id.tvProductPriceForShopGoods);
                productSales = (TextView) vi.findViewById(R.id.tvProductSalesForShopGoods);
                productPreview = (TextView) vi.findViewById(R.id.tvProductPreviewForShopGoods);
                productInventory = (TextView) vi.findViewById(R.id.tvProductInventoryForShopGoods);
                recommendBadge = (ImageView) vi.findViewById(R.id.ivProductRecommendForShopGoods);
                // Uses the same id as the activity's emptyView, but looked up inside the row
                // layout.
                uploadLayout = (LinearLayout) vi.findViewById(R.id.linearLastForShopGoods);
                uploadGoodsButton = (TextView) vi.findViewById(R.id.tvUpLoadGoodsNewForAllGoods);
                uploadSourceCenterButton = (TextView) vi.findViewById(R.id.tvUpLoadGoodsNewSourCenterForAllGoods);
            }
        }

    }
}
