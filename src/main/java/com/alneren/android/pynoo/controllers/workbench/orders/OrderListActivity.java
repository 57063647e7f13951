/*
 * Shows a paged, searchable list of orders filtered by a type code from the launching bundle,
 * loading them from the server through ApiOrderRequest and drawing them with the inner
 * OrderListAdapter. bindData is the single fetch path. It runs from onCreate, swipe-refresh,
 * load-more, search submit, successful row actions and a detail-screen result, and mPageIndex
 * decides whether a response replaces or extends orderItems. Each row shows action buttons chosen
 * by mType and the order's status fields. Their listeners read an order id or the whole item from
 * the view tag, then either confirm and call the server or open another screen with
 * startActivityForResult. One progressDialog is shared by all requests, and dataChanged makes Up
 * navigation return result 8888.
 */
package com.alneren.android.pynoo.controllers.workbench.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.usercenter.RefundApplyActivity;
import com.alneren.android.pynoo.models.OrderListItem;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiOrderRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.DateUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作台-订单管理列表的二级界面，用于显示各个状态下的订单列表
 */

public class OrderListActivity extends YCBaseFragmentActivity {

    /**
     * Type code read from the bundle key "type" and sent with every list request; row binding
     * compares it with "2", "3", "4" and "5", and "3" also changes the header text. The empty
     * default matches none of them.
     */
    public String mType = "";

    /**
     * Offset sent to getOrderListByType. 0 means the response replaces the list; load-more sets it
     * to the number of items already held, so with 10 items loaded the next request sends 10.
     */
    public int mPageIndex = 0;

    /**
     * Backing list shared by the request callbacks, onActivityResult and the adapter, which reads
     * it directly for counts and rows.
     */
    ArrayList<OrderListItem> orderItems = new ArrayList<>();

    /**
     * Stays null until refreshAdapter runs on the first server response.
     */
    OrderListAdapter adapter;

    //私有变量
    private UltimateRecyclerView recyclerView;
    private SearchView searchView;
    private TextView contextText;
    private TextView lineText;

    private boolean dataChanged = false; //用来跟踪数据是否被修改（退回等等、发货等等）
    private String copiedOrderId = ""; //最近复制的订单号

    /**
     * Single progress dialog for every request on this screen; created lazily by
     * showProgressDialog and set back to null in onPause.
     */
    MaterialDialog progressDialog;

    /**
     * Refers to this activity and is checked before the dialog is dismissed or created.
     */
    private Activity hostActivity = this;

