package com.alneren.android.pynoo.controllers.workbench.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.ApiOrderRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作台-订单详情: one seller order ("id") with its receiver, goods
 * and the seller's remark, which can be edited. An edited remark returns result 1040
 * (Constants.RequestCode.OrderListDetail), on which the order list reloads.
 */
public class OrderListDetailActivity extends YCBaseFragmentActivity {

    private String orderId = "";
    private String remark = "";

    private TextView orderIdText;
    private TextView statusText;
    private TextView timeText;
    private TextView amountText;
    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
    private TextView memoText;
    private TextView remarkText;
    private LinearLayout goodsLayout;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("id"))
                orderId = bundle.getString("id");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.wb_order_detail));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        orderIdText = (TextView) findViewById(R.id.tvOrderIdForOrderListDetail);
        statusText = (TextView) findViewById(R.id.tvStatusForOrderListDetail);
        timeText = (TextView) findViewById(R.id.tvTimeForOrderListDetail);
        amountText = (TextView) findViewById(R.id.tvAmountForOrderListDetail);
        receiverText = (TextView) findViewById(R.id.tvReceiverForOrderListDetail);
        phoneText = (TextView) findViewById(R.id.tvPhoneForOrderListDetail);
        addressText = (TextView) findViewById(R.id.tvAddressForOrderListDetail);
        memoText = (TextView) findViewById(R.id.tvMemoForOrderListDetail);
        remarkText = (TextView) findViewById(R.id.tvRemarkForOrderListDetail);
        goodsLayout = (LinearLayout) findViewById(R.id.llGoodsForOrderListDetail);
        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wb_order_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wbRemarkForOrderListDetail) {
            editRemark();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindData() {
        final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext);
        ApiOrderRequest.getOrderInfoByID(mContext, orderId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object result) {
                if (progress != null) progress.dismiss();
                JSONObject order = ((JSONArray) result).optJSONObject(0);
                if (order == null) {
                    return;
                }
                orderIdText.setText(order.optString("order_id"));
                statusText.setText(order.optString("status_desc"));
                timeText.setText(SystemUtil.time(order.optString("createtime")));
                amountText.setText(String.format("¥%s", order.optString("final_amount")));
                receiverText.setText(order.optString("ship_name"));
                phoneText.setText(order.optString("ship_mobile"));
                addressText.setText(order.optString("ship_area") + order.optString("ship_addr"));
                memoText.setText(StringUtil.isEmpty(order.optString("memo")) ? getString(R.string.text_not_have) : order.optString("memo"));
                remark = order.optString("remark");
                remarkText.setText(StringUtil.isEmpty(remark) ? getString(R.string.text_not_have) : remark);

                goodsLayout.removeAllViews();
                JSONArray items = order.optJSONArray("order_item");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject goods = items.optJSONObject(i);
                    View row = LayoutInflater.from(mContext).inflate(R.layout.self_vw_salesorder_detail_productlist_item, goodsLayout, false);
                    ImageLoader.getInstance().displayImage(goods.optString("pic"), (ImageView) row.findViewById(R.id.ivProductPicForSalesOrderDetailProductListItem));
                    ((TextView) row.findViewById(R.id.tvProductNameForSalesOrderDetailProductListItem)).setText(goods.optString("name"));
                    ((TextView) row.findViewById(R.id.tvProductModelForSalesOrderDetailProductListItem)).setText(
                            StringUtil.isEmpty(goods.optString("spec")) ? getString(R.string.text_not_spec) : goods.optString("spec"));
                    ((TextView) row.findViewById(R.id.tvProductPriceForSalesOrderDetailProductListItem)).setText(String.format("¥%s", goods.optString("price")));
                    ((TextView) row.findViewById(R.id.tvOrderCountForSalesOrderDetailProductListItem)).setText(getString(R.string.text_ride) + goods.optString("num"));
                    goodsLayout.addView(row);
                }
            }

            @Override
            public void onFailure(Object tag, Object result) {
                if (progress != null) progress.dismiss();
                String message = null;
                if (result != null) {
                    message = ((JSONObject) result).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }

    private void editRemark() {
        final EditText remarkInput = new EditText(mContext);
        remarkInput.setText(remark);
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.wb_order_edit_remark))
                .setView(remarkInput)
                .setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveRemark(remarkInput.getText().toString().trim());
                    }
                })
                .setNegativeButton(getString(R.string.text_cancel), null)
                .show();
    }

    private void saveRemark(String memo) {
        final MaterialDialog progress = SystemUtil.showMtrlProgress(mContext);
        ApiOrderRequest.editOrderRemark(mContext, orderId, memo, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object result) {
                if (progress != null) progress.dismiss();
                SystemUtil.showToast(mContext, R.string.text_success);
                setResult(Constants.RequestCode.OrderListDetail);
                bindData();
            }

            @Override
            public void onFailure(Object tag, Object result) {
                if (progress != null) progress.dismiss();
                String message = null;
                if (result != null) {
                    message = ((JSONObject) result).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }
        });
    }
}
