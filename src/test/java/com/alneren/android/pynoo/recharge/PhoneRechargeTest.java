/*
 * Runs the top-up screens end to end against the test API server. Each test logs in, opens the
 * recharge activity by its deep link, types or picks a number, waits on the main looper for the
 * carrier lookup, and then checks both the server's store and the intent the app started. Helpers
 * find a pager fragment's view, type into its number field, and tap grid choices by their visible
 * text through a depth-first search of the view tree. Robolectric does not run started activities,
 * so the orders test builds each next activity from the intent the previous one started and hands
 * results back with receiveResult.
 */
package com.alneren.android.pynoo.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.cart.OrderPayActivity;
import com.alneren.android.pynoo.controllers.workbench.rechargephone.PhoneOrderActivity;
import com.alneren.android.pynoo.controllers.workbench.rechargephone.PhoneTradeActivity;
import com.alneren.android.pynoo.controllers.workbench.rechargephone.RechargeFlowFragment;
import com.alneren.android.pynoo.controllers.workbench.rechargephone.RechargeMainActivity;
import com.alneren.android.pynoo.controllers.workbench.rechargephone.RechargeMobileFragment;
import com.alneren.android.pynoo.controllers.workbench.wallet.TradeDetailActivity;
import com.alneren.android.pynoo.service.ApiMobileRecharge;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone credit and data top-up, sharing the page, the orders and an order's detail. */
public class PhoneRechargeTest extends RechargeAppTest {

