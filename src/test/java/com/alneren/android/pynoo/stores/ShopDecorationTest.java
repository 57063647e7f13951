/*
 * Exercises the shop decoration screens, each of which hands its answer to its caller through
 * setResult. They cover the QR code screen, the product picker, the advertisement, showcase, goods
 * and event editors, the template pickers and the shop manage screen that gathers modules. Tests
 * feed back child screens' answers with receiveResult instead of running them. picked builds the
 * intent the product picker returns, and module parses the moduleObj JSON an editor sends back.
 * The manage tests read the saved shop_settings back from the server store.
 */
package com.alneren.android.pynoo.stores;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.workbench.shopManager.AdvertisementActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.AllGoodsActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ChooseGoodsTemplateActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ChooseShopTemplateActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ChooseTemplateActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.EditEventActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.GoodsListStyleFragment;
import com.alneren.android.pynoo.controllers.workbench.shopManager.GoodsShowActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ModuleChooseFragment;
import com.alneren.android.pynoo.controllers.workbench.shopManager.QRCodeActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ShopManageActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ShowAllGoodsActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ShowcaseActivity;
import com.alneren.android.pynoo.models.SProduct;
import com.alneren.android.pynoo.models.base.ICGson;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** shop-2..9 and the shop decoration screen: QR code, product picker, ad editor, module and template pickers. */
public class ShopDecorationTest extends StoresAppTest {

    /**
     * A ready-made event module, passed as the moduleObj a child screen returns. Its title is what
     * the reopened manage screen shows, and its module_id 5 equals what EditEventActivity produces
     * in the last test.
     */
    private static final String EVENT = "{\"module_id\":5,\"title\":\"Weekend market\",\"content\":\"Saturday 9-12\"}";

    private SProduct product(String id) {
        // Builds an SProduct from the seeded shop_products entry with that product_id by turning
        // the entry back into JSON text and parsing it with ICGson.
        return ICGson.getInstance().fromJson(server.store.find("shop_products", "product_id", id).toString(), SProduct.class);
    }

    private Intent picked(String productId, int position) {
        // Mirrors the extras AllGoodsActivity returns, as
        // allGoodsReturnsThePickedProductForTheSlot checks: the product under goods, type 1, and
        // the slot position.
        return new Intent().putExtra("goods", product(productId)).putExtra("type", 1).putExtra("position", position);
    }

