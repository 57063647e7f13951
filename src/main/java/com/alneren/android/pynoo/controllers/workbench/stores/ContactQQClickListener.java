/*
 * Handles a tap on the store's QQ contact bar. On the first tap ever, it shows a one-time notice
 * dialog. It then opens a QQ chat with the store's contact through the Tencent instance shared on
 * StoresDetailActivity, and logs an analytics event tagged with the store name. The dialog's
 * button opens the same chat again through ShowQQDialogClickListener.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.app.Activity;
import android.view.View;

import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.SystemUtil;

class ContactQQClickListener implements View.OnClickListener {
    final StoresDetailActivity storeActivity;
    final String contactQq;
    ContactQQClickListener(StoresDetailActivity storeActivity, String contactQq) {
        this.storeActivity = storeActivity;
        this.contactQq = contactQq;
    }
    @Override
    public void onClick(View v) {
        // The notice dialog appears only while no "showQQ" preference is stored (Pref reads a
        // missing one as ""). The flag is saved right away, so the notice shows only once.
        if("".equals(Pref.getString("showQQ", storeActivity.mContext))){
            SystemUtil.showMtrlDialogEvent(storeActivity.mContext, true, "", storeActivity.getString(R.string.text_show_qq_context), new ShowQQDialogClickListener(this));
            Pref.saveString("showQQ", "true", storeActivity.mContext);
        }
        // The Tencent instance is created lazily and kept in the static field, so every listener
        // reuses the same one.
        if(StoresDetailActivity.tencent == null){
            StoresDetailActivity.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", storeActivity.mContext);
        }
        StoresDetailActivity.tencent.startWPAConversation((Activity) storeActivity.mContext, contactQq, "");
        MobclickAgent.onEvent(storeActivity.mContext, "chainContactQQ", "BrandHomeFragment - " + storeActivity.store.getStore_name());
    }
}
