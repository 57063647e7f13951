/*
 * Shows a paged, pull-to-refresh list of Cart entries fetched by the chain-store ad request.
 * onCreateView binds the views, configures the recycler view and starts the first load. The
 * recycler's load-more and refresh actions call loadData after a 500 ms delay, with isRefresh
 * choosing whether the request offset is zero or the current item count. The response callback
 * either replaces or extends items, which the inner adapter reads directly, and it records the
 * share info used when a share target is picked.
 */
package com.alneren.android.pynoo.controllers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.view.decoration.DividerItemDecoration;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.models.Cart;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.ShareUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListSimpleFragment extends YCBaseFragment implements SharePopupWindow.ShareCallback {

    @Bind(R.id.recycler_view)
    ICRecyclerView recyclerView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.empty_view)
    TextView emptyView;

    /**
     * Rows shown by UUAdapter, read directly by its count and bind methods; cleared only when a
     * response arrives for offset 0, otherwise each page is appended.
     */
    private List<Cart> items = new ArrayList<>();
    /**
     * Server-reported total from total_count; a missing field reads as 0, which counts any number
     * of items as complete and shows the no-more-data footer.
     */
    private int totalCount;
    /**
     * Share payload from the latest successful response; it stays null until then, and
     * onSelectedShareItem ignores picks while it is null.
     */
    private JSONObject shareInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_quality_columns, container, false);
        // Binding must come before setupRecyclerView and loadData, because both of them use the
        // bound fields.
        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);

        setupRecyclerView();
        loadData();
        return view;
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow window, int index) {
        if (shareInfo == null) {
            return;
        }
        // optString yields empty text for a missing key, so a share object with some keys absent
        // still reaches ShareUtil.
        ShareUtil.shareToSocial(mContext, window, index, shareInfo.optString("share_url"), shareInfo.optString("share_title"), shareInfo.optString("share_content"), shareInfo.optString("share_pic"));
    }

    @Override
    public void setArguments(Bundle bundle) {
        String title = bundle.getString("");
        super.setArguments(bundle);
    }


    private void setupRecyclerView() {
        // The spinner is turned on before the first load; together with the layout manager below,
        // it keeps the list from scrolling until a response turns refreshing off.
        swipeRefreshLayout.setRefreshing(true);

        recyclerView.setAdapter(new UUAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is blocked for as long as the swipe layout reports
                // refreshing, including while a pull-to-refresh request is in flight.
                boolean canScroll = !swipeRefreshLayout.isRefreshing();
                return canScroll;
            }
        });

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, 1, false, true);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView.setEnableLoadMore(true);
        recyclerView.setActionHandler(new ICRecyclerView.RecyclerActionHandler() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // After 500 ms, loads the next page with isRefresh false, so the offset becomes
                // the current item count.
                recyclerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isRefresh = false;
                        loadData();
                    }
                }, 500);
            }

            @Override
            public void onRefresh() {
                super.onRefresh();
                // After 500 ms, reloads from offset 0; the callback then clears items before
                // adding the new page.
                recyclerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isRefresh = true;
                        loadData();
                    }
                }, 500);
            }
        });
    }

    /**
     * Offset of the most recent request; the callbacks read this field rather than a copy, so they
     * see whatever the latest loadData call set.
     */
    int pageOffset;
    /**
     * False by default, so the first load from onCreateView uses items.size(), which is 0 while
     * the list is empty.
     */
    private boolean isRefresh;

    private void loadData() {
        // only show a progress dialog when nothing is loaded yet
        final MaterialDialog loadingDialog = items.size() == 0 ? SystemUtil.showMtrlProgress(mContext) : null;
        // Example: with 20 items loaded, a load-more request sends "20", while a refresh sends
        // "0".
        pageOffset = isRefresh ? 0 : items.size();

        ApiChainStoreRequest.getChainStoreAD(mContext, String.valueOf(pageOffset), new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object requestParams, Object responseString) {
                SystemUtil.closeDialog(mContext, loadingDialog);
                swipeRefreshLayout.setRefreshing(false);
                SystemUtil.showFailureDialog(mContext, responseString);
            }

            @Override
            public void onSuccess(Object requestParams, Object responseString) {
                SystemUtil.closeDialog(mContext, loadingDialog);
                swipeRefreshLayout.setRefreshing(false);
                // A null body at offset 0 shows the empty view; at a later offset the items
                // already shown are kept and only the adapter is notified, leaving the footer as
                // it was.
                if (responseString == null && pageOffset == 0) {
                    recyclerView.showEmptyView(true);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
                if (responseString == null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
                JSONObject jsonObject = (JSONObject) responseString;
                totalCount = jsonObject.optInt("total_count");
                JSONArray jsonArray = jsonObject.optJSONArray("columns");

                shareInfo = jsonObject.optJSONObject("share");

                // Parses the columns array into Cart objects through Gson, using a TypeToken so
                // the generic list type is kept.
                List<Cart> myItems = ICGson.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<Cart>>() {
                }.getType());

                // Clearing only for offset 0 makes a refresh replace the list, while load-more
                // appends to it.
                if (pageOffset == 0) {
                    items.clear();
                }
                items.addAll(myItems);
                recyclerView.getAdapter().notifyDataSetChanged();

                // Example: with total_count 45 and a server returning 20 per page, load-more shows
                // after 20 and after 40 items, and no-more-data shows once 45 are present.
                if (items.size() >= totalCount) {
                    recyclerView.showNoMoreData();
                } else {
                    recyclerView.showLoadMore();
                }
            }
        });
    }

    /**
     * Adapter over items with a single view type 0; each row is inflated from list_item_account
     * and wrapped in a ColumnViewHolder.
     */
    public class UUAdapter extends ICRecyclerAdapter {

        @Override
        public int getBasicItemCount() {
            return items.size();
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ColumnViewHolder) {
                ColumnViewHolder viewHolder = (ColumnViewHolder) holder;
                Cart mColumn = items.get(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_account, parent, false);
            return new ColumnViewHolder(view);
        }

        @Override
        public int getBasicItemViewType(int position) {
            return 0;
        }


        /**
         * Holds one row's image and title views, which ButterKnife binds from the row view in the
         * constructor.
         */
        class ColumnViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.imageView)
            SimpleDraweeView imageView;
            @Bind(R.id.tvTitle)
            TextView tvTitle;

            ColumnViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
