/*
 * Collects the return shipment details for a refund and submits them. The user picks one of two
 * modes by tapping two labels, types or scans a tracking code, and picks a courier from a list
 * fetched from the server or types another name. State shared by the listeners and the submit
 * methods lives in the tag of type1Label ("0" or "1"), in selectedCourierName and in which tick
 * icon is visible. onCreate wires the views before fetching courier names, and the menu action
 * submits through one of two APIs chosen by the "isfromWork" extra.
 */
package com.alneren.android.pynoo.controllers.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.CaptureActivity;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiRefund;
import com.alneren.android.pynoo.service.ApiShopRefundRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：订单反馈/发回货物
 */
public class ResendActivity extends YCBaseFragmentActivity {
	
	/**
	 * Only the value "1" routes submission to submitExpressInfo; any other value, including this
	 * empty default, goes to submitRefundShipping.
	 */
	private String isFromWork = "";
	/**
	 * Read from the "id" extra and sent with either submission.
	 */
	private String refundId = "";
	
	private ImageView type1Icon;
	private TextView type1Label;
	private ImageView type2Icon;
	private EditText codeInput;
	private LinearLayout courierCompanySection;
	private LinearLayout courierCompanyList;
	private ImageView otherCourierIcon;
	private EditText courierCompanyInput;
	
	/**
	 * Set to the first fetched name and replaced by row taps. On submit it is overwritten by the
	 * typed text while the other-courier tick is visible, or cleared when the mode is "0".
	 */
	private String selectedCourierName;


