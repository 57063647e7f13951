/*
 * Shows the user's refund and return-goods orders as a paged list, filtered by a dropdown in the
 * action bar. Choosing from the dropdown, pulling to refresh, scrolling to load more, and a child
 * screen returning result code 1061 all set offset and then call loadRefunds. loadRefunds asks
 * ApiRefund for 10 records of the current refundType starting at offset, merges the reply into the
 * shared orders list and redraws the adapter. The adapter maps each order's status to the
 * logistics button it shows. Taps on rows and buttons carry the refund id in the view tag and open
 * a detail, resend or logistics screen for a result.
 */
package com.alneren.android.pynoo.controllers.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.SourceCenterRefundOrder;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiRefund;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 退款 /退货
public class SourceCenterRefundListActivity extends YCBaseFragmentActivity {
    // MVC
    private UltimateRecyclerView recyclerView;
    /**
     * Used to scroll back to the top when a first-page reply replaces the list.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Created lazily by showProgress and set to null in onPause, so the next showProgress builds a
     * new dialog.
     */
    MaterialDialog progressDialog;
    /**
     * Read from the same array resource as the dropdown, so a dropdown position indexes the
     * matching label.
     */
    private String[] refundStatuses;

    // Data
    private ArrayList<SourceCenterRefundOrder> orders = new ArrayList<>();
    /**
     * Stays null until the first refreshAdapter call creates it and attaches it.
     */
    SourceCenterRefundAdapter adapter;
    /**
     * Start index sent with the next request; 0 means a first page, whose reply replaces orders
     * instead of adding to them.
     */
    int offset = 0;
    /**
     * Request type sent to the server: 2 when the selected label is "已关闭", otherwise 1.
     */
    private int refundType = 1;

