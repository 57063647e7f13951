/*
 * Shows one store's goods in a paged, pull-to-refresh list, and lets the user share an item or
 * open an add-to-cart popup for it. bindParam takes the title, category id and store from the
 * bundle. onCreate sets up the recycler view and makes the first call to loadStoreGoodsList.
 * Refresh and load-more each set mPageIndex and post message 0 to loadHandler, which calls the
 * loader again. Each response is merged into mGoodsList, and GoodsListAdapter reads that list
 * directly for its count and its rows. A share tap records selectedPosition, and
 * onSelectedShareItem later builds ShareParams from that entry and from store.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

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
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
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

public class GoodsListActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback, PlatformActionListener {

    public static String TAG = LogTagFactory.tagName(StoreGoodsListFragment.class);

    @Bind(R.id.ultimate_recycler_view)
    public UltimateRecyclerView mRecyclerView;

    /**
     * Created by setStoreAdapter on the first response that reaches it; later responses only
     * notify it.
     */
    protected GoodsListAdapter mStoreListAdapter;
    private String title;
    /**
     * The lyMore panel opened most recently, kept so that opening another row's panel can hide it
     * first.
     */
    private View lastMoreView;
    /**
     * Sent as the category argument; it keeps the default "0" when the bundle has no id.
     */
    protected String mCategory_id = "0";
    /**
     * When this is null, loadStoreGoodsList returns without sending a request, and
     * buildShareParams would have no store name to use.
     */
    private Stores store;
    /**** 商品列表 ***/
    protected int mPageIndex;
    /**
     * Set from total_count in each response that has text.
     */
    protected int mTotal_count;
    /**
     * The adapter's only data. Item count, row binding, row clicks and buildShareParams all index
     * into it, and setStoreAdapter is called after each change so the view matches.
     */
    protected ArrayList<StoresGoods> mGoodsList = new ArrayList<>();

    private MaterialDialog progressDialog;
    /**
     * Written by a row's share button before the popup opens, and read later by buildShareParams.
     */
    private int selectedPosition = 0;//分享的商品位置
    /**
     * Passed unchanged to every request; nothing in this class changes it from 0.
     */
    private int sortType = 0;//商品排序方式

    /**
     * Each key is read only when it is present, so missing keys keep the defaults: null title,
     * null store and category "0". A null bundle leaves all three unchanged.
     */
    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                this.title = bundle.getString("title");
            }
            if (bundle.containsKey("id")) {
                this.mCategory_id = bundle.getString("id");
            }
            if (bundle.containsKey("store")) {
                this.store = (Stores) bundle.getSerializable("store");
            }

        }
    }

    /**
     * Requests one batch for the current store, category, sort and mPageIndex. On success it
     * replaces or extends mGoodsList, refreshes the adapter and turns load-more on or off. On
     * failure it shows the server's message.
     */
    public void loadStoreGoodsList() {
        // The spinner shows only for a page-0 load while at most 10 goods are held. A refresh of a
        // list of 25 goods therefore shows no dialog.
        if (mPageIndex == 0 && mGoodsList.size() <= 10) {
            showProgressDialog();
        }
        // With no store there is nothing to request. The dialog that may have just opened is
        // closed and the list stays as it is.
        if (store == null) {
            if (progressDialog != null && progressDialog.isShowing() && mContext != null) {
                progressDialog.dismiss();
            }
            return;
        }
        ApiChainStoreRequest.getChainStoreGoodsList(mContext, store.getStore_id(), mCategory_id, sortType, mPageIndex, "", new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object url, Object response) {
                if (progressDialog != null && progressDialog.isShowing() && mContext != null) {
                    progressDialog.dismiss();
                }
                if (StringUtil.responseHasText(response)) {
                    mRecyclerView.hideEmptyView();
                    JSONObject respData = (JSONObject) response;

                    mTotal_count = respData.optInt("total_count");

                    JSONArray jsonArray = respData.optJSONArray("goods");
                    ArrayList<StoresGoods> list = ICGson.getInstance().
                            fromJson(jsonArray.toString(),
                                    new TypeToken<List<StoresGoods>>() {
                                    }.getType());
                    // Page 0 (the first load or a refresh) replaces the list. Any other value
                    // appends, so offset 10 adds the second batch after the first ten.
                    if (mPageIndex == 0) {
                        mGoodsList.clear();
                    }
                    mGoodsList.addAll(list);
                    setStoreAdapter();
                    // The check uses the size of the last batch. Load-more stays on only while a
                    // batch brings 10 or more goods.
                    if (list.size() >= 10) {
                        SystemUtil.setLoadMoreView(mContext, mRecyclerView);
                    } else {
                        mRecyclerView.disableLoadmore();
                    }

                } else {
                    // An empty response on page 0 clears the old goods and shows the empty view.
                    // On a later page it keeps the goods already held and only stops further
                    // load-more.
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
            public void onFailure(Object url, Object error) {
                if (progressDialog != null && progressDialog.isShowing() && mContext != null) {
                    progressDialog.dismiss();
                }
                // errorMsg stays null when no error object arrives; the dialog still opens with
                // the fixed title string.
                String errorMsg = null;
                if (error != null) {
                    JSONObject jsonErr = (JSONObject) error;
                    errorMsg = jsonErr.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);

            }
        });
    }


    /**
     * The layout must be set before initRecyclerView binds mRecyclerView. The recycler must be set
     * up before the first load, so the adapter and load-more state from the response apply to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_list);

        // The bar shows the bundle's title, which is null when none was passed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initRecyclerView();

        loadStoreGoodsList();


    }

    /**
     * The sharing platform calls back here. Each callback only shows a toast and ignores the
     * platform, the action code and any result map.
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
    public void onError(Platform platform, int i, Throwable throwable) {
        SystemUtil.showToast(mContext, getString(R.string.share_error));
    }

    /**
     * Called by SharePopupWindow with the chosen item value. The params always describe the goods
     * at selectedPosition.
     */
    @Override
    public void onSelectedShareItem(SharePopupWindow window, int item) {
        Log.d(TAG, "selected item = " + item);
        window.dismiss();

        // Items 1, 2, 4 and 5 share directly through ShareUtil and then send the same params to
        // saveShareInfo, whose result is ignored. Item 3 opens ShareToWeiboActivity with the
        // params and waits for a result under request code 1105. Any other value only closes the
        // window.
        switch (item) {
            case 1:
            case 2:
            case 4:
            case 5:
                ShareParams shareParams = buildShareParams(item);
                ShareUtil.shareToSocial(mContext, shareParams, window, item);
                APIPublicRequest.saveShareInfo(mContext, shareParams, new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object url, Object data) {

                    }

                    @Override
                    public void onFailure(Object url, Object error) {

                    }
                });
                break;
            case 3:
                Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
                intent.putExtra("shareParams", buildShareParams(item));
                startActivityForResult(intent, 1105);
                window.dismiss();
                break;

        }
    }

    /**
     * The first call creates the adapter and attaches it. Later calls only call
     * notifyDataSetChanged, because the adapter reads mGoodsList directly and keeps no copy of it.
     */
    protected void setStoreAdapter() {

        if (mStoreListAdapter == null) {
            mStoreListAdapter = new GoodsListAdapter();
            mRecyclerView.setAdapter(mStoreListAdapter);
        } else {
            mStoreListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reuses one dialog. The first call gets it from showMtrlProgress, and later calls show the
     * same instance again.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }

    }

    /**
     * ButterKnife.bind has to run first, because every line after it uses mRecyclerView.
     */
    private void initRecyclerView() {
        ButterKnife.bind(this);

        mRecyclerView.enableLoadmore();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setVerticalScrollBarEnabled(true);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));

        // A pull waits 500 ms, resets mPageIndex to 0, then asks loadHandler to load after another
        // 500 ms. The reload therefore starts about one second after the pull.
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageIndex = 0;
                        loadHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });
        // The number of goods already held becomes the next mPageIndex, for example 10 after one
        // full batch. The library's itemsCount and total are ignored.
        mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int total) {
                mPageIndex = mGoodsList.size();
                loadHandler.sendEmptyMessageDelayed(0, 500);
            }
        });

    }

    /**
     * Reads the goods at selectedPosition and the activity's store, so it needs a share tap on a
     * row that still exists and a non-null store. The content joins the goods name, a fixed label
     * and the share URL. shareType is always 5 and isQRCode is always false.
     */
    private ShareParams buildShareParams(int shareTo) {
        StoresGoods goods = mGoodsList.get(selectedPosition);
        ShareParams shareParams = new ShareParams();
        shareParams.shareURL = goods.getShare_goods_url();
        shareParams.title = store.getStore_name();
        shareParams.content = goods.getGoods_name() + " 点击链接：" + goods.getShare_goods_url();
        shareParams.imageURL = goods.getPic();
        shareParams.shareType = 5;
        shareParams.shareTo = shareTo;
        shareParams.shareInfo = goods.getGoods_id();
        shareParams.isQRCode = false;
        return shareParams;
    }

    /**
     * Adapter over mGoodsList with no headers: the item count is the list size, the header holder
     * is null, and every header id and item id is 0.
     */
    protected class GoodsListAdapter extends UltimateViewAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The row is inflated without a parent, so it gets no layout params from one; the next
            // line sets full width and wrap-content height.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_store_goods, null);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(itemView);
        }

        /**
         * Returns a plain UltimateRecyclerviewViewHolder, not a PersonViewHolder, for views the
         * base adapter passes in.
         */
        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Positions past the goods list are skipped, so extra rows the base adapter counts
            // beyond getAdapterItemCount are never cast to PersonViewHolder.
            if (position < mGoodsList.size()) {
                final PersonViewHolder personHolder = (PersonViewHolder) holder;

                final StoresGoods goods = mGoodsList.get(position);

                // Goods that cannot be purchased get a disabled cart button and a hidden price.
                personHolder.btnAddCart.setEnabled(goods.isAllow_purchase());
                personHolder.tvPrice.setVisibility(goods.isAllow_purchase() ? View.VISIBLE : View.GONE);
                // The button stays unclickable until a showCartPopup callback makes it clickable
                // again, which blocks repeat taps while the product is fetched.
                personHolder.btnAddCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        personHolder.btnAddCart.setClickable(false);
                        showCartPopup(goods.getGoods_id(), personHolder.btnAddCart);

                    }
                });

                ImageLoader.getInstance().displayImage(goods.getPic(), personHolder.ivPic);
                personHolder.ivPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                personHolder.tvTitle.setText(goods.getGoods_name());
                String price = goods.getGoods_price();
                personHolder.tvPrice.setText(String.format("¥%s", price));
                personHolder.tvSharePrice.setText(String.format("分享分成：¥%s", goods.getProfit()));

                // The retail price appears, struck through, only when the goods has one; otherwise
                // its view is hidden.
                personHolder.tvSRetailPrice.setVisibility(goods.getGoods_retail_price() != null ? View.VISIBLE : View.GONE);
                if (goods.getGoods_retail_price() != null) {
                    String retailPrice = goods.getGoods_retail_price();
                    personHolder.tvSRetailPrice.setText(String.format("¥%s", retailPrice));
                    personHolder.tvSRetailPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Sharing is enabled only with a share URL, which buildShareParams copies into
                // both the URL and the content.
                personHolder.btnShare.setEnabled(goods.getShare_goods_url() != null);
                // The listener keeps the position from bind time and stores it in selectedPosition
                // for onSelectedShareItem.
                personHolder.btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        SharePopupWindow sharePopupWindow = new SharePopupWindow(mContext, getString(R.string.share_product_window_title),
                                getResources().getIntArray(R.array.chain_store_share_items), null, GoodsListActivity.this);
                        sharePopupWindow.show(getCurrentFocus());

                    }
                });
                // Each bind starts with the more panel closed, because a recycled holder may still
                // have it open.
                personHolder.lyMore.setVisibility(View.GONE);
                personHolder.lyMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        personHolder.lyMore.setVisibility(View.GONE);
                    }
                });
                // Hides the panel recorded in lastMoreView, then records this one. Through these
                // clicks at most one panel stays visible.
                personHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (lastMoreView != null) {
                            lastMoreView.setVisibility(View.GONE);
                        }
                        personHolder.lyMore.setVisibility(View.VISIBLE);
                        personHolder.lyMore.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.uu_view_out_from_right_bottom));
                        lastMoreView = personHolder.lyMore;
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
        public int getAdapterItemCount() {
            return mGoodsList.size();
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Shows a loading dialog and fetches the product detail by goods id. On success it opens a
         * CartPopupWindow for the first JSON object in the response. On either outcome the button
         * is made clickable again and the dialog is closed.
         */
        private void showCartPopup(String entityId, final TextView button) {
            final MaterialDialog loadingDialog = SystemUtil.showMtrlProgress(mContext);
            ApiProductCenterRequest.getProductByID(mContext, entityId, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object url, Object response) {
                    button.setClickable(true);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    JSONArray jsonArray = (JSONArray) response;

                    // Only the first element is used. An empty array opens no popup; the dialog
                    // has already been closed.
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    if (jsonObject != null) {

                        SourceCenterProductDetail mProductDetail = ICGson.getInstance().fromJson(jsonObject.toString(), SourceCenterProductDetail.class);

                        // The size of the product's goods list is passed as the last argument.
                        CartPopupWindow cartPopupWindow = new CartPopupWindow(mContext, 1, false, mProductDetail, mProductDetail.getGoods().size());
                        cartPopupWindow.show(getCurrentFocus());
                    } else {
                        return;
                    }
                }

                @Override
                public void onFailure(Object url, Object error) {
                    button.setClickable(true);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String errorMsg = null;
                    if (error != null) {
                        JSONObject jsonErr = (JSONObject) error;
                        errorMsg = jsonErr.optString("message");
                    }
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);
                }
            });
        }

        /**
         * Holds one row's views, which ButterKnife.bind fills in the constructor, and opens the
         * product detail when the row itself is tapped.
         */
        protected class PersonViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivStoreGoodsListItem)
            ImageView ivPic;
            @Bind(R.id.tvTitleStoreGoodsListItem)
            TextView tvTitle;
            @Bind(R.id.tvPriceStoreGoodsListItem)
            TextView tvPrice;
            @Bind(R.id.tvRetailPriceStoreGoodsListItem)
            TextView tvSRetailPrice;
            @Bind(R.id.btnAddCartStoreGoodsListItem)
            TextView btnAddCart;
            @Bind(R.id.btnShareStoreGoodsListItem)
            TextView btnShare;
            @Bind(R.id.tvSharePriceStoreGoodsItem)
            TextView tvSharePrice;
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
                        // The position is read at click time, so it reflects where the holder sits
                        // in the list now rather than when it was bound.
                        int position = PersonViewHolder.this.getAdapterPosition();
                        StoresGoods item = mGoodsList.get(position);
                        // The detail screen receives the goods id, the goods object, a chain-store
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

    /**
     * Refresh and load-more both post message 0 here, so each reload runs loadStoreGoodsList on
     * the handler's looper with the mPageIndex set before posting.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadStoreGoodsList();
            }
        }
    };


}
