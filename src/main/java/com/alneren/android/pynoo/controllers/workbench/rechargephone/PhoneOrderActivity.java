/*
 * Shows a paged list of phone recharge orders with pull-to-refresh and load-more. bindData asks
 * the server for 10 orders starting at mPageIndex and merges them into the shared orders list,
 * which the adapter reads directly. Pull-to-refresh resets mPageIndex to 0 and load-more sets it
 * to the number of loaded orders, and both reach bindData through the handler's REFRESH message.
 * Unpaid orders get a pay button that opens OrderPayActivity for a result. A result code of 1052
 * clears the list and reloads from the start.
 */
package com.alneren.android.pynoo.controllers.workbench.rechargephone;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.cart.OrderPayActivity;
import com.alneren.android.pynoo.models.OrderPhoneItem;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiMobileRecharge;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话费充值订单
 */
public class PhoneOrderActivity extends YCBaseFragmentActivity{
    private UltimateRecyclerView recyclerView;
    PhoneOrderListAdapter adapter;

    /**
     * Sent to the server as the start of the request. It is 0 for the first page, which replaces
     * the list, and equals orders.size() for load-more: after a first page of 10 orders it becomes
     * 10.
     */
    public int mPageIndex = 0;
    /**
     * Backing list for the adapter. The first page replaces its contents and later pages are
     * appended.
     */
    ArrayList<OrderPhoneItem> orders = new ArrayList<>();

    /**
     * Shown only while the very first page loads. Both callbacks hide it.
     */
    MaterialDialog progressDialog;

    private Activity activity = this;

