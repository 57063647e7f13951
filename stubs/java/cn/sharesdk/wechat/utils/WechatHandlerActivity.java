/*
 * Stand-in for ShareSDK (cn.sharesdk.wechat.utils.WechatHandlerActivity), which no registry
 * serves. WeChat starts the app's <package>.wxapi.WXEntryActivity (a subclass) with a request;
 * here the request comes from the intent's stand-in extras: EXTRA_REQUEST = REQUEST_GET (WeChat
 * asks the app for a message: onGetMessageFromWXReq) or REQUEST_SHOW (WeChat shows the app a
 * message: onShowMessageFromWXReq with a WXAppExtendObject whose extInfo is EXTRA_EXT_INFO).
 * Without the extras nothing is called. The activity then finishes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Entry activity for requests from WeChat. */
public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "standin.wechat.request";
    public static final String EXTRA_EXT_INFO = "standin.wechat.extInfo";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        String request = intent == null ? null : intent.getStringExtra(EXTRA_REQUEST);
        if (REQUEST_GET.equals(request)) {
            onGetMessageFromWXReq(new WXMediaMessage());
        } else if (REQUEST_SHOW.equals(request)) {
            onShowMessageFromWXReq(new WXMediaMessage(new WXAppExtendObject(intent.getStringExtra(EXTRA_EXT_INFO), null)));
        }
    }

    /** WeChat asks the app for a message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows the app a message. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
