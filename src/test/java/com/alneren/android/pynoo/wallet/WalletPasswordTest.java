/*
 * Drives the wallet password screens the way a user would and checks both what each screen shows
 * and what the server's wallet then holds. Every test logs in first, then opens a screen by its
 * workbench link or by a direct intent. From there it reaches each next screen by following the
 * intent the previous one started, so it must wait until that intent exists. Local checks show as
 * toasts, while server refusals show as alert dialogs that must be confirmed before retrying.
 * Passwords and security answers are stored only as MD5 digests, so they are compared with md5 of
 * the typed text.
 */
package com.alneren.android.pynoo.wallet;

import android.content.Intent;
import android.widget.Spinner;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.workbench.wallet.CheckPassAnswerActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.ForgetPasswordCashActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.ModifySuccessActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.ModifyWithdrawPasswordActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.SetCashPassAnswerActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.SetPassForCashActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.SetWithdrawActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.VerifyActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.WalletMainActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.WalletMainNewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** First wallet password, security questions, changing and resetting the wallet password. */
public class WalletPasswordTest extends WalletTestBase {

    /**
     * Every wallet screen and server call needs a logged-in session, so this runs before each
     * test.
     */
    @Before
    public void logIn() {
        login();
    }

    private String pwd() {
        // Reads the stored digest of the wallet password, not the typed text, so callers compare
        // it with md5(...).
        return wallet().get("advance_pwd").getAsString();
    }

    private JsonObject question(int i) {
        // Returns the i-th stored question object with "question" and "answer" keys; JsonArray.get
        // throws if fewer were stored, which fails the test.
        return wallet().getAsJsonArray("protection").get(i).getAsJsonObject();
    }

    @Test
    public void firstWalletPasswordWithSecurityQuestions() {
        // Clearing both the password and the questions makes the wallet look unset. The main
        // screen then finishes and starts the first-password screen, which is followed below.
        wallet().addProperty("advance_pwd", "");
        wallet().add("protection", new JsonArray());
        WalletMainNewActivity main = openLink("walletmainnew", WalletMainNewActivity.class);
        // The main screen finishes instead of showing the wallet; waiting for that ensures it has
        // already started the next screen.
        waitFor(main::isFinishing);
        SetWithdrawActivity set = follow(main, SetWithdrawActivity.class);

        type(set, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDSetAC, "135790");
        type(set, R.id.etConfirmPWDForWorkBenchToolWalletWithdrawalPWDSetAC, "135790");
        type(set, R.id.etNameForWorkBenchToolWalletWithdrawalPWDSetAC, "Li Ming");
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDSetAC);
        // Password, confirmation and name alone are refused: at least one security question must
        // be chosen and answered.
        assertEquals(set.getString(R.string.toast_least_have_choice_answer), lastToast());

