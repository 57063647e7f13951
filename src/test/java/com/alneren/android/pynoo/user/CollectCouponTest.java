/*
 * Covers the favourites list and the coupon screens, both built on UltimateRecyclerView adapters
 * whose item count is read through count. Favourites are reached from the user-centre link.
 * Deleting with nothing ticked only shows a toast, a row click opens product detail, and a ticked
 * delete removes the record from the store after a confirmation. Coupons are first browsed. Then
 * the usable-coupon API is called directly for order P1001, and its answer is fed to a choosing
 * DiscountActivity, which returns the picked coupon's id and amount.
 */
package com.alneren.android.pynoo.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.controllers.usercenter.CollectListActivity;
import com.alneren.android.pynoo.controllers.usercenter.discount.DiscountActivity;
import com.alneren.android.pynoo.models.Discount;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiUserCenter;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Favourite products, and coupons browsed or chosen for an order. */
public class CollectCouponTest extends UserTestBase {

    /**
     * Returns -1 while no adapter is attached, so a wait for an exact count keeps polling until
     * the list has loaded.
     */
    private static int count(Activity activity) {
        RecyclerView.Adapter<?> adapter = rows(activity).getAdapter();
        return adapter == null ? -1 : ((UltimateViewAdapter) adapter).getAdapterItemCount();
    }

    @Test
    public void favouritesOpenAndDeleteChosenProducts() {
        openUserCenter();
        drain(tabs);
        click(tabs, R.id.tvCollectionForUserCenter);
        CollectListActivity favourites = follow(nextStarted(tabs));
        waitFor(() -> count(favourites) == 3);

        // With no check box ticked, the delete button only shows a toast and removes nothing.
        click(favourites, R.id.ivDeleteForMoreCollectListAC);
        assertEquals(favourites.getString(R.string.text_choice_product), lastToast());

        // A click on the row body opens product detail with the product id, 2001 for the first
        // favourite, rather than the favourite record id.
        clickView(rows(favourites).findViewHolderForAdapterPosition(0).itemView);
        Intent detail = nextStarted(favourites);
        assertStarted(SourceProductDetailActivity.class, detail);
        assertEquals("2001", detail.getStringExtra("id"));

        ((CheckBox) rows(favourites).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbxChosedForMoreCollectListProductListItem)).setChecked(true);
        // Ticking row 0 and deleting asks for confirmation. After confirming, record F1 is gone
        // from the store and the list reloads with 2 rows.
        click(favourites, R.id.ivDeleteForMoreCollectListAC);
        confirm();
        waitFor(() -> count(favourites) == 2);
        assertEquals(2, server.store.list("favorites").size());
        assertNull(find("favorites", "id", "F1"));
    }

    @Test
    public void couponsAreListedAndOneIsChosenForAnOrder() {
        login();
        DiscountActivity browse = start(DiscountActivity.class, new Intent());
        waitFor(() -> count(browse) == 2);
        TextView price = (TextView) rows(browse).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvPriceDiscountItem);
        // The browse row shows the amount as a bare number, 10 for the first coupon.
        assertEquals("10", price.getText().toString());

        // the pay screen asks which coupons fit the order and hands them over to choose from
        List<JSONObject> answer = new ArrayList<>();
        // Both callbacks add to answer, so the wait below also ends when the call fails. A failure
        // then surfaces at the parse as a missing coupons array.
        ApiUserCenter.getUsableCouponList(context, "P1001", new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object data) {
                answer.add((JSONObject) data);
            }

            @Override
            public void onFailure(Object request, Object error) {
                answer.add((JSONObject) error);
            }
        });
        waitFor(() -> !answer.isEmpty());
        // Only the coupons array of the answer is parsed, through the app's shared Gson instance,
        // into the list that is handed to the choosing screen. One of the two coupons fits P1001.
        ArrayList<Discount> usable = ICGson.getInstance().fromJson(answer.get(0).optJSONArray("coupons").toString(),
                new TypeToken<ArrayList<Discount>>() {
                }.getType());
        assertEquals(1, usable.size());
        // DiscountList supplies the rows directly, and isChoose turns a row click into a result
        // instead of a browse.
        DiscountActivity choose = start(DiscountActivity.class, new Intent().putExtra("DiscountList", usable).putExtra("isChoose", true));
        waitFor(() -> count(choose) == 1);
        clickView(rows(choose).findViewHolderForAdapterPosition(0).itemView);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The single usable coupon is C2, so choosing row 0 returns C2 and the amount 5, both as
        // strings.
        assertEquals("C2", shadowOf(choose).getResultIntent().getStringExtra("coupon_id"));
        assertEquals("5", shadowOf(choose).getResultIntent().getStringExtra("coupon_money"));
    }
}
