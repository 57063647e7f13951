/*
 * Follows the buyer's refund and return screens against the store's purchase_refunds records T2001
 * to T2003 and order P1002. The list shows open applications newest first. Each row's buttons
 * depend on its stage, and the action-bar status filter reloads the rows. Detail, send-back and
 * logistics screens are opened directly by id. Sending goods back reads the waybill number through
 * CaptureActivity fed a generated barcode frame. Applying for a refund chains an album pick and
 * CropImageActivity before submitting. Screens that change data finish with their own numeric
 * result codes, which the tests assert as they are.
 */
package com.alneren.android.pynoo.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.usercenter.RefundApplyActivity;
import com.alneren.android.pynoo.controllers.usercenter.ResendActivity;
import com.alneren.android.pynoo.controllers.usercenter.ResendInfoActivity;
import com.alneren.android.pynoo.controllers.usercenter.SourceCenterOrderRefundInfoActivity;
import com.alneren.android.pynoo.controllers.usercenter.SourceCenterRefundListActivity;
import com.alneren.android.pynoo.crop.CropImageActivity;
import com.alneren.android.pynoo.crop.CropImageView;
import com.google.gson.JsonObject;
import com.google.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The buyer's refunds and returns, their detail, sending goods back, its logistics, applying. */
public class RefundTest extends UserTestBase {

