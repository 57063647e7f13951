/*
 * Exercises the chain-store screens: the stores list with its joined and all tabs, and a store's
 * detail with four tabs for home, goods, promotions and articles. It also covers the category
 * popup, search, contact, store and goods sharing, and goods rows. Most tests go through
 * openStore, which logs in, starts StoresDetailActivity with the intent detailIntent builds for
 * store 1, and waits for the bottom navigation to show. openGoodsTab then switches to tab 1 and
 * waits for ten goods rows. Tabs change by item clicks on the gvTab grid followed by a short
 * settle. Several tests edit server.store mid-test to change what the next load returns, then
 * check the screen follows it.
 */
package com.alneren.android.pynoo.stores;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.CartPopupWindow;
import com.alneren.android.pynoo.controllers.WebViewActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.stores.BrandADFragment;
import com.alneren.android.pynoo.controllers.workbench.stores.BrandAdvertorialFragment;
import com.alneren.android.pynoo.controllers.workbench.stores.BrandHomeFragment;
import com.alneren.android.pynoo.controllers.workbench.stores.BrandHotGoodsFragment;
import com.alneren.android.pynoo.controllers.workbench.stores.BrandListActivity;
import com.alneren.android.pynoo.controllers.workbench.stores.BrandSalesFragment;
import com.alneren.android.pynoo.controllers.workbench.stores.GoodsListActivity;
import com.alneren.android.pynoo.controllers.workbench.stores.StoreGoodsListFragment;
import com.alneren.android.pynoo.controllers.workbench.stores.StoreMainFragment;
import com.alneren.android.pynoo.controllers.workbench.stores.StoreSearchActivity;
import com.alneren.android.pynoo.controllers.workbench.stores.StoresActivityMain;
import com.alneren.android.pynoo.controllers.workbench.stores.StoresDetailActivity;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.utils.Pref;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** stores-1..14: the chain stores list, a store's four tabs, its categories, search, QQ, shares and goods. */
public class StoresTest extends StoresAppTest {

    /** The intent StoreMainFragment builds for a row of the "all stores" tab. */
    private Intent detailIntent(String storeId) {
        // deepCopy keeps the is_join change off the stored row, so later lookups of the same store
        // still see the server's own value.
        JsonObject row = server.store.find("chain_stores", "store_id", storeId).deepCopy();
        row.addProperty("is_join", "1");
        Intent intent = new Intent(context, StoresDetailActivity.class);
        // The row is round-tripped through JSON into a Stores model and passed as a serializable
        // extra. mTabType 2 matches what a row click on the all-stores tab sends, as the first
        // test asserts.
        intent.putExtra("stores", ICGson.getInstance().fromJson(row.toString(), Stores.class));
        intent.putExtra("mTabType", 2);
        return intent;
    }

