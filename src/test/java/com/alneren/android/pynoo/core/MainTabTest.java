/*
 * Tests cover MainTabActivity after a real login: switching its five tabs, the badges set through
 * setTabBadge, leaving with two back presses, opening on the message tab for a push, and the
 * version check that can force an update. tabs() logs in before starting the screen, so fragments
 * and the version check find a member. Server data is changed in the store before the screen
 * starts when a test needs a different answer.
 */
package com.alneren.android.pynoo.core;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main tab screen and the version check it makes. */
public class MainTabTest extends CoreTestBase {

    /**
     * Login must come first: the screen and its fragments read the saved member.
     */
    private MainTabActivity tabs(Intent intent) {
        login();
        return start(MainTabActivity.class, intent == null ? new Intent(context, MainTabActivity.class) : intent);
    }

    private View badge(int title) {
        // Badge views are kept in Constants.tabTag under the tab's title text.
        return (View) com.alneren.android.pynoo.Constants.tabTag.get(context.getString(title));
    }

    @Test
    public void fiveTabsOpenTheirScreensShowBadgesAndBackTwiceExits() {
        MainTabActivity main = tabs(null);
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        int[] titles = {R.string.workbench, R.string.message, R.string.source_center, R.string.cart, R.string.user_center};
        // The order visits every tab and comes back to tab 0, so switching back to a tab is
        // checked too.
        for (int i : new int[]{0, 1, 2, 3, 0, 4}) {
            host.setCurrentTab(i);
            // settle lets each fragment's requests finish before its visibility is checked.
            settle(300);
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(context.getString(titles[i])).isVisible());
        }
        // The last tab visited is user_center, whose screen hides the action bar; the message tab
        // shows it with its title.
        assertFalse(main.getSupportActionBar().isShowing());
        host.setCurrentTab(1);
        assertEquals(context.getString(R.string.message), main.getSupportActionBar().getTitle());

        HashMap<String, String> counts = new HashMap<>();
        counts.put(context.getString(R.string.message), "3");
        counts.put(context.getString(R.string.user_center), "1");
        main.setTabBadge(counts);
        assertEquals("3", ((TextView) badge(R.string.message)).getText().toString());
        assertEquals(View.VISIBLE, badge(R.string.user_center).getVisibility());
        // A count of 0 hides that tab's badge instead of showing "0".
        counts.put(context.getString(R.string.message), "0");
        main.setTabBadge(counts);
        assertEquals(View.GONE, badge(R.string.message).getVisibility());

        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first back press only warns; a second one leads to finishing after a delay, which
        // advance lets pass.
        main.onBackPressed();
        advance(600);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPushMessageOpensTheMessageTab() {
        // The message extra makes the screen open on tab 1.
        Intent intent = new Intent(context, MainTabActivity.class).putExtra("message", "message");
        TabHost host = (TabHost) tabs(intent).findViewById(android.R.id.tabhost);
        assertEquals(1, host.getCurrentTab());
    }

    @Test
    public void aMandatoryUpdateOffersTheDownloadAndExits() {
        // The store is changed before tabs() so the version check at start reads a mandatory
        // update.
        server.store.obj("core").getAsJsonObject("app_info").addProperty("is_mandatory", 1);
        MainTabActivity main = tabs(null);
        MaterialDialog dialog = waitDialog();
        assertEquals("Pynoo 1.2", dialog.getTitleView().getText().toString());
        ok(dialog);
        Intent download;
        // Other started activities are skipped until the one with ACTION_VIEW, the download link.
        do {
            download = nextStarted(main);
        } while (!Intent.ACTION_VIEW.equals(download.getAction()));
        assertEquals("http://store.example/app/pynoo.apk", download.getDataString());
        // After the download is offered, the screen finishes once the clock passes its delay.
        advance(600);
        assertTrue(main.isFinishing());
    }
}
