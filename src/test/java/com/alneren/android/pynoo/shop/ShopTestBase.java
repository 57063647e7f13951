/*
 * Shared helpers for the shop tests, built on AppTest's login, start, waitFor, nextStarted and
 * server store. They open the main tabs and check deep links against the manifest through the
 * package manager. They also force a RecyclerView to lay out its rows, and reach the latest popup
 * and dialog through Robolectric shadows. Helpers that click something idle the main looper
 * afterwards, so queued posts run before the caller asserts.
 */
package com.alneren.android.pynoo.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.AppTest;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Base of the shop area's tests: the main tabs, links, list rows, popups and dialogs. */
public abstract class ShopTestBase extends AppTest {

    /** Logs in and opens the main tab screen on the given tab. */
    protected MainTabActivity tab(int index) {
        login();
        MainTabActivity main = start(MainTabActivity.class, new Intent(context, MainTabActivity.class));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // The tab is switched before settling, so the newly shown tab can start its work before
        // the queued intents are drained below.
        settle(200);
        // The queue is drained until it returns null, so that a test's later nextStarted calls see
        // only intents the test itself caused.
        while (nextStarted(main) != null) {
            // drops the permission request the tab screen makes on start
        }
        return main;
    }

    /** Starts the screen a VillagePynoo:// link leads to, after checking the manifest resolves it there. */
    protected <T extends Activity> T openLink(Class<T> cls, Intent intent) {
        // Resolving the intent goes through the manifest's filters, so a link that is not routed
        // to cls fails here. start alone would launch cls whatever the link was.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + intent.getData(), info);
        assertEquals(cls.getName(), info.activityInfo.name);
        return start(cls, intent);
    }

    protected <T extends Activity> T openLink(Class<T> cls, String link) {
        // CATEGORY_DEFAULT is added because an implicit intent resolved for an activity only
        // matches filters that declare the default category.
        return openLink(cls, new Intent().setData(Uri.parse(link)).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /** Lays the list out tall enough and returns the row view at position. */
    protected static View row(RecyclerView rv, int position) {
        // Idling first lets pending adapter changes reach the list before the forced measure and
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        rv.setItemAnimator(null); // the forced layout below must not meet a running item animation
        // An exact 1080 by 20000 box makes the layout manager bind every row that fits in 20000
        // pixels. That way findViewByPosition finds rows beyond a normal screen's height, and
        // still returns null for a position with no bound view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static PopupWindow popup() {
        // This is the latest popup the application showed, even one already dismissed; callers
        // that care check isShowing themselves.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the item at index of the latest popup's grid (R.id.gridView share row, R.id.gridViewOther actions). */
    protected static void pickFromPopup(int gridId, int index) {
        AdapterView<?> grid = (AdapterView<?>) popup().getContentView().findViewById(gridId);
        // A null view and an id equal to the index reach the grid's item click listener as if cell
        // index had been tapped.
        grid.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog if it is showing, else null. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so waitFor loops keep polling until a new one is
        // actually showing.
        return d != null && d.isShowing() ? d : null;
    }

    /** Title and message of the material dialog on screen ("title|message"), or null. */
    protected static String dialogText() {
        Dialog d = dialog();
        // Any dialog that is not a MaterialDialog, and no dialog at all, both give null.
        if (!(d instanceof MaterialDialog)) {
            return null;
        }
        MaterialDialog m = (MaterialDialog) d;
        View content = m.getContentView();
        String title = m.getTitleView() == null ? "" : m.getTitleView().getText().toString();
        // For example, title "Error" with a TextView content "Empty" gives "Error|Empty". No title
        // gives "|Empty", and content that is not a TextView gives "Error|".
        return title + "|" + (content instanceof TextView ? ((TextView) content).getText().toString() : "");
    }

    /** Waits for a material dialog with a positive button (not a spinner) and presses that button. */
    protected static void confirm() {
        // A positive button with empty text counts as not ready, so a dialog without a labelled
        // button is waited past. dialog() is read again on each check because a newer dialog may
        // replace the previous one.
        waitFor(() -> dialog() instanceof MaterialDialog && ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE) != null
                && ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).getText().length() > 0);
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The seeded object of a collection with the field's value (compared as text). */
    protected JsonObject find(String key, String field, Object value) {
        return server.store.find(key, field, value);
    }
}
