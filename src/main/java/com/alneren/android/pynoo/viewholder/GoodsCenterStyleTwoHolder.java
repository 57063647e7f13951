/*
 * Holds four images laid out as one on the left and three on the right, looked up directly by id
 * in the constructor and collected in ivList. Once the views exist, a one-shot pre-draw listener
 * squares the left image using its measured width; the other three keep their layout sizes.
 */
package com.alneren.android.pynoo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

import java.util.ArrayList;

public class GoodsCenterStyleTwoHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView ivLeft;
    SimpleDraweeView ivRightTop;
    SimpleDraweeView ivRightBottomLeft;
    SimpleDraweeView ivRightBottomRight;

    /**
     * Order is left, right top, right bottom left, right bottom right, matching the adds in the
     * constructor.
     */
    public ArrayList<SimpleDraweeView> ivList=new ArrayList<>();

    public GoodsCenterStyleTwoHolder(View view) {
        super(view);
        ivLeft= (SimpleDraweeView) view.findViewById(R.id.ivGoodsCenterStyleTwoLeft);
        ivRightTop= (SimpleDraweeView) view.findViewById(R.id.ivGoodsCenterStyleTwoRightTop);
        ivRightBottomLeft= (SimpleDraweeView) view.findViewById(R.id.ivGoodsCenterStyleTwoRightBottomLeft);
        ivRightBottomRight= (SimpleDraweeView) view.findViewById(R.id.ivGoodsCenterStyleTwoRightBottomRight);

        ivList.add(ivLeft);
        ivList.add(ivRightTop);
        ivList.add(ivRightBottomLeft);
        ivList.add(ivRightBottomRight);
        bindListener();

    }

    private void bindListener(){
        ivLeft.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = ivLeft.getWidth();

                // Square from the measured width: 320 px wide gives 320 by 320.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,width );

                ivLeft.setLayoutParams(layoutParams);
                ///单Image的宽高设置完毕后，就需要移除监听，防止重复多次设置

                ivLeft.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets this frame draw instead of cancelling it.
                return true;
            }
        });

    }
}
