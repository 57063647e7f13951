/*
 * Shows one store's goods as a paged, pull-to-refresh list and lets the user open a product, add
 * it to the cart or share it. The store comes from the fragment arguments in onAttach, and the
 * recycler view is bound in onCreateView; both must be in place before loadStoreGoodsList runs.
 * Each load requests a page for the current category, using mPageIndex as the offset. The callback
 * either replaces or extends mGoodsList and then attaches or notifies GoodsListAdapter, which
 * reads that list directly. Row buttons lead to loadProductAndShowCart or to a share popup, whose
 * choice comes back through onSelectedShareItem and buildShareParams.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.models.SourceCenterProductDetail;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.StoresGoods;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.ShareUtil;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreGoodsListFragment extends YCBaseFragment implements SharePopupWindow.ShareCallback,
        PlatformActionListener {
    /**
     * Tag used by the Log.d call in onSelectedShareItem.
     */
    public static String TAG = LogTagFactory.tagName(StoreGoodsListFragment.class);

    @Bind(R.id.ultimate_recycler_view) public UltimateRecyclerView mRecyclerView;

    /**
     * Set in onAttach. When it is null, loadStoreGoodsList returns before sending any request, so
     * the list stays empty.
     */
    private Stores store;
    /**
     * Category id sent with each request. It stays "0" until onStoreCategoryTouch replaces it.
     */
    protected String mCategory_id = "0";
    protected GoodsListAdapter mStoreListAdapter;
    /**
     * mPageIndex is 0 for a first page; on load more it is the number of goods already held. For
     * example, 20 rows shown sends 20. mTotal_count is overwritten from each successful response.
     */
    protected int mTotal_count, mPageIndex;
    protected ArrayList<StoresGoods> mGoodsList = new ArrayList<>();
    private MaterialDialog progressDialog;
    /**
     * The row menu that is currently open, kept so that opening a menu in another row can hide it
     * first.
     */
    private View lastOpenedMoreView;
    /**
     * selectedPosition records the row whose share button was last pressed; buildShareParams reads
     * it after the popup reports a choice. categoryIndex is sent with every request alongside
     * mCategory_id.
     */
    private int selectedPosition = 0, categoryIndex;
    private MaterialDialog shareDialog;

    // Reloads the goods list on message 0; used by pull to refresh and load more.
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            if (msg.what == 0) {
                loadStoreGoodsList();
            }
        }
    };

    /**
     * Loads only when the list is empty, so calling this again after a load that returned goods
     * neither refetches nor resets paging.
     */
    public void fragmentRefresh() {
        if (mGoodsList.size() == 0) {
            loadStoreGoodsList();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here, before onCreateView, so the store is known by the time the first load can
        // run.
        store = (Stores) getArguments().getSerializable("store");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_goos_list, container, false);
        ButterKnife.bind(this, view);
        initRecyclerView();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a share dialog opened by onSelectedShareItem if it is still showing when the
        // fragment resumes.
        if (null != shareDialog && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Restarts at page 0 but keeps the old rows on screen until the response arrives. onSuccess
     * clears them then, because mPageIndex is 0.
     */
    public void onStoreCategoryTouch(String category_id, int index) {
        this.mCategory_id = category_id;
        this.categoryIndex = index;
        this.mPageIndex = 0;
        loadStoreGoodsList();
    }

    /**
     * Clears the list and reloads it from the first page.
     */
    public void refreshData(int index) {
        // Unlike onStoreCategoryTouch, this keeps mCategory_id and empties the list at once. A
        // size of 0 is at most 10, so the loading dialog always shows.
        this.categoryIndex = index;
        this.mPageIndex = 0;
        mGoodsList.clear();
        loadStoreGoodsList();
    }

    /**
     * Requests one page for the current store, category, categoryIndex and mPageIndex. The
     * callbacks dismiss the loading dialog, update mGoodsList and the adapter, and decide whether
     * load more stays on.
     */
    public void loadStoreGoodsList() {
        if (mPageIndex == 0) {
            // The blocking dialog appears only for a first-page load while at most 10 goods are
            // held. For example, a category switch over 25 rows reloads without it.
            if (mGoodsList.size() <= 10) {
                showLoadingDialog();
            }
        }
        if (store == null) {
            // The dialog may have just been shown above, so it is closed again before giving up.
            if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
                progressDialog.dismiss();
            }
            return;
        }
        ApiChainStoreRequest.getChainStoreGoodsList(mContext, store.getStore_id(), mCategory_id, categoryIndex, mPageIndex,
                "", new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object url, Object result) {
                        // getActivity() is checked so the dialog is not touched once the fragment
                        // has detached.
                        if (progressDialog != null && progressDialog.isShowing()
                                && getActivity() != null) {
                            progressDialog.dismiss();
                        }
                        if (StringUtil.responseHasText(result)) {
                            mRecyclerView.hideEmptyView();
                            JSONObject response = (JSONObject) result;
                            // optInt yields 0 when total_count is absent.
                            mTotal_count = response.optInt("total_count");
                            JSONArray goods = response.optJSONArray("goods");
                            ArrayList<StoresGoods> items = ICGson.getInstance().fromJson(goods.toString(), new
                                    TypeToken<List<StoresGoods>>() {
                                    }.getType());
                            // A page-0 response replaces the list and any later page appends to
                            // it. For example, offset 10 with 10 new items gives 20 rows.
                            if (mPageIndex == 0) {
                                mGoodsList.clear();
                            }
                            mGoodsList.addAll(items);
                            setStoreAdapter();
                            // Load more stays on only while at least 10 goods are held. A first
                            // page of 7 turns it off, so that page is treated as the whole list.
                            if (mGoodsList.size() >= 10) {
                                SystemUtil.setLoadMoreView(mContext, mRecyclerView);
                            } else {
                                mRecyclerView.disableLoadmore();
                            }
                        } else {
                            // A first-page request with no goods empties the list and shows the
                            // empty view. A later page with no goods keeps the rows already shown.
                            // In both cases load more is switched off.
                            if (mPageIndex == 0) {
                                mGoodsList.clear();
                            }
                            setStoreAdapter();
                            if (mGoodsList.size() == 0) {
                                mRecyclerView.showEmptyView();
                                mRecyclerView.disableLoadmore();
                            }
                            mRecyclerView.disableLoadmore();
                        }
                    }

                    @Override
                    public void onFailure(Object url, Object result) {
                        if (progressDialog != null && progressDialog.isShowing()
                                && getActivity() != null) {
                            progressDialog.dismiss();
                        }
                        // errorMsg is the "message" of the JSON error body, or null when no body
                        // came back.
                        String errorMsg = result != null ? ((JSONObject) result).optString
                                ("message") : null;
                        // Stops before getString, which needs the fragment to be attached to an
                        // activity.
                        if (getActivity() == null) return;
                        SystemUtil.showMtrlDialog(mContext, getString(R
                                .string.error_get_message_failed), errorMsg);
                    }
                });
    }

    /**
     * The adapter is created and attached once per view; later loads only notify it, because it
     * reads mGoodsList directly.
     */
    protected void setStoreAdapter() {
        // A new adapter is also built when the recycler view holds a different adapter, for
        // example a recreated view while mStoreListAdapter still refers to the old one.
        if (mStoreListAdapter == null || mRecyclerView.getAdapter() != mStoreListAdapter) {
            mStoreListAdapter = new GoodsListAdapter();
            mRecyclerView.setAdapter(mStoreListAdapter);
        } else {
            mStoreListAdapter.notifyDataSetChanged();
        }
    }

    private void showLoadingDialog() {
        // The progress dialog is created once and shown again on later first-page loads.
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }

    private void initRecyclerView() {
        // Starts enabled; after each successful response onSuccess switches it on or off by goods
        // count.
        mRecyclerView.enableLoadmore();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));
        // Pull to refresh waits 500 ms, resets mPageIndex to 0, then waits another 500 ms through
        // refreshHandler before loading, about one second in all. The response then replaces the
        // list.
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageIndex = 0;
                        // 	refresh data here
                        refreshHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Load more data here
                mPageIndex = mGoodsList.size();
                refreshHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    /**
     * Rows come straight from mGoodsList, and getAdapterItemCount is its size. The header hooks
     * return null or 0, or do nothing, and getItemId returns 0 for every row.
     */
    protected class GoodsListAdapter extends UltimateViewAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view;
            // The row is inflated without a parent, so its layout params are set here to fill the
            // width and wrap the height.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_store_goods, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Positions at or beyond the goods count are left unbound; only goods rows are cast to
            // PersonViewHolder.
            if (position < mGoodsList.size()) {
                final PersonViewHolder viewHolder = (PersonViewHolder) holder;
                final StoresGoods goods = mGoodsList.get(position);
                // With a wholesale price, the purchase flag controls the cart button and the price
                // text; without one, both are turned on. Either way a tap makes the button
                // unclickable until loadProductAndShowCart's request finishes.
                if (goods.getLowest_wholesale_price() != null) {
                    viewHolder.btnAddCart.setEnabled(goods.isAllow_purchase());
                    viewHolder.tvPrice.setVisibility(goods.isAllow_purchase() ? View.VISIBLE : View.GONE);
                    viewHolder.btnAddCart.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewHolder.btnAddCart.setClickable(false);
                            loadProductAndShowCart(goods.getGoods_id(), viewHolder.btnAddCart);
                        }
                    });
                } else {
                    viewHolder.btnAddCart.setEnabled(true);
                    viewHolder.btnAddCart.setClickable(true);
                    viewHolder.tvPrice.setVisibility(View.VISIBLE);
                    viewHolder.btnAddCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.btnAddCart.setClickable(false);
                            loadProductAndShowCart(goods.getGoods_id(), viewHolder.btnAddCart);
                        }
                    });
                }

                // Rows are reused, so every view is set again on each bind, including hiding the
                // retail price when the goods has none.
                ImageLoader.getInstance().displayImage(goods.getPic(), viewHolder.ivPic);
                viewHolder.ivPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                viewHolder.tvTitle.setText(goods.getGoods_name());
                String price = goods.getGoods_price();
                viewHolder.tvPrice.setText(String.format("¥%s", price));
                viewHolder.tvSharePrice.setText(String.format("分享分成：¥%s", goods.getProfit()));
                viewHolder.tvSRetailPrice.setVisibility(goods.getGoods_retail_price() != null ? View
                        .VISIBLE : View.GONE);
                if (goods.getGoods_retail_price() != null) {
                    viewHolder.tvSRetailPrice.setText(String.format("¥%s", goods.getGoods_retail_price()));
                    // Draws the retail price struck through. setFlags replaces the paint's
                    // existing flags rather than adding this one to them.
                    viewHolder.tvSRetailPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Sharing is disabled when the goods has no share URL, since buildShareParams
                // shares that URL.
                viewHolder.btnShare.setEnabled(goods.getShare_goods_url() != null);
                viewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time picks the goods that buildShareParams
                        // describes once the user chooses a target in the popup.
                        selectedPosition = position;
                        SharePopupWindow window = new SharePopupWindow(mContext, getString(R.string.share_product_window_title), getResources()
                                .getIntArray(R.array.chain_store_share_items), null, StoreGoodsListFragment.this);
                        window.show(getView());
                    }
                });
                // Each bind starts with the row menu closed; tapping the open menu closes it.
                viewHolder.lyMore.setVisibility(View.GONE);
                viewHolder.lyMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.lyMore.setVisibility(View.GONE);
                    }
                });

                viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding the previously opened menu first means opening a menu in a second
                        // row closes the one in the first.
                        if (lastOpenedMoreView != null) {
                            lastOpenedMoreView.setVisibility(View.GONE);
                        }
                        viewHolder.lyMore.setVisibility(View.VISIBLE);
                        viewHolder.lyMore.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.uu_view_out_from_right_bottom));
                        lastOpenedMoreView = viewHolder.lyMore;
                    }
                });
            }
        }

        @Override
        public int getAdapterItemCount() {
            return mGoodsList.size();
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holds a goods row's views, bound by ButterKnife in the constructor. A tap on the row
         * opens the product detail screen.
         */
        protected class PersonViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivStoreGoodsListItem) ImageView ivPic;
            @Bind(R.id.tvTitleStoreGoodsListItem) TextView tvTitle;
            @Bind(R.id.tvPriceStoreGoodsListItem) TextView tvPrice;
            @Bind(R.id.btnAddCartStoreGoodsListItem) TextView btnAddCart;
            @Bind(R.id.btnShareStoreGoodsListItem) TextView btnShare;
            @Bind(R.id.ivMore) View ivMore;
            @Bind(R.id.lyMore) View lyMore;
            @Bind(R.id.tvSharePriceStoreGoodsItem) TextView tvSharePrice;
            @Bind(R.id.tvRetailPriceStoreGoodsListItem) TextView tvSRetailPrice;

            protected PersonViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the row's place at tap time, not the position
                        // from the last bind.
                        int pos = getAdapterPosition();
                        final StoresGoods goods = mGoodsList.get(pos);
                        // The detail screen receives the goods id, the goods itself, the store,
                        // and the flag isChainStore set to true.
                        Intent intent = new Intent(mContext, SourceProductDetailActivity.class);
                        intent.putExtra("id", goods.getGoods_id());
                        intent.putExtra("storesGoods", goods);
                        intent.putExtra("isChainStore", true);
                        intent.putExtra("store", store);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Shows its own progress dialog and fetches the product by id. On success it opens a cart
     * popup built from the first element of the response array. Success and failure both make the
     * button clickable again and close the dialog.
     */
    private void loadProductAndShowCart(String goods_id, final TextView button) {
        final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext);
        ApiProductCenterRequest.getProductByID(mContext, goods_id, new ICHttpManager
                .HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object url, Object result) {
                button.setClickable(true);
                if (null != progress && progress.isShowing()) {
                    progress.dismiss();
                }
                JSONArray array = (JSONArray) result;
                JSONObject object = array.optJSONObject(0);
                // An empty array, or one whose first element is not an object, ends without a
                // popup.
                if (null == object) {
                    return;
                }
                SourceCenterProductDetail detail = ICGson.getInstance().fromJson(object
                        .toString(), SourceCenterProductDetail.class);

                CartPopupWindow win = new CartPopupWindow(mContext, 1, false,
                        detail, detail.getGoods().size());
                win.show(getView());
            }

            @Override
            public void onFailure(Object url, Object result) {
                button.setClickable(true);
                if (null != progress && progress.isShowing()) {
                    progress.dismiss();
                }
                String errorMsg = result != null ? ((JSONObject) result).optString
                        ("message") : null;
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R
                        .string.error_get_message_failed), errorMsg);
            }
        });

    }

    @Override
    public void onSelectedShareItem(final SharePopupWindow window, int selectedIndex) {
        Log.d(TAG, "selected item = " + selectedIndex);
        window.dismiss();
        switch (selectedIndex) {
            case 1:
            case 2:
                ShareParams params = buildShareParams(selectedIndex);
                // The returned dialog is kept so that onResume can close it if it is still
                // showing.
                shareDialog = ShareUtil.shareToSocial(mContext, params, window, selectedIndex);
                APIPublicRequest.saveShareInfo(mContext, params, new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object url, Object result) {
                    }

                    @Override
                    public void onFailure(Object url, Object result) {
                    }
                });
                break;
            case 3:
                Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
                intent.putExtra("shareParams", buildShareParams(selectedIndex));
                startActivityForResult(intent, 1105);
                window.dismiss();
                break;
            case 4:
            case 5:
                params = buildShareParams(selectedIndex);
                shareDialog = ShareUtil.shareToSocial(mContext, params, window, selectedIndex);
                APIPublicRequest.saveShareInfo(mContext, params, new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object url, Object result) {
                    }

                    @Override
                    public void onFailure(Object url, Object result) {
                    }
                });
                break;
        }
    }

    /**
     * The three PlatformActionListener callbacks each only show a toast for cancel, success or
     * error.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        SystemUtil.showToast(mContext, getString(R.string.share_cancel));
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        SystemUtil.showToast(mContext, getString(R.string.share_success));
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        SystemUtil.showToast(mContext, getString(R.string.share_error));
    }

    /**
     * Describes the goods at selectedPosition, using the store name as title, the goods name as
     * content and its picture as image. shareTo carries the chosen popup index, and shareInfo
     * carries the goods id.
     */
    private ShareParams buildShareParams(int selectedIndex) {
        StoresGoods goods = mGoodsList.get(selectedPosition);
        ShareParams params = new ShareParams();
        params.shareURL = goods.getShare_goods_url();
        params.title = store.getStore_name();
        params.content = goods.getGoods_name();
        params.imageURL = goods.getPic();
        params.shareType = 5;
        params.shareTo = selectedIndex;
        params.shareInfo = goods.getGoods_id();
        params.isQRCode = false;
        return params;
    }
}
