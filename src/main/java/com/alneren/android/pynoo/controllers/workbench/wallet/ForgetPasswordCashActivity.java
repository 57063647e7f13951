/*
 * Verifies an SMS code before the cash-password question step. A daemon Timer fires every second
 * from onCreate and posts message 1 to countdownHandler, which updates the resend button on the UI
 * thread only once countdown is 0 or above. Requesting a code sets countdown to 100 and disables
 * the button. Submitting the code fetches the protection question and opens
 * CheckPassAnswerActivity with it. onDestroy stops the timer and drops any pending ticks.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ForgetPasswordCashActivity extends YCBaseFragmentActivity {
    private EditText codeInput;
    private TextView getCodeButton;
    /**
     * -1 means no countdown is running, so ticks do nothing until a code request succeeds.
     */
    private int countdown = -1;
    /**
     * Empty unless the bundle handed to bindParam has a "mobile" key; it is the number the code is
     * requested for.
     */
    private String mobile = "";
    private Activity activity = this;

    @Override
    protected void bindParam(Bundle savedInstanceState) {
        if (null != savedInstanceState && savedInstanceState.containsKey("mobile"))
            mobile = savedInstanceState.getString("mobile");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_cash);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_forget_password_cash);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();
        // Ticking starts at once; the button text changes only after countdown becomes
        // non-negative.
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and removing queued what-1 messages keeps ticks from touching views
        // after the activity is destroyed.
        timer.cancel();
        countdownHandler.removeMessages(1);
        super.onDestroy();
    }

    private void initViews() {
        codeInput = (EditText) findViewById(R.id.etCodeForWorkBenchToolWalletWithdrawalPWDForget);
        ImageView clearCodeButton = (ImageView) findViewById(R.id.ivClearCodeForWorkBenchToolWalletWithdrawalPWDForget);
        getCodeButton = (TextView) findViewById(R.id.tvGetCodeForWorkBenchToolWalletWithdrawalPWDForget);
        TextView commitButton = (TextView) findViewById(R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDForget);
        getCodeButton.setOnClickListener(getCodeClickListener);
        commitButton.setOnClickListener(commitClickListener);
        clearCodeButton.setOnClickListener(clearClickListener);
    }

    private void startCountdown() {
        codeInput.setText("");
        // First tick after 1 s, then every 1 s; a TimerTask can be scheduled only once, so this
        // must not run twice on the same timerTask.
        timer.schedule(timerTask, 1000, 1000);
    }

    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Trace: after a successful request countdown is 100 and the first tick shows 99;
                // after 100 ticks it reaches 0, the next tick restores the resend text and
                // re-enables the button, and later ticks keep reapplying that state.
                if (countdown > 0) {
                    countdown--;
                    getCodeButton.setText(String.valueOf(countdown) + "  秒后可重新获取验证码短信");
                } else if (countdown == 0) {
                    getCodeButton.setText("重新获取验证码短信");
                    getCodeButton.setEnabled(true);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A daemon timer, so its thread does not keep the process alive; ticks run on that background
     * thread and reach the views only through countdownHandler.
     */
    Timer timer = new Timer(true);
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            countdownHandler.sendMessage(message);
        }
    };

    /**
     * 点击获取验证码按钮
     */
    private View.OnClickListener getCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);

            // 请求服务器发送短信验证码
            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
            // The code is requested for mobile; on failure result code 1 is set and the error's
            // "message" field is shown.
            APIMemberRequest.getVerifyCodeByEditAdvancePwd_V2(mContext, mobile, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object object, Object error) {
                    setResult(1);
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    String msg = null;
                    if (error != null)
                        msg = ((JSONObject) error).optString("message");
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
                }

                @Override
                public void onSuccess(Object object, Object response) {
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // The button stays disabled until the countdown from 100 reaches 0.
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(getString(R.string.text_get_message_code));
                    // 倒计时
                    countdown = 100;
                }
            });
        }
    };

    /**
     * 点击提交
     */
    private View.OnClickListener commitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The trimmed code is sent as is; an empty code is not checked locally and goes to the
            // server.
            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
            APIMemberRequest.checkVerifyCodeByEditAdvancePwd(mContext, codeInput.getText().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object object, Object error) {
                    setResult(1);
                    progressDialog.dismiss();
                    String msg = null;
                    if (error != null)
                        msg = ((JSONObject) error).optString("message");
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
                }

                @Override
                public void onSuccess(Object object, Object response) {
                    progressDialog.dismiss();
                    // A JSONArray response is expected; its first element's question field is
                    // passed to CheckPassAnswerActivity, started with request code 1026, and a
                    // missing element ends the flow silently.
                    JSONArray jsonArr = (JSONArray) response;
                    JSONObject json = jsonArr.optJSONObject(0);
                    if (json == null) {
                        return;
                    }
                    String question = json.optString("question");
                    Intent intent = new Intent(mContext, CheckPassAnswerActivity.class);
                    intent.putExtra("question", question);
                    startActivityForResult(intent, 1026);
                }
            });
        }
    };

    /**
     * 点击清除验证码
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            // Clears only the typed code; the countdown and the button state are left as they are.
            codeInput.setText("");
        }
    };
}
