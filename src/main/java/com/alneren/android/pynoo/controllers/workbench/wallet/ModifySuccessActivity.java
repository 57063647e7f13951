/*
 * Shows the confirmation screen after the withdrawal password is saved, with two ways out: a menu
 * item that leads to the main tabs and the up arrow that leads back to the wallet. onCreate sets
 * the layout and title and enables the up arrow, and onOptionsItemSelected handles both exits,
 * finishing this screen each time.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.utils.SystemUtil;

// 提现密码设置成功
@SuppressWarnings("ALL")
public class ModifySuccessActivity extends YCBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_success);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.title_activity_modify_success);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.modify_success, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_first_page) {
			SystemUtil.hideKeyboard(mContext);
			Intent intent = new Intent(mContext, MainTabActivity.class);
			// NEW_TASK with CLEAR_TASK empties the whole task, so the main tabs start fresh and
			// Back cannot return to any wallet or password screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, WalletMainNewActivity.class);
			// If a wallet screen is already in the task, CLEAR_TOP closes every activity above it,
			// so Back from the wallet does not step through the password screens again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void bindParam(Bundle savedInstanceState) {
	}
}
