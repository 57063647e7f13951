/*
 * Holds a single title image for a list item and stores it as the only entry in ivList. On its
 * first pre-draw it keeps the parent's full width and sets its height to one ninth of its width.
 */
package com.alneren.android.pynoo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

import java.util.ArrayList;

public class GoodsCenterStyleTitleHolder extends RecyclerView.ViewHolder {

    public ArrayList<SimpleDraweeView> ivList=new ArrayList<>();

    public SimpleDraweeView ivOne;

    public GoodsCenterStyleTitleHolder(View itemView) {

        super(itemView);

        ivOne= (SimpleDraweeView) itemView.findViewById(R.id.tvGoodsCenterTitle);
        ivList.add(ivOne);
        ivOne.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int width=ivOne.getWidth();

                // Integer division: a 900 px width yields a 100 px height, and any width under 9
                // yields 0.
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,width/9);
                ivOne.setLayoutParams(layoutParams);

                // Removing the listener keeps the resize from repeating on every frame.
                ivOne.getViewTreeObserver().removeOnPreDrawListener(this);

                 return true;

            }
        });


    }
}
