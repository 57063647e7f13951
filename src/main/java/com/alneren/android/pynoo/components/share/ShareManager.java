/*
 * Sends a share to one of five social platforms through ShareSDK and reports the outcome to
 * ShareManagerCallback. The codes are 0 for success, 1 for failure (with error 9999 and a message)
 * and 2 for cancellation. share() normalizes the image address and builds Platform.ShareParams.
 * When an image address exists, it first downloads the image with Universal Image Loader so a
 * cached file path can be attached before the platform is picked and called. The single instance
 * keeps the context, callback and parameters of the latest share() call for the listener methods
 * to read later, so a new share() replaces them for any share still pending.
 */
package com.alneren.android.pynoo.components.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QQClientNotExistException;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.utils.LogTagFactory;

import java.io.File;
import java.util.HashMap;

public class ShareManager implements PlatformActionListener {

	//接口方式回调
	public interface ShareManagerCallback {
		void onShareComplete(int resultCode, Integer errCode, String msg);
	}

	public static String TAG = LogTagFactory.tagName(ShareManager.class);

	private Context context;
	private ShareManager.ShareManagerCallback callback;
	//分享相关的图片及文字信息
	private ShareParams shareParams;

	private static ShareManager instance;

	//生成分享ID
	public static String generateShareLinkId(Context context) {
		int memberId = Member.getInstance(context).memberId;
		long time = System.currentTimeMillis();
		String linkId = String.valueOf(time).substring(0, 10);

		Log.d(TAG, linkId);

		return linkId + memberId;
	}

	//生成分享链接
	public static String generateShareLinkURL(String linkURL, String linkId) {
		if (linkURL.contains("?")) {
			linkURL += "&link_id=" + linkId;
		} else {
			linkURL += "?link_id=" + linkId;
		}

		return linkURL;
	}

	//单例
	public static ShareManager getInstance() {
		if (instance == null) {
			synchronized (ShareManager.class) {
				if (instance == null) {
					instance = new ShareManager();
				}
			}
		}

		return instance;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.d(TAG, "share cancelled");
		// context must be the Activity passed to the last share() call; platform results are
		// posted to its UI thread.
		if (callback != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onShareComplete(2, null, null);
				}
			});
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
		if (callback != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onShareComplete(0, null, null);
				}
			});
		}
	}

	@Override
	public void onError(Platform platform, int action, final Throwable throwable) {
		Log.e(TAG, "share failed: " + throwable.toString());
		if (callback != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (throwable instanceof QQClientNotExistException) {
						callback.onShareComplete(1, 9999, "请安装QQ客户端");
					} else if (throwable instanceof WechatClientNotExistException) {
						callback.onShareComplete(1, 9999, "请安装微信客户端");
					} else {
						callback.onShareComplete(1,9999, throwable.getMessage());
					}
				}
			});
		}
	}

	//分享
	public void share(final Context context, final ShareParams params, ShareManager.ShareManagerCallback callback) {
		String url = params.imageURL;
		// Forces the small image variant. An address with no "@!" gets "@!small" appended.
		// "a.jpg@!large" splits into "a.jpg" and "large", and "large" is replaced, giving
		// "a.jpg@!small". An address already containing "@!small" is left as is.
		if(url!=null && !url.contains("@!")) {
			params.imageURL = params.imageURL + "@!small";
		} else if(url!=null && !url.contains("@!small")) {
			String[] imgArr =  params.imageURL.split("@!");
			params.imageURL = params.imageURL.replace(imgArr[1], "small");
		}
		this.context = context;
		this.callback = callback;
		this.shareParams = params;
		// A fresh link id is made for every share and stored back into params.
		params.linkId = generateShareLinkId(context);

		final Platform.ShareParams platformParams = new Platform.ShareParams();
		platformParams.setImageData(params.imageData);
		// Moments gets the title and content merged into the title, e.g. title "A" and content "B"
		// give "【A】B", with no separate text.
		if (2 == params.shareTo) { //微信朋友圈
			platformParams.setTitle("【" + params.title + "】" + params.content);
		} else {
			platformParams.setTitle(params.title);
			platformParams.setText(params.content);
		}
		// URLs containing fillmobile are sent unchanged; all other URLs get link_id appended.
		if (params.shareURL.contains("fillmobile")) { // 不附加分享ID
			platformParams.setUrl(params.shareURL);
		} else { // 附加分享ID
			platformParams.setUrl(generateShareLinkURL(params.shareURL, params.linkId));
		}
		platformParams.setTitleUrl(platformParams.getUrl());
		// Sina Weibo (3) gets no image URL or path here; its image is attached only after the
		// download below.
		if (3 != params.shareTo) { //新浪微博以外
			platformParams.setImageUrl(params.imageURL);
			platformParams.setImagePath(params.imageLocalPath);
		}
		platformParams.setShareType(4); //网页分享

		// The remote URL takes precedence over the local path as the loader's source.
		final String imageURL = params.imageURL != null ? params.imageURL : params.imageLocalPath;

		if (imageURL != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.build();

			// The download is cached on disk so DiskCacheUtils can find the file afterwards.
			ImageLoader.getInstance().loadImage(imageURL, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Log.e(TAG, "download image failed: " + failReason);
					// Loader results call the callback directly, not through runOnUiThread as
					// platform results do.
					if (ShareManager.this.callback != null) {
						ShareManager.this.callback.onShareComplete(1,9999, ShareManager.this.context.getString(R.string.error_load_image_failed));
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					platformParams.setImageData(loadedImage);
					try {
						File cacheFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
						// Moments receives the image as a file path; the other platforms receive
						// it as an image path.
						if (2 == params.shareTo) {
							platformParams.setFilePath(cacheFile.getAbsolutePath());
						} else {
							platformParams.setImagePath(cacheFile.getAbsolutePath());
						}
						Platform platform = ShareManager.choosePlatform(ShareManager.this.context, ShareManager.this.shareParams.shareTo);
						// Once a local image path is set, the remote URL is cleared so the
						// platform uses the local file.
						if (!TextUtils.isEmpty(platformParams.getImagePath())) {
							platformParams.setImageUrl(null);
						}
						if (platform != null) {
							platform.setPlatformActionListener(ShareManager.this);
							platform.share(platformParams);
						}
					} catch (Exception e) {
						if(e.getMessage() != null) {
							Log.d("e", e.getMessage());
						}
						ShareManager.this.callback.onShareComplete(1,9999, ShareManager.this.context.getString(R.string.error_load_image_failed));
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					Log.d(TAG, "download image cancelled");
					if (ShareManager.this.callback != null) {
						ShareManager.this.callback.onShareComplete(2, null, null);
					}
				}
			});
		} else {
			// Without any image address, the platform is called at once with no download.
			Platform platform = choosePlatform(context, shareParams.shareTo);
			platform.setPlatformActionListener(this);
			platform.share(platformParams);
		}
	}

	//选择分享平台
	private static Platform choosePlatform(Context context, int shareTo) {
		switch (shareTo) {
			case 1: //微信好友
				return ShareSDK.getPlatform(Wechat.NAME);
			case 2: // 微信朋友圈
				return ShareSDK.getPlatform(WechatMoments.NAME);
			case 3: //新浪微博
				return ShareSDK.getPlatform(SinaWeibo.NAME);
			case 4: //QQ空间
				return ShareSDK.getPlatform(QZone.NAME);
			case 5: //QQ
				return ShareSDK.getPlatform(QQ.NAME);
			default:
				return null;
		}
	}
}
