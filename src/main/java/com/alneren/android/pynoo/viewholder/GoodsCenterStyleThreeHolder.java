/*
 * Holds a row of three images, left, middle and right, for a list item. The constructor binds the
 * fields, gathers them into ivList in that order, then registers a one-shot pre-draw listener that
 * makes the left image square.
 */
package com.alneren.android.pynoo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

import java.util.ArrayList;

public class GoodsCenterStyleThreeHolder extends RecyclerView.ViewHolder {

    /**
     * Callers can index this list 0 to 2 for left, middle and right; the order follows the adds in
     * the constructor.
     */
    public ArrayList<SimpleDraweeView> ivList=new ArrayList<>();

    @Bind(R.id.ivGoodsCenterStyleThreeLeft)
    SimpleDraweeView ivOne;
    @Bind(R.id.ivGoodsCenterStyleThreeMiddle)
    SimpleDraweeView ivTwo;
    @Bind(R.id.ivGoodsCenterStyleThreeRight)
    SimpleDraweeView ivThree;

    public GoodsCenterStyleThreeHolder(View view) {
        super(view);
        // Must run before the adds below, or ivList would hold nulls.
        ButterKnife.bind(this,view);
        ivList.add(ivOne);
        ivList.add(ivTwo);
        ivList.add(ivThree);
        bindListener();

    }

    /**
     * 绑定资源后，调整控件的宽高，比例
     */
    protected  void bindListener(){

        ivOne.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = ivOne.getWidth();
                // Height is set equal to the measured width, e.g. 300 px wide gives 300 by 300.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,width);
                ivOne.setLayoutParams(layoutParams);
                 ///单Image的宽高设置完毕后，就需要移除监听，防止重复多次设置
                ivOne.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        });
    }


}
