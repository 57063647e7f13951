/*
 * Shows the products of one category as a paged, checkable list and lets the user move the checked
 * products into another category. bindParam stores the title and category id, onCreate builds the
 * views, and bindData fetches one batch starting at mPageIndex, then either replaces or extends
 * the products list and redraws through updateAdapter. Pull-to-refresh and load-more both set
 * mPageIndex and reach bindData through message 0 on the handler. The move button fetches every
 * category, offers those other than the current one, sends the checked product ids, and then
 * reloads from the start. The products list is the adapter's data and also holds each row's check
 * state, so the buttons, the adapter and the network callbacks all read and write it.
 */
package com.alneren.android.pynoo.controllers.workbench.classify;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.ClassifyListViewItem;
import com.alneren.android.pynoo.models.ClassifyProduct;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiProductCategory;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for one category's product list; its only state is the fields below, mutated on the
 * main thread by view listeners and request callbacks.
 */
public class ClassifyListViewInfoActivity extends YCBaseFragmentActivity {

    private UltimateRecyclerView recyclerView;
    private MaterialDialog progressDialog;

    private String title = "";
    private String categoryId = "";
    /**
     * Start position sent to the product request; it counts items, not pages. 0 means a fresh
     * load, and onSuccess then clears products. After load-more it equals the number of products
     * held, so with 20 rows loaded the next request sends "20".
     */
    public int mPageIndex = 0;

    /**
     * Backing list for the adapter and the place where check marks live; reloading replaces these
     * objects with newly parsed ones, so any check marks are lost on refresh or after a move.
     */
    ArrayList<ClassifyProduct> products = new ArrayList<>();
    ProductListAdapter productListAdapter;

    /**
     * Kept so the anonymous callbacks can test isFinishing() before dismissing the dialog, since
     * inside them "this" is the callback.
     */
    private Activity activity = this;

