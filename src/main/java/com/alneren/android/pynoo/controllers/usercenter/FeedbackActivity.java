package com.alneren.android.pynoo.controllers.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

/** 意见反馈: sends the member's advice and contact with APIPublicRequest.feedback. */
public class FeedbackActivity extends YCBaseFragmentActivity {

    private EditText adviceInput;
    private EditText contactInput;

    @Override
    protected void bindParam(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_feedback));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        adviceInput = (EditText) findViewById(R.id.etAdviceForFeedback);
        contactInput = (EditText) findViewById(R.id.etContactForFeedback);
        findViewById(R.id.tvCommitForFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        SystemUtil.hideKeyboard(mContext);
        String advice = adviceInput.getText().toString().trim();
        if (advice.isEmpty()) {
            SystemUtil.showToast(mContext, R.string.toast_feedback_empty);
            return;
        }
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIPublicRequest.feedback(mContext, advice, contactInput.getText().toString().trim(),
                Member.getInstance(mContext).username, null, new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object request, Object data) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        SystemUtil.showToast(mContext, R.string.toast_feedback_thanks);
                        finish();
                    }

                    @Override
                    public void onFailure(Object request, Object error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        String message = error != null ? ((JSONObject) error).optString("message") : null;
                        SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
                    }
                });
    }
}
