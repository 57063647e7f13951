package com.alneren.android.pynoo.controllers.sourcecenter;

import android.os.Bundle;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

/**
 * 商品中心 as a screen of its own: hosts SourceCenterFragment for the shop-goods screens that
 * import from the product centre. Leaving it returns 1075, so the caller reloads its goods.
 */
public class SourceCenterActivity extends YCBaseFragmentActivity {

    @Override
    protected void bindParam(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_center);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.source_center));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setResult(1075);

        // Added only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_source_center_layout, new SourceCenterFragment()).commit();
        }
    }
}
