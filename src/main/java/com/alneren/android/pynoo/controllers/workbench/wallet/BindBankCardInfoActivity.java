/*
 * Shows the user's bound bank card (bank name, masked account number, masked holder name, city,
 * branch and bank logo), fetched from getBankCard_V2 when the screen is created. The raw account
 * number and holder name are kept in the views' tags while the visible text shows masked forms, so
 * the edit flow can pass on the real values. Tapping modify, or a fetch that leaves the bank,
 * account or name text empty, opens VerifyActivity with the stored mobile number. A child result
 * of 1029 then opens BindModifyBankCardInfoActivity prefilled from the views. A result of 1031
 * carries edited values back, refetches the card and passes 1031 up to this screen's caller.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class BindBankCardInfoActivity extends YCBaseFragmentActivity {
    /**
     * Tag for the Log.e calls in the masking loops.
     */
    public static String TAG = "BindBankCardInfoActivity";

    private TextView bankNameView; // 开户行
    private TextView accountCodeView; // 卡号
    private TextView accountNameView; // 开户人
    private TextView bankCityView; // 开户城市
    private TextView openBankView; // 开户网点
    private ImageView bankPicView; // 开户行logo
    /**
     * Mobile number handed to VerifyActivity; it stays empty unless bindParam finds a "mobile"
     * key.
     */
    private String mobile = ""; // 本人手机号码

    /**
     * ImageLoader singleton used for the bank logo; its running tasks are stopped in onStop.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts verification before any edit, with request code 1029, the same path taken when the
     * fetched card is incomplete.
     */
    private View.OnClickListener modifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext); // 收键盘
            Intent intent = new Intent(mContext, VerifyActivity.class);
            intent.putExtra("mobile", mobile);
            startActivityForResult(intent, 1029);
        }
    };
    /**
     * Bitmaps keyed by logo URL; a logo found here is set directly instead of being loaded through
     * imageLoader.
     */
    protected HashMap<String, Bitmap> bmpImages = new HashMap<>();

    /**
     * Copies the mobile number from the incoming bundle; a null bundle or a missing key leaves the
     * empty default.
     */
    @Override
    protected void bindParam(Bundle savedParams) {
        if (savedParams != null) {
            if (savedParams.containsKey("mobile")) {
                mobile = savedParams.getString("mobile");
            }
        }
    }

    /**
     * Branches on the result code the child returned, not on the request code, so any child
     * finishing with 1029 or 1031 takes these paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Prefills the edit screen from the views; the account code comes from the unmasked tag
        // and falls back to "" when no tag has been set yet, for example before the first fetch
        // has answered.
        if (resultCode == 1029) {
            Intent intent = new Intent(mContext, BindModifyBankCardInfoActivity.class);
            intent.putExtra("bank", bankNameView.getText().toString().trim());
            if (accountCodeView.getTag() != null) {
                intent.putExtra("accountcode", accountCodeView.getTag().toString().trim());
            } else {
                intent.putExtra("accountcode", "");
            }
            // The tag holds the holder name unmasked; the text shows it masked.
            intent.putExtra("accountname", accountNameView.getTag() != null ? accountNameView.getTag().toString().trim() : "");
            intent.putExtra("openbank", openBankView.getText().toString().trim());
            intent.putExtra("city", bankCityView.getText().toString().trim());
            startActivityForResult(intent, 1022);
        }
        // The 1031 result carries edited values in its extras, so data must be non-null here;
        // bank, city and branch are shown at once and the raw account code goes into the tag.
        if (resultCode == 1031) {
            Bundle extras = data.getExtras();
            String bname = extras.getString("bank");
            bankNameView.setText(bname);
            String accountcode = extras.getString("accountcode");
            accountCodeView.setTag(accountcode);
            bankCityView.setText(extras.getString("city"));
            openBankView.setText(extras.getString("openbank"));

            // Masking rule: every character becomes a star when there are four or fewer, otherwise
            // all but the last four do, e.g. "6222021234" gives "******1234".
            StringBuilder text = new StringBuilder();
            int len = accountcode.length();
            if (len <= 4) {
                for (int i = 0; i < accountcode.length(); i++) {
                    try {
                        text.append("*");
                    } catch (Exception e) {
                    }
                }
            } else {
                for (int i = 0; i < accountcode.length() - 4; i++) {
                    try {
                        text.append("*");
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                text.append(accountcode.substring(accountcode.length() - 4, accountcode.length()));
            }

            // The name is shown as received here; the loadBankCard call that follows redraws the
            // card fields from the server, masking the name and storing the raw name in the tag.
            accountNameView.setText(extras.getString("accountname"));
            loadBankCard();

            // Passes 1031 up so the caller learns the card was changed.
            if (resultCode == 1031) {
                setResult(1031, new Intent());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_bind_bank_cart);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();
        bindData();
    }

    @Override
    protected void onStop() {
        // Stops pending image loads once the screen is no longer visible, before the superclass
        // handles onStop.
        imageLoader.stop();
        super.onStop();
    }

    /**
     * Refetches the card after an edit, handling the response like bindData but leaving the city
     * and branch views untouched, so they keep the values just taken from the edit result.
     */
    private void loadBankCard() {
        //progress dialog
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIMemberRequest.getBankCard_V2(mContext, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onSuccess(Object paramObject1, Object paramObject2) {
                progressDialog.dismiss();
                // The second callback argument is cast to the response JSON; when it is null the
                // dialog is already gone and the views keep their current values.
                JSONObject jsonData = (JSONObject) paramObject2;
                if (jsonData == null) return;
                String bank_name = jsonData.optString("bank_name");
                String bank_id = jsonData.optString("bank_id");
                String name = jsonData.optString("name");

                if (!bank_name.equals("")) {
                    bankNameView.setText(bank_name);
                } else {
                    bankNameView.setText("");
                }

                // The raw id goes into the tag; in the text, ids of up to four characters become
                // all stars ("1234" gives "****") and longer ids show only their last four
                // characters ("6222021234" gives "1234").
                if (!bank_id.equals("")) {
                    accountCodeView.setTag(bank_id);
                    StringBuilder text = new StringBuilder();
                    int len = bank_id.length();
                    if (len <= 4) {
                        for (int i = 0; i < bank_id.length(); i++) {
                            try {
                                text.append("*");
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    } else {

                        text.append(bank_id.substring(bank_id.length() - 4, bank_id.length()));
                    }

                    accountCodeView.setText(text.toString());
                } else {
                    accountCodeView.setTag("");
                    accountCodeView.setText("");
                }

                // The tag keeps the full name, and the text replaces its first character with a
                // star, e.g. "Wang" gives "*ang" and a one-character name gives "*".
                accountNameView.setTag(name);
                if (!name.equals("")) {
                    name = "*" + name.substring(1, name.length());
                    accountNameView.setText(name);
                } else {
                    accountNameView.setText("");
                }

                // The logo is set only when bank_pic is non-empty and not just the base URL;
                // otherwise the previous image stays.
                if (jsonData.has("bank_pic")) {
                    String bank_pic = jsonData.optString("bank_pic");
                    if (!bank_pic.equals("") && !bank_pic.equals(Constants.URL.BaseUrl)) {
                        if (bmpImages.containsKey(bank_pic)) {
                            Bitmap mimage = bmpImages.get(bank_pic);
                            bankPicView.setImageBitmap(mimage);
                        } else {
                            imageLoader.displayImage(bank_pic, bankPicView);
                        }
                    }
                }

                //判断是否绑定了银行卡，如果没有，则跳转绑定页面
                if (bankNameView.getText().toString().equals("") || accountCodeView.getText().toString().equals("") || accountNameView.getText().toString().equals("")) {
                    // Reached when any of the three texts is empty, for example when no bank_id
                    // came back, so the user is sent to verify and bind a card just as the modify
                    // button does.
                    SystemUtil.hideKeyboard(mContext); // 收键盘
                    Intent intent = new Intent(mContext, VerifyActivity.class);
                    intent.putExtra("mobile", mobile);
                    startActivityForResult(intent, 1029);
                }
            }

            @Override
            public void onFailure(Object paramObject1, Object paramObject2) {
                // Result 1 is set for the caller, and the server's "message", if a body was given,
                // is shown in a dialog; without a body the message stays null.
                setResult(1);
                progressDialog.dismiss();
                String error = null;
                if (paramObject2 != null) {
                    error = ((JSONObject) paramObject2).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), error);
            }
        });
    }

    /**
     * The modify label is the only view here that gets a listener; the rest only receive data.
     */
    private void initViews() {
        bankNameView = (TextView) findViewById(R.id.tvBankForWorkBenchToolWalletBindBankCardInfo);
        accountCodeView = (TextView) findViewById(R.id.tvAccountCodeForWorkBenchToolWalletBindBankCardInfo);
        accountNameView = (TextView) findViewById(R.id.tvAccountNameForWorkBenchToolWalletBindBankCardInfo);
        TextView modifyView = (TextView) findViewById(R.id.tvModifyForWorkBenchToolWalletBindBankCardInfo);
        bankPicView = (ImageView) findViewById(R.id.ivBandPicForWorkBenchToolWalletBindBankCardInfo);
        openBankView = (TextView) findViewById(R.id.tvOpenBankForWorkBenchToolWalletBindBankCardInfo);
        bankCityView = (TextView) findViewById(R.id.tvBankCityForWorkBenchToolWalletBindBankCardInfo);

        modifyView.setOnClickListener(modifyClickListener);
    }

    /**
     * First fetch on create; it fills all six fields, taking city and branch from open_bank_city
     * and open_bank_name, and optString turns any missing key into "".
     */
    private void bindData() {
        //progress dialog
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIMemberRequest.getBankCard_V2(mContext, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onSuccess(Object paramObject1, Object paramObject2) {
                progressDialog.dismiss();
                JSONObject jsonData = (JSONObject) paramObject2;
                if (jsonData == null) return;

                String bank_name = jsonData.optString("bank_name");
                String bank_id = jsonData.optString("bank_id");
                String name = jsonData.optString("name");

                String open_bank_name = jsonData.optString("open_bank_name");
                String open_bank_city = jsonData.optString("open_bank_city");

                if (!bank_name.equals("")) {
                    bankNameView.setText(bank_name);
                } else {
                    bankNameView.setText("");
                }

                if (!open_bank_city.equals("")) {
                    bankCityView.setText(open_bank_city);
                } else {
                    bankCityView.setText("");
                }

                if (!open_bank_name.equals("")) {
                    openBankView.setText(open_bank_name);
                } else {
                    openBankView.setText("");
                }

                // Same masking as in loadBankCard; an empty id also clears the tag, so a later
                // edit sends an empty account code.
                if (!bank_id.equals("")) {
                    accountCodeView.setTag(bank_id);
                    StringBuilder text = new StringBuilder();
                    int len = bank_id.length();
                    if (len <= 4) {
                        for (int i = 0; i < bank_id.length(); i++) {
                            try {
                                text.append("*");
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    } else {

                        text.append(bank_id.substring(bank_id.length() - 4, bank_id.length()));
                    }

                    accountCodeView.setText(text.toString());
                } else {
                    accountCodeView.setTag("");
                    accountCodeView.setText("");
                }

                accountNameView.setTag(name);
                if (!name.equals("")) {
                    name = "*" + name.substring(1, name.length());
                    accountNameView.setText(name);
                } else {
                    accountNameView.setText("");
                }

                if (jsonData.has("bank_pic")) {
                    String bank_pic = jsonData.optString("bank_pic");
                    if (!bank_pic.equals("") && !bank_pic.equals(Constants.URL.BaseUrl)) {
                        if (bmpImages.containsKey(bank_pic)) {
                            Bitmap mimage = bmpImages.get(bank_pic);
                            bankPicView.setImageBitmap(mimage);
                        } else {
                            imageLoader.displayImage(bank_pic, bankPicView);
                        }
                    }
                }

                //判断是否绑定了银行卡，如果没有，则跳转绑定页面
                if (bankNameView.getText().toString().equals("") || accountCodeView.getText().toString().equals("") || accountNameView.getText().toString().equals("")) {
                    // The check reads the masked texts, so any non-empty id or name always gives
                    // non-empty text and skips this jump.
                    SystemUtil.hideKeyboard(mContext); // 收键盘
                    Intent intent = new Intent(mContext, VerifyActivity.class);
                    intent.putExtra("mobile", mobile);
                    startActivityForResult(intent, 1029);
                }
            }

            @Override
            public void onFailure(Object paramObject1, Object paramObject2) {
                // Same failure handling as in loadBankCard: result 1 for the caller and a dialog
                // with the server message.
                setResult(1);
                progressDialog.dismiss();
                String error = null;
                if (paramObject2 != null) {
                    error = ((JSONObject) paramObject2).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), error);
            }
        });
    }
}
