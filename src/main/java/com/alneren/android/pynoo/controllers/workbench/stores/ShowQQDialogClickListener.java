/*
 * Runs when any button of the one-time QQ notice dialog is pressed, since the button index is
 * ignored. It opens the same QQ chat as the ContactQQClickListener it was built with, creating the
 * shared Tencent instance first if none exists yet.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.tauth.Tencent;

class ShowQQDialogClickListener implements DialogInterface.OnClickListener {
    final ContactQQClickListener contactListener;
    ShowQQDialogClickListener(ContactQQClickListener contactListener) {
        this.contactListener = contactListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (StoresDetailActivity.tencent == null) {
            StoresDetailActivity.tencent = Tencent.createInstance ("YOUR_QQ_APP_ID", contactListener.storeActivity.mContext);
        }
        StoresDetailActivity.tencent.startWPAConversation((Activity)contactListener.storeActivity.mContext, contactListener.contactQq, "");
    }
}
