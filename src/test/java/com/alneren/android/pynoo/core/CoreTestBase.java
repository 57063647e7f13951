/*
 * Adds to AppTest what the start-area tests need: the launcher intent, waiting until an activity
 * of a given class is started, moving the looper clock for timers, typing into fields, and
 * finding, reading and confirming the MaterialDialog the app shows. Tests act on one screen, then
 * call waitStarted or waitDialog to see where the app went.
 */
package com.alneren.android.pynoo.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the start area's tests: started screens, waiting for the next one, dialogs. */
public abstract class CoreTestBase extends AppTest {

    /**
     * The intent the package manager gives for the app's launcher activity.
     */
    protected static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper (real time, for HTTP answers) and its clock (timers) until an activity of cls is started. */
    protected static Intent waitStarted(Class<?> cls) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idleFor both runs ready messages and moves the clock 100 ms, so delayed starts such
            // as a splash timer fire within the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // Every started intent is drained, and those of other classes are dropped for good, so
            // a test cannot read them later with nextStarted.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException ignored) {
            }
        }
        fail(cls.getSimpleName() + " not started in 10 s");
        // Never reached, since fail throws; the method still needs a return value.
        return null;
    }

    protected static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Moves the main looper's clock on (timers, postDelayed). */
    protected static void advance(long millis) {
        // Runs every message due in that span, in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The view must be an EditText, or the cast fails.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The material dialog on screen (waits for it), e.g. a failure message. */
    protected static MaterialDialog waitDialog() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Waiting for a positive button with text skips a dialog that is showing but not yet
            // filled in.
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE) != null
                    && ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).getText().length() > 0;
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(MaterialDialog dialog) {
        // Reads the dialog's content text, the message a failure dialog shows.
        return dialog.getContentView().getText().toString();
    }

    protected static void ok(MaterialDialog dialog) {
        // performClick returns false when the button has no click listener, so that case fails the
        // test.
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
