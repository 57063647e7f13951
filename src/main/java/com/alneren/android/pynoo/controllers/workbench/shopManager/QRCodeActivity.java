/*
 * Shows a shop's name, URL, logo and QR code image from a server request, and offers sharing or
 * saving that image through an options-menu popup. onCreate binds the views first and then starts
 * two independent requests. One fills the screen and stores the QR image URL. The other caches
 * shop details that are used as share text. Popup choices arrive in onSelectedShareItem, which
 * either hands off to ShareManager behind a progress dialog, opens ShareToWeiboActivity, or saves
 * the displayed bitmap. buildShareParams reads fields the requests fill, so a share made before
 * they return carries a null image URL or empty content.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiShopBaseRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.ImageUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class QRCodeActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback {

    public static String TAG = QRCodeActivity.class.getSimpleName();

    /**
     * This is the window's root view, used as the anchor when the share popup is shown.
     */
    private View decorView;
    /**
     * This holds this same activity, so the callbacks can check isFinishing without qualifying
     * this.
     */
    private Activity activity;
    /**
     * This stays null until the QR request succeeds and is sent as the share image URL.
     */
    private String qrCodeUrl;
    /**
     * This is the first element of the doViewShopBase response, and it stays null if that request
     * fails or has not yet returned.
     */
    private JSONObject shopInfo;

    //shop
    private ImageView shopLogoView;
    private TextView shopNameView;
    private TextView shopUrlView;

    //share
    private MaterialDialog progressDialog;

    //QR
    private ImageView qrCodeView;

    private void bindData() {
        // The two requests have no ordering between them, and each callback writes only its own
        // fields.
        ApiShopBaseRequest.doCreateQRCode(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object responseObject) {
                // The response is cast to JSONArray, and only element 0 is read. An empty array
                // gives null and returns early, leaving the views as the layout set them.
                JSONArray jsonArray = (JSONArray) responseObject;
                JSONObject data = jsonArray.optJSONObject(0);
                if (data == null) return;
                shopNameView.setText(data.optString("shop_name"));
                shopUrlView.setText(data.optString("shopurl"));
                ImageLoader.getInstance().displayImage(data.optString("shoppic"), shopLogoView);
                ImageLoader.getInstance().displayImage(data.optString("qrcode"), qrCodeView);
                // The same URL that fills qrCodeView is kept so that later shares point at the
                // image the user sees.
                qrCodeUrl = data.optString("qrcode");
            }

            @Override
            public void onFailure(Object tag, Object responseObject) {
                JSONObject data = (JSONObject) responseObject;
                String msg = null;
                if (data != null) {
                    msg = data.optString("message");
                }
                // The error dialog is skipped while the activity is closing. msg stays null when
                // the failure carries no JSON body.
                if (!activity.isFinishing()) {
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
                }
            }
        });

        ApiShopBaseRequest.doViewShopBase(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object responseObject) {
                // A null response leaves shopInfo null, and the empty onFailure does the same. In
                // both cases buildShareParams falls back to empty content.
                if (responseObject == null) return;
                JSONArray jsonArray = (JSONArray) responseObject;
                shopInfo = jsonArray.optJSONObject(0);
            }

            @Override
            public void onFailure(Object tag, Object responseObject) {

            }
        });
    }

    @Override
    protected void bindParam(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views and before bindData's
        // callbacks write to them.
        setContentView(R.layout.activity_qrcode);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_qrcode));
        }
        initViews();
        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qrcode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.qrcode_share) {
            // The popup's share items and action items come from two int arrays. The ids those
            // arrays hold are the values onSelectedShareItem switches on.
            SharePopupWindow sharePopupWindow = new SharePopupWindow(mContext,
                    getString(R.string.share_share_shop_code_title),
                    getResources().getIntArray(R.array.workbench_megagame_share_items),
                    getResources().getIntArray(R.array.workbench_megagame_action_items),
                    QRCodeActivity.this);
            // decorView is set in initViews, which onCreate runs before any menu can be used.
            sharePopupWindow.show(decorView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user returns from an external share screen, this closes the progress dialog
        // shareWith opened. It covers result codes that the share callback's switch does not
        // handle.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow sharePopupWindow, int itemId) {
        // Ids 1, 2, 4 and 5 go through shareWith. Id 3 opens ShareToWeiboActivity, and 1009 saves
        // the QR bitmap. Any other id does nothing and leaves the popup open.
        switch (itemId) {
            case 1:
            case 2: {
                shareWith(sharePopupWindow, itemId);
                break;
            }
            case 3: {
                Intent it = new Intent(mContext, ShareToWeiboActivity.class);
                it.putExtra("shareParams", buildShareParams(itemId));
                startActivityForResult(it, 1105);
                sharePopupWindow.dismiss();
                break;
            }
            case 4:
            case 5: {
                shareWith(sharePopupWindow, itemId);
                break;
            }
            case 1009: {
                // save the QR code image to the gallery
                if (qrCodeView != null && qrCodeView.getDrawable() != null) {
                    try {
                        ImageUtil.saveImageToGallery(mContext, ((BitmapDrawable) qrCodeView.getDrawable()).getBitmap());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                    SystemUtil.showToast(mContext, getString(R.string.text_save_qrcode));
                }
                sharePopupWindow.dismiss();
                break;
            }
        }
    }

    private void initViews() {
        activity = this;
        decorView = this.getWindow().getDecorView();
        shopLogoView = (ImageView) findViewById(R.id.ivShopLogoForShopQRCode);
        shopNameView = (TextView) findViewById(R.id.tvShopNameForShopQRCode);
        shopUrlView = (TextView) findViewById(R.id.tvShopUrlForShopQRCode);
        qrCodeView = (ImageView) findViewById(R.id.ivShopQRCodeForShopQRCode);
    }

    private void shareWith(final SharePopupWindow sharePopupWindow, final int shareTo) {
        // The dialog is kept in a field so that both the share callback and onResume can dismiss
        // it.
        progressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.starting_share));
        sharePopupWindow.dismiss();
        // Params are built at tap time, so they reflect whatever qrCodeUrl and shopInfo hold at
        // that moment.
        final ShareParams sharePara = buildShareParams(shareTo);
        ShareManager sm = ShareManager.getInstance();
        sm.share(mContext, sharePara, new ShareManager.ShareManagerCallback() {
            @Override
            public void onShareComplete(int errCode, Integer status, String message) {
                // 0: completed, 1: failed, 2: canceled
                switch (errCode) {
                    case 0: {
                        // After a completed share, it is recorded on the server. Both outcomes
                        // show the same "completed" toast, so a failed record is invisible to the
                        // user.
                        APIPublicRequest.saveShareInfo(mContext, sharePara, new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onSuccess(Object tag, Object responseObject) {
                                SystemUtil.showToast(mContext, R.string.share_completed);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onFailure(Object tag, Object responseObject) {
                                SystemUtil.showToast(mContext, R.string.share_completed);
                                progressDialog.dismiss();
                            }
                        });
                        break;
                    }
                    case 1: {
                        SystemUtil.showToast(mContext, R.string.share_failed);
                        progressDialog.dismiss();
                        break;
                    }
                    case 2: {
                        SystemUtil.showToast(mContext, R.string.share_canceled);
                        progressDialog.dismiss();
                        break;
                    }
                }
            }
        });
    }

    private ShareParams buildShareParams(int shareTo) {
        Shop shop = Shop.getInstance(mContext);
        ShareParams sharePara = new ShareParams();
        // The link is BaseUrl, a slash and the shop id. For example, shopId 42 yields BaseUrl +
        // "/42".
        sharePara.shareURL = Constants.URL.BaseUrl + "/" + Shop.getInstance(mContext).shopId;
        sharePara.title = shop.shopName;
        // Content uses the cached shop description when available, and otherwise an empty string.
        sharePara.content = shopInfo != null ? shopInfo.optString("shopinfo") : "";
        sharePara.imageURL = qrCodeUrl;
        sharePara.shareType = 1;
        sharePara.shareTo = shareTo;
        // Concatenating with "" turns shopId into its string form for shareInfo.
        sharePara.shareInfo = "" + shop.shopId;
        sharePara.isQRCode = true;
        return sharePara;
    }
}
