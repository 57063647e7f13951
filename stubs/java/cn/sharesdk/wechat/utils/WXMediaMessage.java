/*
 * Stand-in for ShareSDK (cn.sharesdk.wechat.utils.WXMediaMessage), which no registry serves: a
 * message WeChat hands to the app.
 */
package cn.sharesdk.wechat.utils;

/** A WeChat message with its media object. */
public class WXMediaMessage {
    /** What a message carries. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