    /**
     * The tag holds the refund id set while binding a row with status "received". An empty tag
     * shows a toast and opens nothing.
     */
    private View.OnClickListener refundInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(SourceCenterRefundListActivity.this.mContext);
            if (TextUtils.isEmpty(v.getTag().toString())) {
                SystemUtil.showToast(mContext, "没有物流信息");
                return;
            }
            Intent intent = new Intent(mContext, ResendInfoActivity.class);
            intent.putExtra("refund_id", v.getTag().toString());
            // Every screen here is started with request code 0; onActivityResult checks only the
            // result code.
            startActivityForResult(intent, 0);
        }
    };

    // 重发/填写物流
    private View.OnClickListener resendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(SourceCenterRefundListActivity.this.mContext);
            // The refund id from a "sent" row goes out under the "id" extra, while the other two
            // screens receive it as "refund_id".
            Intent intent = new Intent(mContext, ResendActivity.class);
            intent.putExtra("id", v.getTag().toString());
            startActivityForResult(intent, 0);
        }
    };

    // 退款/退货详情
    private View.OnClickListener orderRefundInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(SourceCenterRefundListActivity.this.mContext);
            // Every bound row's root view carries its refund id as the tag, so a tap anywhere on a
            // row opens that refund's detail.
            Intent intent = new Intent(mContext, SourceCenterOrderRefundInfoActivity.class);
            intent.putExtra("refund_id", v.getTag().toString());
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Nothing is read from the bundle; all setup happens in onCreate.
     */
    @Override
    protected void bindParam(Bundle savedInstanceState) {

    }

    /**
     * Both handlers wait 500 ms through a Handler on the calling thread before they change offset
     * and load, so the change happens on that thread's looper.
     */
    private void bindListener() {

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh restarts from the first record; because off is 0, onSuccess
                        // clears orders before adding the new page.
                        offset = 0;
                        loadRefunds();
                    }
                }, 500);
            }
        });

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The next page starts after the records already held. For example, with
                        // 10 orders held the request asks for records from offset 10.
                        offset = orders.size();
                        loadRefunds();
                    }

                }, 500);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns 1061 causes a reload from the first page, whatever request
        // code started it.
        if (resultCode == 1061) {
            offset = 0;
            loadRefunds();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main);

        // Must run before bindListener, which uses recyclerView.
        initViews();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.text_refund_or_back_goods));
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Lets the navigation callback compare the selected label by position.
        refundStatuses = getResources().getStringArray(R.array.refund_status);

        // Set up the dropdown list navigation in the action bar.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.refund_status,
                R.layout.my_spinner);

        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // A selection shows the dialog, empties the list, picks refundType from the label and
        // reloads from offset 0.
        ab.setListNavigationCallbacks(spinnerAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                showProgress();
                orders.clear();
                if (refundStatuses[itemPosition].equals("已关闭")) {
                    refundType = 2;
                } else {
                    refundType = 1;
                }
                offset = 0;
                orders.clear();
                loadRefunds();
                return false;
            }
        });

        // Listeners are attached only after initViews has set recyclerView.
        bindListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here and dropping the reference means a paused screen does not hold on to a
        // dialog that is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Builds the dialog on the first call or after onPause cleared it; otherwise it shows the
     * existing one again.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }

    /**
     * The reply always arrives through the callback below. Failure and success both dismiss the
     * dialog and update the adapter and the load-more state.
     */
    private void loadRefunds() {

        // Copied so the callback sees the offset this request was made with, even if offset
        // changes before the reply arrives.
        final int off = this.offset;

        // The blocking dialog appears only for a first load into an empty list, so appended pages
        // load without it.
        if (orders.size() == 0 && this.offset == 0) {
            showProgress();
        }

        ApiRefund.getRefundListByType(mContext, refundType, off, 10, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object resultCode, Object result) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Redraws what is already loaded and stops load-more, so a failed page does not
                // trigger repeated retries while scrolling.
                refreshAdapter();
                recyclerView.disableLoadmore();

                // msg stays null when the failure carries no body; otherwise it is the "message"
                // field of the JSON object.
                String msg = null;
                if (result != null) {
                    JSONObject obj = (JSONObject) result;
                    msg = obj.optString("message");
                }

                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), msg);
            }

            @Override
            public void onSuccess(Object resultCode, Object result) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Turned back on after each successful reply, then off again below when the page
                // is empty.
                recyclerView.enableLoadmore();

                JSONArray resultArray = (JSONArray) result;
                // optJSONObject(0) is null when the array is empty or its first entry is not an
                // object; both cases count as no more data.
                Object obj = resultArray.optJSONObject(0);
                if (obj == null) {
                    // The empty view appears only when nothing has been loaded at all; an empty
                    // later page leaves the existing rows in place.
                    if (orders.size() == 0) {
                        recyclerView.showEmptyView();
                    }
                    refreshAdapter();
                    recyclerView.disableLoadmore();
                    return;
                }

                // A first-page reply scrolls to the top and replaces the list; later pages are
                // appended.
                if (off == 0) {
                    layoutManager.scrollToPosition(0);
                    orders.clear();
                }

                recyclerView.hideEmptyView();

                // Parses the whole JSON array into model objects through Gson with a TypeToken for
                // the list type.
                List<SourceCenterRefundOrder> orderList = ICGson.getInstance().fromJson(result.toString(), new TypeToken<List<SourceCenterRefundOrder>>() {
                }.getType());

                // Holds the size of the page just parsed; load-more sets offset again from
                // orders.size() before its next request.
                offset = orderList.size();

                orders.addAll(orderList);

                refreshAdapter();

                // 每页显示10条
                if (orders.size() == 10) {
                    // Runs only when the list holds exactly 10 orders. For example, a full first
                    // page of 10 sets the load-more view, while a first page of 7 does not.
                    SystemUtil.setLoadMoreView(mContext, recyclerView);
                }
            }
        });
    }

    /**
     * The first call creates the adapter and attaches it to the view; later calls only signal a
     * full data change.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SourceCenterRefundAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        // Load-more starts enabled; onSuccess and onFailure turn it on or off as replies arrive.
        recyclerView.enableLoadmore();

        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setVerticalScrollBarEnabled(true);
    }

    // 退款列表Adapter
    private class SourceCenterRefundAdapter extends UltimateViewAdapter {

        @Override
        public int getAdapterItemCount() {
            // Row count comes straight from the shared orders list, so any change to orders needs
            // a refreshAdapter call to show up.
            return orders.size();
        }

        @Override
        public long generateHeaderId(int position) {
            // Every row returns the same header id, and onCreateHeaderViewHolder returns null, so
            // no section headers appear.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The view is inflated without a parent, so the layout params of the XML root are
            // lost; the next line sets full width and wrapped height explicitly.
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.self_vw_purchaseorder_refundlist_orderlist_item, null);
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions at or past the end of orders are left unbound.
            if (position < orders.size()) {
                ViewHolder viewHolder = (ViewHolder) holder;
                SourceCenterRefundOrder order = orders.get(position);

                String status = order.getStatus();

                // An unrecognised status (such as a closed refund's) stays -1 and shows no buttons.
                int refundStatus = -1;

                // Known status strings map to 0 through 4. Any other value leaves -1 and falls
                // into the default branch.
                switch (status) {
                    case "ready":
                        refundStatus = 0;
                        break;
                    case "sent":
                        refundStatus = 1;
                        break;
                    case "received":
                        refundStatus = 2;
                        break;
                    case "finish":
                        refundStatus = 3;
                        break;
                    case "progress":
                        refundStatus = 4;
                        break;
                }

                // Each branch sets the visibility of both logistics layouts, so a recycled row
                // never keeps the buttons of the order it showed before. Each listener is set
                // together with its tag, so a tap reads the current row's refund id.
                switch (refundStatus) {
                    case 0:
                        // 按钮都隐藏
                        viewHolder.refundStatus.setVisibility(View.VISIBLE);
                        viewHolder.writeLogisticsLayout.setVisibility(View.GONE);
                        viewHolder.selectLogisticsLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        // 填写重发物流
                        viewHolder.refundStatus.setVisibility(View.VISIBLE);
                        viewHolder.writeLogisticsLayout.setVisibility(View.VISIBLE);
                        viewHolder.selectLogisticsLayout.setVisibility(View.GONE);
                        viewHolder.writeLogisticsButton.setOnClickListener(resendClickListener);
                        viewHolder.writeLogisticsButton.setTag(order.getRefund_id());
                        break;
                    case 2:
                        // 查询物流
                        viewHolder.refundStatus.setVisibility(View.VISIBLE);
                        viewHolder.selectLogisticsLayout.setVisibility(View.VISIBLE);
                        viewHolder.writeLogisticsLayout.setVisibility(View.GONE);
                        viewHolder.selectLogisticsButton.setOnClickListener(refundInfoClickListener);
                        viewHolder.selectLogisticsButton.setTag(order.getRefund_id());
                        break;
                    case 3:
                        // 按钮隐藏
                        viewHolder.refundStatus.setVisibility(View.VISIBLE);
                        viewHolder.selectLogisticsLayout.setVisibility(View.GONE);
                        viewHolder.writeLogisticsLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                        // 按钮隐藏
                        viewHolder.refundStatus.setVisibility(View.VISIBLE);
                        viewHolder.writeLogisticsLayout.setVisibility(View.GONE);
                        viewHolder.selectLogisticsLayout.setVisibility(View.GONE);
                        break;
                    default:
                        viewHolder.writeLogisticsLayout.setVisibility(View.GONE);
                        viewHolder.selectLogisticsLayout.setVisibility(View.GONE);
                        break;
                }

                ImageLoader.getInstance().displayImage(order.getPic(), viewHolder.productPic);
                viewHolder.refundStatus.setText(order.getStatus_desc());
                viewHolder.productName.setText(order.getName());

                // Refund type "1" is a money refund. Any other value is treated as a return of
                // goods, which changes the number label and hides the refund price row.
                if (order.getRefund_type().equals("1")) {
                    // 退款
                    viewHolder.refundNumberLabel.setText(getString(R.string.text_refund_number));
                    viewHolder.refundPriceLayout.setVisibility(View.VISIBLE);
                } else {
                    // 退货
                    viewHolder.refundNumberLabel.setText(getString(R.string.text_return_goods_number));
                    // 退款金额不显示退货
                    viewHolder.refundPriceLayout.setVisibility(View.GONE);
                }

                if (!StringUtil.isEmpty(order.getSpec())) {
                    viewHolder.productSpec.setText(order.getSpec());
                } else {
                    viewHolder.productSpec.setText(getString(R.string.text_not_spec));
                }
                viewHolder.productCode.setText(order.getRefund_id());
                // Both amounts get a yuan sign in front of the raw string. For example, a
                // refund_money of "12.50" shows as "¥12.50".
                viewHolder.productPrice.setText(String.format("¥%s", order.getRefund_money()));
                viewHolder.refundAmount.setText(String.format("¥%s", order.getMoney()));
                // Joins the text_ride string and the nums value with nothing in between.
                viewHolder.productCount.setText(String.format("%s%s", getString(R.string.text_ride), order.getNums()));

                // The tag is set again on every bind, so a recycled row opens the detail of the
                // order it currently shows.
                viewHolder.rootView.setTag(order.getRefund_id());
                viewHolder.rootView.setOnClickListener(orderRefundInfoClickListener);
            }
        }

        // 退款列表的ViewHolder
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * The whole row, which takes the tap that opens the refund detail.
             */
            private View rootView;
            // 退款ID
            private TextView productCode;
            // 退款订单状态
            private TextView refundStatus;
            // 商品图片
            private ImageView productPic;
            // 商品名称
            private TextView productName;
            // 下单数量
            private TextView productCount;
            // 规格
            private TextView productSpec;
            /**
             * Shows the order's refund_money.
             */
            private TextView productPrice;
            /**
             * Shows the order's money field.
             */
            private TextView refundAmount;

            /**
             * Visible only for status "sent"; its button opens the resend screen.
             */
            private LinearLayout writeLogisticsLayout;
            private Button writeLogisticsButton;

            /**
             * Visible only for status "received"; its button opens the logistics info screen.
             */
            private LinearLayout selectLogisticsLayout;
            private Button selectLogisticsButton;

            /**
             * Its text changes between the refund-number and return-goods-number strings,
             * depending on the refund type.
             */
            private TextView refundNumberLabel;

            /**
             * Hidden for return-goods orders.
             */
            private LinearLayout refundPriceLayout;

            /**
             * Looks up every child view once, so binding a row does not search the view tree
             * again.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                productCode = (TextView) itemView.findViewById(R.id.tvProductCodeForPurchaseOrderRefundListOrderListItem);
                refundStatus = (TextView) itemView.findViewById(R.id.tvRefundStatusForPurchaseOrderRefundListOrderListItem);
                productPic = (ImageView) itemView.findViewById(R.id.ivProductPicForPurchaseOrderRefundListOrderListItem);
                productName = (TextView) itemView.findViewById(R.id.tvProductNameForPurchaseOrderRefundListOrderListItem);
                productCount = (TextView) itemView.findViewById(R.id.tvProductCountForPurchaseOrderRefundListOrderListItem);
                productSpec = (TextView) itemView.findViewById(R.id.tvProductModelForPurchaseOrderRefundListOrderListItem);
                productPrice = (TextView) itemView.findViewById(R.id.tvProductPriceForPurchaseOrderRefundListOrderListItem);
                refundAmount = (TextView) itemView.findViewById(R.id.tvRefundAmountForPurchaseOrderRefundListOrderListItem);

                writeLogisticsLayout = (LinearLayout) itemView.findViewById(R.id.linearWriteLogisticsForPurchaseOrderRefundListOrderListItem);
                writeLogisticsButton = (Button) itemView.findViewById(R.id.btWriteLogisticsForPurchaseOrderRefundListOrderListItem);

                selectLogisticsLayout = (LinearLayout) itemView.findViewById(R.id.linearSelectLogisticsForPurchaseOrderRefundListOrderListItem);
                selectLogisticsButton = (Button) itemView.findViewById(R.id.btSelectLogisticsForPurchaseOrderRefundListOrderListItem);

                refundNumberLabel = (TextView) itemView.findViewById(R.id.tvProductCodeDescForPurchaseOrderRefundListOrderListItem);
                refundPriceLayout = (LinearLayout) itemView.findViewById(R.id.linearRefundPrice);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // Returning null is consistent with the single header id above: the list has no header
            // view.
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }
    }
}
