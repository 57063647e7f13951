/*
 * Runs the launch screen. On creation it makes the status and navigation bars translucent when a
 * navigation bar is found, starts push notifications, and then either shows a launch ad that has
 * not yet expired or goes straight to entry. Entry runs at most once, whether it is started by the
 * skip button, an ad click, the end of the countdown or a missing launch config. With stored
 * credentials it logs in first and saves the member and shop data that come back. Until GUIDE_KEY
 * is stored, the agreement popup blocks entry, and the accept button resumes it.
 */
package com.alneren.android.pynoo.controllers.welcome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.bugly.crashreport.CrashReport;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.baidu.BaiduPush;
import com.alneren.android.pynoo.controllers.MainActivity;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ShortCutCreateShopActivity;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.FilesUtil;
import com.alneren.android.pynoo.utils.Pref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class WelcomeActivity extends Activity {

	private SimpleDraweeView splashImage;
	private View splashContainer;
	private TextView skipButton;
	private CountDownTimer countDownTimer;
	/**
	 * Set on the first ad click, so that later clicks neither save the redirect again nor start
	 * entry again.
	 */
	private boolean splashClicked;
	/**
	 * Set by the first call to autoLoginOrEnter. The skip button, the ad click and the countdown
	 * end can all fire, but only one of them may start a login or navigation.
	 */
	private boolean entryStarted;
	/**
	 * Set when entry reached enterMainScreen before the agreement was accepted. The accept button
	 * reads it to resume entry at that point, and not sooner.
	 */
	private boolean awaitingAgreement;

	private Context context = this;

	/**
	 * Real display height minus usable height, worked out in applyImmersiveFlags.
	 * adjustSplashHeight crops the splash container only when this is above 0.
	 */
	private int navigationBarHeight = 0;

	private String agreementText = "";
	private MyPopwindow popwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		splashImage = (SimpleDraweeView) findViewById(R.id.ivLaunch);
		splashContainer = findViewById(R.id.lySplashMain);
		applyImmersiveFlags();
		adjustSplashHeight();
		initPush();

		skipButton = (TextView) findViewById(R.id.tvPass);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag acts as a one-time latch. Once set, later taps do nothing, and any
				// running ad countdown is cancelled so its onFinish cannot also start entry.
				if (skipButton.getTag() == null) {
					skipButton.setTag("isClick");
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					autoLoginOrEnter();
				}
			}
		});

		checkLaunchImage();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// This runs on every focus change, including when the popup opens or closes, so the dialog
		// may be requested repeatedly; showAgreementDialog reuses one popup. Once the agreement
		// was accepted, this screen stays until enterMainScreen leaves it.
		if(!Boolean.valueOf(Pref.getBoolean("GUIDE_KEY", false, context))){
			showAgreementDialog(splashImage);

		}
	}


	private int getRealScreenHeight(){
		Display display = getWindowManager().getDefaultDisplay();
		int dpi = 0;
		DisplayMetrics dm = new DisplayMetrics();
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			dpi = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}

	private void checkLaunchImage() {
		boolean showImage;
		String launchInfoStr = Pref.getString("info.launch", context);
		try {
			JSONObject launchInfo = new JSONObject(launchInfoStr);
			String imageUrl = launchInfo.optString("launch_image");
			// An empty or malformed config throws JSONException at the parse above and falls back
			// to entry. So do an empty image URL and an expired end time: each of these paths
			// reaches autoLoginOrEnter.
			if (!TextUtils.isEmpty(launchInfoStr) && !TextUtils.isEmpty(imageUrl)) {
				long endTime = launchInfo.optLong("end_time");
				// end_time is in epoch seconds, so the current milliseconds are divided by 1000.
				// For example, with end_time 1000 and a clock at 999500 ms, 999 < 1000 and the ad
				// is shown. A missing end_time is read as 0, so the ad is not shown.
				showImage = System.currentTimeMillis() / 1000 < endTime;
				if (showImage) {
					showLaunchAd(launchInfo, imageUrl);
				} else {
					autoLoginOrEnter();
				}
			} else {
				autoLoginOrEnter();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			autoLoginOrEnter();
		}
	}
	private void dimBackground() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the whole activity window to 30% opacity while the agreement popup is showing.
		// restoreBackground must run on each dismiss path to bring it back to full opacity.
		params.alpha = 0.3f;
		getWindow().setAttributes(params);
	}
	private void restoreBackground() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1f;
		getWindow().setAttributes(params);
	}

	private void initPush() {
		String apiKey = BaiduPush.APIkey;
		// Starts the push service with the app key, then registers a custom notification layout.
		// Its view ids are looked up by name at runtime, and getIdentifier returns 0 for any name
		// it cannot find.
		PushManager.startWork(context.getApplicationContext(), 0, apiKey);

		Resources resource = getResources();
		String packageName = getPackageName();
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier("notification_custom_builder", "layout", packageName),
				resource.getIdentifier("notification_icon", "id", packageName),
				resource.getIdentifier("notification_title", "id", packageName),
				resource.getIdentifier("notification_text", "id", packageName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", packageName));
		cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
		PushManager.setNotificationBuilder(this, 7, cBuilder);
	}

	private void adjustSplashHeight() {
		// A one-shot pre-draw listener, so the height is read after layout. For example, with a
		// container 2340 px tall and navigationBarHeight 140, the container is set to 2200 px. The
		// listener then removes itself, so the subtraction is not repeated on later frames.
		splashContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int height = splashContainer.getHeight();
				if (navigationBarHeight > 0) {
					height -= navigationBarHeight;
					splashContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
				}
				splashContainer.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}

	private void showAgreementDialog(View view) {
		// The popup, the span and the button listeners are built only on the first call. Later
		// focus changes reuse the same popup.
		if (popwindow==null) {
			View contentView = getLayoutInflater().inflate(R.layout.pop_agrenment, null, false);
			popwindow = new MyPopwindow(contentView, -1, -1, true);
			popwindow.setOutsideTouchable(true);
			popwindow.setFocusable(true);

			TextView mTvContexts = (TextView)contentView.findViewById(R.id.tv_contexts);

			agreementText="   欢迎使用优农品录APP! 我们非常重视您的个人信息和隐私保护，在您使用“优农品录”服务之前，请您务必审慎阅读《隐私政策》和《用户注册协议》，并充分理解协议条款内容。我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。";

			SpannableStringBuilder style=new SpannableStringBuilder(agreementText);

			int beginAgrenment=0;
			int endAgrenment=0;
			if (!TextUtils.isEmpty(agreementText)) {
				// The clickable range runs from the first 《 to just past the last 》. It therefore
				// covers both bracketed titles and the text between them with one span, which
				// opens AgreeActivity.
				beginAgrenment=agreementText.indexOf("《");
				endAgrenment =  agreementText.lastIndexOf("》")+1;
			}

			style.setSpan(new AgreementLinkSpan(), beginAgrenment,endAgrenment, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置文字的单击事件
			mTvContexts.setMovementMethod(LinkMovementMethod.getInstance()); //设置TextView可点击
			mTvContexts.setText(style);

			contentView.findViewById(R.id.rl_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Declining closes the popup and restores the window alpha, then finishes this
					// activity without storing GUIDE_KEY, so the popup appears again on the next
					// launch.
					popwindow.dismiss();
					restoreBackground();
					finish();
				}
			});

			contentView.findViewById(R.id.rl_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popwindow.dismiss();
					restoreBackground();
					// GUIDE_KEY must be saved before entering so the next launch skips the dialog.
					Pref.saveBoolean("GUIDE_KEY", true, context);
					// When entry had not been reached yet, accepting only stores the flag. Entry
					// then proceeds later, and enterMainScreen now finds GUIDE_KEY set.
					if (awaitingAgreement) {
						enterMainScreen(false);
					}
				}
			});
		}

		// Checked so that repeated calls during focus changes dim the window only when the popup
		// is not yet showing.
		if(!popwindow.isShowing()){
			dimBackground();
		}

		popwindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
	}

	@SuppressLint("NewApi")
	private void applyImmersiveFlags() {
		int dpi =getRealScreenHeight();
		int dpi2 = context.getResources().getDisplayMetrics().heightPixels;
		// The two heights differ when a navigation bar takes up part of the real display. Only
		// then are translucent bars requested, letting the splash extend under them;
		// adjustSplashHeight then takes the bar height back off.
		if(dpi!=dpi2){
			navigationBarHeight = dpi - dpi2;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Window window = getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}
	}

	private void showLaunchAd(JSONObject launchInfo, String imageUrl) {
		// launch_seconds is the countdown length. For example, 3 gives a 3000 ms timer that ticks
		// once per second. A missing value gives 0, so the timer finishes at once and entry
		// starts.
		final int countdown = launchInfo.optInt("launch_seconds");
		final String redirectUrl = launchInfo.optString("redirect_url");
		splashImage.setImageURI(Uri.parse(imageUrl));
		countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				autoLoginOrEnter();
			}
		};
		countDownTimer.start();
		splashImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!splashClicked) {
					splashClicked = true;
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					// The ad's redirect URL is written to a file before entry, so that it can be
					// read after navigation.
					FilesUtil.saveToFile(redirectUrl, "url.scheme.launch");
					autoLoginOrEnter();
				}
			}
		});
	}

	private void autoLoginOrEnter() {
		if (entryStarted) {
			return;
		}
		entryStarted = true;
		if (Boolean.valueOf(Member.getInstance(context).autoLogin)) {
			String password = Member.getInstance(context).password;
			String username = Member.getInstance(context).username;
			// Autologin with an empty stored username or password skips the network call and
			// enters directly, without a login.
			if (password.equals("") || username.equals("")) {
				enterMainScreen(false);
			} else {
				doLogin(username, password);
			}
		} else {
			enterMainScreen(false);
		}
	}

	private void doLogin(String username, String password) {
		APIMemberRequest.doLogin_v2(context, username, password, new ICHttpManager.HttpServiceRequestCallBack() {
			@Override
			public void onFailure(Object errorMsg, Object code) {
				enterMainScreen(false);
			}

			@Override
            public void onSuccess(Object dataObj, Object otherResult) {
                // On success the first element of the result array holds the login data. Its
                // member_role, member fields and shop fields are saved before navigation, because
                // enterMainScreen reads shopId from Shop.
                if (otherResult != null) {
                    JSONArray resultData = (JSONArray) otherResult;
                    if (resultData.length() > 0) {
                        JSONObject loginData = resultData.optJSONObject(0);
                        Pref.saveString("member_role", loginData.optString("member_role"), context);
                        Member.getInstance(context).saveMemberInfo(loginData);

                        Shop.getInstance(context).saveShop(loginData);
                    }
                }

				CrashReport.setUserId(""+Member.getInstance(context).memberId);
				// Entry waits 500 ms after a successful login before calling
				// enterMainScreen(true). The accept button path and the failure path pass false
				// instead.
				new CountDownTimer(500, 500) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						enterMainScreen(true);
					}
				}.start();
			}
		});
	}

	/**
	 * This enters the tabs only when the stored VersionCode equals Constants.ShowCodeName and a
	 * login succeeded; a logged-in member without a shop id above 0 is sent to shop creation.
	 * Otherwise the login form opens once the agreement was accepted; before that this screen
	 * stays open under the agreement popup.
	 */
	private void enterMainScreen(boolean isLogined) {
		String versionCode = Pref.getString("VersionCode", context);
		if (Constants.ShowCodeName.equals(versionCode)) {
			if (isLogined) {
				if (Shop.getInstance(context).shopId > 0) {
					Intent intent = new Intent();
					intent.setClass(context, MainTabActivity.class);
					startActivity(intent);
				} else {
					startActivity(new Intent(context.getApplicationContext(), ShortCutCreateShopActivity.class));
				}
				finish();
				return;
			}
		}
		// Without GUIDE_KEY nothing starts here. The flag below lets the popup's accept button
		// call this method again, which then reaches MainActivity.
		if (Pref.getBoolean("GUIDE_KEY", false, context)) {
			startActivity(new Intent(context.getApplicationContext(), MainActivity.class));
			finish();
		} else {
			awaitingAgreement = true;
		}
	}

	private class AgreementLinkSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			startActivity(new Intent(context,AgreeActivity.class));
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Draws the agreement titles in blue without the default link underline.
			ds.setColor(Color.BLUE);
			ds.setUnderlineText(false);
		}
	}
}
