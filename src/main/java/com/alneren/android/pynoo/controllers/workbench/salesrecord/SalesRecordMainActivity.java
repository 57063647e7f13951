/*
 * Shows today's and yesterday's order count, sales amount and visitor count, and opens a detail
 * screen for each of the three. onCreate sets the layout, then initViews binds the six TextViews
 * and the tile listeners. bindData then requests the totals through
 * ApiOrderRequest.getSaleTotalList behind a progress dialog. The callback fills the TextViews from
 * the first element of the returned JSON array, so initViews must run before the request is sent.
 */
package com.alneren.android.pynoo.controllers.workbench.salesrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.SalesTotalModel;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiOrderRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesRecordMainActivity extends YCBaseFragmentActivity {
	/**
	 * These six views are written only by a successful response; until then they keep the text
	 * from the layout.
	 */
	private TextView todayOrderView, yesterdayOrderView;
	private TextView todayMoneyView, yesterdayMoneyView;
	private TextView todayVisitorView, yesterdayVisitorView;

	@Override
	protected void bindParam(Bundle extras) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sales_record_work_main);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.title_activity_sales_record_main));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The click listener fields are set during construction, so they already exist when
		// initViews attaches them.
		initViews();
		bindData();
	}

	private void initViews() {
		LinearLayout dailyOrderLayout = (LinearLayout) findViewById(R.id.llDailyOrderForWorkBenchToolSalesRecordMain);
		todayOrderView = (TextView) findViewById(R.id.tvTodayValueByDailyOrderForWorkBenchToolSalesRecordMain);
		yesterdayOrderView = (TextView) findViewById(R.id.tvYestodayValueByDailyOrderForWorkBenchToolSalesRecordMain);

		LinearLayout dailyAmountLayout = (LinearLayout) findViewById(R.id.llDailyAmountForWorkBenchToolSalesRecordMain);
		todayMoneyView = (TextView) findViewById(R.id.tvTodayValueByDailyAmountForWorkBenchToolSalesRecordMain);
		yesterdayMoneyView = (TextView) findViewById(R.id.tvYestodayValueByDailyAmountForWorkBenchToolSalesRecordMain);

		LinearLayout dailyVisitorLayout = (LinearLayout) findViewById(R.id.llDailyVisitorForWorkBenchToolSalesRecordMain);
		todayVisitorView = (TextView) findViewById(R.id.tvTodayValueByDailyVisitorForWorkBenchToolSalesRecordMain);
		yesterdayVisitorView = (TextView) findViewById(R.id.tvYestodayValueByDailyVisitorForWorkBenchToolSalesRecordMain);

		dailyOrderLayout.setOnClickListener(onDailyOrderClickListener);
		dailyAmountLayout.setOnClickListener(onDailyAmountClickListener);
		dailyVisitorLayout.setOnClickListener(onDailyVisitorClickListener);
	}

	private void bindData() {
		// The dialog is dismissed on both the failure and the success path of the callback below.
		final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

		ApiOrderRequest.getSaleTotalList(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
			@Override
			public void onFailure(Object req, Object result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Sets result code 1 on this activity before showing the error dialog, for any
				// caller that started it for a result.
				setResult(1);
				// A null result gives a null message; otherwise it reads the "message" field,
				// which optString returns as an empty string when the field is absent.
				String msg = result != null ? ((JSONObject) result).optString("message") : null;
				SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
			}

			@Override
			public void onSuccess(Object req, Object result) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				JSONArray dataArr = (JSONArray) result;
				// An empty array, or a first element that is not an object, returns early with the
				// dialog already closed and the six views unchanged.
				if (dataArr.optJSONObject(0) == null) {
					return;
				}

				JSONObject object = dataArr.optJSONObject(0);
				// Parses the first object with the shared Gson instance into SalesTotalModel; any
				// further array elements are ignored.
				SalesTotalModel model = ICGson.getInstance().fromJson(object.toString(), SalesTotalModel.class);
				if (model != null) {
					todayOrderView.setText(model.getToday_order());
					yesterdayOrderView.setText(model.getYesterday_order());
					todayMoneyView.setText(model.getToday_money());
					yesterdayMoneyView.setText(model.getYesterday_money());
					todayVisitorView.setText(model.getToday_view());
					yesterdayVisitorView.setText(model.getYesterday_view());
				}
			}
		});
	}

	/**
	 * Each tile hides the keyboard and then starts its detail activity for a result, with its own
	 * request code: 1037 for orders, 1038 for amount and 1039 for visitors.
	 */
	private View.OnClickListener onDailyOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);
			Intent it = new Intent(mContext, OrderTransactionListActivity.class);
			startActivityForResult(it, 1037);
		}
	};
	private View.OnClickListener onDailyAmountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);
			Intent it = new Intent(mContext, TransactionMoneyActivity.class);
			startActivityForResult(it, 1038);
		}
	};
	private View.OnClickListener onDailyVisitorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);
			Intent it = new Intent(mContext, EveryDayVisitorActivity.class);
			startActivityForResult(it, 1039);
		}
	};

}
