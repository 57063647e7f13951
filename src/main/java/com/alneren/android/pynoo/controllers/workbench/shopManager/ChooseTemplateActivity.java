/*
 * Opens either the showcase screen or the advertisement screen, both with request code 1080, and
 * passes their result on to its own caller. The incoming "state" decides which of the two sections
 * are visible. The advertisement image is sized to the full screen width at a 528:202 ratio,
 * computed in onCreate before initViews uses it.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

/**
 * 功能：选择展示模板（橱窗或广告）
 */
public class ChooseTemplateActivity extends YCBaseFragmentActivity {

    /**
     * A missing bundle or missing "state" key leaves it at 0, which shows both sections.
     */
    private int state = 0; //显示状态：1 仅橱窗，2 仅广告，其他 全部
    private int screenWidth = 0; //屏宽
    private int imageHeight = 0;//广告图片高度

    /**
     * 捆绑页面参数
     *
     * @param bundle
     */
    @Override
    protected void bindParam(Bundle bundle) {
        if(bundle != null){
            state = bundle.getInt("state", 0);
        }
    }

    /**
     * 页面返回操作
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results 1082 and 1083 from the sub-screens are forwarded unchanged to this screen's
        // caller, and this chooser closes; AdvertisementActivity answers RESULT_OK, passed on as
        // 1083. Any other result keeps it open.
        if (resultCode == 1082) {
            setResult(1082, data);
            finish();
        } else if (resultCode == 1083 || (requestCode == 1080 && resultCode == RESULT_OK)) {
            setResult(1083, data);
            finish();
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
        setContentView(R.layout.activity_choose_template);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Worked example: a 1080 px wide screen gives 1080 * 202 / 528 = 413 px after integer
        // division. This must be computed before initViews, which applies it.
        imageHeight = screenWidth * 202  / 528;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_choose_template));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        LinearLayout showcaseLayout = (LinearLayout) findViewById(R.id.linearShowcase);
        showcaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ShowcaseActivity.class);
                // Uses the same request code as the advertisement launch, so onActivityResult
                // cannot tell the two apart by request code.
                startActivityForResult(intent, 1080);
            }
        });

        ImageView picAdvImageView = (ImageView) findViewById(R.id.ivPicAdv);
        picAdvImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AdvertisementActivity.class);
                startActivityForResult(intent, 1080);
            }
        });

        // Sets the advertisement image to the full screen width and the height computed in
        // onCreate.
        ViewGroup.LayoutParams linearParams = picAdvImageView.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = imageHeight;// 设置控件的高
        linearParams.width = screenWidth;// 设置控件的宽
        picAdvImageView.setLayoutParams(linearParams);

        LinearLayout llShowcase = (LinearLayout) findViewById(R.id.linearShowcaseForChooseTemplate);
        LinearLayout llAdv = (LinearLayout) findViewById(R.id.linearAdvForChooseTemplate);
        // State 1 shows only the showcase section, state 2 only the advertisement section, and any
        // other value shows both.
        if (state == 1) {
            llShowcase.setVisibility(View.VISIBLE);
            llAdv.setVisibility(View.GONE);
        } else if (state == 2) {
            llShowcase.setVisibility(View.GONE);
            llAdv.setVisibility(View.VISIBLE);
        } else {
            llShowcase.setVisibility(View.VISIBLE);
            llAdv.setVisibility(View.VISIBLE);
        }
    }
}
