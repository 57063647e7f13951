package com.alneren.android.pynoo.controllers.workbench.products;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.utils.SystemUtil;

/**
 * Web preview of the shop ("PreviewType" "1") or a product page ("2"): loads "url", titled by
 * "barTitle" when given.
 */
public class PreviewActivity extends YCBaseFragmentActivity {

    private String url = "";
    private String previewType = "";
    private String barTitle = "";

    @Override
    protected void bindParam(Bundle extras) {
        if (extras != null) {
            url = extras.getString("url", "");
            previewType = extras.getString("PreviewType", "");
            barTitle = extras.getString("barTitle", "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!TextUtils.isEmpty(barTitle)) {
                getSupportActionBar().setTitle(barTitle);
            } else if ("1".equals(previewType)) {
                getSupportActionBar().setTitle(R.string.title_activity_preview_shop);
            } else if ("2".equals(previewType)) {
                getSupportActionBar().setTitle(R.string.title_activity_preview_goods);
            } else {
                getSupportActionBar().setTitle(R.string.title_activity_preview);
            }
        }
        WebView webView = (WebView) findViewById(R.id.webPreview);
        SystemUtil.setWebView(webView, findViewById(R.id.pbPreview));
        webView.loadUrl(url);
    }
}
