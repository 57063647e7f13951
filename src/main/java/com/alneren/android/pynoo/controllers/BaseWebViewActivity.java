/*
 * An in-app browser that loads one page into a WebView, keeps every followed link inside the same
 * view, and offers quick sharing of the current page. The address and fallback title come from
 * intent extras, or from a deep-link URI whose host is "wap" and whose query is an http or https
 * address. Page progress drives a progress bar, and the page title replaces the action bar title.
 * A share popup calls onSelectedShareItem, which builds ShareParams for the page and passes them
 * to ShareManager, with a progress dialog shown until the result arrives.
 */
package com.alneren.android.pynoo.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.utils.SystemUtil;

/**
 * 内置的活动浏览器
 *
 */
@SuppressWarnings("unused")
public class BaseWebViewActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback {

    @Bind(R.id.webView)
    WebView webView;

    String url;
    String defaultTitle;
    @Bind(R.id.progress_bar)
    ProgressBar progressBar;
    private String shareTitle;
    private String shareText = "";
    private String imageUrl;
    private MaterialDialog progressDialog;

    /**
     * Starts WebViewActivity with the "defaultTitle" and "wap" extras that bindParam reads.
     */
    public static void startInstance(Context context, String defaultTitle, String wap) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("defaultTitle", defaultTitle);
        intent.putExtra("wap", wap);
        context.startActivity(intent);
    }

    @Override
    protected void bindParam(Bundle bundle) {
        // Extras are read first and the data URI second, so a usable URI overrides the "wap"
        // extra.
        if (getIntent().hasExtra("wap")) {
            url = getIntent().getStringExtra("wap");
        }
        if (getIntent().hasExtra("defaultTitle")) {
            defaultTitle = getIntent().getStringExtra("defaultTitle");
        }
        Uri uri = getIntent().getData();
        // For example, if the query parses with scheme "https", the whole query string becomes
        // url. A query with any other scheme, or with none, is ignored and the extra stays in
        // place.
        if (uri != null && "wap".equals(uri.getHost())) {
            String query = uri.getQuery();
            if (isWebUrl(query)) {
                url = query;
            }
        }
    }

    private static boolean isWebUrl(String value) {
        if (value == null) {
            return false;
        }
        // The scheme comparison ignores case, so "HTTPS" is accepted. A null value returns false
        // before any parsing.
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void loadUrl(String url) {
        // Records the address so later shares use it as shareURL.
        this.url = url;
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);

        // The default title shows only until onReceivedTitle or onPageFinished replaces it.
        if (getSupportActionBar() != null && defaultTitle != null) {
            getSupportActionBar().setTitle(defaultTitle);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupWebView();
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears cached files and history before destroying the WebView, which must not be used
        // after destroy.
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first, and leaves the activity only when no earlier
        // page remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        // Closes any progress dialog still open from a share when the activity comes back to the
        // foreground.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onResume();
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow sharePopupWindow, int shareIndex) {
        // Channels 1 to 5 start a share. Any other index does nothing and leaves the popup open.
        switch (shareIndex) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                shareToChannel(sharePopupWindow, shareIndex);
                break;
            default:
                break;
        }
    }

    // region: 快捷分享的处理

    private void shareToChannel(final SharePopupWindow sharePopupWindow, int shareTo) {
        // 对应的分享到对应的渠道
        progressDialog = SystemUtil.showMtrlProgress(mContext);


        ShareParams shareParams = buildShareParams(shareTo);
        ShareManager.getInstance().share(mContext, shareParams, new ShareManager.ShareManagerCallback() {


            @Override
            public void onShareComplete(int shareState, Integer errorCode, String errorMessage) {
                // The dialog is dismissed for every state, but the popup is closed only for states
                // 0, 1 and 2.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // 0：成功，1：失败，2：取消
                switch (shareState) {
                    case 0:
                        SystemUtil.showToast(mContext, R.string.share_success);
                        sharePopupWindow.dismiss();
                        break;
                    case 1:
                        SystemUtil.showToast(mContext, R.string.share_failed);
                        sharePopupWindow.dismiss();
                        break;
                    case 2:
                        SystemUtil.showToast(mContext, R.string.share_canceled);
                        sharePopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 生成当前页面的分享参数
     *
     * @return ShareParams
     */
    private ShareParams buildShareParams(int shareTo) {
        ShareParams shareParams = new ShareParams();
        shareParams.shareURL = url;
        shareParams.title = shareTitle;
        // For channel 4, an empty share text falls back to the title. Other channels get shareText
        // as it is, even when it is empty.
        if (shareTo == 4 && shareText.equals("")) {
            shareParams.content = shareTitle;
        } else {
            shareParams.content = shareText;
        }

        shareParams.imageURL = imageUrl;
        // Every share from this browser uses type 4, whatever the channel.
        shareParams.shareType = 4; // H5 分享的类型是4
        shareParams.shareTo = shareTo;
        return shareParams;
    }

    @SuppressLint("AddJavascriptInterface")
    private void setupWebView() {
        webView.getSettings().getUserAgentString();
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置是否允许JS自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否允许访问文件数据, 如果设置为允许，则可以使用file:加协议的方式访问文件 ，默认值为true
        webView.getSettings().setAllowFileAccess(true);
        //设置默认编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        //不使用缓存，只从网络加载
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否可以开启Dom存储API权限，如果设置为true，WebView的localStorage API可以使用。默认为false
        webView.getSettings().setDomStorageEnabled(true);
        //设置是否应该使用其他插件
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Below 100 the bar is shown. At 100 it is hidden after a 300 ms delay, so the
                // full bar stays visible briefly.
                progressBar.setProgress(newProgress);

                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    };
                    handler.postDelayed(runnable, 300);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each received title replaces the action bar title, including the default title
                // set in onCreate.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }

            }


        };
        webView.setWebChromeClient(webChromeClient);

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Also sets the title from the finished page.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView, and returning true stops the
                // WebView from handling it again, so links are not handed to another app.
                webView.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
    }
}
