/*
 * Drives in-app pages through Robolectric. Links with the app's scheme are resolved against the
 * manifest and then started. Web pages are checked by the URL their WebView last loaded. Share,
 * dialog and WeChat screens are checked by the intents, toasts and broadcasts they leave behind.
 * Each test starts activities through helpers of CoreTestBase and lets posted work settle before
 * it asserts.
 */
package com.alneren.android.pynoo.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alneren.android.pynoo.DialogActivity;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.BaseWebViewActivity;
import com.alneren.android.pynoo.controllers.ListSimpleActivity;
import com.alneren.android.pynoo.controllers.WebViewActivity;
import com.alneren.android.pynoo.controllers.welcome.WelcomeActivity;
import com.alneren.android.pynoo.farmer.wxapi.WXEntryActivity;
import com.alneren.android.pynoo.farmer.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-app web pages, the list by link, the link confirm dialog and the WeChat entries. */
public class PagesTest extends CoreTestBase {

    /**
     * Resolves the link as the system would resolve an implicit ACTION_VIEW with the default
     * category, so the assertion proves the manifest routes this scheme and host to cls. If
     * nothing matched, info would be null and the test would fail on the field access. The same
     * intent is then passed to start, so the activity receives the link as its data.
     */
    private <T extends Activity> T openLink(Class<T> cls, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(cls.getName(), info.activityInfo.name);
        return start(cls, intent);
    }

    @Test
    public void aSharablePageOffersItsShareStrip() {
        // The link and bar_title extras come back as the WebView's loaded URL and the action bar
        // title; type set to true is the case the share strip is checked for.
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("link", "http://store.example/ds2015")
                .putExtra("bar_title", "Shop contest").putExtra("type", true);
        WebViewActivity page = start(WebViewActivity.class, intent);
        settle(100);
        assertEquals("Shop contest", page.getSupportActionBar().getTitle());
        assertEquals("http://store.example/ds2015", shadowOf((WebView) page.findViewById(R.id.webColumn)).getLastLoadedUrl());
        page.findViewById(R.id.linearShareForWebView).performClick();
        PopupWindow popup = popup();
        AdapterView<?> grid = (AdapterView<?>) popup.getContentView().findViewById(R.id.gridView);
        // Position 2 of the share grid (id 2, no view passed) leads to the Weibo share screen,
        // whose ShareParams carry share type 3 and the contest's title string.
        grid.performItemClick(null, 2, 2);
        Intent weibo = waitStarted(ShareToWeiboActivity.class);
        ShareParams params = (ShareParams) weibo.getSerializableExtra("shareParams");
        assertEquals(3, params.shareType);
        assertEquals(context.getString(R.string.text_share_march_title), params.title);
    }

    @Test
    public void theWapLinkOpensTheBrowserOnItsUrl() {
        BaseWebViewActivity web = openLink(BaseWebViewActivity.class, "VillagePynoo://wap?http://store.example/help");
        assertEquals("http://store.example/help", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theLoanWapLinkOpensTheListWhichAsksTheServer() {
        login();
        openLink(ListSimpleActivity.class, "VillagePynoo://loanWap?category_id=1");
        // The list sends its page offset as store_id (as the first commit does): the server knows no store 0.
        assertEquals("This store does not exist", message(waitDialog()));
    }

    @Test
    public void theLinkDialogOpensTheLinkOrCloses() {
        Intent intent = new Intent(context, DialogActivity.class).putExtra("myvalue", "VillagePynoo://wap?http://store.example/help")
                .putExtra("description", "Open the help page?");
        // The dialog shows the description extra. The go button starts a view intent whose data is
        // the myvalue link, which the manifest again routes to BaseWebViewActivity, and then the
        // activity finishes.
        DialogActivity activity = start(DialogActivity.class, intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Open the help page?", ((TextView) dialog.findViewById(R.id.dialog_context)).getText().toString());
        dialog.findViewById(R.id.dialog_go).performClick();
        Intent next = nextStarted(activity);
        assertEquals("VillagePynoo://wap?http://store.example/help", next.getDataString());
        assertEquals(BaseWebViewActivity.class.getName(), context.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first is already finishing; cancel must finish it
        // without starting anything, so nextStarted gives null.
        DialogActivity second = start(DialogActivity.class, intent);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(second.isFinishing());
        assertEquals(null, nextStarted(second));
    }

    @Test
    public void weChatPayResultsAreToldAndOnlyPaidIsBroadcast() {
        final List<String> broadcasts = new ArrayList<>();
        // Registered before any result arrives so every success broadcast is counted; the list
        // holds only actions, so its size is the number of broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i.getAction());
            }
        }, new IntentFilter("WEI.CHAT.PAY.SUCCESS"));
        // Codes 0, -1 and -2 give the success, error and cancel toasts; only 0 broadcasts, so the
        // count stays at 1 after the two failures.
        WXPayEntryActivity paid = start(WXPayEntryActivity.class, WXApiStandIn.payResultIntent(context, 0));
        assertEquals(context.getString(R.string.pay_success), lastToast());
        assertTrue(paid.isFinishing());
        assertEquals(1, broadcasts.size());
        start(WXPayEntryActivity.class, WXApiStandIn.payResultIntent(context, -1));
        assertEquals(context.getString(R.string.pay_error), lastToast());
        assertEquals(1, broadcasts.size());
        start(WXPayEntryActivity.class, WXApiStandIn.payResultIntent(context, -2));
        assertEquals(context.getString(R.string.pay_cancel), lastToast());
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void aWeChatRequestOpensTheAppAndAShownMessageIsToasted() {
        // A get request opens the welcome screen; a show request toasts its extra info text
        // unchanged, here "order 42".
        Intent get = new Intent(context, WXEntryActivity.class).putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET);
        WXEntryActivity entry = start(WXEntryActivity.class, get);
        assertEquals(WelcomeActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
        Intent show = new Intent(context, WXEntryActivity.class).putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_SHOW)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "order 42");
        start(WXEntryActivity.class, show);
        assertEquals("order 42", lastToast());
    }
}
