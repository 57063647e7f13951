/*
 * Shows the outcome of a WeChat payment. The activity loads the pay_result layout and hands its
 * launching intent, and any later one, to the WeChat API, which calls back onResp. For payment
 * responses it toasts success, error or cancellation, broadcasts a local success intent only on
 * success, and then finishes.
 */
package com.alneren.android.pynoo.farmer.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.farmer.R;
import com.alneren.android.pynoo.utils.SystemUtil;

public class WXPayEntryActivity extends YCBaseFragmentActivity implements IWXAPIEventHandler {


    private IWXAPI wxApi;

    @Override
    protected void bindParam(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent returns the newest intent before the API reads it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types leave the activity open.
        if (resp.getType() == 5) {// pay response
            switch (resp.errCode) {
                case 0:// 成功
                    SystemUtil.showToast(getApplicationContext(), getString(R.string.pay_success));
                    // Only receivers registered with LocalBroadcastManager in this process get
                    // this action.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("WEI.CHAT.PAY.SUCCESS"));
                    finish();
                    break;
                case -1:// 支付出错
                    SystemUtil.showToast(getApplicationContext(), getString(R.string.pay_error));
                    finish();
                    break;
                case -2:// 放弃支付
                    SystemUtil.showToast(getApplicationContext(), getString(R.string.pay_cancel));
                    finish();
                    break;
                // Any other code closes the activity without a message.
                default:
                    finish();
                    break;
            }
        }

    }

    public interface WeiXinOnRespListener {
        void weiXinOnResp(int errorCode);
    }

}
