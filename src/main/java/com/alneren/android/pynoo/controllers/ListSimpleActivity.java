/*
 * Shows a pull-to-refresh, paged list of Cart items fetched by the chain-store ad request, with a
 * share menu that appears only when the response provides one. onCreate binds the views,
 * configures the recycler in initViews and starts the first loadData. Later loads come from the
 * recycler's refresh and load-more callbacks, which set the shared refreshing flag before calling
 * loadData. loadData derives the page offset from that flag and the list size, and its success
 * callback merges the response into carts, which CartsAdapter reads for its row count.
 */
package com.alneren.android.pynoo.controllers;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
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

/**
 * 列表(列表)
 */
public class ListSimpleActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback {
    @Bind(R.id.tool_bar)
    Toolbar toolbar;
    @Bind(R.id.recycler_view)
    ICRecyclerView recyclerView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.empty_view)
    TextView emptyView;
    /**
     * Set to true by the refresh callback and to false by the load-more callback; loadData reads
     * it to restart at offset 0 or to continue after the loaded items. It is false before any
     * callback, so the first load appends to an empty list.
     */
    private boolean refreshing;
    /**
     * Offset sent with the latest request; onSuccess compares it with 0 to decide whether to clear
     * carts or show the empty view.
     */
    int pageOffset;
    /**
     * total_count from the latest response; once carts holds at least this many items, the
     * recycler shows its no-more-data footer.
     */
    private int totalCount;
    /**
     * The share object from the latest response, or null when it is absent; it gates the options
     * menu and supplies the texts passed to ShareUtil.
     */
    private JSONObject shareInfo;

    /**
     * Backing list for CartsAdapter; a first-page response replaces it and later pages append to
     * it.
     */
    private List<Cart> carts = new ArrayList<>();

    @Override
    protected void bindParam(Bundle savedInstanceState) {

        if (null != savedInstanceState) {
            savedInstanceState.getString("category_id");
        }
        Uri uri = getIntent().getData();
        if (null != uri) {
            if (uri.getHost().equals("loanWap")) {
                //来自Wap的跳转
                uri.getQueryParameter("category_id");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_columns);
        ButterKnife.bind(this);

        initViews();

        loadData();
    }

    /**
     * Inflates the menu only after a response has supplied shareInfo, and returning false keeps
     * the menu hidden. onSuccess calls invalidateOptionsMenu, so this method runs again with the
     * new value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (null != shareInfo) {
            getMenuInflater().inflate(R.menu.menu_account, menu);
            return super.onCreateOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the URL, title, content and picture fields of shareInfo to ShareUtil; optString gives
     * an empty string for any absent key.
     */
    @Override
    public void onSelectedShareItem(SharePopupWindow sharePopupWindow, int position) {
        ShareUtil.shareToSocial(mContext, sharePopupWindow, position,
                shareInfo.optString("share_url"),
                shareInfo.optString("share_title"),
                shareInfo.optString("share_content"),
                shareInfo.optString("share_pic"));
    }

    private void initViews() {
        setSupportActionBar(toolbar);
        // The spinner starts at once because onCreate begins the first load right after initViews.
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setAdapter(new CartsAdapter());
        // Vertical scrolling is blocked while the refresh spinner shows, so the list cannot move
        // during a reload.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return !swipeRefreshLayout.isRefreshing();
            }
        });
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext,
                1, false, true));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView.setEnableLoadMore(true);
        recyclerView.setActionHandler(new ICRecyclerView.RecyclerActionHandler() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Both handlers wait 500 ms and set refreshing just before loadData, because
                // loadData reads the flag to pick the offset.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = false;
                        loadData();
                    }
                }, 500);

            }

            @Override
            public void onRefresh() {
                super.onRefresh();
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = true;
                        loadData();
                    }
                }, 500);
            }
        });
    }

    private void loadData() {
        // The blocking progress dialog appears only while the list is empty, as on the first load.
        // Otherwise progressDialog is null and the swipe or load-more indicator is the only
        // feedback.
        final MaterialDialog progressDialog = carts.size() == 0 ? SystemUtil.showMtrlProgress(mContext) : null;
        // Example: with 20 items loaded, load-more requests offset 20, while a refresh requests 0
        // and later replaces the list.
        pageOffset = refreshing ? 0 : carts.size();
        ApiChainStoreRequest.getChainStoreAD(mContext, String.valueOf(pageOffset), new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object tag, Object result) {
                SystemUtil.closeDialog(ListSimpleActivity.this, progressDialog);
                swipeRefreshLayout.setRefreshing(false);
                SystemUtil.showFailureDialog(mContext, result);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                SystemUtil.closeDialog(ListSimpleActivity.this, progressDialog);
                swipeRefreshLayout.setRefreshing(false);
                SystemUtil.closeDialog(ListSimpleActivity.this, progressDialog);
                // A null result on the first page shows the empty view; on later pages the list is
                // just redrawn as it was.
                if (result == null) {
                    if (pageOffset == 0) {
                        recyclerView.showEmptyView(true);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        return;
                    }
                }

                if (result == null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
                // The result is cast to a JSONObject that carries total_count, a columns array and
                // an optional share object.
                JSONObject jsonObject = (JSONObject) result;
                totalCount = jsonObject.optInt("total_count");
                JSONArray items = jsonObject.optJSONArray("columns");
                shareInfo = jsonObject.optJSONObject("share");
                invalidateOptionsMenu();
                List<Cart> tmpList = ICGson.getInstance().fromJson(items.toString(),
                        new TypeToken<List<Cart>>() {
                        }.getType());
                // Clearing only after a successful first-page response keeps the old items on
                // screen during a refresh.
                if (pageOffset == 0) {
                    carts.clear();
                }
                carts.addAll(tmpList);
                recyclerView.getAdapter().notifyDataSetChanged();

                // Example: with total_count 45, holding 40 items shows the load-more footer; the
                // next page brings the count to 45 and shows no-more-data.
                if (carts.size() >= totalCount) {
                    recyclerView.showNoMoreData();
                } else {
                    recyclerView.showLoadMore();
                }

            }
        });
    }

    /**
     * Row adapter over carts. ICRecyclerAdapter's basic count and type methods describe the data
     * rows, and every position uses the single view type 0.
     */
    public class CartsAdapter extends ICRecyclerAdapter {


        /**
         * Holds the image and title views of one row, which ButterKnife binds in the constructor.
         */
        class ColumnViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.imageView)
            SimpleDraweeView imageView;
            @Bind(R.id.tvTitle)
            TextView tvTitle;

            ColumnViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        @Override
        public int getBasicItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates list_item_account without attaching it, leaving attachment to the
            // RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_account, parent, false);
            return new ColumnViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ColumnViewHolder) {
                ColumnViewHolder columnViewHolder = (ColumnViewHolder) holder;
                Cart cart = carts.get(position);
            }
        }

        /**
         * The row count tracks carts, so each change to carts is followed by notifyDataSetChanged
         * to keep the adapter in step.
         */
        @Override
        public int getBasicItemCount() {
            return carts.size();
        }
    }

}
