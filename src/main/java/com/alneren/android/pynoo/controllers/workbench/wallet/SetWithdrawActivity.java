/*
 * Collects a new withdrawal password, a name and up to three security question and answer pairs,
 * then submits them to the member API. Each spinner stores its currently chosen question string in
 * its view tag. The submit handler compares those tags with the placeholder entry and with each
 * other to enforce the question rules. Validation failures show a toast and send nothing. A
 * successful request closes the screen, and a failed one sets result code 1 and shows the server
 * message.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

public class SetWithdrawActivity extends YCBaseFragmentActivity {

    private EditText pwdEditText;

    private EditText confirmPwdEditText;

    private EditText nameEditText;

    private Spinner firstSpinner;

    private Spinner secondSpinner;

    private Spinner thirdSpinner;

    private EditText answerOneEdit;

    private EditText answerTwoEdit;

    private EditText answerThreeEdit;

    /**
     * Reassigned once per spinner in initViews, so after setup it refers to the third spinner's
     * adapter. All three adapters wrap the same choices array, so a position lookup gives the same
     * string whichever adapter it uses.
     */
    private ArrayAdapter<String> choiceAdapter;

    /**
     * Index 0 is the placeholder prompt that means no question is chosen. The submit checks
     * compare against that same string resource.
     */
    private String[] choices = null;

    @Override
    protected void bindParam(Bundle extras) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_withdraw);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_set_withdraw);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Built here instead of in a field initializer because resources can only be read once the
        // activity exists. It must be filled before initViews hands it to the adapters.
        choices = new String[]{getResources().getString(R.string.text_choice),
                getResources().getString(R.string.text_what_is_you_grandma),
                getResources().getString(R.string.text_what_is_you_grade_school_teacher_name),
                getResources().getString(R.string.text_what_is_you_best_movie),
                getResources().getString(R.string.text_what_is_you_best_player_name),
                getResources().getString(R.string.text_what_is_you_best_game),
                getResources().getString(R.string.text_what_is_you_best_books),
                getResources().getString(R.string.text_what_is_you_best_human),
                getResources().getString(R.string.text_what_is_you_best_song),
                getResources().getString(R.string.text_what_is_you_best_city)};

        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        pwdEditText = (EditText) this.findViewById(
                R.id.etPWDForWorkBenchToolWalletWithdrawalPWDSetAC);
        ImageView clearPwdView = (ImageView) this.findViewById(
                R.id.ivClearPWDForWorkBenchToolWalletWithdrawalPWDSetAC);

        confirmPwdEditText = (EditText) this.findViewById(R.id.etConfirmPWDForWorkBenchToolWalletWithdrawalPWDSetAC);
        ImageView clearConfirmPwdView = (ImageView) this.findViewById(R.id.ivClearConfirmPWDForWorkBenchToolWalletWithdrawalPWDSetAC);

        nameEditText = (EditText) this
                .findViewById(R.id.etNameForWorkBenchToolWalletWithdrawalPWDSetAC);
        ImageView clearNameView = (ImageView) this
                .findViewById(R.id.ivClearNameForWorkBenchToolWalletWithdrawalPWDSetAC);
        TextView submitView = (TextView) this.findViewById(
                R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDSetAC);

        answerOneEdit = (EditText) this.findViewById(
                R.id.etAnswerOneWithdrawalPWDSetAC);
        answerTwoEdit = (EditText) this.findViewById(
                R.id.etAnswerTwoWithdrawalPWDSetAC);
        answerThreeEdit = (EditText) this.findViewById(R.id.etAnswerThreeWithdrawalPWDSetAC);

        // The three spinners share one setup: an adapter over choices, a listener that copies the
        // selection into the tag, and an initial tag of item 0. That initial tag keeps getTag()
        // non-null even if submit runs before any selection event.
        firstSpinner = (Spinner) this.findViewById(R.id.Spinner01);
        choiceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, choices);
        choiceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstSpinner.setAdapter(choiceAdapter);
        firstSpinner.setVisibility(View.VISIBLE);
        firstSpinner.setOnItemSelectedListener(new FirstSpinnerItemListener());
        firstSpinner.setTag(choiceAdapter.getItem(0));

        secondSpinner = (Spinner) this.findViewById(R.id.Spinner02);
        choiceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, choices);
        choiceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondSpinner.setAdapter(choiceAdapter);
        secondSpinner.setVisibility(View.VISIBLE);
        secondSpinner.setOnItemSelectedListener(new SecondSpinnerItemListener());
        secondSpinner.setTag(choiceAdapter.getItem(0));

        thirdSpinner = (Spinner) this.findViewById(R.id.Spinner03);
        choiceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, choices);
        choiceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thirdSpinner.setAdapter(choiceAdapter);
        thirdSpinner.setVisibility(View.VISIBLE);
        thirdSpinner.setOnItemSelectedListener(new ThirdSpinnerItemListener());
        thirdSpinner.setTag(choiceAdapter.getItem(0));

        clearPwdView.setOnClickListener(clearPwdListener);
        clearConfirmPwdView.setOnClickListener(clearConfirmPwdListener);
        clearNameView.setOnClickListener(clearNameListener);
        submitView.setOnClickListener(submitListener);
    }

    /**
     * 选择提问1
     */
    class FirstSpinnerItemListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            // The tag holds the question text, not its index, so submit can compare it directly
            // with the placeholder and with the other spinners' tags.
            firstSpinner.setTag(choiceAdapter.getItem(position));
        }

        /**
         * No selection leaves the previous tag in place.
         */
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * 选择提问2
     */
    class SecondSpinnerItemListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            // Same mechanism as the first spinner; the position maps into the shared choices
            // array.
            secondSpinner.setTag(choiceAdapter.getItem(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * 选择提问3
     */
    class ThirdSpinnerItemListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            // Same mechanism as the first spinner; the position maps into the shared choices
            // array.
            thirdSpinner.setTag(choiceAdapter.getItem(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * Each clear button first hides the keyboard, then empties its own field only; the other
     * fields are left as they are.
     */
    private View.OnClickListener clearPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            pwdEditText.setText("");
        }
    };

    private View.OnClickListener clearConfirmPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            confirmPwdEditText.setText("");
        }
    };

    private View.OnClickListener clearNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            nameEditText.setText("");
        }
    };

    /**
     * 提交修改
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            // Both password fields must be non-blank after trimming, otherwise the else branch
            // asks for the withdrawal password. Password checks (match, then minimum length six)
            // run before any security question check.
            if (!pwdEditText.getText().toString().trim().equals("")
                    && !confirmPwdEditText.getText().toString().trim().equals("")) {
                if (!pwdEditText.getText().toString().trim()
                        .equals(confirmPwdEditText.getText().toString().trim())) {
                    SystemUtil.showToast(mContext,
                            getString(R.string.toast_input_two_password_not_same));
                } else if (pwdEditText.getText().toString().trim().length() < 6) {
                    SystemUtil.showToast(mContext,
                            getString(R.string.toast_input_pass_length_min_six));
                } else {
                    // Rejects the form only when all three spinners still show the placeholder, so
                    // a single chosen question is enough to pass this check.
                    if (firstSpinner.getTag().toString().equals(getString(R.string.text_choice))
                            && secondSpinner.getTag().toString().equals(getString(R.string.text_choice))
                            && thirdSpinner.getTag().toString().equals(getString(R.string.text_choice))
                            ) {
                        SystemUtil.showToast(mContext,
                                getString(R.string.toast_least_have_choice_answer));
                    } else if (answerOneEdit.getText().toString().trim().length() > 0
                            && firstSpinner.getTag().toString().equals(getString(R.string.text_choice))) {
                        // Reached when answer one has text but its spinner still shows the
                        // placeholder; the next two branches apply the same rule to answers two
                        // and three.
                        SystemUtil.showToast(mContext,
                                getString(R.string.toast_please_choice_answer));
                    } else if (answerTwoEdit.getText().toString().trim().length() > 0
                            && secondSpinner.getTag().toString().equals(getString(R.string.text_choice))) {
                        SystemUtil.showToast(mContext,
                                getString(R.string.toast_please_choice_answer));
                    } else if (answerThreeEdit.getText().toString().trim().length() > 0
                            && thirdSpinner.getTag().toString().equals(getString(R.string.text_choice))) {
                        SystemUtil.showToast(mContext,
                                getString(R.string.toast_please_choice_answer));
                    } else if (answerOneEdit.getText().toString().trim().length() > 0
                            && answerTwoEdit.getText().toString().trim().length() > 0
                            && (firstSpinner.getTag().toString().trim()
                            .equals(secondSpinner.getTag().toString().trim()))) {
                        // Two filled answers may not sit under the same question. If spinners one
                        // and two both show the same question and both answers are filled, this
                        // toast appears. Pairs two and three, and one and three, are checked the
                        // same way below.
                        SystemUtil.showToast(mContext,
                                getString(R.string.toast_please_check_same_answer));
                    } else if (answerTwoEdit.getText().toString().trim().length() > 0
                            && answerThreeEdit.getText().toString().trim().length() > 0
                            && (secondSpinner.getTag().toString().trim()
                            .equals(thirdSpinner.getTag().toString().trim()))) {
                        SystemUtil.showToast(mContext,
                                getString(R.string.toast_please_check_same_answer));
                    } else if (answerOneEdit.getText().toString().trim().length() > 0
                            && answerThreeEdit.getText().toString().trim().length() > 0
                            && (firstSpinner.getTag().toString().trim()
                            .equals(thirdSpinner.getTag().toString().trim()))) {
                        SystemUtil.showToast(mContext,
                                getString(R.string.toast_please_check_same_answer));
                    } else if (answerOneEdit.getText().toString().trim().length() > 0
                            && answerTwoEdit.getText().toString().trim().length() > 0
                            && answerThreeEdit.getText().toString().trim().length() > 0
                            && (thirdSpinner.getTag().toString().trim()
                            .equals(firstSpinner.getTag().toString().trim())
                            || thirdSpinner.getTag().toString().trim()
                            .equals(secondSpinner.getTag().toString().trim())
                            || secondSpinner.getTag().toString().trim()
                            .equals(thirdSpinner.getTag().toString().trim())
                            )) {
                        // Reached only when all three answers are filled and some pair of spinners
                        // shows the same question.
                        SystemUtil.showToast(mContext,
                                getString(R.string.toast_please_check_same_answer));
                    } else {
                        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                        // Question tags are sent untrimmed, and every typed field is trimmed. A
                        // spinner left on the placeholder sends the placeholder text with its
                        // (necessarily empty) answer.
                        APIMemberRequest.doCreateAdvancePwd_V2(
                                mContext,
                                pwdEditText.getText().toString().trim(),
                                nameEditText.getText().toString().trim().toString().trim(),
                                firstSpinner.getTag().toString(),
                                answerOneEdit.getText().toString().trim(),
                                secondSpinner.getTag().toString(),
                                answerTwoEdit.getText().toString().trim(),
                                thirdSpinner.getTag().toString(),
                                answerThreeEdit.getText().toString().trim(),
                                new ICHttpManager.HttpServiceRequestCallBack() {
                                    @Override
                                    public void onSuccess(Object obj, Object data) {
                                        // On success the screen closes without setting a result
                                        // code.
                                        progressDialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(Object data, Object object) {
                                        // Result code 1 marks the failure for the caller, and the
                                        // screen stays open so the user can correct the form and
                                        // retry.
                                        setResult(1);
                                        progressDialog.dismiss();
                                        String message = null;
                                        if (object != null) {
                                            // Without a response object, message stays null and
                                            // the dialog shows only its title.
                                            message = ((JSONObject) object).optString("message");
                                        }
                                        SystemUtil.showMtrlDialog(
                                                mContext, getString(R.string.error_get_message_failed), message);
                                    }
                                });
                    }
                }
            } else {
                SystemUtil.showToast(mContext,
                        getString(R.string.toast_input_cash_password));
            }
        }
    };
}
