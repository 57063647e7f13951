/*
 * Tests the collect-money flow: an amount screen that validates input and asks the server for a
 * payment order, then a success screen that shares the order's link. Each test logs in and opens a
 * screen. It then checks the started intent, the toast, and the server lists "shop_orders" and
 * "share_records".
 */
package com.alneren.android.pynoo.workbench;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.workbench.main.tools.collection.AmountSuccessActivity;
import com.alneren.android.pynoo.controllers.workbench.main.tools.collection.InputAmountActivity;
import com.alneren.android.pynoo.controllers.workbench.products.EditProductActivity;
import com.alneren.android.pynoo.models.Shop;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Collect money by a payment order, then share its link. */
public class CollectMoneyTest extends WorkbenchTestBase {

    @Test
    public void amountCreatesAPaymentOrder() {
        login();
        InputAmountActivity activity = follow(link("VillagePynoo://inputamount"));
        EditText amount = (EditText) activity.findViewById(R.id.etAmountForWorkBenchToolCollectionInputAmount);
        // A valid amount creates an order on the server and starts the success screen with the
        // price text and the new order id.
        amount.setText("25.50");
        click(activity, R.id.tvCommitForWorkBenchToolCollectionInputAmount);
        Intent next = waitStarted(activity);
        assertStarted(AmountSuccessActivity.class, next);
        assertEquals("25.50", next.getStringExtra("price"));
        // The id passed on is the one the server stored, and its amount keeps the two decimals
        // typed.
        JsonObject order = find("shop_orders", "order_id", next.getStringExtra("id"));
        assertEquals("25.50", order.get("final_amount").getAsString());
        assertEquals("2", order.get("state").getAsString());
        // The clear button empties the field.
        click(activity, R.id.ivClearAmountForWorkBenchToolCollectionInputAmount);
        assertEquals("", amount.getText().toString());
    }

    @Test
    public void amountChecks() {
        login();
        InputAmountActivity activity = follow(link("VillagePynoo://inputamount"));
        // Orders are counted first, so the end can prove no invalid amount reached the server.
        int orders = server.store.list("shop_orders").size();
        click(activity, R.id.tvCommitForWorkBenchToolCollectionInputAmount);
        assertEquals(context.getString(R.string.toast_input_money), lastToast());
        ((EditText) activity.findViewById(R.id.etAmountForWorkBenchToolCollectionInputAmount)).setText("0");
        click(activity, R.id.tvCommitForWorkBenchToolCollectionInputAmount);
        assertEquals(context.getString(R.string.toast_input_money_wrong), lastToast());
        ((EditText) activity.findViewById(R.id.etAmountForWorkBenchToolCollectionInputAmount)).setText(".");
        click(activity, R.id.tvCommitForWorkBenchToolCollectionInputAmount);
        assertEquals(context.getString(R.string.toast_input_money_wrong), lastToast());
        // settle gives any late request time to run, so the absence of a new screen and a new
        // order means something.
        settle(300);
        assertNull(nextStarted(activity));
        assertEquals(orders, server.store.list("shop_orders").size());
    }

    @Test
    public void paymentLinkIsSharedBySocialAppSmsOrProduct() throws Exception {
        login();
        // the shop logo the share carries: a local picture (ShareManager asks for its "@!small" size)
        File logo = new File(context.getCacheDir(), "logo.png");
        // The bitmap is written to logo.png with "@!small" appended, while shopLogoPath names
        // plain logo.png.
        FileOutputStream out = new FileOutputStream(logo.getPath() + "@!small");
        // A blank 60 by 60 PNG is enough to be a readable picture.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Shop.getInstance(context).shopLogoPath = "file://" + logo.getPath();
        AmountSuccessActivity activity = start(AmountSuccessActivity.class,
                new Intent(context, AmountSuccessActivity.class).putExtra("id", "W1001").putExtra("price", "58.00"));
        // Gives the share grid time to fill before items are clicked.
        settle(100);
        GridView share = (GridView) activity.findViewById(R.id.share_container).findViewById(R.id.gridView);
        // Item 0 records one share on the server. Its URL is the order page plus a "?link_id="
        // query, which is stripped before comparing.
        clickItem(share, 0);
        waitFor(() -> server.store.list("share_records").size() == 1);
        JsonObject record = server.store.list("share_records").get(0).getAsJsonObject();
        assertEquals(Constants.URL.BaseUrl + "/order/W1001/", record.get("share_url").getAsString().replaceAll("\\?link_id=.*", ""));
        assertEquals(context.getString(R.string.share_completed), lastToast());

        // Item 4 starts an ACTION_SENDTO intent whose body is share_via_sms filled with the price
        // and the bare order URL.
        clickItem(share, 4);
        Intent sms = nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(String.format(context.getString(R.string.share_via_sms), "58.00", Constants.URL.BaseUrl + "/order/W1001/"), sms.getStringExtra("sms_body"));
        // Item 5 starts product editing with the price carried over.
        clickItem(share, 5);
        Intent edit = nextStarted(activity);
        assertStarted(EditProductActivity.class, edit);
        assertEquals("58.00", edit.getStringExtra("price"));
    }
}
