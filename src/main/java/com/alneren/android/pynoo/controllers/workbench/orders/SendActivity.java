/*
 * Records the shipment of one order. bindParam takes the order id and a noexpress flag, initViews
 * wires the radio group, the two company fields and the scan link, and bindData picks the starting
 * shipping mode. The action-bar commit item runs submitShipping, which validates the input and
 * calls ApiOrderRequest.doShipping; on success it returns result 1042 with the order id. The
 * tracking number can be typed or filled by CaptureActivity through onActivityResult, and touching
 * the company field loads a server courier list into a picker dialog.
 */
package com.alneren.android.pynoo.controllers.workbench.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.CaptureActivity;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiOrderRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends YCBaseFragmentActivity {
    /**
     * Empty until bindParam finds "id". bindData presets the mode only when it is non-empty, and
     * submitShipping sends it with the shipment.
     */
    private String orderId = "";
    private EditText companyInput;
    private EditText codeInput;
    private EditText otherCompanyInput;
    private RadioButton notLogisticsButton;
    private RadioButton expressButton;
    private LinearLayout logisticsInfoLayout;
    /**
     * "1" hides the courier option and forces no-logistics mode in bindData; any other value,
     * including this empty default, starts in courier mode.
     */
    private String noExpress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(R.string.send);

            // 导航返回按钮
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.initViews();
        this.bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The commit item is the only path in this screen to submitShipping and so to doShipping.
        if (id == R.id.tvCommitForSendDetail) {
            submitShipping();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void bindParam(Bundle parameters) {
        // 初始化相关数据
        if (parameters != null) {
            if (parameters.containsKey("id")) {
                this.orderId = parameters.getString("id");
            }
            if (parameters.containsKey("noexpress")) {
                this.noExpress = parameters.getString("noexpress");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1042 is the request code scanListener uses for CaptureActivity. The scanned text arrives
        // under the extra "RESULT" and replaces whatever was typed as the tracking number. Any
        // other request, or a result other than RESULT_OK, is ignored.
        if (requestCode == 1042 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            codeInput.setText(bundle.getString("RESULT"));
        }
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        RadioGroup logisticsStatus = (RadioGroup) findViewById(R.id.radioGroupForSent);
        notLogisticsButton = (RadioButton) findViewById(R.id.radioButtonNotLogistics);
        expressButton = (RadioButton) findViewById(R.id.radioButtonExpress);

        otherCompanyInput = (EditText) findViewById(R.id.etOtherCourierCompanyForSalesOrderSend);
        companyInput = (EditText) this.findViewById(R.id.etExpressCompanyForSent);

        logisticsInfoLayout = (LinearLayout) this.findViewById(R.id.llLogisticsInformationForSent);

        codeInput = (EditText) this.findViewById(R.id.etCodeForSent);
        TextView scanView = (TextView) findViewById(R.id.tvScanForSalesOrderSend);

        scanView.setOnClickListener(this.scanListener);

        // Choosing no logistics hides the courier fields, and choosing courier shows them;
        // submitShipping reads the button states, not this layout.
        logisticsStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radioButtonNotLogistics:
                        notLogisticsButton.setChecked(true);
                        logisticsInfoLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radioButtonExpress:
                        expressButton.setChecked(true);
                        logisticsInfoLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // On ACTION_DOWN the other-company field is cleared and the courier list is fetched; the
        // matching listener below does the reverse, so touching one company field empties the
        // other. Returning false lets the EditText still handle the touch normally.
        companyInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    otherCompanyInput.setText("");
                    bindCourierCompanyList();
                }

                return false;
            }
        });

        otherCompanyInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    companyInput.setText("");
                }

                return false;
            }
        });
    }

    /**
     * 绑定数据源
     */
    private void bindData() {
        // With no order id nothing is preset, and the radio buttons keep the state the layout
        // gives them.
        if (this.orderId != null && !this.orderId.equals("")) {
            this.codeInput.setText("");
            // With noexpress "1" the courier button is hidden and unchecked and its fields are
            // hidden, leaving no logistics as the only choice.
            if(this.noExpress.equals("1")) {
                this.expressButton.setVisibility(View.GONE);
                this.expressButton.setChecked(false);
                this.notLogisticsButton.setChecked(true);
                this.logisticsInfoLayout.setVisibility(View.GONE);
            } else {
                this.notLogisticsButton.setChecked(false);
                this.expressButton.setChecked(true);
                this.logisticsInfoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 提交
     */
    private void submitShipping() {
        String status = "0";
        String company = "";
        String code = "";
        String remark = "";

        // The tracking number is checked before the company, so a blank number is reported first
        // even when the company is also blank.
        if (expressButton.isChecked() && codeInput.getText().toString().trim().equals("")) {
            SystemUtil.showToast(this.mContext, getString(R.string.toast_input_express_number));
            return;
        }

        // Only a courier shipment sends status "2" with company, code and remark. With no
        // logistics, status "0" (what doShipping reads as no logistics) goes with empty strings.
        if (expressButton.isChecked() && !notLogisticsButton.isChecked()) {
            status = "2";
            remark = this.getString(R.string.text_not_write);
            company = companyInput.getText().toString().trim();
            code = codeInput.getText().toString().trim();

            // Text in companyInput, either picked or typed, is used first; otherCompanyInput is
            // the fallback and, unlike the other inputs, is not trimmed. For example, an empty
            // companyInput and "ABC" in otherCompanyInput send "ABC".
            if (company.equals(""))
                company = otherCompanyInput.getText().toString();

            if (company.equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_express_company_name));
                return;
            }
        }

        // The progress dialog is dismissed at the start of both callbacks.
        final MaterialDialog progress = SystemUtil.showMtrlProgress(this.mContext);
        ApiOrderRequest.doShipping(mContext, this.orderId, status, company, code, remark, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object data) {
                if (progress != null) progress.dismiss();
                Intent intent = new Intent();
                intent.putExtra("id", orderId);
                // The caller gets result code 1042 with the shipped order's id under "id", and the
                // screen closes.
                setResult(1042, intent);
                finish();
            }

            @Override
            public void onFailure(Object tag, Object data) {
                if (progress != null) progress.dismiss();
                // On failure the screen stays open with result 1 set, and the dialog shows the
                // payload's "message" field, or null when the payload is null.
                setResult(1);
                JSONObject jsonRet = (JSONObject) data;
                String beforeInfo = null;
                beforeInfo = jsonRet != null?jsonRet.optString("message"):null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), beforeInfo);
            }
        });
    }

    /**
     * Starts the scanner with request code 1042, which onActivityResult matches to fill the
     * tracking number.
     */
    private View.OnClickListener scanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            startActivityForResult(intent, 1042);
        }
    };

    /**
     * 绑定快递公司列表
     */
    public void bindCourierCompanyList() 
    {
        // Hides the soft keyboard before the progress dialog and the picker appear.
        SystemUtil.hideKeyboard(this.mContext);
        final MaterialDialog progress = SystemUtil.showMtrlProgress(this.mContext);
        APIPublicRequest.getExpressName(mContext, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onSuccess(Object tag, Object data) {
                if (progress != null) progress.dismiss();
                List<String> expressNames = new ArrayList<String>();

                try {
                    JSONArray jsonArray = (JSONArray) data;

                    // Each element must be an object with an "express_name" string. A missing key
                    // or a non-object element throws JSONException, which is rethrown as a
                    // RuntimeException.
                    int cnt = jsonArray.length();

                    for (int ic = 0; ic < cnt; ++ic) {
                        expressNames.add(jsonArray.getJSONObject(ic).getString("express_name"));
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // The names are copied into an array for setItems. The list is kept for the click
                // handler, which maps the tapped index back to the same name.
                String names[] = new String[expressNames.size()];
                expressNames.toArray(names);

                //创建对话框对象，指定上下文对象
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

                //指定对话框标题
                dialog.setTitle(getString(R.string.text_choose_express_company));

                //指定条目对象(字符串数组),指定对话框条目单击事件
                dialog.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing a name fills only companyInput; the touch that opened this
                        // picker has already cleared otherCompanyInput.
                        companyInput.setText(expressNames.get(which));
                    }
                });

                //指定为否定按钮，点击后取消对话框
                dialog.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only closes the picker and leaves companyInput as it
                        // was.
                        dialog.cancel();
                    }
                });

                //让对话框显示
                dialog.show();
            }

            @Override
            public void onFailure(Object tag, Object data) {
                if (progress != null) progress.dismiss();
                setResult(1);
                // The screen stays open with result 1 set, and the dialog shows the payload's
                // "message" field, or null when the payload is null.
                JSONObject jsonRet = (JSONObject) data;
                String beforeInfo = null;
                beforeInfo = jsonRet != null?jsonRet.optString("message"):null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), beforeInfo);
            }
        });

    }

}