    private StoresDetailActivity openStore() {
        login();
        StoresDetailActivity activity = start(StoresDetailActivity.class, detailIntent("1"));
        // The bottom navigation turning visible is the sign that the store has loaded.
        waitFor(() -> activity.findViewById(R.id.linearNavigationBottom).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void tab(StoresDetailActivity activity, int position) {
        GridView tabs = (GridView) activity.findViewById(R.id.gvTab);
        // Clicks the tab cell with a null view and the position as its id, then settles 100 ms so
        // the page switch runs.
        tabs.performItemClick(null, position, position);
        settle(100);
    }

    private static View goodsList(StoresDetailActivity activity) {
        // Looked up fresh on each call because the fragment's view can be replaced.
        return fragment(activity, StoreGoodsListFragment.class).getView();
    }

    private StoresDetailActivity openGoodsTab() {
        StoresDetailActivity activity = openStore();
        tab(activity, 1);
        // The first page of store 1's goods holds ten rows.
        waitFor(() -> count(recycler(goodsList(activity), R.id.ultimate_recycler_view)) == 10);
        return activity;
    }

    /** A goods row as the screen itself lays it out (no forced layout that a sort's reload could meet). */
    private static View goodsRow(StoresDetailActivity activity, int position) {
        RecyclerView rv = recycler(goodsList(activity), R.id.ultimate_recycler_view);
        // findViewByPosition returns null until the row has been placed, hence the wait before the
        // second lookup.
        waitFor(() -> rv.getLayoutManager().findViewByPosition(position) != null);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void storesListShowsJoinedAndAllTabsAndOpensAStore() {
        login();
        StoresActivityMain activity = openLink(StoresActivityMain.class, "VillagePynoo://storesmain");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        View joined = adapter.getItem(0).getView();
        View all = adapter.getItem(1).getView();
        // The joined tab holds one store and the all tab two; both lists must fill before anything
        // is read.
        waitFor(() -> count(recycler(joined, R.id.recycler_view)) == 1 && count(recycler(all, R.id.recycler_view)) == 2);
        // The pager opens on the all-stores tab.
        assertEquals("All stores", adapter.getPageTitle(pager.getCurrentItem()));
        View first = row(recycler(all, R.id.recycler_view), 0);
        assertEquals("Green Fields Co-op", text(first, R.id.tvTitleStoreListItem));

        // Tapping the first store starts its detail screen with store 1 and mTabType 2.
        first.performClick();
        Intent next = nextStarted(activity);
        assertEquals(StoresDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((Stores) next.getSerializableExtra("stores")).getStore_id());
        assertEquals(2, next.getIntExtra("mTabType", 0));

        // a recreated screen (the phone turned) keeps the joined tab to the joined store
        ActivityController<StoresActivityMain> turned = Robolectric.buildActivity(StoresActivityMain.class, activity.getIntent()).setup();
        // recreate rebuilds the activity with its fragments restored; the joined tab must again
        // show its single store.
        turned.recreate();
        // Read from the recreated activity's pager, not from the one before recreate.
        FragmentPagerAdapter restored = (FragmentPagerAdapter) ((ViewPager) turned.get().findViewById(R.id.pager)).getAdapter();
        View joinedAgain = restored.getItem(0).getView();
        waitFor(() -> count(recycler(joinedAgain, R.id.recycler_view)) == 1);
    }

    @Test
    public void storeDetailShowsItsTabsAndTitleFromTheListOrALink() {
        StoresDetailActivity activity = openStore();
        // With the Stores extra the title is set from it, and four tabs are shown.
        assertEquals("Green Fields Co-op", activity.getSupportActionBar().getTitle());
        assertEquals(4, ((GridView) activity.findViewById(R.id.gvTab)).getAdapter().getCount());
        waitFor(() -> "2".equals(text(activity, R.id.tvCartCount))); // the cart's two goods rows

        // A link carries only store_id, so the title arrives after loading. String.valueOf keeps
        // the comparison working while the title is still null.
        StoresDetailActivity linked = openLink(StoresDetailActivity.class, "VillagePynoo://storesdetail?store_id=2");
        waitFor(() -> "Sunny Orchard".equals(String.valueOf(linked.getSupportActionBar().getTitle())));
    }

    @Test
    public void storeHomeShowsHeaderAdsAndHotGoods() {
        StoresDetailActivity activity = openStore();
        BrandHotGoodsFragment hot = fragment(activity, BrandHotGoodsFragment.class);
        // The home tab's hot-goods list shows three items.
        waitFor(() -> ((ListView) hot.getView().findViewById(R.id.lvHotGoodsForBrandHotGoods)).getCount() == 3);
        BrandADFragment ads = fragment(activity, BrandADFragment.class);
        // The ads fragment's viewPager field is read directly; its adapter being set shows the ads
        // have loaded.
        waitFor(() -> ads.viewPager.getAdapter() != null);
        assertEquals(View.VISIBLE, ads.getView().getVisibility());

        // Row 0 of the home recycler is the header carrying the store name.
        View header = row(recycler(fragment(activity, BrandHomeFragment.class).getView(), R.id.ultimate_recycler_view), 0);
        assertEquals("Green Fields Co-op", text(header, R.id.tvNameBrandExplain));
        // The introduction entry starts the web view with the store's brand link.
        header.findViewById(R.id.linearBrandIntroduce).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://store.example/chain/1/brand", web.getStringExtra("link"));
    }

    @Test
    public void goodsTabSortsBySales() {
        StoresDetailActivity activity = openGoodsTab();
        assertEquals("Spinach 500 g", text(goodsRow(activity, 0), R.id.tvTitleStoreGoodsListItem));
        // A fresh RoboMenu filled by onCreateOptionsMenu. The same object is checked again after
        // switching to tab 2, where the sort item is hidden.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_sort).isVisible());

        // The sort menu item opens a dialog. Its sales option reloads the goods with 'Potatoes 2.5
        // kg' first instead of 'Spinach 500 g'.
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        sort.findViewById(R.id.linearSalesForSortDialog).performClick();
        waitFor(() -> "Potatoes 2.5 kg".equals(text(goodsRow(activity, 0), R.id.tvTitleStoreGoodsListItem)));

        tab(activity, 2);
        assertTrue(!menu.findItem(R.id.action_sort).isVisible());
    }

    @Test
    public void promotionsTabOpensThePromotionWithItsPicture() {
        StoresDetailActivity activity = openStore();
        // Tab 2 is promotions and lists two entries.
        tab(activity, 2);
        View list = fragment(activity, BrandSalesFragment.class).getView();
        waitFor(() -> count(recycler(list, R.id.ultimate_recycler_view)) == 2);
        // The click goes to the inner linearSalesListItem view, not the row itself.
        row(recycler(list, R.id.ultimate_recycler_view), 0).findViewById(R.id.linearSalesListItem).performClick();
        Intent web = nextStarted(activity);
        // The web view receives the promotion's title, the isActivity flag, its id 71 and its
        // picture URL.
        assertEquals("Harvest festival", web.getStringExtra("bar_title"));
        assertTrue(web.getBooleanExtra("isActivity", false));
        assertEquals("71", web.getStringExtra("id"));
        assertEquals("http://img.shop.example/chain/promo71.jpg", web.getStringExtra("goodsPic"));
    }

    @Test
    public void articlesTabOpensAnArticleAsAdvertorial() {
        StoresDetailActivity activity = openStore();
        // Tab 3 is articles and lists three entries.
        tab(activity, 3);
        View list = fragment(activity, BrandAdvertorialFragment.class).getView();
        waitFor(() -> count(recycler(list, R.id.ultimate_recycler_view)) == 3);
        View first = row(recycler(list, R.id.ultimate_recycler_view), 0);
        assertEquals("Spring planting has begun", text(first, R.id.tvAdvertorialNameForListItem));
        first.findViewById(R.id.linearBrandAdvertorialListItem).performClick();
        Intent web = nextStarted(activity);
        // An article opens the web view flagged as advertorial, with the article's link.
        assertTrue(web.getBooleanExtra("isAdvertorial", false));
        assertEquals("http://store.example/chain/1/article/61", web.getStringExtra("link"));
    }

    private static ListView categoryPopup(StoresDetailActivity activity) {
        // Tapping the category bar opens a popup whose list depends on the current tab: four goods
        // categories on the home tab, three article categories on the articles tab.
        activity.findViewById(R.id.linearGoodsClassify).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.lvStoreCategory);
    }

    @Test
    public void goodsCategoryOpensItsGoods() {
        StoresDetailActivity activity = openStore();
        ListView categories = categoryPopup(activity);
        waitFor(() -> categories.getAdapter().getCount() == 4);
        // Cell 2 carries category id 12 to GoodsListActivity, which then lists four goods.
        categories.getAdapter().getView(2, null, categories).performClick();
        Intent next = nextStarted(activity);
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("id"));

        GoodsListActivity goods = start(GoodsListActivity.class, next);
        waitFor(() -> count(recycler(goods.getWindow().getDecorView(), R.id.ultimate_recycler_view)) == 4);
    }

    @Test
    public void articleCategoryOpensItsArticles() {
        StoresDetailActivity activity = openStore();
        tab(activity, 3);
        ListView categories = categoryPopup(activity);
        waitFor(() -> categories.getAdapter().getCount() == 3);
        // Cell 1 carries article category 51 to BrandListActivity, which then lists two articles.
        categories.getAdapter().getView(1, null, categories).performClick();
        Intent next = nextStarted(activity);
        assertEquals(BrandListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("51", next.getStringExtra("id"));

        BrandListActivity articles = start(BrandListActivity.class, next);
        waitFor(() -> count(recycler(articles.getWindow().getDecorView(), R.id.ultimate_recycler_view)) == 2);
    }

    @Test
    public void searchFindsTheStoresGoods() {
        StoresDetailActivity activity = openStore();
        shadowOf(activity).clickMenuItem(R.id.action_search_store);
        // The search screen is started from the intent the menu item queued.
        StoreSearchActivity search = start(StoreSearchActivity.class, nextStarted(activity));
        ((EditText) search.findViewById(R.id.etSearchForStoreSearch)).setText("pear");
        // The search button submits 'pear', which matches one goods row.
        click(search, R.id.ivSearchForStoreSearch);
        View root = search.getWindow().getDecorView();
        waitFor(() -> count(recycler(root, R.id.ultimate_recycler_view)) == 1);
        assertEquals("Pears 2 kg", text(row(recycler(root, R.id.ultimate_recycler_view), 0), R.id.tvTitleStoreGoodsListItem));
    }

    @Test
    public void contactByQqShowsTheNoticeOnceAndOpensTheChat() {
        StoresDetailActivity activity = openStore();
        // The contact entry becomes visible only after the store loads, so the test waits before
        // tapping it.
        waitFor(() -> activity.findViewById(R.id.linearContactCustomer).getVisibility() == View.VISIBLE);
        click(activity, R.id.linearContactCustomer);
        // The tap shows a notice dialog, stores showQQ as 'true' and still starts the chat intent.
        assertNotNull(dialogText());
        assertEquals("true", Pref.getString("showQQ", context));
        Intent chat = nextStarted(activity);
        // The chat target is passed as the intent's data URI.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1", chat.getDataString());
    }

    @Test
    public void shareStoreCopiesItsLinkOrSharesToWeChat() throws Exception {
        StoresDetailActivity activity = openStore();
        // The share menu opens a popup. Its first secondary cell copies the store name and link in
        // brackets and shows the copy toast.
        shadowOf(activity).clickMenuItem(R.id.action_share_stores);
        pickFromPopup(R.id.gridViewOther, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("【Green Fields Co-op:http://store.example/chain/1】", clipboard.getText().toString());
        assertEquals(context.getString(R.string.toast_copy_goods_information_success), lastToast());
        shadowOf(activity).clickMenuItem(R.id.action_share_stores);
        // The first main-grid cell shares the store link and writes one share record. The record
        // is checked by waiting, since it arrives from a server call.
        pickFromPopup(R.id.gridView, 0);
        waitFor(() -> context.getString(R.string.share_completed).equals(lastToast()));
        assertTrue(Platform.lastShared.getUrl().startsWith("http://store.example/chain/1"));
        waitFor(() -> server.store.list("share_records").size() == 1);
    }

    @Test
    public void addChainGoodsToCartOpensTheCartPopup() {
        StoresDetailActivity activity = openGoodsTab();
        View row = goodsRow(activity, 0);
        row.findViewById(R.id.ivMore).performClick();
        row.findViewById(R.id.btnAddCartStoreGoodsListItem).performClick();
        // Checked by type because latestPopup may still return an earlier popup until the cart one
        // opens.
        waitFor(() -> latestPopup() instanceof CartPopupWindow);
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void shareChainGoodsToWeChat() throws Exception {
        StoresDetailActivity activity = openGoodsTab();
        View row = goodsRow(activity, 0);
        row.findViewById(R.id.ivMore).performClick();
        row.findViewById(R.id.btnShareStoreGoodsListItem).performClick();
        pickFromPopup(R.id.gridView, 0);
        waitFor(() -> context.getString(R.string.share_completed).equals(lastToast()));
        // The shared goods link starts with goods 3101's URL, and its title is the store name.
        assertTrue(Platform.lastShared.getUrl().startsWith("http://store.example/chain/goods/3101"));
        assertEquals("Green Fields Co-op", Platform.lastShared.getTitle());
    }

    @Test
    public void chainGoodsRowOpensItsDetail() {
        StoresDetailActivity activity = openGoodsTab();
        // The detail intent carries the goods id, the isChainStore flag and the store as extras.
        goodsRow(activity, 0).performClick();
        Intent next = nextStarted(activity);
        assertEquals(SourceProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3101", next.getStringExtra("id"));
        assertTrue(next.getBooleanExtra("isChainStore", false));
        assertEquals("1", ((Stores) next.getSerializableExtra("store")).getStore_id());
    }

    @Test
    public void failuresThatArriveAfterTheScreenHasGoneAreDropped() {
        login();
        // Each latch holds back one API call's failure until counted down. Releasing them after
        // destroy sends the failures to screens that have gone.
        CountDownLatch stores = failLater("ApiChainStore/getChainStoreList");
        ActivityController<StoresActivityMain> list = Robolectric.buildActivity(StoresActivityMain.class, new Intent()).setup();
        list.pause().stop().destroy();
        stores.countDown();
        settle(1000);

        CountDownLatch articles = failLater("ApiChainStore/getChainStoreArticleList");
        CountDownLatch promotions = failLater("ApiChainStore/getChainStoreSalesPromotion");
        CountDownLatch goods = failLater("ApiChainStore/getChainStoreGoodsList");
        ActivityController<StoresDetailActivity> store = Robolectric.buildActivity(StoresDetailActivity.class, detailIntent("1")).setup();
        // Switching to tabs 1 and 2 before destroying lets the held goods and promotions calls be
        // issued.
        tab(store.get(), 1);
        tab(store.get(), 2);
        store.pause().stop().destroy();
        articles.countDown();
        promotions.countDown();
        goods.countDown();
        // No assertion follows; the test passes if the late failures run through the looper
        // without throwing.
        settle(1000);
    }

    @Test
    public void refreshesThatComeBackEmptyDropTheRowsShown() {
        login();
        StoresActivityMain main = openLink(StoresActivityMain.class, "VillagePynoo://storesmain");
        StoreMainFragment joined = (StoreMainFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0);
        RecyclerView joinedRows = recycler(joined.getView(), R.id.recycler_view);
        waitFor(() -> count(joinedRows) == 1);
        // Replacing chain_store_joins with an empty array makes the next joined refresh return
        // nothing, and the one shown row must go rather than stay.
        server.store.root.add("chain_store_joins", new JsonArray());
        joined.refreshData();
        waitFor(() -> count(joinedRows) == 0);

        StoresDetailActivity activity = start(StoresDetailActivity.class, detailIntent("1"));
        tab(activity, 2);
        BrandSalesFragment sales = fragment(activity, BrandSalesFragment.class);
        RecyclerView promotions = recycler(sales.getView(), R.id.ultimate_recycler_view);
        waitFor(() -> count(promotions) == 2);
        // Emptying store 1's promotions, then calling onStoreCategoryTouch, reloads the list,
        // which must drop its two rows.
        server.store.find("chain_stores", "store_id", "1").add("promotions", new JsonArray());
        sales.onStoreCategoryTouch();
        waitFor(() -> count(promotions) == 0);
    }

    /** The list's own load-more call, as a scroll to its end makes it. */
    private static void loadMore(View root) throws Exception {
        // Reads the private onLoadMoreListener field by reflection and calls loadMore as a scroll
        // to the end would. idleFor then runs the main looper for 600 ms so work posted by the
        // load can run.
        Field listener = UltimateRecyclerView.class.getDeclaredField("onLoadMoreListener");
        listener.setAccessible(true);
        ((UltimateRecyclerView.OnLoadMoreListener) listener.get(root.findViewById(R.id.ultimate_recycler_view))).loadMore(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void pagesWhoseViewIsMadeAgainShowTheirRowsOnce() throws Exception {
        // Adds ten copies of the first article with ids 100 to 109. The store then has 3 + 10 = 13
        // articles: ten on the first page, thirteen after one load-more.
        for (int i = 0; i < 10; i++) {
            JsonObject article = server.store.list("chain_articles").get(0).getAsJsonObject().deepCopy();
            article.addProperty("article_id", String.valueOf(100 + i));
            server.store.list("chain_articles").add(article);
        }
        StoresDetailActivity activity = openGoodsTab();
        tab(activity, 2);
        BrandSalesFragment sales = fragment(activity, BrandSalesFragment.class);
        waitFor(() -> count(recycler(sales.getView(), R.id.ultimate_recycler_view)) == 2);
        BrandAdvertorialFragment articles = fragment(activity, BrandAdvertorialFragment.class);
        waitFor(() -> count(recycler(articles.getView(), R.id.ultimate_recycler_view)) == 10);
        loadMore(articles.getView());
        waitFor(() -> count(recycler(articles.getView(), R.id.ultimate_recycler_view)) == 13);
        // the pager lets each page's view go and makes it again while the page itself stays
        Fragment goods = fragment(activity, StoreGoodsListFragment.class);
        // Detaching and attaching each page with commitNow remakes its view while the fragment
        // instance stays.
        for (Fragment page : new Fragment[]{goods, sales, articles}) {
            activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        }
        // Promotions still show two rows, not four, so a remade view does not append its rows a
        // second time.
        assertEquals(2, count(recycler(sales.getView(), R.id.ultimate_recycler_view)));
        tab(activity, 1);
        waitFor(() -> count(recycler(goodsList(activity), R.id.ultimate_recycler_view)) == 10);
        // After the remake the articles page shows ten rows, its first page again, rather than
        // keeping thirteen or doubling them.
        waitFor(() -> count(recycler(articles.getView(), R.id.ultimate_recycler_view)) == 10);
    }

    @Test
    public void failuresShowTheServersMessage() {
        // Not logged in: the list call is refused.
        start(StoresActivityMain.class, new Intent());
        // Without a login the list call is refused. The dialog starts with the get-message-failed
        // string and includes the server's message.
        waitFor(() -> dialogText() != null && dialogText().contains("log in again"));
        assertTrue(dialogText().startsWith(context.getString(R.string.error_get_message_failed)));

        login();
        // Store 99 does not exist. The error dialog starts with the upload_error string and
        // carries the server's message.
        openLink(StoresDetailActivity.class, "VillagePynoo://storesdetail?store_id=99");
        waitFor(() -> dialogText() != null && dialogText().contains("This store does not exist"));
        assertTrue(dialogText().startsWith(context.getString(R.string.upload_error)));
    }
}
