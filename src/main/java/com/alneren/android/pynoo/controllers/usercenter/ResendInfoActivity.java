/*
 * Shows the tracking of a refund's return shipment. bindData fetches the shipping record for the
 * "refund_id" extra and fills in the courier name and tracking number. It then parses the record's
 * "message" string as a JSON list of LogisticsItem and stores it in reverse into logisticsItems,
 * which the inner adapter draws as a timeline. When the message is "false" or shorter than 10
 * characters, a centered "no data" view is shown instead. On failure it sets RESULT_FIRST_USER and
 * shows the server's message.
 */
package com.alneren.android.pynoo.controllers.usercenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.LogisticsItem;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiRefund;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：订单反馈/发回货物
 */
public class ResendInfoActivity extends YCBaseFragmentActivity {
	
	private String refundId = "";

	private TextView expressNameText;
	private TextView expressNumberText;
	private ListView expressList;

	/**
	 * Written only by bindData and read by the adapter by position; items are appended and the
	 * list is never cleared.
	 */
	List<LogisticsItem> logisticsItems = new ArrayList<>();

	/**
	 * Created on the first load that has tracking items; later loads only notify it.
	 */
	AddressListAdapter adapter;
	
	@Override
	protected void bindParam(Bundle bundle) {
		if (bundle != null) {
			// This screen reads "refund_id", not the "id" key used by ResendActivity.
			if (bundle.containsKey("refund_id")) {
				refundId = bundle.getString("refund_id");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_logistics_detail);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.title_activity_resend_info));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		initViews();
		bindData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.resend_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This handles no items of its own and leaves every selection to the base class.
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		expressNameText = (TextView)findViewById(R.id.tvExpressNameForSelectLogisticsDetail);
		expressNumberText = (TextView)findViewById(R.id.tvExpressNumberForSelectLogisticsDetail);
		expressList = (ListView)findViewById(R.id.lvExpressForSelectLogisticsDetail);

	}

	private void bindData() {
		final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
		ApiRefund.viewRefundShipping(mContext, refundId, new ICHttpManager.HttpServiceRequestCallBack() {
			@Override
			public void onSuccess(Object requestObject, Object resultObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				JSONArray array = (JSONArray)resultObject;
				// Only the first record is used. A missing record or an empty express_id returns
				// before the header texts are set.
				JSONObject obj = array.optJSONObject(0);
				if (obj == null) {
					return;
				}
				String shippingName = obj.optString("shipping");
				String expressId = obj.optString("express_id");
				if (expressId == null || expressId.equals("")) {
					return;
				}
				expressNameText.setText(shippingName);
				expressNumberText.setText(expressId);
				String message = obj.optString("message");
				// Short messages are treated as no tracking. For example, "[]" has length 2, so a
				// white centered TextView is added to the list's parent and set as the empty view,
				// which the ListView shows because it has no adapter.
				if (message.equals("false") || message.length() < 10) {
					TextView view = new TextView(mContext);
					view.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					view.setGravity(Gravity.CENTER);
					view.setText(getString(R.string.null_data));
					view.setTextSize(20);
					view.setBackgroundColor(Color.WHITE);
					view.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
					((ViewGroup) expressList.getParent()).addView(view);
					expressList.setEmptyView(view);
					return;
				}

				// Gson parses the list, and the loop reverses it: server order [a, b, c] is stored
				// as [c, b, a].
				List<LogisticsItem> arrays = ICGson.getInstance().fromJson(message, new TypeToken<List<LogisticsItem>>(){}.getType());
				for (int i=arrays.size() -1; i>=0; i--) {
					logisticsItems.add(arrays.get(i));
				}
				if (adapter == null) {
					adapter = new AddressListAdapter();
					expressList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(Object requestObject, Object errorObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Only the dialog reports the error; the empty header and list stay on screen.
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
	 * Rows are drawn only by position, and getItem and getItemId return placeholders.
	 */
	private class AddressListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return logisticsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.self_ac_select_logistics_detail_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The first row hides the line above its point and the last row hides the line below.
			// Middle rows show both lines with the plain point. With one item only the first
			// branch runs, so its lower line stays visible. Each branch sets both lines and the
			// icon, because recycled views keep earlier settings.
			if (position == 0) {
				holder.vwLine1.setVisibility(View.INVISIBLE);
				holder.vwLine2.setVisibility(View.VISIBLE);
				holder.ivPic.setImageResource(R.drawable.point2);
				holder.tvAddress.setTextColor(ContextCompat.getColor(mContext, R.color.express_context_other));
				holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.express_context_other));
			} else if (position == logisticsItems.size() - 1) {
				holder.ivPic.setImageResource(R.drawable.point2);
				holder.tvAddress.setTextColor(ContextCompat.getColor(mContext, R.color.express_context_other));
				holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.express_context_other));
				holder.vwLine2.setVisibility(View.INVISIBLE);
				holder.vwLine1.setVisibility(View.VISIBLE);
				holder.tvAddress.setTextColor(ContextCompat.getColor(mContext, R.color.express_context_other));
				holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.express_context_other));
			} else {
				holder.vwLine2.setVisibility(View.VISIBLE);
				holder.vwLine1.setVisibility(View.VISIBLE);
				holder.ivPic.setImageResource(R.drawable.point);
			}

			LogisticsItem item = logisticsItems.get(position);
			holder.tvAddress.setText(item.getContext());
			// The time is formatted by SystemUtil.time before display.
			holder.tvTime.setText(SystemUtil.time(item.getTime()));


			return convertView;

		}

		/**
		 * Caches the row's child lookups; it is stored as the convertView tag so recycled rows
		 * skip findViewById.
		 */
		public class ViewHolder {
			public ImageView ivPic;
			public TextView tvAddress;
			public TextView tvTime;
			public View vwLine1;
			public View vwLine2;

			public ViewHolder(View root) {
				this.ivPic = (ImageView) root.findViewById(R.id.tvpicForLogisticsDetail);
				this.tvAddress = (TextView) root.findViewById(R.id.tvcontextForLogisticsDetail);
				this.tvTime = (TextView) root.findViewById(R.id.tvtimeForLogisticsDetail);
				this.vwLine1 = root.findViewById(R.id.vwLine1ForSelectLogistics);
				this.vwLine2 = root.findViewById(R.id.vwLine2ForSelectLogistics);
			}
		}
	}
}
