/*
 * Drives the seller's order screens through the shared workbench base, checking both what the
 * screens show and the order, refund and purchase records kept by the test server. The orders
 * helper opens the order list the same way the workbench summary does, with a status type and a
 * title. The state helper reads an order's stored status code, so each action (pay, cancel, ship,
 * confirm receipt) is checked by its new code. Results passed between screens are checked through
 * Robolectric shadows: a result can be delivered to a screen by the test, and a result code can be
 * read back after a screen finishes. The search helper submits a keyword through the toolbar's
 * SearchView.
 */
package com.alneren.android.pynoo.workbench;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.usercenter.PurchaseDetailActivity;
import com.alneren.android.pynoo.controllers.usercenter.RefundApplyActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.OrderChainListActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.OrderListActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.OrderListDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.SelectLogisticsDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.SendActivity;
import com.alneren.android.pynoo.models.Member;
import com.google.gson.JsonObject;
import com.google.zxing.CaptureActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seller's orders by status, an order's detail, chain orders, shipping, parcel tracking. */
public class OrdersTest extends WorkbenchTestBase {

    /** The order list as the workbench summary opens it. */
    private OrderListActivity orders(String type, String title) {
        login();
        OrderListActivity activity = start(OrderListActivity.class,
                new Intent(context, OrderListActivity.class).putExtra("type", type).putExtra("title", title));
        // Any count of zero or more passes, so this only waits until the list can be asked for a
        // size; callers still wait for their own row counts with waitRows.
        waitFor(() -> count(activity) >= 0);
        return activity;
    }

    /**
     * Returns the stored status code of one order, which the tests compare with the codes each
     * action should produce (for example 3 after payment).
     */
    private String state(String orderId) {
        return field("shop_orders", "order_id", orderId, "state");
    }

    /** Types a keyword into the screen's search action and submits it. */
    private static void search(Activity activity, String keyword) {
        // Rebuilding the options menu and idling the main looper lets the toolbar inflate the
        // search item before it is looked up. setQuery with submit set to true then fires the
        // query listener as a keyboard submit would.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search_order_list_work).getActionView();
        search.setQuery(keyword, true);
    }

    @Test
    public void unpaidOrdersArePaidOrCancelled() {
        // Type "2" lists unpaid orders. Only the first of the two rows offers the pay-confirm
        // button.
        OrderListActivity activity = orders("2", "Unpaid");
        waitRows(activity, 2);
        View first = row(activity, 0);
        assertEquals("订单号：W1001", text(first, R.id.tvOrderCodeForWorkBenchOrderListItem));
        assertEquals(View.VISIBLE, first.findViewById(R.id.btSurePayForWorkBenchOrderListItem).getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.btSurePayForWorkBenchOrderListItem).getVisibility());
        // Confirming payment moves W1001 to state 3, and the list drops it, leaving one row.
        tap(first, R.id.btSurePayForWorkBenchOrderListItem);
        confirm();
        waitRows(activity, 1);
        assertEquals("3", state("W1001"));

