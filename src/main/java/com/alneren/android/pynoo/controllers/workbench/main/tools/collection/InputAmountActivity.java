/*
 * Collects a collection amount, checks that it parses to a positive number and creates an order
 * for it on the server. The commit listener validates the input, shows a progress dialog and calls
 * ApiOrderRequest.createMyOrder with the trimmed text. On success it opens AmountSuccessActivity
 * with the returned order id and that same text as the price.
 */
package com.alneren.android.pynoo.controllers.workbench.main.tools.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.ApiOrderRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputAmountActivity extends YCBaseFragmentActivity {

	/**
	 * Read by the commit listener and again inside the request callback, which takes the price
	 * from it a second time.
	 */
	private EditText amountEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_amount);

		if (null != getSupportActionBar()) {
			getSupportActionBar().setTitle(getString(R.string.title_input_amount));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

        this.initViews();
	}

	/**
	 * Nothing is read from the launching intent.
	 */
	@Override
	protected void bindParam(Bundle savedInstanceState) {
	}

	/**
	 * init views
	 */
	private void initViews() {
		amountEditText = (EditText) findViewById(R.id.etAmountForWorkBenchToolCollectionInputAmount);
		ImageView clearImageView = (ImageView) findViewById(R.id.ivClearAmountForWorkBenchToolCollectionInputAmount);
		TextView commitTextView = (TextView) findViewById(R.id.tvCommitForWorkBenchToolCollectionInputAmount);

		clearImageView.setOnClickListener(clearClickListener);
		commitTextView.setOnClickListener(commitClickListener);
	}

	private View.OnClickListener clearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SystemUtil.hideKeyboard(mContext);
			amountEditText.setText("");
		}
	};

	private View.OnClickListener commitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SystemUtil.hideKeyboard(mContext);
			// Blank or whitespace-only input is rejected before parsing, with its own message.
			if (amountEditText.getText().toString().trim().equals("")) {
				SystemUtil.showToast(mContext, R.string.toast_input_money);
				return;
			}

			float amount;
			try {
				amount = Float.parseFloat(amountEditText.getText().toString().trim());
			} catch (NumberFormatException e) {
				// Text that does not parse, such as "abc", falls to 0 and is rejected by the check
				// below, along with "0" and "-3". "12.5" passes.
				amount = 0;
			}
			if (amount <= 0) {
				SystemUtil.showToast(mContext, R.string.toast_input_money_wrong);
				return;
			}

			final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
			// The server receives the trimmed string, not the parsed float.
			ApiOrderRequest.createMyOrder(mContext, amountEditText.getText().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {
				@Override
				public void onFailure(Object statusCode, Object response) {
					// Result code 1 is set for whoever started this activity. The error text is
					// the "message" field of the JSON response, or null when no response body came
					// back.
					setResult(1);
					if (null != progressDialog) {
						progressDialog.dismiss();
					}
					String errorMsg = null;
					if (null != response) {
						JSONObject jsonObject = (JSONObject) response;
						errorMsg = jsonObject.optString("message");
					}
					SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);
				}

				@Override
				public void onSuccess(Object statusCode, Object response) {
					if (null != progressDialog) {
						progressDialog.dismiss();
					}
					JSONArray jsonArray = (JSONArray) response;
					// Only the first element of the response array is used. If it is missing, the
					// dialog is closed and nothing else happens.
					JSONObject childObject = jsonArray.optJSONObject(0);
					if (null == childObject) {
						return;
					}
					String orderId = childObject.optString("order_id");
					Intent intent = new Intent(mContext, AmountSuccessActivity.class);
					intent.putExtra("id", orderId);
					//已经判断过输入不能为空
					intent.putExtra("price", amountEditText.getText().toString().trim());
					startActivityForResult(intent, 1014);
				}
			});
		}
	};

}
