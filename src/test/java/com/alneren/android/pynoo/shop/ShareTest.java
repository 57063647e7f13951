/*
 * Drives sharing after a product is imported from the sourcing product list. importEggs logs in
 * and opens category 21. It waits for the single row, opens that row's more menu, imports the
 * product and confirms, which leaves the share popup showing. Each test then taps one cell of the
 * popup's share grid and checks two things: what Platform.lastShared recorded, and the share
 * record the server store saved. The Weibo test also starts the screen the popup asked for itself,
 * and tries an empty text before a real one.
 */
package com.alneren.android.pynoo.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing an imported product: the share row, Moments and the editable Weibo share. */
public class ShareTest extends ShopTestBase {

    /** Imports the eggs from the product list; the share popup is then on screen. */
    private SourceProductListActivity importEggs() {
        login();
        SourceProductListActivity list = start(SourceProductListActivity.class,
                new Intent(context, SourceProductListActivity.class).putExtra("categoryid", "21"));
        RecyclerView rows = recycler(list.findViewById(android.R.id.content), R.id.ultimate_recycler_view);
        // The list loads asynchronously. Waiting for exactly one row syncs with the load and pins
        // the seeded category to the eggs alone, so row 0 is safe to read.
        waitFor(() -> count(rows) == 1);
        View eggs = row(rows, 0);
        // The import tool is only reachable behind the row's more button, so ivMore is clicked on
        // the same row view first.
        eggs.findViewById(R.id.ivMore).performClick();
        eggs.findViewById(R.id.tvToolImportForSourcingCenterProductListProductListItem).performClick();
        // Importing asks for confirmation, and the share popup only appears after confirm presses
        // its positive button, which is why the wait follows it.
        confirm();
        waitFor(() -> popup() != null && popup().isShowing());
        return list;
    }

    @Test
    public void momentsGetsTheShopAndProductInOneTitleAndTheShareIsSaved() {
        importEggs();
        // Cell 1 of the share grid. The expected title puts the shop name in 【】 brackets ahead of
        // the product name.
        pickFromPopup(R.id.gridView, 1);
        waitFor(() -> context.getString(R.string.share_completed).equals(lastToast()));
        assertEquals("【Green Valley Shop】Fresh eggs (30)", Platform.lastShared.getTitle());
        // get(0) relies on this share being the only record in the collection.
        JsonObject record = server.store.list("share_records").get(0).getAsJsonObject();
        assertEquals("2", record.get("share_to").getAsString());
        assertEquals("2", record.get("share_type").getAsString());
    }

    @Test
    public void weiboShareLetsTheTextBeEditedAndRefusesAnEmptyOne() {
        SourceProductListActivity list = importEggs();
        pickFromPopup(R.id.gridView, 2);
        // The Weibo cell does not share directly; it starts another screen, whose intent is taken
        // here and started by hand.
        Intent intent = nextStarted(list);
        assertEquals("Fresh eggs (30)", ((ShareParams) intent.getSerializableExtra("shareParams")).content);
        ShareToWeiboActivity weibo = start(ShareToWeiboActivity.class, intent);
        // The nickname arrives asynchronously, so waiting for it makes sure the screen has
        // finished setting up before the text is read or edited.
        waitFor(() -> text(weibo, R.id.tvNickNameShareWeibo).endsWith("user"));
        EditText text = (EditText) weibo.findViewById(R.id.editText);
        // The intent's content holds only the product name, while the editor shows the shop name,
        // a space and the product name.
        assertEquals("Green Valley Shop Fresh eggs (30)", text.getText().toString());

        // An empty text must raise the error dialog instead of sharing. confirm dismisses it so
        // the second attempt starts with no dialog on screen.
        text.setText("");
        shadowOf(weibo).clickMenuItem(R.id.action_done);
        assertTrue(dialogText().contains(context.getString(R.string.error_input_share_content_is_null)));
        confirm();

        text.setText("Farm-fresh eggs, today only");
        shadowOf(weibo).clickMenuItem(R.id.action_done);
        // Finishing with RESULT_OK marks success, and the text shared is the edited one, not the
        // prefilled one.
        waitFor(weibo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(weibo).getResultCode());
        assertEquals("Farm-fresh eggs, today only", Platform.lastShared.getText());
        assertEquals("3", server.store.list("share_records").get(0).getAsJsonObject().get("share_to").getAsString());
        assertFalse(Platform.lastShared.getUrl().isEmpty());
    }
}
