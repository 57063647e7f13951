/*
 * Collects the two SimpleDraweeView images of one goods-center row when the row view is created,
 * so binding code can reach the small and the large image by index.
 */
package com.alneren.android.pynoo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

import java.util.ArrayList;

/**
 * 商户中心左小右大-样式10: the 2 images of layout goods_center_style_ten, in display order.
 */
public class GoodsCenterStyleTenHolder extends RecyclerView.ViewHolder {

    private static final int[] IMAGE_IDS = {
            R.id.ivGoodsCenterItem1,
            R.id.ivGoodsCenterItem2
    };

    public ArrayList<SimpleDraweeView> ivList = new ArrayList<>();

    public GoodsCenterStyleTenHolder(View view) {
        super(view);
        // Index 0 of ivList is the first id in IMAGE_IDS and index 1 the second; an id missing
        // from the view adds null.
        for (int id : IMAGE_IDS) {
            ivList.add((SimpleDraweeView) view.findViewById(id));
        }
    }
}
