/*
 * Hosts the traced-records screen: on creation it inflates activity_stores_activity_traced and
 * shows the action bar's up arrow when an action bar exists, while bindParam ignores the bundle it
 * gets.
 */
package com.alneren.android.pynoo.controllers.workbench.tracing;

import android.os.Bundle;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

public class TracedActivity extends YCBaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_activity_traced);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void bindParam(Bundle bundle) {
    }

}
