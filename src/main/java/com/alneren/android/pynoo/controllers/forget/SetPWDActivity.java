/*
 * Final step of the forgotten-password flow: it collects a new password twice, checks that both
 * fields are filled and match after trimming, and submits the MD5 hash of it through
 * APIMemberRequest.doEditPwd_V2, together with the phone and token read from the Bundle in
 * bindParam. On success it sets result 1008 and finishes, which VerifyCodeActivity takes as its
 * cue to close as well. On failure it shows the server's message in a dialog and stays open so the
 * user can retry.
 */
package com.alneren.android.pynoo.controllers.forget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.MainActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.alneren.android.pynoo.utils.UtilsMD5;

import org.json.JSONObject;

public class SetPWDActivity extends YCBaseFragmentActivity {
    private EditText passwordInput, confirmPasswordInput;

    /**
     * Both stay empty strings when the Bundle is null or lacks the key; VerifyCodeActivity passes
     * both as intent extras.
     */
    private String phone = "";
    private String token = "";

    @Override
    protected void bindParam(Bundle data) {
        if (data != null) {
            if (data.containsKey("phone")) {
                phone = data.getString("phone");
            }
            if (data.containsKey("token")) {
                token = data.getString("token");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_forget_password));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must come after setContentView, because initViews looks up views that exist only in that
        // layout.
        this.initViews();
    }

    private void initViews() {
        passwordInput = (EditText) this.findViewById(R.id.etPWDForForgetSetPWD);
        ((ImageView) this.findViewById(R.id.ivClearPWDForForgetSetPWD)).setOnClickListener(clearPasswordListener);
        confirmPasswordInput = (EditText) this.findViewById(R.id.etConfirmPWDForForgetSetPWD);
        ((ImageView) this.findViewById(R.id.ivClearConfirmPWDForForgetSetPWD)).setOnClickListener(clearConfirmPasswordListener);
        ((TextView) this.findViewById(R.id.tvCommitForForgetSetPWD)).setOnClickListener(commitListener);
    }

    private View.OnClickListener clearPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            passwordInput.setText("");
        }
    };

    private View.OnClickListener clearConfirmPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            confirmPasswordInput.setText("");
        }
    };

    private View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            // Whitespace-only input counts as empty because both values are trimmed first;
            // trimming also lets " abc" and "abc " pass the next check as equal.
            if (passwordInput.getText().toString().trim().equals("") || confirmPasswordInput.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, R.string.text_input_password);
            } else {
                if (!passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                    SystemUtil.showToast(mContext, R.string.toast_two_password_not_same);
                } else {
                    // Held as final so that both callbacks can dismiss the same dialog, whichever
                    // one runs.
                    final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                    // The trimmed password is hashed with UtilsMD5.Md5 before it is sent; the
                    // phone and token go as received.
                    APIMemberRequest.doEditPwd_V2(mContext,
                            phone,
                            UtilsMD5.Md5(passwordInput.getText().toString().trim()),
                            token,
                            new ICHttpManager.HttpServiceRequestCallBack() {
                                @Override
                                public void onFailure(Object request, Object any) {
                                    // Result 1 is not 1008, so VerifyCodeActivity stays open when
                                    // this screen is later left after a failure.
                                    SetPWDActivity.this.setResult(1);
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // The payload is cast to JSONObject only when present; with no
                                    // payload the dialog body is null, and with no "message" key
                                    // optString yields an empty string.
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
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(mContext, MainActivity.class);
                                    // 1008 is the one result VerifyCodeActivity reacts to: it
                                    // finishes too, so both screens of the flow close together.
                                    setResult(1008);//返回登陆页面
                                    finish();
                                }
                            });
                }
            }
        }
    };

}
