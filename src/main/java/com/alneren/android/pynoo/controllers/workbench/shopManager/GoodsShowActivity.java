package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONException;

/**
 * Edits a goods list module (商品展示): a showcase of picked goods with a title, whether to show
 * it, and the display template (1 one per row, 2 two per row). A new module comes with "newAdd"
 * and "template"; an existing one in "modelObj". Saving returns RESULT_OK with "moduleObj".
 */
public class GoodsShowActivity extends ShowcaseActivity {

    private int template = Constants.GoodsTemplate.SINGLE;
    private EditText etTitle;
    private SwitchCompat swShowTitle;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (!bundle.getBoolean("newAdd", false) && bundle.containsKey("modelObj")) {
            readModule(bundle.getString("modelObj"));
            template = module.optInt("template", Constants.GoodsTemplate.SINGLE);
        } else {
            template = bundle.getInt("template", Constants.GoodsTemplate.SINGLE);
        }
    }

    @Override
    protected int getModuleId() {
        return Constants.ShopModel.GOODS_LIST;
    }

    @Override
    protected int getSaveResultCode() {
        return RESULT_OK;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_goods_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.linearTitleForGoodsShow).setVisibility(View.VISIBLE);
        etTitle = (EditText) findViewById(R.id.etTitleForGoodsShow);
        swShowTitle = (SwitchCompat) findViewById(R.id.swShowTitleForGoodsShow);
        etTitle.setText(module.optString("title"));
        swShowTitle.setChecked(!module.has("is_show_title") || SystemUtil.isPositive(module.opt("is_show_title")));
    }

    @Override
    protected boolean buildModule() throws JSONException {
        if (!super.buildModule()) {
            return false;
        }
        module.put("template", template);
        module.put("title", etTitle.getText().toString().trim());
        module.put("is_show_title", swShowTitle.isChecked() ? 1 : 0);
        return true;
    }
}
