/*
 * Lets a user open a shop by entering only its name. A tap on the commit view sends a non-empty
 * name to the shop request service. On success, the first object of the returned array supplies
 * the stored member role and the current shop, push binding starts, and the main tab screen
 * replaces this one. A failure shows a dialog with the server's message, and the back key is
 * consumed so it does not close this screen.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.ApiShopBaseRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.BaiduUtils;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷开店
 */
public class ShortCutCreateShopActivity extends YCBaseFragmentActivity {


    private TextView commitView;
    private EditText shopNameInput;
    /**
     * Set to this activity in onCreate; the failure callback uses it only as a non-null check
     * before showing the dialog.
     */
    private Activity hostActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_cut_create_shop);
        hostActivity = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.title_activity_short_cut_create_shop));
        }


        // 获取到EditView
        shopNameInput = (EditText) findViewById(R.id.etShopNameForShortCutCreateShop);
        shopNameInput.setFocusable(true);

        commitView = (TextView) findViewById(R.id.tvCommitForShortCutCreateShop);
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the exact empty string is rejected; a name of two spaces is not equal to ""
                // and is sent as typed.
                if (!shopNameInput.getText().toString().equals("")) {

                    ApiShopBaseRequest.doShortCutCreateShop(mContext, shopNameInput.getText().toString(), new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override
                        public void onSuccess(Object tag, Object object) {
                            // The success payload is cast to a JSONArray and only index 0 is used.
                            // An empty array gives null here, and then nothing happens and no
                            // message is shown.
                            JSONObject json = ((JSONArray) object).optJSONObject(0);

                            if (json != null) {
                                Pref.saveString("member_role", json.optString("member_role"), mContext);

                                Shop.getInstance(mContext).saveShop(json);

                                BaiduUtils.bindBaidu(mContext);

                                Intent intent = new Intent(mContext, MainTabActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so back from
                                // the main tab screen does not return here.
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Object tag, Object object) {
                            // When the failure carries no object, msg stays null and the dialog is
                            // shown with a null message.
                            String msg = null;
                            if (object != null) {
                                JSONObject json = (JSONObject) object;
                                msg = json.optString("message");
                            }

                            if (mContext != null && hostActivity != null) {
                                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
                            }
                        }
                    });
                } else {
                    SystemUtil.showToast(mContext, getString(R.string.toast_shop_name_null));
                }
            }
        });
    }

    @Override
    protected void bindParam(Bundle savedInstanceState) {

    }

    /**
     * The back key is reported as handled. Other keys return false without calling the superclass,
     * so the default Activity key handling is skipped for them as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }

}
