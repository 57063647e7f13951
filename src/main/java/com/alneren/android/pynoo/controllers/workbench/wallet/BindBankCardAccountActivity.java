/*
 * Second step of binding a bank card. The screen shows the bank, number and holder name found by
 * BankNumberQueryActivity and lets the user fill in the opening bank and, if none was supplied,
 * the opening city. Values arrive through bindParam and are drawn by bindData after
 * ButterKnife.bind. Touching the city field opens LocationActivity, and its 1057 result fills the
 * field in. The commit view sends every field to APIMemberRequest.doBankCardBinding_V2; on success
 * it returns to AccountManageActivity, and on failure it shows the server's message.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.usercenter.local.LocationActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

public class BindBankCardAccountActivity extends YCBaseFragmentActivity {

    @Bind(R.id.ivBankPicForBindBankCart) ImageView ivBankPic;
    @Bind(R.id.tvBankNameForBindBankCart) TextView tvBankName;
    @Bind(R.id.etBankNumberForBindBankCart) EditText etBankNumber;
    @Bind(R.id.etRealNameForBindBankCart) EditText etRealName;
    @Bind(R.id.etOpenCityForBindBankCart) EditText etOpenCity;
    @Bind(R.id.etOpenBankForBindBankCart) EditText etOpenBank;
    @Bind(R.id.tvCommitForBindBankCart) TextView tvCommit;

    private Activity activity = this;
    /**
     * These default to empty strings, so bindData can use lengths and setText on them when an
     * extra is absent.
     */
    private String realName = "";
    private String bankName = "";
    private String bankPic = "";
    private String openBankCity = "";
    private String bankNumber = "";

    /**
     * A city supplied by the query screen is shown and locked. Because a disabled view does not
     * pass touches to its OnTouchListener, the city picker then cannot be opened. The number and
     * the real name are always locked.
     */
    private void bindData() {
        if (openBankCity.length() > 0) {
            etOpenCity.setText(openBankCity);
            etOpenCity.setEnabled(false);
        } else {
            etOpenCity.setEnabled(true);
        }
        etBankNumber.setText(bankNumber);
        etBankNumber.setEnabled(false);
        ImageLoader.getInstance().displayImage(bankPic, ivBankPic);
        tvBankName.setText(bankName);
        etRealName.setText(realName);
        etRealName.setEnabled(false);
    }

    /**
     * Reads the keys that BankNumberQueryActivity puts into its intent.
     */
    @Override protected void bindParam(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("bank_name")) {
                bankName = savedInstanceState.getString("bank_name");
            }
            if (savedInstanceState.containsKey("real_name")) {
                realName = savedInstanceState.getString("real_name");
            }
            if (savedInstanceState.containsKey("open_bank_city")) {
                openBankCity = savedInstanceState.getString("open_bank_city");
            }
            if (savedInstanceState.containsKey("bank_pic")) {
                bankPic = savedInstanceState.getString("bank_pic");
            }
            if (savedInstanceState.containsKey("bank_number")) {
                bankNumber = savedInstanceState.getString("bank_number");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keys on resultCode 1057. The city is stored as both text and tag, but the commit reads
        // only the text.
        if (resultCode == 1057) {
            String city = data.getStringExtra("city");
            etOpenCity.setTag(city);
            etOpenCity.setText(city);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_cart);
        // bind has to precede setListeners and bindData, since both use the bound fields.
        ButterKnife.bind(this);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setTitle(getString(R.string.text_supply_information));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setListeners();
        bindData();
    }

    /**
     * click listeners
     */
    private void setListeners() {
        tvCommit.setOnClickListener(commitClickListener);
        etOpenCity.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch( View v, MotionEvent event) {
                // 进入搜索银行城市
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(mContext, LocationActivity.class);
                    intent.putExtra("isWriteBankInfo", true);
                    startActivityForResult(intent, 1057);
                }
                // Returning false leaves the event to the EditText's own touch handling.
                return false;
            }
        });
    }

    private View.OnClickListener commitClickListener = new  View.OnClickListener() {
        @Override public void onClick(View v) {
            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
            // Nothing is checked locally, so an empty opening bank or city is still sent. Only the
            // bank number is trimmed.
            APIMemberRequest.doBankCardBinding_V2(mContext,
                    tvBankName.getText().toString(),
                    etBankNumber.getText().toString().trim(),
                    etRealName.getText().toString(),
                    etOpenBank.getText().toString(),
                    etOpenCity.getText().toString(),
                    new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override public void onSuccess( Object taskType, Object response) {
                            if (null != progressDialog && null != activity) {
                                progressDialog.dismiss();
                            }
                            Intent intent = new Intent();
                            // With CLEAR_TOP, if AccountManageActivity is already in the task, the
                            // activities above it, such as this screen and the query screen, are
                            // finished.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(mContext, AccountManageActivity.class);
                            startActivity(intent);
                        }
                        @Override public void onFailure( Object taskType, Object response) {
                            if (null != progressDialog && null != activity) {
                                progressDialog.dismiss();
                            }
                            // msg stays null when the failure has no response body.
                            String msg = null;
                            if (null != response) {
                                JSONObject jsonObj = (JSONObject)response;
                                msg = jsonObj.optString("message");
                            }
                            // 提示绑定失败
                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_bind_bank), msg);
                        }
            });
        }
    };
}
