/*
 * Keeps the three image views of a one-left, two-right goods-centre row, so an adapter binds
 * picture i to ivList.get(i) without further lookups.
 */
package com.alneren.android.pynoo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

import java.util.ArrayList;

/**
 * 商户中心左一右二-样式5: the 3 images of layout goods_center_style_five, in display order.
 */
public class GoodsCenterStyleFiveHolder extends RecyclerView.ViewHolder {

    /**
     * Order here sets list indexes: ivGoodsCenterItem1 is index 0.
     */
    private static final int[] IMAGE_IDS = {
            R.id.ivGoodsCenterItem1,
            R.id.ivGoodsCenterItem2,
            R.id.ivGoodsCenterItem3
    };

    public ArrayList<SimpleDraweeView> ivList = new ArrayList<>();

    public GoodsCenterStyleFiveHolder(View view) {
        super(view);
        // One lookup per id at construction, so the list always holds three entries.
        for (int id : IMAGE_IDS) {
            ivList.add((SimpleDraweeView) view.findViewById(id));
        }
    }
}
