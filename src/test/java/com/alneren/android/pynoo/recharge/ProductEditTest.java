/*
 * Drives the product editing screens under Robolectric: the form for a new or existing product,
 * the full-screen picture viewer it opens, and the preview pager. Static helpers type into fields,
 * write a temporary picture file and feed it back as the image picker's result. fillAndSave fills
 * and saves a new product, and the goods list tests also call it, so its asserted result code 1015
 * and the intent it returns are expectations both test classes share. Tests whose screen loads
 * data log in first. They then check both the screen and the server's stored rows, which they read
 * through product().
 */
package com.alneren.android.pynoo.recharge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.workbench.products.EditProductActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PicPreviewActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PicViewActivity;
import com.alneren.android.pynoo.models.SProduct;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture viewer, the preview pager, and adding or editing a product. */
public class ProductEditTest extends RechargeAppTest {

    /**
     * Sets the text directly, so no key events are sent; the view with that id must be an EditText
     * or the cast fails.
     */
    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** A picture file of the given size, as the image picker would hand it back. */
    static File picture(Activity activity, int bytes) {
        try {
            // createTempFile gives each call a unique name inside the activity's cache directory,
            // so repeated picks never overwrite each other's file.
            File file = File.createTempFile("pick", ".jpg", activity.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            // The content is all zero bytes of the requested length. A length of 0 is what later
            // makes the edit screen report the picture as empty.
            out.write(new byte[bytes]);
            out.close();
            return file;
        } catch (Exception e) {
            // Turns any I/O failure into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Taps the add-picture cell and returns the picker's choice of the file. */
    static void pickPicture(EditProductActivity edit, File file) {
        // Both permissions are granted before the tap, and the next started intent is then
        // asserted to be the picker's, not a permission request.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(edit, R.id.ivAddPicForEditProduct);
        Intent picker = nextStarted(edit);
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's reply carries paths as a string list under select_result; a one-element
        // list stands for choosing a single image.
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList(file.getPath()));
        // Delivers RESULT_OK to the edit screen against the same intent it started, as if the
        // picker had returned.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
    }

    /** Fills a new product with one picked picture and saves it; returns the screen's result. */
    static Intent fillAndSave(EditProductActivity edit, String name, String price) {
        type(edit, R.id.etNameForEditProduct, name);
        type(edit, R.id.etPriceForEditProduct, price);
        // Stock is always 30; only the name and price vary between callers.
        type(edit, R.id.etStoreForEditProduct, "30");
        // 2048 bytes makes a non-empty picture, unlike the 0-byte file that gets the upload
        // refused in the new-product test.
        pickPicture(edit, picture(edit, 2048));
        click(edit, R.id.tvCommitForEditProduct);
        // Saving goes through the server, so the result is read only once the screen is finishing.
        waitFor(edit::isFinishing);
        // The goods list test hands this same code and intent back to its list to simulate a
        // completed edit.
        assertEquals(1015, shadowOf(edit).getResultCode());
        return shadowOf(edit).getResultIntent();
    }

    /**
     * Counts the child views of the pictures row, which the tests treat as the number of pictures
     * shown.
     */
    private static int pictures(Activity edit) {
        return ((LinearLayout) edit.findViewById(R.id.llPicsForEditProduct)).getChildCount();
    }

    @Test
    public void editingAProductSavesItsFieldsModelsAndRemainingPictures() {
        login();
        // isproductsource 1 loads product 2001 as editable; the viewer opened below then gets
        // isProductSource false.
        Intent intent = new Intent(context, EditProductActivity.class).putExtra("id", "2001").putExtra("isproductsource", "1");
        EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
        // Fields fill in only after the product loads, so the test waits for the stored name
        // before counting pictures.
        waitFor(() -> text(edit, R.id.etNameForEditProduct).equals("Fresh eggs (30)"));
        assertEquals(2, pictures(edit));
        LinearLayout models = (LinearLayout) edit.findViewById(R.id.llProductModelListForEditProduct);
        assertEquals("Standard", ((EditText) models.getChildAt(0).findViewById(R.id.etSpecForProductModel)).getText().toString());

        ((LinearLayout) edit.findViewById(R.id.llPicsForEditProduct)).getChildAt(0).performClick();
        // Tapping the first picture opens the viewer with every picture under the pics extra.
        Intent viewer = nextStarted(edit);
        assertEquals(PicViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("false", viewer.getStringExtra("isProductSource"));
        // subList(1, 2) keeps only the second of the two pictures, as if the viewer had deleted
        // the first. The list is copied because subList is a view onto the extra's list.
        ArrayList<String> left = new ArrayList<>(viewer.getStringArrayListExtra("pics").subList(1, 2));
        // Returning code 1033 with the shorter list makes the edit screen rebuild its row, so 2
        // pictures become 1.
        shadowOf(edit).receiveResult(viewer, 1033, new Intent().putStringArrayListExtra("pics", left));
        assertEquals(1, pictures(edit));

        type(edit, R.id.etNameForEditProduct, "Fresh eggs (60)");
        // The new, empty model row lands at index 1, after the loaded Standard row.
        click(edit, R.id.tvAddModelForEditProduct);
        View added = models.getChildAt(1);
        ((EditText) added.findViewById(R.id.etSpecForProductModel)).setText("Tray of 60");
        ((EditText) added.findViewById(R.id.etPriceForProductModel)).setText("35");
        click(edit, R.id.tvCommitForEditProduct);
        waitFor(edit::isFinishing);

        assertEquals(1015, shadowOf(edit).getResultCode());
        // The result carries both the id and the edited product object.
        assertEquals("2001", shadowOf(edit).getResultIntent().getStringExtra("id"));
        assertEquals("Fresh eggs (60)", ((SProduct) shadowOf(edit).getResultIntent().getSerializableExtra("product")).getName());
        JsonObject saved = product("2001");
        assertEquals("Fresh eggs (60)", saved.get("name").getAsString());
        // The stored first picture is the former second one, which shows the removal was saved.
        assertEquals("http://img.shop.example/goods/2001_2.jpg", saved.getAsJsonArray("product_pic").get(0).getAsJsonObject().get("pic").getAsString());
        JsonArray goods = saved.getAsJsonArray("goods");
        // There are two models: the loaded one keeps goods_id 20011 and the new one is appended
        // with the typed spec.
        assertEquals(2, goods.size());
        assertEquals("20011", goods.get(0).getAsJsonObject().get("goods_id").getAsString());
        assertEquals("Tray of 60", goods.get(1).getAsJsonObject().get("spec").getAsString());
    }

    @Test
    public void newProductFormChecksItsFieldsAndReportsARefusedUpload() {
        login();
        // A price extra pre-fills the price field of an otherwise empty new product.
        Intent intent = new Intent(context, EditProductActivity.class).putExtra("price", "88");
        EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
        assertEquals("88", text(edit, R.id.etPriceForEditProduct));
        // Each commit stops at the first failed check and toasts it. The checks run in the order
        // name, then picture, then model.
        click(edit, R.id.tvCommitForEditProduct);
        assertEquals(context.getString(R.string.toast_edit_product_name), lastToast());
        type(edit, R.id.etNameForEditProduct, "Pears 2 kg");
        click(edit, R.id.tvCommitForEditProduct);
        assertEquals(context.getString(R.string.toast_edit_product_pic), lastToast());

        // The 0-byte picture passes the form's picture check and is refused only at upload, below.
        pickPicture(edit, picture(edit, 0));
        // An added but blank model row fails the model check. Deleting it leaves no models, and
        // the form then goes on to upload.
        click(edit, R.id.tvAddModelForEditProduct);
        click(edit, R.id.tvCommitForEditProduct);
        assertEquals(context.getString(R.string.toast_edit_product_model), lastToast());
        View model = ((LinearLayout) edit.findViewById(R.id.llProductModelListForEditProduct)).getChildAt(0);
        model.findViewById(R.id.ivDeleteForProductModel).performClick();
        // Counts the stored products before the refused save, to prove afterwards that nothing was
        // added.
        int before = server.store.list("shop_products").size();
        click(edit, R.id.tvCommitForEditProduct);
        // The refusal arrives as a material dialog message that names the picture pic0.
        waitFor(() -> "The picture pic0 is empty".equals(dialogMessage()));
        assertEquals(before, server.store.list("shop_products").size());

        // isproductsource 2 loads product 2003 with its two pictures but hides the add-picture
        // cell.
        Intent imported = new Intent(context, EditProductActivity.class).putExtra("id", "2003").putExtra("isproductsource", "2");
        EditProductActivity source = Robolectric.buildActivity(EditProductActivity.class, imported).setup().get();
        waitFor(() -> pictures(source) == 2);
        assertEquals(View.GONE, source.findViewById(R.id.ivAddPicForEditProduct).getVisibility());
    }

    @Test
    public void pictureViewerDeletesTheShownPictureAndHandsTheRestBack() {
        // Position 1 of three pictures shows a 1-based counter reading 2 of 3.
        ArrayList<String> pics = new ArrayList<>(Arrays.asList("http://img.shop.example/a.jpg", "http://img.shop.example/b.jpg", "http://img.shop.example/c.jpg"));
        Intent intent = new Intent(context, PicViewActivity.class).putExtra("position", 1).putStringArrayListExtra("pics", pics);
        PicViewActivity activity = Robolectric.buildActivity(PicViewActivity.class, intent).setup().get();
        assertEquals("2", text(activity, R.id.tvNowPositionForProductPicViewAC));
        assertEquals("3", text(activity, R.id.tvCountForProductPicViewAC));

        // Delete asks for confirmation. After the positive button is pressed and the main looper
        // is idled, the count drops from 3 to 2.
        shadowOf(activity).clickMenuItem(R.id.tvDeleteForPicView);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(activity, R.id.tvCountForProductPicViewAC));

        // Back returns the surviving pictures with code 1033, the code the edit screen reacts to
        // in the first test; b, the picture at position 1, is gone.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1033, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("http://img.shop.example/a.jpg", "http://img.shop.example/c.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("pics"));
    }

    @Test
    public void pictureViewerShowsAPickedPicture() {
        // With no extras the edit screen opens for a new product.
        EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class).setup().get();
        // A real image file from the app's resources, so it can be decoded, unlike the zero-filled
        // files that picture() writes.
        pickPicture(edit, new File("src/main/res/drawable/logo_small.png").getAbsoluteFile());
        ((LinearLayout) edit.findViewById(R.id.llPicsForEditProduct)).getChildAt(0).performClick();
        // The viewer is built from the intent the edit screen started, so it receives the picked
        // local path.
        PicViewActivity viewer = Robolectric.buildActivity(PicViewActivity.class, nextStarted(edit)).setup().get();
        ImageView page = (ImageView) ((ViewFlipper) viewer.findViewById(R.id.vfMainForProductPicViewAC)).getChildAt(0);
        // Passes once the page's drawable is no longer the platform gallery placeholder, meaning
        // the picked file was loaded into it.
        waitFor(() -> shadowOf(page.getDrawable()).getCreatedFromResId() != android.R.drawable.ic_menu_gallery);
    }

    @Test
    public void previewPagerOpensAtTheIndexAndReturnsTheShownPageForRemoval() {
        ArrayList<String> pics = new ArrayList<>(Arrays.asList("http://img.shop.example/a.jpg", "http://img.shop.example/b.jpg", "http://img.shop.example/c.jpg"));
        // This screen uses the keys picList and index, not the viewer's pics and position.
        Intent intent = new Intent(context, PicPreviewActivity.class).putStringArrayListExtra("picList", pics).putExtra("index", 2);
        PicPreviewActivity activity = Robolectric.buildActivity(PicPreviewActivity.class, intent).setup().get();
        // Idles the main looper so the pager's posted setup runs before its adapter and page are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.previewViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // After moving to page 0, removing and confirming finishes with RESULT_OK and index 0, the
        // shown page, not the starting index 2.
        pager.setCurrentItem(0);
        shadowOf(activity).clickMenuItem(R.id.action_remove_pic);
        confirmDialog();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("index", -1));
    }
}
