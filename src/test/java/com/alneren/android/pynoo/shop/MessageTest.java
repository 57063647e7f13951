/*
 * Covers the message tab's unread counts and badge and the four message lists. It checks that
 * opening a message marks it read on the server and starts the screen its type points to. A list
 * is opened with its type as a string extra after logging in. Each list hands back result code
 * 1054 when it closes; the main tab reacts to 1054 by reloading the counts that feed the
 * per-category counters and the tab badge.
 */
package com.alneren.android.pynoo.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.message.MessageMainFragment;
import com.alneren.android.pynoo.controllers.message.MessageProductListActivity;
import com.alneren.android.pynoo.controllers.message.MessagePurchaseListActivity;
import com.alneren.android.pynoo.controllers.message.MessageRefundListActivity;
import com.alneren.android.pynoo.controllers.message.MessageSystemListActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.controllers.usercenter.PurchaseDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.products.EditProductActivity;
import com.alneren.android.pynoo.controllers.workbench.refund.OrderWorkRefundInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab and the four message lists. */
public class MessageTest extends ShopTestBase {

    /**
     * Returns the category row at the given index of the tab's category container. Index 0 is the
     * system messages and index 1 the purchase messages.
     */
    private static View category(MessageMainFragment tab, int index) {
        return ((android.view.ViewGroup) tab.getView().findViewById(R.id.llMessageCategories)).getChildAt(index);
    }

    /**
     * The badge is the TextView stored in Constants.tabTag under the message tab's title string.
     */
    private static TextView badge() {
        return (TextView) Constants.tabTag.get(com.alneren.android.pynoo.PynooApplication.getInstance().getString(R.string.message));
    }

    /**
     * Returns the list's RecyclerView. The started activity comes back through out[0], because a
     * Java method has only one return value. It waits until the first page has rows.
     */
    private <T extends android.app.Activity> RecyclerView list(Class<T> cls, int type, T[] out) {
        login();
        T activity = start(cls, new Intent(context, cls).putExtra("type", String.valueOf(type)));
        out[0] = activity;
        RecyclerView rows = recycler(activity.findViewById(android.R.id.content), R.id.ultimate_recycler_view);
        waitFor(() -> count(rows) > 0);
        return rows;
    }

    /**
     * Reads is_read from the server's record. find returns null for an unknown id, so a missing
     * message makes this throw rather than return false.
     */
    private boolean read(String messageId) {
        return "1".equals(find("messages", "message_id", messageId).get("is_read").getAsString());
    }

    @Test
    public void messageTabShowsUnreadCountsPerCategoryAndOpensTheirLists() {
        MainTabActivity main = tab(1);
        MessageMainFragment tab = fragment(main, MessageMainFragment.class);
        waitFor(() -> category(tab, 0).findViewById(R.id.tvMessageCategoryCount).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.title_activity_message_system_list), text(category(tab, 0), R.id.tvMessageCategoryTitle));
        assertEquals("2", text(category(tab, 0), R.id.tvMessageCategoryCount));
        assertEquals("Link request", text(category(tab, 0), R.id.tvMessageCategoryDesc));
        // The badge sums the unread messages of every category: 5 here.
        assertEquals("5", badge().getText().toString());

        category(tab, 1).performClick();
        Intent purchases = nextStarted(main);
        assertEquals(MessagePurchaseListActivity.class.getName(), purchases.getComponent().getClassName());
        // The purchase list is started with type "5".
        assertEquals("5", purchases.getStringExtra("type"));

        // a list that read a message hands back 1054 and the counts reload
        find("messages", "message_id", "M4").addProperty("is_read", "1");
        shadowOf(main).receiveResult(purchases, 1054, null);
        waitFor(() -> category(tab, 1).findViewById(R.id.tvMessageCategoryCount).getVisibility() == View.GONE);
        // Once M4 is marked read on the server, the reload after 1054 hides the purchase counter
        // and lowers the badge from 5 to 4.
        assertEquals("4", badge().getText().toString());