    /**
     * Message 0 runs bindData on the main thread; refresh and load-more send it with a delay
     * instead of calling bindData directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindData();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Closes without changing the result, so a RESULT_OK set after a successful move is still
        // delivered.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_list_view_info);

        // The title is whatever bindParam stored, or the empty default when no "title" key was
        // given.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();

        // First load: mPageIndex is 0 and products is empty, so bindData also shows the progress
        // dialog.
        bindData();
    }

    @Override
    protected void bindParam(Bundle param) {
        if (param != null) {
            if (param.containsKey("title")) {
                title = param.getString("title");
            }
            if (param.containsKey("category_id")) {
                categoryId = param.getString("category_id");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow closes the screen; the call still falls through to the superclass and
        // returns its answer.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvAllForClassifyInfoModify)).
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks only the rows loaded so far, then redraws so every checkbox shows the
                    // new state.
                    for (int i = 0; i < products.size(); i++) {
                        products.get(i).setCheck(true);
                    }
                    updateAdapter();
                }
            });

        ((TextView)findViewById(R.id.tvMoveForClassifyInfoModify)).
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category request is made only when at least one loaded product is
                    // checked; otherwise a toast asks the user to choose.
                    boolean check = false;
                    for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).isCheck()) {
                            check = true;
                        }
                    }
                    if(check){
                        moveProductsToCategory();
                    }else{
                        SystemUtil.showToast(mContext, getString(R.string.toast_lease_choose_one_goods));
                    }
                }
            });

        recyclerView = (UltimateRecyclerView)findViewById(R.id.ultimate_recycler_view);// 获取inflate进来的view对象
        // Load-more starts on here; bindData turns it off when the last batch has arrived or fewer
        // than 10 rows are held.
        recyclerView.enableLoadmore();
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // 刷新的时候回调该方法
            @Override
            public void onRefresh() {
                // Two 500 ms delays in a row, so the reload starts about a second after the pull;
                // resetting mPageIndex to 0 makes the response replace the list.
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
            // 加载更多的时候回调loadMore方法
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // The offset becomes the number of rows already held; with 10 loaded, the next
                // request asks from position "10".
                mPageIndex = products.size();
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    private void bindData() {
        // The blocking dialog appears only on the very first, empty load; refresh and load-more
        // rely on the list's own indicators.
        if (mPageIndex == 0 && products.size() == 0){
            showProgressDialog();
        }
        // Offset and page size are both sent as decimal strings.
        ApiProductCategory.categoryPorductList(mContext, categoryId, mPageIndex + "",
            Constants.PageSize + "", new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object actionObj, Object result) {
                    JSONObject jsonObject = (JSONObject) result;
                    try {
                        // Clearing here, before the total check, means a refresh that reports zero
                        // items leaves the list empty rather than stale.
                        if (mPageIndex == 0) {
                            products.clear();
                        }
                        String totalCount = jsonObject.getString("total_count");
                        // Stops when the server reports no items, or when the count held already
                        // equals the total. For example, total_count "25" with 25 rows held means
                        // nothing more to fetch, so load-more is turned off and the request ends
                        // here.
                        if (totalCount.equals("0") || Integer.parseInt(totalCount) == products.size()) {
                            if (progressDialog != null && progressDialog.isShowing()
                                    && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            // The empty view is shown only for a first-page answer; at the end of
                            // a load-more the existing rows stay visible.
                            if (0 == mPageIndex) {
                                recyclerView.showEmptyView();
                            }
                            updateAdapter();
                            recyclerView.disableLoadmore();
                            return;
                        } else {
                            recyclerView.hideEmptyView();
                        }
                        // Parses the "products" array into ClassifyProduct objects with Gson,
                        // using a TypeToken so the generic element type is kept.
                        JSONArray productArray = jsonObject.getJSONArray("products");
                        Type type = new TypeToken<List<ClassifyProduct>>() {
                        }.getType();
                        List<ClassifyProduct> list =
                            ICGson.getInstance().fromJson(productArray.toString(), type);
                        if (mPageIndex == 0) {
                            products.clear();
                        }
                        products.addAll(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateAdapter();

                    // With fewer than 10 rows held, load-more is turned off; 7 rows, for instance,
                    // disables it. Otherwise the list is handed to SystemUtil.setLoadMoreView.
                    if (products.size() >= 10) {
                        SystemUtil.setLoadMoreView(mContext, recyclerView);
                    } else {
                        recyclerView.disableLoadmore();
                    }

                    if (progressDialog != null && progressDialog.isShowing()
                            && !activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Object actionObj, Object result) {
                    if (progressDialog != null && progressDialog.isShowing()
                        && !activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    String message = null;
                    // The dialog body is the "message" field of the error answer, or null when
                    // there is no answer object.
                    if(result!=null) message = ((JSONObject)result).optString("message");

                    SystemUtil.showMtrlDialog(mContext,
                            getString(R.string.upload_error),
                            message);
                }
            });
    }

    /**
     * Fetches every category, lists those whose id differs from categoryId, and lets the user pick
     * one by index. It then sends that category's id together with the ids of the checked
     * products.
     */
    private void moveProductsToCategory() {
        showProgressDialog();
        ApiProductCategory.categoryListGet(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object o, Object o2) {
                final JSONObject jsonObject = (JSONObject) o2;
                if (jsonObject.toString() == null) {
                    recyclerView.showEmptyView();
                    if (progressDialog != null && progressDialog.isShowing()
                            && !activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    return;
                } else {
                    recyclerView.hideEmptyView();
                    try {
                        // Parses the "categories" array with Gson into ClassifyListViewItem
                        // objects.
                        JSONArray jsonArray = jsonObject.getJSONArray("categories");
                        Type type = new TypeToken<List<ClassifyListViewItem>>() {
                        }.getType();
                        final List<ClassifyListViewItem> subitem =
                            ICGson.getInstance().fromJson(jsonArray.toString(), type);

                        final List<String> category_names = new ArrayList<>();
                        final List<String> category_ids = new ArrayList<>();

                        // Names and ids are filled in step so that dialog index i maps to
                        // category_ids.get(i); the current category is left out by id.
                        for (int i = 0; i < subitem.size(); i++) {
                            if (!subitem.get(i).getCategory_id().equals(categoryId)) {
                                category_names.add(subitem.get(i).getCategory_name());
                                category_ids.add(subitem.get(i).getCategory_id());
                            }
                        }
                        // The checked ids are captured now, when the categories arrive, so check
                        // marks changed while the choice dialog is open are not sent.
                        final List<String> pid = new ArrayList<>();

                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).isCheck()) {
                                pid.add(products.get(i).getProduct_id());
                            }
                        }

                        int categorySize = category_names.size();
                        // When no other category exists there is nowhere to move to, so the user
                        // gets a toast and the dialog is closed.
                        if (categorySize == 0) {
                            SystemUtil.showToast(mContext, R.string.toast_not_classify);
                            if (progressDialog != null && progressDialog.isShowing()
                                    && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            return;
                        }

                        // toArray fills the presized array, keeping the same order as
                        // category_ids.
                        String[] cns = new String[categorySize];
                        cns = category_names.toArray(cns);

                        // The dialog title is empty; a tap passes the chosen index to the listener
                        // below.
                        SystemUtil.showDialogListEvent(mContext, "", cns,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, int i) {
                                    // The first progress dialog was already dismissed when the
                                    // choice list opened, so it is shown again for the move
                                    // request.
                                    showProgressDialog();
                                    ApiProductCategory.productCategoryChange(mContext,
                                            category_ids.get(i), pid,
                                            new ICHttpManager.HttpServiceRequestCallBack() {
                                                @Override
                                                public void onSuccess(Object o, Object o2) {
                                                    if (progressDialog != null
                                                            && progressDialog.isShowing()
                                                            && !activity.isFinishing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    // After a move, the list is cleared (and the adapter
                                                    // told, so no layout before the answer meets rows it
                                                    // no longer has) and the offset reset so that
                                                    // bindData reloads from the start.
                                                    // With an empty list and offset 0, bindData also
                                                    // shows the progress dialog. RESULT_OK tells the
                                                    // caller that products changed category.
                                                    products.clear();
                                                    updateAdapter();
                                                    mPageIndex = 0;
                                                    bindData();
                                                    setResult(RESULT_OK);
                                                    SystemUtil.showToast(mContext, "编辑成功");
                                                }

                                                @Override
                                                public void onFailure(Object o, Object o2) {
                                                    if (progressDialog != null
                                                            && progressDialog.isShowing()
                                                            && !activity.isFinishing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    String message = null;
                                                    if(o2!=null) message
                                                        = ((JSONObject)o2).optString("message");

                                                    // A failed move leaves the list and the check marks
                                                    // as they were and shows the server's message.
                                                    SystemUtil.showMtrlDialog(mContext,
                                                        getString(R.string.upload_error),
                                                        message);
                                                }
                                            });
                                }
                            });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after the choice dialog has been shown, so the progress dialog closes while
                // the user is choosing, not after the move.
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Object o, Object o2) {
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                String message = null;
                // Same error handling as for the product list: the optional "message" field
                // becomes the dialog body.
                if(o2!=null) message = ((JSONObject)o2).optString("message");

                SystemUtil.showMtrlDialog(mContext,
                        getString(R.string.upload_error),
                        message);
            }
        });
    }

    /**
     * The adapter is created and attached on the first call and only notified after that. Until
     * the first response or button press, the recycler view has no adapter.
     */
    private void updateAdapter() {
        if (productListAdapter == null) {
            productListAdapter = new ProductListAdapter();
            recyclerView.setAdapter(productListAdapter);
        } else {
            productListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog is built once by SystemUtil.showMtrlProgress and reused with show() afterwards,
     * so the same instance is dismissed everywhere.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Reads products directly, so any change to that list must be followed by updateAdapter. No
     * header is used: the header holder is null and every header id is 0.
     */
    private class ProductListAdapter extends UltimateViewAdapter {
        @Override public int getAdapterItemCount() {
            return products.size();
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            final PersonViewHolder viewHolder;
            // Inflated without a parent, so the root's XML layout parameters are not applied; the
            // explicit parameters below make each row fill the width.
            View v =
                LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_classify_info, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
            viewHolder =
                new PersonViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Only positions inside products are bound; any other position the base adapter asks
            // for is left untouched.
            if (position < products.size()) {
                final PersonViewHolder viewHolder = ((PersonViewHolder) holder);
                ClassifyProduct product = products.get(position);
                ImageLoader.getInstance().displayImage(product.getPic(), viewHolder.productImage);
                viewHolder.nameText.setText(product.getName());
                // Holders are recycled, so the checkbox is always set from the model rather than
                // left showing a previous row's state.
                if (product.isCheck()) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
                // A checkbox tap copies its new state into the product at the position captured at
                // bind time; each bind replaces this listener.
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.checkBox.isChecked()) {
                            products.get(position).setCheck(true);
                        } else {
                            products.get(position).setCheck(false);
                        }
                    }
                });
                // A tap anywhere on the row toggles both the model and the checkbox, keeping the
                // two in step.
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!viewHolder.checkBox.isChecked()) {
                            products.get(position).setCheck(true);
                            viewHolder.checkBox.setChecked(true);
                        } else {
                            products.get(position).setCheck(false);
                            viewHolder.checkBox.setChecked(false);
                        }
                    }
                });
            }
        }

        /**
         * Looks up the row's four views once so binding does not search the layout again.
         */
        public class PersonViewHolder extends RecyclerView.ViewHolder {
            private CheckBox checkBox;
            private ImageView productImage;
            private TextView nameText;
            private LinearLayout itemLayout;

            public PersonViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView
                    .findViewById(R.id.checkBoxForClassifyInfoModifyItem);
                productImage = (ImageView) itemView
                    .findViewById(R.id.ivProductPicForClassifyInfoModifyItem);
                nameText = (TextView) itemView
                    .findViewById(R.id.tvProductNameForClassifyInfoModifyItem);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.linearClassifyListItem);
            }
        }
    }
}
