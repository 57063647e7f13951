/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), which no registry
 * serves: hands out the stand-in WeChat handle WXApiStandIn.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Creates the handle to WeChat. */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context, appId);
    }
}
