package com.alneren.android.pynoo.controllers.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.utils.SystemUtil;

/** 关于: the app's name, version and a few words about it. */
public class AboutActivity extends YCBaseFragmentActivity {

    @Override
    protected void bindParam(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_about));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView versionView = (TextView) findViewById(R.id.tvVersionForAbout);
        versionView.setText(getString(R.string.text_about_version_code, SystemUtil.getVersionCode(mContext)));
    }
}
