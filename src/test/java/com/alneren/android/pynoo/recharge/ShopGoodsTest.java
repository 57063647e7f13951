/*
 * Exercises the shop goods list and the screens it leads to. These are sorting, searching and
 * paging the list; the per-product popup whose action row copies the link, shows the QR code,
 * previews, edits and deletes; batch mode for recommending and deleting; adding a product; a
 * picker mode that returns one product; and the saved-product screen. openList logs in and opens
 * the list by its link. The row helpers idle the main looper before looking up a position so that
 * pending layout has run. Server-side effects are checked through product().
 */
package com.alneren.android.pynoo.recharge;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceCenterActivity;
import com.alneren.android.pynoo.controllers.workbench.products.EditProductActivity;
import com.alneren.android.pynoo.controllers.workbench.products.ModifyInfoSuccessActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PreviewActivity;
import com.alneren.android.pynoo.controllers.workbench.products.QRCodeProductActivity;
import com.alneren.android.pynoo.controllers.workbench.products.ShopGoodsListActivity;
import com.alneren.android.pynoo.models.SProduct;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's goods list, its per-product and batch actions, adding, picking, saved. */
public class ShopGoodsTest extends RechargeAppTest {

    private ShopGoodsListActivity openList() {
        login();
        ShopGoodsListActivity activity = openLink(ShopGoodsListActivity.class, "VillagePynoo://shopgoodslist");
        // The first page holds 10 products.
        waitFor(() -> count(activity) == 10);
        return activity;
    }

