/*
 * Shows a paged list of shared-trade goods orders with their profit, under a header that shows the
 * total amount. bindData requests one page starting at offset and merges it into the orders list
 * that the adapter reads. refreshList then either builds the adapter and parallax header on first
 * use or tells the adapter the data changed. Swipe-to-refresh sets offset to 0 and load-more sets
 * it to the current list size; both then post message 0 to handler, which calls bindData again.
 * totalMoney, set by each non-empty response, feeds the header row.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.DivideItem;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChairShopDivideActivity extends YCBaseFragmentActivity {
    private MaterialDialog progressDialog;
    /**
     * Start index of the next page request: 0 means a fresh load that replaces orders, any other
     * value appends to it.
     */
    private int offset = 0;
    /**
     * Rows read by the adapter; cleared only when a non-"null" page arrives while offset is 0.
     */
    private List<DivideItem.Order> orders = new ArrayList<>();
    private String totalMoney;
    /**
     * Kept so the network callbacks can check isFinishing before dismissing the progress dialog.
     */
    private Activity activity = this;
    private UltimateRecyclerView recyclerView;
    /**
     * Message 0 is the single path that reloads data after the refresh and load-more delays; other
     * message codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindData();
            }
        }
    };

    @Override
    protected void bindParam(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chair_shop_divide);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_chair_shop_divide));
        }
        initRecyclerView();
        bindData();
    }

    private void bindData() {
        // The blocking progress dialog appears only for a first load with nothing on screen; later
        // refreshes and page loads run without it.
        if (offset == 0 && orders.size() == 0) {
            showProgress();
        }
        ApiChainStoreRequest.getShareTradeGoodsList(mContext, offset, "", "", new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object object, Object error) {
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                // The error is read as a JSONObject and its "message" field is shown; with a null
                // error the dialog gets a null message.
                String msg = null;
                if (error != null)
                    msg = ((JSONObject) error).optString("message");
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), msg);
            }

            @Override
            public void onSuccess(Object object, Object response) {
                // A body whose text is exactly "null" means no rows for this offset: on a first
                // load the empty view is shown, and in every case load-more is turned off so no
                // further page is requested.
                if ("null".equals(response.toString())) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (offset == 0) { // 列表为空
                        recyclerView.showEmptyView();
                    }
                    // Still called so the adapter exists and the header is attached even when the
                    // list is empty.
                    refreshList();
                    recyclerView.disableLoadmore();
                    return;
                }

                DivideItem item = ICGson.getInstance().fromJson(response.toString(), DivideItem.class);
                // On a refresh the new page replaces the old rows; otherwise it is appended after
                // them.
                if (offset == 0) {
                    orders.clear();
                }
                orders.addAll(item.getOrders());
                totalMoney = item.getTotal_money();
                String totalCount = item.getTotal_count();
                refreshList();

                // Load-more stays on only while at least 10 rows are held and that count differs
                // from total_count, which must parse as an integer; e.g. 10 of 25 keeps it on,
                // while 25 of 25 or 7 of 7 turns it off.
                if (orders.size() >= 10 && orders.size() != Integer.parseInt(totalCount)) {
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
     * The first call creates the adapter and inflates recycler_head_view as the parallax header;
     * each later call only reports a data change, so the header is attached once.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new DivideListAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setParallaxHeader(getLayoutInflater().inflate(R.layout.recycler_head_view, recyclerView.mRecyclerView, false));
        } else {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Null until refreshList handles the first response.
     */
    DivideListAdapter adapter;

    /**
     * 列表的数据源
     */
    private class DivideListAdapter extends UltimateViewAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflated without a parent, so the row's width is set here to fill the list and its
            // height to wrap the content.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_divide_item, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RecyclerView.ViewHolder vh = new PersonViewHolder(v);
            return vh;
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders of this type, made by getViewHolder, are treated as the header row; the
            // price view is filled only if found, with 0.00 until a total has arrived.
            if (holder instanceof UltimateRecyclerviewViewHolder) {
                TextView tvPriceForShareDivide = (TextView) (((UltimateRecyclerviewViewHolder) holder).itemView.findViewById(R.id.tvPriceForShareDivide));
                if (tvPriceForShareDivide != null) {
                    if (totalMoney != null) {
                        tvPriceForShareDivide.setText(getString(R.string.text_money1) + totalMoney);
                    } else {
                        tvPriceForShareDivide.setText(getString(R.string.text_money1) + "0.00");
                    }
                }
            } else if (position - 1 - 1 < orders.size()) {
                PersonViewHolder productListHolder = (PersonViewHolder) holder;
                // Order rows sit one adapter position after their list index, so adapter position
                // 1 shows orders[0].
                DivideItem.Order item = orders.get(position - 1);
                ImageLoader.getInstance().displayImage(item.getPic(), productListHolder.productPic);
                productListHolder.goodsName.setText(item.getGoods_name());
                productListHolder.goodsCount.setText(getString(R.string.text_ride) + item.getGoods_count());
                productListHolder.goodsPrice.setText(getString(R.string.text_money1) + item.getGoods_price());
                productListHolder.orderTime.setText(SystemUtil.time(item.getOrder_time()));
                productListHolder.profit.setText(getString(R.string.text_money1) + item.getProfit());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        /**
         * Counts only order rows; the header is not part of this number.
         */
        @Override
        public int getAdapterItemCount() {
            return orders.size();
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        public class PersonViewHolder extends RecyclerView.ViewHolder {
            private ImageView productPic;
            private TextView goodsName;
            private TextView goodsPrice;
            private TextView goodsCount;
            private TextView orderTime;
            private TextView profit;

            public PersonViewHolder(View itemView) {
                super(itemView);
                productPic = (ImageView) itemView.findViewById(R.id.ivProductPicForDivide);
                goodsName = (TextView) itemView.findViewById(R.id.tvGoodsNameForDivide);
                goodsPrice = (TextView) itemView.findViewById(R.id.tvGoodsPriceForDivide);
                goodsCount = (TextView) itemView.findViewById(R.id.tvGoodsCountForDivide);
                orderTime = (TextView) itemView.findViewById(R.id.tvOrderTimeForDivide);
                profit = (TextView) itemView.findViewById(R.id.tvProfitForDivide);

            }
        }


    }

    /**
     * The dialog is created once and reshown on later first loads instead of being rebuilt.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.dialog_toast));
        } else {
            progressDialog.show();
        }
    }

    /**
     * Must run before bindData, because the response callbacks use recyclerView.
     */
    private void initRecyclerView() {
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.enableLoadmore();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 500 ms here and another 500 ms in handler, so a pull triggers
                // bindData about one second later with offset reset to 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        offset = 0;
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // 加载更多
                offset = orders.size();
                // offset was just set to the number of rows already held, so with 10 loaded the
                // next request starts at 10; bindData runs 500 ms later.
                handler.sendEmptyMessageDelayed(0, 500);

            }
        });
    }
}
