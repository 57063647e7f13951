/*
 * Shows a searchable, paged list of chain-store orders fetched through
 * ApiChainStoreRequest.getShareTradeGoodsList, with pull-to-refresh, load-more, opening an order's
 * detail and cancelling unpaid active orders. The shared orders list and mPageIndex drive
 * everything: bindData sends mPageIndex and the search text, and its callback clears the list when
 * mPageIndex is 0 or appends otherwise, then updateAdapter redraws. Refresh, search submit and a
 * successful cancel reset mPageIndex to 0 before reloading, while load-more sets it to the number
 * of orders held. A successful cancel sets orderChanged, which makes the home button report result
 * code 8888.
 */
package com.alneren.android.pynoo.controllers.workbench.orders;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.usercenter.PurchaseDetailActivity;
import com.alneren.android.pynoo.models.DivideItem;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ApiPurchase;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.DateUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
   依店分配列表
 */

public class OrderChainListActivity extends YCBaseFragmentActivity {

    /**
     * Zero means the first request, whose result replaces the list; load-more sets it to
     * orders.size(), so after 10 orders are loaded the next request sends 10.
     */
    public int mPageIndex = 0; //第几页， 从0开始
    private UltimateRecyclerView recyclerView;
    /**
     * Backing list read by the adapter and filled by bindData's success callback.
     */
    private List<DivideItem.Order> orders = new ArrayList<>();
    private TextView emptyView;
    OrderListAdapter adapter;
    private SearchView searchView;
    /**
     * Passed to SystemUtil.HideDialog and checked before the dialog is dismissed after a
     * successful load.
     */
    private Activity hostActivity = this;
    /**
     * Created in bindData only for the first load of an empty list; onPause dismisses it and sets
     * it to null.
     */
    MaterialDialog loadingDialog;
    /**
     * Set only after a cancel succeeds and read when the home button is pressed.
     */
    private boolean orderChanged = false; //刷新结果

