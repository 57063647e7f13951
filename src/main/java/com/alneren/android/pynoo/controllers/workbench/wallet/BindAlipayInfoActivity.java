/*
 * Shows the user's bound Alipay account and holder name in masked form, and sends the user through
 * verification to change them. Account data comes from APIMemberRequest.getAilpay. Each view's tag
 * keeps the unmasked value, while its text shows the masked one. When either shown value is empty,
 * or the user taps modify, VerifyActivity is started for result 1029. A 1029 result opens
 * BindModifyAlipayInfoActivity, and its 1030 result stores the new values, fetches the account
 * again and passes 1030 on to this screen's caller.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindAlipayInfoActivity extends YCBaseFragmentActivity {

    public static String TAG = "BindAlipayInfoActivity";
    /**
     * Its tag holds the full account id and its text the masked form; both are set by the two load
     * methods and by the 1030 result.
     */
    private TextView accountCodeView;
    private TextView accountNameView;
    /**
     * Stays empty unless the state bundle carries "mobile"; it is forwarded to VerifyActivity only
     * by the modify click.
     */
    private String mobile = "";

    @Override
    protected void bindParam(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("mobile")) {
                mobile = savedInstanceState.getString("mobile");
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches on resultCode alone, so a result arriving for request 1029 or for request 1021
        // takes the same path.
        if (resultCode == 1029) {
            Intent intent = new Intent(mContext,BindModifyAlipayInfoActivity.class);
            // The tags hold the unmasked account and name and the texts the masked forms, so the
            // tags are what get passed on.
            if (accountCodeView.getTag() != null){
                intent.putExtra("accountcode", accountCodeView.getTag().toString().trim());
            }
            if (accountNameView.getTag() != null){
                intent.putExtra("accountname", accountNameView.getTag().toString().trim());
            }
            startActivityForResult(intent, 1021);
        }
        // Stores the edited account in the tag and shows the returned name as is.
        // loadAlipayAccount then fetches from the server and redraws both views with masking.
        if (resultCode == 1030) {
            Bundle bundle =data.getExtras();
            String name = bundle.getString("accountcode");

            accountCodeView.setTag(name);

            int endLen = 4;
            int starLen = name.length() - endLen;
            StringBuilder starBuilder  = new StringBuilder();
            if(name.length()<=endLen){
                for (int i=0;i<name.length();i++){
                    try {
                        starBuilder.append("*");
                    }catch (Exception e){
                        Log.e(TAG,e.getMessage());
                    }
                }
            }else {
                for (int i=0;i<starLen;i++){
                    try {
                       starBuilder.append("*");
                    }catch (Exception e){
                        Log.e(TAG,e.getMessage());
                    }
                }
                String endString = name.substring(starLen,name.length());
                starBuilder.append(endString);
            }

            accountNameView.setText(bundle.getString("accountname"));

            loadAlipayAccount();
            // Tells the activity that started this one that the account was changed.
            setResult(1030, new Intent());

        }

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay_info);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_bind_alipay_info);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initViews must come first, because the load callback writes into accountCodeView and
        // accountNameView.
        initViews();
        reloadAlipayAccount();
    }

    /**
     * Re-fetches the account after an edit and redraws both views. Only the first array element is
     * used; if it is absent or not an object, the method returns after dismissing the dialog and
     * changes nothing. Missing keys become empty strings.
     */
    private void loadAlipayAccount(){
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIMemberRequest.getAilpay(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object taskType, Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                JSONArray jsonArray = (JSONArray) response;
                JSONObject object = jsonArray.optJSONObject(0);
                if (object == null) return;
                String ailpayid = "";
                if (object.has("ailpay_id")) {
                    ailpayid = object.optString("ailpay_id");
                }
                String accountname = "";
                if (object.has("name")) {
                    accountname = object.optString("name");
                }
                if (!ailpayid.equals("")) {
                    accountCodeView.setTag(ailpayid);
                    StringBuilder starBuilder  = new StringBuilder();
                    String ailpay = "";
                    if(ailpayid.length()<=4){
                        for (int i=0;i<ailpayid.length();i++){
                            try {
                                starBuilder.append("*");
                            }catch (Exception e){
                                Log.e(TAG,e.getMessage());
                            }
                        }
                    }else{
                        int starLen = 0;
                        String endString = "";
                        for(int i=0;i<ailpayid.length();i++){
                            String temp = ailpayid.substring(i,i+1);
                            if (temp.equals("@")){
                                 starLen = i;
                                //截取@后面的字符串
                                endString = ailpayid.substring(i,ailpayid.length());
                                for (int j=0;j<starLen-3;j++){
                                    starBuilder.append("*");
                                }
                            }
                        }
                        // An "@" at index 0 leaves starLen at 0, so the id is then masked like a
                        // plain number.
                        if (starLen!=0){
                            endString = ailpayid.substring(0,starLen).substring(0,Math.min(starLen,3))+starBuilder.toString()+endString;
                        }else {
                            // Keeps the first 3 and last 4 characters and stars the rest. For
                            // example, "13812345678" becomes "138****5678".
                            starLen = ailpayid.length() - 7;
                            for (int j=0;j<starLen;j++){
                                starBuilder.append("*");
                            }
                            endString = ailpayid.substring(0,3)+starBuilder.toString()+ailpayid.substring(ailpayid.length()-4,ailpayid.length());
                        }

                        ailpay = endString;
                    }
                    accountCodeView.setText(ailpay);
                } else {
                    accountCodeView.setTag("");
                    accountCodeView.setText("");
                }
                // The tag keeps the full name, and the text replaces only the first character. For
                // example, "abc" is shown as "*bc".
                accountNameView.setTag(accountname);
                if (!accountname.equals("")) {
                    accountname = "*"+accountname.substring(1,accountname.length());
                    accountNameView.setText(accountname);
                } else {
                    accountNameView.setText("");
                }

                // An empty shown account or name sends the user to verification, without the
                // mobile extra that the modify click adds.
                if (accountCodeView.getText().toString().equals("") || accountNameView.getText().toString().equals(""))   {
                    Intent intent = new Intent(mContext, VerifyActivity.class);
                    startActivityForResult(intent, 1029);
                }
            }

            @Override
            public void onFailure(Object taskType, Object response) {
                // Result 1 tells the caller the fetch failed, even though this screen stays open.
                setResult(1);
                progressDialog.dismiss();
                String msg = null;
                if (response != null) {
                    JSONObject jsonObj = (JSONObject) response;
                    msg = jsonObj.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext,getString( R.string.error_get_message_failed), msg);
            }
        });
    }

    /**
     * Performs the initial load from onCreate. Its success and failure handling repeats
     * loadAlipayAccount line for line, except that the dialog is dismissed without a null check. A
     * change to the masking rules has to be made in both methods.
     */
    private void reloadAlipayAccount(){
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIMemberRequest.getAilpay(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess( Object taskType, Object response) {
                progressDialog.dismiss();
                JSONArray jsonArray = (JSONArray) response;
                JSONObject object = jsonArray.optJSONObject(0);
                if (object == null) return;
                String ailpayid = "";
                if (object.has("ailpay_id")) {
                    ailpayid = object.optString("ailpay_id");
                }
                String accountname = "";
                if (object.has("name")) {
                    accountname = object.optString("name");
                }
                if (!ailpayid.equals("")) {
                    accountCodeView.setTag(ailpayid);
                    StringBuilder starBuilder  = new StringBuilder();
                    String ailpay = "";
                    if(ailpayid.length()<=4){
                        for (int i=0;i<ailpayid.length();i++){
                            try {
                                starBuilder.append("*");
                            }catch (Exception e){
                                Log.e(TAG,e.getMessage());
                            }
                        }
                    }else{
                        int starLen = 0;
                        String endString = "";
                        for(int i=0;i<ailpayid.length();i++){
                            String temp = ailpayid.substring(i,i+1);
                            if (temp.equals("@")){
                                starLen = i;
                                //截取@后面的字符串
                                endString = ailpayid.substring(i,ailpayid.length());
                                for (int j=0;j<starLen-3;j++){
                                    starBuilder.append("*");
                                }
                            }
                        }
                        if (starLen!=0){
                            endString = ailpayid.substring(0,starLen).substring(0,Math.min(starLen,3))+starBuilder.toString()+endString;
                        }else {
                            starLen = ailpayid.length() - 7;
                            for (int j=0;j<starLen;j++){
                                starBuilder.append("*");
                            }
                            endString = ailpayid.substring(0,3)+starBuilder.toString()+ailpayid.substring(ailpayid.length()-4,ailpayid.length());
                        }

                        ailpay = endString;
                    }
                    accountCodeView.setText(ailpay);
                } else {
                    accountCodeView.setTag("");
                    accountCodeView.setText("");
                }
                accountNameView.setTag(accountname);
                if (!accountname.equals("")) {
                    accountname = "*"+accountname.substring(1,accountname.length());
                    accountNameView.setText(accountname);
                } else {
                    accountNameView.setText("");
                }

                if (accountCodeView.getText().toString().equals("") || accountNameView.getText().toString().equals(""))   {
                    Intent intent = new Intent(mContext, VerifyActivity.class);
                    startActivityForResult(intent, 1029);
                }
            }

            @Override
            public void onFailure( Object taskType, Object response) {
                setResult(1);
                progressDialog.dismiss();
                String msg = null;
                if (response != null) {
                    JSONObject jsonObj = (JSONObject) response;
                    msg = jsonObj.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext,getString( R.string.error_get_message_failed), msg);
            }
        });
    }

    private void initViews() {
        accountCodeView = (TextView) findViewById(R.id.tvAccountCodeForWorkBenchToolWalletBindAlipayInfo);
        accountNameView = (TextView) findViewById(R.id.tvAccountNameForWorkBenchToolWalletBindAlipayInfo);

        TextView modifyTextView = (TextView) findViewById(R.id.tvModifyForWorkBenchToolWalletBindAlipayInfo);
        modifyTextView.setOnClickListener(modifyClickListener);
    }

    /**
     * Always goes through VerifyActivity first; a successful verification comes back as 1029 and
     * opens the edit screen in onActivityResult.
     */
    View.OnClickListener modifyClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent intent = new Intent(mContext, VerifyActivity.class);
            intent.putExtra("mobile", mobile);
            startActivityForResult(intent, 1029);
        }
    };
}
