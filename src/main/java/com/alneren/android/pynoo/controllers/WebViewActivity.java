/*
 * Shows one web page inside a fragment and lets the user share it. onCreate adds the fragment
 * once, or finds it again after recreation. The fragment's onCreateView reads the launching intent
 * into url, title and flags, sets up the WebView, then loads the url. The flags isActivity,
 * isAdvertorial and sharable are set once in parseIntent and decide which menu appears, whether
 * the share bar shows and which ShareParams builder a share uses. Back presses go through
 * onKeyDown, which steps back in WebView history before finishing the activity.
 */
package com.alneren.android.pynoo.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

public class WebViewActivity extends YCBaseFragmentActivity {

	/**
	 * Set in onCreate and read by onKeyDown; if findFragmentById finds nothing after recreation it
	 * stays null and back presses get the default handling.
	 */
	ColumnDetailFragment detailFragment;
	
	/**
	 * Share popups created here pass this fragment as their callback, so every selection from the
	 * share bar or the menu arrives in onSelectedShareItem.
	 */
	public static class ColumnDetailFragment extends YCBaseFragment implements SharePopupWindow.ShareCallback {
		private WebView webView;
		private String title;
		private String url;
		/**
		 * Read from the intent extra "type"; it shows the share bar and also decides whether
		 * saveShareInfo runs after a successful share.
		 */
		private boolean sharable = false;
		private boolean isActivity = false;
		private boolean isAdvertorial = false;
		/**
		 * Filled only when the matching flag is set in parseIntent; a missing extra replaces the
		 * empty default with null.
		 */
		private String goodsPic = "";
		private String advertorialPic = "";
		private ActionBar actionBar;
		/**
		 * Assigned only under isAdvertorial or isActivity, which are the only cases that use the
		 * builders reading it.
		 */
		private Stores store;
		View progressBar = null;
		MaterialDialog progressDialog;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_web_detail,
					container, false);
			this.webView = (WebView) view.findViewById(R.id.webColumn);
			setHasOptionsMenu(true);
			// parseIntent must run first: initWebView reads sharable and isActivity, and loadUrl
			// needs url.
			parseIntent();
			initWebView(view);
			loadUrl(webView, url);
			return view;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Frees the WebView once the fragment is destroyed; getWebView must not be used after
			// this.
			webView.destroy();
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// This item exists only when isActivity or isAdvertorial (see onCreateOptionsMenu), so
			// it uses a different item array than the share bar's popup.
			if (item.getItemId() == R.id.action_share_web) {
				SharePopupWindow shareOptions = new SharePopupWindow(mContext, "分享", getResources().getIntArray(R.array.chain_store_share_items), null, this);
				shareOptions.show(getView());
			}
			return super.onOptionsItemSelected(item);
		}
		
		/**
		 *  获得WebView本身
		 * @return WebView
		 */
		private WebView getWebView() {
			return webView;
		}
		
		/**
		 * Used when neither isActivity nor isAdvertorial is set; it shares a fixed URL built from
		 * Constants.URL.BaseUrl, not the page currently shown.
		 */
		private ShareParams buildMarchShareParams(int shareTo) {
			ShareParams params = new ShareParams();
			params.shareURL = Constants.URL.BaseUrl + "/ds2015";
			params.title = getString(R.string.text_share_march_title);
			params.content = getString(R.string.text_share_march_context);
			params.imageURL = "http://www.shop.example/web/Home/Tpl/Home/Ds/img/share_img.png";
			params.shareType = 3;
			params.shareTo = shareTo;
			params.shareInfo = "";
			params.isQRCode = false;
			return params;
		}
		
		/**
		 * Shares the current page with the store name as content and needs store to be non-null;
		 * it differs from the goods builder only in image and shareType.
		 */
		private ShareParams buildAdvertorialShareParams(int shareTo) {
			ShareParams params = new ShareParams();
			params.shareURL = url;
			params.title = title;
			params.content = store.getStore_name();
			params.imageURL = advertorialPic;
			params.shareType = 7;
			params.shareTo = shareTo;
			params.shareInfo = "";
			params.isQRCode = false;
			return params;
		}
		
		private ShareParams buildGoodsShareParams(int shareTo) {
			ShareParams params = new ShareParams();
			params.shareURL = url;
			params.title = title;
			params.content = store.getStore_name();
			params.imageURL = goodsPic;
			params.shareType = 6;
			params.shareTo = shareTo;
			params.shareInfo = "";
			params.isQRCode = false;
			return params;
		}
		
		/**
		 * Nothing is read unless both the intent and the support action bar exist; otherwise url
		 * stays null and loadUrl skips loading.
		 */
		private void parseIntent() {
			Intent intent = getActivity().getIntent();
			if (intent != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
				Uri uri = intent.getData();
				if (uri != null) {
					String link = uri.toString();
					// getBooleanQueryParameter is true when "query" is present with a value other
					// than "false" or "0"; that parameter's value then becomes the page url.
					if (uri.getBooleanQueryParameter("query", false)) {
						url = uri.getQueryParameter("query");
					} else {
						// Takes everything after the first '?'; with no '?' indexOf gives -1, so
						// the start is 0 and the whole link is used.
						url = link.substring(link.indexOf("?") + 1, link.length());
					}
					title = uri.getQueryParameter("title");
					Uri artUri = url.length() > 0 ? Uri.parse(url): null;
					// When the inner url parses, its own "title" parameter replaces the outer one,
					// even if it is absent and so null.
					title = artUri != null ? artUri.getQueryParameter("title") : title;
				} else {
					title = intent.getStringExtra("bar_title");
				}
				// The "link" extra is used only when the data URI gave no url.
				url = (url != null) ? url : intent.getStringExtra("link");
				sharable = intent.getBooleanExtra("type", false);
				isActivity = intent.getBooleanExtra("isActivity", false);
				isAdvertorial = intent.getBooleanExtra("isAdvertorial", false);
				if (isAdvertorial) {
					advertorialPic = intent.getStringExtra("advertorialPic");
					intent.getStringExtra("id");
					store = (Stores) intent.getSerializableExtra("store");
				}
				if (isActivity) {
					goodsPic = intent.getStringExtra("goodsPic");
					intent.getStringExtra("id");
					store = (Stores) intent.getSerializableExtra("store");
					// Rebuilds the menu so onCreateOptionsMenu runs again with isActivity now
					// true.
					getActivity().invalidateOptionsMenu();
				}
				actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(title);
			}
		}
		
		private void initWebView(View view) {
			LinearLayout lineShare = (LinearLayout) view.findViewById(R.id.linearShareForWebView);
			progressBar = view.findViewById(R.id.progressBarWebView);
			// The bar shows only for sharable pages that are not activities; its popup then uses
			// buildAdvertorialShareParams or buildMarchShareParams.
			if (sharable && !isActivity) {
				lineShare.setVisibility(View.VISIBLE);
				lineShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SharePopupWindow shareOptions = new SharePopupWindow(mContext, getString(R.string.text_share_march_window_title), getResources().getIntArray(R.array.march_share_items), null, ColumnDetailFragment.this);
						shareOptions.show(getView());
					}
				});
			}
			// The cache is cleared every time the fragment's view is created, so the first load
			// does not reuse earlier content.
			getWebView().clearCache(true);
			getWebView().getSettings().setDatabaseEnabled(true);
			getWebView().getSettings().setSupportZoom(true);
			getWebView().getSettings().setBuiltInZoomControls(true);
			getWebView().getSettings().setCacheMode(1);
			getWebView().getSettings().setDomStorageEnabled(true);
			getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
			getWebView().getSettings().setJavaScriptEnabled(true);
			getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			getWebView().getSettings().setAllowFileAccess(false);
			getWebView().getSettings().setDefaultTextEncodingName("UTF-8");
			getWebView().setVisibility(View.VISIBLE);
			getWebView().setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.contains("VillagePynoo://")) {
						Intent intent = new Intent();
						intent.setData(Uri.parse(url));
						intent.addCategory("android.intent.category.DEFAULT");
						startActivity(intent);
					} else {
						loadUrl(view,url);
					}
					return true;
				}
			});
			getWebView().setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// The bar hides only at full progress; each loadUrl call shows it again.
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// The page's own title replaces the one taken from the intent once the page
					// reports it.
					if (title != null) {
						actionBar.setTitle(title);
					}
				}
			});
		}

		private void loadUrl(WebView view, String newUrl) {
			// A null or empty url loads nothing and leaves the view as inflated.
			if (newUrl !=null && newUrl.length() > 0) {
				progressBar.setVisibility(View.VISIBLE);
				view.loadUrl(newUrl);
				Log.e("UA", view.getSettings().getDefaultTextEncodingName());
			}
		}
		
		@Override
		public void onSelectedShareItem(SharePopupWindow shareOp, int which) {
			shareOp.dismiss();
			// Values 1, 2, 4 and 5 share through ShareManager in share2; 3 starts
			// ShareToWeiboActivity with the params as an extra and request code 1105; any other
			// value only closes the popup.
			switch (which) {
			case 1:
			case 2:
				share2(shareOp, which);
				break;
			case 3: {
				Intent sinaIntent = new Intent(mContext, ShareToWeiboActivity.class);
				ShareParams param = null;
				// isActivity is checked before isAdvertorial, so goods params win if both are set;
				// share2 uses the same order.
				if (isActivity) {
					param = buildGoodsShareParams(which);
				} else if (isAdvertorial) {
					param = buildAdvertorialShareParams(which);
				} else {
					param = buildMarchShareParams(which);
				}
				sinaIntent.putExtra("shareParams", param);
				startActivityForResult(sinaIntent, 1105);
				shareOp.dismiss();
				break;
			}
			case 4:
			case 5:
				share2(shareOp, which);
				break; 
			default:
				break;
			}
		}
		
		private void share2(final SharePopupWindow shareOp, int shareTo) {
			// The dialog is closed in the callbacks below or, failing that, in onResume.
			progressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.starting_share));
			ShareParams param = null;
			if (isActivity) {
				param = buildGoodsShareParams(shareTo);
			} else if (isAdvertorial) {
				param = buildAdvertorialShareParams(shareTo);
			} else {
				param = buildMarchShareParams(shareTo);
			}
			// Kept in a final local so the anonymous callback can pass the same params to
			// saveShareInfo.
			final ShareParams shareParams = param;
			ShareManager.getInstance().share(mContext, param, new ShareManager.ShareManagerCallback() {
				
				@Override
				public void onShareComplete(int errCode, Integer shareTo, String description) {
					// On code 0 with sharable false, nothing here closes the progress dialog or
					// popup; onResume closes the dialog later. Codes other than 0, 1 and 2 do
					// nothing.
					switch (errCode) {
					case 0:
						SystemUtil.showToast(mContext, R.string.share_completed);
						if (sharable) {
							APIPublicRequest.saveShareInfo(mContext, shareParams, new ICHttpManager.HttpServiceRequestCallBack() {
								
								@Override
								public void onFailure(Object arg0, Object arg1) {
									SystemUtil.showToast(mContext, R.string.share_completed);
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									shareOp.dismiss();
								}
								
								@Override
								public void onSuccess(Object arg0, Object arg1) {
									SystemUtil.showToast(mContext, R.string.share_completed);
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									shareOp.dismiss();
									// The extra alert shows only for sharable non-activity pages,
									// and only after the server call succeeds.
									if (sharable && !isActivity) {
										new AlertDialogWrapper
										.Builder(mContext)
										.setTitle(getString(R.string.share_success))
										.setMessage(getString(R.string.text_megagame_context))
										.setIcon(R.drawable.logo_small)
										.setPositiveButton(getString(R.string.text_sure), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.cancel();
											}})
										.show();
									}
								}
							});
						}
						break;
					case 1:
						SystemUtil.showToast(mContext, R.string.share_failed);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						shareOp.dismiss();
						break;
					case 2:
						SystemUtil.showToast(mContext, R.string.share_canceled);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						shareOp.dismiss();
						break;
					}
				}
			});
		}
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			// Clears items added by the activity or other fragments so only this fragment's menu
			// shows, and none at all for plain pages.
			menu.clear();
			if (isActivity || isAdvertorial) {
				getActivity().getMenuInflater().inflate(R.menu.menu_webview, menu);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Returning from another app after a share closes any progress dialog still showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void bindParam(Bundle savedInstanceState) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_column_detail);
		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up rather than added a second time.
		if (savedInstanceState == null) {
			detailFragment = new ColumnDetailFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, detailFragment).commit();
		} else {
			detailFragment = (ColumnDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the fragment is present, every back press is consumed: it either steps back in web
		// history or finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && detailFragment != null) {
			WebView webView = detailFragment.getWebView();
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
