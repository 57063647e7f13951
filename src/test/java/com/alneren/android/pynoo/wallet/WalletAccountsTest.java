/*
 * Tests of the payout-account screens against the fake server. Each test logs in and then drives
 * the screens by clicks, typed text and the intents they start, feeding results back with
 * receiveResult where a screen waits for one. The seeded wallet holds an Alipay account and a bank
 * card. Tests that need another starting point change it through wallet() before opening a screen.
 * Every change is checked twice: on screen, and in the stored alipay() and bank() entries
 * afterwards.
 */
package com.alneren.android.pynoo.wallet;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.usercenter.local.LocationActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.AccountManageActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.AddAlipayAccountActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.AddBankAccountActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.BankNumberQueryActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.BindAlipayInfoActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.BindBankCardAccountActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.BindBankCardInfoActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.BindModifyAlipayInfoActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.BindModifyBankCardInfoActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.InputPassDialog;
import com.alneren.android.pynoo.controllers.workbench.wallet.VerifyActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.WalletMainActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.WalletMainNewActivity;
import com.alneren.android.pynoo.models.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payout accounts, the Alipay and bank card forms, card lookup, and the bound-account screens. */
public class WalletAccountsTest extends WalletTestBase {

    /**
     * Runs before each test, so every screen opens for a logged-in user.
     */
    @Before
    public void logIn() {
        login();
    }

    /** The account management screen as the new overview opens it, with its list loaded. */
    private AccountManageActivity openAccounts(int expected) {
        // The account manager is reached by clicking through the new wallet overview, as a user
        // would, and not by starting it directly.
        WalletMainNewActivity main = openLink("walletmainnew", WalletMainNewActivity.class);
        click(main, R.id.tvCashManageForWorkBenchToolWalletMain);
        AccountManageActivity manage = follow(main, AccountManageActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.lvAccountsForAccountManage);
        // Rows load from the server after the screen opens, so the wait is on the row count.
        // Callers pass 2 when both accounts are seeded and 1 when one was removed from the store.
        waitFor(() -> list.getAdapter().getCount() == expected);
        return manage;
    }

