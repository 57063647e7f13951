/*
 * Shows the user's coupons in a pull-to-refresh recycler list, either fetched from the user-center
 * API or handed in through the launching intent. onCreate binds views, reads any passed list and
 * choose mode, then loads from the server unless in choose mode. The request callback fills
 * mDiscountList and calls setDiscountAdapter, which creates the adapter once and afterwards only
 * notifies it. The adapter reads mDiscountList on every call, so replacing or refilling that field
 * shows on the next notify. In choose mode a tapped coupon's id and amount go back to the caller
 * and the screen finishes.
 */
package com.alneren.android.pynoo.controllers.usercenter.discount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Discount;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiUserCenter;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class DiscountActivity extends YCBaseFragmentActivity {
	/**
	 * Filled by ButterKnife.bind in onCreate, so it is null before that call.
	 */
	@Bind(R.id.ultimate_recycler_view)
	UltimateRecyclerView mRecyclerView;

	/**
	 * Outer-instance reference for use inside the anonymous request callback, where this names the
	 * callback.
	 */
	private Activity activity = this;

	/**
	 * Backing list for the adapter; onCreate may swap it for the intent's list, and server loads
	 * clear or append to it.
	 */
	protected ArrayList<Discount> mDiscountList = new ArrayList<>();

	protected DiscountListAdapter mDiscountListAdapter;

	/**
	 * mPageIndex is sent as the page to fetch and decides whether a load replaces or extends the
	 * list; mTotal_count holds total_count from the last response that had a coupons array.
	 */
	protected int mPageIndex, mTotal_count;
	/**
	 当前模式是否为选择名单
	 */
	private boolean chooseMode;

	@Override
	protected void bindParam(Bundle savedInstanceState) {

	}

	/**
	 * Only pull-to-refresh is wired here: after a 500 ms delay it reloads, except in choose mode,
	 * where the passed list is left as it is.
	 */
	protected void bindListener() {
		// 下拉刷新
		mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 发送请求
						if (!chooseMode)
						loadCouponList();
					}
				}, 500);
			}

		});

	}

	/**
	 * 获取优惠券列表
	 */
	protected void loadCouponList() {
		// The helper receives the page index and current list size; its result may be null, which
		// the failure path checks before dismissing.
		final MaterialDialog progressDialog = SystemUtil.setDialogState(mContext,
				mPageIndex, mDiscountList.size());

		ApiUserCenter.getCouponList(mContext, mPageIndex,
				new ICHttpManager.HttpServiceRequestCallBack() {

					@Override
					public void onFailure(Object statusCode, Object responseString) {
						// Notifying the adapter on failure too keeps already loaded coupons on
						// screen.
						setDiscountAdapter();

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						// The failure payload is cast to JSONObject for its message; with no
						// payload the dialog gets a null message.
						String message = responseString != null ? ((JSONObject)responseString).optString("message") : null;
						SystemUtil.showMtrlDialog(mContext,
							getString(R.string.error_get_message_failed), message);

					}

					@Override
					public void onSuccess(Object statusCode, Object responseData) {
						SystemUtil.HideDialog(progressDialog, activity);

						if (StringUtil.responseHasText(responseData)) {

							JSONObject jsData = (JSONObject) responseData;

							// Only a present coupons array counts as data; a missing array or
							// empty response shows the empty view, and the adapter is notified at
							// the end in every case.
							if (jsData.optJSONArray("coupons") != null) {
								mRecyclerView.hideEmptyView();

									mTotal_count = jsData.optInt("total_count");

								JSONArray jsDiscountList = jsData.optJSONArray("coupons");

								if (jsDiscountList!=null) {
									ArrayList<Discount> discountList = ICGson.getInstance().fromJson(
											jsDiscountList.toString(),
											new TypeToken<List<Discount>>() {
											}.getType());

									// Page 0 replaces the list and later pages append: with 5 rows
									// shown and 3 coupons returned, page 0 leaves 3 rows and page
									// 1 leaves 8.
									if (mPageIndex == 0) {
										mDiscountList.clear();
									}

									mDiscountList.addAll(discountList);

								}else{
									mRecyclerView.showEmptyView();
								}
							}else{
								mRecyclerView.showEmptyView();
							}

						}else{
							mRecyclerView.showEmptyView();
						}
						setDiscountAdapter();

					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Must follow setContentView, or the required recycler view isn't found and binding
		// throws.
		ButterKnife.bind(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setVerticalScrollBarEnabled(true);

		Intent intent = getIntent();
		if (intent != null) {
			// 优惠券
			if (intent.hasExtra("DiscountList")) {
				if (getSupportActionBar() != null) {
					getSupportActionBar().setTitle(getString(R.string.text_usable_coupons));
				}
				// chooseMode comes from isChoose and is false when that extra is absent.
				this.chooseMode=intent.getBooleanExtra("isChoose",false);
				// Replaces the list object itself; the adapter still sees it because it reads the
				// field each time.
				this.mDiscountList = (ArrayList<Discount>) intent.getSerializableExtra("DiscountList");

				// An empty passed list shows the empty view without creating the adapter.
				if (mDiscountList.size() != 0) {
					setDiscountAdapter();
				}else{
					mRecyclerView.showEmptyView();
				}
			}

		}

		// In choose mode nothing is fetched, so only the passed list is shown.
		if (!chooseMode) {
			loadCouponList();
		}

		bindListener();
	}

	/**
	 * Callers can use this after every data change, since only the first call creates and attaches
	 * the adapter.
	 */
	protected void setDiscountAdapter() {
		if (mDiscountListAdapter == null) {
			mDiscountListAdapter = new DiscountListAdapter();
			mRecyclerView.setAdapter(mDiscountListAdapter);
		} else {
			mDiscountListAdapter.notifyDataSetChanged();
		}
	}

	protected class DiscountListAdapter extends UltimateViewAdapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
			// Inflating with a null parent drops the row root's layout params, so full width and
			// wrapped height are set here by hand.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_discount, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			return new ViewHolder(view);
		}

		@Override
		public RecyclerView.ViewHolder getViewHolder(View view) {
			return new UltimateRecyclerviewViewHolder(view);
		}

		@Override
		public int getAdapterItemCount() {
			return mDiscountList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		public final class ViewHolder extends RecyclerView.ViewHolder {
			@Bind(R.id.tvPriceDiscountItem)
			TextView tvPrice;

			@Bind(R.id.tvScopeDiscountItem)
			TextView tvScope;

			@Bind(R.id.tvConditionsDiscountItem)
			TextView tvConditions;

			@Bind(R.id.tvStartEndTimeDiscountItem)
			TextView tvTime;

			/**
			 * Keeps the row root so onBindViewHolder can attach the tap listener to it.
			 */
			private View itemView;

			protected ViewHolder(View view) {
				super(view);
				ButterKnife.bind(this, view);
				itemView = view;
			}
		}

		/**
		 * No header holder is made, and generateHeaderId gives 0 for every position.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
									 final int position) {
			// Positions at or past the list size are left alone, so only data rows are cast to
			// this adapter's ViewHolder.
			if (position < mDiscountList.size()) {
				final Discount discount = mDiscountList.get(position);

				final DiscountListAdapter.ViewHolder holder = (DiscountListAdapter.ViewHolder) viewHolder;

				holder.tvPrice.setText(discount.getCoupon_money());
				holder.tvScope.setText(discount.getCoupon_scope());
				holder.tvConditions.setText(discount.getCoupon_condition());

				String startTime = StringUtil.getStrTime(discount.getStart_time(), "yyyy-MM-dd");
				String endTime = StringUtil.getStrTime(discount.getEnd_time(), "yyyy-MM-dd");
				holder.tvTime.setText(startTime + " ~ " + endTime);

				// Outside choose mode a tap does nothing; in choose mode it returns coupon_id and
				// coupon_money with RESULT_OK, reading the coupon again at the position captured
				// when the row was bound.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (DiscountActivity.this.chooseMode) {
							Discount discount = DiscountActivity.this.mDiscountList.get(position);
							Intent data=new Intent();
							data.putExtra("coupon_id",discount.getCoupon_id());
							data.putExtra("coupon_money",discount.getCoupon_money());
							setResult(RESULT_OK,data);
							finish();
						}
					}
				});
			}

		}

		@Override
		public long generateHeaderId(int position) {

			return 0;
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder arg0, int arg1) {

		}
	}


}
