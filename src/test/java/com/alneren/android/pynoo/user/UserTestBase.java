/*
 * Helpers for the user-area tests, built on AppTest. openUserCenter logs in, opens the main tab
 * screen and selects the user-centre tab; it is the only place that sets tabs, so tabs stays null
 * until it has run. start and follow launch screens through Robolectric with intents the app
 * built. The click, confirm and wait helpers idle the main looper so posted work has finished
 * before a test asserts. The dialog helpers look only at the latest MaterialDialog that is showing
 * and is not a progress spinner.
 */
package com.alneren.android.pynoo.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.AppTest;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the user area's tests: the user-centre tab, screens started as their callers do, lists and dialogs. */
public abstract class UserTestBase extends AppTest {

    protected MainTabActivity tabs;

    /** Logs in, opens the main tab screen and switches to the user-centre tab. */
    protected void openUserCenter() {
        login();
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so its views can be found and clicked.
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        // TabHost selects a tab by the tag it was added with; the text of the user_center string
        // is used as that tag.
        String tag = tabs.getString(R.string.user_center);
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        settle(300);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Starts the screen the given intent (one the app built) names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) {
        // The intent must name a component. Its class is loaded by name, and a class that cannot
        // be found becomes an AssertionError, so the test fails rather than erroring.
        try {
            return (T) start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected static Intent waitStarted(Activity activity) {
        // The lambda may only capture effectively final locals, so a one-element array carries the
        // intent out of it. Each poll stores what nextStarted returned, and the wait ends at the
        // first non-null one.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(activity)) != null);
        return started[0];
    }

    /** Forgets the screens the activity started so far. */
    protected static void drain(Activity activity) {
        // The loop ends only when nextStarted returns null. Idling the main looper between polls
        // lets posted work run, so screens that work starts are drained as well.
        while (nextStarted(activity) != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** The message or question dialog on screen (not a progress spinner), or null. */
    protected static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A progress spinner counts as no dialog, so waitFor(() -> dialog() != null) passes over a
        // loading spinner and stops at the message or question that follows it.
        return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getProgressBar() == null ? (MaterialDialog) d : null;
    }

    /** Waits for a message dialog and returns its text. */
    protected static String dialogMessage() {
        // The wait also requires a TextView content view, so a dialog with custom content cannot
        // end the wait and then fail the cast below.
        waitFor(() -> dialog() != null && dialog().getContentView() instanceof TextView);
        return ((TextView) dialog().getContentView()).getText().toString();
    }

    protected static void confirm() {
        waitFor(() -> dialog() != null);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickView(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        // performItemClick needs a row view, so a fresh row is built from the adapter; the
        // position is passed as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row views of an UltimateRecyclerView, laid out. */
    protected static RecyclerView rows(Activity activity) {
        RecyclerView rv = ((UltimateRecyclerView) activity.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
        rv.setItemAnimator(null); // the forced layout below must not meet a running item animation
        // An exact 1080 by 5000 size makes the recycler lay out enough rows for getChildAt to
        // reach the ones a test reads; rows are bound only once they are laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    protected JsonObject find(String key, String field, Object value) {
        return server.store.find(key, field, value);
    }
}
