/*
 * Tests of the wallet's money flows against the fake server: the two overviews, top-up, the new
 * and the classic withdrawal, the trade list and shared-sales earnings. Each test logs in, opens
 * an overview through openLink, follows the screens it starts and checks both what they show and
 * what the server store holds afterwards. The seeded wallet holds 500 and two payout accounts,
 * Alipay and a bank card. Tests that need another starting point change the stored wallet before
 * opening the screen. Amounts are compared to the store through balance() with a tolerance of
 * 0.001.
 */
package com.alneren.android.pynoo.wallet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.usercenter.PurchaseDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.OrderListDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.rechargephone.PhoneTradeActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.CashInputPassDialog;
import com.alneren.android.pynoo.controllers.workbench.wallet.CashMoneyActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.ChairShopDivideActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.SetCashPassAnswerActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.SetWithdrawActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.TopUpActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.TradeDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.WalletMainActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.WalletMainNewActivity;
import com.alneren.android.pynoo.controllers.workbench.wallet.WithdrawalInputAmountActivity;
import com.google.gson.JsonArray;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The two wallet overviews, top-up, both withdrawals, trades and shared-sales earnings. */
public class WalletMoneyTest extends WalletTestBase {

    /**
     * Runs before each test, so every wallet screen opens for a logged-in user.
     */
    @Before
    public void logIn() {
        login();
    }

    private double balance() {
        // Reads the number the server booked, not the text a screen shows, so money checks see the
        // stored effect.
        return wallet().get("balance").getAsDouble();
    }

