/*
 * Tests drive the login form MainActivity and the screens it leads to, always through the views:
 * typing into fields, clicking and reading toasts or dialogs. Robolectric does not open started
 * activities or deliver their results, so each test starts the next screen from the intent it
 * received and passes results back with receiveResult. Checks after a request wait with
 * waitStarted or waitDialog, and the server's store is read to confirm what it saved.
 */
package com.alneren.android.pynoo.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainActivity;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.forget.SetPWDActivity;
import com.alneren.android.pynoo.controllers.reg.BindInfoActivity;
import com.alneren.android.pynoo.controllers.reg.RegInfoActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ShortCutCreateShopActivity;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.UtilsMD5;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login form and the ways from it: forgotten password and registration. */
public class LoginTest extends CoreTestBase {

    /**
     * Every call builds a new, resumed form.
     */
    private MainActivity form() {
        return start(MainActivity.class, new Intent(context, MainActivity.class));
    }

    /**
     * Goes through the real fields and button; click idles the looper, so a local check's toast is
     * there at once, while server answers must be waited for.
     */
    private void logIn(MainActivity form, String user, String password) {
        type(form, R.id.etUserNameForLogin, user);
        type(form, R.id.etPasswordForLogin, password);
        click(form, R.id.tvLoginForLogin);
    }

