/*
 * Searches the goods of one chain store and shows them in a paged list with pull-to-refresh, where
 * each row offers add-to-cart, sharing and a detail screen. The search button calls loadGoods
 * directly. Pull-to-refresh and load-more go through loadHandler with a delay. All three paths
 * read the shared fields keyword, pageOffset and refreshing. Results build up in goodsList, which
 * the adapter reads as it stands, and setStoreAdapter creates the adapter once and afterwards only
 * notifies it. Sharing stores the tapped row in selectedIndex; the popup then calls
 * onSelectedShareItem, which builds its parameters from that row.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.CartPopupWindow;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.models.SourceCenterProductDetail;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.StoresGoods;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.ShareUtil;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSearchActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback,
        PlatformActionListener {
    // region 变量
    private EditText searchEditText;
    /**
     * Store whose goods are searched, taken from the "store" extra and passed on to the detail
     * screen. loadGoods reads its id, so it must be set before any search.
     */
    private Stores store;
    private UltimateRecyclerView recyclerView;
    /**
     * Used inside the network callbacks to check isFinishing before a dialog is dismissed.
     */
    private Activity activity;
    /**
     * Dialog returned by ShareUtil for some share targets; onResume closes it if it is still
     * showing when the screen comes back to the foreground.
     */
    private MaterialDialog shareDialog;
    /**
     * Shown only for loads started from the search button, when refreshing is false; list gestures
     * rely on the list's own refresh indicator instead.
     */
    private MaterialDialog progressDialog;
    protected GoodsListAdapter mStoreListAdapter;
    /**
     * Row panel opened most recently by ivMore, so that opening another row's panel can close this
     * one first.
     */
    private View lastMoreView;
    /**
     * Every row loaded so far, in the order the pages arrived. The adapter, the share builder and
     * the row click handler all index into it.
     */
    private List<StoresGoods> goodsList = new ArrayList<>();
    /**
     * Offset sent with the request. It is 0 for a new search or a refresh; otherwise it is the
     * number of rows already held, so after 20 rows the next request starts at 20 and appends.
     */
    private int pageOffset = 0;
    /**
     * Set when a row's share button is tapped and read later by buildShareParams.
     */
    private int selectedIndex = 0;
    /**
     * Last text searched from the button; refresh and load-more search this again instead of
     * reading the edit box.
     */
    private String keyword = "";
    /**
     * True when the load comes from a list gesture, which keeps the progress dialog from showing.
     */
    private boolean refreshing = false;
    // endregion

    @Override
    protected void bindParam(Bundle params) {
        // If the "store" key is missing, store stays null.
        if (params != null) {
            if (params.containsKey("store")) {
                store = (Stores) params.getSerializable("store");
            }
        }
    }

    /**
     * The share platform's callbacks only report the outcome as a toast.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        SystemUtil.showToast(mContext, getString(R.string.share_cancel));
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        SystemUtil.showToast(mContext, getString(R.string.share_success));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_search);
        activity = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_search));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        SystemUtil.showToast(mContext, getString(R.string.share_error));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow window, int shareTo) {
        window.dismiss();

        // Targets 1, 2, 4 and 5 go through ShareUtil, and the dialog it returns is kept in
        // shareDialog. Target 3 opens a separate activity with the parameters as an extra. Any
        // other value only closes the popup.
        switch (shareTo) {
            case 1:
            case 2:
                shareDialog = ShareUtil.shareToSocial(mContext, buildShareParams(shareTo), window, shareTo);
                break;
            case 3:
                Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
                intent.putExtra("shareParams", buildShareParams(shareTo));
                startActivityForResult(intent, 1105);
                window.dismiss();
                break;
            case 4:
            case 5:
                shareDialog = ShareUtil.shareToSocial(mContext, buildShareParams(shareTo), window, shareTo);
                break;
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls only notify it. This works
     * because the adapter reads goodsList as it stands, not a copy of it.
     */
    protected void setStoreAdapter() {
        if (mStoreListAdapter == null) {
            mStoreListAdapter = new GoodsListAdapter();
            recyclerView.setAdapter(mStoreListAdapter);
        } else {
            mStoreListAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        searchEditText = (EditText) findViewById(R.id.etSearchForStoreSearch);

        ImageView searchButton = (ImageView) findViewById(R.id.ivSearchForStoreSearch);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A button search starts again from the first page with the progress dialog. The
                // trimmed text becomes the keyword that later refreshes and load-mores reuse.
                refreshing = false;
                pageOffset = 0;
                keyword = searchEditText.getText().toString().trim();
                if (keyword != null) {
                    loadGoods(keyword);
                }
            }
        });

        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.enableLoadmore();
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh waits 500 ms here and another 500 ms in sendEmptyMessageDelayed, so the
                // request starts about one second after the pull.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = true;
                        pageOffset = 0;
                        loadHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                refreshing = true;
                // The offset becomes the number of rows already held, so the server returns the
                // rows that follow them.
                pageOffset = goodsList.size();
                loadHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    /**
     * Message 0 runs loadGoods with the stored keyword. The handler is created with the activity,
     * so the load runs on the thread that created it.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) loadGoods(keyword);
        }
    };

    private void loadGoods(String search) {
        // An empty keyword sends no request and only stops the refresh spinner, so a pull before
        // any search does nothing.
        if (search.length() > 0) {
            if (!refreshing) progressDialog = SystemUtil.showMtrlProgress(mContext);

            // The callbacks read pageOffset when the reply arrives, not when the request is sent,
            // so a gesture that changes it in between affects how the reply is merged.
            ApiChainStoreRequest.getChainStoreGoodsList(mContext, store.getStore_id(), "", 0, pageOffset, search,
                    new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override
                        public void onSuccess(Object statusCode, Object responseBody) {
                            // Stops the spinner whichever way the load was started.
                            recyclerView.setRefreshing(false);

                            // Dismisses only a dialog that is still showing, and only while
                            // the screen is not finishing.
                            if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }

                            if (StringUtil.responseHasText(responseBody)) {
                                // A response with text may still be the last page; load-more is
                                // only re-enabled for a fresh search or pull-to-refresh.
                                recyclerView.hideEmptyView();

                                // The rows come from the "goods" array of the reply and are parsed
                                // with the shared Gson instance.
                                JSONObject json = (JSONObject) responseBody;
                                JSONArray jsonArray = json.optJSONArray("goods");
                                ArrayList<StoresGoods> list = ICGson.getInstance().fromJson(jsonArray.toString(), new
                                        TypeToken<List<StoresGoods>>() {
                                        }.getType());

                                // Offset 0 means a new result set: the old rows are dropped and
                                // load-more is switched back on, because an earlier empty page may
                                // have switched it off.
                                if (pageOffset == 0) {
                                    goodsList.clear();
                                    recyclerView.enableLoadmore();
                                }

                                goodsList.addAll(list);

                                setStoreAdapter();
                            } else {
                                // An empty reply to a first-page request clears the old results;
                                // on a later page the rows already held are kept.
                                if (pageOffset == 0) {
                                    goodsList.clear();
                                }

                                setStoreAdapter();

                                // 显示提示
                                if (goodsList.size() == 0) {
                                    recyclerView.showEmptyView();
                                } else {
                                    recyclerView.disableLoadmore();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Object statusCode, Object responseBody) {
                            recyclerView.setRefreshing(false);

                            if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                                progressDialog.dismiss();

                            // 失败
                            String msg = null;
                            if (responseBody != null) {
                                JSONObject json = (JSONObject) responseBody;
                                msg = json.optString("message");
                            }

                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
                        }
                    });
        } else {
            recyclerView.setRefreshing(false);
        }
    }

    /**
     * Reads the row at selectedIndex, so goodsList must still hold that row when a share target is
     * chosen.
     */
    private ShareParams buildShareParams(int shareTo) {
        StoresGoods item = goodsList.get(selectedIndex);
        ShareParams shareParams = new ShareParams();

        shareParams.shareURL = item.getShare_goods_url();
        shareParams.title = item.getGoods_name();
        shareParams.content = item.getGoods_name();
        shareParams.imageURL = item.getPic();

        shareParams.shareType = 5;
        shareParams.shareTo = shareTo;
        shareParams.shareInfo = item.getGoods_id();
        shareParams.isQRCode = false;

        return shareParams;
    }

    /**
     * Fetches the full product by goods id and then opens the cart popup. The caller makes the
     * anchor unclickable before the call, and both callbacks make it clickable again, so one tap
     * gives one request.
     */
    private void showCartPopup(String id, final TextView anchor) {
        final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext);

        ApiProductCenterRequest.getProductByID(mContext, id, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object statusCode, Object responseBody) {
                // 让按钮可点击
                anchor.setClickable(true);

                if (progress != null && progress.isShowing() && !activity.isFinishing()) {
                    progress.dismiss();
                }

                JSONArray jsonArray = (JSONArray) responseBody;
                // Only the first element of the reply array is used. An empty array closes the
                // progress dialog and opens no popup.
                JSONObject jsonObject = jsonArray.optJSONObject(0);

                if (jsonObject == null) return;

                SourceCenterProductDetail detail = ICGson.getInstance().fromJson(jsonObject.toString(), SourceCenterProductDetail.class);
                CartPopupWindow window = new CartPopupWindow(mContext, 1, false, detail, detail.getGoods()
                        .size());
                window.show(getCurrentFocus());
            }

            @Override
            public void onFailure(Object statusCode, Object responseBody) {
                anchor.setClickable(true);

                if (progress != null && progress.isShowing()) progress.dismiss();

                String msg = null;
                if (responseBody != null) {
                    msg = ((JSONObject) responseBody).optString("message");
                }

                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
            }
        });
    }

    /**
     * Reads goodsList directly, so every change to that list must be followed by setStoreAdapter
     * to notify it. Header ids, item ids and the header holder are constants: 0, 0 and null.
     */
    protected class GoodsListAdapter extends UltimateViewAdapter {
        @Override
        public int getAdapterItemCount() {
            return goodsList.size();
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The row is inflated without a parent, so its layout params are set by hand to full
            // width and wrapped height.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_store_goods, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams
                    .WRAP_CONTENT));

            return new PersonViewHolder(view);
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Only positions backed by a row in goodsList are bound.
            if (position < goodsList.size()) {
                final PersonViewHolder viewHolder = (PersonViewHolder) holder;
                final StoresGoods goods = goodsList.get(position);

                // Goods that may not be purchased get a disabled cart button and a hidden price.
                viewHolder.btnAddCart.setEnabled(goods.isAllow_purchase());
                viewHolder.tvPrice.setVisibility(goods.isAllow_purchase() ? View.VISIBLE : View.GONE);
                viewHolder.btnAddCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stays unclickable until showCartPopup's callback answers, which blocks
                        // repeated taps while the request runs.
                        viewHolder.btnAddCart.setClickable(false);
                        showCartPopup(goods.getGoods_id(), viewHolder.btnAddCart);
                    }
                });

                ImageLoader.getInstance().displayImage(goods.getPic(), viewHolder.ivPic);
                viewHolder.ivPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                viewHolder.tvTitle.setText(goods.getGoods_name());
                viewHolder.tvPrice.setText(String.format("¥%s", goods.getGoods_price()));
                // The retail price is shown struck through only when it exists. setFlags replaces
                // the paint's flags with the strike-through flag alone.
                viewHolder.tvRetailPrice.setVisibility(goods.getGoods_retail_price() != null ? View.VISIBLE : View.GONE);
                if (goods.getGoods_retail_price() != null) {
                    viewHolder.tvRetailPrice.setText(String.format("¥%s", goods.getGoods_retail_price()));
                    viewHolder.tvRetailPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                viewHolder.tvSharePrice.setText(String.format("分享分成：¥%s", goods.getProfit()));

                // Sharing is disabled when the row has no share URL, which buildShareParams would
                // use as the link.
                viewHolder.btnShare.setEnabled(goods.getShare_goods_url() != null ? true : false);
                viewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the bound position so that buildShareParams, reached later
                        // through onSelectedShareItem, shares this row.
                        selectedIndex = position;

                        new SharePopupWindow(mContext, getString(R.string.share_product_window_title),
                                getResources().getIntArray(R.array.chain_store_share_items), null, StoreSearchActivity.this)
                                .show(getCurrentFocus());
                    }
                });

                // Each bind hides the panel, so a recycled row never shows a panel that was opened
                // for other goods.
                viewHolder.lyMore.setVisibility(View.GONE);
                viewHolder.lyMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.lyMore.setVisibility(View.GONE);
                    }
                });
                viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the panel opened before, opens this one with a slide animation
                        // and remembers it as the open one.
                        if (lastMoreView != null) lastMoreView.setVisibility(View.GONE);
                        viewHolder.lyMore.setVisibility(View.VISIBLE);
                        viewHolder.lyMore.setAnimation(AnimationUtils.loadAnimation(mContext,
                                R.anim.uu_view_out_from_right_bottom));
                        lastMoreView = viewHolder.lyMore;
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Its fields are filled by ButterKnife.bind in the constructor, matched to the row layout
         * ids.
         */
        protected class PersonViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivStoreGoodsListItem)
            ImageView ivPic;
            @Bind(R.id.tvTitleStoreGoodsListItem)
            TextView tvTitle;
            @Bind(R.id.tvPriceStoreGoodsListItem)
            TextView tvPrice;
            @Bind(R.id.btnAddCartStoreGoodsListItem)
            TextView btnAddCart;
            @Bind(R.id.btnShareStoreGoodsListItem)
            TextView btnShare;
            @Bind(R.id.tvSharePriceStoreGoodsItem)
            TextView tvSharePrice;
            @Bind(R.id.tvRetailPriceStoreGoodsListItem)
            TextView tvRetailPrice;
            @Bind(R.id.ivMore)
            View ivMore;
            @Bind(R.id.lyMore)
            View lyMore;


            protected PersonViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so the row opened matches the
                        // current data even after the holder has been rebound.
                        int pos = getAdapterPosition();
                        StoresGoods item = goodsList.get(pos);
                        // The detail screen gets the goods id, the goods itself, a chain-store
                        // flag set to true, and the store.
                        Intent intent = new Intent(mContext, SourceProductDetailActivity.class);
                        intent.putExtra("id", item.getGoods_id());
                        intent.putExtra("storesGoods", item);
                        intent.putExtra("isChainStore", true);
                        intent.putExtra("store", store);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