    /** Lays a recycler out so its rows are bound, and returns the row views. */
    private static RecyclerView laidOut(UltimateRecyclerView view) {
        // The existing comment below already covers the animator. This helper matches rows() in
        // UserTestBase, but its 1920-pixel height lays out fewer rows; that is still enough for
        // the first three rows read here.
        RecyclerView rv = view.mRecyclerView;
        rv.setItemAnimator(null); // the forced layout below must not meet a running item animation
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void classicOverviewShowsBalanceAndBindingsAndOpensWithdrawal() {
        WalletMainActivity main = openLink("walletmain", WalletMainActivity.class);
        waitFor(() -> "500.00".equals(text(main, R.id.tvAvailableForWorkBenchToolWalletMain)));
        // With both accounts seeded, both status labels show the text_bind string.
        assertEquals(main.getString(R.string.text_bind), text(main, R.id.tvAlipayStatusForWorkBenchToolWalletMain));
        assertEquals(main.getString(R.string.text_bind), text(main, R.id.tvBankCardStatusForWorkBenchToolWalletMain));

        click(main, R.id.linearWithdrawalByBankCardForWorkBenchToolWalletMain);
        Intent intent = nextStarted(main);
        assertEquals(WithdrawalInputAmountActivity.class.getName(), intent.getComponent().getClassName());
        // The classic withdrawal learns its payout type and the user's mobile from these extras.
        assertEquals("bankcard", intent.getStringExtra("type"));
        assertEquals("13800000001", intent.getStringExtra("mobile"));
    }

    @Test
    public void withoutWalletPasswordTheClassicOverviewSendsToItsSetup() {
        // An empty advance_pwd counts as no wallet password: the overview finishes itself and
        // starts the password setup instead of staying open.
        wallet().addProperty("advance_pwd", "");
        WalletMainActivity main = openLink("walletmain", WalletMainActivity.class);
        waitFor(main::isFinishing);
        assertEquals(SetWithdrawActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void newOverviewShowsBalanceAndOpensWithdrawalWithIt() {
        wallet().addProperty("freeze", 12.5);
        WalletMainNewActivity main = openLink("walletmainnew", WalletMainNewActivity.class);
        waitFor(() -> "500.00".equals(text(main, R.id.tvAvailableForWorkBenchToolWalletMain)));
        // The stored freeze of 12.5 is shown with two decimals as "12.50".
        assertEquals("12.50", text(main, R.id.tvFreezeForWorkBenchToolWalletMain));

        click(main, R.id.tvCashDoForWorkBenchToolWalletMain);
        Intent intent = nextStarted(main);
        assertEquals(CashMoneyActivity.class.getName(), intent.getComponent().getClassName());
        // The balance reaches the withdrawal as its formatted text, not as a number.
        assertEquals("500.00", intent.getStringExtra("money"));
    }

    @Test
    public void withoutSecurityQuestionsTheNewOverviewSendsToThem() {
        // An empty protection array counts as no security questions, so the new overview finishes
        // and sends the user to set them.
        wallet().add("protection", new JsonArray());
        WalletMainNewActivity main = openLink("walletmainnew", WalletMainNewActivity.class);
        waitFor(main::isFinishing);
        assertEquals(SetCashPassAnswerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void topUpMakesAnOrderAndTheUnpaidAlipayPaymentLeavesTheBalance() {
        WalletMainActivity main = openLink("walletmain", WalletMainActivity.class);
        click(main, R.id.tvTopUpForWorkBenchToolWalletMain);
        TopUpActivity topUp = follow(main, TopUpActivity.class);

        click(topUp, R.id.tvCommitForWorkBenchToolWalletTopUp);
        // The amount is checked before the payment method, and each check gives a toast without
        // any request.
        assertEquals(topUp.getString(R.string.toast_input_money), lastToast());
        type(topUp, R.id.etAmountForWorkBenchToolWalletTopUp, "100");
        click(topUp, R.id.tvCommitForWorkBenchToolWalletTopUp);
        assertEquals(topUp.getString(R.string.toast_choice_way), lastToast());

        ((RadioButton) topUp.findViewById(R.id.rbnTopUpByAlipayForWorkBenchToolWalletTopUp)).setChecked(true);
        // With Alipay chosen, the commit creates the order, the payment ends unpaid, and the
        // screen finishes with result code 1018 and the toast checked below.
        click(topUp, R.id.tvCommitForWorkBenchToolWalletTopUp);
        waitFor(topUp::isFinishing);
        assertEquals(1018, resultCode(topUp));
        assertEquals("支付已取消", lastToast());
        // The top-up is stored with its amount formatted to two places and status unpaid, and the
        // balance stays at 500.
        assertEquals("100.00", server.store.list("wallet_topups").get(0).getAsJsonObject().get("amount").getAsString());
        assertEquals("unpaid", server.store.list("wallet_topups").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals(500.0, balance(), 0.001);
    }

    /** Opens the cash withdrawal as the new overview does and waits for its payout accounts. */
    private CashMoneyActivity openCashMoney() {
        WalletMainNewActivity main = openLink("walletmainnew", WalletMainNewActivity.class);
        waitFor(() -> "500.00".equals(text(main, R.id.tvAvailableForWorkBenchToolWalletMain)));
        click(main, R.id.tvCashDoForWorkBenchToolWalletMain);
        CashMoneyActivity cash = follow(main, CashMoneyActivity.class);
        Spinner accounts = (Spinner) cash.findViewById(R.id.sprBankNameForCashMoney);
        // The accounts arrive after the screen opens; a count of 2 means both seeded accounts are
        // listed, Alipay at 0 and the bank card at 1.
        waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 2);
        return cash;
    }

    @Test
    public void withdrawToTheBankCardWithFeeNoticeAndPassword() {
        CashMoneyActivity cash = openCashMoney();
        Spinner accounts = (Spinner) cash.findViewById(R.id.sprBankNameForCashMoney);
        assertEquals("China Construction Bank(尾号0123)", accounts.getAdapter().getItem(1));
        pick(accounts, 1);
        type(cash, R.id.etMoneyForCashMoney, "100");
        click(cash, R.id.tvNextForCashMoney);

        // A bank withdrawal of 100 raises a fee alert first (1% of 100 is 1.00); the password
        // dialog appears only after that alert is confirmed.
        assertEquals("A fee of 1.00 yuan is charged for this withdrawal.", waitForAlert());
        confirm(alert());
        CashInputPassDialog pass = showing(CashInputPassDialog.class);
        // The dialog repeats the amount as typed, with a yuan sign and no decimals.
        assertEquals("¥100", ((TextView) pass.findViewById(R.id.tvMoneyForCashInputDialog)).getText().toString());
        EditText pwd = (EditText) pass.findViewById(R.id.etPassForCashInputDialog);
        pwd.setText(WALLET_PWD);
        pressEnter(pwd);

        View done = cash.findViewById(R.id.rlPromptForWorkBenchToolWalletWithdrawalVerifyPWD);
        // Success shows an in-screen prompt rather than finishing; the wait is on its visibility.
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        // 500 minus the 100 withdrawn and the 1.00 fee leaves 399.
        assertEquals(399.0, balance(), 0.001);
        assertEquals("-100.00", wallet().getAsJsonArray("trades").get(1).getAsJsonObject().get("money").getAsString());
        done.performClick();
        // Tapping the prompt finishes the screen with result code 1078.
        assertEquals(1078, resultCode(cash));
        assertTrue(cash.isFinishing());
    }

    @Test
    public void amountChecksAndAWrongPasswordLeaveTheBalance() {
        CashMoneyActivity cash = openCashMoney();
        click(cash, R.id.tvNextForCashMoney);
        // Three checks fail before any request: an empty amount, 600 (more than the 500 held) and
        // 0.
        assertEquals(cash.getString(R.string.hint_input_money), lastToast());
        type(cash, R.id.etMoneyForCashMoney, "600");
        click(cash, R.id.tvNextForCashMoney);
        assertEquals(cash.getString(R.string.text_you_input_money_big), lastToast());
        type(cash, R.id.etMoneyForCashMoney, "0");
        click(cash, R.id.tvNextForCashMoney);
        assertEquals(cash.getString(R.string.toast_input_money_wrong_or_more), lastToast());

        // Alipay has no fee: the password is asked at once.
        pick((Spinner) cash.findViewById(R.id.sprBankNameForCashMoney), 0);
        type(cash, R.id.etMoneyForCashMoney, "50");
        click(cash, R.id.tvNextForCashMoney);
        // The password dialog is shown after the click, so the test waits for it before reading
        // its field.
        waitFor(() -> showing(CashInputPassDialog.class) != null);
        EditText pwd = (EditText) showing(CashInputPassDialog.class).findViewById(R.id.etPassForCashInputDialog);
        pressEnter(pwd);
        // An empty password gives a toast and sends nothing, so the same field is used for the
        // next try.
        assertEquals(cash.getString(R.string.toast_input_cash_password), lastToast());
        pwd.setText("000000");
        pressEnter(pwd);
        assertEquals("Wrong wallet password", waitForAlert());
        // A refused password shows an alert titled with error_withdraw and carrying the server's
        // message.
        assertEquals(cash.getString(R.string.error_withdraw), alert().getTitleView().getText().toString());
        assertEquals(500.0, balance(), 0.001);
    }

    @Test
    public void classicWithdrawalToAlipayReturnsWithdrawSuccess() {
        WalletMainActivity main = openLink("walletmain", WalletMainActivity.class);
        waitFor(() -> "500.00".equals(text(main, R.id.tvAvailableForWorkBenchToolWalletMain)));
        click(main, R.id.linearWithdrawalByAlipayForWorkBenchToolWalletMain);
        WithdrawalInputAmountActivity withdraw = follow(main, WithdrawalInputAmountActivity.class);
        assertEquals(withdraw.getString(R.string.text_withdraw_to_alipay), text(withdraw, R.id.tvTypeForWithdrawalInputAmount));

        type(withdraw, R.id.etAmountForWithdrawalInputAmount, "120.5");
        click(withdraw, R.id.tvCommitForWithdrawalInputAmount);
        waitFor(() -> showing(CashInputPassDialog.class) != null);
        EditText pwd = (EditText) showing(CashInputPassDialog.class).findViewById(R.id.etPassForCashInputDialog);
        pwd.setText(WALLET_PWD);
        pressEnter(pwd);
        waitFor(withdraw::isFinishing);
        assertEquals(1062, resultCode(withdraw));
        // The Alipay withdrawal has no fee, so 500 minus 120.5 leaves 379.5.
        assertEquals(379.5, balance(), 0.001);
        assertEquals("Withdrawal to Alipay", wallet().getAsJsonArray("trades").get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void classicWithdrawalChecksAmountAndBalance() {
        Intent intent = new Intent(context, WithdrawalInputAmountActivity.class);
        intent.putExtra("type", "bankcard");
        intent.putExtra("mobile", "13800000001");
        WithdrawalInputAmountActivity withdraw = open(WithdrawalInputAmountActivity.class, intent);
        type(withdraw, R.id.etAmountForWithdrawalInputAmount, "50000");
        click(withdraw, R.id.tvCommitForWithdrawalInputAmount);
        // 50000 gets the same toast as 0; this check runs before any fee is worked out.
        assertEquals(withdraw.getString(R.string.toast_input_money_wrong_or_more), lastToast());

        // 496 plus the 1% bank fee is more than the 500 held.
        type(withdraw, R.id.etAmountForWithdrawalInputAmount, "496");
        click(withdraw, R.id.tvCommitForWithdrawalInputAmount);
        // 1% of 496 is 4.96. The fee alert still appears, since the balance is checked only after
        // the password is sent.
        assertEquals("A fee of 4.96 yuan is charged for this withdrawal.", waitForAlert());
        confirm(alert());
        EditText pwd = (EditText) showing(CashInputPassDialog.class).findViewById(R.id.etPassForCashInputDialog);
        pwd.setText(WALLET_PWD);
        pressEnter(pwd);
        // The server refuses because 496 plus 4.96 is 500.96, more than the 500 held, and the
        // balance is left unchanged.
        assertEquals("Not enough balance", waitForAlert());
        assertEquals(500.0, balance(), 0.001);
    }

    @Test
    public void tradeDetailsListTradesAndOpenTheRechargeOrder() {
        WalletMainNewActivity main = openLink("walletmainnew", WalletMainNewActivity.class);
        click(main, R.id.tvTradeDetailForWorkBenchToolWalletMain);
        TradeDetailActivity trades = follow(main, TradeDetailActivity.class);
        UltimateRecyclerView list = (UltimateRecyclerView) trades.findViewById(R.id.ultimate_recycler_view);
        // Trades load after the screen opens; at least four rows must arrive before the first
        // three are read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);

        RecyclerView rv = laidOut(list);
        View income = rv.getChildAt(0);
        // The first row is an income, shown with a plus sign and two decimals.
        assertEquals("+28.00", ((TextView) income.findViewById(R.id.tvTradeMoneyForTradeListItem)).getText().toString());
        // the seeded shop order and purchase open their orders
        income.findViewById(R.id.linearForListItemTrade).performClick();
        OrderListDetailActivity order = follow(trades, OrderListDetailActivity.class);
        // The order screen loads its detail from the server, so the test waits for the order
        // number to appear.
        waitFor(() -> "W1006".equals(text(order, R.id.tvOrderIdForOrderListDetail)));
        rv.getChildAt(1).findViewById(R.id.linearForListItemTrade).performClick();
        PurchaseDetailActivity purchase = follow(trades, PurchaseDetailActivity.class);
        waitFor(() -> "P1002".equals(text(purchase, R.id.tvOrderCodeForPurchaseOrderDetail)));
        // The third row is a phone top-up. Its click only starts PhoneTradeActivity with the order
        // number in "order_id", so the intent is checked without opening the screen.
        View phone = rv.getChildAt(2);
        assertEquals("Phone top-up", ((TextView) phone.findViewById(R.id.tvTradeTitleForTradeListItem)).getText().toString());
        phone.findViewById(R.id.linearForListItemTrade).performClick();
        Intent intent = nextStarted(trades);
        assertEquals(PhoneTradeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("R20240628001", intent.getStringExtra("order_id"));
    }

    @Test
    public void sharedSalesEarningsShowTotalAndOrders() {
        WalletMainActivity main = openLink("walletmain", WalletMainActivity.class);
        click(main, R.id.tvDivideShareForWorkBenchToolWalletMain);
        ChairShopDivideActivity divide = follow(main, ChairShopDivideActivity.class);
        UltimateRecyclerView list = (UltimateRecyclerView) divide.findViewById(R.id.ultimate_recycler_view);
        // At least three rows must arrive: a first row with the total earnings, followed by one
        // row per shared order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);

        RecyclerView rv = laidOut(list);
        // Row 0 shows the total with a yuan sign; each later row shows an order's goods name and
        // profit.
        assertEquals("¥15.80", ((TextView) rv.getChildAt(0).findViewById(R.id.tvPriceForShareDivide)).getText().toString());
        assertEquals("Rice 5 kg", ((TextView) rv.getChildAt(1).findViewById(R.id.tvGoodsNameForDivide)).getText().toString());
        assertEquals("¥6.80", ((TextView) rv.getChildAt(1).findViewById(R.id.tvProfitForDivide)).getText().toString());
    }
}
