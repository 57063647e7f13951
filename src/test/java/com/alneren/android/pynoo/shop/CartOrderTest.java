/*
 * Runs buying goods end to end against the test API server: product detail, the spec-and-count
 * popup, the cart tab, order preview with per-store freight, and paying by wallet, Alipay, WeChat
 * or coupon. Each flow logs in, opens a screen by deep link or intent, and acts through clicks,
 * menu items and dialogs. It then waits on the main looper for HTTP answers before checking both
 * the views and the server's store. Robolectric does not run started activities, so tests build
 * the next one from nextStarted and return results with receiveResult. Wallet amounts are checked
 * as the seeded balance of 500 minus what was paid.
 */
package com.alneren.android.pynoo.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.cart.CartFragment;
import com.alneren.android.pynoo.controllers.cart.OrderPayActivity;
import com.alneren.android.pynoo.controllers.cart.OrderPreviewActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.CartActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.controllers.workbench.stores.StoresDetailActivity;
import com.alneren.android.pynoo.components.share.CartPopupWindow;
import com.alneren.android.pynoo.models.Address;
import com.alneren.android.pynoo.models.base.ICGson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail, the cart popup, the cart, order preview and paying the order. */
public class CartOrderTest extends ShopTestBase {

    /**
     * Wallet password the server accepts for the seeded wallet. Other tests type 000000 to get the
     * wrong-password error.
     */
    private static final String WALLET_PWD = "246810";

    /**
     * Logs in, opens the product by deep link, and waits until its name is shown, so callers act
     * only on a loaded detail.
     */
    private SourceProductDetailActivity detail(String id) {
        login();
        SourceProductDetailActivity activity = openLink(SourceProductDetailActivity.class, "VillagePynoo://sourceproductdetail?goods_id=" + id);
        waitFor(() -> text(activity, R.id.tvNameForHotDetail).length() > 0);
        return activity;
    }

