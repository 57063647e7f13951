/*
 * Lists per-day sales totals fetched page by page from ApiOrderRequest.getSaleTotalByDay, with
 * type "1" and a page size of 20. onCreate builds the list and loads the first page.
 * Swipe-to-refresh resets mPageIndex to 0 and load-more sets it to the number of held items; each
 * then posts message 0, so the handler calls bindData. The request callback merges results into
 * mSalesItemArray, which the inner adapter reads directly, advances mPageIndex to the new item
 * count, and turns load-more off once a page comes back short or empty.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTransactionListActivity extends YCBaseFragmentActivity {

    SalesListAdapter adapter;
    private UltimateRecyclerView recyclerView;
    private MaterialDialog dialog;
    /**
     * Start offset of the next request counted in items, not pages: 0 reloads from the top, and
     * after a successful page it becomes the item count, for example 40 after two full pages.
     */
    public int mPageIndex = 0;

    /**
     * Shared by the adapter and the response callback; it is cleared only when a non-empty first
     * page arrives.
     */
    public ArrayList<SalesItem> mSalesItemArray = new ArrayList<>();
    private Activity activity = this;
    /**
     * Created on the UI thread, so delayed messages run bindData on the main looper; only message
     * 0 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bindData();
                    break;
            }
        }

    };

    /**
     * Fetches the page at mPageIndex asynchronously; the list, the empty view and the load-more
     * state are all updated in the callback.
     */
    private void bindData() {
        int pageIndex = mPageIndex;
        // The progress dialog is shown only for the initial load, while nothing is listed yet.
        if (mSalesItemArray.size() == 0 && mPageIndex == 0) {
            dialog = SystemUtil.isShowDialog(dialog, mContext);
        }
        ApiOrderRequest.getSaleTotalByDay(mContext, "1", pageIndex, 20, new
                ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onFailure(Object msgCode, Object msgDesc) {
                        dialog.dismiss();
                        // Reports the failure to a caller that started this Activity for a result.
                        setResult(RESULT_FIRST_USER);
                        String errStr = null;
                        // The error text is the "message" field of the JSONObject description, or
                        // null when no description is given.
                        if (msgDesc != null) {
                            errStr = ((JSONObject) msgDesc)
                                    .optString("message");
                        }
                        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errStr);

                    }

                    @Override
                    public void onSuccess(Object result, Object response) {
                        SystemUtil.HideDialog(dialog, activity);

                        JSONArray data = (JSONArray) response;
                        // An empty array makes optJSONObject(0) return null; the first page then
                        // shows the empty view, and paging stops in every case.
                        if (data.optJSONObject(0) == null) {
                            refreshAdapter();
                            if (mPageIndex == 0) {
                                recyclerView.showEmptyView();
                            }
                            recyclerView.disableLoadmore();
                            return;
                        }
                        // A non-empty first page replaces the old rows, which is how refresh
                        // discards them.
                        if (mPageIndex == 0) {
                            mSalesItemArray.clear();
                        }
                        // Hides an empty view that an earlier empty response may have shown.
                        recyclerView.hideEmptyView();
                        // The anonymous TypeToken keeps the generic element type, so Gson builds
                        // SalesItem objects.
                        Type type = new TypeToken<List<SalesItem>>() {
                        }.getType();
                        List<SalesItem> array = ICGson.getInstance().fromJson(response.toString(), type);
                        mSalesItemArray.addAll(array);
                        // Advances the offset to the item count, so the next request continues
                        // after the last row.
                        mPageIndex = mSalesItemArray.size();
                        refreshAdapter();
                        // Only a full page of 20 re-arms load-more; a page of 12, for example,
                        // ends paging.
                        if (array.size() >= 20) {
                            SystemUtil.setLoadMoreView(mContext, recyclerView);
                        } else {
                            recyclerView.disableLoadmore();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_transaction_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_order_transaction_list));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The list must exist before the first request, because the callback uses recyclerView.
        initRecyclerView();
        bindData();
    }

    private void initRecyclerView() {

        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.enableLoadmore();

        // linear layout manger

        LinearLayoutManager manger = new LinearLayoutManager(mContext);

        recyclerView.setLayoutManager(manger);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh waits 500 ms here plus 500 ms in the handler, so the request goes out
                // about one second after the pull.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageIndex = 0;
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);


            }
        });

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Load-more starts right after the last held item.
                mPageIndex = mSalesItemArray.size();
                handler.sendEmptyMessageDelayed(0, 500);

            }
        });
    }

    /**
     * Attaches a new adapter on the first call only; later calls just notify it that
     * mSalesItemArray changed.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SalesListAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    protected void bindParam(Bundle savedInstanceState) {

    }

    /**
     * Has no list of its own and reads mSalesItemArray directly; it supplies no headers.
     */
    protected class SalesListAdapter extends UltimateViewAdapter {
        @Override
        public int getAdapterItemCount() {
            return mSalesItemArray.size();
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions past the data, such as the base adapter's load-more footer, are skipped;
            // the cast below is valid only for data rows.
            if (position < mSalesItemArray.size()) {
                final SalesItem forumListDetailInfo = mSalesItemArray.get(position);
                final PersonViewHolder phViewHolder = (PersonViewHolder) holder;

                phViewHolder.dateText.setText(forumListDetailInfo.getDate());
                phViewHolder.numText.setText(forumListDetailInfo.getNum());

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflating without a parent drops the XML layout params, so width and height are set
            // explicitly.
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.self_vw_workbench_tool_salesrecord_dailyorder_list_dailylist_item_odd, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(v);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // No header views are used; every row shares header id 0.
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        /**
         * Looks up the date and count text views once per row view.
         */
        protected class PersonViewHolder extends RecyclerView.ViewHolder {
            TextView dateText;
            TextView numText;

            public PersonViewHolder(View itemView) {
                super(itemView);
                dateText = (TextView) itemView
                        .findViewById(R.id.tvDateForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd);
                numText = (TextView) itemView
                        .findViewById(R.id.tvDataForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd);
            }
        }
    }
}