    /**
     * 设置标题
     *
     * @param savedInstanceState 参数
     */
    @Override
    protected void bindParam(Bundle savedInstanceState) {
        // The title is applied, with the up arrow enabled, only when the bundle holds a "title"
        // key and an action bar exists.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("title") && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(savedInstanceState.getString("title"));
            }
        }
    }

    /**
     * create
     *
     * @param savedInstanceState 参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initRecyclerView looks up its views, and bindData's
        // callbacks use those views.
        setContentView(R.layout.activity_chain_order_list);
        initRecyclerView();
        // The first load runs with mPageIndex 0; if the options menu has not built searchView yet,
        // bindData sends an empty keyword.
        bindData();
    }

    /**
     * option menu
     *
     * @param menu menu
     * @return result
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_list_work, menu);
        // After this call searchView is set, so later bindData calls include its query text.
        initSearchView(menu);
        return true;
    }

    /**
     * 点击option menu
     *
     * @param item 被点击的item
     * @return result
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Result code 8888 is set only if an order was cancelled here; either way super still
            // handles the home press.
            if (orderChanged) {
                setResult(8888);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dropped so the next first-page load builds a fresh one through
        // SystemUtil.isShowDialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * adapter
     */
    private class OrderListAdapter extends UltimateViewAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflated with no parent, so width and height are given next: full width and wrapped
            // height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chain_order_workbench, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            // Plain holder used for rows the library adds itself; onBindViewHolder only casts rows
            // within the orders range.
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Positions at or past orders.size() are skipped, so the cast to PersonViewHolder is
            // only done for order rows.
            if (position < orders.size()) {
                OrderListAdapter.PersonViewHolder viewHolder = (OrderListAdapter.PersonViewHolder) holder;
                final DivideItem.Order order = orders.get(position);
                //图片
                ImageLoader.getInstance().displayImage(order.getPic(), viewHolder.productPic);

                //订单号
                String orderCodeStr = String.format("订单号：%s", order.getOrder_id());
                // The order id shown here is also stored as this view's tag for the copy-on-click
                // handler set further down.
                viewHolder.orderCode.setText(orderCodeStr);

                //状态
                viewHolder.statusDesc.setText(order.getStatus_desc());

                //下单时间

                String orderTimeStr = String.format("下单时间：%s", DateUtil.getTimeString(Long.valueOf(order.getOrder_time()), "yyyy-MM-dd HH:mm:ss"));
                viewHolder.orderTime.setText(orderTimeStr);

                //商品名称
                viewHolder.goodsName.setText(order.getGoods_name());

                //商品价格
                String goodsPriceStr = String.format("%s%s", getResources().getString(R.string.text_money1), order.getGoods_price());
                // Price text is the text_money1 string followed by the raw price; the count line
                // below uses text_ride as its prefix.
                viewHolder.goodsPrice.setText(goodsPriceStr);

                //商品数量
                String goodsCountStr = String.format("%s%s", getString(R.string.text_ride), order.getGoods_count());
                viewHolder.goodsCount.setText(goodsCountStr);

                viewHolder.goodsSpec.setText(order.getGoods_spec());


                //订单总价
                viewHolder.orderPrice.setText(order.getOrder_all_price());
                //订单总数
                viewHolder.orderCount.setText(order.getOrder_all_count());

                //收益
                viewHolder.orderCommission.setText(order.getProfit());

                //是否显示取消button
                if (order.getStatus().equals("active")) {
                    // A cancel button appears only for an order whose status is "active" and
                    // pay_status is "0". Because rows are recycled, each branch sets visibility,
                    // so a hidden button does not stay visible on reuse.
                    if (order.getPay_status().equals("0")) {
                        viewHolder.cancelLayout.setVisibility(View.VISIBLE);
                        // The tag carries the order id that cancelOrderListener sends to the
                        // server.
                        viewHolder.cancelButton.setTag(order.getOrder_id());
                        viewHolder.cancelButton.setOnClickListener(cancelOrderListener);
                    } else {
                        viewHolder.cancelLayout.setVisibility(View.GONE);
                    }

                } else {
                    viewHolder.cancelLayout.setVisibility(View.GONE);
                }

                // Tapping a row opens PurchaseDetailActivity for that order_id with request code
                // 0.
                viewHolder.chainItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PurchaseDetailActivity.class);
                        intent.putExtra("order_id", order.getOrder_id());
                        startActivityForResult(intent,0);
                    }
                });

                //点击复制订单流水号
                viewHolder.orderCode.setTag(order.getOrder_id());
                viewHolder.orderCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the order id held in the view's tag and shows the given success
                        // text.
                        SystemUtil.copyContent(mContext, v.getTag().toString(), "复制订单号成功");
                    }
                });
            }
        }

        @Override
        public int getAdapterItemCount() {

            // Row count is the order count, so the bind method's range check only excludes rows
            // the library adds.
            return orders.size();
        }

        @Override
        public long generateHeaderId(int position) {

            // Every position gets header id 0 and the header holder below is null, so the list has
            // no section headers.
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
         * Looks up each row's subviews once when the row is inflated, so binding only sets their
         * values.
         */
        public class PersonViewHolder extends RecyclerView.ViewHolder {


            private ImageView productPic;

            private TextView orderCode;

            private TextView orderTime;

            private TextView statusDesc;

            private TextView goodsName;

            private TextView goodsPrice;

            private TextView goodsCount;

            private TextView goodsSpec;

            private TextView orderPrice;

            private TextView orderCount;

            private TextView orderCommission;

            private LinearLayout chainItemLayout;

            private LinearLayout cancelLayout;

            private Button cancelButton;


            public PersonViewHolder(View itemView) {
                super(itemView);

                productPic = (ImageView) itemView.findViewById(R.id.ivProductPicForWorkBenchChainOrderListItem);
                orderCode = (TextView) itemView.findViewById(R.id.tvOrderCodeForWorkBenchChainOrderListItem);
                orderTime = (TextView) itemView.findViewById(R.id.tvOrderTime);
                statusDesc = (TextView) itemView.findViewById(R.id.tvOrderPayWayForWorkBenchChainOrderListItem);
                goodsName = (TextView) itemView.findViewById(R.id.tvGoodsNameForWorkBenchChainOrderListItem);
                goodsPrice = (TextView) itemView.findViewById(R.id.tvGoodsPriceForWorkBenchChainOrderListItem);
                goodsCount = (TextView) itemView.findViewById(R.id.tvGoodsCountForWorkBenchChainOrderListItem);
                goodsSpec = (TextView) itemView.findViewById(R.id.tvGoodsSnForWorkBenchChainOrderListItem);
                orderCount = (TextView) itemView.findViewById(R.id.tvOrderCountForWorkBenchChainOrderListItem);
                orderPrice = (TextView) itemView.findViewById(R.id.tvOrderPriceForWorkBenchChainOrderListItem);
                orderCommission = (TextView) itemView.findViewById(R.id.tvOrderCommissionForWorkBenchChainOrderListItem);
                chainItemLayout = (LinearLayout) itemView.findViewById(R.id.linearChainItem);
                cancelLayout = (LinearLayout) itemView.findViewById(R.id.linearCancelOrderForWorkBenchChainOrderListItem);
                cancelButton = (Button) itemView.findViewById(R.id.btCancelOrderForWorkBenchChainOrderListItem);
            }
        }
    }

    /**
     * A message with what 0 reloads through bindData on the main thread; refresh and load-more
     * post to it with a 500 ms delay.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindData(); //刷新数据源
            }

        }
    };


    /**
     * 获取数据
     */
    private void bindData() {
        //开始加载数据提示
        if (orders.size() == 0 && mPageIndex == 0) {
            // The blocking dialog is shown only when nothing is loaded and the first page is
            // requested; later pages show no dialog.
            loadingDialog = SystemUtil.isShowDialog(loadingDialog, mContext);
        }


        String keyWord = "";

        if (searchView != null) {
            // Uses the current query text as the keyword, or an empty string while searchView is
            // unset.
            keyWord = searchView.getQuery().toString();
        }

        // Sends mPageIndex as the start position, the constant "1" and the keyword; the list only
        // changes in onSuccess.
        ApiChainStoreRequest.getShareTradeGoodsList(mContext, mPageIndex, "1", keyWord, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object object, Object responseMessage) {
                // On failure the dialog is hidden and the server's "message" field, if a response
                // object came back, is shown; a null response shows a null message and the list
                // stays as it was.
                SystemUtil.HideDialog(loadingDialog,hostActivity);

                String message = null;
                if (responseMessage != null) {
                    JSONObject responseJSONObject = (JSONObject) responseMessage;
                    message = responseJSONObject.optString("message");
                }

                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }

            @Override
            public void onSuccess(Object object, Object responseMessage) {
                // A response that prints as "null" means no data: the first page clears the list
                // and shows the empty view, and load-more is turned off either way.
                if (responseMessage.toString().equals("null")) {
                    SystemUtil.HideDialog(loadingDialog,hostActivity);
                    if (mPageIndex == 0) {
                        recyclerView.showEmptyView();
                        orders.clear();
                    }

                    // The empty view is recolored only when the list is empty on the first page.
                    if (orders.size() == 0) {
                        if (mPageIndex == 0) {
                            emptyView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
                            emptyView.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
                        }
                    }
                    updateAdapter();
                    recyclerView.disableLoadmore();
                } else {
                    // Parses the whole response into a DivideItem, whose orders are appended
                    // below.
                    DivideItem item = ICGson.getInstance().fromJson(responseMessage.toString(), DivideItem.class);

                    // The first page replaces the list; later pages are added after the orders
                    // already held.
                    if (mPageIndex == 0) {
                        orders.clear();
                    }

                    orders.addAll(item.getOrders());

                    // total_count is compared after the adapter update to decide whether more
                    // pages remain.
                    String totalCount = item.getTotal_count();

                    updateAdapter();

                    // With 7 orders held, load-more is turned off; with 10 held and a total of 25
                    // the load-more view is set; once 25 are held the total check below turns it
                    // off again.
                    if (orders.size() >= 10) {
                        SystemUtil.setLoadMoreView(mContext, recyclerView);
                    } else {
                        recyclerView.disableLoadmore();
                    }

                    // This check runs after the size test, so matching the server total disables
                    // load-more even when 10 or more orders are held.
                    if (Integer.parseInt(totalCount) == orders.size()) {
                        recyclerView.disableLoadmore();
                    }


                    //关闭加载提示
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if (OrderChainListActivity.this.hostActivity != null) {
                            loadingDialog.dismiss();
                        }
                    }


                }
            }


        });

    }

    /**
     * The first call creates the adapter and attaches it; later calls only notify it, since it
     * reads orders directly.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new OrderListAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //初始化RecyclerView
    private void initRecyclerView() {


        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        // Load-more starts enabled; each bindData result turns it on or off from the loaded count.
        recyclerView.enableLoadmore();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);


        //设置下拉刷新
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //refresh data here
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        mPageIndex = 0;
                        refreshHandler.sendEmptyMessageDelayed(0, 500);

                    }
                }, 500);
            }
        });

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // The start position is the number of orders already held, e.g. 20 after two pages
                // of 10.
                mPageIndex = orders.size();
                refreshHandler.sendEmptyMessageDelayed(0, 500);
            }
        });


        // Recolored by bindData when the first page comes back empty.
        emptyView = (TextView) findViewById(R.id.tvEmptyForChainOrderList);

    }

    private void initSearchView(Menu menu) {

        MenuItem searchItem = menu.findItem(R.id.action_search_order_list_work);

        // Stored in a field so bindData can read its query on every later load.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.hint_input_keyword));
        searchView.setSubmitButtonEnabled(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SystemUtil.hideKeyboard(mContext);
                searchView.clearFocus();
                // Searching restarts at the first page so the results replace the current list.
                mPageIndex = 0;
                bindData();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the widget; a search only runs on submit.
                return false;
            }
        });

    }

    /**
     * 取消订单
     */
    private View.OnClickListener cancelOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Asks for confirmation first; the negative button has no listener and only closes the
            // dialog.
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(mContext)
                    .setMessage(getString(R.string.text_is_sure_cancel_order))
                    .setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (view.getTag().toString() == null) {
                                return;
                            }

                            // The trimmed order id from the button's tag is sent to
                            // cancelPurchase.
                            ApiPurchase.cancelPurchase(mContext, view.getTag().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {
                                @Override
                                public void onFailure(Object object, Object responseMessage) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    // A failed cancel sets RESULT_FIRST_USER and shows the
                                    // server's "message" text when a response object is given.
                                    setResult(RESULT_FIRST_USER);

                                    String code = null;

                                    if (responseMessage != null) {
                                        JSONObject json = (JSONObject) responseMessage;
                                        code = json.optString("message");
                                    }
                                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), code);
                                }

                                @Override
                                public void onSuccess(Object object, Object responseMessage) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    // After a successful cancel the first page is reloaded, and
                                    // orderChanged makes the home button return 8888.
                                    mPageIndex = 0;
                                    orderChanged = true;
                                    bindData();
                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(R.string.text_cancel), null);
            builder.show();
        }
    };
}
