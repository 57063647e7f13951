/*
 * Lets the user pick one of two goods templates and returns the choice as a "type" string with
 * result code 1077. The first image returns "1" and the second returns "0". The incoming "type"
 * decides which image gets the checked drawable: "1" checks the first image, and any other value
 * checks the second. Both images are sized to the screen width minus 40dp, at a 650:500 ratio.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.utils.DensityUtil;

/**
 * 功能：选择商品模板
 */
public class ChooseGoodsTemplateActivity extends YCBaseFragmentActivity {

    /**
     * Defaults to "0" when no "type" extra is given. Any value other than "1" is styled the same
     * way as "0".
     */
    private String templateType = "0"; //商品模板类型

    /**
     * 捆绑页面参数
     *
     * @param bundle
     */
    @Override
    protected void bindParam(Bundle bundle) {
        if(bundle != null){
            if (bundle.containsKey("type")) {
                templateType = bundle.getString("type");
            }
        }

    }

    /**
     * 创建页面
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_template);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_choose_goods_template));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
    }


    /**
     * 初始化UI
     */
    private void initViews() {
        //屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // Worked example: a 1080 px screen where 40dp is 120 px gives width 960 and height 960 *
        // 500 / 650 = 738 after integer division.
        screenWidth = screenWidth - DensityUtil.dip2px(mContext, 40);
        int screenHeight = screenWidth * 500 / 650;

        final ImageView chooseOneImage = (ImageView) findViewById(R.id.ivChooseOneForChooseGoodsTemplate);
        chooseOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateType = "1";
                Intent intent = new Intent();
                intent.putExtra("type", templateType);
                // The caller tells this result apart by the code 1077, and reads the pick from the
                // "type" extra.
                setResult(1077, intent);
                finish();
            }
        });
        final ImageView chooseTwoImage = (ImageView) findViewById(R.id.ivChooseTwoForChooseGoodsTemplate);
        chooseTwoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateType = "0";
                Intent intent = new Intent();
                intent.putExtra("type", templateType);
                setResult(1077, intent);
                finish();
            }
        });

        if (templateType.equals("1")) {
            // A single LayoutParams object, taken from the second image, is given to both images,
            // so they share one width and height.
            ViewGroup.LayoutParams linearParams = chooseTwoImage.getLayoutParams(); //取控件当前的布局参数
            linearParams.height = screenHeight;// 设置控件的高
            linearParams.width = screenWidth;// 设置控件的宽
            chooseOneImage.setLayoutParams(linearParams);
            chooseTwoImage.setLayoutParams(linearParams);

            chooseOneImage.setBackgroundResource(R.drawable.img_choose_goods_two_check);
            chooseTwoImage.setBackgroundResource(R.drawable.img_choose_goods_one);
        } else {
            // The sizing is the same in both branches; only the backgrounds differ.
            ViewGroup.LayoutParams linearParams = chooseTwoImage.getLayoutParams(); //取控件当前的布局参数
            linearParams.height = screenHeight;// 设置控件的高
            linearParams.width = screenWidth;// 设置控件的宽
            chooseOneImage.setLayoutParams(linearParams);
            chooseTwoImage.setLayoutParams(linearParams);

            chooseOneImage.setBackgroundResource(R.drawable.img_choose_goods_two);
            chooseTwoImage.setBackgroundResource(R.drawable.img_choose_goods_one_check);
        }
    }
}