    // Login
    @Test
    public void theSeededMemberLogsInToTheTabsAndIsKeptForTheNextStart() {
        MainActivity form = form();
        logIn(form, USER, PASSWORD);
        // The form finishes once the tab screen is started.
        waitStarted(MainTabActivity.class);
        assertTrue(form.isFinishing());
        // Both ids equal 1 only if the login answer was saved into Member and Shop.
        assertEquals(1, Member.getInstance(context).memberId);
        assertEquals(1, Shop.getInstance(context).shopId);
        assertTrue(Member.getInstance(context).autoLogin);
        assertEquals(PASSWORD, Member.getInstance(context).password);
        // The login also stores the app's version code under VersionCode.
        assertEquals(Constants.ShowCodeName, Pref.getString("VersionCode", context));
        assertEquals("1", Pref.getString("member_role", context));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheForm() {
        MainActivity form = form();
        // The checks run in order, empty user name first, then empty password; lastToast gives
        // only the latest toast, so each is read right after its click.
        logIn(form, "", "");
        assertEquals(context.getString(R.string.toast_input_username), lastToast());
        logIn(form, USER, "");
        assertEquals(context.getString(R.string.toast_input_login_password), lastToast());
        logIn(form, USER, "654321");
        // A wrong password passes the local checks and is refused by the server with a dialog.
        assertEquals("Wrong user name or password", message(waitDialog()));
        assertFalse(form.isFinishing());
        // No member was saved, so memberId stays at or below 0.
        assertTrue(Member.getInstance(context).memberId <= 0);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        MainActivity form = form();
        click(form, R.id.tvForgetPWDForLogin);
        // nextStarted gives the intent the link started, and the test builds that screen from it.
        com.alneren.android.pynoo.controllers.forget.VerifyCodeActivity verify = start(
                com.alneren.android.pynoo.controllers.forget.VerifyCodeActivity.class, nextStarted(form));
        // With no phone typed, the code button only shows a toast.
        click(verify, R.id.tvGetCodeForForgetVerifyCode);
        assertEquals(context.getString(R.string.toast_input_phone), lastToast());
        type(verify, R.id.etPhoneForForgetVerifyCode, "13800000001");
        click(verify, R.id.tvGetCodeForForgetVerifyCode);
        // Waits on the button turning disabled, not a fixed delay, since the code request is
        // answered on another thread.
        waitFor(() -> !verify.findViewById(R.id.tvGetCodeForForgetVerifyCode).isEnabled());
        click(verify, R.id.tvCommitForForgetVerifyCode);
        assertEquals(context.getString(R.string.toast_input_code), lastToast());
        // 123456 is the code the server accepts; aWrongSmsCodeIsRefused shows another one refused.
        type(verify, R.id.etCodeForForgetVerifyCode, "123456");
        click(verify, R.id.tvCommitForForgetVerifyCode);
        Intent setPwd = waitStarted(SetPWDActivity.class);
        assertEquals("13800000001", setPwd.getStringExtra("phone"));

        SetPWDActivity set = start(SetPWDActivity.class, setPwd);
        type(set, R.id.etPWDForForgetSetPWD, "abc123");
        // Different passwords are caught on the screen, before any request.
        type(set, R.id.etConfirmPWDForForgetSetPWD, "abc124");
        click(set, R.id.tvCommitForForgetSetPWD);
        assertEquals(context.getString(R.string.toast_two_password_not_same), lastToast());
        type(set, R.id.etConfirmPWDForForgetSetPWD, "abc123");
        click(set, R.id.tvCommitForForgetSetPWD);
        waitFor(set::isFinishing);
        assertEquals(1008, shadowOf(set).getResultCode());
        // The server stores the password as its MD5, so the new one is compared in that form.
        assertEquals(UtilsMD5.Md5("abc123"), server.store.find("members", "member_id", 1).get("password").getAsString());
        // The SetPWDActivity result is handed to VerifyCodeActivity by hand, and that screen
        // finishes on it.
        shadowOf(verify).receiveResult(setPwd, 1008, null);
        assertTrue(verify.isFinishing());

        // The form from the start of the test logs in with the new password, which shows the
        // change was saved.
        logIn(form, USER, "abc123");
        waitStarted(MainTabActivity.class);
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        // A bare intent is enough: the screen needs no extras from the form.
        com.alneren.android.pynoo.controllers.forget.VerifyCodeActivity verify = start(
                com.alneren.android.pynoo.controllers.forget.VerifyCodeActivity.class, new Intent());
        type(verify, R.id.etPhoneForForgetVerifyCode, "13800000001");
        click(verify, R.id.tvGetCodeForForgetVerifyCode);
        waitFor(() -> !verify.findViewById(R.id.tvGetCodeForForgetVerifyCode).isEnabled());
        type(verify, R.id.etCodeForForgetVerifyCode, "000000");
        click(verify, R.id.tvCommitForForgetVerifyCode);
        assertEquals("Wrong verification code", message(waitDialog()));
    }

    /** From the login form's register link to reg.VerifyCodeActivity with the code typed in. */
    private Intent registerPhone(MainActivity form, String phone) {
        click(form, R.id.tvRegisterForLogin);
        // The register link opens an AlertDialog asking for the phone.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etPhoneForRegPhone)).setText(phone);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent verifyIntent = waitStarted(com.alneren.android.pynoo.controllers.reg.VerifyCodeActivity.class);
        assertEquals(phone, verifyIntent.getStringExtra("phone"));
        return verifyIntent;
    }

    // a new member
    @Test
    public void aNewPhoneRegistersAMemberThatCanLogIn() {
        MainActivity form = form();
        Intent verifyIntent = registerPhone(form, "13900000009");
        com.alneren.android.pynoo.controllers.reg.VerifyCodeActivity verify = start(
                com.alneren.android.pynoo.controllers.reg.VerifyCodeActivity.class, verifyIntent);
        // The phone passed in the intent is shown on the code screen.
        assertEquals("13900000009", text(verify, R.id.tvPhoneForRegVerifyCode));
        click(verify, R.id.tvNextForRegVerifyCode);
        // Without a code the next button only shows a toast.
        assertEquals(context.getString(R.string.hint_input_message_code), lastToast());
        type(verify, R.id.etCodeForRegVerifyCode, "123456");
        click(verify, R.id.tvNextForRegVerifyCode);
        Intent infoIntent = waitStarted(RegInfoActivity.class);

        RegInfoActivity info = start(RegInfoActivity.class, infoIntent);
        type(info, R.id.etUserNameForRegInfo, "hillfarm");
        type(info, R.id.etPWDForRegInfo, "pass99");
        type(info, R.id.etConfirmPWDForRegInfo, "pass99");
        click(info, R.id.tvCommitForRegInfo);
        waitFor(info::isFinishing);
        // The new member is found in the server's store by its user name, with the registered
        // phone.
        JsonObject member = server.store.find("members", "username", "hillfarm");
        assertEquals("13900000009", member.get("mobile").getAsString());

        // Results go back up the chain, info to verify to form; each screen finishes or fills in
        // from the one below.
        shadowOf(verify).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(verify.isFinishing());
        shadowOf(form).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        // The form receives the new user name from the result, so only the password is typed.
        assertEquals("hillfarm", text(form, R.id.etUserNameForLogin));
        type(form, R.id.etPasswordForLogin, "pass99");
        click(form, R.id.tvLoginForLogin);
        // A new member without a shop lands on the shop creation screen, not the tabs.
        waitStarted(ShortCutCreateShopActivity.class);
    }

    // a customer account that gets an app login
    @Test
    public void aCustomersPhoneBindsThatAccountAndAWrongCodeIsRefused() {
        MainActivity form = form();
        com.alneren.android.pynoo.controllers.reg.VerifyCodeActivity verify = start(
                com.alneren.android.pynoo.controllers.reg.VerifyCodeActivity.class, registerPhone(form, "13800000301"));
        type(verify, R.id.etCodeForRegVerifyCode, "111111");
        click(verify, R.id.tvNextForRegVerifyCode);
        // The wrong code is refused with a dialog, dismissed so the next attempt starts from a
        // clear screen.
        MaterialDialog refused = waitDialog();
        assertEquals("Wrong verification code", message(refused));
        refused.dismiss();

        type(verify, R.id.etCodeForRegVerifyCode, "123456");
        click(verify, R.id.tvNextForRegVerifyCode);
        // A phone that belongs to a customer leads to BindInfoActivity with that customer's
        // member_id as a string extra.
        Intent bindIntent = waitStarted(BindInfoActivity.class);
        assertEquals("301", bindIntent.getStringExtra("member_id"));
        BindInfoActivity bind = start(BindInfoActivity.class, bindIntent);
        // The bind screen shows the customer's name from the server.
        assertEquals("Wang Farm Customer", text(bind, R.id.tvCustomerNameForBindInfo));
        type(bind, R.id.etUserNameForBindInfo, "wangfarm");
        type(bind, R.id.etPWDForBindInfo, "pass77");
        type(bind, R.id.etConfirmPWDForBindInfo, "pass77");
        click(bind, R.id.tvCommitForBindInfo);
        waitFor(bind::isFinishing);
        // Binding gives the existing member 301 a user name and adds no new member.
        assertEquals(301, server.store.find("members", "username", "wangfarm").get("member_id").getAsInt());

        logIn(form, "wangfarm", "pass77");
        // The bound account logs in from the same form, and having no shop it reaches shop
        // creation.
        waitStarted(ShortCutCreateShopActivity.class);
    }
}
