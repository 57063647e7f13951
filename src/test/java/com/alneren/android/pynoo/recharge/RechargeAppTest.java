/*
 * Shared helpers for the recharge tests, built on AppTest's context, server and activity
 * utilities. openLink resolves a workbench link through the package manager and checks it reaches
 * the expected activity before building that activity. The popup and dialog helpers act on the
 * most recent window Robolectric recorded and idle the main looper after clicks. product reads a
 * stored row from the test server.
 */
package com.alneren.android.pynoo.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.AppTest;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the recharge area's tests: opening screens by their workbench link, popups and dialogs. */
public abstract class RechargeAppTest extends AppTest {

    /** Opens the screen a VillagePynoo:// workbench link leads to, as SystemUtil.UrlJump does. */
    protected <T extends Activity> T openLink(Class<T> cls, String link) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Resolving from the data and the default category alone tests the manifest intent filter,
        // so a wrong filter fails here instead of the screen being opened directly.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(cls.getName(), info.activityInfo.name);
        // The activity is built with the same link intent, so it reads the data it would get from
        // a real jump.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the item at index of the share popup's first (share) or second (action) row. */
    protected static void pickFromPopup(int gridId, int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> grid = (AdapterView<?>) popup.getContentView().findViewById(gridId);
        // Passes a null view, with index as both position and id, so this only works with
        // listeners that use the position or id.
        grid.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MaterialDialog materialDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is another type or no longer showing, which lets
        // callers wait for a dialog to open or close.
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /** The message of the material dialog on screen, or null. */
    protected static String dialogMessage() {
        MaterialDialog dialog = materialDialog();
        View content = dialog == null ? null : dialog.getContentView();
        // Only a plain TextView content counts as a message; any other content gives null.
        return content instanceof TextView ? ((TextView) content).getText().toString() : null;
    }

    protected static void confirmDialog() {
        // Fails with a NullPointerException when no material dialog is showing.
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected JsonObject product(String id) {
        // Returns null when no shop_products row has that product_id, which the tests use to
        // confirm a deletion.
        return server.store.find("shop_products", "product_id", id);
    }
}
