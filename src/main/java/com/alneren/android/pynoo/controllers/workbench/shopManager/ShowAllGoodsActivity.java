package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.os.Bundle;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;

import org.json.JSONObject;

/**
 * Shows every goods item of a goods list module ("modelObj"), in a GoodsListStyleFragment with
 * isShowAllGoods set; opened from the module preview's "更多>" footer.
 */
public class ShowAllGoodsActivity extends YCBaseFragmentActivity {

    private String modelObj;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null) {
            modelObj = bundle.getString("modelObj");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_goods);
        if (getSupportActionBar() != null) {
            String title = "";
            try {
                title = new JSONObject(modelObj).optString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
            getSupportActionBar().setTitle(title.length() > 0 ? title : getString(R.string.title_activity_show_all_goods));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            GoodsListStyleFragment fragment = new GoodsListStyleFragment();
            Bundle args = new Bundle();
            args.putString("modelObj", modelObj);
            args.putBoolean("isShowAllGoods", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.flContentForShowAllGoods, fragment).commit();
        }
    }
}
