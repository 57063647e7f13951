/*
 * Starts a share to a social platform through the ShareManager singleton while a progress dialog
 * is shown, then reacts to the callback's handleMode with a toast and by closing the dialog and
 * the share popup. The seven-argument shareToSocial builds its ShareParams through
 * buildShareParams. The four-argument one takes ready-made params, shows a "starting share"
 * message and returns the dialog to its caller. In both, handleMode 0, 1 and 2 select the success,
 * failure and cancel toasts, and any other value leaves the popup open.
 */
package com.alneren.android.pynoo.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;

public class ShareUtil {

    private static ShareParams buildShareParams(int platformId, String url, String title, String content, String shareImageURL) {
        ShareParams params = new ShareParams();
        params.shareURL = url;
        params.title = title;
        params.content = content;
        // Only for platform 3 is the URL appended to the text, with no separator; e.g. content
        // "Read: " and url U give "Read: U". If content is null, the text starts with "null".
        if (platformId == 3) {
            params.content += url;//将分享链接拼接到内容中
        }
        params.imageURL = shareImageURL;
        // Every ShareParams built here gets shareType 4, whatever the platform.
        params.shareType = 4;
        params.shareTo = platformId;
        return params;
    }

    public static MaterialDialog shareToSocial(final Context context, ShareParams shareParams, final SharePopupWindow sharePopupWindow, int platform) {
        //create the materialDialog(loading)
        final MaterialDialog dialog = SystemUtil.showMtrlProgress(context, null, context.getString(R.string.starting_share));
        ShareManager.getInstance().share(context, shareParams, new ShareManager.ShareManagerCallback() {
            @Override
            public void onShareComplete(int handleMode, Integer platformId, String errorMessage) {
                // Each handled mode dismisses both the dialog and the popup. Any other mode
                // dismisses neither, which leaves the progress dialog showing.
                switch (handleMode) {
                    case 0:
                        SystemUtil.showToast(context, R.string.share_completed);
                        dialog.dismiss();
                        sharePopupWindow.dismiss();
                        break;
                    case 1:
                        SystemUtil.showToast(context, R.string.share_failed);
                        dialog.dismiss();
                        sharePopupWindow.dismiss();
                        break;
                    case 2:
                        SystemUtil.showToast(context, R.string.share_canceled);
                        dialog.dismiss();
                        sharePopupWindow.dismiss();
                        break;
                }
            }
        });
        // The caller gets the same dialog the callback dismisses, so it can close the dialog
        // itself when the callback reports a mode the switch does not handle.
        return dialog;
    }

    /**
     * 将值分享到社交平台
     *
     * @param context          Context
     * @param sharePopupWindow SharePopupWindow
     * @param platformId       平台ID
     * @param shareUrl         分享Url
     * @param shareTitle       分享标题
     * @param shareContent     分享内容
     * @param shareImageURL    分享图片URL
     */
    public static void shareToSocial(final Context context, final SharePopupWindow sharePopupWindow, int platformId, String shareUrl, String shareTitle, String shareContent, String shareImageURL) {
        //create the materialDialog(loading)
        final MaterialDialog dialog = SystemUtil.showMtrlProgress(context);
        ShareParams shareParams = buildShareParams(platformId, shareUrl, shareTitle, shareContent, shareImageURL);
        ShareManager.getInstance().share(context, shareParams, new ShareManager.ShareManagerCallback() {
            @Override
            public void onShareComplete(int handleMode, Integer platformId, String errorMessage) {
                // Dismissing before the switch closes the dialog for every handleMode, including
                // ones the switch ignores. The null check covers showMtrlProgress returning null.
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (handleMode) {
                    case 0:
                        SystemUtil.showToast(context, R.string.share_success);
                        sharePopupWindow.dismiss();
                        break;
                    case 1:
                        // Shows the errorMessage text from the share result when one is given, and
                        // otherwise falls back to the generic failure string.
                        SystemUtil.showToast(context, errorMessage == null ? context.getString(R.string.share_failed) : errorMessage);
                        sharePopupWindow.dismiss();
                        break;
                    case 2:
                        SystemUtil.showToast(context, R.string.share_canceled);
                        sharePopupWindow.dismiss();
                        break;
                }
            }
        });
    }
}
