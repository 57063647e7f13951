/*
 * Category screen: hosts a NewClassifyFragment in the frame of activity_classify_product. The
 * action bar is titled with the name read in bindParam, or with the default classify title when
 * that name is empty.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.os.Bundle;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

public class ClassifyActivity extends YCBaseFragmentActivity {

    private String title = "";

    @Override
    protected void bindParam(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("name"))
                title = savedInstanceState.getString("name");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_classify_product);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title.equals("") ? getString(R.string.title_activity_classify) : title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Skipped on recreation because the fragment manager brings back the fragment already
        // added.
        if (savedInstanceState == null) {
            NewClassifyFragment classifyFragment = new NewClassifyFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.frame_classify_layout, classifyFragment).commit();
        }
    }
}