    @Override
    protected void bindParam(Bundle bundle) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 结果码1052时重新加载订单列表
        if (resultCode == 1052) {
            // Clearing the list together with resetting the index makes bindData show the progress
            // dialog again and makes the reply replace the list.
            orders.clear();
            mPageIndex = 0;
            bindData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_order);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_phone_order));
        }

        initRecyclerView();
        bindData();
    }

    private void bindData() {
        // Both conditions must hold, so a refresh over a list that is already shown does not pop
        // up the blocking dialog.
        if (mPageIndex == 0 && orders.size() == 0) {
            progressDialog = SystemUtil.isShowDialog(progressDialog, mContext);
        }
        // Page size is fixed at 10, the same number the load-more check below compares with.
        ApiMobileRecharge.getRechargeOrder(mContext, mPageIndex, 10, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object response) {
                try {
                    // A reply without the "orders" key is taken as no orders.
                    JSONArray jsonArray = ((JSONObject)response).optJSONArray("orders");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        List<OrderPhoneItem> items = ICGson.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<OrderPhoneItem>>(){}.getType());
                        // Only the first page replaces the list. Any other offset appends.
                        if(mPageIndex == 0){
                            orders.clear();
                        }
                        orders.addAll(items);
                        updateAdapter();
                        // This compares the total loaded, not the size of this page. After pages
                        // of 10 and 3 the total is 13, so the load-more view is set again.
                        // Load-more is disabled only when the total is under 10 or a page comes
                        // back empty.
                        if (orders.size() >= 10) {
                            SystemUtil.setLoadMoreView(mContext, recyclerView);
                        } else {
                            recyclerView.disableLoadmore();
                        }
                        SystemUtil.HideDialog(progressDialog, activity);
                    } else {
                        SystemUtil.HideDialog(progressDialog, activity);
                        // An empty reply on a later page just ends paging and keeps the loaded
                        // orders on screen.
                        if (mPageIndex == 0) {// 当第一页没有获取到订单的时候,则需要显示空提示
                            orders.clear();
                            recyclerView.showEmptyView();
                        }
                        updateAdapter();
                        recyclerView.disableLoadmore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, Object response) {
                SystemUtil.HideDialog(progressDialog, activity);
                // Stays null when the failure carries no body. Otherwise it is the reply's
                // "message" text, or empty if that key is absent.
                String message = null;
                if(response != null){
                    message = ((JSONObject)response).optString("message");
                }

                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }
        });
    }

    /**
     * What the handler checks for. Refresh and load-more both send this message, so both end in
     * bindData.
     */
    private static final int REFRESH = 0x000;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == REFRESH){
                refreshData();
            }
        }
    };
    private void refreshData() {
        bindData();
    }

    /**
     * 初始化recyclerView
     */
    private void initRecyclerView(){
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.enableLoadmore();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The 500 ms post plus the 500 ms delayed message make a refresh reload about one
                // second after the swipe.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting the index here makes the next successful reply replace the
                        // list instead of appending to it.
                        mPageIndex = 0;
                        handler.sendEmptyMessageDelayed(REFRESH, 500);
                    }
                }, 500);
            }
        });

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // The offset is the count already loaded. With 20 orders shown, the next request
                // starts at 20.
                mPageIndex = orders.size();
                handler.sendEmptyMessageDelayed(REFRESH, 500);
            }
        });
    }

    /**
     * Reads the activity's orders list directly and uses no section headers.
     */
    private class PhoneOrderListAdapter extends UltimateViewAdapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_phone, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new PersonViewHolder(v);
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public int getAdapterItemCount() {
            return orders.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions beyond the order list are left unbound, so only real order rows are
            // filled.
            if(position < orders.size()){
                PersonViewHolder viewHolder = (PersonViewHolder)holder;
                final OrderPhoneItem item = orders.get(position);
                viewHolder.orderIdView.setText(item.getOrder_id());
                // 订单状态
                viewHolder.statusView.setText(item.getStatus());
                // A missing create time shows a placeholder text instead of a formatted time.
                if(item.getCreate_time() != null) {
                    viewHolder.timeView.setText(SystemUtil.time(item.getCreate_time()));
                }else{
                    viewHolder.timeView.setText(getString(R.string.text_not_have));
                }
                viewHolder.operatorView.setText(item.getSp_name());
                // 面值
                viewHolder.moneyView.setText(item.getMoney());
                viewHolder.phoneView.setText(item.getMobile());
                // 实际支付金额
                viewHolder.payMoneyView.setText(String.format("%s元", item.getFinal_amount()));
                // 如果此订单没有支付,则显示支付按钮,否则隐藏支付按钮
                if(item.getStatus().equals("未付款")){
                    // Visibility is set in both branches because holders are reused. Otherwise a
                    // reused row could keep a pay button from an unpaid order.
                    viewHolder.payButton.setVisibility(View.VISIBLE);
                    // 支付
                    viewHolder.payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, OrderPayActivity.class);
                            intent.putExtra("OrderID", item.getOrder_id());// 订单id
                            intent.putExtra("PayForMoney", item.getFinal_amount());// 支付金额
                            intent.putExtra("PhoneRecharge", true);// 此订单是否为手机充值订单
                            // The payment screen's result returns to onActivityResult, where code
                            // 1052 reloads the list.
                            startActivityForResult(intent, 0);
                        }
                    });
                }else {
                    viewHolder.payButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public long generateHeaderId(int position) {
            // Every row shares header id 0 and the header holder is null, so no headers are drawn.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        /**
         * Looks up each row view once when the holder is created, so binding only sets text and
         * visibility.
         */
        public class PersonViewHolder extends RecyclerView.ViewHolder{
            private TextView orderIdView;
            private TextView statusView;
            private TextView timeView;
            private TextView operatorView;
            private TextView phoneView;
            private TextView moneyView;
            private TextView payMoneyView;
            private TextView payButton;
            public PersonViewHolder(View itemView) {
                super(itemView);
                orderIdView = (TextView) itemView.findViewById(R.id.tvOrderIdForOrderPhone);
                statusView = (TextView) itemView.findViewById(R.id.tvOrderStatusForOrderPhone);
                timeView = (TextView) itemView.findViewById(R.id.tvOrderTimeForOrderPhone);
                operatorView = (TextView) itemView.findViewById(R.id.tvOrderOperatorForOrderPhone);
                phoneView = (TextView) itemView.findViewById(R.id.tvOrderPhoneForOrderPhone);
                moneyView = (TextView) itemView.findViewById(R.id.tvOrderMoneyForOrderPhone);
                payMoneyView = (TextView) itemView.findViewById(R.id.tvOrderPayMoneyForOrderPhone);
                payButton = (Button) itemView.findViewById(R.id.btnPayForOrderPhone);
            }
        }
    }
    /**
     * The adapter is created on the first reply and attached once. Later calls only notify it that
     * orders changed.
     */
    private void updateAdapter(){
        if(adapter == null){
            adapter = new PhoneOrderListAdapter();
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
}
