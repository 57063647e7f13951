/*
 * Shows a paged list of trade records that are fetched from APIMemberRequest.tradingList ten at a
 * time and displayed through TradeListAdapter in an UltimateRecyclerView with pull-to-refresh and
 * load-more. Refresh resets offset to 0 and load-more sets it to the number of records already
 * held, and both then post message 0 to dataHandler, which calls bindData. The request callback
 * reads the shared offset to decide whether to replace or append tradeItems, so offset must be set
 * before each request. The adapter reads tradeItems directly. Tapping a row opens a detail screen
 * chosen by the record's order type and log type.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.usercenter.PurchaseDetailActivity;
import com.alneren.android.pynoo.controllers.usercenter.SourceCenterOrderRefundInfoActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.OrderListDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.rechargephone.PhoneTradeActivity;
import com.alneren.android.pynoo.controllers.workbench.refund.OrderWorkRefundInfoActivity;
import com.alneren.android.pynoo.models.TradeItem;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeDetailActivity extends YCBaseFragmentActivity {

    /**
     * Null until ButterKnife.bind runs in initRecyclerView, which is why onCreate calls
     * initRecyclerView before bindData.
     */
    @Bind(R.id.ultimate_recycler_view)
    UltimateRecyclerView mRecyclerView;
    /**
     * Created on the first full-page load and then reused for later ones.
     */
    private MaterialDialog progressDialog;

    /**
     * Lets the anonymous callbacks check isFinishing on this activity.
     */
    private Activity activity = this;
    /**
     * Backing list read by the adapter; it grows by one page per load-more and is cleared only
     * when a response arrives while offset is 0.
     */
    private List<TradeItem> tradeItems = new ArrayList<>();

    /**
     * Index of the first record to request; 0 means a first load or refresh, which shows progress
     * and replaces the list, e.g. after two full pages load-more sets it to 20.
     */
    private int offset = 0;
    /**
     * Created on the first response by updateAdapter, then only notified.
     */
    TradeListAdapter adapter;


    /**
     * Nothing is read from the bundle; the list depends on no parameters.
     */
    @Override
    protected void bindParam(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);

        // The action bar may be absent, so title and up button are set only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_trade_detail));
        }
        initRecyclerView();
        bindData();
    }


    private void initRecyclerView() {
        // Fills mRecyclerView; every call on it below depends on this running first.
        ButterKnife.bind(this);
        //默认使用带加载更多的布局
        mRecyclerView.enableLoadmore();
        //初始化 layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        //设置 layout manager
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // add a divider after each item
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        //设置滚动条
        mRecyclerView.setVerticalScrollBarEnabled(true);

        // Pull-to-refresh waits 500 ms, then resets offset and posts message 0 after another 500
        // ms, so the reload starts about a second after the gesture.
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A zero offset makes bindData show progress and makes the response
                        // replace the list instead of appending to it.
                        offset = 0;
                        dataHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Continues after the last record held, e.g. with 10 items the next request starts
                // at record 10.
                offset = tradeItems.size();
                dataHandler.sendEmptyMessageDelayed(0, 500);
            }
        });

    }

    /**
     * Created while the activity is constructed, so it runs on that thread's looper; only message
     * code 0 triggers a load, and any other code is ignored.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindData();
            }
        }
    };


    /**
     * Requests one page of 10 records starting at offset; progress is shown only for the first
     * page, and the list and load-more state change only in the callback.
     */
    private void bindData() {
        if (offset == 0) {
            showProgress();
        }

        // The page size 10 here matches the thresholds of 10 in onSuccess; changing one means
        // changing all of them.
        APIMemberRequest.tradingList(mContext, offset
                , 10, new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onFailure(Object handle, Object responseObject) {
                        // Skips dismissing once the activity is finishing.
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                            progressDialog.dismiss();
                        // Without a response body the message stays null and the dialog is shown
                        // with only its title.
                        String message = null;
                        if (responseObject != null)
                            message = ((JSONObject) responseObject).optString("message");
                        SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
                    }

                    @Override
                    public void onSuccess(Object handle, Object responseObject) {
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                            progressDialog.dismiss();

                        // A null response, an empty string or the text "null" all count as no
                        // records left.
                        if (responseObject == null || ("").equals(responseObject) || responseObject.toString().equals("null")) {
                            updateAdapter();

                            if (offset == 0) {
                                tradeItems.clear();
                            }
                            // An empty list after a first-page response shows the empty view;
                            // load-more is disabled in every empty case.
                            if (tradeItems.size() == 0) {
                                mRecyclerView.showEmptyView();
                                mRecyclerView.disableLoadmore();//没有数据则不显示加载更多
                            }
                            mRecyclerView.disableLoadmore();
                        } else {
                            mRecyclerView.hideEmptyView();
                            // On refresh the old records are dropped before the new page is added.
                            if (offset == 0) {
                                tradeItems.clear();
                            }
                            JSONArray itemList = ((JSONObject) responseObject).optJSONArray("items");


                            String json = itemList.toString();

                            // The anonymous TypeToken subclass keeps the generic type
                            // List<TradeItem>, which Gson needs to build TradeItem elements.
                            Type listType = new TypeToken<List<TradeItem>>() {
                            }.getType();
                            List<TradeItem> tradeItem = ICGson.getInstance().fromJson(json, listType);

                            tradeItems.addAll(tradeItem);
                            updateAdapter();
                            // The load-more footer is set up once the list holds at least one full
                            // page.
                            if (tradeItems.size() >= 10) {
                                SystemUtil.setLoadMoreView(mContext, mRecyclerView);

                            }
                            // A short page means the server has no more, e.g. 7 returned turns
                            // load-more off; exactly 10 keeps it on, so a last full page leads to
                            // one more request that comes back empty.
                            if (tradeItem.size() < 10) {
                                mRecyclerView.disableLoadmore();
                            }


                        }

                    }
                });

    }


    /**
     * Builds the dialog through SystemUtil.showMtrlProgress on first use and re-shows the same one
     * after that; nothing happens while the activity is finishing.
     */
    private void showProgress() {
        if (!activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = SystemUtil.showMtrlProgress(mContext);
            } else {
                progressDialog.show();
            }
        }
    }

    /**
     * The adapter holds no copy of the data, so after the first call notifying it is enough to
     * show changes in tradeItems.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new TradeListAdapter();
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Inner class reading the activity's tradeItems and mContext; it has no header rows, since
     * every header id is 0 and the header holder is null.
     */
    class TradeListAdapter extends UltimateViewAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            //use default item view created by xml whose root view is LinearLayout
            View v = layoutInflater.inflate(R.layout.list_item_trade, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            return new PersonViewHolder(v);
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            // Wraps other views in the library's plain holder, which is not a PersonViewHolder.
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public int getAdapterItemCount() {
            return tradeItems.size();
        }

        @Override
        public long generateHeaderId(int pos) {

            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Positions at or past the list size are not trade rows, so they are left as they are
            // and never cast to PersonViewHolder.
            if (position < tradeItems.size()) {
                PersonViewHolder personViewHolder = (PersonViewHolder) holder;

                final TradeItem item = tradeItems.get(position);
                // The amount is a string parsed as a float; a positive one is shown green with a
                // plus sign, e.g. "12.5" becomes "+12.5", while zero or negative is shown
                // unchanged in the price colour.
                if (Float.parseFloat(item.getMoney()) > 0) {
                    personViewHolder.tvTradeMoney.setTextColor(ContextCompat.getColor(mContext, R.color.text_price_green));
                    personViewHolder.tvTradeMoney.setText("+" + item.getMoney());
                } else {
                    personViewHolder.tvTradeMoney.setTextColor(ContextCompat.getColor(mContext, R.color.goods_price));
                    personViewHolder.tvTradeMoney.setText(item.getMoney());
                }
                // A null or empty order id hides both the number and its label; rows are recycled,
                // so every branch must set visibility.
                if (item.getOrder_id() != null) {
                    if (!item.getOrder_id().equals("")) {
                        personViewHolder.tvTradeNumberName.setVisibility(View.VISIBLE);
                        personViewHolder.tvTradeNumber.setVisibility(View.VISIBLE);
                        personViewHolder.tvTradeNumber.setText(item.getOrder_id());
                    } else {
                        personViewHolder.tvTradeNumber.setVisibility(View.GONE);
                        personViewHolder.tvTradeNumberName.setVisibility(View.GONE);
                    }
                } else {
                    personViewHolder.tvTradeNumber.setVisibility(View.GONE);
                    personViewHolder.tvTradeNumberName.setVisibility(View.GONE);
                }

                personViewHolder.tvTradeTime.setText(item.getTime());
                personViewHolder.tvTradeTitle.setText(item.getTitle());
                // Replaces any listener left by an earlier item on this recycled row and captures
                // the current item.
                personViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows with no order id or a zero amount do nothing on tap.
                        if (item.getOrder_id() != null && Float.parseFloat(item.getMoney()) != 0) {
                            Intent intent = new Intent();
                            // Types 1 and 2 pick the order or the refund screen by log type, types
                            // 3 and 4 ignore log type, and any other type or log type opens
                            // nothing.
                            switch (item.getOrder_type()) {
                                case "1":
                                    if (item.getLog_type().equals("1")) {
                                        intent.putExtra("id", item.getOrder_id());
                                        intent.putExtra("type", "5");
                                        intent.setClass(mContext, OrderListDetailActivity.class);
                                        startActivity(intent);
                                    } else if (item.getLog_type().equals("2")) {
                                        intent.putExtra("refund_id", item.getOrder_id());
                                        intent.setClass(mContext, OrderWorkRefundInfoActivity.class);
                                        startActivity(intent);
                                    }
                                    break;
                                case "2":
                                    if (item.getLog_type().equals("1")) {
                                        intent.putExtra("order_id", item.getOrder_id());
                                        intent.setClass(mContext, PurchaseDetailActivity.class);
                                        startActivity(intent);
                                    } else if (item.getLog_type().equals("2")) {
                                        intent.putExtra("refund_id", item.getOrder_id());
                                        intent.setClass(mContext, SourceCenterOrderRefundInfoActivity.class);
                                        startActivity(intent);
                                    }
                                    break;
                                case "3":
                                    intent.putExtra("order_id", item.getOrder_id());
                                    intent.setClass(mContext, PurchaseDetailActivity.class);
                                    startActivity(intent);
                                    break;
                                case "4":
                                    intent.putExtra("order_id", item.getOrder_id());
                                    intent.setClass(mContext, PhoneTradeActivity.class);
                                    startActivity(intent);
                                    break;

                            }
                        }
                    }
                });


            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            // Never called for a header here, since the adapter has no header rows.
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }


        /**
         * Its fields are package-private so the binder can assign them when the constructor calls
         * ButterKnife.bind.
         */
        public class PersonViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.linearForListItemTrade)
            LinearLayout linearLayout;
            @Bind(R.id.tvTradeNumberForTradeListItem)
            TextView tvTradeNumber;
            @Bind(R.id.tvTradeTimeForTradeListItem)
            TextView tvTradeTime;
            @Bind(R.id.tvTradeMoneyForTradeListItem)
            TextView tvTradeMoney;
            @Bind(R.id.tvTradeTitleForTradeListItem)
            TextView tvTradeTitle;
            @Bind(R.id.tvTradeNumberNameForTradeListItem)
            TextView tvTradeNumberName;

            public PersonViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }


    }

}
