/*
 * Robolectric tests drive the trace record list and the trace detail screen against the in-memory
 * server store inherited from StoresAppTest, then check both the views and the stored
 * "traceability" rows. Each test logs in first, opens a screen by deep link or explicit intent and
 * waits for the asynchronous load before acting. Product picking and picture selection are
 * simulated by reading the started intent and feeding a result back with
 * shadowOf(...).receiveResult. Tests that create, copy or edit records read the result back from
 * the store by product_id.
 */
package com.alneren.android.pynoo.stores;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.workbench.products.ShopGoodsListActivity;
import com.alneren.android.pynoo.controllers.workbench.tracing.TracedActivity;
import com.alneren.android.pynoo.controllers.workbench.tracing.TracedDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.tracing.TracingMainFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** trace-1..4: the trace record list, creating and copying a record, filling one in with pictures. */
public class TracingTest extends StoresAppTest {

    /**
     * Logs in, opens the list through its deep link and blocks until the recycler shows exactly
     * the expected number of rows, so callers can read rows at once.
     */
    private TracedActivity openList(int rows) {
        login();
        TracedActivity activity = openLink(TracedActivity.class, "VillagePynoo://traced");
        waitFor(() -> count(list(activity)) == rows);
        return activity;
    }

    /**
     * The rows live in the TracingMainFragment's view, not directly in the activity layout, so the
     * lookup goes through the fragment.
     */
    private static android.support.v7.widget.RecyclerView list(TracedActivity activity) {
        return recycler(fragment(activity, TracingMainFragment.class).getView(), R.id.recycler_view);
    }

    /** The popup's fields after the product is picked in the goods list (result 12) and a name typed. */
    private static View fillPopup(TracedActivity activity, String productId, String productName, String name) {
        View popup = latestPopup().getContentView();
        popup.findViewById(R.id.ed_product).performClick();
        Intent pick = nextStarted(activity);
        assertEquals(ShopGoodsListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("states", pick.getStringExtra("popwindos"));
        // The goods list replies with request code 12 and the "Product_id" and "name" extras; the
        // popup must then show the product name in its product field.
        shadowOf(activity).receiveResult(pick, 12, new Intent().putExtra("Product_id", productId).putExtra("name", productName));
        assertEquals(productName, text(popup, R.id.ed_product));
        ((EditText) popup.findViewById(R.id.ed_name)).setText(name);
        return popup;
    }

    /**
     * Looks up the stored record by product_id; the tests rely on there being at most one record
     * per product.
     */
    private JsonObject record(String productId) {
        return server.store.find("traceability", "product_id", productId);
    }

    /**
     * The "type" extra selects the screen's mode: the tests use "new" for a fresh record and "set"
     * for editing an existing one.
     */
    private TracedDetailActivity openDetail(String productId, String name, String type) {
        return start(TracedDetailActivity.class, new Intent(context, TracedDetailActivity.class)
                .putExtra("product_id", productId).putExtra("name", name).putExtra("type", type));
    }

    @Test
    public void listShowsTheTraceRecords() {
        TracedActivity activity = openList(1);
        View row = row(list(activity), 0);
        assertEquals("Free-range eggs", text(row, R.id.tv_title));
        assertTrue(text(row, R.id.tv_time).contains("2024-06-01 09:30"));
    }

    @Test
    public void listReloadsOnResumeEvenEmptyAndDropsAFailureAfterLeaving() {
        login();
        ActivityController<TracedActivity> screen = Robolectric.buildActivity(TracedActivity.class).setup();
        android.support.v7.widget.RecyclerView rows = list(screen.get());
        waitFor(() -> count(rows) > 0);
        // Replacing the table with an empty array checks that a resume reloads and clears the
        // rows, rather than keeping stale ones when the reply is empty.
        server.store.root.add("traceability", new JsonArray());
        screen.pause().resume();
        waitFor(() -> count(rows) == 0);

        // The latch holds back a failing reply to the list request until it is counted down, after
        // the screen has been destroyed; settle then lets that late failure be delivered, and the
        // test passes only if nothing throws.
        CountDownLatch reload = failLater("ApiTraceability/getTraceabilityList");
        screen.pause().resume();
        screen.pause().stop().destroy();
        reload.countDown();
        settle(1000);
    }

    @Test
    public void newRecordPicksAProductThenIsFilledInAndListed() {
        TracedActivity activity = openList(1);
        click(activity, R.id.rl_new_sy);
        View popup = latestPopup().getContentView();
        // Confirming before a product is picked must be refused with a toast and no screen
        // started.
        popup.findViewById(R.id.tv_ok).performClick();
        assertEquals("产品名称不得为空！", lastToast());

        fillPopup(activity, "2002", "Rice 5 kg", "Northeast rice").findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TracedDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("type"));

        TracedDetailActivity detail = start(TracedDetailActivity.class, next);
        waitFor(() -> "Rice 5 kg".equals(text(detail, R.id.tv_name)));
        ((EditText) detail.findViewById(R.id.ed_cityname)).setText("黑龙江");
        ((EditText) detail.findViewById(R.id.ed_dealer)).setText("Green Valley Shop");
        // Tapping the train icon sets the transport mode that the store check further down reads
        // back from mode_transport.
        click(detail, R.id.iv_train);
        click(detail, R.id.rl_commit);
        waitFor(() -> detail.isFinishing());
        assertEquals("提交成功", lastToast());
        JsonObject saved = record("2002");
        assertEquals("Northeast rice", saved.get("product_name").getAsString());
        assertEquals("黑龙江", saved.get("origin").getAsString());
        assertEquals("火车", saved.get("mode_transport").getAsString());

        // Reopening shows two rows, and the new record is expected as the first one.
        TracedActivity again = openList(2);
        assertEquals("Northeast rice", text(row(list(again), 0), R.id.tv_title));
    }

