/*
 * Shows the user's favorite products in a paged list, with pull-to-refresh, multi-select and bulk
 * delete. bindData asks getFavoriteList for 10 items starting at mPageIndex and adds the parsed
 * SProduct objects to products. The adapter is created on the first response and notified after
 * later ones. Refresh resets the offset and sets isRefreshing so the next response replaces the
 * list. Load-more sets the offset to the number of loaded products. Checkboxes and the check-all
 * menu item keep product ids in selectedIds. The delete icon confirms, deletes those ids, then
 * reloads from offset 0. updateProgress shows a loading dialog only while nothing has loaded yet.
 */
package com.alneren.android.pynoo.controllers.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.models.SProduct;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectListActivity extends YCBaseFragmentActivity {

    UltimateRecyclerView recyclerView;
    OrderListAdapter adapter;
    ImageView deleteImageView;
    private MaterialDialog progressDialog;
    /**
     * Despite the name, after a load-more this holds the count of products already loaded, not a
     * page number: after two full responses it is 20. Refresh and delete set it back to 0.
     */
    public int mPageIndex = 0;
    ArrayList<SProduct> products = new ArrayList<>();
    /**
     * Ids (getId) of checked products, with no duplicates. It survives reloads until a delete
     * succeeds.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    /**
     * Set by pull-to-refresh so the next successful response clears products before adding,
     * instead of appending to the old list.
     */
    private boolean isRefreshing = false;

    /***
     *  binding data
     *  */
    private void bindData() {
        // The offset is copied before the request, so a change to mPageIndex while the request is
        // running does not alter what was asked for.
        int pageIndex = this.mPageIndex;
        // On the very first load (offset 0, no products, no dialog yet) this shows the loading
        // dialog; in every other case it only dismisses an existing one.
        updateProgress();
        ApiProductCenterRequest.getFavoriteList(this.mContext, pageIndex, 10, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object httpRequest, Object responseObj) {
                updateProgress();
                // Clearing happens only when the response arrives, so the old rows stay visible
                // during the refresh delay and the request.
                if (isRefreshing) {
                    products.clear();
                    isRefreshing = false;
                }

                JSONArray result = (JSONArray) responseObj;
                // An empty array, or one whose first element is not an object, counts as no more
                // data. The empty view is shown only at offset 0, and load-more is turned off so
                // scrolling stops asking.
                if ((result.optJSONObject(0)) == null) {
                    // no data
                    if (mPageIndex == 0) {
                        recyclerView.showEmptyView();
                    }
                    refreshAdapter();
                    recyclerView.disableLoadmore();
                    return;
                }
                // 获取数据
                String jsonString = responseObj.toString();
                Type viewType = new TypeToken<List<SProduct>>() {
                }.getType();
                List<SProduct> list = ICGson.getInstance().fromJson(jsonString, viewType);
                products.addAll(list);
                refreshAdapter();
                // This checks the total loaded, not this page's size: a first page of 7 leaves
                // load-more off, while 10 or more turns it on.
                if (products.size() >= 10) {
                    SystemUtil.setLoadMoreView(mContext, recyclerView);
                }
            }

            @Override
            public void onFailure(Object httpRequest, Object responseObj) {
                recyclerView.disableLoadmore();
                updateProgress();
                String message = null;
                if (responseObj != null) {
                    JSONObject result = (JSONObject) responseObj;
                    message = result.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }
        });
    }

    /***
     *   binding listener
     *    */
    private void bindListener() {
        // The 500 ms delay runs the reload on a new Handler after the refresh gesture; the reset
        // and the load happen together inside the runnable.
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageIndex = 0;
                        isRefreshing = true;
                        loadData();
                    }
                }, 500);
            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // The next request starts after the products already held: with 10 loaded it asks
                // from 10.
                mPageIndex = products.size();
                loadData();
            }
        });
    }

    // Override method
    @Override
    protected void bindParam(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_collect_list));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.initViews();
        this.bindListener();
        this.bindData();
    }

    // 删除提交事件
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 隐藏键盘
            SystemUtil.hideKeyboard(mContext);
            // do post data
            if (selectedIds.size() <= 0) {
                // With nothing checked, a toast is shown and no confirmation dialog opens.
                SystemUtil.showToast(mContext, getString(R.string.text_choice_product));
                return;
            }
            SystemUtil.showMtrlDialogEvent(mContext, true, getString(R.string.text_delete_collect_goods_title), getString(R.string.text_delete_collect_goods_context)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // All selected ids go in one request, and only the confirm button of
                            // the dialog starts it.
                            ApiProductCenterRequest.doDeleteFavoriteById(mContext, selectedIds, new ICHttpManager.HttpServiceRequestCallBack() {
                                @Override
                                public void onSuccess(Object httpRequest, Object responseObj) {
                                    // After a successful delete, the selection and the list are
                                    // cleared and loading restarts from offset 0. Because a dialog
                                    // already exists, updateProgress only dismisses and no loading
                                    // dialog appears.
                                    selectedIds.clear();
                                    products.clear();
                                    mPageIndex = 0;
                                    bindData();
                                }

                                @Override
                                public void onFailure(Object httpRequest, Object responseObj) {
                                    String message = null;
                                    if (responseObj != null) {
                                        JSONObject result = (JSONObject) responseObj;
                                        message = result.optString("message");
                                    }
                                    SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
                                }
                            });
                        }
                    });

        }
    };

    // ***********选中事件***************//
    private CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The checkbox tag is the adapter position set in onBindViewHolder, so index points
            // into products.
            int index = Integer.valueOf(compoundButton.getTag().toString());
            if (isChecked) {
                // The contains checks keep selectedIds free of duplicates and skip removing ids
                // that are absent.
                if (!selectedIds.contains(products.get(index).getId())) {
                    selectedIds.add(products.get(index).getId());
                }
            } else { // do not checked
                if (selectedIds.contains(products.get(index).getId())) {
                    selectedIds.remove(products.get(index).getId());
                }
            }
        }
    };

    // 选择事件
    View.OnClickListener productClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, SourceProductDetailActivity.class);
            // The row tag is the product's getProduct_id, not the getId used for selection and
            // delete, and it is sent as the "id" extra with request code 0.
            intent.putExtra("id", v.getTag().toString());
            startActivityForResult(intent, 0);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.collect_list, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Check-all adds every loaded product's id, then rebinds the rows so their checkboxes show
        // checked. Products not yet loaded are not included.
        if (id == R.id.tvCheckAllForCollect) {
            for (SProduct item0 : products) {
                if (!selectedIds.contains(item0.getId())) {
                    selectedIds.add(item0.getId());
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class OrderListAdapter extends UltimateViewAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // inflate your layout and pass it to view holder
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.self_vw_more_collectlist_productlist_item, null);
            rowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions at or past products.size() are left unbound, so only product rows are
            // filled.
            if (position < products.size()) {
                ViewHolder vh = (ViewHolder) holder;
                final SProduct product = products.get(position);
                ImageLoader.getInstance().displayImage(product.getPic(), vh.productImage);
                vh.productName.setText(product.getName());
                // The position tag is set before setChecked. If a listener from an earlier bind
                // fires during setChecked, it reads this row's position, and since the state
                // matches selectedIds it changes nothing.
                vh.checkBox.setTag(position);
                if (selectedIds.contains(products.get(position).getId())) {
                    vh.checkBox.setChecked(true);
                } else {
                    vh.checkBox.setChecked(false);
                }
                vh.checkBox.setOnCheckedChangeListener(checkChangeListener);
                // bind row event and data
                vh.rootView.setTag(product.getProduct_id());
                vh.rootView.setOnClickListener(productClickListener);
            }
        }

        @Override
        public long generateHeaderId(int position) {
            // Every row returns header id 0, and onCreateHeaderViewHolder returns null, so no
            // header views are built.
            return 0;
        }

        @Override
        public int getAdapterItemCount() {
            return products.size();
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            // Wraps a view handed in by the base adapter in a generic holder, without the product
            // fields of ViewHolder.
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            // basic information
            private View rootView;
            private ImageView productImage;
            private TextView productName;
            private CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                this.productImage = (ImageView) itemView.findViewById(R.id.ivProductPicForMoreCollectListProductListItem);
                this.productName = (TextView) itemView.findViewById(R.id.tvProductNameForMoreCollectListProductListItem);
                this.checkBox = (CheckBox) itemView.findViewById(R.id.cbxChosedForMoreCollectListProductListItem);
            }
        }
    }

    /***
     *  初始化Views
     *   */
    private void initViews() {
        this.recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        // Rows stack vertically with default animations and a divider between them.
        LinearLayoutManager Manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(Manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));
        this.deleteImageView = (ImageView) findViewById(R.id.ivDeleteForMoreCollectListAC);

        this.deleteImageView.setOnClickListener(this.deleteClickListener);
    }

    /***
     *  创建或刷新列表适配器
     *   */
    private void refreshAdapter() {
        // The first response creates the adapter and attaches it, so the list has no adapter
        // before then; later responses only notify.
        if (adapter == null) {
            adapter = new OrderListAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // 首次加载时显示loading,否则关闭
    private void updateProgress() {
        // After the first dialog exists, every call takes this branch and dismisses again. The
        // null-context check sends a null context to the show branch instead.
        if (progressDialog != null && mContext != null) {
            progressDialog.dismiss();
        } else {
            // A dialog is created only for the first load with an empty list, for example the
            // initial bindData from onCreate.
            if (mPageIndex == 0 && products.size() == 0) {
                progressDialog = SystemUtil.showMtrlProgress(this.mContext);
            }
        }
    }

    private void loadData() {
        // Refresh and load-more both come through here, and they differ only in the mPageIndex and
        // isRefreshing values set before the call.
        bindData();
    }


}
