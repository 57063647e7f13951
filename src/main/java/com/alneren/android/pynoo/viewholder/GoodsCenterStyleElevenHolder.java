/*
 * Keeps the six image views of a two-row, three-column goods-centre block, so an adapter binds
 * picture i to ivList.get(i) without further view lookups.
 */
package com.alneren.android.pynoo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

import java.util.ArrayList;

/**
 * 商户中心两行三列-样式11: the 6 images of layout goods_center_style_eleven, in display order.
 */
public class GoodsCenterStyleElevenHolder extends RecyclerView.ViewHolder {

    /**
     * Order here sets list indexes 0 to 5, from ivGoodsCenterItem1 to ivGoodsCenterItem6.
     */
    private static final int[] IMAGE_IDS = {
            R.id.ivGoodsCenterItem1,
            R.id.ivGoodsCenterItem2,
            R.id.ivGoodsCenterItem3,
            R.id.ivGoodsCenterItem4,
            R.id.ivGoodsCenterItem5,
            R.id.ivGoodsCenterItem6
    };

    public ArrayList<SimpleDraweeView> ivList = new ArrayList<>();

    public GoodsCenterStyleElevenHolder(View view) {
        super(view);
        // One lookup per id at construction, so the list always holds six entries.
        for (int id : IMAGE_IDS) {
            ivList.add((SimpleDraweeView) view.findViewById(id));
        }
    }
}