    @Test
    public void copyRecordToAnotherProduct() {
        TracedActivity activity = openList(1);
        // Each row has its own copy button, which opens the same product-picking popup as a new
        // record.
        row(list(activity), 0).findViewById(R.id.tv_copy).performClick();
        fillPopup(activity, "2003", "Peanut oil 1.8 L", "Peanut oil").findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "复制成功".equals(lastToast()));
        JsonObject copy = record("2003");
        assertEquals("Peanut oil", copy.get("name").getAsString());
        // The copy keeps the source record's transport mode but takes the name typed in the popup.
        assertEquals("汽车", copy.get("mode_transport").getAsString());
        // The list reloads 500 ms after the copy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the clock has been moved past the 500 ms delay, the list holds the original record
        // and the copy.
        waitFor(() -> count(list(activity)) == 2);
    }

    @Test
    public void editRecordAddsAPictureAndSaves() throws Exception {
        login();
        TracedDetailActivity detail = openDetail("2001", "Free-range eggs", "set");
        waitFor(() -> "Green Valley Farm".equals(text(detail, R.id.ed_manufacturers)));
        assertEquals("山东", text(detail, R.id.ed_cityname));

        // Granted here so that tapping the add tile starts the selector instead of asking for
        // permissions.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        android.support.v7.widget.RecyclerView pics = recycler(detail.getWindow().getDecorView(), R.id.edt_Pic_recycler_view);
        // Two items: the record's single stored picture plus the add tile at position 1.
        assertEquals(2, pics.getAdapter().getItemCount());
        row(pics, 1).performClick();
        Intent selector = nextStarted(detail);
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals(4, selector.getIntExtra("max_select_count", 0));
        File picture = File.createTempFile("trace", ".png");
        // Each file holds only a PNG signature; the screen needs real paths, not valid images.
        java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        File second = File.createTempFile("trace", ".png");
        java.nio.file.Files.write(second.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getAbsolutePath());
        chosen.add(second.getAbsolutePath());
        shadowOf(detail).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // One stored picture, two chosen ones and the add tile give 4; the chosen pictures now sit
        // at positions 1 and 2, ahead of the tile.
        assertEquals(4, pics.getAdapter().getItemCount());
        // the first new picture is deleted on the preview screen and is not uploaded
        row(pics, 1).performClick();
        // Item 1 of the picture's option dialog opens the preview screen, which is taken as the
        // next started intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A preview result with index 1 removes the picture at that position, leaving one stored
        // and one new picture plus the tile.
        shadowOf(detail).receiveResult(nextStarted(detail), Activity.RESULT_OK, new Intent().putExtra("index", 1));
        assertEquals(3, pics.getAdapter().getItemCount());

        ((EditText) detail.findViewById(R.id.ed_remark)).setText("Checked twice");
        click(detail, R.id.rl_commit);
        waitFor(() -> detail.isFinishing());
        JsonObject saved = record("2001");
        assertEquals("Checked twice", saved.get("remark").getAsString());
        JsonArray savedPics = saved.getAsJsonArray("pics");
        // Only two paths are saved: the kept stored picture first, then the one remaining upload
        // under the same folder.
        assertEquals(2, savedPics.size());
        assertEquals("upload/3/eggs_farm.jpg", savedPics.get(0).getAsString());
        assertTrue(savedPics.get(1).getAsString().startsWith("upload/3/"));
    }

    @Test
    public void newRecordForAProductThatHasOneIsRefused() {
        login();
        TracedDetailActivity detail = openDetail("2001", "Eggs again", "new");
        // In "new" mode the screen shows the product name from the server ("Fresh eggs (30)"), not
        // the "Eggs again" extra.
        waitFor(() -> "Fresh eggs (30)".equals(text(detail, R.id.tv_name)));
        click(detail, R.id.rl_commit);
        waitFor(() -> dialogText() != null && dialogText().contains("trace record"));
        // The dialog shows the local error string and the server's message joined by "|".
        assertEquals(context.getString(R.string.error_commit_product_failed) + "|This product already has a trace record", dialogText());
        assertTrue(!detail.isFinishing());
        // The refused commit adds nothing: the table still holds only the original record, and the
        // screen stays open.
        assertEquals(1, server.store.list("traceability").size());
    }
}