    /**
     * Message 0 runs bindData on the thread that created the handler; other message codes are
     * ignored. Swipe-refresh and load-more post delayed 0 messages here instead of fetching
     * directly.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindData();
            }
        }
    };

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("type"))
                mType = bundle.getString("type");
            if (bundle.containsKey("title")) {
                ActionBar ab = getSupportActionBar();
                if (ab != null) {
                    ab.setDisplayHomeAsUpEnabled(true);
                    ab.setTitle(bundle.getString("title"));
                }
            }
        }
    }

    /**
     * Requests one slice of orders for mType at offset mPageIndex, filtered by the current search
     * text, and merges the result into orderItems. searchView is only assigned once the options
     * menu is built, so until then the key stays empty.
     */
    private void bindData() {
        // Type "3" replaces the header text with the user-center string.
        if (mType.equals("3"))
            contextText.setText(getString(R.string.text_come_from_user_center));
        //第一次进入显示加载界面
        if (mPageIndex == 0 && orderItems.size() == 0)
            showProgressDialog();

        // The blocking dialog appears only on the very first load (offset 0, nothing shown yet),
        // so refreshes with rows already on screen and load-more do not show it.
        String key = "";
        if (searchView != null)
            key = searchView.getQuery().toString();

        // Each callback dismisses the shared dialog on its own path; failure shows the server's
        // message and success updates the list and the load-more state.
        ApiOrderRequest.getOrderListByType(mContext, mType, mPageIndex, key, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object o, Object obj) {
                //关闭加载界面
                if (progressDialog != null && progressDialog.isShowing())
                    if (hostActivity != null) {
                        progressDialog.dismiss();
                    }
                //错误信息
                String message = null;
                // On failure obj is treated as a JSONObject; with no body the message stays null
                // and the dialog shows only the title.
                if (obj != null)
                    message = ((JSONObject) obj).optString("message");
                // Without a context no error dialog can be built, so the failure ends silently
                // after the dialog is closed.
                if (mContext == null)
                    return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }

            // A response with no first element counts as an empty page. At offset 0 it clears the
            // list and shows the library's empty view; at a later offset the loaded rows stay.
            // Either way load-more is turned off, so with 15 rows loaded, a request at offset 15
            // returning [] keeps the 15 rows and stops further paging.
            @Override
            public void onSuccess(Object o, Object obj) {
                //服务器没有数据返回时，手动添加数据为空的视图
                if (((JSONArray) obj).optJSONObject(0) == null) {
                    //关闭加载界面
                    if (progressDialog != null && progressDialog.isShowing())
                        if (hostActivity != null) {
                            progressDialog.dismiss();
                        }
                    if (mPageIndex == 0) {
                        recyclerView.showEmptyView();
                        orderItems.clear();
                    }

                    // Only when the first page is empty is the header restyled to a white
                    // background with gray text and its divider hidden.
                    if (orderItems.size() == 0)
                        if (mPageIndex == 0) {
                            contextText.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
                            lineText.setVisibility(View.GONE);
                            contextText.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
                        }

                    // Creates the adapter on the very first response even when it is empty, so
                    // later calls only need to notify it.
                    refreshAdapter();
                    recyclerView.disableLoadmore();

                    return;
                }
                //解析数据
                List<OrderListItem> liveList = ICGson.getInstance().fromJson(obj.toString(),
                        new TypeToken<List<OrderListItem>>() {
                        }.getType());
                // Offset 0 replaces the old rows and any later offset appends; the JSON array is
                // parsed into OrderListItem objects through ICGson with a TypeToken for the list
                // type.
                if (mPageIndex == 0)
                    orderItems.clear();
                orderItems.addAll(liveList);
                //刷新UI
                refreshAdapter();
                // 设置是否显示加载更多按钮
                if (orderItems.size() >= 10) {
                    // The threshold checks the whole accumulated list, not the page just received.
                    // After pages of 10 and 3 the size is 13, so load-more stays on, and only an
                    // empty page turns it off once 10 or more rows are held.
                    SystemUtil.setLoadMoreView(mContext, recyclerView);
                } else {
                    recyclerView.disableLoadmore();
                }
                //关闭加载界面
                if (progressDialog != null && progressDialog.isShowing())
                    if (hostActivity != null) {
                        progressDialog.dismiss();
                    }
            }
        });
    }

    /**
     * The tag holds the order id string; the detail screen also gets mType. onActivityResult
     * reloads from offset 0 when the returned result code (not the request code) is 1040.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, OrderListDetailActivity.class);
            intent.putExtra("id", v.getTag().toString().trim());
            intent.putExtra("type", mType);
            startActivityForResult(intent, 1040);
        }
    };

    /**
     * Keeps the tagged order id and passes it, with a success message, to SystemUtil.copyContent.
     */
    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            copiedOrderId = v.getTag().toString();
            SystemUtil.copyContent(mContext, copiedOrderId,"复制订单号成功");
        }
    };

    /**
     * After the user confirms in the dialog, the tagged order is marked as paid through
     * doPayedByOverpay. Success resets to offset 0, refetches and sets dataChanged; failure
     * records result 1 and shows the server message.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.showMtrlDialogEvent(mContext, true, getString(R.string.text_sure_receive_mokey), getString(R.string.text_if_not_receive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is shown before the request so both callbacks have something to
                    // dismiss.
                    showProgressDialog();
                    ApiOrderRequest.doPayedByOverpay(mContext, v.getTag().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {

                        @Override
                        public void onFailure(Object o, Object obj) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            // Result 1 is set for the calling screen; a later Up press with
                            // dataChanged set replaces it with 8888.
                            setResult(1);
                            String message = null;
                            if (obj != null) {
                                message = ((JSONObject) obj).optString("message");
                            }
                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                        }

                        @Override
                        public void onSuccess(Object o, Object obj) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            // Resetting the offset first makes the refetch replace the list, so
                            // the row reflects its new state instead of being duplicated.
                            mPageIndex = 0;
                            dataChanged = true;
                            bindData();
                        }
                    });
                }
            });
        }
    };

    /**
     * Asks for confirmation, then cancels the tagged order and, on success, reloads from offset 0
     * and sets dataChanged. Unlike the pay flow it does not show the progress dialog first; the
     * callbacks still dismiss one if it is showing.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.showMtrlDialogEvent(mContext, true, "", getString(R.string.text_is_sure_cancel_order), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (v.getTag().toString() == null)
                        return;
                    ApiOrderRequest.cancelOrderByID(mContext, v.getTag().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {

                        @Override
                        public void onFailure(Object o, Object obj) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            setResult(1);
                            String message = null;
                            if (obj != null) {
                                message = ((JSONObject) obj).optString("message");
                            }
                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                        }

                        @Override
                        public void onSuccess(Object o, Object obj) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            mPageIndex = 0;
                            dataChanged = true;
                            bindData();
                        }
                    });
                }
            });
        }
    };

    /**
     * The tag here is the whole OrderListItem, so the carrier name and tracking number are passed
     * to the tracking screen without another lookup.
     */
    private View.OnClickListener logisticsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderListItem item = (OrderListItem) v.getTag();
            Intent intent = new Intent(mContext, SelectLogisticsDetailActivity.class);
            intent.putExtra("express_name", item.getShipping());
            intent.putExtra("express_number", item.getExpress_id());
            startActivityForResult(intent, 1043);
        }
    };

    /**
     * The "isSellerApply" extra is "1" for type "3" and "2" for type "4"; other types send only
     * the order id. Request code 1053 makes onActivityResult set dataChanged whatever the result.
     */
    private View.OnClickListener refundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, RefundApplyActivity.class);
            if (mType.equals("3")) {
                intent.putExtra("isSellerApply", "1");
                intent.putExtra("mtype", mType);
            } else if (mType.equals("4")) {
                intent.putExtra("isSellerApply", "2");
                intent.putExtra("mtype", mType);
            }
            intent.putExtra("id", v.getTag().toString().trim());
            startActivityForResult(intent, 1053);
        }
    };

    /**
     * Confirms receipt of goods through a two-button dialog; the negative button has no listener
     * and only closes it. On success the list reloads from offset 0 and dataChanged is set.
     */
    private View.OnClickListener receiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialogWrapper.Builder(mContext)
                    .setTitle(getString(R.string.text_sure_receive_goods))
                    .setMessage(getString(R.string.text_sure_receive_goods_context))
                    .setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            showProgressDialog();
                            // The fixed "1" is passed through to confirmDelivery together with the
                            // tagged order id.
                            ApiOrderRequest.confirmDelivery(mContext, v.getTag().toString().trim(), "1", new ICHttpManager.HttpServiceRequestCallBack() {

                                @Override
                                public void onFailure(Object o, Object obj) {
                                    if (progressDialog != null && progressDialog.isShowing() && hostActivity != null) {
                                        progressDialog.dismiss();
                                    }
                                    setResult(1);
                                    String message = null;
                                    if (obj != null) {
                                        message = ((JSONObject) obj).optString("message");
                                    }
                                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                                }

                                @Override
                                public void onSuccess(Object o, Object obj) {
                                    if (progressDialog != null && progressDialog.isShowing() && hostActivity != null) {
                                        progressDialog.dismiss();
                                    }
                                    //刷新列表
                                    mPageIndex = 0;
                                    dataChanged = true;
                                    bindData();
                                }
                            });
                        }
                    }).setNegativeButton(getString(R.string.text_cancel), null).show();
        }
    };

    /**
     * Opens the shipping screen for the tagged item, sending its order id and its noexpress value,
     * which defaults to "1" when the item has none.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderListItem item = (OrderListItem) v.getTag();
            String noid = "1";
            if (item.getNoexpress() != null)
                noid = item.getNoexpress();
            Intent intent = new Intent(mContext, SendActivity.class);
            intent.putExtra("id", item.getOrder_id());
            intent.putExtra("noexpress", noid);
            startActivityForResult(intent, 1042);
        }
    };

    /**
     * Result code 1040 and result code 1042 are tested before request code 1053, so a refund
     * screen that returns 1040 reloads the list instead of only setting dataChanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1040) {
            mPageIndex = 0;
            bindData();
        } else if (resultCode == 1042) {
            // Result 1042 carries the shipped order's id; matching rows are removed locally and
            // the adapter is notified without another server request.
            if (data != null) {
                String id = data.getStringExtra("id");
                for (int i = 0; i < orderItems.size(); i++) {
                    if (orderItems.get(i).getOrder_id().equals(id)){
                        orderItems.remove(orderItems.get(i));
                    }
                }
                dataChanged = true;
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1053) {
            dataChanged = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before bindData, because the request callbacks use recyclerView,
        // contextText and lineText.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_list);

        initViews();

        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_list_work, menu);

        // Building the search view here is what assigns searchView, which bindData reads for the
        // keyword.
        initSearchView(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == android.R.id.home) {
            // Only the Up arrow sets 8888, and only after a change; the base handling then runs as
            // usual.
            if (dataChanged)
                setResult(8888);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing and dropping the dialog on pause means the next showProgressDialog builds a
        // new one for the current window.
        if (progressDialog != null && progressDialog.isShowing())
            if (hostActivity != null) {
                progressDialog.dismiss();
            }
        progressDialog = null;
    }

    /**
     * The first call creates the dialog through SystemUtil.showMtrlProgress; later calls show the
     * same instance again until onPause clears it.
     */
    private void showProgressDialog() {
        if (progressDialog == null && hostActivity != null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else if (progressDialog != null)
            progressDialog.show();
    }

    /**
     * Attaches a new adapter the first time and afterwards only notifies the existing one, so
     * orderItems must already be updated before this call.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new OrderListAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the header views and sets up the recycler view with load-more, a vertical linear
     * layout, default animations and the refresh and load-more listeners.
     */
    private void initViews() {
        lineText = (TextView) findViewById(R.id.tvLine);
        contextText = (TextView) findViewById(R.id.tvContext);
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        //第一步：能够加载更多
        recyclerView.enableLoadmore();
        //第二步：设置布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        //第三步：处理刷新逻辑
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull waits 500 ms, sets the offset to 0, then posts message 0 with another 500
                // ms delay, so bindData runs about one second after the pull.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageIndex = 0;
                        refreshHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });
        //第四步：开始准备触发加载更多的逻辑
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // The next offset is the number of rows already loaded, not a page number: with 20
                // rows the request asks from offset 20 and the response is appended.
                mPageIndex = orderItems.size();
                refreshHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    private void initSearchView(Menu menu) {
        // The search view is the action view of the menu item action_search_order_list_work in
        // R.menu.order_list_work.
        MenuItem item = menu.findItem(R.id.action_search_order_list_work);
        searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.hint_input_keyword));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting hides the keyboard, clears focus and reloads from offset 0 with the
                // submitted text as the key.
                SystemUtil.hideKeyboard(mContext);
                searchView.clearFocus();
                mPageIndex = 0;
                bindData();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no request; only submit does.
                return false;
            }
        });
    }

    /**
     * Binds rows straight from the outer orderItems and attaches the outer activity's click
     * listeners to the buttons of each row.
     */
    protected class OrderListAdapter extends UltimateViewAdapter {

        /**
         * Caches the row's views so binding does not look them up again; clicks are wired per view
         * in onBindViewHolder, not through this holder's own onClick.
         */
        protected class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private ImageView productImage;
            private TextView orderTimeText;
            private TextView orderCodeText;
            private TextView goodsNameText;
            private TextView goodsPriceText;
            private TextView goodsSpecText;
            private TextView goodsCountText;
            private TextView orderPriceText;
            private TextView payWayText;
            private TextView orderCountText;
            private TextView commissionText;
            private Button selectLogisticsButton;
            private Button applyReturnButton;
            private Button applyReturn1Button;

            private LinearLayout orderContentLayout;
            private LinearLayout moreLayout;
            private LinearLayout commissionLayout;
            private LinearLayout selectLayout;
            private Button sureGoodsButton;
            private LinearLayout surePayLayout;
            private Button surePayButton;
            private Button cancelOrderButton;

            private LinearLayout sentLayout;
            private Button sentButton;

            public PersonViewHolder(View itemView) {
                super(itemView);

                productImage = (ImageView) itemView.findViewById(R.id.ivProductPicForWorkBenchOrderListItem);
                orderTimeText = (TextView) itemView.findViewById(R.id.tvOrderTime);
                orderCodeText = (TextView) itemView.findViewById(R.id.tvOrderCodeForWorkBenchOrderListItem);
                payWayText = (TextView) itemView.findViewById(R.id.tvOrderPayWayForWorkBenchOrderListItem);
                goodsNameText = (TextView) itemView.findViewById(R.id.tvGoodsNameForWorkBenchOrderListItem);
                goodsPriceText = (TextView) itemView.findViewById(R.id.tvGoodsPriceForWorkBenchOrderListItem);
                goodsSpecText = (TextView) itemView.findViewById(R.id.tvGoodsSnForWorkBenchOrderListItem);
                goodsCountText = (TextView) itemView.findViewById(R.id.tvGoodsCountForWorkBenchOrderListItem);
                orderCountText = (TextView) itemView.findViewById(R.id.tvOrderCountForWorkBenchOrderListItem);
                orderPriceText = (TextView) itemView.findViewById(R.id.tvOrderPriceForWorkBenchOrderListItem);

                selectLayout = (LinearLayout) itemView.findViewById(R.id.linearSelectForWorkBenchOrderListItem);
                sureGoodsButton = (Button) itemView.findViewById(R.id.btSureGoodsForWorkBenchOrderListItem);
                surePayLayout = (LinearLayout) itemView.findViewById(R.id.linearSurePayForWorkBenchOrderListItem);
                surePayButton = (Button) itemView.findViewById(R.id.btSurePayForWorkBenchOrderListItem);
                selectLogisticsButton = (Button) itemView.findViewById(R.id.btSelectLogisticsForWorkBenchOrderListItem);
                applyReturnButton = (Button) itemView.findViewById(R.id.btApplyReturnForWorkBenchOrderListItem);

                sentLayout = (LinearLayout) itemView.findViewById(R.id.linearSentForWorkBenchOrderListItem);
                sentButton = (Button) itemView.findViewById(R.id.btSentForWorkBenchOrderListItem);
                applyReturn1Button = (Button) itemView.findViewById(R.id.btApply1ReturnForWorkBenchOrderListItem);
                moreLayout = (LinearLayout) itemView.findViewById(R.id.linearMoreForWorkBenchOrderListItem);
                commissionLayout = (LinearLayout) itemView.findViewById(R.id.linearCommission);
                commissionText = (TextView) itemView.findViewById(R.id.tvOrderCommissionForWorkBenchOrderListItem);

                orderContentLayout = (LinearLayout) itemView.findViewById(R.id.linearOrderContentForWorkBenchOrderListItem);
                cancelOrderButton = (Button) itemView.findViewById(R.id.btCancelOrderForWorkBenchOrderListItem);

            }

            @Override
            public void onClick(View v) {

            }

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The row is inflated without a parent, so full-width, wrap-height layout params are
            // set by hand.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_workbench, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(v);
        }

        @Override
        public long generateHeaderId(int position) {
            // Every position reports header id 0.
            return 0;
        }

        @Override
        public int getAdapterItemCount() {
            return orderItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions at or past the size of orderItems, such as a load-more footer, are left
            // untouched.
            if (position < orderItems.size()) {

                PersonViewHolder holder1 = (PersonViewHolder) holder;

                OrderListItem item = orderItems.get(position);

                // For type "2", an order with pay_type "4" from pfrom "1" gets both
                // confirm-payment and cancel; an unpaid order (pay_status "0") of any other pay
                // type gets only cancel; all others hide the payment row.
                if (mType.equals("2") && item.getPay_type().equals("4") && item.getPfrom().equals("1")) {
                    holder1.surePayLayout.setVisibility(View.VISIBLE);
                    holder1.surePayButton.setVisibility(View.VISIBLE);
                    holder1.surePayButton.setTag(item.getOrder_id());
                    holder1.surePayButton.setOnClickListener(payClickListener);
                    holder1.cancelOrderButton.setVisibility(View.VISIBLE);
                    holder1.cancelOrderButton.setTag(item.getOrder_id());
                    holder1.cancelOrderButton.setOnClickListener(cancelClickListener);
                } else if (mType.equals("2") && item.getPay_status().equals("0") && !item.getPay_type().equals("4")) {
                    holder1.surePayLayout.setVisibility(View.VISIBLE);
                    holder1.surePayButton.setVisibility(View.GONE);
                    holder1.cancelOrderButton.setVisibility(View.VISIBLE);
                    holder1.cancelOrderButton.setTag(item.getOrder_id());
                    holder1.cancelOrderButton.setOnClickListener(cancelClickListener);
                } else
                    holder1.surePayLayout.setVisibility(View.GONE);

                // For type "3" with status "1" the shipping row appears; its send button is hidden
                // when pfrom is "2", while the refund button in the same row is always wired.
                if (mType.equals("3") && item.getStatus().equals("1")) {
                    holder1.sentLayout.setVisibility(View.VISIBLE);
                    holder1.sentButton.setTag(item);
                    holder1.sentButton.setOnClickListener(sendClickListener);
                    holder1.sentButton.setVisibility(item.getPfrom().equals("2") ? View.GONE : View.VISIBLE);
                    holder1.applyReturn1Button.setTag(item.getOrder_id());
                    holder1.applyReturn1Button.setOnClickListener(refundClickListener);
                } else
                    holder1.sentLayout.setVisibility(View.GONE);

                // For type "4" with status "1" the receive row appears with confirm-receipt,
                // refund and, when tracking data exists, a tracking button.
                if (mType.equals("4") && item.getStatus().equals("1")) {
                    holder1.selectLayout.setVisibility(View.VISIBLE);
                    holder1.selectLogisticsButton.setTag(item);
                    holder1.selectLogisticsButton.setVisibility(View.VISIBLE);
                    holder1.selectLogisticsButton.setOnClickListener(logisticsClickListener);
                    // With Java precedence this reads (noexpress is "1") or (express id is null)
                    // or (express id is empty); any of these hides the tracking button.
                    if (item.getNoexpress() != null && item.getNoexpress().equals("1") || item.getExpress_id() == null || item.getExpress_id().equals("")) {
                        holder1.selectLogisticsButton.setVisibility(View.GONE);
                    } else
                        holder1.selectLogisticsButton.setVisibility(View.VISIBLE);
                    holder1.sureGoodsButton.setTag(item.getOrder_id());
                    holder1.sureGoodsButton.setOnClickListener(receiveClickListener);
                    holder1.applyReturnButton.setTag(item.getOrder_id());
                    holder1.applyReturnButton.setOnClickListener(refundClickListener);
                } else {
                    holder1.selectLayout.setVisibility(View.GONE);
                    holder1.selectLogisticsButton.setVisibility(View.GONE);
                }

                holder1.payWayText.setText(item.getStatus_desc());
                // createtime must be a numeric string; Long.valueOf throws NumberFormatException
                // otherwise.
                holder1.orderTimeText.setText(String.format("下单时间：%s", DateUtil.getTimeString(Long.valueOf(item.getCreatetime()), "yyyy-MM-dd HH:mm:ss")));
                ImageLoader.getInstance().displayImage(item.getPic(), holder1.productImage);
                holder1.orderCodeText.setText(String.format("订单号：%s", item.getOrder_id()));
                // Name, price, spec and quantity all come from the first entry of order_item, so
                // each order is expected to have at least one line item.
                holder1.goodsNameText.setText(item.getOrder_item().get(0).getName());
                holder1.goodsPriceText.setText(String.format("¥%s", item.getOrder_item().get(0).getPrice()));

                // A missing spec shows the placeholder string instead of blank text.
                if (item.getOrder_item().get(0).getSpec() == null)
                    holder1.goodsSpecText.setText(getString(R.string.text_not_spec));
                else
                    holder1.goodsSpecText.setText(item.getOrder_item().get(0).getSpec());

                holder1.goodsCountText.setText(String.format("%s%s", getString(R.string.text_ride), item.getOrder_item().get(0).getNum()));
                holder1.orderCountText.setText(item.getOrder_item_count());
                holder1.orderPriceText.setText(item.getFinal_amount());

                // The "more" row appears only when the order has more than one line item; a null
                // count leaves the visibility from the row's previous binding.
                if (item.getOrder_item_count() != null)
                    if (Integer.parseInt(item.getOrder_item_count()) > 1)
                        holder1.moreLayout.setVisibility(View.VISIBLE);
                    else
                        holder1.moreLayout.setVisibility(View.GONE);

                // The commission row is visible only for type "5" with a non-empty profit; other
                // types still set the text but keep the row hidden.
                if (item.getProfit() != null && !item.getProfit().equals(""))
                    if (mType.equals("5")) {
                        holder1.commissionLayout.setVisibility(View.VISIBLE);
                        holder1.commissionText.setText(item.getProfit());
                    } else {
                        holder1.commissionLayout.setVisibility(View.GONE);
                        holder1.commissionText.setText(item.getProfit());
                    }
                else
                    holder1.commissionLayout.setVisibility(View.GONE);

                // The order code copies the id on tap, and both the content area and the "more"
                // row open the detail screen.
                holder1.orderCodeText.setTag(item.getOrder_id());
                holder1.orderCodeText.setOnClickListener(copyClickListener);
                holder1.orderContentLayout.setTag(item.getOrder_id());
                holder1.orderContentLayout.setOnClickListener(detailClickListener);
                holder1.moreLayout.setTag(item.getOrder_id());
                holder1.moreLayout.setOnClickListener(detailClickListener);

            }
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // No header view is created.
            return null;
        }
    }
}
