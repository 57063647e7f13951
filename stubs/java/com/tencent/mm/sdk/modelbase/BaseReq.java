/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq), which no registry
 * serves: a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat. */
public abstract class BaseReq {
    public String transaction;
    public String openId;

    /** The request type, e.g. 5 for pay. */
    public abstract int getType();
}
