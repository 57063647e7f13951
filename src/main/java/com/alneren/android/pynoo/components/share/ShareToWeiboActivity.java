/*
 * Lets the user edit share content and post it to Sina Weibo through ShareSDK, then reports the
 * share to the app's server before closing. The activity only hosts ShareToWeiboFragment, passing
 * its intent extras in as arguments and keeping the same instance across recreation. The fragment
 * starts Weibo authorization if needed, fills an editor and an image from ShareParams, and on the
 * done item hands the edited text to ShareManager. Results from ShareSDK, ShareManager and the
 * server request all become message codes on one Handler, which updates the label, saves the
 * record or finishes with RESULT_OK.
 */
package com.alneren.android.pynoo.components.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.HashMap;

public class ShareToWeiboActivity extends YCBaseFragmentActivity {

    private ShareToWeiboFragment shareFragment = null;

    public ShareToWeiboActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_weibo);

        // On a first start the fragment is built from the intent extras. After recreation, the
        // instance saved under "fragment" by onSaveInstanceState is fetched instead, so
        // shareFragment points at the fragment the manager holds.
        if (savedInstanceState == null) {
            shareFragment = new ShareToWeiboFragment();
            shareFragment.setArguments(getIntent().getExtras());
        } else {
            shareFragment = (ShareToWeiboFragment)getSupportFragmentManager().getFragment(savedInstanceState, "fragment");
        }
        // Only a first start adds the fragment, because the fragment manager re-adds its own
        // fragments after recreation and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, shareFragment).commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_to_weibo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the fragment reference under the same key that onCreate reads back on recreation.
        getSupportFragmentManager().putFragment(outState, "fragment", shareFragment);
    }

    @Override
    protected void bindParam(Bundle bundle) {

    }


    /**
     * The Weibo share screen. It is also the PlatformActionListener for authorization, so
     * onComplete, onCancel and onError here report the outcome of platform.authorize.
     */
    public static class ShareToWeiboFragment extends YCBaseFragment implements PlatformActionListener {

        public static final String SHARE_PARAMS = "shareParams";

        /**
         * Comes from the arguments through setArguments or, after recreation, from saved state.
         * onCreateView and shareContent read it directly, so one of the two must supply it.
         */
        ShareParams shareParams; // 分享的内容
        /**
         * Created in shareContent and dismissed by the handler on code 0 or on a failure code.
         */
        MaterialDialog progressDialog;
        @Bind(R.id.tvChangeShareWeibo)
        TextView mTvChange;
        @Bind(R.id.tvNickNameShareWeibo)
        TextView mTvNickName;
        private final String logTag = LogTagFactory.tagName(ShareToWeiboActivity.class);
        /**
         * Account name from the last completed authorization, shown by the handler's 8888 case.
         */
        private String userName = ""; // 授权增同步的会员名称

        private Platform platform;



        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.d(logTag, "auth cancel");
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            // Keeps the authorized platform and its user name, then posts 8888 so the label is
            // updated through the handler rather than inside the callback.
            if (platform != null) {
                this.platform = platform;
                 userName = platform.getDb().getUserName();
                handler.sendEmptyMessage(8888);
            }

            Log.d(logTag, "auth complete");
            Log.d(logTag, "platform valid" + platform.isAuthValid());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Restores the share content saved in onSaveInstanceState, replacing what setArguments
            // supplied.
            if (savedInstanceState != null) {
                shareParams = (ShareParams) savedInstanceState.getSerializable(SHARE_PARAMS);
            }
            setHasOptionsMenu(true);

            View view = inflater.inflate(R.layout.fragment_share_to_weibo, container, false);
            ButterKnife.bind(this, view);

            // Authorization runs asynchronously, so the label first shows whatever name the
            // platform database already holds; onComplete refreshes it later.
            platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            authorizeIfNeeded();

            mTvNickName.setText("分享至：" + platform.getDb().getUserName());
            EditText editText = (EditText) view.findViewById(R.id.editText);
            // Pre-fills the editor with the title and content joined by a space, then moves the
            // cursor to the end.
            editText.setText(shareParams.title + " " + shareParams.content);
            editText.setSelection(editText.getText().toString().length());

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            ImageLoader.getInstance().displayImage(shareParams.imageURL, imageView);

            // Always starts a new authorization with SSO turned off, even when the current one is
            // valid, so the user can sign in with a different account.
            mTvChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    platform.SSOSetting(false);
                    platform.setPlatformActionListener(ShareToWeiboFragment.this);
                    platform.authorize();
                }
            });

            return view;
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.e(logTag, "auth error");
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Only the done item starts a share; every item is still passed to the superclass.
            if (item.getItemId() == R.id.action_done) {
                shareContent();
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable(SHARE_PARAMS, shareParams);
        }


        @Override
        public void setArguments(Bundle argument) {
            super.setArguments(argument);
            // Arguments without SHARE_PARAMS leave shareParams unchanged.
            if (argument.containsKey(SHARE_PARAMS)) {
                shareParams = (ShareParams) argument.getSerializable(SHARE_PARAMS);
            }
        }

        /**
         * 分享内容到微博
         */
        private void shareContent() {

            // Reads the current editor text. With no view the content stays empty, and the
            // empty-input dialog is shown.
            String content = "";
            if (getView() != null) {
                EditText editText = (EditText) getView().findViewById(R.id.editText);
                content = editText.getText().toString();
            }
            // Empty input stops here with a dialog, and no share or progress dialog is started.
            if (content.length() == 0) {
                SystemUtil.showMtrlDialog(mContext, null, getString(R.string.error_input_share_content_is_null));
                return;
            }
            shareParams.content = content.trim();

            progressDialog = SystemUtil.showMtrlProgress(mContext);
            // Success (state 0) is posted as 9999 so the record is saved before the screen closes.
            // Any other state is posted as its own code, so states such as 1 or 2 reach the
            // handler's failure branch.
            ShareManager.getInstance().share(mContext, shareParams, new ShareManager.ShareManagerCallback() {

                @Override
                public void onShareComplete(int shareState, Integer errorCode, String errorMessage) {
                    if (shareState == 0) {
                        handler.sendEmptyMessage(9999);
                    }else {
                        handler.sendEmptyMessage(shareState);
                    }



                }
            });
        }


        /**
         * Single dispatch point for the asynchronous results: 0 means the server log returned,
         * 9999 means sharing succeeded, 8888 means authorization completed, and any other code is
         * a share failure. The Handler is bound to the looper of the thread that creates the
         * fragment.
         */
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);


                switch (msg.what) {
                    // Reached from saveShareRecord whether the server call succeeded or failed, so
                    // a logging failure never stops the screen finishing with RESULT_OK.
                    case 0:
                        progressDialog.dismiss();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        break;

                    case 9999:
                        saveShareRecord(shareParams);
                        break;

                    case 8888:
                        mTvNickName.setText("分享至："+userName);
                        break;
                    default:
                        progressDialog.dismiss();
                        SystemUtil.showToast(mContext, R.string.share_failed);
                        break;
                }
            }
        };



        //****************************************************
        //*                  新浪微博OpenAPI 相关
        //****************************************************

        /**
         * 验证授权否
         * 进入界面前先发起新浪微博授权
         */
        private void authorizeIfNeeded() {
            // Starts authorization only when the stored token is not valid. The result arrives
            // later in onComplete, onCancel or onError.
            if (!platform.isAuthValid()) {
                platform.SSOSetting(false);
                platform.setPlatformActionListener(this);
                platform.authorize();
            }
        }

        /**
         * 把分享成功的日志保存到后台服务器
         */
        private void saveShareRecord(ShareParams shareParams) {
            // Both outcomes post 0, so the screen closes after the request returns either way.
            APIPublicRequest.saveShareInfo(mContext, shareParams, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object result, Object data) {
                    Log.e(logTag, "log to server failed");
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onSuccess(Object result, Object data) {
                    Log.d(logTag, "log to server success");
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }
}
