/*
 * Stand-in for the Baidu push SDK's CustomPushNotificationBuilder (com.baidu.android.pushservice),
 * which no registry serves. It only keeps the notification layout settings the app gives it;
 * the stand-in push service posts no notifications.
 */
package com.baidu.android.pushservice;

/** Layout and settings of push notifications. */
public class CustomPushNotificationBuilder {
    private final int layoutId;
    private final int iconId;
    private final int titleId;
    private final int textId;
    private int notificationFlags;
    private int notificationDefaults;
    private int statusbarIcon;
    private int layoutDrawable;
    private String notificationSound;

    /**
     * Values are only stored and nothing reads them, whereas Baidu's builder lays out the
     * notifications its service posts.
     */
    public CustomPushNotificationBuilder(int layoutId, int layoutIconId, int layoutTitleId, int layoutTextId) {
        this.layoutId = layoutId;
        this.iconId = layoutIconId;
        this.titleId = layoutTitleId;
        this.textId = layoutTextId;
    }

    public void setNotificationFlags(int flags) {
        this.notificationFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        this.notificationDefaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        this.statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawableId) {
        this.layoutDrawable = drawableId;
    }

    public void setNotificationSound(String soundUri) {
        this.notificationSound = soundUri;
    }
}
