/*
 * A plain Serializable carrier with public, mutable fields; screens set fields directly, and
 * imageData comes back null after the object passes through an Intent extra.
 */
package com.alneren.android.pynoo.components.share;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * What a share carries: filled by the screens, read by ShareManager, ShareToWeiboActivity and
 * APIPublicRequest.saveShareInfo; passed between screens as the "shareParams" extra.
 */
public class ShareParams implements Serializable {
    /**
     * Fixed, so serialized instances still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** The shared page; ShareManager adds the share link id to it. */
    public String shareURL;
    public String title;
    public String content;
    public String imageURL;
    /** A local picture file used when there is no imageURL. */
    public String imageLocalPath;
    /** What kind of thing is shared, sent as share_type. */
    public int shareType;
    /** Where to: 1 WeChat, 2 Moments, 3 Sina Weibo, 4 QZone, 5 QQ. */
    public int shareTo;
    /** Id of the shared item, sent as share_info. */
    public String shareInfo;
    public boolean isQRCode;
    /** Set by ShareManager when it shares. */
    public String linkId;
    /** The picture itself, when it is not a file or URL; not kept across screens. */
    public transient Bitmap imageData;
}
