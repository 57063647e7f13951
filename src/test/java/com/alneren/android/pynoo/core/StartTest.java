/*
 * Runs the launcher, WelcomeActivity, through its start paths: the consent popup and its saved
 * flag, and the timed splash ad read from preferences. It also covers auto-login of a stored
 * member with or without a shop, push registration, notification clicks and the relogin after a
 * failed session. State crosses launches through Pref and FilesUtil, so each test saves what the
 * welcome reads before calling launch. It then checks where the app went from the next started
 * intent.
 */
package com.alneren.android.pynoo.core;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainActivity;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.welcome.AgreeActivity;
import com.alneren.android.pynoo.controllers.welcome.WelcomeActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ShortCutCreateShopActivity;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.utils.FilesUtil;
import com.alneren.android.pynoo.utils.Pref;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: consent, splash ad, auto-login, push registration and clicks, relogin. */
public class StartTest extends CoreTestBase {

    /**
     * setup() creates, starts and resumes the activity but reports no window focus, so focus is
     * delivered here for code that runs when the window gains it, as on a device.
     */
    private WelcomeActivity launch() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup();
        c.windowFocusChanged(true);
        return c.get();
    }

    @Test
    public void firstStartAsksForConsentThenOpensTheLoginFormNowAndOnTheNextStart() {
        WelcomeActivity welcome = launch();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        TextView text = (TextView) popup.getContentView().findViewById(R.id.tv_contexts);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent agree = nextStarted(welcome);
        assertEquals(AgreeActivity.class.getName(), agree.getComponent().getClassName());
        assertTrue(text(start(AgreeActivity.class, agree), R.id.tvAgreeContent).startsWith("Privacy policy"));

        // Accepting stores GUIDE_KEY as true, closes the welcome and opens MainActivity. The next
        // launch finds the flag, skips the popup and reaches MainActivity again, which shows the
        // login form because no one has logged in.
        popup.getContentView().findViewById(R.id.rl_ok).performClick();
        assertTrue(Pref.getBoolean("GUIDE_KEY", false, context));
        assertTrue(welcome.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());

        launch();
        Intent form = waitStarted(MainActivity.class);
        assertTrue(start(MainActivity.class, form).findViewById(R.id.tvLoginForLogin).isShown());
    }

    @Test
    public void declineClosesWithoutConsent() {
        WelcomeActivity welcome = launch();
        // Declining closes the welcome without saving GUIDE_KEY, so the popup would be shown again
        // on the next start.
        popup().getContentView().findViewById(R.id.rl_no).performClick();
        assertTrue(welcome.isFinishing());
        assertFalse(Pref.getBoolean("GUIDE_KEY", false, context));
    }

    private void saveLaunchAd() throws Exception {
        Pref.saveBoolean("GUIDE_KEY", true, context);
        // end_time is in seconds: the current time in milliseconds divided by 1000, plus 3600, so
        // the ad is valid for an hour; launch_seconds 3 is the countdown the tests time.
        Pref.saveString("info.launch", new JSONObject().put("launch_image", "http://img.shop.example/ad.png")
                .put("end_time", System.currentTimeMillis() / 1000 + 3600).put("launch_seconds", 3)
                .put("redirect_url", "VillagePynoo://wap?http://store.example/sale").toString(), context);
    }

    @Test
    public void tappingTheSplashAdKeepsItsLinkAndTheStoredMemberLogsInToTheTabs() throws Exception {
        login();
        Pref.saveString("VersionCode", Constants.ShowCodeName, context);
        saveLaunchAd();
        WelcomeActivity welcome = launch();
        // At 1000 ms the ad is on screen and nothing has been started, so the tap below happens
        // while the welcome still waits on the ad.
        advance(1000);
        assertTrue(welcome.findViewById(R.id.ivLaunch).isShown());
        assertFalse(welcome.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Tapping keeps the ad's redirect_url in the file object url.scheme.launch, while the
        // logged-in member goes on to the tabs.
        welcome.findViewById(R.id.ivLaunch).performClick();
        assertEquals("VillagePynoo://wap?http://store.example/sale", FilesUtil.getFileObj("url.scheme.launch"));
        waitStarted(MainTabActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withoutAutoLoginTheAdCountsDownOrIsSkippedToTheLoginForm() throws Exception {
        saveLaunchAd();
        WelcomeActivity counting = launch();
        // With launch_seconds 3 the welcome is still open at 2500 ms and closed by 3500 ms; with
        // no login it opens MainActivity. The skip button below reaches the same place at once.
        advance(2500);
        assertFalse(counting.isFinishing());
        advance(1000);
        assertTrue(counting.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(counting).getComponent().getClassName());

        WelcomeActivity skipped = launch();
        click(skipped, R.id.tvPass);
        assertTrue(skipped.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(skipped).getComponent().getClassName());
    }

    @Test
    public void aMemberWithoutShopOpensOneByNameAndItsPushIdsReachTheServer() {
        Pref.saveBoolean("GUIDE_KEY", true, context);
        Pref.saveString("VersionCode", Constants.ShowCodeName, context);
        // A stored member with auto-login set but no shop is sent to the shortcut shop form
        // instead of the tabs; the push channel id has been saved during this launch.
        Member.getInstance(context).saveLoginInfo("newowner", PASSWORD, true);
        launch();
        ShortCutCreateShopActivity create = start(ShortCutCreateShopActivity.class, waitStarted(ShortCutCreateShopActivity.class));
        assertTrue(Pref.getString("push_channelId", context).startsWith("standin-channel-"));

        // Committing with an empty name only toasts; with a name, the server member gets shop_name
        // and shop_id, and the local Shop takes the same id.
        click(create, R.id.tvCommitForShortCutCreateShop);
        assertEquals(context.getString(R.string.toast_shop_name_null), lastToast());
        type(create, R.id.etShopNameForShortCutCreateShop, "Hill Farm");
        click(create, R.id.tvCommitForShortCutCreateShop);
        waitStarted(MainTabActivity.class);
        JsonObject member = server.store.find("members", "username", "newowner");
        assertEquals("Hill Farm", member.get("shop_name").getAsString());
        assertEquals(member.get("shop_id").getAsInt(), Shop.getInstance(context).shopId);
        // The push binding arrives in the background, so the test waits for exactly one; member_id
        // 2 is newowner's id in the server store, and its channel id must equal the one saved
        // locally.
        waitFor(() -> server.store.obj("core").getAsJsonArray("push_bindings").size() == 1);
        JsonObject binding = server.store.obj("core").getAsJsonArray("push_bindings").get(0).getAsJsonObject();
        assertEquals(2, binding.get("member_id").getAsInt());
        assertEquals(Pref.getString("push_channelId", context), binding.get("channel_id").getAsString());
    }

    @Test
    public void aNotificationClickOpensTheTabsWhenLoggedInElseTheLoginForm() {
        // The action is wrapped in single quotes inside the JSON, but the saved link has none, so
        // they are stripped. Logged out, the click opens the login form and keeps the link for
        // later.
        PushManager.deliverNotificationClick(context, "Order", "New order", "{\"action\":\"'VillagePynoo://orderlist'\"}");
        waitStarted(MainActivity.class);
        assertEquals("VillagePynoo://orderlist", FilesUtil.getFileObj("url.scheme.launch"));

        login();
        // Logged in, the same click opens the tabs with "message" as the message extra and the
        // link as the action extra.
        PushManager.deliverNotificationClick(context, "Order", "New order", "{\"action\":\"VillagePynoo://orderlist\"}");
        Intent tabs = waitStarted(MainTabActivity.class);
        assertEquals("message", tabs.getStringExtra("message"));
        assertEquals("VillagePynoo://orderlist", tabs.getStringExtra("action"));

        // link_student sets the static teacher-relevance flag and keeps the notification text as
        // Formulation; the flag is reset after because a static field outlives this test.
        PushManager.deliverNotificationClick(context, "Teacher", "Link to teacher Li?", "{\"action\":\"link_student\"}");
        waitStarted(MainTabActivity.class);
        assertTrue(Constants.TeacherRelevance.IsRelevanceTeacher);
        assertEquals("Link to teacher Li?", Constants.TeacherRelevance.Formulation);
        Constants.TeacherRelevance.IsRelevanceTeacher = false;
    }

    @Test
    public void aSessionThatEndedLeadsBackToTheLoginForm() {
        // With no login the shop request fails with the relogin message. Confirming it opens the
        // login form with exactly NEW_TASK and CLEAR_TASK, so the old task is cleared.
        ShortCutCreateShopActivity create = start(ShortCutCreateShopActivity.class, new Intent(context, ShortCutCreateShopActivity.class));
        type(create, R.id.etShopNameForShortCutCreateShop, "Hill Farm");
        click(create, R.id.tvCommitForShortCutCreateShop);
        com.afollestad.materialdialogs.MaterialDialog dialog = waitDialog();
        assertTrue(message(dialog).contains(context.getString(R.string.again_login)));
        ok(dialog);
        Intent relogin = waitStarted(MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relogin.getFlags());
    }
}
