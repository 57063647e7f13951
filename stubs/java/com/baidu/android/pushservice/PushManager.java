/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which no registry serves.
 * It keeps no connection to a push server: startWork "binds" at once and hands onBind(ctx, 0,
 * appid, userId, channelId, requestId) to the app's PushMessageReceiver, and deliverNotificationClick
 * hands it a notification click, as the push service would after the user taps a notification.
 * The receiver is found by asking the PackageManager for the receivers of ACTION_RECEIVE /
 * ACTION_NOTIFICATION_CLICK in the app's package, so its manifest entry needs these actions in its
 * intent-filter; it is called on the main thread with an intent carrying the extras below.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts the push service (stand-in) and delivers its callbacks to the app's receiver. */
public class PushManager {
    /** Bind/unbind and tag answers; extra EXTRA_METHOD names which one. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** Pass-through messages. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** The user tapped a notification. */
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_TITLE = "notification_title";
    public static final String EXTRA_DESCRIPTION = "notification_content";
    public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";

    /** The key types the app may pass to startWork. */
    public static final int LOGIN_TYPE_API_KEY = 0;

    private static final String TAG = "PushManager(stand-in)";
    private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<>();

    /**
     * Registers with the push service. The stand-in answers at once with a successful bind: the
     * ids are fixed for the package ("standin-user-" / "standin-channel-" + a number from it).
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        // loginType and apiKey are not checked and nothing is sent; the bind always reports error
        // code 0, whereas Baidu's service registers with its server and can report a nonzero
        // error.
        String suffix = Integer.toHexString(context.getPackageName().hashCode());
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.putExtra(EXTRA_METHOD, METHOD_BIND);
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        intent.putExtra(EXTRA_APP_ID, String.valueOf(apiKey));
        intent.putExtra(EXTRA_USER_ID, "standin-user-" + suffix);
        intent.putExtra(EXTRA_CHANNEL_ID, "standin-channel-" + suffix);
        intent.putExtra(EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        deliver(context, intent);
    }

    /** Keeps the notification layout to use for pushes that name this builder id. */
    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        // Builders are only stored; no push uses them, unlike Baidu's SDK.
        builders.put(id, builder);
    }

    /**
     * Stand-in only (for tests and the start command): the user tapped a notification with this
     * title, description and custom content (null or a JSON string, e.g. {"action":"..."}).
     */
    public static void deliverNotificationClick(Context context, String title, String description, String customContentString) {
        Intent intent = new Intent(ACTION_NOTIFICATION_CLICK);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        intent.putExtra(EXTRA_CUSTOM_CONTENT, customContentString);
        deliver(context, intent);
    }

    /** Calls onReceive of each receiver of the app that takes the intent, on the main thread. */
    private static void deliver(Context context, final Intent intent) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        intent.setPackage(appContext.getPackageName());
        List<ResolveInfo> receivers = appContext.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            Log.w(TAG, "no receiver in the manifest takes " + intent.getAction());
            return;
        }
        for (ResolveInfo info : receivers) {
            final String className = info.activityInfo.name;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each delivery builds a new receiver through its public no-argument
                        // constructor and calls onReceive directly instead of sending a broadcast;
                        // a receiver not extending PushMessageReceiver only logs an error.
                        PushMessageReceiver receiver = (PushMessageReceiver) Class.forName(className).newInstance();
                        receiver.onReceive(appContext, intent);
                    } catch (Exception e) {
                        Log.e(TAG, "cannot deliver to " + className, e);
                    }
                }
            });
        }
    }
}
