/*
 * Shows a paged list of chain stores for one tab, fetched from the server into a pull-to-refresh
 * recycler list. bindData is the single fetch path. View creation and refreshData call it
 * directly, and the recycler's refresh and load-more callbacks reach it through a delayed handler
 * message. Each successful response either replaces the held rows (first request) or appends to
 * them, then sets the footer to load-more, no-more-data or blank. The adapter reads mStoresList
 * directly, so each change to that list is followed by notifyDataSetChanged.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreMainFragment extends YCBaseFragment {

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.recycler_view)
    ICRecyclerView recyclerView;

    /**
     * Sent as the paging argument. Refresh sets it to 0 and load-more sets it to the number of
     * rows held, so it counts rows, not pages. 0 marks a first request whose result replaces the
     * list.
     */
    protected int mPageIndex;
    /**
     * Server-reported total. It is compared with the rows held to decide whether more can be
     * loaded.
     */
    protected int mTotal_count;
    protected List<Stores> mStoresList = new ArrayList<>();
    protected int mTabType = 2;//用于标记标签 1 我已加盟 2全部
    private MaterialDialog progressDialog;
    /**
     * The dialog is built once on first use and only re-shown afterwards.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Fetches one batch for mTabType at offset mPageIndex. Both callbacks stop the swipe spinner
     * and close the progress dialog before handling the result.
     */
    protected void bindData() {
        // The blocking progress dialog is shown only for an initial load with nothing on screen.
        // Refresh and load-more rely on the list's own indicators.
        if (mPageIndex == 0 && mStoresList.size() == 0) {
            showProgressDialog();
        }
        ApiChainStoreRequest.getChainStoreList(mContext, mTabType, mPageIndex, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object code, Object errorRespanse) {
                swipeRefreshLayout.setRefreshing(false);
                // getActivity() is null once the fragment is detached, so the dialog is left alone
                // then.
                if (progressDialog != null && progressDialog.isShowing() && (getActivity() != null)) {
                    progressDialog.dismiss();
                }
                String msg = null;
                if (errorRespanse != null) {
                    JSONObject jsonObject = ((JSONObject) errorRespanse);
                    msg = jsonObject.optString("message");
                }
                // The error dialog needs an attached fragment for getString and a live window. If
                // the response carried no error body, msg stays null.
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
            }


            @Override
            public void onSuccess(Object code, Object response) {
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null && progressDialog.isShowing() && (getActivity() != null)) {
                    progressDialog.dismiss();
                }
                // A response without usable text takes the empty-result branch below instead of
                // being parsed.
                if (StringUtil.responseHasText(response)) {
                    JSONObject jsonObject = (JSONObject) response;
                    mTotal_count = jsonObject.optInt("total_count");
                    JSONArray jsonArray = jsonObject.optJSONArray("stores");
                    String json = jsonArray.toString();
                    List<Stores> storeses = ICGson.getInstance().fromJson(json, new TypeToken<List<Stores>>() {
                    }.getType());
                    // A first request replaces the rows, and a later one appends. For example,
                    // with 20 held and mPageIndex 20, the next batch is added after them.
                    if (mPageIndex == 0) {
                        mStoresList.clear();
                    }
                    mStoresList.addAll(storeses);
                    // Example: total_count 45 with 40 rows held shows the load-more footer. Once
                    // 45 are held, the no-more-data footer is shown instead.
                    if (mStoresList.size() < mTotal_count) {
                        recyclerView.showLoadMore();
                    } else {
                        if (mStoresList.size() >= mTotal_count) {
                            recyclerView.showNoMoreData();
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // For the joined-stores tab, the "isShowJoin" preference records whether that
                    // tab returned any stores. The empty branch stores "false".
                    if (mTabType == 1) {
                        Pref.saveString("isShowJoin", "true", mContext);
                    }
                } else {
                    if (mTabType == 1) {
                        Pref.saveString("isShowJoin", "false", mContext);
                    }
                    // An empty first page drops the rows shown; an empty later page leaves them in
                    // place. The blank state appears only when no rows are held.
                    if (mPageIndex == 0) {
                        mStoresList.clear();
                    }
                    if (mStoresList.size() == 0) {
                        recyclerView.showBlank();
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Message 0 is the only request handled and runs bindData. Refresh and load-more post it after
     * a 500 ms delay rather than fetching inside the recycler callback.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindData();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_main, container, false);
        ButterKnife.bind(this, view);
        initRecyclerView();
        // The first fetch starts as soon as the views are bound, because bindData needs
        // swipeRefreshLayout and recyclerView to exist.
        bindData();
        return view;
    }

    /**
     * Does nothing while mContext is null. Otherwise it restarts from the first batch, which
     * replaces the rows on success.
     */
    public void refreshData() {
        if (mContext != null) {
            mPageIndex = 0;
            bindData();
        }
    }

    private void initRecyclerView() {
        ICRecyclerAdapter adapter = new StoreListAdapter();
        recyclerView.setAdapter(adapter);
        // Sets the text shown when showBlank is called after an empty first result.
        adapter.setHintForState(R.string.text_empty, ICRecyclerAdapter.FooterState.FOOTER_STATE_BLANK);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        recyclerView.setActionHandler(new ICRecyclerView.RecyclerActionHandler() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                mPageIndex = 0;
                messageHandler.sendEmptyMessageDelayed(0, 500);
            }

            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Load-more asks for the batch starting after the rows already held, e.g. offset
                // 20 when 20 stores are shown.
                mPageIndex = mStoresList.size();
                messageHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    protected class StoreListAdapter extends ICRecyclerAdapter {

        protected class PersonViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivStoreListItem)
            ImageView ivPic;
            @Bind(R.id.tvTitleStoreListItem)
            TextView tvTitle;
            @Bind(R.id.tvContentStoreListItem)
            TextView tvContent;
            @Bind(R.id.storeItemForStoreMain)
            LinearLayout linearStoreMainItem;
            protected PersonViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_store, parent, false);
            return new PersonViewHolder(v);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // Positions past the held rows, such as the footer's slot, are skipped.
            if (position < mStoresList.size()) {
                PersonViewHolder holder = (PersonViewHolder) viewHolder;
                final Stores stores = mStoresList.get(position);
                ImageLoader.getInstance().displayImage(stores.getStore_logo(), holder.ivPic);
                holder.tvTitle.setText(stores.getStore_name());
                holder.tvContent.setText(stores.getStore_desc());
                holder.linearStoreMainItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Stores stores = mStoresList.get(position);
                        Intent intent = new Intent(mContext, StoresDetailActivity.class);
                        intent.putExtra("stores", stores);
                        intent.putExtra("mTabType",mTabType);
                        // The result for request code 1064 is delivered to the host activity. An
                        // analytics event tagged with the store name is then logged.
                        getActivity().startActivityForResult(intent, 1064);
                        MobclickAgent.onEvent(mContext, "chainStore", "StoresActivityMain - " + stores.getStore_name());
                    }
                });
            }
        }

        @Override
        public int getBasicItemCount() {
            return mStoresList.size();
        }

        @Override
        public int getBasicItemViewType(int position) {
            // Every store row uses the same layout, so a single view type is enough.
            return 0;
        }
    }
}
