/*
 * Drives the seller's refund list and refund detail screens, checking each answer against the
 * refund's stored status. The status helper reads that stored status: "ready" while a refund
 * awaits an answer, then "finish" or "cancel". The list tests answer refunds through prompt
 * dialogs and watch rows leave the open tab. The detail test opens one refund of each kind: a
 * return the buyer has sent back and a refused refund.
 */
package com.alneren.android.pynoo.workbench;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.workbench.refund.OrderWorkRefundInfoActivity;
import com.alneren.android.pynoo.controllers.workbench.refund.RefundListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seller's refund and return applications and their detail. */
public class RefundsTest extends WorkbenchTestBase {

    /**
     * Returns the stored status of one refund, compared here with "ready", "finish" and "cancel".
     */
    private String status(String refundId) {
        return field("shop_refunds", "refund_id", refundId, "status");
    }

    @Test
    public void applicationsAreAnsweredAndClosedOnesListed() {
        login();
        RefundListActivity activity = start(RefundListActivity.class, new Intent(context, RefundListActivity.class));
        waitRows(activity, 2);
        View ready = row(activity, 0);
        // Row 0 (R3001) awaits the seller's decision, so only agree is offered. Row 1 awaits the
        // returned goods, so it offers the received button.
        assertEquals("R3001", text(ready, R.id.tvRefundIdForRefundListItem));
        assertEquals(View.VISIBLE, ready.findViewById(R.id.btAgreeForRefundListItem).getVisibility());
        assertEquals(View.GONE, ready.findViewById(R.id.btReceivedForRefundListItem).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.btReceivedForRefundListItem).getVisibility());

        // refusing needs a reason
        tap(ready, R.id.btRefuseForRefundListItem);
        // An empty reason is rejected with a dialog, and the refund stays "ready".
        answer("");
        assertEquals("Please give the reason", dialogMessage());
        confirm();
        assertEquals("ready", status("R3001"));

        // Agreeing needs no text: answer(null) confirms the prompt, R3001 becomes "finish", and it
        // leaves the open list.
        tap(ready, R.id.btAgreeForRefundListItem);
        answer(null);
        waitRows(activity, 1);
        assertEquals("finish", status("R3001"));
        // Marking the goods as received on R3002 also sets "finish" and empties the open list.
        tap(row(activity, 0), R.id.btReceivedForRefundListItem);
        answer(null);
        waitRows(activity, 0);
        assertEquals("finish", status("R3002"));

        // The closed tab lists three refunds, with R3001 first. Opening a row passes its refund_id
        // to OrderWorkRefundInfoActivity.
        click(activity, R.id.rbClosedForRefundList);
        waitRows(activity, 3);
        tap(row(activity, 0), R.id.linearItemForRefundListItem);
        Intent detail = nextStarted(activity);
        assertStarted(OrderWorkRefundInfoActivity.class, detail);
        assertEquals("R3001", detail.getStringExtra("refund_id"));
        // As with the order list, leaving by the home button sets result code 8888.
        menu(activity, android.R.id.home);
        assertEquals(8888, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusingWithAReasonClosesTheApplication() {
        login();
        RefundListActivity activity = start(RefundListActivity.class, new Intent(context, RefundListActivity.class));
        waitRows(activity, 2);
        tap(row(activity, 0), R.id.btRefuseForRefundListItem);
        // A non-empty reason refuses the refund: R3001 becomes "cancel", and the reason is stored
        // in cancel_info.
        answer("Already shipped");
        waitRows(activity, 1);
        assertEquals("cancel", status("R3001"));
        assertEquals("Already shipped", field("shop_refunds", "refund_id", "R3001", "cancel_info"));
    }

    @Test
    public void returnDetailShowsBuyerProofAndGoods() {
        login();
        OrderWorkRefundInfoActivity activity = start(OrderWorkRefundInfoActivity.class,
                new Intent(context, OrderWorkRefundInfoActivity.class).putExtra("refund_id", "R3002"));
        ListView goods = (ListView) activity.findViewById(R.id.lvRefundGoodsForWorkRefundGoodsInfo);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);
        // R3002 is a return, so the title uses the back-goods text and the section for goods the
        // buyer sent back is visible.
        assertEquals(context.getString(R.string.text_back_goods_detail), activity.getSupportActionBar().getTitle());
        assertEquals("Buyer sent the goods back", text(activity, R.id.tvRefundStatusForWorkRefundGoodsInfo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearBuySentGoodsForWorkRefundGoodsInfo).getVisibility());
        assertEquals("Half the box was bruised", text(activity, R.id.tvRefundApplyExplainForWorkRefundGoodsInfo));
        assertEquals("Qian Hao", text(activity, R.id.tvBuyerName));
        // Picture 2 is visible and picture 3 is hidden, so there are two proof pictures. Tapping
        // the first starts a viewer that receives both in the pics extra.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivRefundShowPic02ForWorkRefundGoodsInfo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivRefundShowPic03ForWorkRefundGoodsInfo).getVisibility());
        assertEquals("Apple box 10 kg", text(goods.getAdapter().getView(0, null, goods), R.id.tvProductNameForSalesOrderDetailProductListItem));
        click(activity, R.id.ivRefundShowPic01ForWorkRefundGoodsInfo);
        assertEquals(2, ((java.util.List<?>) nextStarted(activity).getSerializableExtra("pics")).size());

        OrderWorkRefundInfoActivity refused = start(OrderWorkRefundInfoActivity.class,
                new Intent(context, OrderWorkRefundInfoActivity.class).putExtra("refund_id", "R3003"));
        // R3003 was refused, so the reason section is shown with the seller's reason. The buyer's
        // explanation falls back to the text_not_have string.
        waitFor(() -> refused.findViewById(R.id.linearSeasonForWorkRefundGoodsInfo).getVisibility() == View.VISIBLE);
        assertEquals("The goods were already shipped", text(refused, R.id.tvRefundReasonForWorkRefundGoodsInfo));
        assertTrue(text(refused, R.id.tvRefundApplyExplainForWorkRefundGoodsInfo).equals(context.getString(R.string.text_not_have)));
    }
}
