/*
 * Shows the screen reached after a product's info is modified: it loads the product named by the
 * "id" extra, offers share and preview actions through an embedded ShareFragment, and lets the
 * user go back to editing or jump to the main tabs. bindData fills the product field, which
 * shareProduct and buildShareParams read later, so a share picked before the load finishes uses
 * the empty SProduct the field starts with. Share choices arrive in onSelectedShareItem. Direct
 * shares go through ShareManager, and only a successful one is recorded by recordShare. A back
 * press sets result 1034 and a failed load sets result 1.
 */
package com.alneren.android.pynoo.controllers.workbench.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareFragment;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.SProduct;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiProducts;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyInfoSuccessActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback {

    /**
     * Empty until bindParam finds an "id" extra; it is sent as-is to the products API and put into
     * the preview URL.
     */
    private String productId = "";
    /**
     * Share progress dialog, kept in a field so both the share callback and onResume can dismiss
     * it.
     */
    MaterialDialog progressDialog;

    /**
     * Replaced only when the info request succeeds with a non-empty array; until then it is the
     * default-constructed SProduct.
     */
    SProduct product = new SProduct();

    /**
     * Builds share parameters from the loaded product and the current shop, shows a progress
     * dialog and passes them to ShareManager; shareTo is the item code from onSelectedShareItem,
     * one of 1, 2, 4 or 5.
     */
    private void shareProduct(final int shareTo) {
        final Shop shop = Shop.getInstance(mContext);

        progressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.starting_share));

        ShareParams shareParams = new ShareParams();
        shareParams.shareURL = product.getProduct_url();
        shareParams.title = shop.shopName;
        shareParams.content = product.getName();
        if (product.getProduct_pic().size() != 0) {
            // Uses the first picture with every "small" in its URL replaced by "middle", so
            // .../small/a.jpg becomes .../middle/a.jpg; buildShareParams keeps the URL unchanged.
            String pic = product.getProduct_pic().get(0).getPic().replace("small", "middle");
            shareParams.imageURL = pic;
        } else {
            shareParams.imageURL = null;
        }
        shareParams.shareType = 2;
        shareParams.shareTo = shareTo;
        shareParams.shareInfo = String.valueOf(product.getProduct_id());
        shareParams.isQRCode = false;
        // Final copy so the anonymous callback can hand the same parameters to recordShare.
        final ShareParams finalShareParams = shareParams;

        com.alneren.android.pynoo.components.share.ShareManager.getInstance().share(mContext, shareParams, new com.alneren.android.pynoo.components.share.ShareManager.ShareManagerCallback() {
            @Override
            public void onShareComplete(int shareResponseCode, Integer shareTo, String responseMessage) {
                progressDialog.dismiss();
                // 0: success, 1: failed, 2: canceled
                switch (shareResponseCode) {
                    case 0:
                        // Only a success is recorded with the server; failure and cancel just show
                        // a toast, and any other code is ignored.
                        recordShare(finalShareParams);
                        break;
                    case 1:
                        SystemUtil.showToast(mContext, R.string.share_failed);
                        break;
                    case 2:
                        SystemUtil.showToast(mContext, R.string.share_canceled);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Requests the product by productId under a progress dialog. On success it parses the first
     * element of the returned JSON array into product. On failure it sets result 1 and shows the
     * server's "message" text in an error dialog. Nothing on screen is refreshed here; the data is
     * only read by later share actions.
     */
    private void bindData() {
        final MaterialDialog loadingDialog = SystemUtil.showMtrlProgress(mContext);
        ApiProducts.getProductsInfo(mContext, productId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object response) {
                if (loadingDialog != null) loadingDialog.dismiss();
                JSONArray data = (JSONArray) response;
                JSONObject json = data.optJSONObject(0);
                // An empty array leaves product at its previous value.
                if (json == null) return;
                product = ICGson.getInstance().fromJson(json.toString(), SProduct.class);
            }

            @Override
            public void onFailure(Object request, Object response) {
                if (loadingDialog != null) loadingDialog.dismiss();
                setResult(1);
                JSONObject data = (JSONObject) response;
                String errorMessage = null;
                // errorMessage stays null when the failure carries no JSON body.
                if (data != null) errorMessage = data.optString("message");
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMessage);
            }
        });
    }

    @Override
    protected void bindParam(Bundle bundle) {
        // Without an "id" extra productId stays empty.
        if(bundle != null && bundle.containsKey("id")){
            this.productId = bundle.getString("id");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info_success);
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.title_activity_modify_info_success));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        // The load is asynchronous, so the screen and its share items are usable before product is
        // filled.
        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.modify_info_success, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports 1034 to the caller; the default handling that follows then finishes the
            // activity.
            setResult(1034);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tvBackFirstPageForModifyProductSuccess) {
            Intent it = new Intent(mContext, MainTabActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so the main tab screen
            // starts as the only one left.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a share progress dialog that is still open when the user returns, for example
        // from another app's share screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow popupWindow, int shareType) {
        // Codes 1, 2, 4 and 5 share directly through ShareManager, 3 opens the Weibo share screen
        // with prebuilt parameters, and 1003 opens a web preview; any other code does nothing.
        switch (shareType) {
            case 1:
            case 2:
            case 4:
            case 5:
                shareProduct(shareType);
                break;
            case 3:
                Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
                intent.putExtra("shareParams", buildShareParams(shareType));
                startActivityForResult(intent, 1105);
                break;
            case 1003:
                Intent itPreview = new Intent();
                itPreview.setClass(mContext, PreviewActivity.class);
                // The preview URL is BaseUrl + "/goods/" + id + "/", so id 42 gives
                // BaseUrl/goods/42/.
                itPreview.putExtra("url", Constants.URL.BaseUrl + "/goods/" + this.productId + "/");
                startActivityForResult(itPreview, 1035);
                break;
            default:
                break;
        }
    }


    private void initViews() {

        TextView tvGoon = (TextView) findViewById(R.id.tvGoonForProductModifyInfoSuccessAC);
        tvGoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens EditProductActivity with no extras and closes this screen.
                Intent itGoon = new Intent();
                itGoon.setClass(mContext, EditProductActivity.class);
                startActivity(itGoon);
                finish();
            }
        });

        // The share fragment gets its share and action item codes from two resource arrays and
        // this activity as its share callback, whose method is onSelectedShareItem.
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setShareCallback(this);
        Bundle bundle = new Bundle();
        bundle.putIntArray("shareItems", getResources().getIntArray(R.array.workbench_product_modify_success_share_items));
        bundle.putIntArray("actionItems", getResources().getIntArray(R.array.workbench_product_modify_success_action_items));
        shareFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.share_product_container, shareFragment).commit();

    }

    /**
     * Has the same fields as shareProduct but keeps the first picture URL as-is and shows no
     * dialog; its result goes to the Weibo screen as the "shareParams" extra.
     */
    private ShareParams buildShareParams (int shareType) {
        Shop shop = Shop.getInstance(mContext);
        ShareParams shareParams = new ShareParams();
        shareParams.shareURL = product.getProduct_url();
        shareParams.title = shop.shopName;
        shareParams.content = product.getName();
        if (product.getProduct_pic().size() != 0) {
            shareParams.imageURL = product.getProduct_pic().get(0).getPic();
        }else{
            shareParams.imageURL = null;
        }
        shareParams.shareType = 2;
        shareParams.shareTo = shareType;
        shareParams.shareInfo = String.valueOf(product.getProduct_id());
        shareParams.isQRCode = false;
        return shareParams;
    }

    /**
     * @brief Call the API to record this product shared.
     * */
    private void recordShare(ShareParams shareParams) {
        // Both outcomes show the same share-completed toast, so the user sees no difference when
        // recording fails.
        APIPublicRequest.saveShareInfo(mContext, shareParams, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object o, Object result) {
                SystemUtil.showToast(mContext,R.string.share_completed);
            }

            @Override
            public void onFailure(Object o, Object error) {
                SystemUtil.showToast(mContext,R.string.share_completed);
            }
        });
    }
}