        shadowOf(main).clickMenuItem(R.id.message_read_all);
        waitFor(() -> badge().getVisibility() == View.GONE);
        // Read-all hides the badge, and the server marks messages of every category read: M1 is a
        // system message, M6 a product message.
        assertTrue(read("M1") && read("M6"));
    }

    @Test
    public void systemMessagesAreMarkedReadAnswerTheLinkRequestAndFollowTheirLink() {
        MessageSystemListActivity[] out = new MessageSystemListActivity[1];
        RecyclerView rows = list(MessageSystemListActivity.class, Constants.Message.SystemType, out);
        MessageSystemListActivity activity = out[0];
        assertEquals(3, count(rows));
        assertEquals("Link request", text(row(rows, 0), R.id.tvMessageTitleForMessageSystemListItem));
        row(rows, 1).performClick();
        waitFor(() -> read("M1"));
        // Opening a message marks it read on the server first. The row's unread marker is hidden
        // only after that.
        waitFor(() -> row(rows, 1).findViewById(R.id.tvMessageStatusForMessagePictureSystemListItem).getVisibility() == View.GONE);

        row(rows, 0).performClick();
        confirm();
        waitFor(() -> context.getString(R.string.text_student_agree).equals(lastToast()));
        // Agreeing to the link request confirms a dialog. The server then sets teacher_link on
        // member 1 and marks the request itself read.
        assertEquals("agreed", find("members", "member_id", 1).get("teacher_link").getAsString());
        assertTrue(read("M2"));

        row(rows, 2).performClick();
        // The third system message carries a deep link that openLink can resolve to product
        // detail.
        openLink(SourceProductDetailActivity.class, nextStarted(activity));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Closing through the home button finishes the list with 1054, so the tab reloads its
        // counts.
        assertEquals(1054, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseMessageOpensItsOrder() {
        MessagePurchaseListActivity[] out = new MessagePurchaseListActivity[1];
        RecyclerView rows = list(MessagePurchaseListActivity.class, Constants.Message.PurchaseType, out);
        View row = row(rows, 0);
        assertEquals("Zhang Wei", text(row, R.id.tvBuyerForMessagePicturePurchaseListItem));
        assertEquals("79.80", text(row, R.id.tvPayPriceForMessagePicturePurchaseListItem));
        row.performClick();
        // The order screen receives the order id from the message; M4 is marked read after the
        // tap.
        Intent order = nextStarted(out[0]);
        assertEquals(PurchaseDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("P1001", order.getStringExtra("order_id"));
        waitFor(() -> read("M4"));
    }

    @Test
    public void refundMessageOpensTheRefund() {
        MessageRefundListActivity[] out = new MessageRefundListActivity[1];
        RecyclerView rows = list(MessageRefundListActivity.class, Constants.Message.RefundType, out);
        View row = row(rows, 0);
        assertEquals("Sun Mei", text(row, R.id.tvBuyerForMessagePictureRefundListItem));
        row.performClick();
        Intent refund = nextStarted(out[0]);
        assertEquals(OrderWorkRefundInfoActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("R3001", refund.getStringExtra("refund_id"));
        waitFor(() -> read("M5"));
    }

    @Test
    public void productMessageOpensTheProductEditor() {
        MessageProductListActivity[] out = new MessageProductListActivity[1];
        RecyclerView rows = list(MessageProductListActivity.class, Constants.Message.ProductType, out);
        View row = row(rows, 0);
        assertEquals("Fresh eggs (30)", text(row, R.id.tvProductNameForMessagePictureProductListItem));
        row.performClick();
        Intent edit = nextStarted(out[0]);
        assertEquals(EditProductActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("2001", edit.getStringExtra("id"));
        waitFor(() -> read("M6"));
    }

    @Test
    public void aListThatFailsShowsTheServersMessage() {
        // Started without login(), so the list's request fails and the server's error message is
        // shown.
        MessageProductListActivity activity = start(MessageProductListActivity.class,
                new Intent(context, MessageProductListActivity.class).putExtra("type", "2"));
        // A progress dialog also counts as a dialog, so the wait also requires that the dialog has
        // no progress bar.
        waitFor(() -> dialogText() != null && ((MaterialDialog) dialog()).getProgressBar() == null); // not the spinner
        assertTrue(dialogText().contains("Session expired"));
        confirm();
        // Confirming the error dialog closes it and leaves no other dialog open.
        assertEquals(null, dialog());
    }
}
