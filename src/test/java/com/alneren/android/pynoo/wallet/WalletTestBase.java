/*
 * Shared helpers for the wallet tests, built on the inherited context and server. Screens are
 * built with Robolectric and run through setup, so every helper returns an activity that has
 * already been created and resumed. Typing sets text directly, while pick, pressEnter and confirm
 * idle the main looper so posted work runs before the next assertion. Dialogs are found by
 * scanning Robolectric's list of shown dialogs from newest to oldest.
 */
package com.alneren.android.pynoo.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.AppTest;
import com.alneren.android.pynoo.utils.UtilsMD5;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the wallet tests: open a screen by its workbench link or by the intent its caller built, type,
 * pick, press Enter, read the dialogs the screens show, and read the stand-in server's wallet.
 */
public abstract class WalletTestBase extends AppTest {

    /** The seeded wallet password and security answer. */
    static final String WALLET_PWD = "246810";
    static final String ANSWER = "Hangzhou";

    protected JsonObject wallet() {
        // Tests both read and modify the wallet through this object, for example clearing the
        // password before opening a screen.
        return server.store.obj("wallet");
    }

    protected JsonObject bank() {
        // Gson returns null here if the wallet has no "bank" entry.
        return wallet().getAsJsonObject("bank");
    }

    protected JsonObject alipay() {
        return wallet().getAsJsonObject("alipay");
    }

    /** Opens the screen the workbench link VillagePynoo://host leads to; the manifest must route it to cls. */
    protected <T extends Activity> T openLink(String host, Class<T> cls) {
        Intent intent = new Intent();
        // The scheme plus host form the link; with the DEFAULT category added, resolveActivity
        // matches the manifest's intent filters as an implicit start would.
        intent.setData(Uri.parse("VillagePynoo://" + host));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + host, info);
        // The screen is launched with this same intent, so it sees the link data.
        assertEquals(cls.getName(), info.activityInfo.name);
        return open(cls, intent);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume, so the views exist and the first requests are sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen an activity started, with the intent it built. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent started = nextStarted(from);
        assertNotNull("nothing started from " + from, started);
        // Fails if nothing was started or a different screen was started.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Opening with the started intent keeps every extra the caller put in it.
        return open(cls, started);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks an item of a spinner or list the way a tap does, so its listener runs. */
    static void pick(AdapterView<?> view, int position) {
        // setSelection alone may not reach the listener before the looper runs, so the listener is
        // called directly with position as both position and id.
        view.setSelection(position);
        if (view.getOnItemSelectedListener() != null) {
            view.getOnItemSelectedListener().onItemSelected(view, null, position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pressEnter(EditText edit) {
        // Only an ACTION_DOWN Enter is sent, then the looper is idled so the handling completes.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last shown dialog of the given class that is still showing, or null. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T showing(Class<T> cls) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from the end so the newest match wins; dismissed dialogs stay in the list, hence
        // the isShowing check.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return (T) dialogs.get(i);
            }
        }
        return null;
    }

    /** The showing message dialog (a MaterialDialog with an OK button, not a progress), or null. */
    static MaterialDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            // Progress dialogs have no positive button text, so a non-empty positive label marks a
            // message dialog.
            if (d instanceof MaterialDialog && d.isShowing()
                    && ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).getText().length() > 0) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    /** Waits for a message dialog and returns its text. */
    static String waitForAlert() {
        waitFor(() -> alert() != null);
        // Reads the content text of the newest showing message dialog.
        return alert().getContentView().getText().toString();
    }

    static void confirm(MaterialDialog dialog) {
        // Presses the positive button and runs what it posts, so the screen can continue.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String md5(String text) {
        // Uses the app's own digest, so stored values compare with the typed text.
        return UtilsMD5.Md5(text);
    }

    static int resultCode(Activity activity) {
        return shadowOf(activity).getResultCode();
    }
}
