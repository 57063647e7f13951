/*
 * Gives workbench tests shared steps for driving the app under Robolectric: opening screens from
 * intents, reading and tapping rows of a screen's recycler list, and answering popups, material
 * dialogs and plain alert dialogs. Each helper that clicks a view, menu item, popup item or dialog
 * button idles the main looper afterwards, so whatever the click posted (activity starts, dialogs,
 * list updates) has run before the test checks the result. A screen is found either by the
 * intent's explicit component or by asking the package manager which activity takes an implicit
 * link. Dialog lookups go through Robolectric's record of the latest or shown dialogs, so they see
 * whatever opened last. find and field read records from server.store.
 */
package com.alneren.android.pynoo.workbench;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.AppTest;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Base of the workbench tests: the workbench tab, links, lists, popups and dialogs. */
public abstract class WorkbenchTestBase extends AppTest {

    /** Logs in and opens the main tab screen, whose first tab is the workbench. */
    protected MainTabActivity openWorkbench() {
        login();
        // setup() takes the activity through its create and resume steps and visible() attaches
        // its window, so its views can be found and clicked.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        settle(200);
        return tabs;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Starts the screen an intent the app built names (explicit, or a VillagePynoo:// link). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent) {
        // An explicit intent names its class directly; otherwise the manifest is asked, and
        // resolve fails the test when no activity takes the link.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolve(intent);
        try {
            // The same intent goes to the new activity, so it reads the data and extras the app
            // put there; the cast to T is unchecked, so a wrong T surfaces as a ClassCastException
            // where the caller stores the result.
            return (T) start((Class<T>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            // A manifest entry whose class is not on the test classpath becomes a test failure
            // instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The activity the manifest gives an implicit intent to. */
    protected String resolve(Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + intent.getData(), info);
        return info.activityInfo.name;
    }

    /** The intent SystemUtil.UrlJump builds for a link. */
    protected static Intent link(String url) {
        // No action or component is set, so only the URI's scheme, host and path and
        // CATEGORY_DEFAULT, which implicit starts require, select the activity.
        return new Intent().setData(Uri.parse(url)).addCategory(Intent.CATEGORY_DEFAULT);
    }

    protected static Intent waitStarted(Activity activity) {
        // A one-element array lets the lambda hand back the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // The condition stores the intent while testing it, so the intent that ended the wait is
        // the one returned.
        waitFor(() -> (started[0] = nextStarted(activity)) != null);
        return started[0];
    }

    protected static void assertStarted(Class<?> cls, Intent intent) {
        assertNotNull("nothing started", intent);
        // Only an explicit intent can pass: getComponent() must be set for the class names to be
        // compared.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** The recycler inside the screen's UltimateRecyclerView, laid out. */
    protected static RecyclerView rows(Activity activity) {
        // The screen must hold a view with id ultimate_recycler_view; mRecyclerView is the list
        // that view wraps.
        RecyclerView rv = ((UltimateRecyclerView) activity.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
        rv.setItemAnimator(null); // the forced layout below must not meet a running item animation
        // Measuring and laying out at 1080 by 8000 pixels binds every row that fits in that
        // height, so row() can find view holders well past a phone screen; rows beyond it get
        // none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    protected static int count(Activity activity) {
        RecyclerView.Adapter a = rows(activity).getAdapter();
        // -1 tells "no adapter yet" apart from an empty list (0), so waitRows(activity, 0) still
        // waits for an adapter; getAdapterItemCount counts data rows without the adapter's header
        // or footer.
        return a == null ? -1 : ((UltimateViewAdapter) a).getAdapterItemCount();
    }

    /** Waits until the list holds n rows. */
    protected static void waitRows(Activity activity, int n) {
        // Each check lays the list out again through count and rows, so rows that arrive later are
        // counted.
        waitFor(() -> count(activity) == n);
    }

    protected static View row(Activity activity, int position) {
        // A position below the laid-out 8000 pixels has no view holder, and the call then throws a
        // NullPointerException.
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // performClick runs the listeners at once; idling the main looper then runs whatever they
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        // The row view is built fresh from the adapter, and the position also serves as the row
        // id, so listeners see the index rather than the adapter's getItemId.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item at index of the latest share popup (R.id.gridView shares, R.id.gridViewOther actions). */
    protected static void pickFromPopup(int gridId, int index) {
        // Only the latest popup shown in the application is used; an older one still open is
        // ignored.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> grid = (AdapterView<?>) popup.getContentView().findViewById(gridId);
        // The clicked view is null, so listeners that read it get null; only position and id are
        // given.
        grid.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The material message dialog on screen (not a spinner), or null. */
    protected static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Spinners are told apart by having a progress bar; if the latest dialog is dismissed this
        // gives null even when an earlier one still shows.
        return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getProgressBar() == null ? (MaterialDialog) d : null;
    }

    /** Whether a progress spinner is on screen. */
    protected static boolean spinning() {
        // Every shown dialog is checked, not just the latest, because a message dialog may be the
        // latest while a spinner is still up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getProgressBar() != null) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a material message dialog (not a spinner) and returns its text. */
    protected static String dialogMessage() {
        // A dialog without content text keeps the wait going, so the cast below never meets a
        // non-TextView.
        waitFor(() -> dialog() != null && dialog().getContentView() instanceof TextView);
        return ((TextView) dialog().getContentView()).getText().toString();
    }

    /** Presses OK on the material dialog on screen. */
    protected static void confirm() {
        waitFor(() -> dialog() != null && dialog().getActionButton(DialogAction.POSITIVE) != null);
        // dialog() is read again at click time, after the wait has seen a positive button on it.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog alert() {
        // The latest AlertDialog Robolectric recorded, which may already be dismissed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the text field of the latest plain dialog (if it has one) and presses its OK. */
    protected static void answer(String text) {
        AlertDialog dialog = alert();
        if (text != null) {
            // getView() is the custom view set on the dialog, so typing works only when that view
            // is itself an EditText; a null text skips typing for dialogs without a field.
            EditText input = (EditText) shadowOf(dialog).getView();
            input.setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the latest plain list dialog. */
    protected static void pickItem(int index) {
        // Clicks the list item at index in the latest alert dialog.
        shadowOf(alert()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected JsonObject find(String key, String field, Object value) {
        return server.store.find(key, field, value);
    }

    protected String field(String key, String idField, Object id, String field) {
        // A missing record or field ends in a NullPointerException rather than an assertion
        // message.
        return find(key, idField, id).get(field).getAsString();
    }
}
