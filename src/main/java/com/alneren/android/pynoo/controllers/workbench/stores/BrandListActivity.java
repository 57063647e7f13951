/*
 * Shows a store's advertorial articles in a pull-to-refresh list that loads more rows on scroll.
 * bindParam takes the title, category id and Stores object from the launch bundle, and onCreate
 * sets the action bar, prepares the list and calls loadArticles for the first page. The refresh
 * and load-more listeners set mPageIndex and post message 0 to handler, which calls loadArticles
 * again. The request callback merges the parsed articles into the shared articles list, and
 * refreshAdapter redraws it. Tapping a row opens WebViewActivity for that article.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.ChainArticles;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.DensityUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店广告列表界面
 * 
 */
public class BrandListActivity extends YCBaseFragmentActivity {
	@Bind(R.id.ultimate_recycler_view) UltimateRecyclerView mRecyclerView;	//列表声明
	private MaterialDialog progressDialog;									//载入数据的进度条
	/**
	 * Holds every article loaded so far across pages; the adapter reads it directly, and a
	 * first-page reply replaces its contents.
	 */
	private List<ChainArticles> articles = new ArrayList<ChainArticles>();  //门店广告对象
	/**
	 * Pixel height for each row's picture, computed in initRecyclerView and applied in
	 * onBindViewHolder.
	 */
	private int itemHeight = 0;
	private String title;

	/** 门店对象 */
	private Stores store;

	@SuppressWarnings("static-access")
	@Override
	protected void bindParam(Bundle bundle) {
		// Each key is optional and a missing key leaves its field as it was, so mCategory_id stays
		// "0" and store stays null; a null store later stops loadArticles from requesting
		// anything.
		if (bundle != null) {
			if (bundle.containsKey("title"))
				title = bundle.getString("title");

			if (bundle.containsKey("id")) {
				mCategory_id = bundle.getString("id");
			}

			if (bundle.containsKey("store")) {
				store = (Stores) bundle.getSerializable("store");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_brand_list);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(title);
		}

		// The list must be bound and configured before loadArticles runs, because the request
		// callback uses mRecyclerView.
		initRecyclerView();
		loadArticles();
	}

