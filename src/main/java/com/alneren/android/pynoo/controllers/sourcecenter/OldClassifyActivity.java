/*
 * Hosts ClassifyFragment under an action bar whose title is the optional "name" extra, or the
 * default classify title when no name was bound.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.os.Bundle;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

public class OldClassifyActivity extends YCBaseFragmentActivity {

    private String titleName = "";

    @Override
    protected void bindParam(Bundle extras) {
        if (extras != null && extras.containsKey("name")) {
            titleName = extras.getString("name");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_product);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleName.equals("") ? getString(R.string.title_activity_classify) : titleName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            ClassifyFragment classifyFragment = new ClassifyFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_classify_layout, classifyFragment)
                    .commit();
        }
    }
}
