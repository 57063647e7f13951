/*
 * Second step of phone registration: shows the phone number, takes the SMS code the user typed and
 * checks it with the server. A daemon Timer posts a message every second to a Handler on the main
 * thread. That Handler counts the shared countdown field down and re-enables the resend label at
 * zero, and the request callbacks reset the field to 100 to restart the wait. After a successful
 * check the screen opens either the new-account form or the account binding form, and passes a
 * 1013 result from either of them back to its own caller.
 */
package com.alneren.android.pynoo.controllers.reg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyCodeActivity extends YCBaseFragmentActivity {
    /**
     * Filled from the first element of a successful code check and forwarded to the binding form;
     * both fields stay empty on the new-account path.
     */
    private String memberId = "";
    private String customerName = "";

    /**
     * Number the code is sent to and checked against; read in bindParam and shown in phoneText.
     */
    private String phone = "";

    private TextView phoneText;
    private EditText codeInput;
    private TextView getCodeText;

    /**
     * Seconds left before another code may be requested; written by onCreate, the Handler and the
     * request callbacks.
     */
    private int countdown = 0;

    /**
     * Created on the main thread, so its messages run there and may touch views even though the
     * Timer sends them from its own thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every tick lowers the countdown by one and shows it. Once it reaches 0, each later
            // tick sets the retry label and enables the text again, because the timer runs until
            // the screen is destroyed.
            if (msg.what == 1) {
                if (countdown > 0) {
                    countdown--;
                    getCodeText.setText(String.valueOf(countdown) + "  秒后可重新获取验证码短信");
                } else {
                    getCodeText.setText("重新获取验证码短信");
                    getCodeText.setEnabled(true);
                }
            }
            super.handleMessage(msg);
        }
    };

    Timer timer = new Timer(true);//每秒发送一次倒计时消息
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Each run posts a fresh Message with what = 1, the only code the Handler acts on and
            // the one onDestroy removes.
            Message msg = new Message();
            msg.what = 1;
            countdownHandler.sendMessage(msg);
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);

            // Only empties the field; nothing is sent to the server.
            codeInput.setText("");
        }
    };

    private View.OnClickListener getCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);

            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

            // A disabled view receives no clicks, so this runs only after the countdown has
            // reached 0 and the label was enabled again.
            APIMemberRequest.getRegisterVerifyCode(mContext, phone, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object object1, Object object2) {
                    setResult(1);

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    String errMsg = null;
                    if (object2 != null) {
                        JSONObject responseDataJson = (JSONObject) object2;
                        // errMsg stays null when the failure carries no body, and becomes an empty
                        // string when the body has no message field.
                        errMsg = responseDataJson.optString("message");
                    }
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errMsg);
                }

                @Override
                public void onSuccess(Object object1, Object object2) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // Disables the label and restarts the wait at 100; the next tick replaces this
                    // text with the seconds left, 99.
                    getCodeText.setEnabled(false);
                    getCodeText.setText(getString(R.string.text_get_message_code));
                    countdown = 100;
                }
            });
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);

            // A blank or whitespace-only code only shows a hint, and no request is made.
            if (codeInput.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, R.string.hint_input_message_code, null);
            } else {
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

                // The code is trimmed both here and in the extras below, so the server and the
                // next screen see the same value.
                APIMemberRequest.checkRegVerifyCode(mContext, phone, codeInput.getText().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onFailure(Object object1, Object object2) {
                        setResult(1);

                        if (progressDialog != null)
                            progressDialog.dismiss();

                        String errMsg = null;
                        if (object2 != null) {
                            JSONObject responseDataJson = (JSONObject) object2;
                            errMsg = responseDataJson.optString("message");
                        }
                        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errMsg);
                    }

                    @Override
                    public void onSuccess(Object object1, Object object2) {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        getCodeText.setEnabled(false);
                        getCodeText.setText(getString(R.string.text_get_message_code));
                        countdown = 100;

                        // optJSONObject(0) yields null when the array is empty or its first entry
                        // is not an object, and that null selects the new-account path.
                        JSONArray responseDataJsonArray = (JSONArray) object2;

                        JSONObject Info = responseDataJsonArray.optJSONObject(0);

                        // No member record: the new-account form opens with request code 1011.
                        // Otherwise the binding form opens with the record's id and name under
                        // request code 1012.
                        if (Info == null) {
                            Intent intent = new Intent(mContext, RegInfoActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("verifycode", codeInput.getText().toString().trim());
                            startActivityForResult(intent, 1011);
                        } else {
                            // optString gives an empty string for a missing field, so these extras
                            // are never null.
                            memberId = Info.optString("member_id");
                            customerName = Info.optString("customername");

                            //跳转到绑定信息界面
                            Intent intent = new Intent(mContext, BindInfoActivity.class);
                            intent.putExtra("customername", customerName);
                            intent.putExtra("member_id", memberId);
                            intent.putExtra("phone", phone);
                            intent.putExtra("verifycode", codeInput.getText().toString().trim());
                            startActivityForResult(intent, 1012);
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void bindParam(Bundle savedInstanceState) {
        // Only the phone key is read; without it phone keeps its empty default and an empty number
        // is shown.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("phone"))
                phone = savedInstanceState.getString("phone");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_reg_phone));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must run before the lines below, which use getCodeText and phoneText.
        initViews();

        // Worked example: the countdown starts at 100 and the first tick after one second shows
        // 99. The tick that brings it to 0 still shows 0 in the text, and only the tick after that
        // enables resending, about 101 seconds after the screen opens.
        getCodeText.setEnabled(false);
        getCodeText.setText("100" + "  秒后可重新获取验证码短信");
        countdown = 100;

        phoneText.setText(phone);

        // First tick after 1000 ms, then one every 1000 ms for the life of the screen; a TimerTask
        // can be scheduled only once, so this call may run only once per instance.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished registration hands its result (the new user name) back to the login form.
        if (resultCode == 1013) {
            // Any other result code leaves this screen open so the user can enter or request a
            // code again.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread, then drops any tick already queued, so no message updates the
        // label after the views are gone.
        timer.cancel();
        countdownHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setting a result; other keys are reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Looks up the views of activity_verify_code and attaches the three click listeners.
     */
    private void initViews() {
        codeInput = (EditText) findViewById(R.id.etCodeForRegVerifyCode);
        ((ImageView) findViewById(R.id.ivClearCodeForRegVerifyCode)).setOnClickListener(clearClickListener);

        phoneText = (TextView) findViewById(R.id.tvPhoneForRegVerifyCode);

        getCodeText = (TextView) findViewById(R.id.tvGetCodeForRegVerifyCode);
        getCodeText.setOnClickListener(getCodeClickListener);

        ((TextView) findViewById(R.id.tvNextForRegVerifyCode)).setOnClickListener(nextClickListener);
    }
}
