/*
 * Lets the user pay for an order from their account balance, by Alipay, by WeChat, or by balance
 * plus one external method, with an optional coupon. bindParam reads the amount, order id and
 * recharge flag. onCreate wires the views, and bindData then fetches the balance and the usable
 * coupons to preset the split. The checkbox listeners and onActivityResult recompute the balance
 * and external amounts from the shown balance text, orderTotalPrice and couponMoney. Commit asks
 * for a password when balance is used, then doPay calls the recharge or purchase API, and
 * handlePayResult hands off to the Alipay SDK, the WeChat SDK, or straight to the handler when
 * nothing is left to pay.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.alipay.Result;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.usercenter.discount.DiscountActivity;
import com.alneren.android.pynoo.models.Cart;
import com.alneren.android.pynoo.models.Discount;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ApiMobileRecharge;
import com.alneren.android.pynoo.service.ApiPurchase;
import com.alneren.android.pynoo.service.ApiUserCenter;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.FileUtil;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPayActivity extends YCBaseFragmentActivity{

    private CheckBox cbxPayByWeChat;
    private CheckBox cbxPayByAlipayForOrderPay;
    private TextView tvWeChatPayPrice;
    private CheckBox cbxPayByAccountForOrderPay;

    /**
     * Holds the user's balance as set by bindData; every split calculation parses this text back
     * with parseDouble or parseFloat, so it must stay a plain decimal.
     */
    private TextView tvOrderTotalPriceForOrderPay;
    private TextView tvAlipayPrice;
    protected TextView tvAccountPrice;
    private TextView tvCommitForForOrderPay;
    private TextView tvOrderTotalPriceForOrderPay1;
    @Bind(R.id.llDiscount)
    View llDiscount;
    @Bind(R.id.tvHasDiscount)
    TextView tvHasDiscount;

    private MaterialDialog progressDialog;

    /**
     * Amount due, taken from the "PayForMoney" extra and parsed as a number in every split
     * calculation, so the caller has to supply a numeric string.
     */
    private String orderTotalPrice = "";
    private String orderId = "";
    /**
     * Chooses ApiMobileRecharge over ApiPurchase in doPay; false when the extra is absent.
     */
    private boolean phoneRecharge;
    /**
     * Set by the commit listener from the balance checkbox: "1" when balance is used, "0"
     * otherwise.
     */
    private String accountPayFlag = "0";    // 是否要用余额支付
    /**
     * The listeners store "1" for Alipay and "2" for WeChat, so that toggling balance can re-check
     * the external box the user chose last; doPay itself reads the checkboxes through getPayWay,
     * not this field.
     */
    private String payWay = "0";            // 支付方式 1 ：支付宝
    /**
     * True when the balance response reports advance_pwd as "1"; getAlertDialog refuses a balance
     * payment while this is false.
     */
    private boolean isPayPass = false;
    /**
     * Whole-number coupon value from the coupon picker; 0 means no coupon, and the listeners take
     * their no-coupon branches on that value.
     */
    private int couponMoney = 0;


    /**
     *  获取支付结果的handler
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Created in a field initializer, so it runs on the thread that built the activity. what 1
        // carries the Alipay SDK result, what 2 an exception message from the pay thread, and what
        // 3 the zero-amount shortcut from handlePayResult; only 2 leaves the activity open.
        @Override
        public void handleMessage(Message msg) {
            if(progressDialog != null) progressDialog.dismiss();
            Result resultObj = new Result((String) msg.obj);
            switch (msg.what) {
                case 1: {
                    SystemUtil.showToast(mContext, resultObj.getResult());
                    // Success is a substring test on the parsed result text; the server is
                    // notified only then, but result 1052 is set and the screen finishes either
                    // way.
                    if(resultObj.getResult().contains("支付成功")){
                        notifyPayResult();
                    }
                    setResult(1052);
                    finish();
                    break;
                }
                case 2: {
                    SystemUtil.showToast(mContext, resultObj.getResult());
                    break;
                }
                case 3:{
                    SystemUtil.showToast(mContext, resultObj.getResult());
                    if(resultObj.getResult().contains("支付成功")){
                        notifyPayResult();
                    }
                    setResult(1052);
                    finish();
                    break;
                }

            }
        }
    };


    /**
     * Usable coupons from getUsableCouponList; it stays empty until that response arrives and is
     * passed to DiscountActivity when the coupon row is tapped.
     */
    private ArrayList<Discount> mList = new ArrayList<>();
    /**
     * Empty until a coupon is picked; only the purchase call in doPay sends it, the recharge call
     * does not.
     */
    private String couponId = "";


    /**
     * Each extra is optional: missing keys keep the empty defaults, and getBoolean yields false
     * for a missing "PhoneRecharge".
     */
    @Override
    protected void bindParam(Bundle arguments) {
        if(arguments == null) return;

        if(arguments.containsKey("PayForMoney")) orderTotalPrice = arguments.getString("PayForMoney");
        if(arguments.containsKey("OrderID")) orderId = arguments.getString("OrderID");
        phoneRecharge = arguments.getBoolean("PhoneRecharge");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        // Must run before initViews, which sets a click listener on the ButterKnife-bound
        // llDiscount.
        ButterKnife.bind(this);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_order_pay));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        bindData();
    }

    /**
     * Back clears the static delivery fields on Cart, drops the checked items from the saved cart,
     * saves it and returns result 1052. It returns false for any other key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Cart.consignee = "";
            Cart.mobile = "";
            Cart.province = "";
            Cart.city = "";
            Cart.region = "";
            Cart.address = "";
            Cart.memo = "";
            Cart.weixin = "";

            ArrayList<Cart> cartlist = Cart.getCartproducts();

            // The loop walks this snapshot, so removals from cartlist cannot shift the indexes
            // still to be visited.
            List<Cart> temlist = new ArrayList<>();
            for (Cart c : Cart.getCartproducts()) {
                temlist.add(c);
            }

            for (int i = 0; i < temlist.size(); i++) {
                if (temlist.get(i).getIsCheck().equals("1")) {
                    cartlist.remove(temlist.get(i));
                }
            }
            FileUtil.saveFileCart(cartlist, mContext);
            setResult(1052, new Intent());
            finish();
            return true;
        }
        return false;
    }

    /**
     * Home runs the same cart cleanup as the back key but does not call finish itself; it falls
     * through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // 返回
            Cart.consignee = "";
            Cart.mobile = "";
            Cart.province = "";
            Cart.city = "";
            Cart.region = "";
            Cart.address = "";
            Cart.memo = "";
            Cart.weixin = "";
            ArrayList<Cart> cartlist = Cart.getCartproducts();
            List<Cart> temlist = new ArrayList<>();
            for (Cart c : Cart.getCartproducts()) {
                temlist.add(c);
            }
            for (int i = 0; i < temlist.size(); i++) {
                if (temlist.get(i).getIsCheck().equals("1")) {
                    cartlist.remove(temlist.get(i));
                }
            }
            FileUtil.saveFileCart(cartlist, mContext);
            setResult(1052,  new Intent());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the field dialog opened by handlePayResult; doPay's own dialog is a local and
        // is not covered here.
        if(progressDialog != null) progressDialog.dismiss();
    }

    private void initViews() {
        cbxPayByAlipayForOrderPay = (CheckBox) findViewById(R.id.cbxPayByAlipayForOrderPay);
        cbxPayByWeChat = (CheckBox) findViewById(R.id.cbxPayByWeChat);
        tvWeChatPayPrice = (TextView) findViewById(R.id.tvWeChatPayPrice);
        cbxPayByAccountForOrderPay = (CheckBox) findViewById(R.id.cbxPayByAccountForOrderPay);
        tvOrderTotalPriceForOrderPay = (TextView) findViewById(R.id.tvOrderTotalPriceForOrderPay);
        tvAlipayPrice = (TextView) findViewById(R.id.tvAlipayPriceForOrderPay);
        tvAccountPrice = (TextView) findViewById(R.id.tvPriceAccountForOrderPay);
        tvCommitForForOrderPay = (TextView) findViewById(R.id.tvCommitForForOrderPay);
        tvOrderTotalPriceForOrderPay1 = (TextView) findViewById(R.id.tvOrderTotalPrice1ForOrderPay);
        // Opens the coupon picker in choose mode with the current list; the pick comes back
        // through onActivityResult under request code 1063.
        llDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, DiscountActivity.class);
                i.putExtra("DiscountList", mList);
                i.putExtra("isChoose",true);
                startActivityForResult(i, 1063);
            }
        });

        // The click has already toggled the box before this runs. If balance is checked and the
        // balance (plus coupon) covers the order, picking Alipay turns balance off and shows the
        // account amount as the Alipay price. Example: balance 100, total 80, no coupon gives 20 ≥
        // 0, so balance is unchecked and the method returns without recording payWay. Otherwise
        // payWay becomes "1" and Alipay is forced on and WeChat off, even if the click had just
        // unchecked Alipay.
        cbxPayByAlipayForOrderPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbxPayByAccountForOrderPay.isChecked()) {
                    if (couponMoney == 0) {
                        if (Double.parseDouble(tvOrderTotalPriceForOrderPay.getText().toString()) - Double.parseDouble(orderTotalPrice) >= 0) {
                            tvAlipayPrice.setText(String.format("%s%s", getString(R.string.rmb), tvAccountPrice.getText().toString()));
                            tvWeChatPayPrice.setText(String.format("%s%s", getString(R.string.rmb), tvAccountPrice.getText().toString()));
                            cbxPayByAccountForOrderPay.setChecked(false);
                            return;
                        }
                    }else {
                        if (Double.parseDouble(tvOrderTotalPriceForOrderPay.getText().toString()) + couponMoney - Double.parseDouble(orderTotalPrice) >= 0) {
                            tvAlipayPrice.setText(String.format("%s%s", getString(R.string.rmb), tvAccountPrice.getText().toString()));
                            tvWeChatPayPrice.setText(String.format("%s%s", getString(R.string.rmb), tvAccountPrice.getText().toString()));
                            cbxPayByAccountForOrderPay.setChecked(false);
                            return;
                        }
                    }
                }
                payWay = "1";
                cbxPayByWeChat.setChecked(false);
                cbxPayByAlipayForOrderPay.setChecked(true);
            }
        });

        // Mirror of the Alipay listener with payWay "2": WeChat is forced on and Alipay off,
        // unless a covering balance is switched off first.
        cbxPayByWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbxPayByAccountForOrderPay.isChecked()) {
                    if (couponMoney == 0) {
                        if (Double.parseDouble(tvOrderTotalPriceForOrderPay.getText().toString()) - Double.parseDouble(orderTotalPrice) >= 0) {
                            tvWeChatPayPrice.setText(String.format("%s%s", getString(R.string.rmb), tvAccountPrice.getText().toString()));
                            tvAlipayPrice.setText(String.format("%s%s", getString(R.string.rmb), tvAccountPrice.getText().toString()));
                            cbxPayByAccountForOrderPay.setChecked(false);
                            return;
                        }

                    }else {
                        if (Double.parseDouble(tvOrderTotalPriceForOrderPay.getText().toString()) + couponMoney - Double.parseDouble(orderTotalPrice) >= 0) {
                            tvWeChatPayPrice.setText(String.format("%s%s", getString(R.string.rmb), tvAccountPrice.getText().toString()));
                            tvAlipayPrice.setText(String.format("%s%s", getString(R.string.rmb), tvAccountPrice.getText().toString()));
                            cbxPayByAccountForOrderPay.setChecked(false);
                            return;
                        }
                    }
                }
                payWay = "2";
                cbxPayByWeChat.setChecked(true);
                cbxPayByAlipayForOrderPay.setChecked(false);
            }
        });
        tvCommitForForOrderPay.setOnClickListener(commitClickListener);
        cbxPayByAccountForOrderPay.setOnClickListener(accountClickListener);
    }


    /**
     * 点击支付确定按钮之后的事件
     */
    private View.OnClickListener commitClickListener = new View.OnClickListener() {
        // Disabling the button blocks double submits. It is re-enabled when no method is chosen,
        // at the start of getAlertDialog, and in doPay's failure callback.
        @Override
        public void onClick(View v) {
            tvCommitForForOrderPay.setClickable(false);

            SystemUtil.hideKeyboard(mContext);

            if (cbxPayByAccountForOrderPay.isChecked()) {
                accountPayFlag = "1";
            } else {
                accountPayFlag = "0";
            }

            // 需要判断支付类型是否都是选中状态。如果都没有选择才提示选择支付类型
            if (!cbxPayByAlipayForOrderPay.isChecked() && !cbxPayByWeChat.isChecked() && !cbxPayByAccountForOrderPay.isChecked()) {
                SystemUtil.showToast(mContext, getString(R.string.toast_check_pay_way));
                tvCommitForForOrderPay.setClickable(true);
                return;
            }

            // A balance payment needs the payment password from the dialog; a purely external
            // payment sends an empty password.
            if(accountPayFlag.equals("1")){
                // 使用余额支付
                getAlertDialog();
            }else{
                // 不需要使用余额支付
                doPay("");
            }
        }
    };


    /**
     * 点击选择余额支付按钮之后的事件
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        // Runs after the click toggled the box, so isChecked is the new state. With balance on, it
        // either covers the order (external boxes cleared) or is spent whole and the remainder
        // goes to the external method. Example without a coupon: total 80, balance 50 gives
        // otherPrice 30, the account shows "50" and both external prices show 30. With balance
        // off, the account shows 0.00 and the external price is the total minus couponMoney.
        @Override
        public void onClick(View v) {
            if (couponMoney == 0) {
                if (cbxPayByAccountForOrderPay.isChecked()) {
                    if (Double.parseDouble(tvOrderTotalPriceForOrderPay.getText().toString()) - Double.parseDouble(orderTotalPrice) >= 0) {
                        cbxPayByAlipayForOrderPay.setChecked(false);
                        cbxPayByWeChat.setChecked(false);
                        tvAccountPrice.setText(orderTotalPrice);
                    } else {
                        float otherPrice = Float.parseFloat(orderTotalPrice) - Float.parseFloat(tvOrderTotalPriceForOrderPay.getText().toString());

                        tvAccountPrice.setText(tvOrderTotalPriceForOrderPay.getText().toString());
                        tvAlipayPrice.setText(String.format("%s%s",getString(R.string.text_money1),StringUtil.getDoubleNum(otherPrice)));
                        cbxPayByAlipayForOrderPay.setChecked(payWay.equals("1"));
                        tvWeChatPayPrice.setText(String.format("%s%s",getString(R.string.text_money1),StringUtil.getDoubleNum(otherPrice)));
                        cbxPayByWeChat.setChecked(payWay.equals("2"));
                    }
                } else {
                    tvAccountPrice.setText("0.00");
                    tvAlipayPrice.setText(String.format("%s%s", getString(R.string.text_money1), "" + orderTotalPrice));
                    cbxPayByAlipayForOrderPay.setChecked(payWay.equals("1"));
                    tvWeChatPayPrice.setText(String.format("%s%s", getString(R.string.text_money1), "" + orderTotalPrice));
                    cbxPayByWeChat.setChecked(payWay.equals("2"));
                }

            }else {
                if (cbxPayByAccountForOrderPay.isChecked()) {
                    // Coupon case. Example: total 80, balance 100, coupon 10 gives 100 + 10 − 80 =
                    // 30 ≥ 0, so the account pays 80 − 10 = 70. With balance 50 the same sum is
                    // −20, so otherPrice = 80 − 50 − 10 = 20 goes to the external method.
                    if (Double.parseDouble(tvOrderTotalPriceForOrderPay.getText().toString()) + couponMoney - Double.parseDouble(orderTotalPrice) >= 0) {
                        cbxPayByAlipayForOrderPay.setChecked(false);
                        cbxPayByWeChat.setChecked(false);
                        double d = Float.parseFloat(orderTotalPrice) - couponMoney;
                        tvAccountPrice.setText(StringUtil.getDoubleNum(d));
                    } else {
                        float otherPrice = Float.parseFloat(orderTotalPrice) - Float.parseFloat(tvOrderTotalPriceForOrderPay.getText().toString()) - couponMoney;

                        tvAccountPrice.setText(tvOrderTotalPriceForOrderPay.getText().toString());
                        tvAlipayPrice.setText(String.format("%s%s",getString(R.string.text_money1),StringUtil.getDoubleNum(otherPrice)));
                        cbxPayByAlipayForOrderPay.setChecked(payWay.equals("1"));
                        tvWeChatPayPrice.setText(String.format("%s%s",getString(R.string.text_money1),StringUtil.getDoubleNum(otherPrice)));
                        cbxPayByWeChat.setChecked(payWay.equals("2"));
                    }
                } else {
                    float otherPrice = Float.parseFloat(orderTotalPrice) - couponMoney;
                    tvAccountPrice.setText("0.00");
                    tvAlipayPrice.setText(String.format("%s%s", getString(R.string.text_money1), StringUtil.getDoubleNum(otherPrice)));
                    cbxPayByAlipayForOrderPay.setChecked(payWay.equals("1"));
                    tvWeChatPayPrice.setText(String.format("%s%s", getString(R.string.text_money1), StringUtil.getDoubleNum(otherPrice)));
                    cbxPayByWeChat.setChecked(payWay.equals("2"));
                }
            }
        }
    };


    /**
     * Created in a field initializer with this activity as context and no app id; the app is
     * registered in handlePayResult just before a request is sent.
     */
    IWXAPI wxapi =  WXAPIFactory.createWXAPI(this, null);
    /**
     * Reports the order's payment to the server without waiting for it; both outcomes are only
     * logged, and the activity may already be finishing.
     */
    private void notifyPayResult(){
        com.alneren.android.pynoo.service.ApiPurchase.notifyPayResult(mContext, orderId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object request, Object response) {

                Log.e("paystatus", "failure" );
            }

            @Override
            public void onSuccess(Object request, Object response) {
                Log.d("paystatus", "success");

            }
        });
    }

    public void getAlertDialog() {
        // Re-enabled first, so refusing for a missing password or cancelling the dialog leaves the
        // commit button usable.
        tvCommitForForOrderPay.setClickable(true);
        if(!isPayPass){
            SystemUtil.showToast(mContext, getString(R.string.text_set_pass_not));
            return;
        }

        final EditText editText = new EditText(mContext);
        // Masks the typed password.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.text_input_cash_pass))
                .setView(editText)
                .setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Whitespace-only input shows a toast and sends nothing; non-empty input
                        // is passed on untrimmed. The keyboard is hidden in both cases.
                        if (editText.getText().toString().trim().length() > 0) {
                            doPay(editText.getText().toString());

                        } else {
                            SystemUtil.showToast(mContext, R.string.text_input_pass_word_null);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1063:
                // A cancelled pick keeps any earlier coupon. coupon_money must be a whole number,
                // since Integer.parseInt rejects decimals.
                if (resultCode == Activity.RESULT_OK){
                    couponId = data.getStringExtra("coupon_id");
                    couponMoney = Integer.parseInt(data.getStringExtra("coupon_money"));
                    tvHasDiscount.setText(MessageFormat.format("抵扣{0}元", couponMoney));
                    // The same split as the balance listener, but the checkbox states are left as
                    // they are and only the amounts change. When balance plus coupon covers the
                    // total, both external prices show 0.00. Example: total 80, balance 30, coupon
                    // 10 leaves 80 − 30 − 10 = 40 for the external method.
                    if (cbxPayByAccountForOrderPay.isChecked()){
                        if (Double.parseDouble(tvOrderTotalPriceForOrderPay.getText().toString()) + couponMoney - Double.parseDouble(orderTotalPrice) >= 0){
                            tvAlipayPrice.setText(String.format("%s%s", getString(R.string.text_money1), "0.00"));
                            tvWeChatPayPrice.setText(String.format("%s%s", getString(R.string.text_money1), "0.00"));
                            double d = Float.parseFloat(orderTotalPrice) - couponMoney;
                            tvAccountPrice.setText(StringUtil.getDoubleNum(d));
                        }else {
                            float otherPrice = Float.parseFloat(orderTotalPrice) - Float.parseFloat(tvOrderTotalPriceForOrderPay.getText().toString()) - couponMoney;

                            tvAccountPrice.setText(tvOrderTotalPriceForOrderPay.getText().toString());
                            tvAlipayPrice.setText(String.format("%s%s",getString(R.string.text_money1),StringUtil.getDoubleNum(otherPrice)));
                            tvWeChatPayPrice.setText(String.format("%s%s",getString(R.string.text_money1),StringUtil.getDoubleNum(otherPrice)));
                        }
                    }else {
                        float otherPrice = Float.parseFloat(orderTotalPrice) - couponMoney;
                        tvAccountPrice.setText("0.00");
                        tvAlipayPrice.setText(String.format("%s%s", getString(R.string.text_money1), StringUtil.getDoubleNum(otherPrice)));
                        tvWeChatPayPrice.setText(String.format("%s%s", getString(R.string.text_money1), StringUtil.getDoubleNum(otherPrice)));
                    }

                }
                break;
        }
    }

    /**
     * Starts the balance and coupon requests together, and their callbacks may arrive in either
     * order. The progress dialog is dismissed only by the balance callbacks.
     */
    private void bindData() {
        final MaterialDialog mDialog = SystemUtil.showMtrlProgress(mContext);
        // 显示用户余额
        APIMemberRequest.doViewAdvance_V2(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object request, Object response) {
                tvCommitForForOrderPay.setClickable(true);
                if(mDialog != null) mDialog.dismiss();

                // A failed balance lookup sets result 1 and shows the server message, or no
                // message when the response is null.
                setResult(1);
                String errorMsg = null;
                if(response != null){
                    errorMsg = ((JSONObject) response).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, null, errorMsg);
            }

            @Override
            public void onSuccess(Object request, Object response) {
                if(mDialog != null) mDialog.dismiss();
                if(response == null) return;
                JSONObject resultObj = (JSONObject) response;

                String advance = resultObj.optString("advance");
                if(advance != null && advance.length() > 0){
                    // 更新用户余额
                    tvOrderTotalPriceForOrderPay.setText(advance);
                }
                else {
                    tvOrderTotalPriceForOrderPay.setText("0.00");
                }
                // advance_pwd "1" means a payment password exists; getAlertDialog checks this
                // before asking for it.
                isPayPass = resultObj.optString("advance_pwd").equals("1");
                tvOrderTotalPriceForOrderPay1.setText(orderTotalPrice);

                // 如果订单金额小于余额的话，直接储存订单金额
                if (Double.parseDouble(tvOrderTotalPriceForOrderPay.getText().toString()) - Double.parseDouble(orderTotalPrice) >= 0) {
                    // The balance covers the order, so only balance is selected and both external
                    // prices show 0.00.
                    cbxPayByAccountForOrderPay.setChecked(true);
                    tvAccountPrice.setText(orderTotalPrice);
                    tvAlipayPrice.setText(String.format("%s0.00", getString(R.string.text_money1)));
                    tvWeChatPayPrice.setText(String.format("%s0.00", getString(R.string.text_money1)));
                    cbxPayByAlipayForOrderPay.setChecked(false);
                }else {
                    // Not covered: balance is spent in full and Alipay is preselected for the
                    // rest. Example: total 120, balance 45.5 gives 74.5 for Alipay.
                    cbxPayByAccountForOrderPay.setChecked(true);
                    cbxPayByAlipayForOrderPay.setChecked(true);
                    payWay = "1";
                    tvAccountPrice.setText(tvOrderTotalPriceForOrderPay.getText().toString());
                    // 计算其它金额
                    float otherPrice = Float.parseFloat(orderTotalPrice) - Float.parseFloat((tvOrderTotalPriceForOrderPay.getText().toString()));
                    tvAlipayPrice.setText(String.format("%s%s",getString(R.string.text_money1),StringUtil.getDoubleNum(otherPrice)));
                    tvWeChatPayPrice.setText(String.format("%s%s",getString(R.string.text_money1),StringUtil.getDoubleNum(otherPrice)));
                }


                // Runs after the split above. Example: balance 0 and total 80 first set Alipay to
                // 80; then balance is unchecked and made unclickable, leaving Alipay alone.
                if(Double.parseDouble(tvOrderTotalPriceForOrderPay.getText().toString()) <= 0)
                {
                    // 余额不能使用,不能选中
                    cbxPayByAccountForOrderPay.setClickable(false);
                    cbxPayByAccountForOrderPay.setChecked(false);
                }
            }
        });

        ApiUserCenter.getUsableCouponList(mContext, orderId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object request, Object response) {
                String errorMsg = null;
                if(response != null){
                    errorMsg = ((JSONObject) response).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, null, errorMsg);
            }

            @Override
            public void onSuccess(Object request, Object response) {
                // Gson fills mList from the "coupons" array and the count is shown; with no array
                // the label shows zero. A failed lookup only shows the message and leaves mList
                // empty.
                if (StringUtil.responseHasText(response)){
                    JSONArray array = ((JSONObject) response).optJSONArray("coupons");
                    if (array != null){
                        mList = (ArrayList<Discount>) ICGson.getInstance().fromJson(array.toString(),new TypeToken<List<Discount>>(){}.getType());
                        tvHasDiscount.setText(String.format("可用%d张",mList.size()));
                    }else {
                        tvHasDiscount.setText(String.format("可用%d张",0));
                    }
                }
            }
        });

    }

    /**
     * 发送支付请求
     */
    private void doPay(final String pwd) {
        // This local dialog is separate from the progressDialog field; only this request's
        // callbacks close it.
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

        ICHttpManager.HttpServiceRequestCallBack callBack = new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object request, Object response) {
                // On failure the button is re-enabled and result 1 is set, so the user can retry.
                tvCommitForForOrderPay.setClickable(true);
                if(progressDialog != null) progressDialog.dismiss();

                setResult(1);
                SystemUtil.showFailureDialog(mContext, response);
            }

            @Override
            public void onSuccess(Object request, Object response) {
                if(progressDialog != null) progressDialog.dismiss();
                // The success payload is expected as a JSONArray whose first object carries the
                // pay result.
                // A phone recharge order is paid by ApiMobileRecharge (requestV2: one object).
                JSONObject obj = response instanceof JSONObject ? (JSONObject) response : ((JSONArray) response).optJSONObject(0);
                if(obj == null) return;
                handlePayResult(obj);
                tvCommitForForOrderPay.requestFocus();
            }
        };
        // The two APIs take the pay way and the balance flag in opposite argument order, and only
        // the purchase call sends a coupon.
        if (phoneRecharge) {
            ApiMobileRecharge.doPayRecharge(mContext, orderId, getPayWay(), accountPayFlag, pwd, callBack);
        } else {
            ApiPurchase.doPayPurchase(mContext, orderId, accountPayFlag, getPayWay(), pwd, couponId, callBack);
        }
    }

    /**
     * Read from the boxes at submit time: Alipay wins if both are checked, and "0" means balance
     * only.
     */
    private String getPayWay(){
        if(cbxPayByAlipayForOrderPay.isChecked()) return "1";
        if(cbxPayByWeChat.isChecked()) return "2";
        return "0";
    }

    /**
     * 处理支付结果
     * @param obj json对象
     */
    private void handlePayResult(JSONObject obj) {
        // A final amount of zero or less means balance and coupon cover everything, so no external
        // SDK is called. The handler gets what 3 with the fixed text "{9000}", and its success
        // check then decides whether to notify the server.
        if(Double.parseDouble(obj.optString("final_amount")) <= 0)
        {
            SystemUtil.hideKeyboard(mContext);
            Message message = new Message();
            message.what = 3;
            message.obj = "{9000}";
            handler.sendMessage(message);
            return;
        }

        if(cbxPayByAlipayForOrderPay.isChecked()){
            //支付url为支付宝的支付url
            final String payUrl = obj.optString("pay_url");
            if (payUrl == null) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_null));
                return;
            }

            // Kept in the field so the handler and onPause can dismiss it.
            progressDialog = SystemUtil.showMtrlProgress(mContext);

            // 跳转到支付宝
            Thread payThread = new Thread() {
                // PayTask.pay blocks until the Alipay flow returns, so it runs off the main
                // thread. The result goes to the handler as what 1, and any exception's message as
                // what 2.
                public void run() {
                    try {

                        PayTask payTask = new PayTask(OrderPayActivity.this);
                        // 调用支付宝支付
                         String result = payTask.pay(payUrl, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        Message msg = new Message();

                        msg.what = 2;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                }
            };

            payThread.start();
        }else if(cbxPayByWeChat.isChecked()){
            // Without a wechat_pay_request object this returns silently with no dialog shown.
            if(!obj.has("wechat_pay_request")) return;
            JSONObject jsonObject = obj.optJSONObject("wechat_pay_request");
            if(jsonObject == null) return;

            progressDialog = SystemUtil.showMtrlProgress(mContext);

            //微信包
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            // Each PayReq field is copied from the server's prepay object as given; nothing is
            // signed or checked on the device.
            PayReq request = new PayReq();

            request.appId = jsonObject.optString("appid");
            request.partnerId = jsonObject.optString("mch_id");
            request.prepayId=jsonObject.optString("prepay_id");
            request.packageValue = jsonObject.optString("package");
            request.nonceStr= jsonObject.optString("noncestr");
            request.timeStamp = jsonObject.optString("timestamp");
            request.sign = jsonObject.optString("sign");

            wxapi.sendReq(request);

           // The WeChat outcome arrives as a local broadcast sent elsewhere. Receiving it sets
           // RESULT_OK and finishes this activity. The receiver is registered each time this
           // branch runs and unregisters itself after the first delivery.
           BroadcastReceiver receiver =   new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    OrderPayActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                    //支付完成后解注册广播
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                }
            };
            IntentFilter filter = new IntentFilter("WEI.CHAT.PAY.SUCCESS");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,filter);
        }
    }
}
