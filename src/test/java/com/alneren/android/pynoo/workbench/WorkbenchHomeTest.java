/*
 * Opens the main tab screen on the workbench and checks its menu actions, launch info caching,
 * teacher-link prompt, order summary grid and tool grid against the test server's data. The grid
 * helper finds a GridView inside the first fragment of a given class that already has a view. The
 * cell helper reads text from a cell built straight from the grid's adapter. Expected counts and
 * links are read from the server store rather than written into the test, so they follow the
 * fixture data.
 */
package com.alneren.android.pynoo.workbench;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.workbench.main.WBCategoryFragment;
import com.alneren.android.pynoo.controllers.workbench.main.WBSummaryFragment;
import com.alneren.android.pynoo.controllers.workbench.orders.OrderChainListActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.OrderListActivity;
import com.alneren.android.pynoo.controllers.workbench.refund.RefundListActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.QRCodeActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ShopManageActivity;
import com.alneren.android.pynoo.utils.Pref;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The workbench tab, its shop actions, launch info, teacher link, order summary and tool menu. */
public class WorkbenchHomeTest extends WorkbenchTestBase {

    /**
     * Returns null when no fragment of the class has a view yet, so callers rely on openWorkbench
     * having already built the workbench fragments.
     */
    private static GridView grid(MainTabActivity tabs, Class<?> fragment, int id) {
        for (android.support.v4.app.Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.getView() != null) {
                return (GridView) f.getView().findViewById(id);
            }
        }
        return null;
    }

    private static String cell(GridView grid, int position, int id) {
        return text(grid.getAdapter().getView(position, null, grid), id);
    }

    @Test
    public void shopActionsOpenManagementQrCodeAndWeibo() throws Exception {
        MainTabActivity tabs = openWorkbench();
        menu(tabs, R.id.action_edit_shop);
        assertStarted(ShopManageActivity.class, nextStarted(tabs));

        // The more popup has two grids: gridViewOther cell 0 opens the QR code screen, and
        // gridView cell 2 shares to Weibo with BaseUrl + "/1" and the shop's name as title.
        menu(tabs, R.id.action_more);
        pickFromPopup(R.id.gridViewOther, 0);
        assertStarted(QRCodeActivity.class, nextStarted(tabs));

        menu(tabs, R.id.action_more);
        pickFromPopup(R.id.gridView, 2);
        Intent weibo = nextStarted(tabs);
        assertStarted(ShareToWeiboActivity.class, weibo);
        ShareParams params = (ShareParams) weibo.getSerializableExtra("shareParams");
        assertEquals(Constants.URL.BaseUrl + "/1", params.shareURL);
        assertEquals("Green Valley Shop", params.title);
        // the shop share to Moments loads the shop's logo first
        menu(tabs, R.id.action_more);
        pickFromPopup(R.id.gridView, 1);
        waitFor(() -> server.store.list("share_records").size() == 1);

        // the launch screen's ad is kept for the next start
        waitFor(() -> Pref.getString("info.launch", context).contains("harvest.jpg"));
        assertEquals(3, new JSONObject(Pref.getString("info.launch", context)).getInt("launch_seconds"));
    }

    @Test
    public void teacherLinkRequestIsAnswered() {
        // The static flag is set before the workbench opens, so the teacher-link prompt appears.
        // Confirming it shows the agreement toast and resets the flag to false.
        Constants.TeacherRelevance.IsRelevanceTeacher = true;
        openWorkbench();
        confirm();
        waitFor(() -> context.getString(R.string.text_student_agree).equals(lastToast()));
        assertEquals(false, Constants.TeacherRelevance.IsRelevanceTeacher);
    }

    @Test
    public void summaryShowsCountsAndBadgesAndOpensTheLists() {
        MainTabActivity tabs = openWorkbench();
        GridView summary = grid(tabs, WBSummaryFragment.class, R.id.gridView);
        // Counts arrive asynchronously, so the test waits on cell 2 first. Cells 0, 1, 2 and 5
        // each show 2 in this fixture.
        waitFor(() -> "2".equals(cell(summary, 2, R.id.tvNumber)));
        assertEquals("To ship", cell(summary, 2, R.id.tvTitle));
        assertEquals("2", cell(summary, 1, R.id.tvNumber));
        assertEquals("2", cell(summary, 0, R.id.tvNumber));
        assertEquals("2", cell(summary, 5, R.id.tvNumber));
        // The expected badge counts the stored messages for member 1 whose is_read is "0". For
        // example, three such messages mean the badge must read "3".
        int unread = 0;
        for (JsonElement m : server.store.list("messages")) {
            JsonObject o = m.getAsJsonObject();
            unread += o.get("member_id").getAsInt() == 1 && "0".equals(o.get("is_read").getAsString()) ? 1 : 0;
        }
        TextView badge = (TextView) Constants.tabTag.get(tabs.getString(R.string.message));
        assertEquals(String.valueOf(unread), badge.getText().toString());

        // Cell 2 opens the order list with type "3" and title "To ship", the same arguments
        // OrdersTest uses. Cell 0 opens chain orders and cell 5 opens refunds.
        clickItem(summary, 2);
        Intent orders = nextStarted(tabs);
        assertStarted(OrderListActivity.class, orders);
        assertEquals("3", orders.getStringExtra("type"));
        assertEquals("To ship", orders.getStringExtra("title"));
        clickItem(summary, 0);
        assertStarted(OrderChainListActivity.class, nextStarted(tabs));
        clickItem(summary, 5);
        assertStarted(RefundListActivity.class, nextStarted(tabs));
    }

    @Test
    public void toolMenuReachesEveryLinkedScreen() {
        MainTabActivity tabs = openWorkbench();
        GridView tools = grid(tabs, WBCategoryFragment.class, R.id.gridViewForWorkCategory);
        // The number of tool cells must equal the number of workspace_links entries in the store.
        int links = server.store.list("workspace_links").size();
        waitFor(() -> tools.getAdapter() != null && tools.getAdapter().getCount() == links);
        assertEquals("Collect money", cell(tools, 0, R.id.textView));
        assertEquals(View.VISIBLE, ((View) tools.getParent()).findViewById(R.id.linearForWBCategory).getVisibility());
        // Each cell i must start an intent whose data string is link i. It must also resolve to an
        // activity in the app's own package, and the link is passed as the failure message.
        for (int i = 0; i < links; i++) {
            clickItem(tools, i);
            Intent intent = nextStarted(tabs);
            String target = server.store.list("workspace_links").get(i).getAsJsonObject().get("link").getAsString();
            assertEquals(target, intent.getDataString());
            assertTrue(target, resolve(intent).startsWith("com.alneren.android.pynoo."));
        }
    }
}
