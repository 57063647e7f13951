/*
 * Lets the user pick up to three security questions from one shared list, type an answer for each
 * and enter the withdrawal password, then sends all of it to the server through
 * APIMemberRequest.setProtectionQa. Each spinner keeps its current question text in its view tag.
 * bindViews seeds each tag with the placeholder option at index 0, and the item-selected listeners
 * overwrite it whenever the user picks an option. The commit listener validates by comparing these
 * tags with the placeholder and with each other. It then sends the request and finishes on
 * success, or shows the server's message on failure. questionOptions must be built in onCreate
 * before bindViews, because the adapters are created from it.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SetCashPassAnswerActivity extends YCBaseFragmentActivity {
    private Spinner firstQuestionSpinner; // 问题一选择器
    private Spinner secondQuestionSpinner; // 问题二选择器
    private Spinner thirdQuestionSpinner; // 问题三选择器
    /**
     * Index 0 is the placeholder text_choice. Every commit check reads a tag equal to it as "no
     * question chosen".
     */
    private String[] questionOptions = null; // 提现问题
    /**
     * Reassigned for each spinner in bindViews and left pointing at the third spinner's adapter.
     * All three adapters wrap the same questionOptions array, so getItem(position) returns the
     * same text whichever spinner's listener calls it.
     */
    private ArrayAdapter<String> questionAdapter; // 问题适配器

    private EditText firstAnswerEdit; // 问题一答案
    private EditText secondAnswerEdit; // 问题二答案
    private EditText thirdAnswerEdit; // 问题三答案
    private EditText cashPassEdit; //提现密码

    /**
     * Set once to this instance and not reassigned here, so the hostActivity checks in the
     * callbacks always pass.
     */
    private Activity hostActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_cash_pass_answer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_set_withdraw);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 初始化问题列表
        questionOptions = new String[]{
                getResources().getString(R.string.text_choice),
                getResources().getString(R.string.text_what_is_you_grandma),
                getResources().getString(R.string.text_what_is_you_grade_school_teacher_name),
                getResources().getString(R.string.text_what_is_you_best_movie),
                getResources().getString(R.string.text_what_is_you_best_player_name),
                getResources().getString(R.string.text_what_is_you_best_game),
                getResources().getString(R.string.text_what_is_you_best_books),
                getResources().getString(R.string.text_what_is_you_best_human),
                getResources().getString(R.string.text_what_is_you_best_song),
                getResources().getString(R.string.text_what_is_you_best_city)
        };
        bindViews();
    }

    private void bindViews() {
        TextView commitView = (TextView) findViewById(R.id.tvCommitForWorkBenchToolWalletWithdrawalSetPassAnswer);
        cashPassEdit = (EditText) findViewById(R.id.edCashPassForWorkBenchToolWalletSetPassAnswer);
        firstAnswerEdit = (EditText) findViewById(R.id.etAnswerOneWithdrawalSetPassAnswer);
        secondAnswerEdit = (EditText) findViewById(R.id.etAnswerTwoWithdrawalSetPassAnswer);
        thirdAnswerEdit = (EditText) findViewById(R.id.etAnswerThreeWithdrawalSetPassAnswer);

        firstQuestionSpinner = (Spinner) findViewById(R.id.Spinner01ForWorkBenchToolWalletSetPassAnswer);
        // The first spinner's closed item uses the app's own simple_spinner_item layout, while the
        // other two use the platform one. All three use the platform dropdown row.
        questionAdapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, questionOptions);
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstQuestionSpinner.setAdapter(questionAdapter);
        firstQuestionSpinner.setVisibility(View.VISIBLE);
        firstQuestionSpinner.setOnItemSelectedListener(new FirstSpinnerListener());
        // Seeding the tag with the placeholder means getTag() in the commit checks is never null,
        // even if no selection callback has fired yet.
        firstQuestionSpinner.setTag(questionAdapter.getItem(0));

        secondQuestionSpinner = (Spinner) findViewById(R.id.Spinner02ForWorkBenchToolWalletSetPassAnswer);
        questionAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, questionOptions);
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondQuestionSpinner.setAdapter(questionAdapter);
        secondQuestionSpinner.setVisibility(View.VISIBLE);
        secondQuestionSpinner.setOnItemSelectedListener(new SecondSpinnerListener());
        secondQuestionSpinner.setTag(questionAdapter.getItem(0));

        thirdQuestionSpinner = (Spinner) findViewById(R.id.Spinner03ForWorkBenchToolWalletSetPassAnswer);
        questionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questionOptions);
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thirdQuestionSpinner.setAdapter(questionAdapter);
        thirdQuestionSpinner.setVisibility(View.VISIBLE);
        thirdQuestionSpinner.setOnItemSelectedListener(new ThirdSpinnerListener());
        thirdQuestionSpinner.setTag(questionAdapter.getItem(0));
        commitView.setOnClickListener(commitListener);
    }

    private View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            // Checks run top to bottom, and the first match shows its toast and stops. This first
            // check rejects a form where all three spinners are still on the placeholder.
            if (firstQuestionSpinner.getTag().toString().equals(getString(R.string.text_choice))
                    && secondQuestionSpinner.getTag().toString().equals(getString(R.string.text_choice))
                    && thirdQuestionSpinner.getTag().toString().equals(getString(R.string.text_choice))) {
                SystemUtil.showToast(mContext, getString(R.string.toast_least_have_choice_answer));
            } else if (firstAnswerEdit.getText().toString().trim().length() > 0
                    && firstQuestionSpinner.getTag().toString().equals(getString(R.string.text_choice))) {
                SystemUtil.showToast(mContext, getString(R.string.toast_please_choice_answer));
            } else if (secondAnswerEdit.getText().toString().trim().length() > 0
                    && secondQuestionSpinner.getTag().toString().equals(getString(R.string.text_choice))) {
                SystemUtil.showToast(mContext, getString(R.string.toast_please_choice_answer));
            } else if (thirdAnswerEdit.getText().toString().trim().length() > 0
                    && thirdQuestionSpinner.getTag().toString().equals(getString(R.string.text_choice))) {
                SystemUtil.showToast(mContext, getString(R.string.toast_please_choice_answer));
            } else if (firstAnswerEdit.getText().toString().trim().length() > 0
                    && secondAnswerEdit.getText().toString().trim().length() > 0
                    && firstQuestionSpinner.getTag().toString().trim().equals(secondQuestionSpinner.getTag().toString().trim())) {
                SystemUtil.showToast(mContext, getString(R.string.toast_please_check_same_answer));
            } else if (secondAnswerEdit.getText().toString().trim().length() > 0
                    && thirdAnswerEdit.getText().toString().trim().length() > 0
                    && secondQuestionSpinner.getTag().toString().trim().equals(thirdQuestionSpinner.getTag().toString().trim())) {
                SystemUtil.showToast(mContext, getString(R.string.toast_please_check_same_answer));
            } else if (firstAnswerEdit.getText().toString().trim().length() > 0
                    && thirdAnswerEdit.getText().toString().trim().length() > 0
                    && firstQuestionSpinner.getTag().toString().trim().equals(thirdQuestionSpinner.getTag().toString().trim())) {
                SystemUtil.showToast(mContext, getString(R.string.toast_please_check_same_answer));
            } else if (firstAnswerEdit.getText().toString().trim().length() > 0
                    && secondAnswerEdit.getText().toString().trim().length() > 0
                    && thirdAnswerEdit.getText().toString().trim().length() > 0
                    && (
                    thirdQuestionSpinner.getTag().toString().trim().equals(firstQuestionSpinner.getTag().toString().trim())
                            || thirdQuestionSpinner.getTag().toString().trim().equals(secondQuestionSpinner.getTag().toString().trim())
                            || secondQuestionSpinner.getTag().toString().trim().equals(thirdQuestionSpinner.getTag().toString().trim()))
                    ) {
                SystemUtil.showToast(mContext, getString(R.string.toast_please_check_same_answer));
            } else if ((firstAnswerEdit.getText().toString().trim().length() == 0)
                    & (secondAnswerEdit.getText().toString().trim().length() == 0)
                    & (thirdAnswerEdit.getText().toString().trim().length() == 0)) {
                SystemUtil.showToast(mContext, getString(R.string.toast_least_input_amswer));
            } else {
                // The cash password is sent trimmed and is not checked locally, so a blank one
                // still goes to the server. An unused slot goes out as the placeholder text with
                // an empty answer, because the checks above reject text typed under the
                // placeholder.
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

                APIMemberRequest.setProtectionQa(mContext,
                        cashPassEdit.getText().toString().trim(),
                        firstQuestionSpinner.getTag().toString().trim(),
                        firstAnswerEdit.getText().toString().trim(),
                        secondQuestionSpinner.getTag().toString().trim(),
                        secondAnswerEdit.getText().toString().trim(),
                        thirdQuestionSpinner.getTag().toString().trim(),
                        thirdAnswerEdit.getText().toString().trim(),
                        new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object error, Object data) {
                                // Result code 1 stays set on the activity. A later successful
                                // attempt in the same screen finishes with this code.
                                setResult(1);
                                if (progressDialog != null && progressDialog.isShowing() && hostActivity != null) {
                                    progressDialog.dismiss();
                                }

                                // With no response body, the dialog gets a null message. When the
                                // body has no "message" key, optString gives an empty string.
                                String message = null;
                                if (data != null) {
                                    JSONObject object = (JSONObject) data;
                                    message = object.optString("message");
                                }

                                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                            }

                            @Override
                            public void onSuccess(Object error, Object data) {
                                if (progressDialog != null && progressDialog.isShowing() && hostActivity != null) {
                                    progressDialog.dismiss();
                                }

                                // Returns to the caller with the last result that was set:
                                // RESULT_CANCELED by default, or 1 if an earlier attempt failed.
                                finish();
                            }
                        });
            }
        }
    };

    @Override
    protected void bindParam(Bundle savedInstanceState) {
    }

    /**
     * Copies the chosen option's text into the first spinner's tag. Choosing position 0 puts the
     * placeholder back, and the commit checks read that as no question chosen.
     */
    class FirstSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int arg2, long arg3) {
            firstQuestionSpinner.setTag(questionAdapter.getItem(arg2));
        }

        /**
         * Leaves the tag at its last value, so the commit checks see the previous choice.
         */
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Same tag update as the first listener, applied to the second spinner.
     */
    class SecondSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int arg2, long arg3) {
            secondQuestionSpinner.setTag(questionAdapter.getItem(arg2));
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Same tag update as the first listener, applied to the third spinner.
     */
    class ThirdSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int arg2, long arg3) {
            thirdQuestionSpinner.setTag(questionAdapter.getItem(arg2));
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
