/*
 * First step of the forgotten-password flow: it asks the server to send a verification code to a
 * phone number, then checks the entered code and, on success, opens SetPWDActivity with the phone
 * and the token the server returns. A daemon Timer posts a tick to countdownHandler every second
 * from onCreate onward. The countdown field, -1 until a code request succeeds and then set to 100,
 * drives the label and enabled state of the get-code button. The activity finishes itself when
 * SetPWDActivity returns 1008, and onDestroy stops the ticks.
 */
package com.alneren.android.pynoo.controllers.forget;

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

public class VerifyCodeActivity extends YCBaseFragmentActivity {
    private EditText phoneInput, codeInput;
    private TextView getCodeButton;
    protected ImageView ivClearCode;

    /**
     * Created with the activity, so it handles messages on that thread's looper, and the timer's
     * background ticks touch views only here. Worked example: after a successful request sets 100,
     * the first tick shows (99) and the hundredth shows (0); the next tick restores the label and
     * re-enables the button. At -1 nothing changes, and while the count stays at 0 every tick
     * rewrites the same text and enabled state.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (countdown > 0) {
                    countdown -= 1;
                    getCodeButton.setText(getString(R.string.text_get_message_code) + "(" + countdown + ")");
                } else if (countdown == 0) {
                    getCodeButton.setText(getString(R.string.text_sent_code));
                    //让获取验证码按钮恢复
                    getCodeButton.setEnabled(true);
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * A daemon timer, so its thread does not keep the process alive; it ticks once a second
     * whether or not a countdown is running, until onDestroy cancels it.
     */
    Timer timer = new Timer(true);
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The task only posts what == 1; every view change happens on the handler's thread.
            Message message = new Message();
            message.what = 1;
            countdownHandler.sendMessage(message);
        }
    };

    /**
     * The request code is not checked. Only 1008, set by SetPWDActivity after the password is
     * changed, closes this screen; any other result leaves it open for another attempt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1008) {
            this.finish();
        }
    }

    @Override
    protected void bindParam(Bundle data) {

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and dropping queued what == 1 messages keeps late ticks from
        // touching views after the activity is destroyed.
        timer.cancel();
        countdownHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * -1 means idle: the handler ignores it, so the button keeps its layout text until the first
     * successful request.
     */
    private int countdown = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code_for_forget);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_forget_password));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.initViews();

        phoneInput.setText("");
        codeInput.setText("");

        //开始定时器计时 每一秒钟刷新一次
        timer.schedule(timerTask, 1000, 1000);
    }

    private void initViews() {
        phoneInput = (EditText) this.findViewById(R.id.etPhoneForForgetVerifyCode);
        ((ImageView) this.findViewById(R.id.ivClearPhoneForForgetVerifyCode)).setOnClickListener(clearPhoneListener);

        getCodeButton = (TextView) this.findViewById(R.id.tvGetCodeForForgetVerifyCode);
        getCodeButton.setOnClickListener(getCodeListener);

        codeInput = (EditText) this.findViewById(R.id.etCodeForForgetVerifyCode);
        ivClearCode = (ImageView) this.findViewById(R.id.ivClearCodeForForgetVerifyCode);
        ivClearCode.setOnClickListener(clearCodeListener);

        ((TextView) this.findViewById(R.id.tvCommitForForgetVerifyCode)).setOnClickListener(submitListener);
    }

    private View.OnClickListener clearPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            phoneInput.setText("");
        }
    };

    private View.OnClickListener clearCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            codeInput.setText("");
        }
    };

    private View.OnClickListener getCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null, empty or whitespace-only phone shows a toast and sends no request.
            if (phoneInput.getText() == null || phoneInput.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, R.string.toast_input_phone, null);
            } else {
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                APIMemberRequest.getVerifyCodeByRepwd(mContext,
                        phoneInput.getText().toString().trim(),
                        new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object request, Object any) {
                                // This marks a failed step for whoever started this activity; it
                                // does not close the screen.
                                VerifyCodeActivity.this.setResult(1);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                JSONObject obj = null;
                                if (any != null) {
                                    obj = (JSONObject) any;
                                }
                                String message = null;
                                if (obj != null) {
                                    message = obj.optString("message");
                                }
                                SystemUtil.showMtrlDialog(mContext,
                                        getString(R.string.error_get_message_failed),
                                        message);
                            }

                            @Override
                            public void onSuccess(Object request, Object any) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // The button is disabled only once the server accepts the request,
                                // so a failed send leaves it usable. Because the timer never
                                // pauses, the first decrement from 100 can arrive in less than a
                                // full second.
                                getCodeButton.setEnabled(false);
                                getCodeButton.setText(getString(R.string.text_get_message_code) + "(" + 100 + ")");
                                countdown = 100;
                            }
                        });
            }
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The phone is checked before the code, so an empty form shows only the phone toast.
            if (phoneInput.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, R.string.toast_input_phone, null);
            } else if (codeInput.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, R.string.toast_input_code, null);
            } else {
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                APIMemberRequest.checkVerifyCodeByRepwd(mContext,
                        phoneInput.getText().toString().trim(),
                        codeInput.getText().toString().trim(),
                        new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object request, Object any) {
                                VerifyCodeActivity.this.setResult(1);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                JSONObject obj = null;
                                if (any != null) {
                                    obj = (JSONObject) any;
                                }
                                String message = null;
                                if (obj != null) {
                                    message = obj.optString("message");
                                }
                                SystemUtil.showMtrlDialog(mContext,
                                        getString(R.string.error_get_message_failed),
                                        message);
                            }

                            @Override
                            public void onSuccess(Object request, Object any) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // The success payload is taken as a JSONArray whose first object
                                // holds the token. Without that object the callback returns after
                                // dismissing the dialog, and the user stays here with no message.
                                JSONArray dataArray = (JSONArray) any;
                                JSONObject obj = dataArray.optJSONObject(0);
                                if (obj == null) {
                                    return;
                                }
                                // optString yields an empty string if the key is absent, and
                                // SetPWDActivity then sends that empty token.
                                String token = obj.optString("token");

                                Intent intent = new Intent(mContext, SetPWDActivity.class);
                                intent.putExtra("phone", phoneInput.getText().toString().trim());
                                intent.putExtra("token", token);
                                // Started for a result so that SetPWDActivity's 1008 reaches
                                // onActivityResult above and closes this screen too.
                                startActivityForResult(intent, 1007);
                            }
                        });
            }
        }
    };
}
