/*
 * Exercises the user-centre tab of the main tab activity: the header and order badges loaded for
 * the logged-in member, and the new-coupon dot driven by the shared application field
 * mNew_coupon_count. It also covers logout, the promotion QR code, each plain link, the dial and
 * update actions, and the about and feedback screens. Links are checked by the class and extras of
 * the intent they start. The QR bitmap is decoded with ZXing and compared with the member's invite
 * link. Feedback is checked in the store's feedbacks list.
 */
package com.alneren.android.pynoo.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.alneren.android.pynoo.PynooApplication;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainActivity;
import com.alneren.android.pynoo.controllers.forget.VerifyCodeActivity;
import com.alneren.android.pynoo.controllers.usercenter.AboutActivity;
import com.alneren.android.pynoo.controllers.usercenter.FeedbackActivity;
import com.alneren.android.pynoo.controllers.usercenter.ManageAddressActivity;
import com.alneren.android.pynoo.controllers.usercenter.MineQrCodeActivity;
import com.alneren.android.pynoo.controllers.usercenter.discount.DiscountActivity;
import com.alneren.android.pynoo.controllers.welcome.AgreeActivity;
import com.alneren.android.pynoo.controllers.workbench.friend.InviteRegisterActivity;
import com.alneren.android.pynoo.controllers.workbench.rechargephone.PhoneOrderActivity;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.utils.Pref;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user-centre tab, its header, badges, links, logout, QR code, about and feedback. */
public class UserCenterTest extends UserTestBase {

    @Test
    public void homeShowsShopOrderBadgesAndNewCouponDot() {
        openUserCenter();
        // The header shows the shop name, then a line break and the user name.
        waitFor(() -> text(tabs, R.id.tvShopName).startsWith("Green Valley Shop"));
        assertTrue(text(tabs, R.id.tvShopName).endsWith("\n" + USER));
        // The refund badge is the one waited for; the other counts are read only once it is
        // visible.
        waitFor(() -> tabs.findViewById(R.id.tvCountRefund).getVisibility() == View.VISIBLE);
        assertEquals("1", text(tabs, R.id.tvCountWaiting));
        assertEquals("1", text(tabs, R.id.tvCountSent));
        assertEquals("1", text(tabs, R.id.tvCountWaitCollect));
        assertEquals("3", text(tabs, R.id.tvCountRefund));

        // the workbench summary reports new coupons; back on the user centre the dot shows
        PynooApplication.getInstance().mNew_coupon_count = "2";
        // Setting the shared field does not redraw the dot, so the test switches to tab 0 and back
        // by the user-centre tag to make the tab read it again.
        TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(0);
        tabHost.setCurrentTabByTag(tabs.getString(R.string.user_center));
        // The pause lets the tab switch refresh the header before the dot is read.
        settle(200);
        View dot = tabs.findViewById(R.id.tvHasNewDiscountForUserCenter);
        assertEquals(View.VISIBLE, dot.getVisibility());
        drain(tabs);
        // Clicking the dot opens the coupon list, hides the dot and resets the shared count to the
        // string 0.
        clickView(dot);
        assertStarted(DiscountActivity.class, nextStarted(tabs));
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals("0", PynooApplication.getInstance().mNew_coupon_count);
    }

    @Test
    public void logoutClearsTheMemberAndOpensLogin() {
        openUserCenter();
        drain(tabs);
        click(tabs, R.id.tvUnLogin);
        // Logout asks first. After confirming, the member singleton's id is -1 and the stored
        // session id is empty.
        confirm();
        Intent login = nextStarted(tabs);
        assertStarted(MainActivity.class, login);
        // The login intent carries FLAG_ACTIVITY_CLEAR_TOP, and the tab activity finishes itself.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(-1, Member.getInstance(context).memberId);
        assertEquals("", Pref.getString("member.sessionId", context));
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void qrCodeOpensMyPromotionCode() throws Exception {
        openUserCenter();
        drain(tabs);
        click(tabs, R.id.ivScan);
        // The intent carries the address of the promotion picture as qrCodeUrl.
        Intent qr = waitStarted(tabs);
        assertStarted(MineQrCodeActivity.class, qr);
        assertEquals("http://img.shop.example/promotion/1.png", qr.getStringExtra("qrCodeUrl"));
        // the picture is a QR code of the member's link
        ImageView view = (ImageView) follow(qr).findViewById(R.id.ivQrCodeForMine);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        // The bitmap's ARGB pixels are copied into an int array, binarised and read with ZXing's
        // QR reader. The decoded text must be the member's invite link.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
        assertEquals("http://store.example/register?inviter=1", new QRCodeReader().decode(bits).getText());
    }

    @Test
    public void linksOpenTheirScreens() {
        openUserCenter();
        // ids and screens are parallel arrays: the link at index i must start the screen at index
        // i, checked in order with one nextStarted per click.
        int[] ids = {R.id.tvOrderRechargeForUserCenter, R.id.tvAddressManageForUserCenter, R.id.tvModifyPassWord,
                R.id.linearInviteForUserCenter, R.id.tv_yinsi, R.id.tvAboutForUserCenter, R.id.tvFeedbackForUserCenter};
        Class<?>[] screens = {PhoneOrderActivity.class, ManageAddressActivity.class, VerifyCodeActivity.class,
                InviteRegisterActivity.class, AgreeActivity.class, AboutActivity.class, FeedbackActivity.class};
        drain(tabs);
        for (int i = 0; i < ids.length; i++) {
            click(tabs, ids[i]);
            assertStarted(screens[i], nextStarted(tabs));
        }
        // The chat link dials the service number instead of opening a screen.
        click(tabs, R.id.tvchat);
        Intent call = nextStarted(tabs);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        // the stand-in update check finds no update
        click(tabs, R.id.tvUpdateForUserCenter);
        // The update check answers only with a toast and starts no activity.
        waitFor(() -> "This is the latest version".equals(lastToast()));
        assertNull(nextStarted(tabs));
    }

    @Test
    public void aboutShowsTheVersion() {
        login();
        AboutActivity about = start(AboutActivity.class, new Intent());
        assertEquals("Version 1.2", text(about, R.id.tvVersionForAbout));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        login();
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        // An empty advice is refused with a toast, and nothing reaches the store.
        click(feedback, R.id.tvCommitForFeedback);
        assertEquals(feedback.getString(R.string.toast_feedback_empty), lastToast());
        assertEquals(0, server.store.list("feedbacks").size());

        ((EditText) feedback.findViewById(R.id.etAdviceForFeedback)).setText("Please add a night mode");
        ((EditText) feedback.findViewById(R.id.etContactForFeedback)).setText("13800000001");
        click(feedback, R.id.tvCommitForFeedback);
        waitFor(feedback::isFinishing);
        JsonObject sent = server.store.list("feedbacks").get(0).getAsJsonObject();
        assertEquals("Please add a night mode", sent.get("advice").getAsString());
        assertEquals("13800000001", sent.get("contact").getAsString());
        // The stored nickname comes from the logged-in user, not from a form field.
        assertEquals(USER, sent.get("nickname").getAsString());
    }
}
