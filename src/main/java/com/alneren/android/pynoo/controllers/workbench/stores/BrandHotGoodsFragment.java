/*
 * Shows the hot-selling goods of one chain store in a list, where each row can open the goods'
 * details, be added to the cart or be shared. refreshData sets the store, and bindData then
 * fetches its goods, refills goodsList and hands it to a lazily created GoodsListAdapter that
 * draws each row from that shared list. A share tap records selectedPosition and opens a
 * SharePopupWindow, whose callback onSelectedShareItem builds ShareParams from that goods item and
 * the store. The views from onCreateView and a store from refreshData must both exist before any
 * load.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.CartPopupWindow;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.models.SourceCenterProductDetail;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.StoresGoods;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.ShareUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 连锁品牌爆款fragment
 */
public class BrandHotGoodsFragment extends YCBaseFragment implements SharePopupWindow.ShareCallback, PlatformActionListener {
	/**
	 * Backing data for the adapter; it is cleared and refilled in place, so the adapter's
	 * reference to it stays valid.
	 */
	private List<StoresGoods> goodsList = new ArrayList<>();
	private Stores store;
	private ListView goodsListView;
	private GoodsListAdapter goodsListAdapter;
	/**
	 * Index into goodsList taken when a row's share button is tapped and read later by
	 * buildShareParams; it starts at the first row.
	 */
	private int selectedPosition = 0;//点击分享按钮时选中的item
	private TextView emptyView;
	/**
	 * The row panel opened last, so that opening another row's panel can hide this one first.
	 */
	private View lastMoreLayout;//显示加入仓库和分享的布局
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds the annotated fields, then looks up the list and empty-state views that bindData's
		// callbacks toggle; no data loads here, which waits for refreshData.
		View v = inflater.inflate(R.layout.fragment_brand_hot_goods, container, false);
		ButterKnife.bind(this, v);
		goodsListView=(ListView)v.findViewById(R.id.lvHotGoodsForBrandHotGoods);
		emptyView=(TextView)v.findViewById(R.id.tvEmptyForBrandHotGoods);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	/**
	 * Dismisses a share dialog left open by a social share, so it is gone when the user returns to
	 * this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//if分享弹框存在那么消失
		if(shareDialog!=null&&shareDialog.isShowing())
			shareDialog.dismiss();
	}

	/**
	 * 绑定数据
	 */
	private void bindData(){
		// The list is cleared and the adapter notified before the request, so stale rows vanish
		// while loading; store must already be set by refreshData.
		final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
		goodsList.clear();
		if (goodsListAdapter != null)
			goodsListAdapter.notifyDataSetChanged();
		ApiChainStoreRequest.getChainStoreHotGoods(getActivity(), store.getStore_id(), new ICHttpManager.HttpServiceRequestCallBack() {
			@Override
			public void onSuccess(Object tag, Object obj) {
				if (progressDialog != null && progressDialog.isShowing() && getActivity() != null)
					progressDialog.dismiss();
				// A null, empty or literal "null" response counts as no goods: the empty text
				// shows, the list hides, and nothing is parsed.
				if (obj==null||"".equals(obj)||obj.toString().equals("null")) {
					emptyView.setVisibility(View.VISIBLE);
					goodsListView.setVisibility(View.GONE);
					return;
				}else {
					emptyView.setVisibility(View.GONE);
					goodsListView.setVisibility(View.VISIBLE);
				}
				// Parses the goods array with a TypeToken so Gson yields StoresGoods elements,
				// appends them to the cleared list, then attaches or refreshes the adapter.
				JSONArray jsonArray=((JSONObject)obj).optJSONArray("goods");
				ArrayList<StoresGoods> storyList = ICGson.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<StoresGoods>>() {
				}.getType());
				goodsList.addAll(storyList);
				setHotGoodsAdapter();


			}

			@Override
			public void onFailure(Object tag, Object msg) {
				// The dismissal and the error dialog happen only while an Activity is attached;
				// the dialog body is the "message" field of the error JSON.
				if (progressDialog != null && progressDialog.isShowing() && getActivity() != null)
					progressDialog.dismiss();
				final String errorMessage = msg != null ? ((JSONObject)msg).optString("message") : null;
				if (getActivity() != null)
					SystemUtil.showMtrlDialog(getActivity(), getString(R.string.error_get_message_failed), errorMessage);
			}
		});
	}

	/**
	 * 刷新数据，作为接口提供
	 * @param store
	 */
	public void refreshData(Stores store){
		// The store is set first because bindData reads its ID for the request.
		this.store=store;
		bindData();
	}
	/**
	 * 分享菜单点击事件
	 * @param popupWindow
	 * @param index
	 */
	@Override
	public void onSelectedShareItem(SharePopupWindow popupWindow, int index) {
		// Indexes 1, 2, 4 and 5 go through ShareUtil, which returns the dialog that onResume later
		// dismisses, and the share is saved through saveShareInfo with its result ignored; index 3
		// opens ShareToWeiboActivity with request code 1105; any other index does nothing.
		popupWindow.dismiss();
		switch (index) {
			case 1:
			case 2:
			case 4:
			case 5:
				ShareParams shareParams1 = buildShareParams(index);
				shareDialog=ShareUtil.shareToSocial(mContext, shareParams1, popupWindow,index);
				//保存分享
				APIPublicRequest.saveShareInfo(mContext,shareParams1,new ICHttpManager.HttpServiceRequestCallBack() {
					@Override
					public void onSuccess(Object tag, Object msg) {

					}
					@Override
					public void onFailure(Object tag, Object msg) {
					}
				});
				break;
			case 3:
				//微博
				Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
				ShareParams shareParams = buildShareParams(index);
				intent.putExtra("shareParams", shareParams);
				startActivityForResult(intent, 1105);
				popupWindow.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		// Toast for a completed share reported through PlatformActionListener; onError and
		// onCancel below show their own toasts.
		SystemUtil.showToast(mContext,getString(R.string.share_success));
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		SystemUtil.showToast(mContext,getString(R.string.share_error));

	}

	@Override
	public void onCancel(Platform platform, int i) {
		SystemUtil.showToast(mContext,getString(R.string.share_cancel));
	}

	/**
	 * 获取爆款商品成功之后设置商品列表
	 */
	protected void setHotGoodsAdapter() {
		// Creates and attaches the adapter on the first load only; later loads just notify it,
		// since it reads goodsList directly.
		if (goodsListAdapter == null) {
			goodsListAdapter = new GoodsListAdapter();
			goodsListView.setAdapter(goodsListAdapter);
		} else
			goodsListAdapter.notifyDataSetChanged();
	}


	private void showProductCartPopup(String mGoodsID, final TextView button){
		// Fetches the full product detail by goods ID and opens a CartPopupWindow sized by the
		// detail's goods count. Both callbacks make button clickable again, undoing the lock set
		// by the add-to-cart tap.
		final MaterialDialog mtrlProgress = SystemUtil.showMtrlProgress(mContext);
		ApiProductCenterRequest.getProductByID(mContext, mGoodsID, new ICHttpManager.HttpServiceRequestCallBack() {
			@Override
			public void onSuccess(Object tag, Object msg) {
				button.setClickable(true);
				if (mtrlProgress != null && mtrlProgress.isShowing())
					mtrlProgress.dismiss();

				JSONArray jsonArray = (JSONArray) msg;
				// Only the first array element is used; an empty array returns without a popup,
				// and the button is already clickable again.
				JSONObject jsonObject = jsonArray.optJSONObject(0);
				if (jsonObject == null) return;
				SourceCenterProductDetail detail = ICGson.getInstance().fromJson(jsonObject.toString(), SourceCenterProductDetail.class);
				CartPopupWindow window = new CartPopupWindow(mContext, 1, false, detail, detail.getGoods().size());
				window.show(getView());
			}
			@Override
			public void onFailure(Object tag, Object msg) {
				button.setClickable(true);
				if (mtrlProgress != null && mtrlProgress.isShowing()) mtrlProgress.dismiss();
				String errorMessage = msg != null ? ((JSONObject) msg).optString("message") : null;
				if (getActivity() == null) return;
				SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMessage);
			}
		});
	}

	/**
	 * 构造分享参数
	 * @param type
	 * @return
	 */
	private ShareParams buildShareParams(int type) {
		// Reads the goods at selectedPosition, so the share tap must set that index before the
		// popup callback reaches here; the title is the store name, the content the goods name,
		// and shareInfo the goods ID.
		StoresGoods goods = goodsList.get(selectedPosition);
		ShareParams shareParams = new ShareParams();
		shareParams.shareURL = goods.getShare_goods_url();
		shareParams.title =store.getStore_name();
		shareParams.content= goods.getGoods_name();
		shareParams.imageURL = goods.getPic();
		shareParams.shareType = 5;
		shareParams.shareTo = type;
		shareParams.shareInfo =goods.getGoods_id();
		shareParams.isQRCode = false;
		return shareParams;
	}

	private MaterialDialog shareDialog;


	/**
	 * 刷新商品列表数据
	 */
	public void refreshGoodsList(){
		// Reloads the goods of the store last passed to refreshData.
		goodsList.clear();
		bindData();
	}
	/**
	 * Draws rows from goodsList; each row's listeners are set in getView and capture that row's
	 * goods and holder.
	 */
	protected class GoodsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when there is no recycled view, and its ViewHolder is kept in
			// the tag; a recycled view reuses its holder, so each field below is reset on every
			// bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_store_goods, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final StoresGoods goods = goodsList.get(position);
			final ViewHolder holderRef = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SourceProductDetailActivity.class);
					intent.putExtra("id", goods.getGoods_id());
					intent.putExtra("storesGoods",goods);
					intent.putExtra("isChainStore",true);
					intent.putExtra("store",store);
					startActivity(intent);
				}
			});
			// When purchase is not allowed, the cart button is disabled and the price is hidden.
			holder.btnAddCart.setEnabled(goods.isAllow_purchase());
			holder.tvPrice.setVisibility(goods.isAllow_purchase() ? View.VISIBLE : View.GONE);
			ImageLoader.getInstance().displayImage(goods.getPic(), holder.ivPic);
			holder.ivPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.tvTitle.setText(goods.getGoods_name());
			// Prices get a yen sign, e.g. a price of 12.5 shows as "¥12.5"; the retail price shows
			// struck through, and only when it is present.
			holder.tvPrice.setText(String.format("¥%s", goods.getGoods_price()));
			holder.tvRetailPrice.setVisibility(goods.getGoods_retail_price() == null ? View.GONE : View.VISIBLE);
			if (goods.getGoods_retail_price() != null) {
				holder.tvRetailPrice.setText(String.format("¥%s", goods.getGoods_retail_price()));
				holder.tvRetailPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			holder.tvSharePrice.setText(String.format("分享分成：¥%s",goods.getProfit()));
			// Resets clickability in case a recycled row was left locked by a pending cart
			// request.
			holder.btnAddCart.setClickable(true);
			holder.btnAddCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Locks the button until the product request answers, so repeated taps don't
					// start extra requests.
					holderRef.btnAddCart.setClickable(false);
					showProductCartPopup(goods.getGoods_id(), holderRef.btnAddCart);
				}
			});
			//分享按钮
			holder.btnShare.setEnabled(goods.getShare_goods_url() != null);
			// Sharing stays disabled for goods without a share URL.
			holder.btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records this row before the popup opens, since buildShareParams reads
					// selectedPosition when an item is picked.
					selectedPosition = position;
					new SharePopupWindow(mContext, getString(R.string.share_product_window_title), getResources().getIntArray(R.array.chain_store_share_items), null,BrandHotGoodsFragment.this).show(BrandHotGoodsFragment.this.getView());

				}
			});
			//分享加入仓库控制按钮
			holder.lyMore.setVisibility(View.GONE);
			// The panel was just hidden so a recycled row never shows one left open; tapping the
			// panel itself closes it.
			holder.lyMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holderRef.lyMore.setVisibility(View.GONE);
				}
			});
			holder.ivMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the panel opened before, shows this row's panel with the loaded
					// animation, and remembers it as lastMoreLayout.
					if(lastMoreLayout!=null)
						lastMoreLayout.setVisibility(View.GONE);
					holderRef.lyMore.setVisibility(View.VISIBLE);
					Animation animation= AnimationUtils.loadAnimation(mContext, R.anim.uu_view_out_from_right_bottom);
					holderRef.lyMore.setAnimation(animation);
					lastMoreLayout=holderRef.lyMore;
				}
			});

			return convertView;
		}

		protected class ViewHolder {
			/**
			 * Binds the annotated fields from the row view via ButterKnife; each ID must exist in
			 * list_item_store_goods.
			 */
			protected ViewHolder(View rootView) {
				ButterKnife.bind(this, rootView);
			}

			@Bind(R.id.ivStoreGoodsListItem)
			ImageView ivPic;

			@Bind(R.id.tvTitleStoreGoodsListItem)
			TextView tvTitle;

			@Bind(R.id.tvPriceStoreGoodsListItem)
			TextView tvPrice;

			@Bind(R.id.btnAddCartStoreGoodsListItem)
			TextView btnAddCart;

			@Bind(R.id.btnShareStoreGoodsListItem)
			TextView btnShare;

			@Bind(R.id.tvSharePriceStoreGoodsItem)
			TextView tvSharePrice;

			@Bind(R.id.tvRetailPriceStoreGoodsListItem)
			TextView tvRetailPrice;
			@Bind(R.id.ivMore)
			View ivMore;
			@Bind(R.id.lyMore)
			View lyMore;
		}
	}
}
