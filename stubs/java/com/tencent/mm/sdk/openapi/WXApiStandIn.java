/*
 * Stand-in for the old WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk), which no
 * registry serves. There is no WeChat app: sendReq of a PayReq answers at once that the payment
 * was not made (errCode -2, cancelled) by starting the app's ...wxapi.WXPayEntryActivity with the
 * answer in its intent, as WeChat would; handleIntent reads such an intent and calls onResp.
 * Only a test's own call reports a payment as made: payResultIntent(context, 0) for the pay
 * entry activity, or deliverPayResp(handler, 0) straight to a handler.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/** The stand-in handle to WeChat. */
public class WXApiStandIn implements IWXAPI {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    public static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
    public static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

    private static final String TAG = "WXApi(stand-in)";
    private final Context context;
    private String appId;

    WXApiStandIn(Context context, String appId) {
        // May be an activity whose base context is not attached yet: nothing is asked of it here.
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    /** A PayReq is answered "not paid" (errCode -2) through the app's pay entry activity. */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        PayReq pay = (PayReq) req;
        Intent intent = payResultIntent(context, BaseResp.ErrCode.ERR_USER_CANCEL);
        if (intent == null) {
            Log.w(TAG, "no .wxapi.WXPayEntryActivity in the manifest");
            return false;
        }
        intent.putExtra(EXTRA_TRANSACTION, pay.transaction);
        intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
        intent.putExtra(EXTRA_EXT_DATA, pay.extData);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.getInt(EXTRA_COMMAND_TYPE, 0) != PayReq.TYPE) {
            return false;
        }
        PayResp resp = new PayResp(extras.getInt(EXTRA_ERR_CODE));
        resp.errStr = extras.getString(EXTRA_ERR_STR);
        resp.transaction = extras.getString(EXTRA_TRANSACTION);
        resp.prepayId = extras.getString(EXTRA_PREPAY_ID);
        resp.extData = extras.getString(EXTRA_EXT_DATA);
        handler.onResp(resp);
        return true;
    }

    /**
     * The intent WeChat starts the app's pay entry activity (the manifest activity whose name ends
     * in ".wxapi.WXPayEntryActivity") with after a payment: errCode 0 paid, -1 failed, -2
     * cancelled. Null when the app has no such activity.
     */
    public static Intent payResultIntent(Context context, int errCode) {
        ComponentName entry = findPayEntry(context);
        if (entry == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setComponent(entry);
        intent.putExtra(EXTRA_COMMAND_TYPE, PayReq.TYPE);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        return intent;
    }

    /** Hands a payment answer (errCode 0 paid, -1 failed, -2 cancelled) straight to a handler. */
    public static void deliverPayResp(IWXAPIEventHandler handler, int errCode) {
        handler.onResp(new PayResp(errCode));
    }

    private static ComponentName findPayEntry(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (activity.name.endsWith(".wxapi.WXPayEntryActivity")) {
                        return new ComponentName(context.getPackageName(), activity.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }
        return null;
    }
}
