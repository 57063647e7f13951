package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits an event module (活动): its title and description. An existing module comes in
 * "moduleObj"; saving returns RESULT_OK with the module JSON in "moduleObj".
 */
public class EditEventActivity extends YCBaseFragmentActivity {

    private JSONObject module = new JSONObject();
    private EditText etTitle;
    private EditText etContent;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null && bundle.containsKey("moduleObj")) {
            try {
                module = new JSONObject(bundle.getString("moduleObj"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_edit_event));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        etTitle = (EditText) findViewById(R.id.etTitleForEditEvent);
        etContent = (EditText) findViewById(R.id.etContentForEditEvent);
        etTitle.setText(module.optString("title"));
        etContent.setText(module.optString("content"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.goods_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_goods_show) {
            String title = etTitle.getText().toString().trim();
            if (title.length() == 0) {
                SystemUtil.showToast(mContext, getString(R.string.toast_event_title_null));
                return true;
            }
            try {
                module.put("module_id", Constants.ShopModel.GOODS_ACTIVITY);
                module.put("title", title);
                module.put("content", etContent.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.putExtra("moduleObj", module.toString());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
