/*
 * Lists sales records, each a date and a number, in a pull-to-refresh list that loads more as it
 * scrolls. bindData requests up to 20 records starting at offset mPageIndex and adds them to
 * mSalesItemArray, which the inner adapter reads directly. updateAdapter attaches the adapter once
 * and only notifies it afterwards. Pull-to-refresh resets the offset to 0, so the list is
 * replaced, while load-more sets the offset to the current item count. Both reach bindData through
 * refreshHandler after a delay.
 */
package com.alneren.android.pynoo.controllers.workbench.salesrecord;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.SalesItem;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiOrderRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionMoneyActivity extends YCBaseFragmentActivity {

    /**
     * Kept as a field so the anonymous callback can pass this activity to HideDialog.
     */
    private Activity hostActivity = this;
    private MaterialDialog progressDialog;
    /**
     * A record offset rather than a page number: 0 for the first load and for refresh, the current
     * list size for load-more. It is sent as skip.
     */
    public int mPageIndex = 0;
    private UltimateRecyclerView ultimateRecyclerView;
    SalesListAdapter salesListAdapter;
    /**
     * Holds every loaded record; the adapter reads it directly for its count and for binding.
     */
    public ArrayList<SalesItem> mSalesItemArray = new ArrayList<>();

    /**
     * Loads one batch of 20 records, with the fixed argument "2", starting at mPageIndex. The
     * progress dialog opens only when the list is empty and the offset is 0, so refresh and
     * load-more rely on the list's own indicators.
     */
    private void bindData() {
        int skip = mPageIndex;
        if (mSalesItemArray.size() == 0 && mPageIndex == 0) {
            // 显示 progress dialog
            progressDialog = SystemUtil.isShowDialog(
                    (MaterialDialog) progressDialog, mContext);
        }
        ApiOrderRequest.getSaleTotalByDay(mContext, "2", skip, 20
                , new ICHttpManager.HttpServiceRequestCallBack() {

                    @Override
                    public void onSuccess(Object statusCode, Object object) {

                        ultimateRecyclerView.setRefreshing(false);
                        SystemUtil.HideDialog((MaterialDialog) progressDialog, hostActivity);
                        // An empty array yields null here. The list is redrawn, the empty view
                        // appears only for the first batch, and load-more is switched off.
                        JSONObject resultObj = ((JSONArray) object).optJSONObject(0);
                        if (resultObj == null) {
                            updateAdapter();
                            if (mPageIndex == 0) {
                                ultimateRecyclerView.showEmptyView();
                            }
                            ultimateRecyclerView.disableLoadmore();
                            return;
                        }

                        // 只在加载第一页时清理
                        if (mPageIndex == 0) {
                            mSalesItemArray.clear();
                        }

                        ultimateRecyclerView.hideEmptyView();

                        TypeToken<List<SalesItem>> typeToken
                                = new TypeToken<List<SalesItem>>() {
                        };
                        // Gson parses the whole array into SalesItem objects, not just the first
                        // element checked above.
                        List<SalesItem> salesItems = ICGson.getInstance().fromJson(
                                object.toString(), typeToken.getType()
                        );

                        mSalesItemArray.addAll(salesItems);

                        updateAdapter();

                        // A full batch of 20 keeps the load-more view; a shorter batch ends
                        // paging. Example: the first load returns 20, load-more sends skip 20 and
                        // gets 5, the list holds 25 and load-more is disabled.
                        if (salesItems.size() >= 20) {
                            SystemUtil.setLoadMoreView(mContext, ultimateRecyclerView);
                        } else {
                            ultimateRecyclerView.disableLoadmore();
                        }
                    }

                    @Override
                    public void onFailure(Object statusCode, Object object) {
                        ultimateRecyclerView.setRefreshing(false);
                        progressDialog.dismiss();
                        setResult(1);
                        // A null error body gives a null message. Otherwise the server's "message"
                        // field is shown, or an empty string if it is absent.
                        JSONObject errorObject = (null != object)
                                ? ((JSONObject) object) : null;
                        String errorMessageString = (null != errorObject)
                                ? errorObject.optString("message") : null;
                        // 显示错误对话框
                        SystemUtil.showMtrlDialog(mContext
                                , getString(R.string.error_get_message_failed)
                                , errorMessageString);
                    }
                });
    }

    @Override
    protected void bindParam(Bundle extraData) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_money);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_transaction_money));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initRecyclerView();
        bindData();
    }

    private void initRecyclerView() {
        ultimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        ultimateRecyclerView.enableLoadmore();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        ultimateRecyclerView.setLayoutManager(layoutManager);
        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ultimateRecyclerView.setVerticalScrollBarEnabled(true);
        // A pull waits 500 ms, resets the offset, then sends a message delayed another 500 ms, so
        // bindData runs about a second after the pull.
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //执行刷新
                        mPageIndex = 0;
                        refreshHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });

        // 实现上拉加载更多的回调
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // The offset equals the number of items already loaded, for example 40 after two
                // full batches.
                mPageIndex = mSalesItemArray.size();
                refreshHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    /**
     * Built when the activity is constructed, so it posts to that thread's looper. Message 0 is
     * the only one handled, and it triggers bindData.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindData();
            }
        }
    };

    /**
     * The first call attaches the adapter; later calls only notify it, since it reads
     * mSalesItemArray itself.
     */
    private void updateAdapter() {
        if (salesListAdapter == null) {
            salesListAdapter = new SalesListAdapter();
            ultimateRecyclerView.setAdapter(salesListAdapter);
        } else {
            salesListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over mSalesItemArray with no headers: the header holder is null and every header id
     * is 0.
     */
    private class SalesListAdapter extends UltimateViewAdapter {

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public int getAdapterItemCount() {
            return mSalesItemArray.size();
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // 如果 position 小于销售记录总数，显示销售记录内容
            if (position < mSalesItemArray.size()) {
                SalesItem salesItem = mSalesItemArray.get(position);
                PersonViewHolder personViewHolder = (PersonViewHolder) holder;
                // 填充数据
                personViewHolder.dateText.setText(salesItem.getDate());
                personViewHolder.numText.setText(salesItem.getNum());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The row is inflated without a parent, so its root layout params are dropped; they
            // are set here to full width and content height.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.self_vw_workbench_tool_salesrecord_dailyorder_list_dailylist_item_odd,
                    null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(view);
        }

        protected class PersonViewHolder extends RecyclerView.ViewHolder {
            TextView dateText;
            TextView numText;

            public PersonViewHolder(View itemView) {
                super(itemView);
                // The row's date and number labels, looked up once per holder.
                dateText = (TextView) itemView.findViewById(R.id.tvDateForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd);
                numText = (TextView) itemView.findViewById(R.id.tvDataForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd);
            }
        }
    }
}
