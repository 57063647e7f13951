/*
 * Stand-in for ShareSDK (cn.sharesdk.wechat.utils.WXAppExtendObject), which no registry serves:
 * app data a WeChat message carries back to the app.
 */
package cn.sharesdk.wechat.utils;

/** App data in a WeChat message. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;

    public WXAppExtendObject() {
    }

    public WXAppExtendObject(String extInfo, String filePath) {
        this.extInfo = extInfo;
        this.filePath = filePath;
    }
}