    /**
     * Callers wait for the row count first, because findViewHolderForAdapterPosition returns null
     * for a position that has no bound view.
     */
    private static View row(Activity list, int position) {
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void refundListShowsOpenAndClosedApplications() {
        openUserCenter();
        drain(tabs);
        click(tabs, R.id.llRefundForUserCenter);
        SourceCenterRefundListActivity list = follow(nextStarted(tabs));
        // The recycler view and its adapter may not exist yet, so both are checked before rows are
        // counted. Three open applications are expected.
        waitFor(() -> list.findViewById(R.id.ultimate_recycler_view) != null && rows(list).getAdapter() != null && count(rows(list)) == 3);
        // newest first: T2001 (goods to send back), T2002 (sent back), T2003 (waiting for the seller)
        assertEquals("T2001", ((TextView) row(list, 0).findViewById(R.id.tvProductCodeForPurchaseOrderRefundListOrderListItem)).getText().toString());
        // Only a row whose goods still have to be sent back has the write-logistics button. It
        // opens the send-back form with the refund id under id.
        clickView(row(list, 0).findViewById(R.id.btWriteLogisticsForPurchaseOrderRefundListOrderListItem));
        Intent resend = nextStarted(list);
        assertStarted(ResendActivity.class, resend);
        assertEquals("T2001", resend.getStringExtra("id"));
        // A row whose goods were already sent back offers tracking instead, keyed by refund_id.
        clickView(row(list, 1).findViewById(R.id.btSelectLogisticsForPurchaseOrderRefundListOrderListItem));
        assertEquals("T2002", nextStarted(list).getStringExtra("refund_id"));
        // A click on the body of a row that is waiting for the seller opens the detail screen.
        clickView(row(list, 2));
        Intent detail = nextStarted(list);
        assertStarted(SourceCenterOrderRefundInfoActivity.class, detail);
        assertEquals("T2003", detail.getStringExtra("refund_id"));

        // the action bar's status list: the closed ones
        list.getSupportActionBar().setSelectedNavigationItem(1);
        // the spinner tells its choice on a frame: let the clock run while waiting
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so a callback posted with a delay gets
            // its turn during the wait.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return count(rows(list)) == 1;
        });
        // Navigation item 1 lists a single refund, and its status reads Closed.
        assertEquals("Closed", ((TextView) row(list, 0).findViewById(R.id.tvRefundStatusForPurchaseOrderRefundListOrderListItem)).getText().toString());
        // a closed refund has no logistics buttons, not those of the row shown there before
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.linearWriteLogisticsForPurchaseOrderRefundListOrderListItem).getVisibility());
        // Both the write and the select sections must be hidden, not only one of them.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.linearSelectLogisticsForPurchaseOrderRefundListOrderListItem).getVisibility());
    }

    @Test
    public void returnDetailShowsReasonPicturesAndGoods() {
        login();
        SourceCenterOrderRefundInfoActivity info = start(SourceCenterOrderRefundInfoActivity.class, new Intent().putExtra("refund_id", "T2002"));
        // The state text doubles as the load signal; T2002 is a return whose goods were sent back.
        waitFor(() -> text(info, R.id.tvShowRefundStateForRefundGoodsInfo).equals("Goods sent back"));
        // A return gets the return-detail title and the return-reason label, rather than the plain
        // refund ones.
        assertEquals("退货详情", info.getSupportActionBar().getTitle().toString());
        assertEquals(info.getString(R.string.text_return_goods_reason), text(info, R.id.tvRefundSeasonDescForRefundGoodsInfo));
        assertEquals("Goods do not match the description", text(info, R.id.tvRefundSeasonForRefundGoodsInfo));
        // The total is shown with two decimals.
        assertEquals("32.00", text(info, R.id.tvRefundAllPriceForRefundGoodsInfo));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tvRefundShowPic01ForRefundGoodsInfo).getVisibility());
        // The record has one credential picture, so only the first picture slot is visible.
        assertEquals(View.GONE, info.findViewById(R.id.tvRefundShowPic02ForRefundGoodsInfo).getVisibility());
        assertEquals(1, ((ListView) info.findViewById(R.id.lvRefundGoodsForRefundGoodsInfo)).getAdapter().getCount());
    }

    @Test
    public void goodsAreSentBackWithTheScannedNumber() throws Exception {
        login();
        ResendActivity resend = start(ResendActivity.class, new Intent().putExtra("id", "T2001"));
        ViewGroup couriers = (ViewGroup) resend.findViewById(R.id.llCourierCompanyListForPurchaseOrderResend);
        // Four carriers are listed, and the first one is selected by default.
        waitFor(() -> couriers.getChildCount() == 4);
        assertEquals(View.VISIBLE, couriers.getChildAt(0).findViewById(R.id.ivSelectedForPurchaseOrderResendCourerCompanyListItem).getVisibility());

        click(resend, R.id.tvScanForPurchaseOrderResend);
        Intent scan = nextStarted(resend);
        // framePath is a static field, so it is set just before the scanner is followed and
        // cleared right after, so that no later scanner reuses the frame file.
        CaptureActivity.framePath = CaptureActivity.barcodeFrame("SF20240601", new File(context.getCacheDir(), "frame.png")).getPath();
        Activity scanner = follow(scan);
        CaptureActivity.framePath = null;
        // The scanner's result is delivered by hand, and the send-back form puts the decoded text
        // into its number field.
        shadowOf(resend).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("SF20240601", text(resend, R.id.etCodeForPurchaseOrderResend));

        // The refund menu item submits the form. The form finishes with result code 1061, and the
        // store's record gets status received, the default carrier and the scanned number.
        shadowOf(resend).clickMenuItem(R.id.source_center_refund);
        waitFor(resend::isFinishing);
        assertEquals(1061, shadowOf(resend).getResultCode());
        JsonObject refund = find("purchase_refunds", "refund_id", "T2001");
        assertEquals("received", refund.get("status").getAsString());
        assertEquals("SF Express", refund.get("shipping").getAsString());
        assertEquals("SF20240601", refund.get("express_id").getAsString());
    }

    @Test
    public void returnLogisticsShowNewestStepFirst() {
        login();
        ResendInfoActivity info = start(ResendInfoActivity.class, new Intent().putExtra("refund_id", "T2002"));
        // The waybill number doubles as the load signal.
        waitFor(() -> text(info, R.id.tvExpressNumberForSelectLogisticsDetail).equals("ZT5566778899"));
        assertEquals("ZTO Express", text(info, R.id.tvExpressNameForSelectLogisticsDetail));
        ListView steps = (ListView) info.findViewById(R.id.lvExpressForSelectLogisticsDetail);
        // Two tracking steps exist, and position 0 holds the newest one.
        assertEquals(2, steps.getAdapter().getCount());
        View first = steps.getAdapter().getView(0, null, steps);
        assertEquals("The parcel has arrived in Guangzhou", ((TextView) first.findViewById(R.id.tvcontextForLogisticsDetail)).getText().toString());
    }

    @Test
    public void refundIsAppliedForWithACroppedPicture() throws Exception {
        login();
        // Order P1002 with mtype 3 opens the application form, with its two products added as
        // child views.
        RefundApplyActivity apply = start(RefundApplyActivity.class, new Intent().putExtra("id", "P1002").putExtra("mtype", "3"));
        ViewGroup products = (ViewGroup) apply.findViewById(R.id.llProductList1ForPurchaseOrderRefund);
        waitFor(() -> products.getChildCount() == 2);

        // reason and product checks
        click(apply, R.id.tvCommitForPurchaseOrderRefund);
        // The reason is checked first, and a missing reason is reported by toast.
        assertEquals(apply.getString(R.string.text_please_choice_refund_reason), lastToast());
        ((Spinner) apply.findViewById(R.id.sprReasonForPurchaseOrderRefund)).setSelection(1);
        // The pause gives the spinner's selection time to reach the activity before the second
        // submit. The missing-product check is then reported in a dialog rather than a toast.
        settle(50);
        click(apply, R.id.tvCommitForPurchaseOrderRefund);
        assertEquals("Please choose the products to refund", dialogMessage());
        // The dialog is dismissed so that the picture-source dialog below becomes the latest alert
        // dialog.
        dialog().dismiss();

        // a picture from the album, cropped
        click(apply, R.id.ivAppendCredentialPicForPurchaseOrderRefund);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the source dialog picks from the album, which starts a pick intent.
        shadowOf(picker).clickOnItem(1);
        Intent pick = nextStarted(apply);
        File photo = new File(context.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 800×800 PNG is written so the crop screen can load it through the file Uri.
        Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked picture is not added directly; it is sent to the crop screen first.
        Intent crop = nextStarted(apply);
        assertStarted(CropImageActivity.class, crop);
        CropImageActivity cropper = follow(crop);
        CropImageView view = (CropImageView) cropper.findViewById(R.id.gl_modify_avatar_image);
        waitFor(() -> !view.mHighlightViews.isEmpty());
        click(cropper, R.id.gl_modify_avatar_save);
        shadowOf(apply).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Once the cropped result arrives, the credential list holds two children.
        assertEquals(2, ((ViewGroup) apply.findViewById(R.id.llCredentialPicListForPurchaseOrderRefund)).getChildCount());

        ((CheckBox) products.getChildAt(0).findViewById(R.id.cbxChosedForPurchaseOrderRefundProductListItem)).setChecked(true);
        ((EditText) apply.findViewById(R.id.etDescForPurchaseOrderRefund)).setText("Two eggs were broken");
        // With a reason, one ticked product and a memo, the submit uploads the picture and
        // finishes with result code 1053.
        click(apply, R.id.tvCommitForPurchaseOrderRefund);
        waitFor(apply::isFinishing);
        assertEquals(1053, shadowOf(apply).getResultCode());
        // Index 4 is read as the newly added record, so the store must hold exactly four refunds
        // before this test submits.
        JsonObject refund = server.store.list("purchase_refunds").get(4).getAsJsonObject();
        assertEquals("P1002", refund.get("order_id").getAsString());
        assertEquals("1", refund.get("refund_type").getAsString());
        // refund_info holds the app's text_not_goods string.
        assertEquals(apply.getString(R.string.text_not_goods), refund.get("refund_info").getAsString());
        assertEquals("Two eggs were broken", refund.get("memo").getAsString());
        // Only product row 0 was ticked, so refund_item holds item 21 alone.
        assertEquals("21", refund.getAsJsonArray("refund_item").get(0).getAsJsonObject().get("item_id").getAsString());
        assertEquals(1, refund.getAsJsonArray("refund_pic").size());
        // There is exactly one stored picture, and its path starts with upload/4/.
        assertTrue(refund.getAsJsonArray("refund_pic").get(0).getAsJsonObject().get("pic").getAsString().startsWith("upload/4/"));
    }
}
