/*
 * Static helpers for an Android UI layer, holding no state of their own: loading and message
 * dialogs, timed toasts, runtime permission checks, keyboard hiding, screen and image size
 * arithmetic, intents built from link strings, and small JSON and text conversions. Most paths end
 * in a few central methods. The showToast overloads all reach the four-argument version. Loading
 * dialogs come from showMtrlProgress, via setDialogState or isShowDialog, and are closed with
 * HideDialog or dismissDialog. showFailureDialog ends in the String overload of showMtrlDialog,
 * and showJoinWelcome sets up its WebView through setWebView. Several methods cast the Context to
 * Activity, so they need an Activity-backed context.
 */
package com.alneren.android.pynoo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.alneren.android.pynoo.PynooApplication;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainActivity;
import com.alneren.android.pynoo.controllers.WebViewActivity;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.ICHttpManager;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtil {

    /**
     * 获取调用Activity的物理屏幕高度
     * @return 物理屏幕高度，获取失败时返回0
     */
    private static int getRealScreenHeight(Context context) {
        // The cast means the context must be an Activity. Display.getRealMetrics is looked up and
        // called by reflection, so any lookup or call failure is caught and leaves realHeight at
        // 0.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> displayClass;
        int realHeight = 0;
        try {
            displayClass = Class.forName("android.view.Display");
            Method getRealMetrics = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            getRealMetrics.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    // 获取虚拟键的高度
    public static int getVirtualBarHeight(Context context) {
        int vh = 0;
        // The real panel height minus the height the app's resources report is the space taken by
        // system bars outside the app area. For example, 2340 real minus 2160 reported gives 180.
        vh = getRealScreenHeight(context) - context.getResources().getDisplayMetrics().heightPixels;
        return vh;
    }

    /**
     * 关闭正在显示的对话框
     * 
     * @param dlg
     * @param act
     */
	public static void HideDialog(MaterialDialog dlg, Activity act) {
		if (dlg != null) {
			// Dismissal needs the dialog to be showing and the Activity to be non-null; any
			// exception from dismiss is printed and swallowed, so callers never see it.
			if (dlg.isShowing() && act != null) {
				try {
					dlg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Called once a toast from the four-argument showToast has been cancelled, always on the main
     * thread.
     */
    public static interface ToastCallback {
        public void onToastDismiss();
    }

    /**
     * 显示Loading
     * 
     * @param context
     * @param flags
     * @param code
     */
    public static MaterialDialog setDialogState(Context context, int flags, int code) {
        MaterialDialog loadingDialog = null;
        // Only the pair (0, 0) creates and shows a loading dialog; any other combination returns
        // null, so callers must null-check before dismissing.
        if (flags == 0 && code == 0) {
            loadingDialog = showMtrlProgress(context);
        }
        return loadingDialog;
    }

    /**
     * 关闭对话框
     * 
     * @param context
     * @param dialog
     */
    public static void closeDialog(final Context context, final Dialog dialog) {
        try {
            // A null context or dialog is a no-op, and exceptions thrown by dismiss are printed
            // rather than rethrown.
            if (context != null && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyContent(final Context context, final String content, final String successTip) {
        // TextUtils.isEmpty treats both null and "" as empty; in that case a toast is shown and
        // the clipboard is left unchanged.
        if (TextUtils.isEmpty(content)) {
            SystemUtil.showToast(context, "内容为空");
            return;
        }
        final ClipboardManager clicpboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is only the clip's label; the copied text is content. A null or empty
        // successTip falls back to the default success message.
        final ClipData clip = ClipData.newPlainText("复制文本", content);
        clicpboard.setPrimaryClip(clip);
        SystemUtil.showToast(context, StringUtil.isEmpty(successTip) ? "复制成功" : successTip);
    }

    /**
     * 关闭对话框
     * 
     * @param context
     * @param dialog
     */
    public static void dismissDialog(final Activity context, final MaterialDialog dialog) {
        try {
            if (context != null && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出程应用程序
     *
     * @param context
     */
    public static void exitApp(Context context) {
        // Stored user info is cleared only when autoLogin is off, so a user who chose auto-login
        // keeps their saved session after exit.
        if (!Member.getInstance(context).autoLogin) {
            // 清除用户登录信息/
            Member.getInstance(context).clearUserInfo();
        }
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. The application exits 500 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PynooApplication.getInstance().exit();
            }
        }, 500);
    }

    /**
     * Computes a display height for an image stretched to the screen width minus 60 pixels,
     * keeping the image's aspect ratio.
     */
    public static int getAdvertorialImageHeight(Activity context, int originalWidth, int originalHeight) {
        // 广告尺寸的宽高比，取的宽/高
        String ratio = new DecimalFormat("0.00").format((float) originalWidth / originalHeight);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: an original of 750 by 300 gives ratio "2.50"; on a screen 1080 px wide the
        // result is (1080 - 60) / 2.5 = 408. The ratio is rounded to two decimals first, so the
        // height can differ slightly from an exact calculation.
        return (int) ((dm.widthPixels - 60) / Float.parseFloat(ratio));
    }

    /**
     * 调用系统相机
     *
     * @return Intent
     */
    public static Intent getCameraIntent(Context context, Long timestamp) {
        // Builds an image-capture intent whose EXTRA_OUTPUT tells the camera app where to write
        // the photo, keyed by timestamp through PictureUtil.getImageUri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定开启系统相机的Action，存储照片的Uri
        Uri output = null;
        try {
            // Below API 24 the file Uri is passed directly. From API 24 the platform rejects file
            // Uris handed to other apps, so a MediaStore row is inserted with the target path and
            // its content Uri is used instead.
            if (android.os.Build.VERSION.SDK_INT < 24) {
                intent.putExtra("orientation", 0);
                output = PictureUtil.getImageUri(timestamp);
            }
            else {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.ImageColumns.DATA, PictureUtil.getImageUri(timestamp).getPath());
                output = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            }
        } catch (Exception exp) {
            // On failure a toast is shown, output stays null, and the intent is still returned
            // with a null EXTRA_OUTPUT.
            showToast(context, context.getString(R.string.text_not_device));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running app processes for the entry whose pid matches this process; an empty
        // string is returned when none matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Each flag applies its style over the range start to end. SPAN_EXCLUSIVE_INCLUSIVE means text
     * later inserted right at end also takes the style, while text inserted at start does not.
     * start and end must lie within str.
     */
    public static SpannableStringBuilder getCustomText(String str, int start, int end, boolean isForeground,
            int foregroundColor, boolean isSize, int size, boolean isBackground, int backgroundColor) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        if (isForeground) {
            spannableString.setSpan(new ForegroundColorSpan(foregroundColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (isSize) {
            spannableString.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (isBackground) {
            spannableString.setSpan(new BackgroundColorSpan(backgroundColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    public static int getHeightPxByRatio(Context context, int originalHeight, int originalWidth) {
        // Uses the current display width as the target width, then defers to the integer overload
        // at the bottom of the class.
        return getHeightPxByRatio(context.getResources().getDisplayMetrics().widthPixels, originalHeight, originalWidth);
    }

    public static int getHeightPxByRatio(Context context, int screenWidth, int originalHeight, int originalWidth) {
        // The context is not used; this simply forwards to the integer overload.
        return getHeightPxByRatio(screenWidth, originalHeight, originalWidth);
    }

    public static int getImageHeight(Activity context, int originalWidth, int originalHeight) {

        // 广告尺寸的宽高比，取的宽/高
        String ratio = new DecimalFormat("0.00").format((float) originalWidth / originalHeight);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Same as getAdvertorialImageHeight but uses the full screen width. Example: 1080 px wide
        // and an original of 750 by 300 gives 1080 / 2.5 = 432.
        return (int) (dm.widthPixels / Float.parseFloat(ratio));
    }

    public static int getSDK() {
        int versionCode = Build.VERSION.SDK_INT;
        return versionCode;
    }

    /**
     * Accepts either a JSONObject carrying url_scheme and name, or a plain String link. Any other
     * type leaves url_scheme empty and yields a bare Intent.
     */
    public static Intent getUrlIntent(Context context, Object object) {
        JSONObject obj = null;
        String url_scheme = "";
        if (object instanceof JSONObject) {
            obj = (JSONObject) object;
            url_scheme = obj.optString("url_scheme");
        } else if (object instanceof String) {
            url_scheme = String.valueOf(object);
        }
        Intent intent = new Intent();
        if (url_scheme.contains("VillagePynoo://")) {
            // A "wap" link that came with a JSONObject passes its name as bar_title. Otherwise a
            // "categoryList" link with a JSONObject passes it as name, and a plain String link
            // adds no extras.
            if (!url_scheme.contains("wap") || obj == null){
                if (url_scheme.contains("categoryList") && obj != null) {
                    intent.putExtra("name", obj.optString("name"));
                }
            }else
            {
                intent.putExtra("bar_title", obj.optString("name"));
            }
            intent.setData(Uri.parse(url_scheme));
            intent.addCategory("android.intent.category.DEFAULT");
        } else if (url_scheme.contains("http")) {
            if (obj != null){
                intent.putExtra("bar_title", obj.optString("name"));
            }
            intent.putExtra("link", url_scheme);
            intent.setClass(context, WebViewActivity.class);
        }
        return intent;
    }

    /**
     * Returns the package's versionName, not the numeric version code, or null if the package
     * lookup fails.
     */
    public static String getVersionCode(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean hasPermissions(Context context, String[] perms, int code) {
        // Below API 23 permissions are granted at install time, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasAllPermissions = true;
            // Stops at the first permission not granted. The request then asks for the whole
            // array, and the outcome arrives in the Activity's onRequestPermissionsResult with the
            // same code.
            for (String perm : perms) {
                hasAllPermissions = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
                if (!hasAllPermissions) {
                    break;
                }
            }
            if (!hasAllPermissions) {
                // The context must be an Activity for this cast; a false return means a request is
                // now pending.
                ActivityCompat.requestPermissions((Activity) context, perms, code);
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissionsFromFgm(Context context, Fragment fgm, String[] perms,
            int code) {
        // Same check as hasPermissions, but the request goes through the Fragment, so the result
        // is delivered to the Fragment's onRequestPermissionsResult. The version threshold here is
        // 20 rather than M.
        if (Build.VERSION.SDK_INT >= 20) {
            boolean hasAllPermissions = true;
            for (String perm : perms) {
                hasAllPermissions = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
                if (!hasAllPermissions) {
                    break;
                }
            }
            if (!hasAllPermissions) {
                fgm.requestPermissions(perms, code);
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the Activity's currently focused view for the window token. When nothing has focus, the
     * resulting exception is caught and the keyboard stays as it is.
     */
    public static void hideKeyboard(Context context) {
        try {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the given EditText's window token instead of the focused view, so it works even when
     * focus has already moved elsewhere.
     */
    public static void hideKeyboardNumber(Context context, EditText edit_text) {
        try {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    edit_text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAndroid5() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 判断值是否为真
     * @param value
     * @return
     */
    public static boolean isPositive(Object value) {
        // Accepts only the strings "true" and "1", Integer 1 and Boolean true. Anything else,
        // including "TRUE", a Long 1 or null, counts as false.
        if (value == null) return false;
        if (value instanceof String) {
            String v = String.valueOf(value);
            if (v.equals("true")) return true;
            if (v.equals("false")) return false;
            return v.equals("1");
        }
        else if (value instanceof Integer) {
            return ((int)value == 1);
        }
        else if (value instanceof Boolean) {
            return ((boolean)value);
        }
        return false;
    }

    /**
     * Reuses an existing dialog by showing it again, or creates a new loading dialog when load is
     * null. Any exception turns the result into null, so callers should keep the returned
     * reference, not the old one.
     */
    public static MaterialDialog isShowDialog(MaterialDialog load, Context context) {
        try {
            if (load == null) {
                load = showMtrlProgress(context);
            }
            else
            {
                load.show();
            }
        } catch (Exception e) {
            load = null;
        }
        return load;
    }

    public static void readJsonString(Context context, String apiName, ICHttpManager.HttpServiceRequestCallBack callBack) {
        // Loads a local JSON stub for apiName and passes it to the callback as if it came from the
        // network. The same parsed value is given as both onSuccess arguments.
        String jsonString = FileUtil.readJsonString(context, "stub/" + apiName + ".json");
        try {
            // The first character picks the parser: '[' means a JSONArray and anything else a
            // JSONObject. Parse errors are printed, and then the callback is never called.
            if (jsonString.substring(0, 1).equals("[")) {
                JSONArray jArray = new JSONArray(jsonString);
                callBack.onSuccess(jArray, jArray);
            }
            else {
                JSONObject jObject = new JSONObject(jsonString);
                callBack.onSuccess(jObject, jObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置浏览器参数
     *
     * @param webView
     * @param progress
     */
    public static void setWebView(WebView webView, final View progress) {
        // Enables JavaScript, window opening, file access and UTF-8 decoding on the given WebView
        // before any content is loaded.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigated link is loaded in this same WebView rather than handed to
                // another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress view is hidden only once loading reports 100 percent; earlier
                // values leave it visible.
                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * 在对话框中显示加盟成功后的欢迎信息
     *
     * @param context
     * @param response
     */
    public static void showJoinWelcome(Context context, Object response) {
        // Does nothing unless StringUtil.responseHasText accepts the response, which must then be
        // a JSONObject.
        if (StringUtil.responseHasText(response)) {
            JSONObject json = (JSONObject) response;
            String welcome = json.optString("welcome");
            String baseUrl = json.optString("base_url");
            // optString yields the text "null" for a JSON null value, so that case falls back to
            // the built-in welcome HTML.
            String html = "null".equals(welcome)
                    ? "<p>请到已加盟查看直营店,分享精选优质货源给小伙伴可以获得分成哦!</p>"
                    : welcome;
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custome_dialog_add_store_success);
            WebView webView = (WebView) dialog.findViewById(R.id.wvAddStoreSuccess);
            View progress = dialog.findViewById(R.id.pgAddStoreSuccess);
            dialog.findViewById(R.id.tvAddStoreSuccessSure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            setWebView(webView, progress);
            // The HTML is rendered against base_url, so relative links and images in it resolve
            // against that address.
            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
            dialog.show();
        }
    }

    /** 为Drawable着色 */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // The wrapped drawable may be a different object that supports tint lists, so callers must
        // use the returned drawable rather than the one passed in.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static void setLoadMoreView(Context context , UltimateRecyclerView ultimateRecyclerView){
        int custom_bottom_progressbar = R.layout.custom_bottom_progressbar;
        // Inflated with no parent, so layout params from the root of custom_bottom_progressbar are
        // not applied here.
        View loadMoreView = LayoutInflater.from(context).inflate(custom_bottom_progressbar, null);
        if (ultimateRecyclerView != null) {
            ultimateRecyclerView.reenableLoadmore(loadMoreView);
        }
    }

    /**
     * Opens any Uri through an implicit intent with the DEFAULT category. If no activity handles
     * it, the exception is printed and nothing happens.
     */
    public static void UrlJump(Context context, String url) {
        try {
            Intent intent = new Intent();
            Uri uri = null;
            uri = Uri.parse(url);
            intent.setData(uri);
            intent.addCategory("android.intent.category.DEFAULT");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求数据失败统一回调处理
     *
     * @param context    上下文Activity对象
     * @param jsonObject 数据信息
     */
    public static void showFailureDialog(Context context, Object jsonObject) {
        String strError = "未知原因";
        // A "detail" field takes priority over "message"; if neither exists, or the input is null
        // or "", the generic reason text is shown.
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject jsonError = (JSONObject) jsonObject;
            if (jsonError.has("detail")) {
                strError = jsonError.optString("detail");
            } else if (jsonError.has("message")) {
                strError = jsonError.optString("message");
            }
        }
        // strError is a String, so this reaches the String overload of showMtrlDialog, whose
        // button returns to MainActivity only for the re-login message.
        SystemUtil.showMtrlDialog(context, "请求失败", strError);
    }

    /**
     * 显示提示信息
     * @param context
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        // A duration of 0 equals Toast.LENGTH_SHORT, and there is no dismiss callback.
        showToast(context, msg, 0, null);
    }

    public static void showOnFailureData(Context context, Object jsonObject) {
        JSONObject json = (JSONObject) jsonObject;
        // Shows the "detail" field for the long duration; the argument must be a JSONObject.
        Toast.makeText(context, json.optString("detail"), Toast.LENGTH_LONG).show();
    }

    // 显示前对 Toast 的额外设置，目前不做处理
    private static void prepareToast(Context context, Toast toast) {}

    /**
     * 显示Toast，1.2秒后自动取消并回调dismissCallback
     * 
     * @param context
     * @param message
     * @param duration
     * @param dismissCallback
     */
    public static void showToast(Context context, String message, int duration, ToastCallback dismissCallback) {
        // Whatever the duration, the toast is cancelled after 1200 ms, so LENGTH_LONG is cut short
        // as well.
        final Toast toast = Toast.makeText(context, message, duration);
        prepareToast(context, toast);
        toast.show();
        // Each call starts its own Timer thread. The cancel runs on that thread, and the callback
        // is posted to the main Looper, so it always runs on the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                if (dismissCallback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dismissCallback.onToastDismiss();
                        }
                    });
                }
            }
        }, 1200);
    }

    public static void showToast(Context context, String message, ToastCallback dismissCallback) {
        // Uses LENGTH_SHORT, but the 1200 ms timer in the four-argument version still decides when
        // the toast is cancelled.
        showToast(context, message, Toast.LENGTH_SHORT, dismissCallback);
    }

    public static void showToast(Context context, int msgId) {
        showToast(context, context.getString(msgId));
    }

    public static void showToast(Context context, int msgId, ToastCallback dismissCallback) {
        showToast(context, context.getString(msgId), dismissCallback);
    }

    /**
     * Treats time as a count of seconds added to 1970-01-01 08:00:00, parsed in the default time
     * zone. For example, "60" becomes "1970-01-01 08:01:00".
     */
    public static String time(String time) {
        if (time == null) return "";
        try {
            SimpleDateFormat svdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.setTime(svdf.parse("1970-01-01 08:00:00"));
            // A non-numeric input throws here, the exception is swallowed, and the original string
            // is returned unchanged. A null input returns "".
            c.add(Calendar.SECOND, Integer.parseInt(time));
            time = svdf.format(c.getTime());
        } catch (Exception ex) {
        }
        return time;
    }

    @Deprecated
    public static void showWarningDialog(Context context, String msg, OnClickListener listener) {
        // Platform AlertDialog with confirm and cancel; only the confirm button calls the
        // listener, and cancel simply closes the dialog.
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(context.getString(R.string.button_confirm), listener)
                .setNegativeButton(context.getString(R.string.button_cancel), null).show();
    }

    /**
     * 消息提示框
     * 
     * @param context
     * @param titleMsg
     * @param contentMsg
     */
    public static void showMtrlDialog(final Context context, String titleMsg, String contentMsg) {
        if (context == null)
            return;
        final String message = contentMsg;
        try {
            final AlertDialogWrapper.Builder alertDialog = new AlertDialogWrapper.Builder(context);
            if (!TextUtils.isEmpty(titleMsg)) {
                alertDialog.setTitle(titleMsg);
            }
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // When the message contains the again_login text, confirming restarts
                    // MainActivity in a cleared task. NEW_TASK is required because the context may
                    // not be an Activity.
                    if (message.contains(context.getString(R.string.again_login))) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示返回数据中的message，code为0时确认后回到主界面
     * @param context
     * @param title
     * @param objContent
     */
    public static void showMtrlDialog(final Context context, final String title, final Object objContent) {
        if (context == null)
            return;
        try {
            String strMsg = "";
            if (objContent != null) {
                // The text comes from the "message" field; a JSONObject without it shows an empty
                // message.
                strMsg = ((JSONObject) objContent).optString("message");
            }
            int code = ((JSONObject) objContent).optInt("code");
            AlertDialogWrapper.Builder alertDialog = new AlertDialogWrapper.Builder(context);
            if (!"".equals(title) && title != null)
                alertDialog.setTitle(title);
            alertDialog.setMessage(strMsg);
            final int finalCode = code;
            alertDialog.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A response code of 0, which optInt also returns when "code" is missing,
                    // sends the user back to MainActivity in a fresh task on confirm.
                    if (finalCode == 0) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void showMtrlDialogEvent(Context context, String title, String message, String positiveBtnText,
            OnClickListener positive) {
        try {
            AlertDialogWrapper.Builder alertDialog = new AlertDialogWrapper.Builder(context);
            if (!"".equals(title))
                alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            // A null or empty label falls back to the standard confirm text. The cancel button
            // always appears and only closes the dialog.
            if (positiveBtnText != null && !"".equals(positiveBtnText)) {
                alertDialog.setPositiveButton(positiveBtnText, positive);
            } else {
                alertDialog.setPositiveButton(R.string.button_confirm, positive);
            }
            alertDialog.setNegativeButton(R.string.button_cancel, null);

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 带有长消息时 */
    public static void showMtrlDialogEvent(Context context, boolean isLongmees, String title, String message,
            OnClickListener positive) {
        // Unlike the previous overload this one has no try block, so errors from building or
        // showing reach the caller. An empty message is left unset rather than shown blank.
        AlertDialogWrapper.Builder alertDialog = new AlertDialogWrapper.Builder(context);
        if (!"".equals(title))
            alertDialog.setTitle(title);
        if (!TextUtils.isEmpty(message))
            alertDialog.setMessage(message);
        alertDialog.setNegativeButton(R.string.button_cancel, null);
        alertDialog.setPositiveButton(R.string.button_confirm, positive);
        alertDialog.show();
    }

    public static AlertDialogWrapper.Builder showMtrlDialogListEvent(Context context, String title, String message, int arrayId,
            DialogInterface.OnClickListener positive) {
        // Title and message are each set only when non-null and non-empty. The list comes from the
        // string-array resource arrayId, and positive receives the tapped index.
        AlertDialogWrapper.Builder dialog = new AlertDialogWrapper.Builder(context);
        if (title != null && !"".equals(title))
            dialog.setTitle(title);
        if (message != null && !"".equals(message))
            dialog.setMessage(message);
        // The dialog is shown here, and the builder is returned only for reference.
        dialog.setItems(arrayId, positive).show();
        return dialog;
    }

    public static AlertDialog.Builder showDialogListEvent(Context context, String title, int arrayId,
            DialogInterface.OnClickListener positive) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (title != null && !"".equals(title))
            dialog.setTitle(title);
        dialog.setItems(arrayId, positive);
        // Adds a cancel button that only closes the dialog, then shows it right away.
        dialog.setNegativeButton(R.string.button_cancel, null).show();
        return dialog;
    }

    public static AlertDialog.Builder showDialogListEvent(Context context, String title, String[] arrayId,
            DialogInterface.OnClickListener positive) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (title != null && !"".equals(title))
            dialog.setTitle(title);

        // Same as the resource-array version, but takes the item labels directly as strings.
        dialog.setItems(arrayId, positive);
        dialog.setNegativeButton(R.string.button_cancel, null).show();
        return dialog;
    }

    public static MaterialDialog showMtrlProgress(Context context) {
        try {
            if (context != null) {
                // Uses the standard data-loading text with no title. A null context, or any
                // failure while building, returns null instead of throwing.
                return showMtrlProgress(context, null, context.getString(R.string.dataLoading));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static MaterialDialog showMtrlProgress(Context context, String dialogTitle, String dialogContent) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Indeterminate and not cancelable by the user, so the caller must dismiss it, for example
        // through HideDialog or dismissDialog. The background is transparent.
        MaterialDialog dialog = builder.progress(true, 30).progressIndeterminateStyle(false).title(dialogTitle)
                .content(dialogContent).cancelable(false)
                .backgroundColor(context.getResources().getColor(android.R.color.transparent)).show();
        return dialog;
    }

    @Deprecated
    public static ProgressDialog showHUD(Context context) {
        return ProgressDialog.show(context, null, null, true);
    }

    @Deprecated
    public static ProgressDialog showHUD(Context context, String title, String message) {
        new ProgressDialog(context);
        return ProgressDialog.show(context, title, message);
    }

    @Deprecated
    public static ProgressDialog showHUD(Context context, String title, String message, boolean indeterminate) {
        new ProgressDialog(context);
        return ProgressDialog.show(context, title, message, indeterminate);
    }

    @Deprecated
    public static ProgressDialog showHUD(Context context, int titleId, int messageId, boolean indeterminate) {
        Resources res = context.getResources();
        // Resource ids of 0 or less mean no title or message; otherwise the strings are looked up
        // first.
        String title = titleId > 0 ? res.getString(titleId) : null;
        String message = messageId > 0 ? res.getString(messageId) : null;
        new ProgressDialog(context);
        return ProgressDialog.show(context, title, message, indeterminate);
    }

    @Deprecated
    public static ProgressDialog showProgress(Context context) {
        return showHUD(context, null, context.getString(R.string.dataLoading));
    }

    /**
     * show alert with custom resources.
     * 
     * @param context
     * @param titleId
     * @param messageId
     * @return
     */
    @Deprecated
    public static AlertDialog showAlert(Context context, int titleId, int messageId) {
        // Ids of 0 or less become null, which the String overload treats as no title or no
        // message.
        return showAlert(context, titleId > 0 ? context.getString(titleId) : null,
                messageId > 0 ? context.getString(messageId) : null);
    }

    /**
     * show alert with custom resources.
     * 
     * @param context
     * @param titleId
     * @param messageId
     * @param negativeId
     * @param negativeListener
     * @return
     */
    @Deprecated
    public static AlertDialog showAlert(Context context, int titleId, int messageId, int negativeId,
            OnClickListener negativeListener) {
        return showAlert(context, titleId, messageId, 0, null, negativeId, negativeListener);
    }

    /**
     * show alert with custom resources.
     * 
     * @param context
     * @param titleId
     * @param messageId
     * @param negativeId
     * @param negativeListener
     * @param positiveId
     * @param positiveListener
     * @return
     */
    @Deprecated
    public static AlertDialog showAlert(Context context, int titleId, int messageId, int negativeId,
            OnClickListener negativeListener, int positiveId, OnClickListener positiveListener) {
        Resources res = context.getResources();
        // Each id of 0 or less becomes null. In the seven-argument String overload a null label
        // means that button is left out.
        return showAlert(context, titleId > 0 ? res.getString(titleId) : null,
                messageId > 0 ? res.getString(messageId) : null, negativeId > 0 ? res.getString(negativeId) : null,
                negativeListener, positiveId > 0 ? res.getString(positiveId) : null, positiveListener);
    }

    /**
     * show alert
     * 
     * @param context
     * @param title
     * @param message
     * @return
     */
    @Deprecated
    public static AlertDialog showAlert(final Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (title != null)
            alertDialog.setTitle(title);
        if (message != null)
            alertDialog.setMessage(message);
        final String mMessage = message;
        // The only button is placed in the negative slot but labelled confirm. It restarts
        // MainActivity for the re-login message, then always dismisses.
        alertDialog.setNegativeButton(context.getString(R.string.button_confirm), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mMessage.contains(context.getString(R.string.again_login))) {
                    Intent intent = new Intent(context, MainActivity.class);
                    // 清空整个Task堆栈 保证intent之后只有一个Activity
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        AlertDialog dlg = alertDialog.create();
        dlg.show();
        return dlg;
    }

    /**
     * show alert
     * 
     * @param context
     * @param title
     * @param message
     * @param negativeBtnLabel
     * @param negativeListener
     * @return
     */
    @Deprecated
    public static AlertDialog showAlert(Context context, String title, String message, String negativeBtnLabel,
            OnClickListener negativeListener) {
        return showAlert(context, title, message, negativeBtnLabel, negativeListener, null, null);
    }

    /**
     * show Alert
     * 
     * @param context
     * @param title
     * @param message
     * @param negativeBtnLabel
     * @param negativeListener
     * @param positiveBtnLabel
     * @param positiveListener
     * @return
     */
	@Deprecated
	public static AlertDialog showAlert(Context context, String title, String message, String negativeBtnLabel,
			OnClickListener negativeListener, String positiveBtnLabel, OnClickListener positiveListener) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		if (title != null)
			alertDialog.setTitle(title);
		if (message != null)
			alertDialog.setMessage(message);
		// A button is added only when its label is non-null. A null listener gets a default that
		// just dismisses the dialog.
		if (negativeBtnLabel != null) {
			if (negativeListener == null) {
				// negative button
				alertDialog.setNegativeButton(negativeBtnLabel, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				alertDialog.setNegativeButton(negativeBtnLabel, negativeListener);
			}
		}
		if (positiveBtnLabel != null) {
			if (positiveListener == null) {
				alertDialog.setPositiveButton(positiveBtnLabel, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				alertDialog.setPositiveButton(positiveBtnLabel, positiveListener);
			}
		}

		// The dialog is created and shown here and returned so the caller can dismiss it later.
		AlertDialog dlg = alertDialog.create();
		dlg.show();
		return dlg;
	}

    /**
     * 复制Json对象，并去掉键名中的pic字符
     *
     * @param oldJson
     * @return
     */
    public static JSONObject splitPic(JSONObject oldJson) {
        // Copies every key with all occurrences of "pic" removed, so "pic_url" becomes "_url".
        // Values are stored as strings through optString.
        JSONObject newJson = new JSONObject();
        Iterator<String> iterator = oldJson.keys();
        try {
            while (iterator.hasNext()) {
                String iterable_element = iterator.next();
                // If two keys reduce to the same name, put overwrites, and whichever comes later
                // in key order wins.
                newJson.put(iterable_element.replace("pic", ""), oldJson.optString(iterable_element));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newJson;
    }

    /**
     * 根据尺码获取图片高度
     * 
     * @param screenWidth
     * @param originalHeight
     * @param originalWidth
     * @return
     */
    public static int getHeightPxByRatio(int screenWidth, int originalHeight, int originalWidth) {
        // The multiplication runs before the integer division to keep precision. For example, 1080
        // * 400 / 750 = 576. originalWidth must not be 0, or an ArithmeticException is thrown.
        return screenWidth * originalHeight / originalWidth;
    }

}
