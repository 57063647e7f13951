/*
 * Tops up the wallet. It validates an amount and the payment method choice, then asks the recharge
 * API to create an order. The first order in the response supplies a trade number and a payment
 * string, which are handed to the Alipay SDK on a worker thread. The SDK's result string is posted
 * back through a Handler, which shows it, sets result 1018 and closes the screen. A failed order
 * request sets result 1 and shows the server message instead.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.alipay.Result;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.ApiRecharge;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值
 */
public class TopUpActivity extends YCBaseFragmentActivity {

    private EditText amountEditText;

    private RadioButton  alipayRadio;

    /**
     * Used by the request callbacks to skip dismissing the progress dialog once this screen is
     * finishing.
     */
    private Activity activity = this;

    @Override
    protected void bindParam(Bundle extras) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.text_my_wallet));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        amountEditText = (EditText) findViewById(R.id.etAmountForWorkBenchToolWalletTopUp);
        alipayRadio = (RadioButton) findViewById(R.id.rbnTopUpByAlipayForWorkBenchToolWalletTopUp);
        TextView submitView = (TextView) findViewById(R.id.tvCommitForWorkBenchToolWalletTopUp);
        submitView.setOnClickListener(submitListener);
    }

    /**
     * 提交
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            // The emptiness check trims, but the amount sent below is the raw text, so a value
            // like " 10" passes this check and is sent with its space.
            if (amountEditText.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext,
                        getString(R.string.toast_input_money));
            } else if(!alipayRadio.isChecked()) {
                SystemUtil.showToast(mContext,
                        getString(R.string.toast_choice_way));
            } else {
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                ApiRecharge.doRecharge(mContext, amountEditText.getText().toString(), new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object obj, Object data) {
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        // The response data is expected to be a JSON array whose first element
                        // describes the created order. An empty array makes optJSONObject return
                        // null, and the method returns quietly.
                        JSONArray array = (JSONArray) data;
                        JSONObject object = array.optJSONObject(0);
                        if (object == null) return;
                        String out_trade_no = object.optString("out_trade_no");
                        String pay_url = object.optString("pay_url");
                        // optString yields an empty string for a missing key, so payment starts
                        // only when the order has a trade number. An empty pay_url is caught in
                        // startAlipay.
                        if (!out_trade_no.equals("")) {
                            startAlipay(pay_url);
                        }
                    }

                    @Override
                    public void onFailure(Object data, Object object) {
                        setResult(1);
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        String message = null;
                        if (object != null) {
                            message = ((JSONObject) object).optString("message");
                        }
                        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);

                    }
                });
            }
        }
    };

    /**
     * 支付框架
     */
    private void startAlipay(final String payUrl) {
        // Guards against an order that came back without a payment string.
        if(payUrl.equals("")){
            SystemUtil.showToast(mContext, getString(R.string.toast_input_null));
            return;
        }
        // pay blocks until the payment flow ends, so it runs on its own thread. The result is
        // handed back through the handler, which runs on the thread that created this activity.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                try {
                    PayTask payTask = new PayTask(TopUpActivity.this);
                    // 调用支付接口
                    String strRet = payTask.pay(payUrl, true);
                    Message msg = new Message();
                    // Code 1 is the value the handler's switch acts on; code 2 is handled the same
                    // way but is never sent here.
                    msg.what = 1;
                    msg.obj = strRet;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    SystemUtil.showToast(mContext, e.getMessage());
                }
            }
        };
        payThread.start();
    }

    /**
     * 支付结果的处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Wraps the raw string from pay; its getResult text is what the user sees in the
            // toast.
            Result result = new Result((String) msg.obj);
            switch (msg.what) {
                case 1:
                case 2: {
                    SystemUtil.showToast(mContext, result.getResult());
                    Intent refreshIntent = new Intent();
                    // Result 1018 is set for both codes, so the caller learns a payment flow
                    // finished, whatever its outcome, and this screen then closes.
                    setResult(1018, refreshIntent);
                    TopUpActivity.this.finish();
                }
                break;
            }
        }
    };
}
