package com.alneren.android.pynoo.controllers.welcome;

import android.os.Bundle;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

/** The privacy policy and user registration agreement, as plain text. */
public class AgreeActivity extends YCBaseFragmentActivity {

	@Override
	protected void bindParam(Bundle bundle) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.title_activity_agree);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
}
