/*
 * Shows the confirmation screen for an order created for a buyer amount and lets the seller share
 * it. bindParam takes the order id and price from the launching intent. onCreate adds a
 * ShareFragment whose selections come back through onSelectedShareItem. Network share items go
 * through share4 and ShareManager, and saveShareInfo reports a completed share to the server.
 * Other items open the SMS composer or the product editor.
 */
package com.alneren.android.pynoo.controllers.workbench.main.tools.collection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareFragment;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.products.EditProductActivity;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.SystemUtil;

public class AmountSuccessActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback {

    public static String TAG = LogTagFactory.tagName(AmountSuccessActivity.class);

    /**
     * Progress dialog of the share in flight. It stays null until share4 first runs, which is why
     * onResume checks it. It is a field rather than a local so that both the share callback and
     * onResume can dismiss it.
     */
    MaterialDialog progressDialog;

    /**
     * bindParam overwrites both with the intent extras "id" and "price". These are the order id
     * and the trimmed amount text that InputAmountActivity passes.
     */
    private String orderId = "";
    private String price = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_success);

        if (null != getSupportActionBar()) {
            getSupportActionBar().setTitle(getString(R.string.title_for_buyer_amount));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The fragment's share items call back into this activity, so selections arrive in
        // onSelectedShareItem.
        setupShareFragment();
    }

    @Override
    protected void bindParam(Bundle savedInstanceState) {
        orderId = getIntent().getStringExtra("id");
        price = getIntent().getStringExtra("price");
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a share hands off to another app, this activity resumes after the user comes back.
        // Closing the dialog here keeps it from staying up if the share callback has not yet
        // fired.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow window, int shareItem) {
        Log.d(TAG, "selected item = " + shareItem);

        // Items 4, 5, 1 and 2 share through ShareManager, and 1006 and 1007 are handled locally.
        // Any other value does nothing.
        switch (shareItem) {
            case 4:
            case 5:
            case 1:
            case 2:
                share4(window, shareItem);
                break;
            case 1006://SMS
                Uri smsUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                // This is the same order page link that share4 builds: for order id 123 it is the
                // base URL followed by /order/123/.
                String orderDetailUrl = Constants.URL.BaseUrl + "/order/" + orderId + "/";
                sendIntent.putExtra("sms_body", String.format(getString(R.string.share_via_sms), price, orderDetailUrl));
                startActivity(sendIntent);
                break;
            case 1007://Edit Product
                Intent intent = new Intent(mContext, EditProductActivity.class);
                intent.putExtra("price", price);
                startActivityForResult(intent, 1015);
                break;
            default:
                break;
        }
    }

    /**
     * setup share fragment
     */
    @SuppressLint("CommitTransaction")
    private void setupShareFragment() {
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setShareCallback(this);

        Bundle data = new Bundle();
        // The offered items come from the workbench_collection_share_items array, passed to the
        // fragment under the "shareItems" key.
        data.putIntArray("shareItems", getResources().getIntArray(R.array.workbench_collection_share_items));
        shareFragment.setArguments(data);

        getSupportFragmentManager().beginTransaction().add(R.id.share_container, shareFragment).commit();
    }

    /**
     * share
     * @param shareTo sharedTo item
     */
    private void share4(final SharePopupWindow window, final int shareTo) {
        progressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.starting_share));

        Shop shop = Shop.getInstance(mContext);

        final ShareParams shareParams = new ShareParams();
        shareParams.shareURL    = Constants.URL.BaseUrl + "/order/" + orderId + "/";
        shareParams.title       = getString(R.string.text_chick_link);
        // For a price of "25" the content is text_price1, then 25, then text_yuan, with no
        // separators added.
        shareParams.content     = getString(R.string.text_price1) + price + getString(R.string.text_yuan);
        shareParams.imageURL    = shop.shopLogoPath;
        shareParams.shareType   = 1;
        shareParams.shareTo     = shareTo;
        shareParams.shareInfo   = String.valueOf(shop.shopId);
        shareParams.isQRCode    = false;

        ShareManager.getInstance().share(mContext, shareParams, new ShareManager.ShareManagerCallback() {
            @Override
            public void onShareComplete(int resultCode, Integer errorCode, String msg) {
                progressDialog.dismiss();
                // Result 0 is a completed share, and it alone triggers the server report; 1 and 2
                // only toast failure or cancellation. All three close the popup window when one
                // was passed, while any other code leaves it open. The progress dialog is always
                // dismissed first.
                switch (resultCode) {
                    case 0:
                        saveShareInfo(shareParams);
                        SystemUtil.showToast(mContext, R.string.share_completed);
                        if (null != window) {
                            window.dismiss();
                        }
                        break;
                    case 1:
                        SystemUtil.showToast(mContext, R.string.share_failed);
                        if (null != window) {
                            window.dismiss();
                        }
                        break;
                    case 2:
                        SystemUtil.showToast(mContext, R.string.share_canceled);
                        if (null != window) {
                            window.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * save share
     * @param params share param
     */
    private void saveShareInfo(ShareParams params) {
        // Reports the completed share to the server. Both outcomes show the same share_completed
        // toast, so a failed report is only visible in the log.
        APIPublicRequest.saveShareInfo(mContext, params, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object statusCode, Object response) {
                Log.e(TAG, "log to server failed");
                SystemUtil.showToast(mContext, R.string.share_completed);
            }

            @Override
            public void onSuccess(Object statusCode, Object response) {
                Log.d(TAG, "log to server success");
                SystemUtil.showToast(mContext, R.string.share_completed);
            }
        });
    }
}