    /**
     * Linear scan of the server's cart for the line with the given goods_id, or null when there is
     * none. The goods id is the spec's id, for example 20022, and not the product id 2002.
     */
    private JsonObject cartLine(String goodsId) {
        for (int i = 0; i < server.store.list("cart").size(); i++) {
            JsonObject line = server.store.list("cart").get(i).getAsJsonObject();
            if (line.get("goods_id").getAsString().equals(goodsId)) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void detailFavouritesImportsAndOpensTheCartAndTheStore() {
        SourceProductDetailActivity rice = detail("2002");
        assertEquals("销量410", text(rice, R.id.tvGoodsSalesForHotDetail));
        // Favouriting shows the success toast and stores a favourite for product 2002. Its id is
        // kept so the check after un-favouriting can find it gone by that id.
        click(rice, R.id.tvCollection);
        waitFor(() -> context.getString(R.string.text_collect_success).equals(lastToast()));
        JsonObject favorite = find("favorites", "product_id", "2002");
        assertEquals(View.VISIBLE, rice.findViewById(R.id.tvIsCollection).getVisibility());
        click(rice, R.id.tvIsCollection);
        waitFor(() -> context.getString(R.string.text_collect_cancel).equals(lastToast()));
        assertNull(find("favorites", "id", favorite.get("id").getAsString()));

        int products = server.store.list("shop_products").size();
        // Import asks for confirmation first. The shop's product list grows by exactly one once
        // the request is answered.
        shadowOf(rice).clickMenuItem(R.id.importForSourceProductDetail);
        confirm();
        waitFor(() -> server.store.list("shop_products").size() == products + 1);

        click(rice, R.id.ivCart);
        // The cart activity is built from the intent the cart icon started. Four rows are
        // expected, counted without footers.
        CartActivity cart = start(CartActivity.class, nextStarted(rice));
        waitFor(() -> count((RecyclerView) cart.findViewById(R.id.recycler_view)) == 4);

        // Product 3101 belongs to a store, so its store bar appears once the detail loads. Tapping
        // the bar starts the store detail with store_id 1.
        SourceProductDetailActivity chain = openLink(SourceProductDetailActivity.class, "VillagePynoo://sourceproductdetail?goods_id=3101");
        waitFor(() -> chain.findViewById(R.id.lyStore).getVisibility() == View.VISIBLE);
        assertEquals("Green Fields Co-op", text(chain, R.id.tvStoreNameProductDetail));
        click(chain, R.id.lyStore);
        Intent store = nextStarted(chain);
        assertEquals(StoresDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("store_id"));
    }

    @Test
    public void cartPopupAddsTheChosenSpecAndCountOrBuysNow() {
        SourceProductDetailActivity rice = detail("2002");
        click(rice, R.id.btnAddCart);
        CartPopupWindow window = (CartPopupWindow) popup();
        assertTrue(window.isShowing());
        // getView builds the row for spec index 1 straight from the list adapter, without layout.
        // Clicking its radio button picks the second spec, whose stock then shows as 40.
        View content = window.getContentView();
        ListView specs = (ListView) content.findViewById(R.id.listViewForChooseSN);
        ((RadioButton) specs.getAdapter().getView(1, null, specs).findViewById(R.id.radioButtonForListItemModel)).performClick();
        assertEquals("40", text(content, R.id.tvGoodsStockForChooseSN));
        // One plus raises the starting count to 2, which the stored cart line shows after
        // confirming.
        tap(content, R.id.tvPlus);
        tap(content, R.id.btnSureForChooseSN);
        waitFor(() -> context.getString(R.string.toast_add_cat).equals(lastToast()));
        // the 10 kg spec of the product, twice (the goods id and the product id go where they belong)
        assertEquals(2, cartLine("20022").get("num").getAsInt());
        assertEquals("2002", cartLine("20022").get("product_id").getAsString());

        click(rice, R.id.btnBuy);
        // Buy-now uses the same popup. Confirming creates a cart line flagged buy_now and opens
        // order preview with that line's id as cartIds.
        tap(popup().getContentView(), R.id.btnSureForChooseSN);
        waitFor(() -> shadowOf(rice).peekNextStartedActivity() != null);
        Intent preview = nextStarted(rice);
        assertEquals(OrderPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(find("cart", "cart_id", preview.getStringExtra("cartIds")).get("buy_now").getAsBoolean());
    }

    @Test
    public void cartPopupChecksTheCount() {
        SourceProductDetailActivity apples = detail("2004");
        click(apples, R.id.btnAddCart);
        View content = popup().getContentView();
        EditText count = (EditText) content.findViewById(R.id.edtNum);
        tap(content, R.id.tvSubtract);
        assertEquals(context.getString(R.string.toast_count_min), lastToast());
        count.setText("3");
        tap(content, R.id.tvPlus);
        assertEquals(context.getString(R.string.toast_count_max), lastToast());
        count.setText("");
        tap(content, R.id.btnSureForChooseSN);
        assertEquals(context.getString(R.string.text_count_length), lastToast());
        count.setText("0");
        tap(content, R.id.btnSureForChooseSN);
        assertEquals(context.getString(R.string.toast_count_empty), lastToast());
        count.setText("4");
        tap(content, R.id.btnSureForChooseSN);
        assertEquals(context.getString(R.string.toast_count_big), lastToast());
        settle(200);
        assertNull(cartLine("20041"));
    }

    @Test
    public void cartTotalsTheTickedGoodsEditsQuantitiesDeletesAndChecksOut() {
        // Tab index 3 holds the cart fragment. Its four rows alternate store headers and goods:
        // row 1 is CT1 with count 2, and row 3 is CT2.
        MainTabActivity main = tab(3);
        CartFragment cart = fragment(main, CartFragment.class);
        RecyclerView rows = (RecyclerView) cart.getView().findViewById(R.id.recycler_view);
        waitFor(() -> count(rows) == 4);
        assertEquals("Golden Field Supply", text(row(rows, 0), R.id.tvShopName));
        assertEquals("x2", text(row(rows, 1), R.id.tvCartNum));
        // Checking out with nothing ticked only shows a toast.
        tap(cart.getView(), R.id.tvStatement);
        assertEquals(context.getString(R.string.toast_choice_product_cart), lastToast());

        row(rows, 1).findViewById(R.id.cbxCartGoods).performClick();
        // Ticking row 1 totals 2 x 36.00 = ¥72.00 for one line. Select-all adds the 17.00 line,
        // giving 72.00 + 17.00 = ¥89.00.
        assertEquals("¥72.00", text(cart.getView(), R.id.tvAllPrice));
        assertEquals("Checkout(1)", text(cart.getView(), R.id.tvStatement));
        tap(cart.getView(), R.id.cbxAll);
        assertEquals("¥89.00", text(cart.getView(), R.id.tvAllPrice));

        shadowOf(main).clickMenuItem(R.id.edit);
        // Plus is tapped on row 3 in edit mode. The test then waits for the server's CT2 count to
        // reach 2 after finish is tapped.
        tap(row(rows, 3), R.id.tvCartPlus);
        shadowOf(main).clickMenuItem(R.id.finish);
        waitFor(() -> find("cart", "cart_id", "CT2").get("num").getAsInt() == 2);

        shadowOf(main).clickMenuItem(R.id.edit);
        waitFor(() -> count(rows) == 4);
        // Deleting the ticked CT1 line in edit mode removes it on the server and leaves two rows:
        // CT2's store header and its goods row.
        row(rows, 1).findViewById(R.id.cbxCartGoods).performClick();
        tap(cart.getView(), R.id.tvDelete);
        waitFor(() -> find("cart", "cart_id", "CT1") == null && count(rows) == 2);
        shadowOf(main).clickMenuItem(R.id.finish);

        // With only CT2 left and ticked, checkout passes that id alone as cartIds.
        row(rows, 1).findViewById(R.id.cbxCartGoods).performClick();
        tap(cart.getView(), R.id.tvStatement);
        Intent preview = nextStarted(main);
        assertEquals(OrderPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("CT2", preview.getStringExtra("cartIds"));
    }

    /**
     * Opens order preview for a comma-separated list of cart ids and waits until the total is
     * shown.
     */
    private OrderPreviewActivity preview(String cartIds) {
        login();
        OrderPreviewActivity activity = start(OrderPreviewActivity.class,
                new Intent(context, OrderPreviewActivity.class).putExtra("cartIds", cartIds));
        waitFor(() -> text(activity, R.id.tvAllPrice).length() > 0);
        return activity;
    }

    @Test
    public void orderPreviewGroupsByStoreWithFreightAndCreatesTheOrder() {
        OrderPreviewActivity activity = preview("CT1,CT2");
        // Golden Field: 2 x 36.00 + 8.00 freight; Sunny Orchard: 17.00 + 10.00 freight
        assertEquals("合计：¥107.00", text(activity, R.id.tvAllPrice));
        // Row 0 is the delivery address, row 2 a store heading and row 4 that store's freight. Row
        // 5 is the store's comment field, whose text becomes the order's memo.
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals("Zhang Wei", text(row(rows, 0), R.id.tvName));
        assertEquals("店铺：Golden Field Supply", text(row(rows, 2), R.id.tvShopName));
        assertEquals("¥8.00", text(row(rows, 4), R.id.tvFreight));
        ((EditText) row(rows, 5).findViewById(R.id.edtComment)).setText("Leave it at the gate");

        // The new order is read at index orders, the first position after the existing ones. Its
        // final amount of 107.00 matches the preview, the two cart lines become its two items, and
        // cart line CT1 is gone.
        int orders = server.store.list("purchase_orders").size();
        click(activity, R.id.tvCommit);
        waitFor(() -> server.store.list("purchase_orders").size() == orders + 1);
        JsonObject order = server.store.list("purchase_orders").get(orders).getAsJsonObject();
        assertEquals("107.00", order.get("final_amount").getAsString());
        assertEquals("Leave it at the gate", order.get("memo").getAsString());
        assertEquals(2, order.getAsJsonArray("order_item").size());
        assertNull(find("cart", "cart_id", "CT1"));
        waitFor(() -> context.getString(R.string.createOrderSuccess).equals(lastToast()));
        Intent pay = nextStarted(activity);
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("OrderID"));
        assertEquals("107.00", pay.getStringExtra("PayForMoney"));
        // After starting payment with the new order's id and amount, the preview sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void orderNeedsADeliveryAddress() {
        // Removing address A1 before the preview loads leaves no delivery address. Commit then
        // only shows the choose-address toast, and no order is stored.
        server.store.list("member_addresses").remove(find("member_addresses", "addr_id", "A1"));
        OrderPreviewActivity activity = preview("CT1");
        int orders = server.store.list("purchase_orders").size();
        click(activity, R.id.tvCommit);
        assertEquals(context.getString(R.string.chooseAddress), lastToast());
        settle(200);
        assertEquals(orders, server.store.list("purchase_orders").size());
    }

    @Test
    public void addressCanBePickedAgainAfterAReloadWithoutOrders() {
        OrderPreviewActivity activity = preview("CT1");
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // After the first load, order_preview is answered with an empty orders array. Each of two
        // address picks reloads the preview and must show the same toast text. Resetting toasts
        // between picks makes the second wait see a new toast, not the first one.
        JsonObject none = new JsonObject();
        none.add("orders", new JsonArray());
        server.on("ApiPurchase/order_preview", req -> none);
        Address address = ICGson.getInstance().fromJson(find("member_addresses", "addr_id", "A1").toString(), Address.class);
        for (int pick = 0; pick < 2; pick++) {
            row(rows, 0).performClick(); // the address row opens the address list
            shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, new Intent().putExtra("Address", address));
            waitFor(() -> "数据出错，请重试".equals(lastToast()));
            ShadowToast.reset();
        }
    }

    /**
     * Opens payment for an order id and amount, and waits until the total is shown before the test
     * acts.
     */
    private OrderPayActivity pay(String orderId, String amount) {
        login();
        OrderPayActivity activity = start(OrderPayActivity.class,
                new Intent(context, OrderPayActivity.class).putExtra("OrderID", orderId).putExtra("PayForMoney", amount));
        waitFor(() -> text(activity, R.id.tvOrderTotalPrice1ForOrderPay).length() > 0);
        return activity;
    }

    /**
     * Confirms the dialog. settle(0) skips its timed loop and idles the main looper once, running
     * what the click posted.
     */
    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
    }

    @Test
    public void payFromTheWalletWithItsPassword() {
        // The wallet shows 500.00, and paying by account starts ticked.
        OrderPayActivity activity = pay("P1001", "79.80");
        ViewGroup total = (ViewGroup) activity.findViewById(R.id.tvOrderTotalPrice1ForOrderPay).getParent();
        assertEquals("Total", ((TextView) total.getChildAt(0)).getText().toString());
        assertEquals("500.00", text(activity, R.id.tvOrderTotalPriceForOrderPay));
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.cbxPayByAccountForOrderPay)).isChecked());
        click(activity, R.id.tvCommitForForOrderPay);
        AlertDialog dialog = (AlertDialog) dialog();
        EditText password = (EditText) shadowOf(dialog).getView();
        // A wrong password shows the server's error in a dialog and pays nothing. The second try
        // needs a new password dialog.
        password.setText("000000");
        press(dialog);
        waitFor(() -> dialogText() != null && dialogText().contains("Wrong wallet password"));

        click(activity, R.id.tvCommitForForOrderPay);
        dialog = (AlertDialog) dialog();
        ((EditText) shadowOf(dialog).getView()).setText(WALLET_PWD);
        // The right password pays 79.80 out of 500.00, leaving 420.20. The activity finishes with
        // result code 1052, and the order's status becomes 1.
        press(dialog);
        waitFor(activity::isFinishing);
        assertEquals("支付成功", lastToast());
        assertEquals(1052, shadowOf(activity).getResultCode());
        assertEquals("1", find("purchase_orders", "order_id", "P1001").get("status").getAsString());
        assertEquals(420.2, server.store.obj("wallet").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void payChecksTheWayAndThePasswordAndAlipayAnswersUnpaid() {
        OrderPayActivity activity = pay("P1001", "79.80");
        // Unticking the account leaves no way to pay, so commit only shows a toast. Ticking it
        // again and confirming an empty password also only shows a toast.
        click(activity, R.id.cbxPayByAccountForOrderPay);
        click(activity, R.id.tvCommitForForOrderPay);
        assertEquals(context.getString(R.string.toast_check_pay_way), lastToast());

        click(activity, R.id.cbxPayByAccountForOrderPay);
        click(activity, R.id.tvCommitForForOrderPay);
        AlertDialog dialog = (AlertDialog) dialog();
        press(dialog);
        assertEquals(context.getString(R.string.text_input_pass_word_null), lastToast());

        // choosing Alipay when the balance covers the order moves all of it to Alipay
        click(activity, R.id.cbxPayByAlipayForOrderPay);
        assertFalse(((android.widget.CheckBox) activity.findViewById(R.id.cbxPayByAccountForOrderPay)).isChecked());
        // The Alipay path ends unpaid: the activity finishes with the cancelled toast, the order's
        // status is 2, and the wallet stays at 500.
        click(activity, R.id.tvCommitForForOrderPay);
        waitFor(activity::isFinishing);
        assertEquals("支付已取消", lastToast());
        assertEquals("2", find("purchase_orders", "order_id", "P1001").get("status").getAsString());
        assertEquals(500.0, server.store.obj("wallet").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void balancePayNeedsAWalletPasswordFirst() {
        // An empty advance_pwd on the wallet makes paying by account show the set-password toast,
        // and the activity stays open.
        server.store.obj("wallet").addProperty("advance_pwd", "");
        OrderPayActivity activity = pay("P1001", "79.80");
        click(activity, R.id.tvCommitForForOrderPay);
        assertEquals(context.getString(R.string.text_set_pass_not), lastToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void couponLowersTheAmountWeChatAnswersUnpaidAndTheWalletPaysTheRest() {
        OrderPayActivity activity = pay("P1001", "79.80");
        // One coupon is available. Returning C2 worth 5 from the coupon screen lowers the account
        // amount from 79.80 to 74.80.
        waitFor(() -> "可用1张".equals(text(activity, R.id.tvHasDiscount)));
        click(activity, R.id.llDiscount);
        Intent discounts = nextStarted(activity);
        shadowOf(activity).receiveResult(discounts, Activity.RESULT_OK,
                new Intent().putExtra("coupon_id", "C2").putExtra("coupon_money", "5"));
        assertEquals("抵扣5元", text(activity, R.id.tvHasDiscount));
        assertEquals("74.80", text(activity, R.id.tvPriceAccountForOrderPay));

        click(activity, R.id.cbxPayByWeChat);
        // WeChat pay starts the wxapi entry activity, and the order stays at status 2, so it can
        // still be paid afterwards.
        click(activity, R.id.tvCommitForForOrderPay);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(nextStarted(activity).getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
        assertEquals("2", find("purchase_orders", "order_id", "P1001").get("status").getAsString());

        click(activity, R.id.cbxPayByAccountForOrderPay);
        click(activity, R.id.tvCommitForForOrderPay);
        AlertDialog dialog = (AlertDialog) dialog();
        ((EditText) shadowOf(dialog).getView()).setText(WALLET_PWD);
        // The wallet pays the remaining 74.80: 500 - 74.80 = 425.20. Coupon C2 is then marked
        // used.
        press(dialog);
        waitFor(activity::isFinishing);
        assertTrue(find("coupons", "coupon_id", "C2").get("used").getAsBoolean());
        assertEquals(425.2, server.store.obj("wallet").get("balance").getAsDouble(), 0.001);
    }
}
