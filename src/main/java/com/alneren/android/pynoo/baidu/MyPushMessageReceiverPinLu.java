/*
 * Handles callbacks from the Baidu push SDK: binding results, pass-through messages, notification
 * arrival and clicks, tag operations and unbinding. Every callback builds a description string,
 * logs it and then passes it to appendLog, which adds a timestamped line to the shared text in
 * BaiduUtils.logStringCache. Bind results are saved through Pref. Notification payloads are JSON
 * whose "action" value either sets the link_student flags in Constants.TeacherRelevance or picks
 * which activity to open. getTopActivityName keeps an ActivityManager and a task snapshot in
 * fields, so they are reused across calls on the same receiver instance.
 */
package com.alneren.android.pynoo.baidu;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainActivity;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.utils.BaiduUtils;
import com.alneren.android.pynoo.utils.FilesUtil;
import com.alneren.android.pynoo.utils.Pref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiverPinLu extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiverPinLu.class.getSimpleName();
	/**
	 * Snapshot of at most one running task (the top one), filled by the first getTopActivityName
	 * call and kept afterwards.
	 */
	private List<ActivityManager.RunningTaskInfo> runningTasks;
	private ActivityManager activityManager;
	
	/**
	 * The task list is fetched only while either cached field is null, so later calls reuse the
	 * first snapshot. Returns "" when no task list is available or it is empty (the app has no task).
	 */
	private String getTopActivityName(Context context){
		String topActivityClassName = "";
		if(activityManager==null || runningTasks==null){
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			runningTasks = activityManager.getRunningTasks(1);
		}
		if(runningTasks!=null && !runningTasks.isEmpty()){
			ComponentName topActivity = runningTasks.get(0).topActivity;
			// ComponentName.toString gives the form "ComponentInfo{package/class}", so callers can
			// only do substring tests on this value, as onNotificationClicked does with
			// "Activity".
			topActivityClassName=topActivity.toString();
		}
		return topActivityClassName;
	}
	
	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 *
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
					  String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		
		// The four values are saved only when binding succeeds, because the SDK passes null for
		// them otherwise; the log line is written in both cases.
		if (errorCode == 0) {
			// 绑定成功
			Pref.saveString("push_userId", userId, context);
			Pref.saveString("push_channelId", channelId, context);
			Pref.saveString("push_appId", appid, context);
			Pref.saveString("push_requestId", requestId, context);
		}
		
		appendLog(context,responseString);
	}

	/**
	 * 接收透传消息的函数
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
						 String customContentString) {
		String messageString = "透传消息 message=\"" + message + "\" customContentString="
				+ customContentString;
		Log.d(TAG, messageString);
		// The custom content is parsed only to check that it is JSON; invalid JSON prints a stack
		// trace, and the message is still logged.
		if (!TextUtils.isEmpty(customContentString)) {
			try {
				// 仅解析自定义内容，解析结果不再使用
				new JSONObject(customContentString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		appendLog(context,messageString);
	}

	/**
	 * 接收通知点击的函数。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);
		// Read before the JSON is parsed; an empty result fails the "Activity" test below, so the
		// click falls back to MainTabActivity.
		String topActivityName = getTopActivityName(context);
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("action")) {
					String action = customJson.getString("action");
					// Single quotes are removed so that a quoted value such as 'link_student'
					// becomes link_student and matches the checks below.
					if(action.contains("'")){
						action = action.replaceAll("'", "");
					}
					// For link_student, the notification description is stored as the formulation
					// so that the opened screen can read it together with the IsRelevanceTeacher
					// flag.
					if(action.equals("link_student")) {
						Constants.TeacherRelevance.IsRelevanceTeacher = true;
						Constants.TeacherRelevance.Formulation = description;
					}
					Intent intent = new Intent();
					// A broadcast receiver context is not an Activity, so Android requires
					// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// A memberId above zero is treated as a logged-in member; otherwise the action
					// is written to the "url.scheme.launch" file and MainActivity is opened
					// instead of following the action.
					if(Member.getInstance(context).memberId > 0) {
						if(action.equals("link_student")){
							intent.setClass(context.getApplicationContext(), MainTabActivity.class);
						} else {
							// The action is opened as a URI only when the top task shows an
							// Activity and the action contains the app's scheme string. Example: a
							// top task "ComponentInfo{pkg/pkg.MainTabActivity}" plus an action
							// containing the scheme gives an implicit intent; any other case opens
							// MainTabActivity with the action as an extra.
							if(topActivityName.contains("Activity") && action.contains(context.getString(R.string.scheme))) {
								intent.setData(Uri.parse(action));//设置intent的数据
								intent.addCategory(Intent.CATEGORY_DEFAULT);
							} else {
								intent.setClass(context.getApplicationContext(), MainTabActivity.class);
								intent.putExtra("message", "message");
								intent.putExtra("action", action);
							}
						}
					} else {
						FilesUtil.saveToFile(action, "url.scheme.launch");
						intent.setClass(context.getApplicationContext(), MainActivity.class);
					}
					// Runs only when the payload has a non-null "action"; clicks without one start
					// no activity and are only logged.
					context.startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		appendLog(context,notifyString);
	}

	/**
	 * setTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		
		appendLog(context,responseString);
	}

	/**
	 * delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		
		appendLog(context,responseString);
	}

	/**
	 * listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);
		
		appendLog(context,responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);
		
		// After a successful unbind, MainTabActivity is opened in a new task with the "message"
		// extra; a failed unbind is only logged.
		if(errorCode == 0){
			// 解绑定成功
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), MainTabActivity.class);
			intent.putExtra("message", "message");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
		appendLog(context,responseString);
	}

	/**
	 * Sets the link_student flags as soon as the notification arrives, before any click. Unlike
	 * the click handler, quotes are not removed here, so only the exact value link_student sets
	 * them.
	 */
	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson;
			try {
				customJson = new JSONObject(customContentString);
				if(!customJson.isNull("action")){
					String action = customJson.getString("action");
					if(action.equals("link_student")) {
						Constants.TeacherRelevance.IsRelevanceTeacher = true;
						Constants.TeacherRelevance.Formulation = description;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		appendLog(context,notifyString);
	}

	/**
	 * Each call adds one line to the static text, which keeps growing for the life of the process.
	 * Example: an empty cache plus "onUnbind errorCode=0 ..." at 14:03:09 gives "14-03-09:
	 * onUnbind errorCode=0 ..."; the next call first adds "\n".
	 */
	private void appendLog(Context context,String text) {
		Log.d(TAG, "updateContent");
		StringBuilder logText = new StringBuilder();
		
		logText.append(BaiduUtils.logStringCache);
		// The newline is added only when text already exists, so the first entry has no leading
		// blank line.
		if (!logText.toString().equals("")) {
			logText.append("\n");
		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
		logText.append(sdf.format(new Date()) + ": ");
		logText.append(text);
		BaiduUtils.logStringCache = logText.toString();
	}
}
