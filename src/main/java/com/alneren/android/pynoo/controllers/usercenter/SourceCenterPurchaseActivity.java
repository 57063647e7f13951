package com.alneren.android.pynoo.controllers.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.cart.OrderPayActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.SelectLogisticsDetailActivity;
import com.alneren.android.pynoo.models.PurchaseInfo;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiPurchase;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 我的采购单: the shop's purchase orders of one status ("type"), with pay, cancel, refund, receive and return. */
public class SourceCenterPurchaseActivity extends YCBaseFragmentActivity {

    private String type = Constants.PurchaseStatus.purchaseAll;
    private ListView listView;
    private TextView emptyView;
    private List<PurchaseInfo> orders = new ArrayList<>();
    private PurchaseAdapter adapter;
    private int pageIndex = 0;
    private boolean hasMore;
    private boolean loading;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null && bundle.containsKey("type")) {
            type = bundle.getString("type");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_center_purchase);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(titleOf(type)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.lvOrdersForPurchase);
        emptyView = (TextView) findViewById(R.id.tvEmptyForPurchase);
        adapter = new PurchaseAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到底部时加载下一页
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadOrders(pageIndex + 1);
                }
            }
        });

        loadOrders(0);
    }

    private static int titleOf(String type) {
        if (Constants.PurchaseStatus.PurchaseWaitPay.equals(type)) {
            return R.string.text_purchase_wait_pay;
        } else if (Constants.PurchaseStatus.PurchaseSent.equals(type)) {
            return R.string.text_purchase_wait_send;
        } else if (Constants.PurchaseStatus.purchaseCollect.equals(type)) {
            return R.string.text_purchase_wait_collect;
        } else if (Constants.PurchaseStatus.purchaseClose.equals(type)) {
            return R.string.text_purchase_closed;
        }
        return R.string.text_all_purchase_orders;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付、申请退款后刷新列表
        if (requestCode == Constants.RequestCode.OrderPay || requestCode == Constants.RequestCode.RefundApply) {
            loadOrders(0);
        }
    }

    private void loadOrders(final int page) {
        loading = true;
        final MaterialDialog progressDialog = page == 0 ? SystemUtil.showMtrlProgress(mContext) : null;
        ApiPurchase.getPurchaseList(mContext, type, "", page, Constants.PageSize, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object data) {
                loading = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                List<PurchaseInfo> list = ICGson.getInstance().fromJson(data.toString(), new TypeToken<List<PurchaseInfo>>() {
                }.getType());
                if (page == 0) {
                    orders.clear();
                }
                orders.addAll(list);
                pageIndex = page;
                hasMore = list.size() >= Constants.PageSize;
                emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object request, Object error) {
                loading = false;
                hasMore = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String message = error != null ? ((JSONObject) error).optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }

    /** Asks first, then runs the order call and reloads the list from the first page. */
    private void confirmAndCall(String question, final boolean cancel, final String orderId) {
        SystemUtil.showMtrlDialogEvent(mContext, true, "", question, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ICHttpManager.HttpServiceRequestCallBack callBack = new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object request, Object data) {
                        loadOrders(0);
                    }

                    @Override
                    public void onFailure(Object request, Object error) {
                        SystemUtil.showFailureDialog(mContext, error);
                    }
                };
                if (cancel) {
                    ApiPurchase.cancelPurchase(mContext, orderId, callBack);
                } else {
                    ApiPurchase.confirmDeliveryByID(mContext, orderId, callBack);
                }
            }
        });
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PurchaseInfo order = (PurchaseInfo) v.getTag();
            Intent intent;
            int id = v.getId();
            if (id == R.id.btPayForPurchaseItem) {
                intent = new Intent(mContext, OrderPayActivity.class);
                intent.putExtra("OrderID", order.getOrder_id());
                intent.putExtra("PayForMoney", order.getFinal_amount());
                startActivityForResult(intent, Constants.RequestCode.OrderPay);
            } else if (id == R.id.btCancelForPurchaseItem) {
                confirmAndCall(getString(R.string.text_is_sure_cancel_purchase), true, order.getOrder_id());
            } else if (id == R.id.btConfirmForPurchaseItem) {
                confirmAndCall(getString(R.string.text_is_sure_confirm_receipt), false, order.getOrder_id());
            } else if (id == R.id.btRefundForPurchaseItem || id == R.id.btReturnForPurchaseItem) {
                intent = new Intent(mContext, RefundApplyActivity.class);
                intent.putExtra("id", order.getOrder_id());
                intent.putExtra("mtype", id == R.id.btRefundForPurchaseItem ? "3" : "4");
                startActivityForResult(intent, Constants.RequestCode.RefundApply);
            } else if (id == R.id.btLogisticsForPurchaseItem) {
                intent = new Intent(mContext, SelectLogisticsDetailActivity.class);
                intent.putExtra("express_name", order.getShipping());
                intent.putExtra("express_number", order.getExpress_id());
                startActivity(intent);
            } else {
                intent = new Intent(mContext, PurchaseDetailActivity.class);
                intent.putExtra("order_id", order.getOrder_id());
                startActivity(intent);
            }
        }
    };

    private class PurchaseAdapter extends BaseAdapter {

        private final int[] buttons = {R.id.btPayForPurchaseItem, R.id.btCancelForPurchaseItem, R.id.btRefundForPurchaseItem,
                R.id.btReturnForPurchaseItem, R.id.btLogisticsForPurchaseItem, R.id.btConfirmForPurchaseItem};

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_purchase_order, parent, false);
            }
            PurchaseInfo order = orders.get(position);
            ((TextView) convertView.findViewById(R.id.tvOrderCodeForPurchaseItem)).setText(getString(R.string.text_order_number, order.getOrder_id()));
            ((TextView) convertView.findViewById(R.id.tvStatusForPurchaseItem)).setText(order.getStatus_desc());
            ((TextView) convertView.findViewById(R.id.tvTotalForPurchaseItem)).setText(getString(R.string.text_order_total, order.getFinal_amount()));
            List<PurchaseInfo.Order_Item> items = order.getOrder_item();
            if (items != null && !items.isEmpty()) {
                ImageLoader.getInstance().displayImage(items.get(0).getPic(), (ImageView) convertView.findViewById(R.id.ivPicForPurchaseItem));
                ((TextView) convertView.findViewById(R.id.tvNameForPurchaseItem)).setText(items.get(0).getName());
                ((TextView) convertView.findViewById(R.id.tvCountForPurchaseItem)).setText(getString(R.string.text_goods_more, items.size()));
            }

            String status = order.getStatus();
            boolean waitPay = Constants.PurchaseStatus.PurchaseWaitPay.equals(status);
            boolean paid = Constants.PurchaseStatus.PurchaseSent.equals(status);
            boolean shipped = Constants.PurchaseStatus.purchaseCollect.equals(status);
            boolean[] shown = {waitPay, waitPay, paid, shipped, shipped, shipped};
            for (int i = 0; i < buttons.length; i++) {
                View button = convertView.findViewById(buttons[i]);
                button.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
                button.setTag(order);
                button.setOnClickListener(actionClickListener);
            }
            convertView.setTag(order);
            convertView.setOnClickListener(actionClickListener);
            return convertView;
        }
    }
}
