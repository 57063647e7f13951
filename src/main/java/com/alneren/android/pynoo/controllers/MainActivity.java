/*
 * The login button checks that both fields are non-empty and calls doLogin, which sends the
 * credentials through APIMemberRequest.doLogin_v2 behind a progress dialog. On success, the first
 * object of the returned JSON array is stored into Pref, Member and Shop, and the user goes to
 * MainTabActivity when a shop exists, or to ShortCutCreateShopActivity otherwise; this screen then
 * finishes. Registration asks for a phone in a dialog, requests an SMS code, and opens
 * reg.VerifyCodeActivity for a result whose success fills in the username.
 */
package com.alneren.android.pynoo.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ShortCutCreateShopActivity;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-out entry of the app: the login form, with the ways into registration (phone, then
 * reg.VerifyCodeActivity) and into a forgotten password (forget.VerifyCodeActivity).
 */
public class MainActivity extends YCBaseFragmentActivity {

    private EditText userNameInput;
    private EditText passwordInput;
    private CheckBox autoLoginCheck;

    /**
     * This screen reads no intent extras.
     */
    @Override
    protected void bindParam(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_login);
        }

        userNameInput = (EditText) findViewById(R.id.etUserNameForLogin);
        passwordInput = (EditText) findViewById(R.id.etPasswordForLogin);
        autoLoginCheck = (CheckBox) findViewById(R.id.cbAutoLoginForLogin);
        // Prefills the name saved by the last login.
        if (Member.getInstance(mContext).username != null) {
            userNameInput.setText(Member.getInstance(mContext).username);
        }

        findViewById(R.id.tvLoginForLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any toast or dialog appears.
                SystemUtil.hideKeyboard(mContext);
                // Both fields are trimmed, so " abc " is sent as "abc".
                String username = userNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // The username is checked first; with both fields empty, only the username toast
                // shows.
                if (username.equals("")) {
                    SystemUtil.showToast(mContext, R.string.toast_input_username);
                } else if (password.equals("")) {
                    SystemUtil.showToast(mContext, R.string.toast_input_login_password);
                } else {
                    doLogin(username, password, autoLoginCheck.isChecked());
                }
            }
        });
        findViewById(R.id.tvForgetPWDForLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, com.alneren.android.pynoo.controllers.forget.VerifyCodeActivity.class));
            }
        });
        findViewById(R.id.tvRegisterForLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterPhone();
            }
        });
    }

    /** Login as WelcomeActivity.doLogin does it, keeping the credentials for the next start's auto-login. */
    private void doLogin(final String username, final String password, final boolean autoLogin) {
        // The dialog is closed in both callbacks before anything else happens.
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIMemberRequest.doLogin_v2(mContext, username, password, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object result) {
                SystemUtil.closeDialog(mContext, progressDialog);
                // The result is read as a JSONArray; a null result or an empty array leaves
                // loginData null, which is treated as a failed login with an empty message.
                JSONObject loginData = result == null ? null : ((JSONArray) result).optJSONObject(0);
                if (loginData == null) {
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_login_failed), "");
                    return;
                }
                Pref.saveString("member_role", loginData.optString("member_role"), mContext);
                // Stores the typed credentials with the auto-login choice, for WelcomeActivity to
                // reuse on the next start.
                Member.getInstance(mContext).saveLoginInfo(username, password, autoLogin);
                Member.getInstance(mContext).saveMemberInfo(loginData);
                // The shop comes from the same login object; its shopId picks the next screen
                // below.
                Shop.getInstance(mContext).saveShop(loginData);
                // WelcomeActivity's auto-login enters the app only when this matches Constants.ShowCodeName.
                Pref.saveString("VersionCode", Constants.ShowCodeName, mContext);
                // Tags crash reports with the logged-in member id.
                CrashReport.setUserId("" + Member.getInstance(mContext).memberId);

                // shopId greater than 0 means the member has a shop; 0 or less sends them to
                // create one.
                if (Shop.getInstance(mContext).shopId > 0) {
                    startActivity(new Intent(mContext, MainTabActivity.class));
                } else {
                    startActivity(new Intent(mContext, ShortCutCreateShopActivity.class));
                }
                // Finishing removes the login screen, so back from the next screen does not return
                // to it.
                finish();
            }

            @Override
            public void onFailure(Object request, Object result) {
                SystemUtil.closeDialog(mContext, progressDialog);
                // On failure the result is read as a JSONObject; a null result gives an empty
                // message.
                String message = result == null ? "" : ((JSONObject) result).optString("message");
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_login_failed), message);
            }
        });
    }

    /** First step of registration: the phone number that gets the SMS code. */
    private void showRegisterPhone() {
        final EditText phoneInput = new EditText(mContext);
        phoneInput.setId(R.id.etPhoneForRegPhone);
        phoneInput.setHint(R.string.hint_input_phone);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.title_activity_reg_phone)
                .setView(phoneInput)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.text_send_code, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phone = phoneInput.getText().toString().trim();
                        // The dialog closes on either branch; an empty phone only shows a toast,
                        // and the user must open the dialog again.
                        if (phone.equals("")) {
                            SystemUtil.showToast(mContext, R.string.toast_input_phone);
                        } else {
                            sendRegisterCode(phone);
                        }
                    }
                })
                .show();
    }

    private void sendRegisterCode(final String phone) {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIMemberRequest.getRegisterVerifyCode(mContext, phone, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object result) {
                SystemUtil.closeDialog(mContext, progressDialog);
                Intent intent = new Intent(mContext, com.alneren.android.pynoo.controllers.reg.VerifyCodeActivity.class);
                intent.putExtra("phone", phone);
                // The outcome comes back in onActivityResult, which looks only at resultCode.
                startActivityForResult(intent, Constants.RequestCode.RegPhoneGetCode);
            }

            @Override
            public void onFailure(Object request, Object result) {
                SystemUtil.closeDialog(mContext, progressDialog);
                String message = result == null ? "" : ((JSONObject) result).optString("message");
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished registration comes back with the new user name, ready to log in.
        if (resultCode == Constants.RequestCode.RegPhoneSuccess && data != null) {
            userNameInput.setText(data.getStringExtra("username"));
            // The password is cleared, so the user types the one just registered.
            passwordInput.setText("");
        }
    }
}