    /** Taps a row and picks an entry of its option list (0 modify, 1 remove). */
    private static void choose(AccountManageActivity manage, int row, int option) {
        ListView list = (ListView) manage.findViewById(R.id.lvAccountsForAccountManage);
        // No row view is passed here, unlike clickItem in UserTestBase, so only the position and
        // id reach the list's listener.
        list.performItemClick(null, row, row);
        // The row click opens an option list as an AlertDialog, and clickOnItem picks an entry by
        // its index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    private static String label(AccountManageActivity manage, int row) {
        ListView list = (ListView) manage.findViewById(R.id.lvAccountsForAccountManage);
        // Builds a fresh row view from the adapter to read its label, so the list need not be laid
        // out.
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.tvAccountForAccountManageItem)).getText().toString();
    }

    @Test
    public void manageAccountsListsAndRemovesWithThePassword() {
        AccountManageActivity manage = openAccounts(2);
        // The Alipay row shows the account in brackets; the bank row shows the bank name and the
        // card's last four digits.
        assertEquals("Alipay (liming@example.com)", label(manage, 0));
        assertEquals("China Construction Bank (ending in 0123)", label(manage, 1));

        // Row 1 is the bank card, and option 1 removes it; removal asks for the wallet password in
        // an InputPassDialog.
        choose(manage, 1, 1);
        EditText pwd = (EditText) showing(InputPassDialog.class).findViewById(R.id.etPassForPassDialog);
        pwd.setText("111111");
        pressEnter(pwd);
        assertEquals("Wrong wallet password", waitForAlert());
        // The error alert is dismissed before the second try. The same field is typed into again,
        // which shows the password dialog stays open after a wrong password.
        confirm(alert());
        pwd.setText(WALLET_PWD);
        pressEnter(pwd);
        ListView list = (ListView) manage.findViewById(R.id.lvAccountsForAccountManage);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // After removal the stored bank entry is gone, so bank() returns null.
        assertNull(bank());

        click(manage, R.id.tvAddBankForAccountManage);
        // nextStarted is read without waiting, so the add-bank button starts the card-lookup
        // screen at once.
        assertEquals(BankNumberQueryActivity.class.getName(), nextStarted(manage).getComponent().getClassName());
    }

    @Test
    public void addAndEditTheAlipayAccountFromAccountManagement() {
        // With the Alipay entry removed, only the bank row is listed and the add form starts with
        // no account.
        wallet().remove("alipay");
        AccountManageActivity manage = openAccounts(1);
        click(manage, R.id.tvAddAlipayForAccountManage);
        // The form is started for a result; this intent is kept so receiveResult below can answer
        // that same request.
        Intent started = shadowOf(manage).getNextStartedActivityForResult().intent;
        AddAlipayAccountActivity add = open(AddAlipayAccountActivity.class, started);
        // The form fills the real name from the server, so the test waits for it before typing.
        waitFor(() -> "Li Ming".equals(text(add, R.id.etRealNameForAddAlipayAccount)));
        type(add, R.id.etAlipayAccountForAddAlipayAccount, "12345");
        click(add, R.id.tvCommitForAddAlipayAccount);
        // Five characters fail the account-length check with a toast and no request; the eleven
        // characters typed next pass it.
        assertEquals(add.getString(R.string.toast_account_length_wrong), lastToast());
        type(add, R.id.etAlipayAccountForAddAlipayAccount, "13900001111");
        click(add, R.id.tvCommitForAddAlipayAccount);
        waitFor(add::isFinishing);
        assertEquals(1099, resultCode(add));
        // The stored key is spelled "ailpay_id", and the assertions use it as it stands.
        assertEquals("13900001111", alipay().get("ailpay_id").getAsString());

        // Feeding the form's result code back makes the screen reload; its list then goes from one
        // row to two.
        shadowOf(manage).receiveResult(started, 1099, null);
        ListView list = (ListView) manage.findViewById(R.id.lvAccountsForAccountManage);
        waitFor(() -> list.getAdapter().getCount() == 2);
        choose(manage, 0, 0);
        Intent modify = nextStarted(manage);
        // The modify option hands the chosen account to the form as a Serializable Accounts extra
        // named "account".
        assertEquals("13900001111", ((Accounts) modify.getSerializableExtra("account")).getAccount_id());
        AddAlipayAccountActivity edit = open(AddAlipayAccountActivity.class, modify);
        // When editing, the real name is shown masked, with its first character replaced by "*",
        // and the field is disabled.
        assertEquals("*i Ming", text(edit, R.id.etRealNameForAddAlipayAccount));
        assertFalse(edit.findViewById(R.id.etRealNameForAddAlipayAccount).isEnabled());
        type(edit, R.id.etAlipayAccountForAddAlipayAccount, "ming@example.com");
        click(edit, R.id.tvCommitForAddAlipayAccount);
        waitFor(edit::isFinishing);
        assertEquals("ming@example.com", alipay().get("ailpay_id").getAsString());
        // The stored name stays unmasked, so the masked text shown in the disabled field is not
        // what gets saved.
        assertEquals("Li Ming", alipay().get("name").getAsString());
    }

    @Test
    public void editTheBankCardKeepsTheRealHolderName() {
        AccountManageActivity manage = openAccounts(2);
        choose(manage, 1, 0);
        AddBankAccountActivity edit = follow(manage, AddBankAccountActivity.class);
        Spinner banks = (Spinner) edit.findViewById(R.id.sprBankNameForAddBank);
        // The bank list arrives after the screen opens, so the adapter may still be null; the null
        // check comes before the count of four banks.
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 4);
        assertEquals("China Construction Bank", banks.getSelectedItem());
        assertEquals("*i Ming", text(edit, R.id.etUserNameForAddBank));

        type(edit, R.id.etBankNumberForAddBank, "62170012345");
        click(edit, R.id.tvCommitForAddBank);
        // An 11-digit number is rejected with a toast; the 19-digit number typed next is accepted.
        assertEquals(edit.getString(R.string.toast_input_bank_cart_bit_wrong), lastToast());
        type(edit, R.id.etBankNumberForAddBank, "6217001234567890999");
        type(edit, R.id.etBankOpenForAddBank, "Wulin branch");
        click(edit, R.id.tvCommitForAddBank);
        waitFor(edit::isFinishing);
        assertEquals(1099, resultCode(edit));
        assertEquals("6217001234567890999", bank().get("bank_id").getAsString());
        assertEquals("Wulin branch", bank().get("open_bank_name").getAsString());
        // The shown name is masked, but the saved holder name is still the full real name.
        assertEquals("Li Ming", bank().get("name").getAsString());
    }

    @Test
    public void addABankCardWithTheCityPicked() {
        // With the bank entry removed, the form opens blank except for the prefilled real name.
        wallet().remove("bank");
        AddBankAccountActivity add = open(AddBankAccountActivity.class, new Intent(context, AddBankAccountActivity.class));
        Spinner banks = (Spinner) add.findViewById(R.id.sprBankNameForAddBank);
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 4);
        waitFor(() -> "Li Ming".equals(text(add, R.id.etUserNameForAddBank)));
        click(add, R.id.tvCommitForAddBank);
        // Committing with no opening city is the first check to fail, before the card number and
        // branch are looked at.
        assertEquals(add.getString(R.string.toast_open_city_null), lastToast());

        // The city field opens its picker on a touch-down, so a raw ACTION_DOWN event at (0, 0) is
        // dispatched rather than a click.
        add.findViewById(R.id.etOpenCityForAddBank).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
                android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent picker = nextStarted(add);
        assertEquals(LocationActivity.class.getName(), picker.getComponent().getClassName());
        // getBooleanExtra defaults to false, so this check also fails if the extra is missing.
        assertTrue(picker.getBooleanExtra("isWriteBankInfo", false));
        // Answers the picker's request with result code 1057 and a "city" extra, as the picker
        // would.
        shadowOf(add).receiveResult(picker, 1057, new Intent().putExtra("city", "Ningbo"));

        // Entry 2 of the four banks is the one expected in the stored bank_name below.
        pick(banks, 2);
        type(add, R.id.etBankOpenForAddBank, "Harbour branch");
        type(add, R.id.etBankNumberForAddBank, "6216610000111122");
        click(add, R.id.tvCommitForAddBank);
        waitFor(add::isFinishing);
        assertEquals("Bank of China", bank().get("bank_name").getAsString());
        assertEquals("Ningbo", bank().get("open_bank_city").getAsString());
        assertEquals("Li Ming", bank().get("name").getAsString());
    }

    @Test
    public void bindACardByItsNumber() {
        AccountManageActivity manage = openAccounts(2);
        click(manage, R.id.tvAddBankForAccountManage);
        BankNumberQueryActivity query = follow(manage, BankNumberQueryActivity.class);
        // Eight digits fail the length check with a toast; the next number has a valid length but
        // the server does not recognise it.
        type(query, R.id.etBankNumberForBankNumberQuery, "62220212");
        click(query, R.id.tvCommitForBankNumberQuery);
        assertEquals(query.getString(R.string.toast_input_bank_cart_bit_wrong), lastToast());
        type(query, R.id.etBankNumberForBankNumberQuery, "9999000011112222");
        click(query, R.id.tvCommitForBankNumberQuery);
        assertEquals("The card number is not recognised", waitForAlert());
        confirm(alert());

        type(query, R.id.etBankNumberForBankNumberQuery, "6222021234567890");
        click(query, R.id.tvCommitForBankNumberQuery);
        // The lookup is a server round trip, so the test waits until the bind screen has been
        // started before following it.
        waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
        BindBankCardAccountActivity bind = follow(query, BindBankCardAccountActivity.class);
        assertEquals("Industrial and Commercial Bank of China", text(bind, R.id.tvBankNameForBindBankCart));
        // The bind screen shows the bank and city that the lookup returned for this card number,
        // together with the real name.
        assertEquals("Hangzhou", text(bind, R.id.etOpenCityForBindBankCart));
        assertEquals("Li Ming", text(bind, R.id.etRealNameForBindBankCart));
        type(bind, R.id.etOpenBankForBindBankCart, "West Lake branch");
        click(bind, R.id.tvCommitForBindBankCart);
        waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Intent back = nextStarted(bind);
        assertEquals(AccountManageActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings the existing account manager back and closes the screens
        // above it, rather than stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("6222021234567890", bank().get("bank_id").getAsString());
        assertEquals("West Lake branch", bank().get("open_bank_name").getAsString());
    }

    /** Passes the wallet-password check the way the bound-account screens ask for it. */
    private void verify(android.app.Activity from) {
        // Both bound-account screens start VerifyActivity for a result before they open their
        // modify form.
        VerifyActivity verify = follow(from, VerifyActivity.class);
        type(verify, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDVerify, WALLET_PWD);
        click(verify, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDVerify);
        waitFor(verify::isFinishing);
        assertEquals(1029, resultCode(verify));
        // The screen that asked is answered with result code 1029. A fresh intent naming
        // VerifyActivity stands for the one it started, since Robolectric pairs results by the
        // intent's filter, which ignores extras.
        shadowOf(from).receiveResult(new Intent(from, VerifyActivity.class), 1029, new Intent());
    }

    @Test
    public void changeTheBoundAlipayAccountAfterThePasswordCheck() {
        WalletMainActivity main = openLink("walletmain", WalletMainActivity.class);
        // The overview's balance text marks that its data has loaded, so the bind links are
        // clicked only after that.
        waitFor(() -> "500.00".equals(text(main, R.id.tvAvailableForWorkBenchToolWalletMain)));
        click(main, R.id.tvBindByAlipayForWorkBenchToolWalletMain);
        BindAlipayInfoActivity info = follow(main, BindAlipayInfoActivity.class);
        // The account is masked for display: with six characters before the "@", the first three
        // are kept, followed by three asterisks, and the domain is shown in full.
        waitFor(() -> "lim***@example.com".equals(text(info, R.id.tvAccountCodeForWorkBenchToolWalletBindAlipayInfo)));
        assertEquals("*i Ming", text(info, R.id.tvAccountNameForWorkBenchToolWalletBindAlipayInfo));

        click(info, R.id.tvModifyForWorkBenchToolWalletBindAlipayInfo);
        verify(info);
        BindModifyAlipayInfoActivity modify = follow(info, BindModifyAlipayInfoActivity.class);
        // After the password check, the modify form shows the full account, not the masked one.
        assertEquals("liming@example.com", text(modify, R.id.etAccountCodeForWorkBenchToolWalletBindModifyAlipayInfo));
        type(modify, R.id.etAccountCodeForWorkBenchToolWalletBindModifyAlipayInfo, "li.ming@example.org");
        click(modify, R.id.tvCommitForWorkBenchToolWalletBindModifyAlipayInfo);
        waitFor(modify::isFinishing);
        assertEquals(1030, resultCode(modify));
        assertEquals("li.ming@example.org", alipay().get("ailpay_id").getAsString());
        // Only the account changes; the stored real name is left as it was.
        assertEquals("Li Ming", alipay().get("name").getAsString());

        // fewer than three characters before the "@" are shown as they are
        alipay().addProperty("ailpay_id", "li@example.com");
        click(main, R.id.tvBindByAlipayForWorkBenchToolWalletMain);
        BindAlipayInfoActivity shortName = follow(main, BindAlipayInfoActivity.class);
        // The same link is clicked again on the main screen still open, so the info screen reloads
        // and applies the masking rule to the edited store value.
        waitFor(() -> "li@example.com".equals(text(shortName, R.id.tvAccountCodeForWorkBenchToolWalletBindAlipayInfo)));
    }

    @Test
    public void changeTheBoundBankCardAfterThePasswordCheck() {
        WalletMainActivity main = openLink("walletmain", WalletMainActivity.class);
        waitFor(() -> "500.00".equals(text(main, R.id.tvAvailableForWorkBenchToolWalletMain)));
        click(main, R.id.tvBindByBankCardForWorkBenchToolWalletMain);
        BindBankCardInfoActivity info = follow(main, BindBankCardInfoActivity.class);
        // The bank card info shows only the last four digits of the card.
        waitFor(() -> "0123".equals(text(info, R.id.tvAccountCodeForWorkBenchToolWalletBindBankCardInfo)));
        assertEquals("Zhongshan Road branch", text(info, R.id.tvOpenBankForWorkBenchToolWalletBindBankCardInfo));

        click(info, R.id.tvModifyForWorkBenchToolWalletBindBankCardInfo);
        verify(info);
        BindModifyBankCardInfoActivity modify = follow(info, BindModifyBankCardInfoActivity.class);
        Spinner banks = (Spinner) modify.findViewById(R.id.sprBankNameForWorkBenchToolWalletBindModifyBankCardInfo);
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 4);
        assertEquals("Li Ming", text(modify, R.id.etAccountNameForWorkBenchToolWalletBindModifyBankCardInfo));
        // Fifteen digits are rejected and sixteen accepted, with the same toast as the other bank
        // forms.
        type(modify, R.id.etAccountCodeForWorkBenchToolWalletBindModifyBankCardInfo, "621700987654321");
        click(modify, R.id.tvCommitForWorkBenchToolWalletBindModifyBankCardInfo);
        assertEquals(modify.getString(R.string.toast_input_bank_cart_bit_wrong), lastToast());
        type(modify, R.id.etAccountCodeForWorkBenchToolWalletBindModifyBankCardInfo, "6217009876543210");
        click(modify, R.id.tvCommitForWorkBenchToolWalletBindModifyBankCardInfo);
        waitFor(modify::isFinishing);
        assertEquals(1031, resultCode(modify));
        // Besides result code 1031, the result intent carries the bank name in a "bank" extra.
        assertEquals("China Construction Bank", shadowOf(modify).getResultIntent().getStringExtra("bank"));
        assertEquals("6217009876543210", bank().get("bank_id").getAsString());
        assertEquals("Li Ming", bank().get("name").getAsString());
    }

    @Test
    public void aWrongWalletPasswordStopsTheChange() {
        Intent intent = new Intent(context, VerifyActivity.class);
        intent.putExtra("mobile", "13800000001");
        VerifyActivity verify = open(VerifyActivity.class, intent);
        // An empty password fails with a toast, before any request is made.
        click(verify, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDVerify);
        assertEquals(verify.getString(R.string.toast_input_cash_password), lastToast());
        type(verify, R.id.etPWDForWorkBenchToolWalletWithdrawalPWDVerify, "135790");
        click(verify, R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDVerify);
        assertEquals("Wrong wallet password", waitForAlert());
        // A wrong password leaves the screen open for another try, and its result code is not the
        // 1029 that a passed check sets in verify above.
        assertFalse(verify.isFinishing());
        assertEquals(1, resultCode(verify));
    }
}
