/*
 * Shared helpers for the stores-area Robolectric tests, built on AppTest's context and main-looper
 * driving. openLink resolves a link intent through the package manager, checks that it reaches the
 * expected activity, then builds that activity and sets it up. row forces a fixed-size layout so a
 * RecyclerView row exists to inspect. latestPopup and pickFromPopup reach the most recent popup
 * window and tap an item in it, and dialogText folds the showing material dialog's title and
 * message into one string for assertions.
 */
package com.alneren.android.pynoo.stores;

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
import android.widget.TextView;


import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the stores area's tests: links, fragments, list rows, share popups and dialogs. */
public abstract class StoresAppTest extends AppTest {

    /** Opens the screen a VillagePynoo:// link leads to, as SystemUtil.getUrlIntent builds it. */
    protected <T extends Activity> T openLink(Class<T> cls, String link) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(link));
        // Adding CATEGORY_DEFAULT mirrors how startActivity treats an implicit intent, so only
        // filters that accept the default category can match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        // A link that no filter matches leaves info null and fails here with a
        // NullPointerException rather than an assertion message.
        assertEquals(cls.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Returns the view bound at an adapter position after a forced 1080 by 4000 pixel layout, or
     * null if the layout manager did not place that position. It makes at most three tries
     * (attempts 0, 1, 2) before rethrowing.
     */
    protected static View row(RecyclerView rv, int position) {
        rv.setItemAnimator(null); // the forced layout below must not meet a running item animation
        for (int attempt = 0; ; attempt++) {
            try {
                // Runs pending main-looper work first, so adapter updates the screen has posted
                // are applied before measuring.
                shadowOf(Looper.getMainLooper()).idle();
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 4000);
                return rv.getLayoutManager().findViewByPosition(position);
            } catch (IllegalArgumentException e) {
                // the screen's own layout met the rows this forced layout bound: lay out again
                if (attempt == 2) {
                    throw e;
                }
                // Clearing the pool and marking all data changed makes the next pass rebind every
                // row from scratch instead of reusing the holders that clashed.
                rv.getRecycledViewPool().clear();
                rv.getAdapter().notifyDataSetChanged();
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The popup comes from the application shadow, so it is whichever PopupWindow was shown last,
     * not necessarily one from the current screen.
     */
    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the item at index of the latest share popup's share row (R.id.gridView) or action row. */
    protected static void pickFromPopup(int gridId, int index) {
        PopupWindow popup = latestPopup();
        AdapterView<?> grid = (AdapterView<?>) popup.getContentView().findViewById(gridId);
        // The row view is passed as null, with index used as both position and id.
        grid.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the material dialog on screen, or null. */
    protected static String dialogText() {
        // The latest dialog may already be dismissed, so both its type and isShowing are checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof MaterialDialog) || !dialog.isShowing()) {
            return null;
        }
        View content = ((MaterialDialog) dialog).getContentView();
        String title = ((MaterialDialog) dialog).getTitleView() == null ? "" : ((MaterialDialog) dialog).getTitleView().getText().toString();
        // A missing title view gives an empty title, and non-text content gives nothing after the
        // bar, so a dialog without a title reads as "|message".
        return title + "|" + (content instanceof TextView ? ((TextView) content).getText().toString() : "");
    }
}
