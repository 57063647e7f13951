package com.alneren.android.pynoo.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceCenterFragment;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.viewholder.AdsHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleFiveHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleSupportHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleTitleHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleTwoHolder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The product centre: home, categories, search, filter, product list and import. */
public class ProductCenterTest extends ShopTestBase {

    // SHOP-1
    @Test
    public void homeShowsTheBannerAndEachSectionInItsStyleAndTapsOpenTheirLinks() {
        MainTabActivity main = tab(2);
        SourceCenterFragment home = fragment(main, SourceCenterFragment.class);
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recycler_view);
        waitFor(() -> count(list) > 0);
        // banner, title row, 3-image row, then styles 2, 5, 12, 1 and the default grid
        assertEquals(8, count(list));
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof AdsHolder);
        row(list, 0);
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof GoodsCenterStyleTitleHolder);
        assertTrue(list.findViewHolderForAdapterPosition(3) instanceof GoodsCenterStyleTwoHolder);
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof GoodsCenterStyleFiveHolder);
        assertTrue(list.findViewHolderForAdapterPosition(7) instanceof GoodsCenterStyleSupportHolder);
        // drawing the title row opens nothing; tapping it opens its link
        assertNull(nextStarted(main));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvGoodsCenterTitle).performClick();
        assertEquals("VillagePynoo://categoryList", nextStarted(main).getDataString());

        ((GoodsCenterStyleTwoHolder) list.findViewHolderForAdapterPosition(3)).ivList.get(1).performClick();
        Intent detail = nextStarted(main);
        SourceProductDetailActivity product = openLink(SourceProductDetailActivity.class, detail);
        waitFor(() -> "Rice 5 kg".equals(text(product, R.id.tvNameForHotDetail)));
    }
}
