/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform), which no registry serves. A platform
 * reaches no social network: share() and authorize() answer onComplete on the main thread, as if
 * the user had finished in the other app. The last params shared are kept for a look.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/** One social platform (stand-in): shares and signs in at once. */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    /** Stand-in only: what the last share() of any platform carried. */
    public static volatile ShareParams lastShared;

    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    /** The platform's name, e.g. Wechat.NAME. */
    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** Whether to sign in through the platform's app (ignored here). */
    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    /** Signs in: the stand-in account is valid at once, then onComplete(ACTION_AUTHORIZING). */
    public void authorize() {
        // Sign-in always succeeds and never calls onError or onCancel, unlike ShareSDK, which
        // reports failed or cancelled sign-ins through them.
        db.userName = getName() + " user";
        complete(ACTION_AUTHORIZING);
    }

    /** Shares: answers onComplete(ACTION_SHARE) on the main thread. */
    public void share(ShareParams params) {
        // params are neither checked nor sent anywhere, and sharing never fails, unlike ShareSDK's
        // platforms.
        lastShared = params;
        complete(ACTION_SHARE);
    }

    public PlatformDb getDb() {
        return db;
    }

    private void complete(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, new HashMap<String, Object>());
                }
            }
        });
    }

    /** What to share. */
    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private String imageUrl;
        private String imagePath;
        private String filePath;
        private Bitmap imageData;
        private int shareType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
