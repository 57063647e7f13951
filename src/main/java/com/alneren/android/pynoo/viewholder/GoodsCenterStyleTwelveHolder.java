/*
 * Holds four images for a grid-style list item. The constructor binds them by id and lists them in
 * ivList in order one to four. It then attaches a pre-draw listener that sizes only the first
 * image, once, to twice as tall as it is wide.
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

/**
 * 功能：商户中心四宫格-样式12
 */
public class GoodsCenterStyleTwelveHolder extends RecyclerView.ViewHolder {

    public ArrayList<SimpleDraweeView> ivList=new ArrayList<>();

    @Bind(R.id.imgOne)
    SimpleDraweeView ivOne;
    @Bind(R.id.imgTwo)
    SimpleDraweeView ivTwo;
    @Bind(R.id.imgThree)
    SimpleDraweeView ivThree;
    @Bind(R.id.imgFour)
    SimpleDraweeView ivFour;


    public GoodsCenterStyleTwelveHolder(View view) {
        super(view);
        // Binding comes first so the adds below put real views, not nulls, into ivList.
        ButterKnife.bind(this,view);
        ivList.add(ivOne);
        ivList.add(ivTwo);
        ivList.add(ivThree);
        ivList.add(ivFour);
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
                // Height is double the width, e.g. 200 px wide becomes 200 by 400.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,width*2);
                ivOne.setLayoutParams(layoutParams);
               ///单Image的宽高设置完毕后，就需要移除监听，防止重复多次设置
                ivOne.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        });

    }


}
