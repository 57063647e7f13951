/*
 * Checks the buyer's purchase-order list for two statuses, and the order detail screen, against
 * orders P1001, P1003 and P9999. The status travels as the type extra: 2 from the unpaid badge
 * link, and 4 set directly for shipped orders. Each row is built by calling the adapter's getView
 * with no recycled view, and its buttons are clicked on that detached row, so each button must
 * carry its own order. Cancelling or confirming receipt goes through a confirmation. After that,
 * the order's status changes in the store and the order leaves the list.
 */
package com.alneren.android.pynoo.user;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.cart.OrderPayActivity;
import com.alneren.android.pynoo.controllers.usercenter.PurchaseDetailActivity;
import com.alneren.android.pynoo.controllers.usercenter.RefundApplyActivity;
import com.alneren.android.pynoo.controllers.usercenter.SourceCenterPurchaseActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.SelectLogisticsDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** My purchase orders by status, their actions, and one order in detail. */
public class PurchaseTest extends UserTestBase {

    /**
     * Reads a TextView's text by id from a row that was built outside the ListView.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidOrdersCanBePaidOrCancelled() {
        openUserCenter();
        drain(tabs);
        click(tabs, R.id.llOrderWaitPayForUserCenter);
        Intent list = nextStarted(tabs);
        // The unpaid link passes the status as the string 2.
        assertEquals("2", list.getStringExtra("type"));
        SourceCenterPurchaseActivity purchases = follow(list);
        ListView orders = (ListView) purchases.findViewById(R.id.lvOrdersForPurchase);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        // A fresh row from getView(0, null, orders) is checked instead of a ListView child, so
        // nothing depends on layout having run.
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("Order no. P1001", rowText(row, R.id.tvOrderCodeForPurchaseItem));
        assertEquals("Total ¥79.80", rowText(row, R.id.tvTotalForPurchaseItem));
        // An unpaid order offers no refund button.
        assertEquals(View.GONE, row.findViewById(R.id.btRefundForPurchaseItem).getVisibility());

        clickView(row.findViewById(R.id.btPayForPurchaseItem));
        Intent pay = nextStarted(purchases);
        assertStarted(OrderPayActivity.class, pay);
        assertEquals("P1001", pay.getStringExtra("OrderID"));
        // The pay screen gets the bare amount 79.80, without the currency sign and label shown in
        // the row.
        assertEquals("79.80", pay.getStringExtra("PayForMoney"));

        clickView(row.findViewById(R.id.btCancelForPurchaseItem));
        confirm();
        waitFor(() -> orders.getAdapter().getCount() == 0);
        // Cancelling sets status 3 in the store, and the emptied list shows its empty view.
        assertEquals("3", find("purchase_orders", "order_id", "P1001").get("status").getAsString());
        assertEquals(View.VISIBLE, purchases.findViewById(R.id.tvEmptyForPurchase).getVisibility());
    }

    @Test
    public void shippedOrdersCanBeReceivedTrackedOrReturned() {
        login();
        // Type 4 lists the shipped orders, which here is only P1003.
        SourceCenterPurchaseActivity purchases = start(SourceCenterPurchaseActivity.class, new Intent().putExtra("type", "4"));
        ListView orders = (ListView) purchases.findViewById(R.id.lvOrdersForPurchase);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        View row = orders.getAdapter().getView(0, null, orders);

        clickView(row.findViewById(R.id.btLogisticsForPurchaseItem));
        Intent track = nextStarted(purchases);
        assertStarted(SelectLogisticsDetailActivity.class, track);
        assertEquals("SF1234567890", track.getStringExtra("express_number"));

        clickView(row.findViewById(R.id.btReturnForPurchaseItem));
        Intent apply = nextStarted(purchases);
        assertStarted(RefundApplyActivity.class, apply);
        assertEquals("P1003", apply.getStringExtra("id"));
        // A return passes the order id and the list's own type, 4, as mtype.
        assertEquals("4", apply.getStringExtra("mtype"));

        clickView(row);
        // A click on the row body opens detail, keyed by order_id.
        assertEquals("P1003", nextStarted(purchases).getStringExtra("order_id"));

        clickView(row.findViewById(R.id.btConfirmForPurchaseItem));
        confirm();
        waitFor(() -> orders.getAdapter().getCount() == 0);
        // Confirming receipt moves P1003 to status 5.
        assertEquals("5", find("purchase_orders", "order_id", "P1003").get("status").getAsString());
    }

    @Test
    public void detailShowsReceiverLogisticsMoneyAndGoods() {
        login();
        PurchaseDetailActivity detail = start(PurchaseDetailActivity.class, new Intent().putExtra("order_id", "P1003"));
        // The order code doubles as the load signal, and every other field is read only after it
        // appears.
        waitFor(() -> text(detail, R.id.tvOrderCodeForPurchaseOrderDetail).equals("P1003"));
        assertEquals("Zhang Wei", text(detail, R.id.tvCustomerNameForPurchaseOrderDetail));
        // The address line joins province, city, area and street with single spaces.
        assertEquals("Guangdong Guangzhou Tianhe 12 Garden Road", text(detail, R.id.tvCustomerAddressForPurchaseOrderDetail));
        assertEquals("None", text(detail, R.id.tvCustomerMemoForPurchaseOrderDetail));
        assertEquals("SF Express", text(detail, R.id.tvLogisticsCompanyForPurchaseOrderDetail));
        // Three money lines are added as children of llMoney for this order.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.llMoney)).getChildCount());
        assertEquals(1, ((ListView) detail.findViewById(R.id.lvGoodsForPurchaseOrderDetail)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivQQForPurchaseDetail).getVisibility());

        // The tracking link passes both the carrier name and the waybill number.
        click(detail, R.id.llSelectLogisticsForPurchaseOrderDetail1);
        Intent track = nextStarted(detail);
        assertStarted(SelectLogisticsDetailActivity.class, track);
        assertEquals("SF Express", track.getStringExtra("express_name"));
        assertEquals("SF1234567890", track.getStringExtra("express_number"));
    }

    @Test
    public void unknownOrderShowsTheServersMessage() {
        login();
        start(PurchaseDetailActivity.class, new Intent().putExtra("order_id", "P9999"));
        // For an unknown order the server's error message is shown in a dialog as sent.
        assertEquals("No such order", dialogMessage());
    }
}
