/*
 * Shows the details of one phone recharge order. bindParam takes the order id from the bundle key
 * "order_id". onCreate sets the layout, binds the text views with ButterKnife, then calls
 * bindData, which requests the order detail and fills the views from the reply. On failure it sets
 * result code 1 and shows an error dialog unless the activity is finishing.
 */
package com.alneren.android.pynoo.controllers.workbench.rechargephone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.OrderPhoneItem;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiMobileRecharge;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

/**
 * 话费充值交易
 */
public class PhoneTradeActivity extends YCBaseFragmentActivity {
    @Bind(R.id.tvOrderIdForPhoneTrade)TextView tvOrderId;// 订单id
    @Bind(R.id.tvOrderTimeForPhoneTrade)TextView tvOrderTime;// 下单时间
    @Bind(R.id.tvOrderOperatorForPhoneTrade)TextView tvOrderOperator;
    @Bind(R.id.tvOrderMoneyForPhoneTrade)TextView tvOrderMoney;// 面值
    @Bind(R.id.tvOrderStatusForPhoneTrade)TextView tvOrderStatus;// 订单状态
    @Bind(R.id.tvOrderPhoneForPhoneTrade)TextView tvOrderPhone;// 手机号码
    @Bind(R.id.tvOrderPayMoneyForPhoneTrade)TextView tvOrderPayMoney;// 实际支付金额

    /**
     * Keeps its initial value when the bundle has no "order_id" key. It is sent as is to the
     * detail request.
     */
    private String orderId = "";

    private Activity activity = this;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null && bundle.containsKey("order_id")) {
            orderId = bundle.getString("order_id");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_trade);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_phone_trade));
        }

        // Must run before bindData, because the reply callback writes to the bound TextView
        // fields.
        initButterKnife();
        bindData();
    }

    private void bindData() {
        // A new dialog for each request. Both callbacks dismiss it only while the activity is not
        // finishing.
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        // 话费充值订单详情
        ApiMobileRecharge.orderDetail(mContext, orderId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object response) {
                if(progressDialog != null && !activity.isFinishing()){
                    progressDialog.dismiss();
                }
                JSONObject object = (JSONObject)response;
                // An empty reply leaves the views as the layout defines them.
                if (object == null) {
                    return;
                }
                // The whole reply object is parsed as a single order.
                OrderPhoneItem phoneOrder = ICGson.getInstance().fromJson(object.toString(), OrderPhoneItem.class);
                tvOrderId.setText(phoneOrder.getOrder_id());// 订单id
                tvOrderMoney.setText(phoneOrder.getMoney());// 面值
                tvOrderOperator.setText(phoneOrder.getSp_name());
                tvOrderPhone.setText(phoneOrder.getMobile());// 手机号码
                tvOrderMoney.setText(phoneOrder.getMoney());// 面值
                tvOrderPayMoney.setText(phoneOrder.getFinal_amount());// 实际支付金额

                // 判断下单时间
                if (phoneOrder.getCreate_time() != null) {
                    // A null create time shows a placeholder text instead.
                    tvOrderTime.setText(SystemUtil.time(phoneOrder.getCreate_time()));
                } else {
                    tvOrderTime.setText(getString(R.string.text_not_have));
                }
                tvOrderStatus.setText(phoneOrder.getStatus());
            }

            @Override
            public void onFailure(Object tag, Object response) {
                if(progressDialog != null && !activity.isFinishing()){
                    progressDialog.dismiss();
                }
                // Result code 1 is set before the dialog, so it is recorded even when the activity
                // is closing.
                setResult(1);

                String message = null;
                if (response != null) {
                    JSONObject errorObject = (JSONObject)response;
                    message = errorObject.optString("message");
                }
                // No error dialog is shown on an activity that is already finishing.
                if (activity.isFinishing()) {
                    return;
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }

    private void initButterKnife(){
        ButterKnife.bind(this);
    }
}