	/**
	 * Mode "0" sends neither a code nor a courier, so the courier section is hidden.
	 */
	private View.OnClickListener type1ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);
			type1Label.setTag("0");
			type1Icon.setVisibility(View.VISIBLE);
			type2Icon.setVisibility(View.GONE);
			courierCompanySection.setVisibility(View.GONE);
		}
	};

	/**
	 * Mode "1" is later parsed to the int type 1 and needs the courier section shown.
	 */
	private View.OnClickListener type2ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);
			type1Label.setTag("1");
			type1Icon.setVisibility(View.GONE);
			type2Icon.setVisibility(View.VISIBLE);
			courierCompanySection.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Request code 1042 is matched in onActivityResult, which puts the scanned text into the code
	 * input.
	 */
	private View.OnClickListener scanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(mContext, CaptureActivity.class);
			startActivityForResult(it, 1042);
		}
	};

	/**
	 * On both gaining and losing focus, this marks the typed courier as the choice by showing its
	 * tick and hiding every row tick. A row whose lookup throws is logged and skipped, and the
	 * loop continues.
	 */
	private View.OnFocusChangeListener courierInputFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			otherCourierIcon.setVisibility(View.VISIBLE);

			for (int i=0; i<courierCompanyList.getChildCount(); i++) {
				try {
					View item = courierCompanyList.getChildAt(i);
					ImageView itselected = (ImageView) item.findViewById(R.id.ivSelectedForPurchaseOrderResendCourerCompanyListItem);
					itselected.setVisibility(View.GONE);
				} catch (Exception e) {
					Log.e("e", e.getMessage());
				}
			}
		}
	};

	/**
	 * Each row and its name TextView carry the same tag, the courier name, so comparing tags ticks
	 * exactly the tapped row.
	 */
	private View.OnClickListener courierItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);
			courierCompanyInput.clearFocus();
			// If the input had focus, clearFocus has just fired the focus listener, which showed
			// this tick; hiding it here keeps the row choice from being overridden on submit.
			otherCourierIcon.setVisibility(View.GONE);
			for (int i=0; i<courierCompanyList.getChildCount(); i++) {
				View item = courierCompanyList.getChildAt(i);
				ImageView itselected = (ImageView) item.findViewById(R.id.ivSelectedForPurchaseOrderResendCourerCompanyListItem);
				TextView itname = (TextView) item.findViewById(R.id.tvCourierCompanyNameForPurchaseOrderResendCourerCompanyListItem);
				if (v.getTag().toString().equals(item.getTag().toString())) {
					selectedCourierName = itname.getText().toString();
					itselected.setVisibility(View.VISIBLE);
				} else {
					itselected.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Keys that are absent leave the empty-string defaults.
	 */
	@Override
	protected void bindParam(Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey("id")) {
				refundId = bundle.getString("id");
			}
			
			if (bundle.containsKey("isfromWork")) {
				isFromWork = bundle.getString("isfromWork");
			}
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful scanner results are used; the code is read from the "RESULT" extra.
		if (requestCode == 1042 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			codeInput.setText(bundle.getString("RESULT"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resend);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.title_activity_goods_return));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// initViews must run first, because the fetch callback adds rows to courierCompanyList and
		// attaches courierItemClickListener.
		initViews();
		bindData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.resend, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int idMenuSelected = item.getItemId();
		if (idMenuSelected == R.id.source_center_refund) {
			SystemUtil.hideKeyboard(mContext);
			
			// Uses equals on isFromWork, so a missing "isfromWork" value in the bundle would make
			// this throw.
			if(isFromWork.equals("1")){
				submitExpressInfo();
			}else{
				submitRefundShipping();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 提交物流信息
	 */
	private void submitExpressInfo(){
		int type = 0;
		String code = "";
		// Mode "0" sends type 0 with an empty code and courier. Otherwise the tag is parsed, for
		// example "1" gives type 1, and the code comes from the input. The courier is the typed
		// name if the other tick is visible, else the tapped or first row.
		if(type1Label.getTag().toString().equals("0")){
			type = 0;
			selectedCourierName = "";
			
		}else{
			code = codeInput.getText().toString();
			type = Integer.parseInt(type1Label.getTag().toString());
			if (otherCourierIcon.getVisibility() == View.VISIBLE) {
				selectedCourierName = courierCompanyInput.getText().toString();
			}
		}
		
		// Dismissed in both callbacks before the result is handled.
		final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
		ApiShopRefundRequest.sentExpressInfo(mContext, refundId, code, selectedCourierName, type, "", new ICHttpManager.HttpServiceRequestCallBack() {
			@Override
			public void onSuccess(Object requestObject, Object resultObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// 1061 is the result code the caller gets on a successful submission.
				ResendActivity.this.setResult(1061);
				finish();
			}

			@Override
			public void onFailure(Object requestObject, Object errorObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// On failure the activity stays open so the user can retry; the dialog shows the
				// error's "message" field, or null when there is no error object.
				setResult(Activity.RESULT_FIRST_USER);
				JSONObject obj = (JSONObject)errorObject;
				String errorMessage = null;
				if (obj != null) {
					errorMessage = obj.optString("message");
				}
				SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMessage);
			}
		});
	}

	private void initViews() {
		type1Icon = (ImageView)findViewById(R.id.ivResendType1ForPurchaseOrderResend);
		type1Label = (TextView)findViewById(R.id.tvResendType1ForPurchaseOrderResend);
		type2Icon = (ImageView)findViewById(R.id.ivResendType2ForPurchaseOrderResend);
		TextView type2Label = (TextView)findViewById(R.id.tvResendType2ForPurchaseOrderResend);
		courierCompanySection = (LinearLayout)findViewById(R.id.llCourierCompanyForPurchaseOrderResend);
		codeInput = (EditText)findViewById(R.id.etCodeForPurchaseOrderResend);
		TextView scanButton = (TextView)findViewById(R.id.tvScanForPurchaseOrderResend);
		courierCompanyList = (LinearLayout)findViewById(R.id.llCourierCompanyListForPurchaseOrderResend);
		otherCourierIcon = (ImageView)findViewById(R.id.ivOtherCourierCompanyForPurchaseOrderResend);
		courierCompanyInput = (EditText)findViewById(R.id.etCourierCompanyForPurchaseOrderResend);

		type1Label.setOnClickListener(type1ClickListener);

		type2Label.setOnClickListener(type2ClickListener);


		scanButton.setOnClickListener(scanClickListener);

		courierCompanyInput.setOnFocusChangeListener(courierInputFocusListener);
	}

	private void bindData() {
		// All "express_name" values are parsed before any row is built, so a malformed entry
		// throws before the list is changed.
		final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
		APIPublicRequest.getExpressName(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
			@Override
			public void onSuccess(Object requestObject, Object resultObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				List<String> names = new ArrayList<String>();				
				try {
					JSONArray array = (JSONArray)resultObject;
					
					for (int i = 0, count = array.length(); i < count; i++) {
						String name = array.getJSONObject(i).getString("express_name");
						names.add(name);
					}
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}

				for (String name : names) {
					View item = LayoutInflater.from(mContext).inflate(R.layout.self_vw_purchaseorder_resend_courercompanylist_item, null);
					item.setTag(name);
					item.setOnClickListener(courierItemClickListener);

					ImageView itselected = (ImageView) item.findViewById(R.id.ivSelectedForPurchaseOrderResendCourerCompanyListItem);
					// The child count is zero only while the first row is being built, because
					// addView runs at the end of each pass. For ["A","B"], A is ticked and becomes
					// the selected courier, and B is not ticked.
					if (courierCompanyList.getChildCount() == 0) {
						itselected.setVisibility(View.VISIBLE);
					} else {
						itselected.setVisibility(View.GONE);
					}
					TextView itname = (TextView) item.findViewById(R.id.tvCourierCompanyNameForPurchaseOrderResendCourerCompanyListItem);
					itname.setText(name);
					itname.setTag(name);
					// The first row, the ticked one, is the courier until another is chosen.
					if (courierCompanyList.getChildCount() == 0) {
						selectedCourierName = name;
					}
					// The name TextView gets the same listener and tag as its row, so taps on
					// either select the row.
					itname.setOnClickListener(courierItemClickListener);
					courierCompanyList.addView(item);
				}
			}

			@Override
			public void onFailure(Object requestObject, Object errorObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// Failure leaves the courier list empty, so the user can still type a courier,
				// which shows the other tick.
				setResult(Activity.RESULT_FIRST_USER);
				JSONObject obj = (JSONObject)errorObject;
				String errorMessage = null;
				if (obj != null) {
					errorMessage = obj.optString("message");
				}
				SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMessage);
			}
		});
	}
	
	/**
	 * 一般退货提交快递单号
	 */
	private void submitRefundShipping(){
		// Same rules as submitExpressInfo, but posts through ApiRefund.doRefundShipping. For
		// example, mode "1", code "X1" and a typed courier send type 1, "X1" and the typed name.
		int type = 0;
		String code = "";
		if(type1Label.getTag().toString().equals("0")){
			type = 0;
			selectedCourierName = "";
			
		}else{
			code = codeInput.getText().toString();
			type = Integer.parseInt(type1Label.getTag().toString());
			if (otherCourierIcon.getVisibility() == View.VISIBLE) {
				selectedCourierName = courierCompanyInput.getText().toString();
			}
		}
		
		final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
		ApiRefund.doRefundShipping(mContext, refundId, code, selectedCourierName, type, "", new ICHttpManager.HttpServiceRequestCallBack() {
			@Override
			public void onSuccess(Object requestObject, Object resultObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// Matches the success result code of submitExpressInfo, so the caller can handle
				// both paths alike.
				ResendActivity.this.setResult(1061);
				finish();
			}
			
			@Override
			public void onFailure(Object requestObject, Object errorObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				setResult(Activity.RESULT_FIRST_USER);
				JSONObject obj = (JSONObject)errorObject;
				String errorMessage = null;
				if (obj != null) {
					errorMessage = obj.optString("message");
				}
				SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMessage);
			}
		});
	}
}