    private static JSONObject module(Activity activity) throws Exception {
        // Reads moduleObj from the intent the activity passed to setResult, so the activity must
        // already have set a result carrying that extra.
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("moduleObj"));
    }

    private ShopManageActivity openManage() {
        login();
        ShopManageActivity activity = start(ShopManageActivity.class, new Intent(context, ShopManageActivity.class));
        // Two module rows come from the seeded shop settings. Waiting on that count syncs with the
        // load and fixes the rows the manage tests index into.
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.linearModulesForShopManage)).getChildCount() == 2);
        return activity;
    }

    @Test
    public void qrCodeShowsTheShopAndSavesThePicture() throws Exception {
        login();
        QRCodeActivity activity = start(QRCodeActivity.class, new Intent(context, QRCodeActivity.class));
        waitFor(() -> "Green Valley Shop".equals(text(activity, R.id.tvShopNameForShopQRCode)));
        assertEquals("http://store.example/1", text(activity, R.id.tvShopUrlForShopQRCode));
        // The stand-in server serves no pictures: the QR picture the app downloads is put in place.
        ((ImageView) activity.findViewById(R.id.ivShopQRCodeForShopQRCode)).setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The share menu opens the share popup. Cell 0 of gridViewOther saves the picture, which
        // needs the bitmap set above, and gives the save toast.
        shadowOf(activity).clickMenuItem(R.id.qrcode_share);
        pickFromPopup(R.id.gridViewOther, 0);
        assertEquals(context.getString(R.string.text_save_qrcode), lastToast());
        // The menu is clicked again, so that pickFromPopup reads a freshly shown popup for the
        // share row.
        shadowOf(activity).clickMenuItem(R.id.qrcode_share);
        pickFromPopup(R.id.gridView, 0);
        waitFor(() -> context.getString(R.string.share_completed).equals(lastToast()));
    }

    @Test
    public void allGoodsReturnsThePickedProductForTheSlot() {
        login();
        AllGoodsActivity activity = start(AllGoodsActivity.class, new Intent(context, AllGoodsActivity.class).putExtra("position", 2));
        View root = activity.getWindow().getDecorView();
        // Twelve rows is the seeded product count. Waiting for it ensures the list has finished
        // loading before row 0 is read.
        waitFor(() -> count(recycler(root, R.id.ultimate_recycler_view)) == 12);
        View first = row(recycler(root, R.id.ultimate_recycler_view), 0);
        String name = text(first, R.id.tvProductNameForShopGoods);
        first.performClick();
        // Tapping a row finishes the picker at once. The position passed in (2) comes back
        // unchanged, so the caller knows which slot to fill.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(name, ((SProduct) result.getSerializableExtra("goods")).getName());
        assertEquals(2, result.getIntExtra("position", -1));
        assertEquals(1, result.getIntExtra("type", -1));
    }

    @Test
    public void advertisementLinksCropsUploadsAndReturnsTheModule() throws Exception {
        login();
        AdvertisementActivity activity = start(AdvertisementActivity.class, new Intent(context, AdvertisementActivity.class));
        // A new advertisement screen starts with one empty slot, which the whole test uses.
        View slot = ((LinearLayout) activity.findViewById(R.id.linearAddAdv)).getChildAt(0);

        slot.findViewById(R.id.tvAddLinkForAddAdvItem).performClick();
        // Item 0 of the link dialog opens AllGoodsActivity. The position from that intent is
        // echoed back, so the picked product lands in this slot.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = nextStarted(activity);
        assertEquals(AllGoodsActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked("2003", pick.getIntExtra("position", -1)));
        assertEquals("Peanut oil 1.8 L", text(slot, R.id.tvGoodsNameForAddAdvItem));

        // The permissions are granted before the tap, so the tap goes straight to picking a
        // picture. The next started intent is then the album pick that the result below answers.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        slot.findViewById(R.id.ivAddPicForAddAdvItem).performClick();
        // Item 1 of the picture dialog starts an album pick. The copied drawable gives it a real
        // PNG file to return.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File picture = File.createTempFile("album", ".png");
        Files.copy(new File("src/main/res/drawable/img_choose_goods_one.png").toPath(), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The album result leads on to a uCrop intent. Its output URI points at the same file,
        // which saving then uploads.
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextStarted(activity);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picture)));

        // Saving uploads the picture and finishes with the module. The thumbnail prefix shows the
        // item got the address the upload returned.
        shadowOf(activity).clickMenuItem(R.id.set_adv_save);
        waitFor(() -> activity.isFinishing());
        JSONObject module = module(activity);
        assertEquals(3, module.getInt("module_id"));
        JSONObject item = module.getJSONArray("items").getJSONObject(0);
        assertEquals("2003", item.getString("object_id"));
        assertTrue(item.getString("thumbnail").startsWith("http://img.shop.example/upload/5/"));
    }

    @Test
    public void advertisementChecksSlotsLinksAndPictures() {
        login();
        AdvertisementActivity activity = start(AdvertisementActivity.class, new Intent(context, AdvertisementActivity.class));
        LinearLayout slots = (LinearLayout) activity.findViewById(R.id.linearAddAdv);
        // The checks run in order. With no link, the link toast shows. With a link but no picture,
        // the picture toast shows. With the only slot deleted, the toast asking for an
        // advertisement shows. The screen stays open throughout.
        shadowOf(activity).clickMenuItem(R.id.set_adv_save);
        assertEquals(context.getString(R.string.toast_adv_link_null), lastToast());

        slots.getChildAt(0).findViewById(R.id.tvAddLinkForAddAdvItem).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, picked("2001", 0));
        shadowOf(activity).clickMenuItem(R.id.set_adv_save);
        assertEquals(context.getString(R.string.toast_adv_add_pic_null), lastToast());

        slots.getChildAt(0).findViewById(R.id.tvAddDeleteForAddAdvItem).performClick();
        shadowOf(activity).clickMenuItem(R.id.set_adv_save);
        assertEquals(context.getString(R.string.toast_add_adv), lastToast());
        assertTrue(!activity.isFinishing());

        // the slot that moves up when the first one is deleted links its own entry
        AdvertisementActivity again = start(AdvertisementActivity.class, new Intent(context, AdvertisementActivity.class));
        LinearLayout slotsAgain = (LinearLayout) again.findViewById(R.id.linearAddAdv);
        // Adding a second slot and deleting the first moves the second to index 0. The position is
        // read from the picker intent rather than fixed, so a slot that kept its old index would
        // put the product elsewhere and fail the name check.
        click(again, R.id.tvAddAdvForAdv);
        slotsAgain.getChildAt(0).findViewById(R.id.tvAddDeleteForAddAdvItem).performClick();
        View moved = slotsAgain.getChildAt(0);
        moved.findViewById(R.id.tvAddLinkForAddAdvItem).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = nextStarted(again);
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, picked("2003", pick.getIntExtra("position", -1)));
        assertEquals("Peanut oil 1.8 L", text(moved, R.id.tvGoodsNameForAddAdvItem));
    }

    @Test
    public void moduleChooserHandsTheNewGoodsModuleBack() {
        login();
        ShopManageActivity chooser = start(ShopManageActivity.class,
                new Intent(context, ShopManageActivity.class).putExtra("chooseModule", true));
        // Only the ModuleChooseFragment whose lyGoods is visible is used. If none matches, goods
        // stays null and the click below throws.
        View goods = null;
        for (android.support.v4.app.Fragment f : chooser.getSupportFragmentManager().getFragments()) {
            if (f instanceof ModuleChooseFragment && f.getView().findViewById(R.id.lyGoods).getVisibility() == View.VISIBLE) {
                goods = f.getView();
            }
        }
        // ivSecond starts GoodsShowActivity as a new module with template 2. The chooser then
        // returns the editor's moduleObj unchanged as its own result and finishes.
        goods.findViewById(R.id.ivSecond).performClick();
        Intent next = nextStarted(chooser);
        assertEquals(GoodsShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("template", 0));
        assertTrue(next.getBooleanExtra("newAdd", false));

        shadowOf(chooser).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("moduleObj", EVENT));
        assertTrue(chooser.isFinishing());
        assertEquals(EVENT, shadowOf(chooser).getResultIntent().getStringExtra("moduleObj"));
    }

    @Test
    public void displayTemplatePassesTheNewAdvertisementOrShowcaseOn() {
        // No login is needed here. An advertisement result of RESULT_OK is passed back up as
        // result code 1083, while the showcase's 1082 passes through unchanged.
        ChooseTemplateActivity activity = start(ChooseTemplateActivity.class, new Intent(context, ChooseTemplateActivity.class));
        click(activity, R.id.ivPicAdv);
        Intent adv = nextStarted(activity);
        assertEquals(AdvertisementActivity.class.getName(), adv.getComponent().getClassName());
        shadowOf(activity).receiveResult(adv, Activity.RESULT_OK, new Intent().putExtra("moduleObj", "{\"module_id\":3}"));
        assertTrue(activity.isFinishing());
        assertEquals(1083, shadowOf(activity).getResultCode());

        ChooseTemplateActivity again = start(ChooseTemplateActivity.class, new Intent(context, ChooseTemplateActivity.class));
        click(again, R.id.linearShowcase);
        Intent showcase = nextStarted(again);
        assertEquals(ShowcaseActivity.class.getName(), showcase.getComponent().getClassName());
        shadowOf(again).receiveResult(showcase, 1082, new Intent().putExtra("moduleObj", "{\"module_id\":2}"));
        assertEquals(1082, shadowOf(again).getResultCode());
    }

    @Test
    public void goodsAndShopTemplatePickersReturnTheChoice() {
        // Both pickers are opened with type "0". The tapped option returns type "1" with result
        // code 1077 for goods and 1078 for shop.
        ChooseGoodsTemplateActivity goods = start(ChooseGoodsTemplateActivity.class,
                new Intent(context, ChooseGoodsTemplateActivity.class).putExtra("type", "0"));
        click(goods, R.id.ivChooseOneForChooseGoodsTemplate);
        assertEquals(1077, shadowOf(goods).getResultCode());
        assertEquals("1", shadowOf(goods).getResultIntent().getStringExtra("type"));

        ChooseShopTemplateActivity shop = start(ChooseShopTemplateActivity.class,
                new Intent(context, ChooseShopTemplateActivity.class).putExtra("type", "0"));
        click(shop, R.id.ivChooseTwoForChooseShopTemplate);
        assertEquals(1078, shadowOf(shop).getResultCode());
        assertEquals("1", shadowOf(shop).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void goodsModulePreviewOpensAllItsGoods() {
        ShopManageActivity activity = openManage();
        View preview = ((LinearLayout) activity.findViewById(R.id.linearModulesForShopManage)).getChildAt(1);
        assertEquals(6, count(recycler(preview, R.id.recycler_view)));
        assertEquals("Fresh picks", text(preview, R.id.tvTitle));
        // The row at position 6 opens ShowAllGoodsActivity. The test starts it itself, and it
        // shows 7 goods under the same title as the preview.
        row(recycler(preview, R.id.recycler_view), 6).performClick();
        Intent all = nextStarted(activity);
        assertEquals(ShowAllGoodsActivity.class.getName(), all.getComponent().getClassName());

        ShowAllGoodsActivity shown = start(ShowAllGoodsActivity.class, all);
        assertEquals(7, count(recycler(fragment(shown, GoodsListStyleFragment.class).getView(), R.id.recycler_view)));
        assertEquals("Fresh picks", shown.getSupportActionBar().getTitle());
    }

    @Test
    public void shopManageAddsModulesPicksTemplatesAndSaves() {
        ShopManageActivity activity = openManage();
        LinearLayout modules = (LinearLayout) activity.findViewById(R.id.linearModulesForShopManage);
        // The template label comes from the seeded shop settings before anything changes.
        assertEquals("Shop template: Classic", text(activity, R.id.tvShopTemplateForShopManage));

        click(activity, R.id.tvAddModuleForShopManage);
        Intent chooser = nextStarted(activity);
        assertTrue(chooser.getBooleanExtra("chooseModule", false));
        // Returning EVENT from the module chooser appends a third module row.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("moduleObj", EVENT));
        assertEquals(3, modules.getChildCount());

        click(activity, R.id.tvShopTemplateForShopManage);
        // 1078 with type "1" is what ChooseShopTemplateActivity returns, as the picker test shows,
        // and it switches the label.
        shadowOf(activity).receiveResult(nextStarted(activity), 1078, new Intent().putExtra("type", "1"));
        assertEquals("Shop template: Large banner", text(activity, R.id.tvShopTemplateForShopManage));

        // Deleting the first of three rows leaves two. The saved settings count those two, and the
        // reopened screen shows the added event second.
        modules.getChildAt(0).findViewById(R.id.tvModuleDeleteForShopModule).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save_shop_manage);
        waitFor(() -> activity.isFinishing());
        assertEquals(context.getString(R.string.toast_shop_modules_saved), lastToast());
        // The integer 1 matches because the store compares values as text.
        JsonObject saved = server.store.find("shop_settings", "shop_id", 1);
        assertEquals("1", saved.get("shop_template").getAsString());
        assertEquals(2, saved.getAsJsonArray("modules").size());

        ShopManageActivity reopened = start(ShopManageActivity.class, new Intent(context, ShopManageActivity.class));
        LinearLayout rows = (LinearLayout) reopened.findViewById(R.id.linearModulesForShopManage);
        waitFor(() -> rows.getChildCount() == 2);
        assertTrue(text(rows.getChildAt(1), R.id.tvModuleNameForShopModule).contains("Weekend market"));
    }

    @Test
    public void showcaseGoodsAndEventEditorsBuildTheirModules() throws Exception {
        login();
        ShowcaseActivity showcase = start(ShowcaseActivity.class, new Intent(context, ShowcaseActivity.class));
        // An empty showcase is refused with a toast. After one picked product, saving sets result
        // code 1082 with that product as item 0.
        shadowOf(showcase).clickMenuItem(R.id.action_save_goods_show);
        assertEquals(context.getString(R.string.toast_module_goods_null), lastToast());
        click(showcase, R.id.tvAddGoodsForGoodsShow);
        Intent pick = nextStarted(showcase);
        shadowOf(showcase).receiveResult(pick, Activity.RESULT_OK, picked("2002", pick.getIntExtra("position", -1)));
        shadowOf(showcase).clickMenuItem(R.id.action_save_goods_show);
        assertEquals(1082, shadowOf(showcase).getResultCode());
        assertEquals("2002", module(showcase).getJSONArray("items").getJSONObject(0).getString("object_id"));

        // newAdd and template 2 mirror the intent the module chooser sends. The saved module
        // carries module_id 4, the template and the typed title.
        GoodsShowActivity goods = start(GoodsShowActivity.class,
                new Intent(context, GoodsShowActivity.class).putExtra("newAdd", true).putExtra("template", 2));
        ((EditText) goods.findViewById(R.id.etTitleForGoodsShow)).setText("Our best");
        click(goods, R.id.tvAddGoodsForGoodsShow);
        shadowOf(goods).receiveResult(nextStarted(goods), Activity.RESULT_OK, picked("2004", 0));
        shadowOf(goods).clickMenuItem(R.id.action_save_goods_show);
        JSONObject module = module(goods);
        assertEquals(Activity.RESULT_OK, shadowOf(goods).getResultCode());
        assertEquals(4, module.getInt("module_id"));
        assertEquals(2, module.getInt("template"));
        assertEquals("Our best", module.getString("title"));

        EditEventActivity event = start(EditEventActivity.class, new Intent(context, EditEventActivity.class));
        shadowOf(event).clickMenuItem(R.id.action_save_goods_show);
        // The event editor refuses an empty title. Once a title is set, it returns a module whose
        // module_id 5 matches EVENT.
        assertEquals(context.getString(R.string.toast_event_title_null), lastToast());
        ((EditText) event.findViewById(R.id.etTitleForEditEvent)).setText("Weekend market");
        shadowOf(event).clickMenuItem(R.id.action_save_goods_show);
        assertEquals(5, module(event).getInt("module_id"));
    }
}
