/*
 * Shows the megagame campaign site in a WebView and lets the user share an invitation to it.
 * bindParam sets the start address that initWebView loads, so it has to have run first.
 * initWebView opens a loading dialog, and UrlWebViewClient closes it when a page finishes. The
 * share menu item opens a SharePopupWindow whose choices return to onSelectedShareItem: items 1,
 * 2, 4 and 5 share through ShareManager in share5, and item 3 hands the parameters to
 * ShareToWeiboActivity. Both paths use buildShareParams, whose link carries the member id.
 */
package com.alneren.android.pynoo.controllers.workbench.megagame;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

public class MegagameActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback {

	private String url = "";
	private MaterialDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_megagame);

		if (null != getSupportActionBar()) {
			getSupportActionBar().setTitle(getString(R.string.title_activity_megagame));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

        initWebView();
	}

	@Override
	protected void bindParam(Bundle savedInstanceState) {
		// The start address is fixed here rather than taken from the intent.
		url = "http://megagame.example/index.php/login/mobile?";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The megagame menu supplies title_megagame_share, the item handled in
		// onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.megagame, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.title_megagame_share) {
			// The offered items come from workbench_megagame_share_items, and this activity is the
			// callback. The popup is anchored to the window's decor view.
			SharePopupWindow sharePopupWindow = new SharePopupWindow(mContext,
					getString(R.string.share_window_title), getResources().getIntArray(R.array.workbench_megagame_share_items),
					null, this);
			sharePopupWindow.show(getWindow().getDecorView());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSelectedShareItem(SharePopupWindow window, int shareItem) {
		switch (shareItem) {
			case 1:
			case 2:
			case 4:
			case 5:
				share5(window, shareItem);
				break;
			case 3:
				Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
				// Weibo gets the same parameters as the other targets but is shared from its own
				// activity, started for a result under request code 1105. The popup closes right
				// away instead of waiting for a share result.
				intent.putExtra("shareParams", buildShareParams(shareItem));
				startActivityForResult(intent, 1105);
				window.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * init webview
	 */
	private void initWebView() {
		WebView webView = (WebView) findViewById(R.id.wvMainForSignP);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is on for the site's pages, while access to local files is off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);

		webView.loadUrl(url);
		webView.setWebViewClient(new UrlWebViewClient());

		loadingDialog = SystemUtil.showMtrlProgress(mContext);
		ConnectivityManager connectivityManager
				= (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null){
			activeNetInfo.getType();
		}
	}

	private class UrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link the page follows is loaded in this same WebView rather than passed to
			// another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including ones reached by links. The dialog is the one
			// shown once in initWebView.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * share5
	 * @param shareObject share object
	 */
	private void share5(final SharePopupWindow window, final int shareObject) {
        // The dialog is local to this call, so a second share started before the first finishes
        // gets its own dialog.
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.starting_share));
        final ShareParams shareParams = buildShareParams(shareObject);

        ShareManager.getInstance().share(mContext, shareParams, new ShareManager.ShareManagerCallback() {
            @Override
            public void onShareComplete(int resultCode, Integer errorCode, String msg) {
                // On a completed share (0), the dialog and popup stay up until the server report
                // returns, and either report outcome shows the completed toast. Failure (1) and
                // cancellation (2) close both immediately. Other codes leave both open.
                switch (resultCode) {
                    case 0:
                        APIPublicRequest.saveShareInfo(mContext, shareParams, new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object statusCode, Object response) {
                                SystemUtil.showToast(mContext, R.string.share_completed);
                                if (null != progressDialog) {
                                    progressDialog.dismiss();
                                }
                                window.dismiss();
                            }

                            @Override
                            public void onSuccess(Object statusCode, Object response) {
                                SystemUtil.showToast(mContext, R.string.share_completed);
                                if (null != progressDialog) {
                                    progressDialog.dismiss();
                                }
                                window.dismiss();
                            }
                        });
                        break;
                    case 1:
                        SystemUtil.showToast(mContext, R.string.share_failed);
                        if (null != progressDialog) {
                            progressDialog.dismiss();
                        }
                        window.dismiss();
                        break;
                    case 2:
                        SystemUtil.showToast(mContext, R.string.share_canceled);
                        if (null != progressDialog) {
                            progressDialog.dismiss();
                        }
                        if (null != window) {
                            window.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

	/**
	 * buildShareParams
	 * @param shareObject share object
	 * @return ShareParams share param for share object
	 */
	private ShareParams buildShareParams(int shareObject) {
		Shop shop       = Shop.getInstance(mContext);
		Member member   = Member.getInstance(mContext);

		ShareParams shareParams = new ShareParams();

		// The link is the campaign registration page with the member id as the mid parameter, so
		// member 42 gets a link ending in reg?mid=42.
		shareParams.shareURL    = "http://megagame.example/index.php/reg?mid=" + member.memberId;
		shareParams.title       = getString(R.string.title_share_megagame);
		shareParams.content     = getString(R.string.title_share_megagame_content);
		shareParams.imageURL    = shop.shopLogoPath;
		// shareType is 2 here, whereas the order share in AmountSuccessActivity uses 1.
		shareParams.shareType   = 2;
		shareParams.shareTo     = shareObject;
		// The shop id is sent as text, and the image is that shop's logo path.
		shareParams.shareInfo   = shop.shopId + "";
		shareParams.isQRCode    = false;

		return shareParams;
	}
}