	private void loadArticles() {
		// The progress dialog appears only for a first-page load while ten or fewer articles are
		// held, e.g. the initial load with none; a pull refresh over 25 held articles shows no
		// dialog.
		if (mPageIndex == 0 && articles.size() <= 10) {
			showProgressDialog();
		}

		// Without a store there is nothing to request, so the dialog just shown is closed and the
		// list stays as it is.
		if (store == null) {
			if (progressDialog != null && progressDialog.isShowing() && mContext != null)
				progressDialog.dismiss();
			return;
		}

		// mPageIndex is sent as the paging value; load more sets it to the count already held, so
		// it acts as an item offset, e.g. 20 after two full batches of ten.
		ApiChainStoreRequest.getChainStoreArticleList(mContext, store.getStore_id(), mCategory_id, mPageIndex,
				new ICHttpManager.HttpServiceRequestCallBack() {

					@Override
					public void onSuccess(Object obj1, Object obj2) {
						if (progressDialog != null && progressDialog.isShowing() && mContext != null)
							progressDialog.dismiss();

						// A null reply, an empty string or text equal to "null" counts as no data:
						// a first-page reply clears the list, an empty list shows the empty view,
						// and load more is turned off in every case.
						if (obj2 == null || "".equals(obj2) || (obj2.toString()).equals("null")) {

							refreshAdapter();

							if (mPageIndex == 0)
								articles.clear();

							if (articles.size() == 0) {
								mRecyclerView.showEmptyView();
								mRecyclerView.disableLoadmore();
							}
							mRecyclerView.disableLoadmore();

							return;
						}

						mRecyclerView.hideEmptyView();
						if (mPageIndex == 0) {
							articles.clear();
						}

						// A non-empty reply is cast to a JSONObject, and its "articles" array is
						// parsed into ChainArticles by Gson, using a TypeToken to carry the
						// generic list type.
						JSONObject jsonObject = (JSONObject) obj2;
						JSONArray jsonArray = jsonObject.optJSONArray("articles");
						List<ChainArticles> newArticles = ICGson.getInstance()
								.fromJson(jsonArray.toString(), new TypeToken<List<ChainArticles>>() {
								}.getType());

						articles.addAll(newArticles);
						refreshAdapter();

						// Once at least ten articles are held, the load-more footer is set up; a
						// batch shorter than ten then turns load more off, e.g. offset 20 with 4
						// new items gives 24 held and no further loading.
						if (articles.size() >= 10) {
							SystemUtil.setLoadMoreView(mContext, mRecyclerView);
						}
						
						if (newArticles.size() < 10) {
							mRecyclerView.disableLoadmore();
						}
					}

					@Override
					public void onFailure(Object obj1, Object obj2) {
						if (progressDialog != null && progressDialog.isShowing() && mContext != null)
							progressDialog.dismiss();
						// The dialog text is the reply's "message" field, or null when the failure
						// carries no object.
						String msg = null;
						if (obj2 != null) {
							JSONObject jsonObj = (JSONObject) obj2;
							msg = jsonObj.optString("message");
						}
						SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), msg);

					}
				});

	}

	private void initRecyclerView() {
		// ButterKnife.bind fills mRecyclerView from the layout, so it must run after
		// setContentView and before any other use of the list.
		ButterKnife.bind(this);
		mRecyclerView.enableLoadmore();
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setVerticalScrollBarEnabled(true);

		mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh waits 500 ms here and handler adds another 500 ms, so the first
				// page is requested about a second after the pull; resetting mPageIndex to 0 makes
				// the reply replace the list.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPageIndex = 0;
						handler.sendEmptyMessageDelayed(0, 500);
					}
				}, 500);
			}
		});

		mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
					// Load more requests from the number of articles already held, 500 ms later
					// through handler.
					mPageIndex = articles.size();
					handler.sendEmptyMessageDelayed(0, 500);
			}
		});

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The picture keeps a 640:360 shape across the screen width less 20 dp of margin, using
		// integer math: on a 1080-pixel-wide screen where 20 dp is 60 px, (1080 - 60) * 360 / 640
		// = 573.
		itemHeight = (metrics.widthPixels - DensityUtil.dip2px(mContext, 20f)) * 360 / 640;
	}

	AdvertorialListAdapter adapter;
	/**
	 * Message 0 is the only code handled; both refresh and load more post it so that loadArticles
	 * runs after the delay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				loadArticles();
			}
		}
	};

	/**
	 * The first call creates the adapter and attaches it to the list; later calls only notify it,
	 * since the adapter reads articles directly.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new AdvertorialListAdapter();
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void showProgressDialog() {
		if (progressDialog == null)
			progressDialog = SystemUtil.showMtrlProgress(mContext);
		else
			progressDialog.show();
	}


	class AdvertorialListAdapter extends UltimateViewAdapter {
		
		public class PersonViewHolder extends RecyclerView.ViewHolder{
			private ImageView picView;
			private TextView titleView, categoryView, timeView;
			private LinearLayout itemLayout;
			
			public PersonViewHolder(View view) {
				super(view);
				picView = (ImageView) view.findViewById(R.id.ivAdvertorialForListItemAdvertorial);
				titleView = (TextView) view.findViewById(R.id.tvAdvertorialNameForListItem);
				categoryView = (TextView) view.findViewById(R.id.tvAdvertorialClassifyNameForListItem);
				timeView = (TextView) view.findViewById(R.id.tvAdvertorialTimeForListItemAdvertorial);
				itemLayout = (LinearLayout) view.findViewById(R.id.linearBrandAdvertorialListItem);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

			// Inflating without a parent drops the root's layout attributes, so a full-width,
			// wrap-height LayoutParams is set by hand.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_advertorial, null);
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
			return articles.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			// Only positions inside the articles list are bound; any other position is left
			// untouched.
			if (position < articles.size()) {

				PersonViewHolder view = (PersonViewHolder)holder;
				final ChainArticles item = articles.get(position);
				ImageLoader.getInstance().displayImage(item.getArticle_pic(), view.picView);
				view.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each bind resets the picture to full width and itemHeight, so every row's image
				// keeps the same 640:360 height.
				view.picView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, itemHeight));
				view.timeView.setText(SystemUtil.time(item.getArticle_time()));
				view.categoryView.setText(item.getCategory_name());
				view.titleView.setText(item.getArticle_title());

				// The listener captures this row's article and passes its title, picture, id and
				// link, plus the store, to WebViewActivity, with isAdvertorial set to true.
				view.itemLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, WebViewActivity.class);
						intent.putExtra("bar_title", item.getArticle_title());
						intent.putExtra("isAdvertorial", true);
						intent.putExtra("advertorialPic", item.getArticle_pic());
						intent.putExtra("id", item.getArticle_id());
						intent.putExtra("link", item.getArticle_url());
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

	/**
	 * Paging value sent with each request: 0 for the first page, otherwise the count of held
	 * articles.
	 */
	protected int mPageIndex;
	/**
	 * Category sent with each request; it stays "0" unless the bundle has an "id".
	 */
	protected String mCategory_id = "0";

}
