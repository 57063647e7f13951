/*
 * Collects a refund or return request for one order: it loads the order's products into a
 * checkable list, lets the user pick a reason, type a description and attach up to three cropped
 * pictures, then submits. The launch bundle sets the order id, the request type ("3" or "4") and a
 * seller flag; the seller flag decides which product API is queried and which submit chain runs.
 * Pictures flow from camera or gallery through CropImageActivity back into onActivityResult, which
 * fills picPaths, picNameToPath and bmpImages. On submit, picture files are uploaded first when
 * any were attached, the server's returned names go into uploadedPicNames, and only then is the
 * refund request sent. One progress dialog is passed down the whole chain and dismissed by
 * whichever callback ends it.
 */
package com.alneren.android.pynoo.controllers.usercenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.crop.CropImageActivity;
import com.alneren.android.pynoo.models.SourceCenterRefundProduct;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiRefund;
import com.alneren.android.pynoo.service.ApiShopRefundRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.PictureUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundApplyActivity extends YCBaseFragmentActivity {

    private Spinner reasonSpinner;
    private LinearLayout productListContainer;
    private LinearLayout productListLayout;
    private EditText descEditText;
    private LinearLayout picContainer;
    private TextView descTitleView;
    private TextView reasonTitleView;

    /**
     * Compared with "3" and "4" in bindData and bindReasons; the empty default gets the
     * return-style reason list.
     */
    private String refundType = "";
    private String orderId = "";
    /**
     * Empty means the buyer flow. bindData loads the shop list only for "1" or "2", while the
     * submit handler takes the seller path for any non-empty value.
     */
    private String sellerApply = "";

    /**
     * Spinner position of the chosen reason; position 0 is the prompt entry, which submit rejects.
     */
    private int reasonIndex = 0;
    private int picCount;

    /**
     * Filled from the checked rows on each seller-path submit and sent whole to the shop refund
     * API.
     */
    private ArrayList<SourceCenterRefundProduct> selectedProducts = new ArrayList<SourceCenterRefundProduct>();
    /**
     * Keyed by the image view's tag (timestamp plus ".jpg"); its size is the picture count checked
     * against the limit of three.
     */
    protected HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    private ArrayList<String> reasonList = new ArrayList<>();

    private long captureTime;
    /**
     * Cropped file paths in the order they arrived; their index becomes the upload key suffix.
     */
    private List<String> picPaths = new ArrayList<>();
    /**
     * Only its size is read here, to decide whether an upload is needed before submitting.
     */
    private HashMap<String, String> picNameToPath = new HashMap<>();
    /**
     * Kept as a field, so keys put on an earlier submit stay in it, and the same index on a later
     * submit overwrites its file.
     */
    JSONObject picParams = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_apply);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_refund_apply));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindViews();
        // bindViews must run first because bindData writes to the title views and the spinner it
        // looks up.
        bindData();
    }

    @Override
    protected void bindParam(Bundle bundle) {
        // Each value keeps its empty-string default when its key is absent, so the equals checks
        // in bindData have a string to compare.
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                orderId = bundle.getString("id");
            }

            if (bundle.containsKey("isSellerApply")) {
                sellerApply = bundle.getString("isSellerApply");
            }

            if (bundle.containsKey("mtype")) {
                refundType = bundle.getString("mtype");
            }
        }
    }

    private void bindData() {
        // Type "4" also relabels the description and reason headings, but only when an action bar
        // exists.
        if (refundType.equals("3")) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.title_activity_refund_apply));
            }
        } else if (refundType.equals("4")) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.title_activity_return_apply));
                descTitleView.setText("退货说明");
                reasonTitleView.setText("退货申请");
            }
        }

        // The reason list is built before any product request, so the spinner is usable while
        // products load.
        bindReasons();

        // Seller values "1" and "2" query the shop product API; anything else, including empty,
        // queries the buyer API and clears the description.
        if (sellerApply.equals("2") || sellerApply.equals("1")) {
            this.loadShopProductList();
        } else {
            descEditText.setText("");
            this.loadProductList();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 5 is the gallery pick started from the add-picture dialog; the chosen image is
        // handed on to cropping.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            if (data != null) {
                String mPicPath = null;
                Uri mImageUri = data.getData();

                // A URI with an authority is a content URI, so its file path is read from the
                // MediaStore DATA column; one without, such as a file URI, gives its path
                // directly.
                if (!TextUtils.isEmpty(mImageUri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(mImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (null == cursor) {
                        SystemUtil.showToast(mContext, getString(R.string.toast_picture_not_find));
                        return;
                    }
                    // Only the first row is read; the query targets a single image URI.
                    cursor.moveToFirst();
                    mPicPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                } else {
                    mPicPath = data.getData().getPath();
                }

                Intent cropIntent = new Intent(mContext, CropImageActivity.class);
                cropIntent.putExtra("path", mPicPath);
                cropIntent.putExtra("isLongRect", false);
                cropIntent.putExtra("width", 600);
                cropIntent.putExtra("height", 600);
                // The crop output path comes from captureTime, set when the picker was opened, so
                // camera and gallery crops both write to a timestamped file.
                cropIntent.putExtra("mPicPath", PictureUtil.getImageUri(captureTime).getPath());

                // Request 7 brings the cropped file back to the branch below.
                startActivityForResult(cropIntent, 7);
            }
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            // from crop image activity
            if (data != null) {
                // picCount and picPaths are updated before the decode check, so a path is kept
                // even when decoding yields null and no thumbnail is shown.
                picCount++;
                String path = data.getStringExtra("path");
                picPaths.add(path);
                Log.i("TAG", "截取到的图片路径是 = " + path);
                // Decodes at full size; the crop request above asks for 600 by 600, which bounds
                // the bitmap.
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp == null) {
                    return;
                }

                ImageView currentImageView = new ImageView(mContext);
                currentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                currentImageView.setImageBitmap(bmp);
                // The tag is 14 digits of local time to the second plus ".jpg"; it keys both
                // bmpImages and picNameToPath.
                String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                currentImageView.setTag(time + ".jpg");
                picNameToPath.put(time + ".jpg", path);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(200, 200);
                llp.setMargins(10, 10, 10, 10);
                // Inserting at childCount - 1 places each thumbnail before the container's last
                // child, keeping that child at the end.
                picContainer.addView(currentImageView, picContainer.getChildCount() - 1, llp);

                // Two crops finishing within the same second get the same tag; the earlier bitmap
                // is then dropped from the map and recycled so the new one replaces it.
                if (bmpImages.containsKey(currentImageView.getTag().toString())) {
                    Bitmap oldBitmap = bmpImages.get(currentImageView.getTag().toString());
                    try {
                        bmpImages.remove(currentImageView.getTag().toString());
                    } catch (Exception e) {
                        Log.e("err", e.getMessage());
                    } finally {
                        oldBitmap.recycle();
                    }
                }

                if (bmpImages != null) {
                    bmpImages.put(currentImageView.getTag().toString(), bmp);
                    // At three pictures the child at index 3 is removed, which matches the limit
                    // check in addPicListener.
                    if (bmpImages.size() == 3) {
                        picContainer.removeViewAt(bmpImages.size());
                    }
                }
            }
        } else if (requestCode == 1004) {
            // Request 1004 is the camera capture; the photo was written to the captureTime path,
            // so that same path is both the crop input and output.
            if (resultCode == RESULT_OK) {
                Intent cropIntent = new Intent(mContext, CropImageActivity.class);
                cropIntent.putExtra("path", PictureUtil.getImageUri(captureTime).getPath());
                cropIntent.putExtra("isLongRect", false);
                cropIntent.putExtra("width", 600);
                cropIntent.putExtra("height", 600);
                cropIntent.putExtra("mPicPath", PictureUtil.getImageUri(captureTime).getPath());

                startActivityForResult(cropIntent, 7);
            }
        } else if (requestCode == 1033) {
            // The returned "pics" list holds the tags of pictures to keep; every other thumbnail
            // is removed and its bitmap recycled.
            ArrayList<String> selectedStrings = data.getExtras().getStringArrayList("pics");
            // The bound stops before the last child, so that child is never checked or removed.
            for (int i = 0; i < picContainer.getChildCount() - 1; i++) {
                try {
                    if (!(selectedStrings.contains(picContainer.getChildAt(i).getTag().toString()))) {
                        ImageView mImageView = (ImageView) picContainer.getChildAt(i);
                        if (bmpImages.containsKey(mImageView.getTag().toString())) {
                            mImageView.setImageBitmap(null);
                            Bitmap bmp = bmpImages.get(mImageView.getTag().toString());
                            bmpImages.remove(mImageView.getTag().toString());
                            bmp.recycle();
                        }
                        // Removing shifts later children left, so i is stepped back to examine the
                        // child that moved into slot i. Example: children A, B, C, last; dropping
                        // A at i=0 makes B index 0, and i-- lets the loop recheck index 0.
                        picContainer.removeViewAt(i);
                        i--;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void bindReasons() {
        // Cleared first so rebinding never appends a second set of five entries.
        reasonList.clear();
        // Both lists start with a prompt entry at index 0 and end with the same "other" string;
        // only type "3" gets the refund wording.
        if (refundType.equals("3")) {
            reasonList.add(getString(R.string.text_choice_refund_reason));
            reasonList.add(getString(R.string.text_not_goods));
            reasonList.add(getString(R.string.text_negotiation_of_refund));
            reasonList.add(getString(R.string.text_not_send_for_regulations_time));
            reasonList.add(getString(R.string.text_other));
        } else {
            reasonList.add(getString(R.string.text_choice_back_goods_reason));
            reasonList.add(getString(R.string.text_back_goods_not_goods));
            reasonList.add(getString(R.string.text_back_goods_negotiation_of_refund));
            reasonList.add(getString(R.string.text_back_goods_not_send_for_regulations_time));
            reasonList.add(getString(R.string.text_other));
        }
        // The adapter wraps reasonList directly, so submitRefund can read the chosen text by
        // reasonIndex.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, reasonList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(adapter);
    }

    private void bindViews() {
        reasonSpinner = (Spinner) findViewById(R.id.sprReasonForPurchaseOrderRefund);
        productListContainer = (LinearLayout) findViewById(R.id.llProductListForPurchaseOrderRefund);
        productListLayout = (LinearLayout) findViewById(R.id.llProductList1ForPurchaseOrderRefund);
        descEditText = (EditText) findViewById(R.id.etDescForPurchaseOrderRefund);
        picContainer = (LinearLayout) findViewById(R.id.llCredentialPicListForPurchaseOrderRefund);
        ImageView addPicView = (ImageView) findViewById(R.id.ivAppendCredentialPicForPurchaseOrderRefund);
        TextView commitView = (TextView) findViewById(R.id.tvCommitForPurchaseOrderRefund);
        descTitleView = (TextView) findViewById(R.id.tvDescForPurchaseOrderRefund);
        reasonTitleView = (TextView) findViewById(R.id.tvReasonForPurchaseOrderRefund);

        // The listener fields are assigned in their declarations when the activity is constructed,
        // so they are set before this runs.
        reasonSpinner.setOnItemSelectedListener(itemSelectedListener);
        addPicView.setOnClickListener(addPicListener);
        commitView.setOnClickListener(submitListener);
    }


    //初始化退款产品信息
    private void loadProductList() {
        // Shown before the request and dismissed in both callbacks; the null checks cover a
        // progress helper that returns null.
        final Dialog progressDialog = SystemUtil.showMtrlProgress(mContext);

        ApiRefund.getProductNameByOrderID(mContext, orderId, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object errMsg, Object method) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // RESULT_FIRST_USER tells the caller the screen failed; the dialog text comes from
                // the error object's "message" field.
                RefundApplyActivity.this.setResult(RESULT_FIRST_USER);

                String message = null;
                if (method != null) {
                    message = ((JSONObject) method).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object result, Object method) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // An empty array makes optJSONObject(0) null, so nothing is shown and the product
                // container stays in its initial state.
                JSONObject refundProduct = (JSONObject) ((JSONArray) method).optJSONObject(0);

                if (null == refundProduct) {
                    return;
                }

                // The whole array is parsed by Gson into SourceCenterRefundProduct objects, one
                // row per element.
                List<SourceCenterRefundProduct> products = (List<SourceCenterRefundProduct>) ICGson.getInstance().fromJson(method.toString(), new TypeToken<List<SourceCenterRefundProduct>>() {
                }.getType());

                for (int k = 0; k < products.size(); k++) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view = inflater.inflate(R.layout.self_vw_purchaseorder_refund_productlist_item, null);

                    // The product is stored as the row's tag; the submit code reads it back from
                    // each child of productListLayout.
                    view.setTag(products.get(k));

                    TextView nameView1 = (TextView) view.findViewById(R.id.tvProductNameForPurchaseOrderRefundProductListItem);
                    nameView1.setText(products.get(k).getName());

                    TextView priceView1 = (TextView) view.findViewById(R.id.tvProductPriceForPurchaseOrderRefundProductListItem);
                    priceView1.setText("￥" + products.get(k).getPrice());

                    view.findViewById(R.id.cbxChosedForPurchaseOrderRefundProductListItem);

                    //显示产品图片
                    ImageView imageView = (ImageView) view.findViewById(R.id.ivProductPicForPurchaseOrderRefundProductListItem);
                    ImageLoader.getInstance().displayImage(products.get(k).getPic(), imageView);


                    TextView line = (TextView) view.findViewById(R.id.tvLineForPurchaseOrderRefundProductListItem);
                    // The divider is hidden on the last row only. Example: three products show
                    // dividers under rows 0 and 1.
                    if (k == products.size() - 1) {
                        line.setVisibility(View.GONE);
                    } else {
                        line.setVisibility(View.VISIBLE);
                    }

                    // The container is revealed only when at least one row is added.
                    productListContainer.setVisibility(View.VISIBLE);

                    productListLayout.addView(view);
                }

            }
        });
    }

    //初始化卖家产品信息
    private void loadShopProductList() {
        // Same flow as loadProductList but against the shop refund API; rows use the same layout
        // and tags, so submit code reads both lists alike.
        final Dialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        ApiShopRefundRequest.getProductNameByOrderID(mContext, orderId, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object errMsg, Object method) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                RefundApplyActivity.this.setResult(RESULT_FIRST_USER);

                String message = null;
                if (method != null) {
                    message = ((JSONObject) method).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object result, Object method) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // An empty result array leaves the list empty, and the seller submit then sends no
                // products.
                JSONObject refundProduct = (JSONObject) ((JSONArray) method).optJSONObject(0);

                if (null == refundProduct) {
                    return;
                }

                List<SourceCenterRefundProduct> products = (List<SourceCenterRefundProduct>) ICGson.getInstance().fromJson(method.toString(), new TypeToken<List<SourceCenterRefundProduct>>() {
                }.getType());

                for (int k = 0; k < products.size(); k++) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view = inflater.inflate(R.layout.self_vw_purchaseorder_refund_productlist_item, null);

                    view.setTag(products.get(k));

                    //显示产品名称
                    TextView nameView1 = (TextView) view.findViewById(R.id.tvProductNameForPurchaseOrderRefundProductListItem);
                    nameView1.setText(products.get(k).getName());

                    //显示产品价格
                    TextView priceView1 = (TextView) view.findViewById(R.id.tvProductPriceForPurchaseOrderRefundProductListItem);
                    priceView1.setText("￥" + products.get(k).getPrice());

                    view.findViewById(R.id.cbxChosedForPurchaseOrderRefundProductListItem);

                    //显示产品图片
                    ImageView imageView = (ImageView) view.findViewById(R.id.ivProductPicForPurchaseOrderRefundProductListItem);
                    ImageLoader.getInstance().displayImage(products.get(k).getPic(), imageView);

                    TextView line = (TextView) view.findViewById(R.id.tvLineForPurchaseOrderRefundProductListItem);
                    if (k == products.size() - 1) {
                        line.setVisibility(View.GONE);
                    } else {
                        line.setVisibility(View.VISIBLE);
                    }

                    productListContainer.setVisibility(View.VISIBLE);
                    productListLayout.addView(view);
                }

            }
        });
    }

    //提交退款申请
    private void submitRefund(final Dialog mProgressDialog) {
        // The type ("3" refund, "4" return) and the reason's display text are sent together with
        // the checked item ids and the server names of the uploaded pictures.
        ApiRefund.doRefund(mContext, orderId, refundType, reasonList.get(reasonIndex), this.selectedItemIds, descEditText.getText().toString(), uploadedPicNames, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object errMsg, Object method) {
                mProgressDialog.dismiss();
                RefundApplyActivity.this.setResult(RESULT_FIRST_USER);

                String message = null;
                if (method != null) {
                    message = ((JSONObject) method).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object result, Object method) {
                mProgressDialog.dismiss();

                SystemUtil.showToast(mContext, getString(R.string.text_success));
                RefundApplyActivity.this.setResult(1053);
                finish();
            }

        });
    }

    /**
     * Seller path: stages each cropped file under an indexed key, then either uploads first or
     * submits straight away.
     */
    private void uploadShopPictures(final Dialog mProgressDialog) {
        File file;
        // Keys are "refundProductPic" plus the list index. Example: two paths give
        // refundProductPic0 and refundProductPic1.
        for (int i = 0; i < picPaths.size(); i++) {
            file = new File(picPaths.get(i));
            try {
                picParams.put("refundProductPic" + i, file);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no attached pictures the upload step is skipped and uploadedPicNames keeps its
        // current contents.
        if (picNameToPath.size() > 0) {
            uploadShopPictureFiles(picParams, mProgressDialog);
        } else {
            submitShopRefund(mProgressDialog);
        }
    }

    /**
     * Uploads the staged files and, only on a non-empty response, continues to submitShopRefund
     * with the returned names.
     */
    private void uploadShopPictureFiles(JSONObject picParams, final Dialog mProgressDialog) {
        APIPublicRequest.uploadPicture(mContext, "4", picParams, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object errMsg, Object method) {
                mProgressDialog.dismiss();

                RefundApplyActivity.this.setResult(RESULT_FIRST_USER);

                String message = null;
                if (method != null) {
                    message = ((JSONObject) method).optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object result, Object method) {
                // An empty response array ends the chain here: the dialog is dismissed and no
                // refund request is sent.
                JSONObject picObj = (JSONObject) ((JSONArray) method).optJSONObject(0);
                if (null == picObj) {
                    mProgressDialog.dismiss();
                    return;
                }

                // Cleared before refilling so names from an earlier attempt are not sent again.
                uploadedPicNames.clear();
                try {
                    JSONArray array = (JSONArray) method;
                    // j runs up to len, the array's length, and each object is asked for
                    // "refundProductPic" + j; keys an object lacks throw and are logged and
                    // skipped. Example: a two-element array tries refundProductPic0 and
                    // refundProductPic1 in each object.
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject o = array.getJSONObject(i);
                        for (int j = 0; j < len; j++) {
                            try {
                                String fileName = "refundProductPic" + j;
                                uploadedPicNames.add(o.getString(fileName));
                            } catch (Exception e) {
                                Log.e("err", e.getMessage());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when no names were collected, so the request may carry an empty
                // picture list.
                submitShopRefund(mProgressDialog);
            }

        });
    }

    private void submitShopRefund(final Dialog dialog) {
        // The seller request sends the full product objects and the seller flag; no reason text is
        // included.
        ApiShopRefundRequest.doShopRefund(mContext, orderId, sellerApply, this.selectedProducts, descEditText.getText().toString(), uploadedPicNames, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object errMsg, Object method) {

                dialog.dismiss();

                RefundApplyActivity.this.setResult(RESULT_FIRST_USER);

                String message = null;
                if (method != null) {
                    message = ((JSONObject) method).optString("message");
                }

                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object result, Object method) {

                dialog.dismiss();

                SystemUtil.showToast(mContext, getString(R.string.text_success));
                // 1053 is the success result code, paired with finishing the activity.
                RefundApplyActivity.this.setResult(1053);
                finish();
            }

        });
    }

    /**
     * Buyer path: collects checked item ids, stages pictures the same way as the seller path, then
     * uploads or submits.
     */
    private void submitProductRefund(final Dialog dialog) {
        String itemId;
        // Cleared so ids from an earlier submit attempt are not carried over.
        selectedItemIds.clear();
        for (int k = 0; k < productListLayout.getChildCount(); k++) {
            try {
                View view = productListLayout.getChildAt(k);
                // Any row whose tag is not a product, or which lacks the checkbox, throws and is
                // skipped by the catch.
                SourceCenterRefundProduct product = (SourceCenterRefundProduct) view.getTag();
                itemId = product.getItem_id();

                CheckBox chx = (CheckBox) view.findViewById(R.id.cbxChosedForPurchaseOrderRefundProductListItem);
                if (chx.isChecked()) {
                    selectedItemIds.add(itemId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File file;
        // Same indexed keys as uploadShopPictures; picParams is shared, so both paths write into
        // one object.
        for (int i = 0; i < picPaths.size(); i++) {
            file = new File(picPaths.get(i));
            try {
                picParams.put("refundProductPic" + i, file);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // picNameToPath gains an entry per displayed thumbnail, so its size decides whether an
        // upload comes first.
        if (picNameToPath.size() > 0) {
            uploadRefundPictureFiles(picParams, dialog);
        } else {
            submitRefund(dialog);
        }
    }

    /**
     * Twin of uploadShopPictureFiles that ends in submitRefund instead of submitShopRefund.
     */
    private void uploadRefundPictureFiles(JSONObject picParams, final Dialog dialog) {
        APIPublicRequest.uploadPicture(mContext, "4", picParams, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object errMsg, Object method) {
                dialog.dismiss();
                RefundApplyActivity.this.setResult(RESULT_FIRST_USER);

                String message = null;
                if (method != null) {
                    message = ((JSONObject) method).optString("message");
                }

                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object result, Object method) {
                // An empty array dismisses the dialog and stops before the refund request.
                JSONObject picObj = (JSONObject) ((JSONArray) method).optJSONObject(0);
                if (null == picObj) {
                    dialog.dismiss();

                    return;
                }

                // Refilled below with the server-side names that submitRefund sends.
                uploadedPicNames.clear();

                try {
                    JSONArray array = (JSONArray) method;
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject o = array.getJSONObject(i);
                        for (int j = 0; j < len; j++) {
                            try {
                                String fileName = "refundProductPic" + j;
                                uploadedPicNames.add(o.getString(fileName));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached even if every name lookup failed, in which case the list is empty.
                submitRefund(dialog);
            }
        });
    }

    /**
     * Written by submitProductRefund and the upload callbacks, then read by the submit calls; each
     * is cleared before it is refilled.
     */
    ArrayList<String> selectedItemIds = new ArrayList<>();
    ArrayList<String> uploadedPicNames = new ArrayList<>();


    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the prompt entry, so any value below 1 means no reason was chosen.
            reasonIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    private View.OnClickListener addPicListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            // The limit counts decoded bitmaps in bmpImages, not entries in picPaths.
            if (bmpImages.size() >= 3) {
                SystemUtil.showToast(mContext, getString(R.string.toast_more_three_picture));
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(getString(R.string.UploadPic)).setItems(getResources().getStringArray(R.array.Pic_upload_item), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // captureTime names the file the camera writes to and the crop output, so
                        // it is set before launching.
                        captureTime = System.currentTimeMillis();
                        try {
                            // Starting the camera can throw when no activity handles the intent;
                            // the toast reports that instead of crashing.
                            startActivityForResult(SystemUtil.getCameraIntent(mContext, captureTime), 1004);
                        } catch (Exception e) {
                            SystemUtil.showToast(mContext, getString(R.string.text_not_device));
                        }

                    } else if (which == 1) {
                        // Set here as well because the crop step after a gallery pick also derives
                        // its output path from captureTime.
                        captureTime = System.currentTimeMillis();
                        Intent picIntent = new Intent();
                        picIntent.setAction(Intent.ACTION_PICK);
                        picIntent.setType("image/*");
                        // Request code 5 is handled at the top of onActivityResult.
                        startActivityForResult(picIntent, 5);
                    }
                }
            }).setNegativeButton(getString(R.string.button_cancel), null).show();
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);

            // Cleared on each press so products from an earlier attempt are not resent.
            selectedProducts.clear();
            // Any non-empty seller flag takes this path, gathering checked products before the
            // reason check.
            if (!sellerApply.equals("")) {
                //卖家列表
                for (int k = 0; k < productListLayout.getChildCount(); k++) {
                    View view = productListLayout.getChildAt(k);
                    SourceCenterRefundProduct product = (SourceCenterRefundProduct) view.getTag();

                    CheckBox chx = (CheckBox) view.findViewById(R.id.cbxChosedForPurchaseOrderRefundProductListItem);

                    try {
                        if (chx.isChecked()) {
                            selectedProducts.add(product);
                        }
                    } catch (Exception e) {
                        Log.e("err", e.getMessage());
                    }
                }

                // The reason check runs after product collection but before the progress dialog
                // appears, so an early return leaves no dialog to dismiss.
                if (reasonIndex < 1) {
                    SystemUtil.showToast(mContext, getString(R.string.text_please_choice_refund_reason));
                    return;
                }
                // This dialog is passed down the upload and submit chain and dismissed by the
                // callback that ends it.
                final Dialog mProgressDialog = SystemUtil.showMtrlProgress(mContext);
                uploadShopPictures(mProgressDialog);
            } else {
                //买家列表
                if (reasonIndex < 1) {
                    // The buyer path checks the reason first; item ids are gathered later in
                    // submitProductRefund.
                    SystemUtil.showToast(mContext, getString(R.string.text_please_choice_refund_reason));
                    return;
                }
                final Dialog mProgressDialog = SystemUtil.showMtrlProgress(mContext);
                submitProductRefund(mProgressDialog);
            }
        }
    };
}
