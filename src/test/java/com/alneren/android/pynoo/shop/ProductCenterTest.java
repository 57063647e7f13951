/*
 * Drives the product centre screens under Robolectric, covering the home list, category browser,
 * virtual categories, search, filter, product list, import and sharing. Each test starts a screen:
 * the home fragment on the main tab, an activity from an intent, or an activity from a
 * custom-scheme link. It waits for the server-backed lists to fill, then clicks views and checks
 * what followed: the intent started next, the last toast, a stored preference, or the rows written
 * to server.store. The helpers productList, recycler and name wrap the repeated steps of opening a
 * product list and reading its row names. Tests that import or share log in first and count
 * server.store rows before and after. Constants.IsImportSourceCenter is static state shared across
 * tests, so the single-import test clears it before acting.
 */
package com.alneren.android.pynoo.shop;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.ClassifyActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.FilterActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.OldClassifyActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SearchActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceCenterActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceCenterFragment;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductListActivity;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.viewholder.AdsHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleFiveHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleSupportHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleTitleHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleTwoHolder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product centre: home, categories, search, filter, product list and import. */
public class ProductCenterTest extends ShopTestBase {

    /**
     * Returns the product centre home fragment hosted on the main tab at index 2.
     */
    private SourceCenterFragment home() {
        return fragment(tab(2), SourceCenterFragment.class);
    }

    /**
     * Starts the product list from the given intent and returns only after its recycler shows at
     * least one row, so callers can read rows without waiting again.
     */
    private SourceProductListActivity productList(Intent intent) {
        SourceProductListActivity activity = start(SourceProductListActivity.class, intent);
        RecyclerView rows = recycler(activity, R.id.ultimate_recycler_view);
        waitFor(() -> count(rows) > 0);
        return activity;
    }

    /**
     * Looks the recycler up under the activity's content root and hands it to the base helper that
     * searches a view.
     */
    private static RecyclerView recycler(SourceProductListActivity activity, int id) {
        return recycler(activity.findViewById(android.R.id.content), id);
    }

    /**
     * Reads the product-name label of the row at the given position; the sort, search and filter
     * checks compare rows by this text.
     */
    private static String name(RecyclerView rows, int position) {
        return text(row(rows, position), R.id.tvProductNameForSourcingCenterProductListProductListItem);
    }

