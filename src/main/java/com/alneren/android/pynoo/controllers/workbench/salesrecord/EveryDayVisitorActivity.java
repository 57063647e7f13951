/*
 * Shows a scrollable, paged list of per-day sales records (a date and a number) fetched from the
 * server with ApiOrderRequest.getSaleTotalByDay, using type "3" and pages of 20. onCreate sets up
 * the list and makes the first request. Swipe-to-refresh and load-more only change mPageIndex and
 * post message 0 to the handler, which calls bindData. bindData sends mPageIndex as the start
 * offset, and its callback appends the parsed items to mSalesItemArray, which the inner adapter
 * reads directly. The end of the data is detected from a short or empty page, which turns
 * load-more off.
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

public class EveryDayVisitorActivity extends YCBaseFragmentActivity {
        SalesListAdapter adapter;
        private UltimateRecyclerView recyclerView;
        private MaterialDialog dialog;

        /**
         * Item offset sent as the request's start position rather than a page number: 0 means the
         * first page (refresh), and load-more sets it to the number of items already held, so
         * after two full pages of 20 the next request starts at 40.
         */
        public int mPageIndex = 0;
        /**
         * Backing list shared by the adapter and the network callback; it is cleared only when a
         * non-empty first page arrives, so old rows stay visible while a refresh is in flight.
         */
        public ArrayList<SalesItem> mSalesItemArray = new ArrayList<>();
        /**
         * Kept so the anonymous callbacks can reach the Activity for the finishing check and for
         * hiding the dialog.
         */
        private Activity activity = this;
        /**
         * Created on the UI thread, so bindData runs on the main looper even when a delayed
         * message triggers it; message code 0 is the only one handled and others are ignored.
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
         * Requests one page starting at mPageIndex and returns at once; all list, adapter,
         * empty-view and load-more updates happen later in the callback.
         */
        private void bindData() {
                // The offset is copied before the asynchronous call, so the value sent is the one
                // current at request time.
                int pageIndex = mPageIndex;
                // The blocking progress dialog appears only for the very first load; refreshes and
                // load-more rely on the list's own indicators instead.
                if (mSalesItemArray.size() == 0 && mPageIndex == 0) {
                        dialog = SystemUtil.isShowDialog(dialog, mContext);
                }
                ApiOrderRequest.getSaleTotalByDay(mContext, "3", pageIndex, 20, new
                        ICHttpManager.HttpServiceRequestCallBack() {
                                @Override
                                public void onFailure(Object msgCode, Object msgDesc) {
                                        dialog.dismiss();
                                        // RESULT_FIRST_USER marks the failure for an Activity that
                                        // started this one for a result.
                                        setResult(RESULT_FIRST_USER);
                                        String errStr = null;
                                        // msgDesc is cast to a JSONObject and its "message" field
                                        // is read; when msgDesc is null, the error dialog is shown
                                        // with a null message.
                                        if (msgDesc != null) {
                                                errStr = ((JSONObject) msgDesc)
                                                        .optString("message");
                                        }
                                        // Showing a dialog on a finishing Activity would fail
                                        // because its window is going away, so in that case the
                                        // error is dropped.
                                        if (!activity.isFinishing()) {
                                                SystemUtil.showMtrlDialog(
                                                        mContext,
                                                        getString(R.string.error_get_message_failed),
                                                        errStr);
                                        }
                                }

                                @Override
                                public void onSuccess(Object result, Object response) {
                                        SystemUtil.HideDialog(dialog, activity);

                                        JSONArray data = (JSONArray) response;
                                        // optJSONObject(0) is null for an empty array, or when the
                                        // first element is not an object; either case is treated
                                        // as no more data.
                                        if (data.optJSONObject(0) == null) {
                                                refreshAdapter();
                                                // Beyond the first page this means the previous page
                                                // was exactly full, so load-more is switched off; on
                                                // the first page the empty view is shown instead.
                                                if (mPageIndex != 0) {
                                                        recyclerView.disableLoadmore();
                                                }
                                                if (mPageIndex == 0) {
                                                        recyclerView.showEmptyView();
                                                }
                                                return;
                                        }
                                        // A non-empty first page replaces the list, which is how
                                        // pull-to-refresh discards the old rows.
                                        if (mPageIndex == 0) {
                                                mSalesItemArray.clear();
                                        }

                                        // The anonymous TypeToken subclass keeps the generic
                                        // element type, so Gson builds SalesItem objects rather
                                        // than generic maps.
                                        Type type = new TypeToken<List<SalesItem>>() {
                                        }.getType();
                                        List<SalesItem> array = ICGson.getInstance().fromJson(response.toString(), type);
                                        mSalesItemArray.addAll(array);
                                        refreshAdapter();
                                        // A full page of 20 means more rows may exist, so the
                                        // load-more footer is set up again; a shorter page, for
                                        // example 7 items, ends paging.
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
                setContentView(R.layout.activity_every_day_visitor);

                if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(getString(R.string.title_activity_every_day_visitor));
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                // The list must be initialised before the first request, because the response
                // callback dereferences recyclerView.
                initRecyclerView();
                bindData();
        }

        private void initRecyclerView() {
                recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
                // Load-more starts enabled; bindData turns it off again when a short or empty page
                // comes back.
                recyclerView.enableLoadmore();

                // linear layout manger

                LinearLayoutManager manger = new LinearLayoutManager(mContext);

                recyclerView.setLayoutManager(manger);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setVerticalScrollBarEnabled(true);
                recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                                // Refresh waits 500 ms here and the handler message adds another
                                // 500 ms, so the request goes out about one second after the pull.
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
                                // The next request starts right after the last held item, for
                                // example at 20 after one full page.
                                mPageIndex = mSalesItemArray.size();
                                handler.sendEmptyMessageDelayed(0, 500);

                        }
                });
        }

        /**
         * Creates and attaches the adapter on the first call only; later calls just notify it that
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
         * Has no list of its own and reads mSalesItemArray directly, so it shows whatever the
         * Activity has appended; it supplies no headers.
         */
        private class SalesListAdapter extends UltimateViewAdapter {
                @Override
                public int getAdapterItemCount() {
                        return mSalesItemArray.size();
                }

                @Override
                public RecyclerView.ViewHolder getViewHolder(View view) {
                        // Plain holder for views the base adapter supplies itself, such as its
                        // load-more view; data rows get a PersonViewHolder from
                        // onCreateViewHolder.
                        return new UltimateRecyclerviewViewHolder(view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        // Positions at or past the data size belong to views the base adapter
                        // adds, such as the load-more footer, and are left untouched; the cast
                        // below is valid only for data rows.
                        if (position < mSalesItemArray.size()) {
                                final SalesItem forumListDetailInfo = mSalesItemArray.get(position);
                                final PersonViewHolder phViewHolder = (PersonViewHolder) holder;

                                phViewHolder.dateText.setText(forumListDetailInfo.getDate());
                                phViewHolder.numText.setText(forumListDetailInfo.getNum());

                        }
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                        // Inflating without a parent drops the root's XML layout params, so full
                        // width and content height are set explicitly.
                        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                          .self_vw_workbench_tool_salesrecord_dailyorder_list_dailylist_item_odd, null);
                        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        return new PersonViewHolder(v);
                }

                @Override
                public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                        // No header views are used, so this returns nothing and every row shares
                        // header id 0.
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
                 * Looks up the date and count text views once per row view, so binding only has to
                 * set text.
                 */
                protected class PersonViewHolder extends RecyclerView.ViewHolder {
                        TextView dateText;
                        TextView numText;

                        public PersonViewHolder(View itemView) {
                                super(itemView);
                                dateText = (TextView) itemView.findViewById(R.id
                                  .tvDateForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd);
                                numText = (TextView) itemView.findViewById(R.id
                                  .tvDataForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd);
                        }
                }
        }

}
