/*
 * Shows a brand store's home page as a fixed three-row list: a header row filled from store info
 * fetched by store id, then an ad row and a hot-goods row whose layouts are inflated but not
 * filled here. onAttach reads the Stores argument and requires the host to implement
 * OnQQContactClickListener. onCreateView sets up the list and starts the first load, and
 * pull-to-refresh repeats that load after half a second. A successful load stores the JSON in
 * storeInfo, which the adapter reads when binding row 0. It also hands a QQ contact to the host,
 * asks sibling BrandADFragment and BrandHotGoodsFragment instances to refresh, then rebuilds or
 * notifies the adapter.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.WebViewActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.PictureUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

import java.util.List;

public class BrandHomeFragment extends YCBaseFragment {
    /**
     * Set by the view binder during ButterKnife.bind in onCreateView, and null before that.
     */
    @Bind(R.id.ultimate_recycler_view)
    UltimateRecyclerView mRecyclerView;

    /**
     * Built on the first refreshAdapter call and kept when the view is recreated; onCreateView
     * reattaches it to each new recycler view.
     */
    private StoreListAdapter adapter;

    /**
     * Read from the arguments in onAttach; its store id keys every info request.
     */
    private Stores store;

    /**
     * Pixel height for the header banner and its overlay, computed in onCreateView and 0 until
     * then.
     */
    private int imageHeight = 0;
    /**
     * Latest info from a successful load; while it is null the header row is left unbound.
     */
    JSONObject storeInfo;
    public static Tencent tencent;
    /**
     * The host activity, cast in onAttach; it receives the store's QQ contact after each
     * successful load.
     */
    private OnQQContactClickListener qqContactListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Requires an arguments bundle whose "store" entry is a Stores, because loadStoreInfo
        // reads its id on the first request.
        Bundle bundle = getArguments();
        store = (Stores) bundle.getSerializable("store");

        // Rethrowing here makes a host that doesn't implement OnQQContactClickListener fail at
        // attach time instead of at the first load.
        try {
            qqContactListener = (OnQQContactClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must OnButtonClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brand_home, container, false);
        ButterKnife.bind(this, rootView);

        // Computed once per view creation, before any row is bound, so the header can size its
        // banner from it.
        imageHeight = SystemUtil.getImageHeight(getActivity(), 640, 200);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        // Pull-to-refresh reloads after a 500 ms delay posted through a Handler on the thread that
        // calls onRefresh.
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadStoreInfo();
                    }
                }, 500);
            }
        });

        // On a recreated view, the earlier adapter is attached first, so refreshAdapter only
        // notifies it rather than building a new one.
        if (adapter != null) mRecyclerView.setAdapter(adapter);
        // Shows all three rows at once; row 0 stays empty until storeInfo arrives from the load
        // below.
        refreshAdapter();
        loadStoreInfo();
        return rootView;
    }

    private void loadStoreInfo() {
        // The reply is handled in the callback. A failure is ignored and leaves storeInfo and the
        // list as they were.
        ApiChainStoreRequest.getChainStoreInfo(mContext, store.getStore_id(), new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object data) {
                // A null or empty-string reply is ignored; any other reply is cast to JSONObject.
                if (null == data || "".equals(data)) return;
                storeInfo = (JSONObject) data;
                // optString never returns null. A JSON null comes back as the text "null", which
                // is filtered out, while a missing key gives an empty string that still reaches
                // the host.
                String qq = storeInfo.optString("contact_qq");
                if (qq != null && !qq.equals("null")) {
                    qqContactListener.OnQQContactClickListener(qq);//通知父Activity 目前只有qq功能回调到父Activity
                }
                // Once the fragment is detached the manager is null, and the siblings and the
                // adapter are skipped, even though storeInfo is already updated.
                if (getFragmentManager() != null) {
                    List<Fragment> fragments = getFragmentManager().getFragments();
                    // Siblings get the same Stores argument, not the fetched JSON. A null entry
                    // fails both instanceof checks and is skipped.
                    for (Fragment f : fragments) {
                        if (f instanceof BrandADFragment) {
                            BrandADFragment fr = (BrandADFragment) f;
                            fr.refreshData(store);
                        }
                        if (f instanceof BrandHotGoodsFragment) {
                            BrandHotGoodsFragment fr = (BrandHotGoodsFragment) f;
                            fr.refreshData(store);
                        }
                    }

                    // Rebinds row 0 so it picks up the new storeInfo.
                    refreshAdapter();
                }
            }

            @Override
            public void onFailure(Object data, Object headers) {

            }
        });
    }

    /**
     * The first call builds the adapter and attaches it. Later calls only notify, relying on
     * onCreateView having attached the adapter to the current view.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new StoreListAdapter();
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter has three rows, and each position is also its view type: 0 is the store header,
     * 1 the ad row and 2 the hot-goods row. Only row 0 is filled with data.
     */
    protected class StoreListAdapter extends UltimateViewAdapter {
        /**
         * Holds the header row's views, bound by ButterKnife in the constructor from the inflated
         * row.
         */
        public class HeaderPersonViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivImgBrandExplain)
            ImageView mImgBrand;
            @Bind(R.id.ivBgStoreInfo)
            ImageView mImgBg;
            @Bind(R.id.tvNameBrandExplain)
            TextView mTvBrandName;
            @Bind(R.id.linearBrandIntroduce)
            LinearLayout linearBrandIntroduce;
            @Bind(R.id.llTempStoreInfo)
            LinearLayout llTempStoreInfo;

            public HeaderPersonViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        public class ADPersonViewHolder extends RecyclerView.ViewHolder {

            public ADPersonViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class HotPersonViewHolder extends RecyclerView.ViewHolder {

            public HotPersonViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public int getAdapterItemCount() {
            // Always three rows, whatever storeInfo holds, so the list shows before any data
            // arrives.
            return 3;
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }


        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type lets onCreateViewHolder(parent, viewType) pick
            // each row's layout. It also keeps a holder from being reused for a row of another
            // kind.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Positions 1 and 2 get no binding here.
            if (position == 0) {
                // Until the first successful load the header keeps its layout defaults; the
                // refreshAdapter call after that load triggers this bind again.
                if (storeInfo == null) return;
                // The cast holds because view type 0 is always created as a
                // HeaderPersonViewHolder.
                HeaderPersonViewHolder holder1 = (HeaderPersonViewHolder) holder;
                ImageLoader.getInstance().displayImage(storeInfo.optString("store_banner"), holder1.mImgBg);
                holder1.mImgBg.setScaleType(ImageView.ScaleType.FIT_XY);
                // The banner is stretched with FIT_XY to full width at imageHeight, and the info
                // overlay gets the same height so the two match.
                RelativeLayout.LayoutParams linearParams1 =new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,imageHeight);
                holder1.mImgBg.setLayoutParams(linearParams1);
                ImageLoader.getInstance().displayImage(storeInfo.optString("store_logo"), holder1.mImgBrand, PictureUtil.getOptions(500));
                holder1.llTempStoreInfo.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight));
                holder1.mTvBrandName.setText(storeInfo.optString("store_name"));
                // The intro URL is stored in the view's tag, so the listener reads the value from
                // the latest bind instead of capturing storeInfo.
                holder1.linearBrandIntroduce.setTag(storeInfo.optString("brand_desc_url"));
                holder1.linearBrandIntroduce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() == null) return;
                        // The tag holds the String from optString, so the link opens in
                        // WebViewActivity under the brand-introduce title.
                        String url = v.getTag().toString();
                        if (url != null) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, WebViewActivity.class);
                            intent.putExtra("bar_title", getString(R.string.text_brand_introduce));
                            intent.putExtra("link", url);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Each row layout is inflated without a parent, so explicit full-width, wrap-content
            // params are set before wrapping it in its holder. A view type outside 0 to 2 yields
            // null.
            if (viewType == 0) {
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_brand_main_head_item, null);
                header.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                return new HeaderPersonViewHolder(header);
            } else if (viewType == 1) {
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_brand_main_ad_item, null);
                header.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                return new ADPersonViewHolder(header);
            } else if (viewType == 2) {
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_brand_main_goods_hot_item, null);
                header.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                return new HotPersonViewHolder(header);
            }

            return null;
        }

    }

    /**
     * The host activity must implement this, as onAttach enforces; it is called with the store's
     * QQ contact after each successful load.
     */
    public interface OnQQContactClickListener {
        public void OnQQContactClickListener(String str);
    }
}