    /**
     * Logs in before the deep link opens the screen, then idles the main looper once. This lets
     * work already posted, such as attaching the pager's fragments, run before page() searches the
     * fragment manager.
     */
    private RechargeMainActivity openRecharge() {
        login();
        RechargeMainActivity activity = openLink(RechargeMainActivity.class, "VillagePynoo://rechargemain");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the root view of the first attached fragment of the given class. If none is attached
     * it throws with the class name, instead of returning null and failing later with a
     * NullPointerException.
     */
    private static View page(RechargeMainActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Types the number; an 11-digit one is looked up at once. */
    private static void type(View page, String number) {
        ((TextView) page.findViewById(R.id.edtPhoneNumberForRecharge)).setText(number);
        // Idling runs what the text change posted to the main looper. The lookup's HTTP answer
        // comes later from another thread, so callers still wait for the carrier text with
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the grid button showing the given text. */
    private static void tapChoice(View page, String label) {
        // The search starts at the page's recycler_view, so a label matches only views inside the
        // choice grid and not other text on the page.
        View button = find(page.findViewById(R.id.recycler_view), label);
        if (button == null) {
            throw new AssertionError("no choice " + label);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly. Buttons match
     * too, since Button extends TextView. contentEquals compares characters, so a non-String
     * CharSequence still matches. Children are tried in index order, so the first match in tree
     * order wins, and null means nothing matched.
     */
    static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The newest order is the last element of the store's list. With an empty list the index is
     * -1, so this is only called after an order exists.
     */
    private JsonObject lastOrder() {
        return server.store.list("recharge_orders").get(server.store.list("recharge_orders").size() - 1).getAsJsonObject();
    }

    @Test
    public void phoneCreditTopUpCreatesAnUnpaidOrderAndOpensPayment() {
        RechargeMainActivity activity = openRecharge();
        View page = page(activity, RechargeMobileFragment.class);
        type(page, "13800000001");
        // The carrier text appears only once the number's lookup has answered. Before any choice
        // is tapped, the sale price already starts with ¥10.2.
        waitFor(() -> text(page, R.id.tvPhoneAreaForRecharge).equals("Guangdong Mobile"));
        assertTrue(text(page, R.id.tvSalePriceForRecharge).startsWith("¥10.2"));

        // Tapping the 50 choice changes the sale price to one starting with ¥49.8. That figure
        // later goes to payment as PayForMoney, while the stored order keeps the face value 50.
        tapChoice(page, "50元");
        assertTrue(text(page, R.id.tvSalePriceForRecharge).startsWith("¥49.8"));
        page.findViewById(R.id.btnCommitForRecharge).performClick();
        // Committing creates the order and finishes the screen. Waiting for isFinishing makes sure
        // the order is stored and the payment intent started before either is read.
        waitFor(activity::isFinishing);

        JsonObject order = lastOrder();
        assertEquals("13800000001", order.get("mobile").getAsString());
        assertEquals("50", order.get("money").getAsString());
        assertEquals("未付款", order.get("status").getAsString());
        Intent pay = nextStarted(activity);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("OrderID"));
        assertEquals("49.8", pay.getStringExtra("PayForMoney"));
        assertTrue(pay.getBooleanExtra("PhoneRecharge", false));
    }

    /** The phone's contacts as the picker's provider answers: one contact with a +86 number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query answers the same single row with name and number columns, whatever the
            // uri, projection or selection, so looking up the picked contact uri finds this
            // number.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Li Wei", "+86 186-1234-5678"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives no uri, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedContactsNumberLosesItsCountryCodeAndIsLookedUp() {
        RechargeMainActivity activity = openRecharge();
        View page = page(activity, RechargeMobileFragment.class);
        // The provider is registered under the contacts authority before the tap, so the pick
        // result is resolved against this class. Both contact permissions are granted so a
        // permission check in the fragment passes.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        page.findViewById(R.id.ivAddressBookForRecharge).performClick();
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Handing the pick intent back with RESULT_OK and a contact uri runs the fragment's result
        // handling. The field then holds 18612345678: the provider's +86 prefix, spaces and dashes
        // are gone.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        assertEquals("18612345678", text(page, R.id.edtPhoneNumberForRecharge));
        waitFor(() -> text(page, R.id.tvPhoneAreaForRecharge).equals("Beijing Unicom"));
    }

    @Test
    public void wrongNumbersUnknownCarriersAndUnsoldValuesAreRefused() {
        RechargeMainActivity activity = openRecharge();
        View page = page(activity, RechargeMobileFragment.class);
        View commit = page.findViewById(R.id.btnCommitForRecharge);
        int orders = server.store.list("recharge_orders").size();

        // A number whose lookup finds no carrier shows a dialog and leaves commit disabled. The
        // test polls because the dialog appears only when the HTTP answer arrives.
        type(page, "19912345678");
        waitFor(() -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("No carrier found"));
        assertFalse(commit.isEnabled());

        type(page, "13011112222");
        waitFor(() -> text(page, R.id.tvPhoneAreaForRecharge).equals("Beijing Unicom"));
        // A value this carrier does not sell replaces the price with the not-money text and keeps
        // commit disabled.
        tapChoice(page, "500元");
        assertEquals(context.getString(R.string.text_not_money), text(page, R.id.tvSalePriceForRecharge));
        assertFalse(commit.isEnabled());

        // Tapping a sold value re-enables commit. A 12-digit number is then typed, and committing
        // gives the wrong-phone toast. After settling 300 ms, the unchanged order count shows that
        // nothing was stored.
        tapChoice(page, "20元");
        type(page, "130111122223");
        commit.performClick();
        assertEquals(context.getString(R.string.toast_input_phone_wrong), lastToast());
        settle(300);
        assertEquals(orders, server.store.list("recharge_orders").size());
    }

    @Test
    public void mobileDataTopUpOrdersTheChosenPlan() {
        RechargeMainActivity activity = openRecharge();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Switching the pager to index 1 and idling lets the data fragment attach before page()
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(activity, RechargeFlowFragment.class);
        type(page, "13011112222");
        waitFor(() -> text(page, R.id.tvPhoneAreaForRecharge).equals("Beijing Unicom"));

        // For a data plan, the order's money field holds the plan label 100M, product_type is 1,
        // and the amount passed to payment is 10.
        tapChoice(page, "100M");
        page.findViewById(R.id.btnCommitForRecharge).performClick();
        waitFor(activity::isFinishing);
        JsonObject order = lastOrder();
        assertEquals("100M", order.get("money").getAsString());
        assertEquals(1, order.get("product_type").getAsInt());
        assertEquals("10", nextStarted(activity).getStringExtra("PayForMoney"));
    }

    @Test
    public void theTopUpPageCanBeCopiedAsALinkOrSharedToWeibo() {
        RechargeMainActivity activity = openRecharge();
        // The share menu item opens a popup. Index 0 of the other-actions grid copies the page
        // link to the clipboard. The link must carry a link_id and end with the logged-in member's
        // id, 1, and the copy-success toast is shown.
        shadowOf(activity).clickMenuItem(R.id.share_order_list);
        pickFromPopup(R.id.gridViewOther, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.contains("/mobile_recharge?link_id=") && link.endsWith("&member_id=1"));
        assertEquals(context.getString(R.string.toast_copy_goods_information_success), lastToast());

        shadowOf(activity).clickMenuItem(R.id.share_order_list);
        // Index 2 of the main share grid starts the share activity. Its ShareParams URL carries
        // only the member id, and its share type is 8.
        pickFromPopup(R.id.gridView, 2);
        Intent weibo = nextStarted(activity);
        assertEquals(ShareToWeiboActivity.class.getName(), weibo.getComponent().getClassName());
        ShareParams params = (ShareParams) weibo.getSerializableExtra("shareParams");
        assertTrue(params.shareURL.endsWith("/mobile_recharge?member_id=1"));
        assertEquals(8, params.shareType);
    }

    @Test
    public void ordersListNewestFirstAndTheUnpaidOneCanBePaid() {
        RechargeMainActivity main = openRecharge();
        // The orders menu item only records an intent here. The order is created through the API
        // before that intent is used, so the orders screen built from it loads a list that already
        // includes the new order.
        shadowOf(main).clickMenuItem(R.id.recharge_order_list);
        Intent toOrders = nextStarted(main);
        List<Object> created = new ArrayList<>();
        ApiMobileRecharge.createRecharge(context, "13300001111", "30", 0, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object a, Object b) {
                created.add(b);
            }

            @Override
            public void onFailure(Object a, Object b) {
                created.add(b);
            }
        });
        waitFor(() -> !created.isEmpty());

        // The activity is built by hand from the captured intent, because Robolectric does not
        // launch activities an activity starts.
        PhoneOrderActivity activity = Robolectric.buildActivity(PhoneOrderActivity.class, toOrders).setup().get();
        waitFor(() -> find(activity.getWindow().getDecorView(), "13300001111") != null);
        // findViewById returns the first matching descendant, which is the top row. The newest
        // order being listed first therefore shows as its id there.
        View newest = ((ViewGroup) activity.findViewById(R.id.ultimate_recycler_view)).findViewById(R.id.tvOrderIdForOrderPhone);
        assertEquals(lastOrder().get("order_id").getAsString(), ((TextView) newest).getText().toString());
        // The 30 top-up's payable amount is 29.85, and the same figure is passed to payment as
        // PayForMoney.
        assertEquals("29.85元", text(activity.getWindow().getDecorView(), R.id.tvOrderPayMoneyForOrderPhone));

        payButton(activity).performClick();
        Intent pay = nextStarted(activity);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(lastOrder().get("order_id").getAsString(), pay.getStringExtra("OrderID"));
        assertEquals("29.85", pay.getStringExtra("PayForMoney"));

        // paid from the wallet (password 246810): the order is done, the balance goes down
        OrderPayActivity payment = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        // The coupon count and the wallet balance arrive from separate requests. Payment is
        // committed only after both are shown.
        waitFor(() -> "可用0张".equals(text(payment, R.id.tvHasDiscount))); // no coupon applies to a top-up
        waitFor(() -> "500.00".equals(text(payment, R.id.tvOrderTotalPriceForOrderPay))); // the balance, asked apart
        payment.findViewById(R.id.tvCommitForForOrderPay).performClick();
        // The commit shows a dialog whose custom view is the password field. The right wallet
        // password pays 29.85 out of 500.00, leaving 470.15, and gives the order the success
        // status.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("246810");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(payment::isFinishing);
        assertEquals("充值成功", lastOrder().get("status").getAsString());
        assertEquals(470.15, server.store.obj("wallet").get("balance").getAsDouble(), 0.001);
        // Payment's result code is handed to the orders screen by hand. After that, the pay button
        // of that order's row is expected to become GONE.
        shadowOf(activity).receiveResult(pay, shadowOf(payment).getResultCode(), new Intent());
        waitFor(() -> payButton(activity).getVisibility() == View.GONE);

        // the wallet's trade of this payment opens the top-up's detail
        TradeDetailActivity trades = Robolectric.buildActivity(TradeDetailActivity.class).setup().get();
        RecyclerView rows = ((UltimateRecyclerView) trades.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
        // A recycler has no child views until it is laid out, so it is measured and laid out at
        // 1080x1920 by hand before child 0, the top row, can be tapped.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 5);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Tapping the top trade row's area opens the phone-trade detail, with the paid order's id
        // as order_id.
        rows.getChildAt(0).findViewById(R.id.linearForListItemTrade).performClick();
        Intent detail = nextStarted(trades);
        assertEquals(PhoneTradeActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(lastOrder().get("order_id").getAsString(), detail.getStringExtra("order_id"));
    }

    /** The pay button of the order row of 13300001111. */
    private static View payButton(PhoneOrderActivity activity) {
        // The row is found through its phone number text. Two parents up is taken as that row's
        // layout, so the pay button searched for belongs to this order and not another.
        View phone = find(activity.getWindow().getDecorView(), "13300001111");
        return ((View) phone.getParent().getParent()).findViewById(R.id.btnPayForOrderPhone);
    }

    @Test
    public void ordersReplyWithoutItsOrdersClosesTheLoadingDialog() {
        login();
        // The orders request is answered with an empty object that has no order list. The test
        // passes once the latest dialog, the loading one, stops showing.
        server.on("ApiMobileRecharge/getRechargeOrder", req -> new JsonObject());
        Robolectric.buildActivity(PhoneOrderActivity.class, new Intent(context, PhoneOrderActivity.class)).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void orderDetailShowsTheOrderOrTheServersMessage() {
        login();
        // An order id the server knows fills the detail fields. Reusing the intent with the
        // unknown id R404 gets the server's error message shown in a dialog, and the activity sets
        // result code 1.
        Intent intent = new Intent(context, PhoneTradeActivity.class).putExtra("order_id", "R20240628001");
        PhoneTradeActivity activity = Robolectric.buildActivity(PhoneTradeActivity.class, intent).setup().get();
        waitFor(() -> text(activity, R.id.tvOrderIdForPhoneTrade).equals("R20240628001"));
        assertEquals("13800000001", text(activity, R.id.tvOrderPhoneForPhoneTrade));
        assertEquals("Guangdong Mobile", text(activity, R.id.tvOrderOperatorForPhoneTrade));
        assertEquals("49.8", text(activity, R.id.tvOrderPayMoneyForPhoneTrade));

        intent.putExtra("order_id", "R404");
        PhoneTradeActivity missing = Robolectric.buildActivity(PhoneTradeActivity.class, intent).setup().get();
        waitFor(() -> "Order not found".equals(dialogMessage()));
        assertEquals(1, shadowOf(missing).getResultCode());
    }
}
