/*
 * Lets the user pick one of two shop templates and returns the choice as a "type" string with
 * result code 1078. The first image returns "0" and the second returns "1". An incoming "type" of
 * "1" gives the second image the checked drawable; any other value checks the first. Both images
 * are sized to the screen width minus 40dp, at a 658:432 ratio.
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
 * 功能：选择店铺模板
 */
public class ChooseShopTemplateActivity extends YCBaseFragmentActivity {

    /**
     * Defaults to "0" when no "type" extra is given. Any value other than "1" is styled the same
     * way as "0".
     */
    private String templateType = "0";  //店铺模板类型
    /**
     * Filled in by initViews. The width is the screen width less 40dp, and the height follows from
     * it.
     */
    protected int screenWidth;  //模板图片宽度
    protected int screenHeight;//模板图片高度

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
        setContentView(R.layout.activity_choose_shop_template);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_choose_shop_template));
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
        screenWidth = metrics.widthPixels;
        screenWidth = screenWidth - DensityUtil.dip2px(mContext, 40);
        // Worked example: with width 960 px, the height is 960 * 432 / 658 = 630 after integer
        // division.
        screenHeight = screenWidth * 432 / 658;
        final ImageView chooseOneImage = (ImageView) findViewById(R.id.ivChooseOneForChooseShopTemplate);
        chooseOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateType = "0";
                Intent intent = new Intent();
                intent.putExtra("type", templateType);
                // The caller tells this result apart by the code 1078, and reads the pick from the
                // "type" extra.
                setResult(1078, intent);
                finish();
            }
        });
        final ImageView chooseTwoImage = (ImageView) findViewById(R.id.ivChooseTwoForChooseShopTemplate);
        chooseTwoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateType = "1";
                Intent intent = new Intent();
                intent.putExtra("type", templateType);
                setResult(1078, intent);
                finish();
            }
        });

        if (templateType.equals("1")) {
            // A single LayoutParams object, taken from the first image, is given to both images,
            // so they share one size.
            ViewGroup.LayoutParams linearParams = chooseOneImage.getLayoutParams(); //取控件当前的布局参数
            linearParams.height = screenHeight;// 设置控件的高
            linearParams.width = screenWidth;// 设置控件的宽
            chooseTwoImage.setLayoutParams(linearParams);
            chooseOneImage.setLayoutParams(linearParams);

            chooseTwoImage.setBackgroundResource(R.drawable.img_choose_shop_two_check);
            chooseOneImage.setBackgroundResource(R.drawable.img_choose_shop_one);
        } else {
            // The sizing is the same in both branches; only the backgrounds differ.
            ViewGroup.LayoutParams linearParams = chooseOneImage.getLayoutParams(); //取控件当前的布局参数
            linearParams.height = screenHeight;// 设置控件的高
            linearParams.width = screenWidth;// 设置控件的宽
            chooseTwoImage.setLayoutParams(linearParams);
            chooseOneImage.setLayoutParams(linearParams);

            chooseTwoImage.setBackgroundResource(R.drawable.img_choose_shop_two);
            chooseOneImage.setBackgroundResource(R.drawable.img_choose_shop_one_check);
        }
    }
}