    @Test
    public void homeShowsTheBannerAndEachSectionInItsStyleAndTapsOpenTheirLinks() {
        // The home list is filled from the server, so its count is checked only once rows exist.
        SourceCenterFragment home = home();
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recycler_view);
        waitFor(() -> count(list) > 0);
        // banner, title row, 3-image row, then styles 2, 5, 12, 1 and the default grid
        assertEquals(8, count(list));
        // Called only for its effect, before the holder lookups below;
        // findViewHolderForAdapterPosition finds holders only for positions that are already
        // bound.
        row(list, 0);
        // Positions 2, 5 and 6 are not checked by holder type; only the banner, title, style-two,
        // style-five and default-grid rows are.
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof AdsHolder);
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof GoodsCenterStyleTitleHolder);
        assertTrue(list.findViewHolderForAdapterPosition(3) instanceof GoodsCenterStyleTwoHolder);
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof GoodsCenterStyleFiveHolder);
        assertTrue(list.findViewHolderForAdapterPosition(7) instanceof GoodsCenterStyleSupportHolder);
        // drawing the title row opens nothing; tapping it opens its link
        assertNull(nextStarted(home.getActivity()));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvGoodsCenterTitle).performClick();
        // The title row's link travels as the intent's data URI, not as an extra.
        assertEquals("VillagePynoo://categoryList", nextStarted(home.getActivity()).getDataString());

        ((GoodsCenterStyleTwoHolder) list.findViewHolderForAdapterPosition(3)).ivList.get(1).performClick();
        // The intent started by the second image of the style-two row is opened as a link and must
        // reach the detail screen showing the rice product.
        SourceProductDetailActivity product = openLink(SourceProductDetailActivity.class, nextStarted(home.getActivity()));
        waitFor(() -> "Rice 5 kg".equals(text(product, R.id.tvNameForHotDetail)));
    }

    @Test
    public void categoryBrowserShowsSubCategoriesAndBrandsOfTheChosenCategory() {
        SourceCenterFragment home = home();
        // The module menu item on the host activity queues the category browser's intent, which
        // the test then starts itself.
        shadowOf(home.getActivity()).clickMenuItem(R.id.source_center_module);
        ClassifyActivity classify = start(ClassifyActivity.class, nextStarted(home.getActivity()));
        ListView left = (ListView) classify.findViewById(R.id.listViewForClassify);
        RecyclerView grid = (RecyclerView) classify.findViewById(R.id.recycler_view);
        waitFor(() -> count(grid) > 0);
        // The left column lists three top-level categories, and the grid first shows the contents
        // of the first one.
        assertEquals(3, left.getAdapter().getCount());
        // Grain & oil: Rice, Cooking oil, the brand header, Golden Field
        assertEquals(4, count(grid));
        // Choosing the second category swaps the grid contents. The wait checks both the count and
        // the first cell, because the count alone is already 4 from the old category.
        left.getAdapter().getView(1, null, left).performClick();
        waitFor(() -> count(grid) == 4 && "Eggs".equals(text(row(grid, 0), R.id.ItemText)));
        assertEquals("Sunny Farm", text(row(grid, 3), R.id.ItemText));
        // Cell 1 is a sub-category and passes its id as categoryid. Cell 3 is a brand and passes
        // brand_id instead.
        row(grid, 1).performClick();
        Intent fruit = nextStarted(classify);
        assertEquals("22", fruit.getStringExtra("categoryid"));
        row(grid, 3).performClick();
        assertEquals("B2", nextStarted(classify).getStringExtra("brand_id"));
        shadowOf(classify).clickMenuItem(R.id.source_center_search);
        // Checked by component class name, since the search screen's intent carries no extras to
        // compare.
        assertEquals(SearchActivity.class.getName(), nextStarted(classify).getComponent().getClassName());
    }

    @Test
    public void virtualCategoryLinkShowsItsCategoriesAndOpensTheirProducts() {
        login();
        OldClassifyActivity grid = openLink(OldClassifyActivity.class, "VillagePynoo://oldclassify?virtual_cat_id=1");
        GridView cells = (GridView) grid.findViewById(R.id.GridView);
        waitFor(() -> cells.getAdapter() != null);
        assertEquals(3, cells.getAdapter().getCount());
        // getView builds cell 1 outside the grid and the click runs on it; the started intent
        // carries that category's id and its display name as barName.
        cells.getAdapter().getView(1, null, cells).performClick();
        Intent rice = nextStarted(grid);
        assertEquals("11", rice.getStringExtra("categoryid"));
        assertEquals("Rice", rice.getStringExtra("barName"));
    }

    @Test
    public void searchKeepsHistoryAndRejectsAnEmptyKeyword() {
        SourceCenterFragment home = home();
        shadowOf(home.getActivity()).clickMenuItem(R.id.source_center_search);
        SearchActivity search = start(SearchActivity.class, nextStarted(home.getActivity()));
        EditText box = (EditText) search.findViewById(R.id.edtSearch);
        // Searching with the box empty shows the empty-keyword toast and starts nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(context.getString(R.string.toast_search_context_null), lastToast());
        assertNull(nextStarted(search));

        box.setText("rice");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Each search starts the results screen with the typed word as the keyword extra.
        assertEquals("rice", nextStarted(search).getStringExtra("keyword"));
        box.setText("tea");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // History lives in the search_key preference as words joined by '|', oldest first. After
        // searching rice and then tea it reads 'rice|tea'.
        assertEquals("rice|tea", Pref.getString("search_key", context));
        LinearLayout history = (LinearLayout) search.findViewById(R.id.llHistoryListForSourcingCenterSearch);
        // The on-screen history lists newest first, so child 0 is 'tea' even though the stored
        // string ends with it.
        assertEquals("tea", text(history.getChildAt(0), R.id.tvKeyWordForSourcingCenterSearchHistoryListItem));

        // Drains the intent queued by the 'tea' search, so the next check reads the one started by
        // the history tap.
        nextStarted(search);
        // Tapping the older entry 'rice' searches it again and moves it to the end of the stored
        // list, turning 'rice|tea' into 'tea|rice'.
        history.getChildAt(1).performClick();
        assertEquals("rice", nextStarted(search).getStringExtra("keyword"));
        assertEquals("tea|rice", Pref.getString("search_key", context));
        // Clearing empties both the visible list and the preference, which then holds the empty
        // string.
        click(search, R.id.tvClearHistoryForSourcingCenterSearch);
        assertEquals(0, history.getChildCount());
        assertEquals("", Pref.getString("search_key", context));
    }

    @Test
    public void filterByPriceRangeAndBrandOpensTheMatchingProducts() {
        SourceCenterFragment home = home();
        // The title menu item queues the filter screen's intent.
        shadowOf(home.getActivity()).clickMenuItem(R.id.source_center_title);
        FilterActivity filter = start(FilterActivity.class, nextStarted(home.getActivity()));
        LinearLayout sections = (LinearLayout) filter.findViewById(R.id.llFilterListForSourcingCenterFilter);
        // The filter screen builds two sections once loaded: price ranges as child 0 and brands as
        // child 1.
        waitFor(() -> sections.getChildCount() == 2);
        ListView ranges = (ListView) sections.getChildAt(0).findViewById(R.id.listView1);
        // Builds the first price-range row without clicking it; the committed intent still carries
        // '0-20' as filter_price.
        ranges.getAdapter().getView(0, null, ranges);
        LinearLayout brands = (LinearLayout) sections.getChildAt(1).findViewById(R.id.llFilterItemListForSourcingCenterFilterFilterListItem);
        // Three brands are listed. The second, 'Sunny Farm', is committed as brand id B2.
        assertEquals(3, brands.getChildCount());
        assertEquals("Sunny Farm", text(brands.getChildAt(1), R.id.tvFilterItemNameForSourcingCenterFilterFilterListItem));
        ((CheckBox) brands.getChildAt(1).findViewById(R.id.cbxChosedForSourcingCenterFilterFilterListItem)).setChecked(true);
        // Committing starts the product list with the chosen price and brand as extras.
        click(filter, R.id.tvCommitForSourcingCenterFilter);

        Intent result = nextStarted(filter);
        assertEquals("0-20", result.getStringExtra("filter_price"));
        assertEquals("B2", result.getStringExtra("filter_brand"));
        // The filter intent is handed to productList so the list really queries with it; only one
        // product matches price 0-20 and brand B2.
        RecyclerView rows = recycler(productList(result), R.id.ultimate_recycler_view);
        assertEquals(1, count(rows));
        assertEquals("Fresh eggs (30)", name(rows, 0));
    }

    @Test
    public void productListSortsByPriceBothWaysSearchesAndOpensTheDetail() {
        login();
        SourceProductListActivity list = productList(new Intent(context, SourceProductListActivity.class)
                .putExtra("categoryid", "2").putExtra("barName", "Fresh food"));
        RecyclerView rows = recycler(list, R.id.ultimate_recycler_view);
        assertEquals("Fresh food", list.getSupportActionBar().getTitle());
        assertEquals(3, count(rows));
        assertEquals("Navel oranges 5 kg", name(rows, 0));
        // The first tap on price sort orders ascending, ending with the eggs on the third row.
        click(list, R.id.lyPriceSort);
        settle(500); // the ascending order is also the first page's: let its answer arrive first
        waitFor(() -> "Navel oranges 5 kg".equals(name(rows, 0)) && "Fresh eggs (30)".equals(name(rows, 2)));
        // A second tap flips to descending, bringing the eggs to the top.
        click(list, R.id.lyPriceSort);
        waitFor(() -> "Fresh eggs (30)".equals(name(rows, 0)));

        // The search field is the action view of the list's search menu item. setQuery with submit
        // true sends the query as a user would.
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
                shadowOf(list).getOptionsMenu().findItem(R.id.source_action_search).getActionView();
        search.setQuery("apple", true);
        // 'apple' narrows the list to one row.
        waitFor(() -> count(rows) == 1 && "Red apples 2.5 kg".equals(name(rows, 0)));
        row(rows, 0).performClick();
        // Tapping a row starts the detail screen with that product's id as the id extra.
        assertEquals("2004", nextStarted(list).getStringExtra("id"));
    }

    @Test
    public void importOneProductThenCopyItsLinkAndShareItToWeChat() {
        login();
        // The flag is static and may still be set by an earlier test, so it is cleared to prove
        // that this import sets it.
        Constants.IsImportSourceCenter = false;
        // Counted before the import, so the new product is expected at index before in the stored
        // list.
        int before = server.store.list("shop_products").size();
        SourceProductListActivity list = productList(new Intent(context, SourceProductListActivity.class).putExtra("categoryid", "21"));
        RecyclerView rows = recycler(list, R.id.ultimate_recycler_view);
        View eggs = row(rows, 0);
        // The more button is tapped first, then the import button on the same row; the confirm
        // step follows.
        eggs.findViewById(R.id.ivMore).performClick();
        eggs.findViewById(R.id.tvToolImportForSourcingCenterProductListProductListItem).performClick();
        confirm();
        // A popup opens after the import. The test waits for it to show before checking the stored
        // product and picking share targets from it.
        waitFor(() -> popup() != null && popup().isShowing());
        assertTrue(Constants.IsImportSourceCenter); // the goods list reloads on return
        assertEquals(before + 1, server.store.list("shop_products").size());
        JsonObject imported = server.store.list("shop_products").get(before).getAsJsonObject();
        assertEquals("Fresh eggs (30)", imported.get("name").getAsString());
        // The imported copy is stored with pfrom '2'.
        assertEquals("2", imported.get("pfrom").getAsString());
        // The row shows its status label once its product is imported.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tvProductStatusForSourcingCenterProductListProductListItem).getVisibility());

        // The product's shop link, built from the base URL and the product_id the server stored.
        String url = Constants.URL.BaseUrl + "/goods/" + imported.get("product_id").getAsString() + "/";
        // The first cell of the secondary grid copies the product name, price text and link to the
        // clipboard.
        pickFromPopup(R.id.gridViewOther, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().contains("Fresh eggs (30)，价格22.00元"));
        assertTrue(clipboard.getText().toString().endsWith(url));

        // The first cell of the main share grid shares the product. The shared URL is the shop
        // link followed by a link_id query.
        pickFromPopup(R.id.gridView, 0);
        waitFor(() -> context.getString(R.string.share_completed).equals(lastToast()));
        assertTrue(Platform.lastShared.getUrl().startsWith(url + "?link_id="));
        // The share is recorded with share_to '1' and share_info holding the product id.
        JsonObject record = server.store.list("share_records").get(0).getAsJsonObject();
        assertEquals("1", record.get("share_to").getAsString());
        assertEquals(imported.get("product_id").getAsString(), record.get("share_info").getAsString());
    }

    @Test
    public void batchImportKeepsWithinItsLimits() {
        login();
        int before = server.store.list("shop_products").size();
        // With no category extra the list holds all eight products.
        SourceProductListActivity list = productList(new Intent(context, SourceProductListActivity.class));
        RecyclerView rows = recycler(list, R.id.ultimate_recycler_view);
        assertEquals(8, count(rows));
        // A long press enters batch mode with nothing chosen, so committing at once shows the
        // no-goods toast.
        row(rows, 0).performLongClick();
        click(list, R.id.tvBatchImportGoods);
        assertEquals(context.getString(R.string.toast_not_import_goods), lastToast());
        // rows 0-7 by time: 2008 2007 2006 2005 (not importable) 2004 2003 2002 2001; the limit is 5
        for (int position : new int[]{0, 1, 2, 4, 5}) {
            // Position 3 (product 2005) is skipped as not importable, so these five picks reach
            // the limit shown as (5/5).
            row(rows, position).performClick();
        }
        assertEquals("(5/5)", text(list, R.id.tvImportCount));
        // A sixth pick past the limit of 5 is refused with the max toast.
        row(rows, 6).performClick();
        assertEquals(context.getString(R.string.toast_once_import_goods_max), lastToast());
        click(list, R.id.tvBatchImportGoods);
        confirm();
        // After confirming, the counter resets to (0/5) and five products are added to the store.
        waitFor(() -> "(0/5)".equals(text(list, R.id.tvImportCount)));
        assertEquals(before + 5, server.store.list("shop_products").size());
        assertTrue(Constants.IsImportSourceCenter);

        // a page whose importable products are all imported already
        SourceProductListActivity fruit = productList(new Intent(context, SourceProductListActivity.class).putExtra("categoryid", "22"));
        RecyclerView fruitRows = recycler(fruit, R.id.ultimate_recycler_view);
        row(fruitRows, 0).performLongClick();
        // Category 22 lists only products already imported, so select-all has nothing to pick and
        // shows the all-imported toast.
        click(fruit, R.id.cbxAll);
        assertEquals(context.getString(R.string.pageGoodsAllImport), lastToast());
    }

    @Test
    public void productCentreScreenOfTheShopGoodsHandsBack1075ToReloadThem() {
        login();
        // Started as its own activity rather than as the home tab, and it still fills the same
        // eight home rows.
        SourceCenterActivity activity = start(SourceCenterActivity.class, new Intent(context, SourceCenterActivity.class));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitFor(() -> count(list) == 8);
        // The up button finishes the screen with result code 1075 for its caller.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(1075, shadowOf(activity).getResultCode());
    }

    @Test
    public void aHomeFailureThatArrivesAfterLeavingIsDropped() {
        login();
        // The latch holds back the home call's failure until it is counted down. The countdown
        // comes after destroy, so the failure reaches a screen that has gone.
        CountDownLatch home = failLater("ApiProductCenter/getProductCenterHome");
        ActivityController<SourceCenterActivity> screen = Robolectric.buildActivity(SourceCenterActivity.class).setup();
        screen.pause().stop().destroy();
        home.countDown();
        // There is no assertion: the test passes if the late failure runs through the looper
        // without throwing.
        settle(1000);
    }
}
