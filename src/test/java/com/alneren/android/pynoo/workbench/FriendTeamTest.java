/*
 * Drives the friend team screens under Robolectric through helpers inherited from the workbench
 * test base. Each test logs in, opens a screen by deep link or by explicit intent, waits for lists
 * that fill in asynchronously, and then checks both the shown text and the records the test server
 * holds. The page helper finds one fragment's view inside the pager activity. The item helper
 * builds list rows straight from the adapter. The parent helper reads the logged-in shop's parent,
 * so that joining and leaving a team are checked against stored data as well as on screen.
 */
package com.alneren.android.pynoo.workbench;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.workbench.friend.FriendTeamActionActivity;
import com.alneren.android.pynoo.controllers.workbench.friend.FriendTeamFragment;
import com.alneren.android.pynoo.controllers.workbench.friend.InviteRegisterActivity;
import com.alneren.android.pynoo.controllers.workbench.friend.MyTeamFragment;
import com.alneren.android.pynoo.controllers.workbench.megagame.MegagameActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PreviewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friend team screen, my team, joining and leaving a parent team, invitations, the megagame page. */
public class FriendTeamTest extends WorkbenchTestBase {

    /**
     * Walks the fragments the activity's support manager holds at that moment and returns the root
     * view of the first one of the requested class. The pager must already have created that
     * fragment, or the loop ends and the test fails with an AssertionError naming the class.
     */
    private View page(FriendTeamActionActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls);
    }

    /**
     * Asks the adapter for a new row with no convertView to reuse, so the row reflects the
     * adapter's current data even though the ListView itself is never laid out in these tests.
     */
    private static View item(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Shop 1 is the shop the tests log in as (my team shows code "1"), so this is its stored
     * parent shop id; the leave checks expect it to be an empty string.
     */
    private String parent() {
        return field("friend_shops", "shop_id", "1", "parent_shop_id");
    }

    @Test
    public void linkOpensTheFriendTeamPageWithTheInviteCode() {
        login();
        // tab=1 should select the second pager page and code=30 should pre-fill the invite code;
        // settle(300) runs before the pager position is read.
        FriendTeamActionActivity activity = follow(link("VillagePynoo://friendteamaction?tab=1&code=30"));
        settle(300);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager_for_friend_main)).getCurrentItem());
        assertEquals("30", ((EditText) page(activity, FriendTeamFragment.class).findViewById(R.id.etCodeForFriendTeam)).getText().toString());
        // Clicking the first tab cell moves the pager back to page 0, which shows that the tab
        // grid and the pager are kept in step.
        clickItem((GridView) activity.findViewById(R.id.gvTab), 0);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager_for_friend_main)).getCurrentItem());
        menu(activity, R.id.invite_for_friend);
        assertStarted(InviteRegisterActivity.class, nextStarted(activity));
    }

    @Test
    public void myTeamShowsMyCodeAndChildShopsCanBeRemoved() {
        login();
        FriendTeamActionActivity activity = follow(link("VillagePynoo://friendteamaction"));
        View team = page(activity, MyTeamFragment.class);
        ListView list = (ListView) team.findViewById(R.id.myTeamList);
        // The adapter can still be null just after the page opens, so the null check comes before
        // the count; the test expects two child shops.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("1", text(team, R.id.tvCodeForMyTeam));
        assertEquals("Hill Farm Store", text(item(list, 0), R.id.shopNameForMyFriendTeam));
        assertEquals("¥356.00", text(item(list, 0), R.id.shopMoneyForMyFriendTeam));
        // Removing the first child shop reloads the list to one row. Removing the second empties
        // it, and the whole team section is then hidden instead of showing an empty list.
        tap(item(list, 0), R.id.bntCancelForMyFriendTeam);
        waitFor(() -> list.getAdapter().getCount() == 1);
        tap(item(list, 0), R.id.bntCancelForMyFriendTeam);
        waitFor(() -> team.findViewById(R.id.linearMyTeam).getVisibility() == View.GONE);
        // Both child shops, 21 and 22, must also lose their parent link in the stored data, not
        // only on screen.
        assertEquals("", field("friend_shops", "shop_id", "21", "parent_shop_id"));
        assertEquals("", field("friend_shops", "shop_id", "22", "parent_shop_id"));
    }

    @Test
    public void joinAndLeaveAParentTeam() {
        login();
        FriendTeamActionActivity activity = follow(link("VillagePynoo://friendteamaction?tab=1"));
        View page = page(activity, FriendTeamFragment.class);
        View parentSection = page.findViewById(R.id.linearShowParent);
        // Shop 1 starts with no parent, so once the page has settled the parent section is hidden.
        settle(500);
        assertEquals(View.GONE, parentSection.getVisibility());

        ((EditText) page.findViewById(R.id.etCodeForFriendTeam)).setText("99");
        tap(page, R.id.tvCommitForFriendTeam);
        assertEquals("No shop has this invite code", dialogMessage());
        confirm();

        ((EditText) page.findViewById(R.id.etCodeForFriendTeam)).setText("30");
        tap(page, R.id.tvCommitForFriendTeam);
        waitFor(() -> parentSection.getVisibility() == View.VISIBLE);
        ListView list = (ListView) page.findViewById(R.id.lvForFriendTeam);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("River Market", text(item(list, 0), R.id.shopNameForFriendTeam));
        assertEquals("30", parent());

        // Cancelling from the parent's row leaves the team: the section hides again and the stored
        // parent goes back to empty.
        tap(item(list, 0), R.id.bntCancelForFriendTeam);
        waitFor(() -> parentSection.getVisibility() == View.GONE);
        assertEquals("", parent());
    }

    @Test
    public void invitedFriendsAreListedAndTheInviteIsSentBySms() {
        login();
        InviteRegisterActivity activity = start(InviteRegisterActivity.class, new Intent(context, InviteRegisterActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.invite_friend_teamList);
        // Two invited shops fill the list, so the empty-state text stays hidden.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyForInvite).getVisibility());
        View opened = item(list, 0);
        assertTrue(text(opened, R.id.tvTimeForInvite).endsWith(" 注册"));
        assertEquals(View.VISIBLE, opened.findViewById(R.id.ivShopForInvite).getVisibility());
        assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.tvShopStateForInvite).getVisibility());
        // Tapping the first invited shop opens PreviewActivity, and the url extra points at that
        // shop's page, shop 21.
        tap(opened, R.id.linearForInvite);
        Intent preview = nextStarted(activity);
        assertStarted(PreviewActivity.class, preview);
        assertEquals("http://store.example/21", preview.getStringExtra("url"));

        // Cell 4 of the share grid sends by SMS: it starts an ACTION_SENDTO intent whose sms_body
        // ends with the registration link that carries the logged-in shop as inviter.
        clickItem((GridView) activity.findViewById(R.id.share_invite_friend_container).findViewById(R.id.gridView), 4);
        Intent sms = nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith("http://store.example/register?inviter=1"));
    }

    @Test
    public void megagamePageLoadsAndIsSharedToWeibo() {
        login();
        MegagameActivity activity = follow(link("VillagePynoo://megagame"));
        WebView web = (WebView) activity.findViewById(R.id.wvMainForSignP);
        // The page loads the mobile login URL at once and keeps the spinner up. The test calls
        // onPageFinished itself with the last loaded URL, because the page is never really loaded
        // here, and the spinner must then go away.
        assertEquals("http://megagame.example/index.php/login/mobile?", shadowOf(web).getLastLoadedUrl());
        assertTrue(spinning());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(spinning());

        // Share cell 2 of the popup goes to ShareToWeiboActivity. Its ShareParams carry the
        // registration URL for member 1 and share type 2.
        menu(activity, R.id.title_megagame_share);
        pickFromPopup(R.id.gridView, 2);
        Intent weibo = nextStarted(activity);
        assertStarted(ShareToWeiboActivity.class, weibo);
        ShareParams params = (ShareParams) weibo.getSerializableExtra("shareParams");
        assertEquals("http://megagame.example/index.php/reg?mid=1", params.shareURL);
        assertEquals(2, params.shareType);
    }
}