        // Two different questions are chosen; position 1 of the first spinner is the question
        // checked below as the stored first question.
        pick((Spinner) set.findViewById(R.id.Spinner01), 1);
        pick((Spinner) set.findViewById(R.id.Spinner02), 9);
        type(set, R.id.etAnswerOneWithdrawalPWDSetAC, "Grace");
        type(set, R.id.etAnswerTwoWithdrawalPWDSetAC, "Suzhou");
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDSetAC);
        // The screen finishes only after the server accepted, so the stored values can be read
        // from here on.
        waitFor(set::isFinishing);
        // The question is stored as its displayed text, but the password and both answers are
        // stored as digests.
        assertEquals(md5("135790"), pwd());
        assertEquals(set.getString(R.string.text_what_is_you_grandma), question(0).get("question").getAsString());
        assertEquals(md5("Grace"), question(0).get("answer").getAsString());
        assertEquals(md5("Suzhou"), question(1).get("answer").getAsString());
    }

    @Test
    public void passwordAndQuestionChecks() {
        // Opened directly rather than through the main screen, so the seeded wallet keeps its
        // password and the server refuses at the end.
        SetWithdrawActivity set = open(SetWithdrawActivity.class, new Intent(context, SetWithdrawActivity.class));
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDSetAC);
        // The checks run in a fixed order (empty, mismatch, length), so each step fixes only the
        // field just reported.
        assertEquals(set.getString(R.string.toast_input_cash_password), lastToast());
        type(set, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDSetAC, "13579");
        type(set, R.id.etConfirmPWDForWorkBenchToolWalletWithdrawalPWDSetAC, "13578");
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDSetAC);
        assertEquals(set.getString(R.string.toast_input_two_password_not_same), lastToast());
        // Making the two fields match leaves "13579", five digits, so the next refusal is the
        // six-digit minimum.
        type(set, R.id.etConfirmPWDForWorkBenchToolWalletWithdrawalPWDSetAC, "13579");
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDSetAC);
        assertEquals(set.getString(R.string.toast_input_pass_length_min_six), lastToast());

        type(set, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDSetAC, "135790");
        type(set, R.id.etConfirmPWDForWorkBenchToolWalletWithdrawalPWDSetAC, "135790");
        // An answer typed for the third question while only the first spinner has a choice is
        // refused before any duplicate check.
        type(set, R.id.etAnswerThreeWithdrawalPWDSetAC, "Grace");
        pick((Spinner) set.findViewById(R.id.Spinner01), 1);
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDSetAC);
        assertEquals(set.getString(R.string.toast_please_choice_answer), lastToast());
        // Spinner03 at position 1 now equals Spinner01, so the same question is chosen twice and
        // refused; position 2 below makes them distinct.
        pick((Spinner) set.findViewById(R.id.Spinner03), 1);
        type(set, R.id.etAnswerOneWithdrawalPWDSetAC, "Anna");
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDSetAC);
        assertEquals(set.getString(R.string.toast_please_check_same_answer), lastToast());

        // The seeded wallet already has a password: the server refuses a second first one.
        pick((Spinner) set.findViewById(R.id.Spinner03), 2);
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDSetAC);
        // This refusal comes from the server, not a local check, and the stored password stays the
        // digest of the seeded one.
        assertEquals("The wallet password is already set", waitForAlert());
        assertEquals(md5(WALLET_PWD), pwd());
    }

    @Test
    public void setSecurityQuestionsWithTheWalletPassword() {
        // Emptying only the questions leaves the password set, so the main screen finishes and
        // starts the question screen instead.
        wallet().add("protection", new JsonArray());
        WalletMainActivity main = openLink("walletmain", WalletMainActivity.class);
        waitFor(main::isFinishing);
        SetCashPassAnswerActivity set = follow(main, SetCashPassAnswerActivity.class);

        pick((Spinner) set.findViewById(R.id.Spinner01ForWorkBenchToolWalletSetPassAnswer), 3);
        // A chosen question without an answer is refused locally before the password is sent.
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalSetPassAnswer);
        assertEquals(set.getString(R.string.toast_least_input_amswer), lastToast());
        type(set, R.id.etAnswerOneWithdrawalSetPassAnswer, "Spirited Away");
        // "000000" passes the local checks, but the server refuses it. The alert is confirmed so
        // that it no longer counts as showing.
        type(set, R.id.edCashPassForWorkBenchToolWalletSetPassAnswer, "000000");
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalSetPassAnswer);
        assertEquals("Wrong wallet password", waitForAlert());
        confirm(alert());

        type(set, R.id.edCashPassForWorkBenchToolWalletSetPassAnswer, WALLET_PWD);
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalSetPassAnswer);
        waitFor(set::isFinishing);
        // Spinner position 3 corresponds to the question text checked here.
        assertEquals(set.getString(R.string.text_what_is_you_best_movie), question(0).get("question").getAsString());
        assertEquals(md5("Spirited Away"), question(0).get("answer").getAsString());
    }

    @Test
    public void changeTheWalletPasswordAndTheNewOneIsChecked() {
        WalletMainNewActivity main = openLink("walletmainnew", WalletMainNewActivity.class);
        // The menu item starts the change screen; follow opens it with the intent that was built.
        shadowOf(main).clickMenuItem(R.id.modify_pass_wallet);
        ModifyWithdrawPasswordActivity modify = follow(main, ModifyWithdrawPasswordActivity.class);

        // The current-password field gets a wrong value, but the five-digit new password is
        // refused locally before anything reaches the server.
        type(modify, R.id.etCodeForWorkBenchToolWalletWithdrawalPWDModify, "000000");
        type(modify, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDModify, "13579");
        type(modify, R.id.etConfirmPWDForWorkBenchToolWalletWithdrawalPWDModify, "13579");
        click(modify, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDModify);
        assertEquals(modify.getString(R.string.toast_input_pass_length_min_six), lastToast());
        type(modify, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDModify, "135790");
        type(modify, R.id.etConfirmPWDForWorkBenchToolWalletWithdrawalPWDModify, "135790");
        click(modify, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDModify);
        // With a valid new password the request is sent, and the server rejects the current one.
        assertEquals("The current wallet password is wrong", waitForAlert());
        confirm(alert());

        // Only the current-password field is corrected; the new-password fields still hold
        // "135790".
        type(modify, R.id.etCodeForWorkBenchToolWalletWithdrawalPWDModify, WALLET_PWD);
        click(modify, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDModify);
        waitFor(modify::isFinishing);
        // On success the change screen finishes and starts the success screen.
        assertEquals(ModifySuccessActivity.class.getName(), nextStarted(modify).getComponent().getClassName());
        assertEquals(md5("135790"), pwd());

        // The verify screen checks a typed password against the server: the seeded one is now
        // wrong and only the new one is accepted, proving the change was stored.
        VerifyActivity verify = open(VerifyActivity.class, new Intent(context, VerifyActivity.class));
        type(verify, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDVerify, WALLET_PWD);
        click(verify, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDVerify);
        assertEquals("Wrong wallet password", waitForAlert());
        confirm(alert());
        type(verify, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDVerify, "135790");
        click(verify, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDVerify);
        waitFor(verify::isFinishing);
        // After the right password the verify screen finishes with result code 1029.
        assertEquals(1029, resultCode(verify));
    }

    @Test
    public void resetAForgottenPasswordBySmsCodeAndSecurityQuestion() {
        WalletMainActivity main = openLink("walletmain", WalletMainActivity.class);
        // Waits until the main screen shows its loaded balance before using its menu.
        waitFor(() -> "500.00".equals(text(main, R.id.tvAvailableForWorkBenchToolWalletMain)));
        shadowOf(main).clickMenuItem(R.id.forget_pass_wallet);
        ForgetPasswordCashActivity forget = follow(main, ForgetPasswordCashActivity.class);

        // Requesting a code makes the server record "sms_code" in the wallet and disables the
        // button; both are awaited before typing.
        click(forget, R.id.tvGetCodeForWorkBenchToolWalletWithdrawalPWDForget);
        waitFor(() -> wallet().has("sms_code"));
        waitFor(() -> !forget.findViewById(R.id.tvGetCodeForWorkBenchToolWalletWithdrawalPWDForget).isEnabled());
        // "000000" is not the sent code, so the server answers with an alert.
        type(forget, R.id.etCodeForWorkBenchToolWalletWithdrawalPWDForget, "000000");
        click(forget, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDForget);
        assertEquals("Wrong verification code", waitForAlert());
        confirm(alert());
        type(forget, R.id.etCodeForWorkBenchToolWalletWithdrawalPWDForget, "123456"); // the one SMS code
        click(forget, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDForget);
        // The check screen starts only after the server accepts the code, so the test waits for
        // that intent before following it.
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        CheckPassAnswerActivity check = follow(forget, CheckPassAnswerActivity.class);
        // The check screen shows the seeded security question; "Shanghai" is a wrong answer and
        // ANSWER is the seeded one.
        assertEquals("Which city do you like best?", text(check, R.id.tvPWDForWorkBenchToolWalletWithdrawalPWDCheckPassAnswer));

        type(check, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDCheckPassAnswer, "Shanghai");
        click(check, R.id.tvCommitForWorkBenchToolWalletWithdrawalCheckPassAnswer);
        assertEquals("Wrong answer", waitForAlert());
        confirm(alert());
        type(check, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDCheckPassAnswer, ANSWER);
        click(check, R.id.tvCommitForWorkBenchToolWalletWithdrawalCheckPassAnswer);
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        SetPassForCashActivity set = follow(check, SetPassForCashActivity.class);

        type(set, R.id.etPWDOneForWorkBenchToolWalletWithdrawalPWDForgetSet, "135790");
        // The two fields differ in the last digit, which is refused locally with the re-enter
        // hint.
        type(set, R.id.etPWDTwoForWorkBenchToolWalletWithdrawalPWDForgetSet, "135791");
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalForgetSet);
        assertEquals(set.getString(R.string.hint_input_again), lastToast());
        type(set, R.id.etPWDTwoForWorkBenchToolWalletWithdrawalPWDForgetSet, "135790");
        click(set, R.id.tvCommitForWorkBenchToolWalletWithdrawalForgetSet);
        waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(ModifySuccessActivity.class.getName(), nextStarted(set).getComponent().getClassName());
        assertEquals(md5("135790"), pwd());
        // A completed reset also removes the recorded SMS code from the wallet.
        assertFalse(wallet().has("sms_code"));
    }
}
