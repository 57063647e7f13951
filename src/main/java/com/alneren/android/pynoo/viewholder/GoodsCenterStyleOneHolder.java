/*
 * Keeps the single full-width image view of a goods-centre row in a list, the same ivList shape
 * the multi-image holders use.
 */
package com.alneren.android.pynoo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

import java.util.ArrayList;

/**
 * 商户中心一图通栏-样式1: the one image of layout goods_center_style_one.
 */
public class GoodsCenterStyleOneHolder extends RecyclerView.ViewHolder {

    /**
     * A one-entry array, so the loop below yields a list of size one.
     */
    private static final int[] IMAGE_IDS = {
            R.id.ivGoodsCenterItem1
    };

    public ArrayList<SimpleDraweeView> ivList = new ArrayList<>();

    public GoodsCenterStyleOneHolder(View view) {
        super(view);
        // The view is looked up once here; binding code reads it as ivList.get(0).
        for (int id : IMAGE_IDS) {
            ivList.add((SimpleDraweeView) view.findViewById(id));
        }
    }
}
