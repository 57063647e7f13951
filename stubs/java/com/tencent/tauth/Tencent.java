/*
 * Stand-in for the Tencent open SDK (com.tencent.tauth.Tencent), which no registry serves. It
 * opens a QQ chat the way QQ takes it: a VIEW intent on
 * mqqwpa://im/chat?chat_type=wpa&uin=<qq>&version=1; without QQ the start fails and the error
 * code is returned.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Entry to QQ (stand-in). */
public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Opens a QQ chat with the given QQ number; 0 when started. */
    public int startWPAConversation(Activity activity, String uin, String sigContent) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(uin) + "&version=1"));
        try {
            activity.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            return ERROR_QQ_NOT_INSTALLED;
        }
    }
}
