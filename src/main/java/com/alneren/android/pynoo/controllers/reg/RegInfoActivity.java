package com.alneren.android.pynoo.controllers.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.alneren.android.pynoo.utils.UtilsMD5;

import org.json.JSONObject;

/**
 * Last step of phone registration for a new member: user name and password for the checked phone
 * (doRegister_V3). Success returns result 1013 (RegPhoneSuccess) with the new user name.
 */
public class RegInfoActivity extends YCBaseFragmentActivity {
    private String phone = "";
    private String verifyCode = "";

    private EditText userNameInput, passwordInput, confirmPasswordInput;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("phone"))
                phone = bundle.getString("phone");
            if (bundle.containsKey("verifycode"))
                verifyCode = bundle.getString("verifycode");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_info);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_reg_info));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.tvPhoneForRegInfo)).setText(phone);
        userNameInput = (EditText) findViewById(R.id.etUserNameForRegInfo);
        passwordInput = (EditText) findViewById(R.id.etPWDForRegInfo);
        confirmPasswordInput = (EditText) findViewById(R.id.etConfirmPWDForRegInfo);
        findViewById(R.id.tvCommitForRegInfo).setOnClickListener(commitListener);
    }

    private View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            final String userName = userNameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (userName.equals("")) {
                SystemUtil.showToast(mContext, R.string.toast_input_username);
            } else if (password.equals("") || confirmPasswordInput.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, R.string.text_input_password);
            } else if (!password.equals(confirmPasswordInput.getText().toString().trim())) {
                SystemUtil.showToast(mContext, R.string.toast_two_password_not_same);
            } else {
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                // The password goes as MD5, like every other password the app sends (login, doEditPwd_V2).
                APIMemberRequest.doRegister_V3(mContext, userName, UtilsMD5.Md5(password), phone, verifyCode,
                        new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onSuccess(Object request, Object result) {
                                SystemUtil.closeDialog(mContext, progressDialog);
                                SystemUtil.showToast(mContext, R.string.text_register_success);
                                setResult(1013, new Intent().putExtra("username", userName));
                                finish();
                            }

                            @Override
                            public void onFailure(Object request, Object result) {
                                SystemUtil.closeDialog(mContext, progressDialog);
                                setResult(1);
                                String message = result == null ? "" : ((JSONObject) result).optString("message");
                                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_register_failed), message);
                            }
                        });
            }
        }
    };
}
