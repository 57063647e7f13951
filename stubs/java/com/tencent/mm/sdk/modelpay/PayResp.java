/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelpay.PayResp), which no registry
 * serves: WeChat's answer to a payment request.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat's answer to a payment: errCode 0 paid, -1 failed, -2 cancelled. */
public class PayResp extends BaseResp {
    public String prepayId;
    public String extData;

    public PayResp() {
    }

    public PayResp(int errCode) {
        this.errCode = errCode;
    }

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