        // Cancelling the remaining unpaid order W1002 sets state 0 and empties the list.
        tap(row(activity, 0), R.id.btCancelOrderForWorkBenchOrderListItem);
        confirm();
        waitRows(activity, 0);
        assertEquals("0", state("W1002"));
        // Leaving by the home button finishes the screen with result code 8888.
        menu(activity, android.R.id.home);
        assertEquals(8888, shadowOf(activity).getResultCode());
    }

    @Test
    public void ordersToShipAreSearchedShippedOrRefunded() {
        OrderListActivity activity = orders("3", "To ship");
        waitRows(activity, 2);
        View first = row(activity, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.linearMoreForWorkBenchOrderListItem).getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.btSentForWorkBenchOrderListItem).getVisibility());
        // Tapping an order's content opens OrderListDetailActivity with the order id in the id
        // extra.
        tap(first, R.id.linearOrderContentForWorkBenchOrderListItem);
        Intent detail = nextStarted(activity);
        assertStarted(OrderListDetailActivity.class, detail);
        assertEquals("W1003", detail.getStringExtra("id"));

        // The refund button on the second row opens RefundApplyActivity with isSellerApply set to
        // "1". The test then runs that screen itself: it picks reason 1, ticks the single product,
        // and waits for the commit to finish the screen.
        tap(row(activity, 1), R.id.btApply1ReturnForWorkBenchOrderListItem);
        Intent refund = nextStarted(activity);
        assertStarted(RefundApplyActivity.class, refund);
        assertEquals("1", refund.getStringExtra("isSellerApply"));
        RefundApplyActivity apply = follow(refund);
        ViewGroup products = (ViewGroup) apply.findViewById(R.id.llProductList1ForPurchaseOrderRefund);
        waitFor(() -> products.getChildCount() == 1);
        ((Spinner) apply.findViewById(R.id.sprReasonForPurchaseOrderRefund)).setSelection(1);
        ((CheckBox) products.getChildAt(0).findViewById(R.id.cbxChosedForPurchaseOrderRefundProductListItem)).setChecked(true);
        click(apply, R.id.tvCommitForPurchaseOrderRefund);
        waitFor(apply::isFinishing);
        // The new refund is read at index 3 of shop_refunds, so this assumes three refunds are
        // stored before it. It must name order W1004 and the ticked product.
        JsonObject applied = server.store.list("shop_refunds").get(3).getAsJsonObject();
        assertEquals("W1004", applied.get("order_id").getAsString());
        assertEquals("Peanut oil 1.8 L", applied.get("name").getAsString());

        // The send button on W1003 opens SendActivity with the order id.
        tap(row(activity, 0), R.id.btSentForWorkBenchOrderListItem);
        Intent send = nextStarted(activity);
        assertStarted(SendActivity.class, send);
        assertEquals("W1003", send.getStringExtra("id"));
        // the send screen reports the shipped order: its row goes
        shadowOf(activity).receiveResult(send, 1042, new Intent().putExtra("id", "W1003"));
        waitRows(activity, 1);
        assertTrue(text(row(activity, 0), R.id.tvOrderCodeForWorkBenchOrderListItem).endsWith("W1004"));

        // Searching for a product name that only W1003 contains narrows the list to that order.
        search(activity, "Millet");
        waitFor(() -> count(activity) == 1 && text(row(activity, 0), R.id.tvOrderCodeForWorkBenchOrderListItem).endsWith("W1003"));
    }

    @Test
    public void shippedOrdersAreTrackedAndDeliveredFinishedShowCommission() {
        OrderListActivity activity = orders("4", "Shipped");
        waitRows(activity, 1);
        // For a shipped order, the logistics button passes the tracking number to
        // SelectLogisticsDetailActivity.
        tap(row(activity, 0), R.id.btSelectLogisticsForWorkBenchOrderListItem);
        Intent track = nextStarted(activity);
        assertStarted(SelectLogisticsDetailActivity.class, track);
        assertEquals("SF1234567890", track.getStringExtra("express_number"));
        // Confirming receipt moves W1005 to state 5 and removes it from the shipped list.
        tap(row(activity, 0), R.id.btSureGoodsForWorkBenchOrderListItem);
        confirm();
        waitRows(activity, 0);
        assertEquals("5", state("W1005"));

        // Type "5" lists finished orders. Here the second of the two rows shows the commission
        // section, with a value of 5.60.
        OrderListActivity finished = start(OrderListActivity.class,
                new Intent(context, OrderListActivity.class).putExtra("type", "5").putExtra("title", "Finished"));
        waitRows(finished, 2);
        View last = row(finished, 1);
        assertEquals(View.VISIBLE, last.findViewById(R.id.linearCommission).getVisibility());
        assertEquals("5.60", text(last, R.id.tvOrderCommissionForWorkBenchOrderListItem));
    }

    @Test
    public void orderDetailShowsTheOrderAndItsRemarkIsEdited() {
        login();
        OrderListDetailActivity activity = start(OrderListDetailActivity.class,
                new Intent(context, OrderListDetailActivity.class).putExtra("id", "W1003").putExtra("type", "3"));
        LinearLayout goods = (LinearLayout) activity.findViewById(R.id.llGoodsForOrderListDetail);
        // Details load asynchronously, so the wait is on both product rows being present before
        // any field is read.
        waitFor(() -> goods.getChildCount() == 2);
        assertEquals("Zhao Lei", text(activity, R.id.tvReceiverForOrderListDetail));
        assertEquals("Please call before delivery", text(activity, R.id.tvMemoForOrderListDetail));
        assertEquals("Millet 2 kg", text(goods.getChildAt(1), R.id.tvProductNameForSalesOrderDetailProductListItem));
        // The remark menu item asks for text in a dialog. The answer must show on screen, be
        // stored on the order, and set result code 1040.
        menu(activity, R.id.wbRemarkForOrderListDetail);
        answer("Gift wrap");
        waitFor(() -> "Gift wrap".equals(text(activity, R.id.tvRemarkForOrderListDetail)));
        assertEquals("Gift wrap", field("shop_orders", "order_id", "W1003", "remark"));
        assertEquals(1040, shadowOf(activity).getResultCode());
    }

    @Test
    public void chainOrdersAreListedSearchedAndOpened() {
        login();
        OrderChainListActivity activity = start(OrderChainListActivity.class,
                new Intent(context, OrderChainListActivity.class).putExtra("title", "Chain orders"));
        // In the chain list, the first row offers cancellation, and opening the second row starts
        // PurchaseDetailActivity for P1005.
        waitRows(activity, 2);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.linearCancelOrderForWorkBenchChainOrderListItem).getVisibility());
        tap(row(activity, 1), R.id.linearChainItem);
        Intent detail = nextStarted(activity);
        assertStarted(PurchaseDetailActivity.class, detail);
        assertEquals("P1005", detail.getStringExtra("order_id"));
        // Searching for "Rice" leaves one row, the unpaid purchase order P1001 that is then
        // cancelled.
        search(activity, "Rice");
        waitRows(activity, 1);
        // the unpaid one can be cancelled: it is the buyer's purchase order
        tap(row(activity, 0), R.id.btCancelOrderForWorkBenchChainOrderListItem);
        confirm();
        // Cancelling stores status "3" on the purchase order, and the reloaded row reads "Closed".
        waitFor(() -> "3".equals(field("purchase_orders", "order_id", "P1001", "status")));
        // the reloaded list shows it closed, with nothing left to cancel
        waitFor(() -> "Closed".equals(text(row(activity, 0), R.id.tvOrderPayWayForWorkBenchChainOrderListItem)));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.linearCancelOrderForWorkBenchChainOrderListItem).getVisibility());
    }

    @Test
    public void chainOrderFailureShowsTheMessageNotASpinner() {
        login();
        // Member is a shared instance, so replacing its session id makes the screen's first load
        // fail. The server's message must appear in a dialog, and no spinner may be left running.
        Member.getInstance(context).sessionId = "expired";
        OrderChainListActivity activity = start(OrderChainListActivity.class,
                new Intent(context, OrderChainListActivity.class).putExtra("title", "Chain orders"));
        assertEquals("Session expired, please log in again", dialogMessage());
        assertTrue(!spinning());
    }

    @Test
    public void orderIsShippedByCourierWithScannedNumber() {
        login();
        // With noexpress "0" a courier is required. Committing without a tracking number only
        // shows a toast asking for the number.
        SendActivity activity = start(SendActivity.class,
                new Intent(context, SendActivity.class).putExtra("id", "W1003").putExtra("noexpress", "0"));
        menu(activity, R.id.tvCommitForSendDetail);
        assertEquals(context.getString(R.string.toast_input_express_number), lastToast());

        click(activity, R.id.tvScanForSalesOrderSend);
        Intent scan = nextStarted(activity);
        assertStarted(CaptureActivity.class, scan);
        // The scanner's RESULT extra fills the tracking number field. A second commit then asks
        // for the carrier name instead.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "SF2024000111"));
        assertEquals("SF2024000111", text(activity, R.id.etCodeForSent));
        menu(activity, R.id.tvCommitForSendDetail);
        assertEquals(context.getString(R.string.toast_input_express_company_name), lastToast());

        EditText company = (EditText) activity.findViewById(R.id.etExpressCompanyForSent);
        // The carrier field is filled from a list dialog that a raw ACTION_DOWN touch opens,
        // rather than by typing; the test picks the first carrier.
        long now = SystemClock.uptimeMillis();
        company.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> alert() != null && alert().isShowing());
        pickItem(0);
        assertEquals("SF Express", company.getText().toString());
        // With both fields set, the commit finishes the screen with result code 1042 and the order
        // id. The stored order becomes state 4 with the chosen carrier and tracking number.
        menu(activity, R.id.tvCommitForSendDetail);
        waitFor(activity::isFinishing);
        assertEquals(1042, shadowOf(activity).getResultCode());
        assertEquals("W1003", shadowOf(activity).getResultIntent().getStringExtra("id"));
        JsonObject order = find("shop_orders", "order_id", "W1003");
        assertEquals("4", order.get("state").getAsString());
        assertEquals("SF Express", order.get("shipping").getAsString());
        assertEquals("SF2024000111", order.get("express_id").getAsString());
    }

    @Test
    public void orderWithoutLogisticsIsShipped() {
        login();
        // With noexpress "1" the courier option is hidden, and a commit with empty fields still
        // ships: the order gets state 4 and noexpress "1".
        SendActivity activity = start(SendActivity.class,
                new Intent(context, SendActivity.class).putExtra("id", "W1004").putExtra("noexpress", "1"));
        assertEquals(View.GONE, activity.findViewById(R.id.radioButtonExpress).getVisibility());
        menu(activity, R.id.tvCommitForSendDetail);
        waitFor(activity::isFinishing);
        assertEquals("4", state("W1004"));
        assertEquals("1", field("shop_orders", "order_id", "W1004", "noexpress"));
    }

    @Test
    public void parcelIsTrackedNewestFirstAndCopied() {
        login();
        SelectLogisticsDetailActivity activity = start(SelectLogisticsDetailActivity.class, new Intent(context, SelectLogisticsDetailActivity.class)
                .putExtra("express_name", "SF Express").putExtra("express_number", "SF1234567890"));
        ListView list = (ListView) activity.findViewById(R.id.lvExpressForSelectLogisticsDetail);
        // Three tracking events are listed newest first, so row 0 holds the latest status.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Out for delivery", text(newest, R.id.tvcontextForLogisticsDetail));
        assertEquals("2024-06-18 08:05:00", text(newest, R.id.tvtimeForLogisticsDetail));
        // The copy menu opens a list of choices; item 2 copies the bare tracking number to the
        // system clipboard.
        menu(activity, R.id.tvLogisticsMessageCopy);
        pickItem(2);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A carrier and number with no tracking data leave the list empty, and its empty view
        // shows the null_data text.
        SelectLogisticsDetailActivity unknown = start(SelectLogisticsDetailActivity.class, new Intent(context, SelectLogisticsDetailActivity.class)
                .putExtra("express_name", "EMS").putExtra("express_number", "E000"));
        ListView empty = (ListView) unknown.findViewById(R.id.lvExpressForSelectLogisticsDetail);
        waitFor(() -> empty.getEmptyView() != null);
        assertEquals(context.getString(R.string.null_data), ((android.widget.TextView) empty.getEmptyView()).getText().toString());
    }
}
