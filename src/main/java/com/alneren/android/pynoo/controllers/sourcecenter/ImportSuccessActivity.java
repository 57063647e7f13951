/*
 * Shows the result screen after a product import and lets the user share the product, preview its
 * page, continue, or go home. initViews reads the SSourceProduct from the launching intent into
 * product and productId and adds a ShareFragment whose item choices come back through
 * onSelectedShareItem. Most share targets go through shareProduct, which shows a progress dialog,
 * hands ShareParams to ShareManager and, on success, reports the share to the server via
 * saveShareInfo; one target opens ShareToWeiboActivity with params from buildShareParams instead.
 * Leaving through the continue button or the up arrow sets result code 1048.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareFragment;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PreviewActivity;
import com.alneren.android.pynoo.models.SSourceProduct;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

public class ImportSuccessActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback {
	SSourceProduct product = new SSourceProduct();
	private String productId = "";
	private MaterialDialog shareProgressDialog;

	private View.OnClickListener goOnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);
			Intent intent = new Intent();
			// 1048 tells the launching screen the user chose to continue; the intent carries no
			// extras.
			setResult(1048, intent);
			finish();

		}
	};

	@Override
	protected void bindParam(Bundle savedInstanceState) {
		// productId is restored from saved state here. initViews also sets it from the launching
		// product.
		if(null != savedInstanceState){
					   
		   if(savedInstanceState.containsKey("product_id")){
			   productId = savedInstanceState.getString("product_id");
		   }
			
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_success);
		if(null != this.getSupportActionBar()){
		   this.getSupportActionBar().setTitle(this.getString(R.string.text_goods_add));
		   this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.import_success, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.product_import_go_back_first_page) {
			Intent openHomePage = new Intent(mContext, MainTabActivity.class);
			// NEW_TASK with CLEAR_TASK drops every activity in the task, so the home tab becomes
			// the only screen.
			openHomePage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(openHomePage);
			finish();
			return true;
		}else if (itemId == android.R.id.home) {
			// Falls through to the superclass handler after setting the result.
			setResult(1048);
		} 
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes any share progress dialog still open when the screen comes back to the
		// foreground, such as one left by a share flow started in shareProduct.
		if (null != this.shareProgressDialog) {
			this.shareProgressDialog.dismiss();
		}
	}

	@Override
	public void onSelectedShareItem(SharePopupWindow sharePopupWindow,
			int shareMenuItem) {
		// Items 1, 2, 4 and 5 go through ShareManager, 3 opens the Weibo share screen with
		// prebuilt params, and 1003 previews the goods page; other values do nothing.
		switch (shareMenuItem) {
		case 1:
		case 2:
			shareProduct(shareMenuItem);
			break;
		case 3:
			Intent weiboShareIntent = new Intent(mContext, ShareToWeiboActivity.class);
			weiboShareIntent.putExtra("shareParams", this.buildShareParams(shareMenuItem));
			this.startActivityForResult(weiboShareIntent, 1105);
			break;
		case 1003://store preview
			Intent preveiwIntent = new Intent();
			preveiwIntent.setClass(mContext, PreviewActivity.class);
			preveiwIntent.putExtra("PreviewType", "2");								
			// Same goods page URL as the share links, e.g. product 42 gives BaseUrl +
			// "/goods/42/".
			preveiwIntent.putExtra("url", Constants.URL.BaseUrl + "/goods/" + productId + "/");
			this.startActivityForResult(preveiwIntent, 1035);
			break;
		case 4: 
		case 5: 
			this.shareProduct(shareMenuItem);
			break;
		}
	}

	private void initViews() {
		// product becomes null when the intent has no such extra; productId then keeps its
		// previous value.
		product = (SSourceProduct) this.getIntent().getSerializableExtra("SSourceProduct");
		if (null != product) {
			productId = String.valueOf(product.getProduct_id());
		}
		TextView btnGoon = (TextView) findViewById(R.id.tvGoonForProductImportSuccess);
		
		ShareFragment shareFragment = new ShareFragment();
		shareFragment.setShareCallback(this);
		Bundle args = new Bundle();
		// The share items the fragment offers come from the source_product_share_items resource
		// array.
		args.putIntArray("shareItems",
				getResources().getIntArray(R.array.source_product_share_items));
		shareFragment.setArguments(args);
		
		this.getSupportFragmentManager().beginTransaction()
					.add(R.id.share_product_container, shareFragment).commit();		
		btnGoon.setOnClickListener(goOnListener);
	}
	
	private void shareProduct(int shareMenuItem){
		
		Shop shopInfo = Shop.getInstance(this.mContext);	
		// Kept in a field so onResume and the share callback can dismiss it.
		this.shareProgressDialog = SystemUtil.showMtrlProgress(this.mContext, null, this.getString(R.string.starting_share));
		final ShareParams shareParams = new ShareParams();
		shareParams.shareURL = Constants.URL.BaseUrl + "/goods/" + productId + "/";
		shareParams.title = shopInfo.shopName;
		shareParams.content = product.getName();
		if (null != product.getPic()) {
			// Swaps every "small" in the image URL for "middle", e.g. ".../small/a.jpg" becomes
			// ".../middle/a.jpg"; buildShareParams keeps the URL as is.
			shareParams.imageURL = product.getPic().replace("small", "middle");
		}
		shareParams.shareType = 2;
		shareParams.shareTo = shareMenuItem;
		shareParams.shareInfo = String.valueOf(productId);
		shareParams.isQRCode = false;
		
		ShareManager.getInstance().share(this.mContext, shareParams,
				new ShareManager.ShareManagerCallback() {

					@Override
					public void onShareComplete(int shareResult,
							Integer shareType, String shareInfo) {
						shareProgressDialog.dismiss();
						// Result 0 is success and is recorded on the server; 1 and 2 only show a
						// failed or cancelled toast.
						switch (shareResult) {
						case 1:
							SystemUtil.showToast(mContext,
									R.string.share_failed);
							break;

						case 2:
							SystemUtil.showToast(mContext,
									R.string.share_canceled);
							break;

						case 0:
							saveShareInfo(shareParams);
							break;

						default:
							break;
						}

					}

				});
		
	}
	
	private ShareParams buildShareParams(int shareTo){
		Shop shopInfo = Shop.getInstance(mContext);
		ShareParams shareParams = new ShareParams();
		shareParams.shareURL = Constants.URL.BaseUrl + "/goods/" + productId + "/";
		shareParams.title = shopInfo.shopName;
		shareParams.content = product.getName();
		if (null != product.getPic()) {
			shareParams.imageURL = product.getPic();
		}
		shareParams.shareType = 2;
		shareParams.shareTo = shareTo;
		// shareInfo comes straight from the product's id rather than from productId.
		shareParams.shareInfo = String.valueOf(product.getProduct_id());
		shareParams.isQRCode = false;
		
		return shareParams;
	}
	
	private void saveShareInfo(ShareParams shareParams) {
		// Records a completed share; the user sees the same completed toast whether the save
		// request succeeds or fails.
		APIPublicRequest.saveShareInfo(this.mContext, shareParams,
				new ICHttpManager.HttpServiceRequestCallBack() {

					@Override
					public void onSuccess(Object requestObject, Object responseObject) {
						SystemUtil.showToast(mContext, R.string.share_completed);
					}

					@Override
					public void onFailure(Object requestObject, Object responseObject) {
						SystemUtil.showToast(mContext, R.string.share_completed);
					}

				});
	}
}