    private static RecyclerView rows(ShopGoodsListActivity activity) {
        return ((UltimateRecyclerView) activity.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
    }

    private static int count(ShopGoodsListActivity activity) {
        RecyclerView.Adapter adapter = rows(activity).getAdapter();
        return adapter == null ? -1 : ((UltimateViewAdapter) adapter).getAdapterItemCount();
    }

    private static View row(ShopGoodsListActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewByPosition gives null for rows that are not laid out, so only on-screen
        // positions can be read.
        return rows(activity).getLayoutManager().findViewByPosition(position);
    }

    private static String name(ShopGoodsListActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tvProductNameForWorkBenchTipOnSaleListProductListItemVW)).getText().toString();
    }

    /**
     * Searches the view tree depth first and returns the first SearchView found, or null.
     */
    private static SearchView search(View v) {
        if (v instanceof SearchView) {
            return (SearchView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView found = search(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void goodsListSortsSearchesAndPages() {
        ShopGoodsListActivity activity = openList();
        // In the default order Goji berries is first.
        assertEquals("Goji berries 250 g", name(activity, 0));

        // Each tap on the sales sort changes which product comes first.
        click(activity, R.id.rlSortBySalesForWorkBenchTipOnSaleListAC);
        waitFor(() -> name(activity, 0).equals("Green tea 250 g"));
        click(activity, R.id.rlSortBySalesForWorkBenchTipOnSaleListAC);
        waitFor(() -> name(activity, 0).equals("Walnuts 500 g"));
        // The sold-out filter narrows the list to 2 products.
        click(activity, R.id.rlSortBySoldOutForWorkBenchTipOnSaleListAC);
        waitFor(() -> count(activity) == 2);

        // Returns to shelf-time order with 10 rows. Scrolling past the end and idling 600 ms loads
        // the second page, making 12.
        click(activity, R.id.rlSortByShelfTimeForWorkBenchTipOnSaleListAC);
        waitFor(() -> count(activity) == 10);
        rows(activity).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> count(activity) == 12);

        // Submitting the query rice leaves one match.
        search(activity.getWindow().getDecorView()).setQuery("rice", true);
        waitFor(() -> count(activity) == 1);
        assertEquals("Rice 5 kg", name(activity, 0));
    }

    @Test
    public void productPopupCopiesShowsQrCodePreviewsEditsAndDeletes() {
        ShopGoodsListActivity activity = openList();
        // A row tap opens the popup. Its action row items by index are copy link 0, QR code 1,
        // preview 2, edit 3 and delete 4, and each action starts from a fresh tap.
        row(activity, 0).performClick();
        pickFromPopup(R.id.gridViewOther, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text ends with the goods path of product 2012, the first row.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/goods/2012/"));

        row(activity, 0).performClick();
        pickFromPopup(R.id.gridViewOther, 1);
        Intent qr = nextStarted(activity);
        assertEquals("http://img.shop.example/qrcode/goods/2012.png", qr.getStringExtra("qrcode"));
        // The QR screen is built from the started intent and shows the product's name.
        QRCodeProductActivity qrScreen = Robolectric.buildActivity(QRCodeProductActivity.class, qr).setup().get();
        assertEquals("Goji berries 250 g", text(qrScreen, R.id.tvProductNameForQRCodeProduct));

        row(activity, 0).performClick();
        pickFromPopup(R.id.gridViewOther, 2);
        Intent preview = nextStarted(activity);
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // The preview's WebView loads the goods page of product 2012.
        assertTrue(shadowOf((WebView) previewScreen.findViewById(R.id.webPreview)).getLastLoadedUrl().endsWith("/goods/2012/"));

        row(activity, 0).performClick();
        pickFromPopup(R.id.gridViewOther, 3);
        Intent edit = nextStarted(activity);
        assertEquals(EditProductActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes both the id and the full product object.
        assertEquals("2012", edit.getStringExtra("id"));
        assertEquals("Goji berries 250 g", ((SProduct) edit.getSerializableExtra("product")).getName());

        row(activity, 0).performClick();
        pickFromPopup(R.id.gridViewOther, 4);
        // After confirmation, row 2012 is gone from the server and Apple box 10 kg moves to the
        // top.
        confirmDialog();
        waitFor(() -> product("2012") == null && name(activity, 0).equals("Apple box 10 kg"));
    }

    @Test
    public void batchModeRecommendsAndDeletesTheChosenProducts() {
        ShopGoodsListActivity activity = openList();
        // A long press enters batch mode with no product chosen.
        row(activity, 0).performLongClick();
        // Batch delete at this point shows the not-out-sold toast, and recommend with nothing
        // chosen shows its own toast.
        click(activity, R.id.tvBatchDeleteGoods);
        assertEquals(context.getString(R.string.toast_not_out_sold_goods), lastToast());
        click(activity, R.id.tvRecommendOrCancel);
        assertEquals(context.getString(R.string.toast_not_choose_goods), lastToast());

        // Tapping rows 1 and 2 chooses products 2011 and 2010. Item 0 of the recommend choice list
        // sets is_best to 1 on both.
        row(activity, 1).performClick();
        row(activity, 2).performClick();
        click(activity, R.id.tvRecommendOrCancel);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        waitFor(() -> product("2011").get("is_best").getAsString().equals("1")
                && product("2010").get("is_best").getAsString().equals("1"));
        // The recommended badge on row 1 shows only after the list refreshes.
        waitFor(() -> row(activity, 1).findViewById(R.id.ivProductRecommendForWorkBenchTipOnSaleListProductListItemVW).getVisibility() == View.VISIBLE);

        // Choosing the same two rows and confirming delete removes both. The list reloads to 10
        // rows with Black fungus second.
        row(activity, 1).performClick();
        row(activity, 2).performClick();
        click(activity, R.id.tvBatchDeleteGoods);
        confirmDialog();
        waitFor(() -> product("2011") == null && product("2010") == null);
        waitFor(() -> count(activity) == 10 && name(activity, 1).equals("Black fungus 250 g"));
    }

    @Test
    public void addingAProductReloadsTheListAndShowsItSaved() {
        ShopGoodsListActivity activity = openList();
        // The import menu item opens the source center; upload opens a blank edit screen.
        shadowOf(activity).clickMenuItem(R.id.action_import);
        assertEquals(SourceCenterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_upload);
        Intent upload = nextStarted(activity);
        assertEquals(EditProductActivity.class.getName(), upload.getComponent().getClassName());
        EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class, upload).setup().get();
        // Reuses the edit-screen helper to save a new product and obtain its result intent.
        Intent saved = ProductEditTest.fillAndSave(edit, "Duck eggs (20)", "26");
        String pic = product(saved.getStringExtra("id")).getAsJsonArray("product_pic").get(0).getAsJsonObject().get("pic").getAsString();
        // The stored picture path must start with upload/1/; on failure the path itself is the
        // assertion message.
        assertTrue(pic, pic.startsWith("upload/1/"));

        // Hands the saved result to the list with code 1015. The list then reloads with the new
        // product on top and opens the success screen for the same id.
        shadowOf(activity).receiveResult(upload, 1015, saved);
        waitFor(() -> name(activity, 0).equals("Duck eggs (20)"));
        Intent success = nextStarted(activity);
        assertEquals(ModifyInfoSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(saved.getStringExtra("id"), success.getStringExtra("id"));
    }

    @Test
    public void pickerModeHandsThePickedProductBack() {
        login();
        // popwindos set to states puts the list in picker mode. A row tap then finishes with code
        // 12 and the product's id and name instead of opening the popup.
        Intent intent = new Intent(context, ShopGoodsListActivity.class).putExtra("popwindos", "states");
        ShopGoodsListActivity activity = Robolectric.buildActivity(ShopGoodsListActivity.class, intent).setup().get();
        waitFor(() -> count(activity) == 10);
        row(activity, 2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(12, shadowOf(activity).getResultCode());
        assertEquals("2010", shadowOf(activity).getResultIntent().getStringExtra("Product_id"));
        assertEquals("Sweet potato 5 kg", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void savedProductCanBeSharedPreviewedOrFollowedByAnother() {
        login();
        Intent intent = new Intent(context, ModifyInfoSuccessActivity.class).putExtra("id", "2001");
        ModifyInfoSuccessActivity activity = Robolectric.buildActivity(ModifyInfoSuccessActivity.class, intent).setup().get();
        // Taps wait until no material dialog is showing.
        waitFor(() -> materialDialog() == null);
        ((AdapterView<?>) activity.findViewById(R.id.gridView)).performItemClick(null, 2, 2);
        // Share grid item 2 starts a share screen whose ShareParams come from product 2001: its
        // name as content, its goods page and its image.
        ShareParams weibo = (ShareParams) nextStarted(activity).getSerializableExtra("shareParams");
        assertEquals("Fresh eggs (30)", weibo.content);
        assertEquals("http://store.example/goods/2001/", weibo.shareURL);
        assertEquals("http://img.shop.example/goods/2001.jpg", weibo.imageURL);

        ((AdapterView<?>) activity.findViewById(R.id.gridViewOther)).performItemClick(null, 0, 0);
        // Action grid item 0 opens the preview of the goods page.
        Intent preview = nextStarted(activity);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("url").endsWith("/goods/2001/"));

        // Continue opens an edit screen with no id, for a new product, and finishes this screen.
        click(activity, R.id.tvGoonForProductModifyInfoSuccessAC);
        Intent next = nextStarted(activity);
        assertEquals(EditProductActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("id"));
        assertTrue(activity.isFinishing());
    }
}
