/*
 * Lists a store's promotions in a pull-to-refresh list that loads more rows on scroll, and each
 * row opens its promotion in WebViewActivity. onAttach takes the Stores object from the arguments,
 * and onCreateView binds the list and attaches an empty adapter. Loads start from fragmentRefresh,
 * from onStoreCategoryTouch, or from the refresh and load-more listeners, which post message 0 to
 * handler. loadPromotions requests the page at pageOffset, and its callback merges the parsed
 * promotions into the shared promotions list before setStoreAdapter redraws it.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.WebViewActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.models.StorePromotion;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.PictureUtil;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店促销活动列表界面
 * 
 */

public class BrandSalesFragment extends YCBaseFragment {

	@Bind(R.id.ultimate_recycler_view) UltimateRecyclerView mRecyclerView;     //促销活动列表
	private int pageOffset;                                                    //分页使用的变量
	private MaterialDialog progressDialog;                                     //载入数据时的状态加载框
	private ArrayList<StorePromotion> promotions = new ArrayList<StorePromotion>(); //门店促销活动对象
	private Stores store;

	private void setStoreAdapter(){

		// A new adapter is made when none exists or the list holds a different one, e.g. after
		// onCreateView inflated a fresh list view; otherwise the current adapter is only notified.
		if (adapter == null || mRecyclerView.getAdapter() != adapter) {
			adapter = new SalesListAdapter();
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void fragmentRefresh() {
		// Loads only while nothing is held, so repeated calls after a successful load do nothing.
		if (promotions.size() == 0) {
			loadPromotions();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment must be created with arguments, since getArguments() is used without a null
		// check; a missing "store" leaves store null, and loadPromotions then requests nothing.
		store = (Stores) getArguments().getSerializable("store");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_brand_sales, container, false);
		ButterKnife.bind(this, view);
		initRecyclerView();
		return view;
	}

	public void onStoreCategoryTouch() {
		// Resetting the offset makes the next reply replace the list instead of extending it.
		pageOffset = 0;
		loadPromotions();
	}

	private void initRecyclerView() {
		mRecyclerView.enableLoadmore();
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setVerticalScrollBarEnabled(true);

		mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh waits 500 ms here, plus another 500 ms in handler, before the
				// first page is requested again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pageOffset = 0;
						handler.sendEmptyMessageDelayed(0, 500);
					}
				}, 500);
			}
		});

		mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
				// Load more asks for the items after those already held, e.g. offset 10 after one
				// batch of ten.
				pageOffset = promotions.size();
				handler.sendEmptyMessageDelayed(0, 500);
			}
		});
		// Attaching the adapter here gives the list an empty adapter before any data arrives.
		setStoreAdapter();
	}


	/**
	 * Message 0 is the only code handled; each one starts loadPromotions.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				loadPromotions();
			}
		}
	};

	/**
	 * 促销活动列表的适配器
	 */
	protected class SalesListAdapter extends UltimateViewAdapter{

		protected class PersonViewHolder extends RecyclerView.ViewHolder {
			@Bind(R.id.ivSalesItem) ImageView ivPic;
			@Bind(R.id.linearSalesListItem) LinearLayout linearLayoutView;

			protected PersonViewHolder(View view) {
				super(view);
				ButterKnife.bind(this, view);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
			// Inflating without a parent drops the root's layout attributes, so a full-width,
			// wrap-height LayoutParams is set by hand.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sales, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
			return new PersonViewHolder(view);
		}

		@Override
		public RecyclerView.ViewHolder getViewHolder(View view) {
			return new UltimateRecyclerviewViewHolder(view);
		}

		@Override
		public int getAdapterItemCount() {
			return promotions.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Only positions inside the promotions list are bound; any other position is left
			// untouched.
			if (position < promotions.size()) {
				PersonViewHolder item = (PersonViewHolder)holder;
				final StorePromotion promotion = promotions.get(position);
				ImageLoader.getInstance().displayImage(promotion.getPic(),item.ivPic, PictureUtil.getOptions((-1)));
				// Clicking opens WebViewActivity with the promotion's title, link, subject id and
				// picture, plus the store, with isActivity and type both set to true.
				item.linearLayoutView.setOnClickListener(new View.OnClickListener( ) {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("bar_title", promotion.getTitle());
						intent.putExtra("link", promotion.getActivity_url());
						intent.putExtra("isActivity", true);//是否含有activity
						intent.putExtra("type", true);
						intent.putExtra("id", promotion.getSubject_id());
						intent.putExtra("goodsPic", promotion.getPic());
						intent.putExtra("store", store);
						startActivity(intent);
					}
				});
			}
		}

		/**
		 * Every position gets the same header id 0, the header holder is null and its bind does
		 * nothing, so the adapter supplies no header content.
		 */
		@Override
		public long generateHeaderId(int position) {
			return 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			return null;
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

		}

	}

	private void showProgressDialog() {
		if (progressDialog == null)
			progressDialog = SystemUtil.showMtrlProgress(mContext);
		else
			progressDialog.show();
	}
	
	/**
	 * Created by setStoreAdapter on first use, and replaced when the list view holds a different
	 * adapter.
	 */
	private SalesListAdapter adapter;
	/** 载入门店的促销活动 */
	private void loadPromotions() {
		// The progress dialog appears only for a first-page load while no promotions are held, so
		// a refresh over a filled list shows none.
		if ((pageOffset == 0) && promotions.size() == 0) {
			showProgressDialog();
		}

		// Without a store there is nothing to request, so the dialog just shown is closed and the
		// list stays as it is.
		if(store == null){
			if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
				progressDialog.dismiss();
			}
			return;
		}

		ApiChainStoreRequest.getChainStoreSalesPromotion(mContext, store.getStore_id(), pageOffset, new ICHttpManager.HttpServiceRequestCallBack() {

			@Override
			public void onSuccess(Object obj1, Object obj2) {

				// Any exception while handling the reply is caught and printed; parsing happens
				// before the list is cleared, so a parse failure leaves the held promotions as
				// they were.
				try {
					if (progressDialog != null && progressDialog.isShowing() && getActivity() != null){
						progressDialog.dismiss();
					}

					// StringUtil.responseHasText decides whether the reply has content; if it
					// does, the reply is cast to a JSONObject and its "activity" array is parsed
					// into StorePromotion objects by Gson.
					if (StringUtil.responseHasText(obj2)) {

						mRecyclerView.hideEmptyView();//有数据之前，隐藏空页面提示
						JSONObject jsonObject = (JSONObject) obj2;
						JSONArray jsonArray = jsonObject.optJSONArray("activity");
						ArrayList<StorePromotion> list = ICGson.getInstance().fromJson(jsonArray.toString(),new TypeToken<List<StorePromotion>>() {}.getType());

						if(pageOffset == 0){
							promotions.clear();
						}
						promotions.addAll(list);
						setStoreAdapter();

						// Whether more can load depends on the total held, not on this batch:
						// offset 10 with 3 new items gives 13 held and load more stays available,
						// while a first page of 7 turns it off.
						if (promotions.size() >= 10) {
							SystemUtil.setLoadMoreView(mContext, mRecyclerView);
						}else{
							mRecyclerView.disableLoadmore();
						}
					}else{
						// A first-page reply without text drops the held promotions.
						if (pageOffset == 0) promotions.clear();
						setStoreAdapter();
						// An empty result shows the empty view; load more is turned off in either
						// case.
						if (promotions.size() == 0) {
							mRecyclerView.showEmptyView();
							mRecyclerView.disableLoadmore();
						}
						mRecyclerView.disableLoadmore();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Object obj1, Object obj2) {
				if (progressDialog != null && progressDialog.isShowing() && getActivity() != null)
					progressDialog.dismiss();
				// The dialog text is the reply's "message" field, or null when the failure carries
				// no object.
				String msg = null;
				if (obj2 != null) {
					msg = ((JSONObject) obj2).optString("message");
				}
				// getString needs the fragment to be attached, so a reply that arrives after
				// detaching shows no dialog.
				if (getActivity() == null) return;
				SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
			}
		});
	}

}
