package com.alneren.android.pynoo.controllers.workbench.products;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.SProduct;
import com.alneren.android.pynoo.models.SProductModel;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.models.message.ProductDetail;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiProducts;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a product to the member's shop (no "id") or edits one ("id", "isproductsource" = its pfrom):
 * up to 5 pictures, name, price, stock, recommendation and models. Local pictures are uploaded
 * first (multipart), then the product is saved; the screen returns 1015 with "id" and "product".
 */
public class EditProductActivity extends YCBaseFragmentActivity {

    private static final int MAX_PICS = 5;

    private String productId = "";
    private String productSource = "";   // pfrom of the edited product; "2" = imported from the product centre
    private String presetPrice = "";

    private LinearLayout picsLayout;
    private ImageView addPicView;
    private EditText nameEdit;
    private EditText priceEdit;
    private EditText storeEdit;
    private CheckBox recommendBox;
    private LinearLayout modelsLayout;

    /** One entry per picture, index-aligned: what is shown (URL, or file:// URI of a picked file). */
    ArrayList<String> picPaths = new ArrayList<>();
    /** The server path sent on save, "null" while the picture still has to be uploaded. */
    ArrayList<String> picUrls = new ArrayList<>();
    /** The File still to upload, or "null". */
    ArrayList<Object> picFiles = new ArrayList<>();

    @Override
    protected void bindParam(Bundle extras) {
        if (extras != null) {
            productId = extras.getString("id", "");
            productSource = extras.getString("isproductsource", "");
            presetPrice = extras.getString("price", "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(productId.isEmpty() ? R.string.title_activity_add_product : R.string.title_activity_edit_product);
        }
        initViews();
        if (!productId.isEmpty()) {
            bindData();
        } else {
            priceEdit.setText(presetPrice);
            refreshPics();
        }
    }

    private void initViews() {
        picsLayout = (LinearLayout) findViewById(R.id.llPicsForEditProduct);
        addPicView = (ImageView) findViewById(R.id.ivAddPicForEditProduct);
        nameEdit = (EditText) findViewById(R.id.etNameForEditProduct);
        priceEdit = (EditText) findViewById(R.id.etPriceForEditProduct);
        storeEdit = (EditText) findViewById(R.id.etStoreForEditProduct);
        recommendBox = (CheckBox) findViewById(R.id.cbRecommendForEditProduct);
        modelsLayout = (LinearLayout) findViewById(R.id.llProductModelListForEditProduct);

        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemUtil.hasPermissions(mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                        Constants.RequestCodes.ASK_PHOTO.ordinal())) {
                    openImageSelector();
                }
            }
        });
        findViewById(R.id.tvAddModelForEditProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addModelRow(new SProductModel());
            }
        });
        findViewById(R.id.tvCommitForEditProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.hideKeyboard(mContext);
                submit();
            }
        });
    }

    /**
     * Loads the product (ApiProducts.getProductsByID, first element of the array) into the form.
     */
    private void bindData() {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        ApiProducts.getProductsByID(mContext, productId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                JSONObject json = ((JSONArray) response).optJSONObject(0);
                if (json == null) {
                    return;
                }
                ProductDetail detail = ICGson.getInstance().fromJson(json.toString(), ProductDetail.class);
                nameEdit.setText(detail.getName());
                priceEdit.setText(detail.getPrice());
                storeEdit.setText(detail.getStore());
                recommendBox.setChecked("1".equals(detail.getIs_best()));
                for (ProductDetail.ProductPic pic : detail.getProduct_pic()) {
                    picPaths.add(pic.getPic());
                    picUrls.add(pic.getPic());
                    picFiles.add("null");
                }
                for (SProductModel model : detail.getGoods()) {
                    addModelRow(model);
                }
                refreshPics();
            }

            @Override
            public void onFailure(Object request, Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                setResult(1);
                String message = response != null ? ((JSONObject) response).optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }

    /** Redraws the picture strip; a tap opens the viewer, which can delete (result 1033). */
    private void refreshPics() {
        picsLayout.removeAllViews();
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < picPaths.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 9;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String path = picPaths.get(i);
            ImageLoader.getInstance().displayImage(path, imageView);
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PicViewActivity.class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("pics", picPaths);
                    intent.putExtra("isProductSource", "2".equals(productSource) ? "true" : "false");
                    startActivityForResult(intent, 1033);
                }
            });
            picsLayout.addView(imageView, params);
        }
        addPicView.setVisibility(picPaths.size() < MAX_PICS && !"2".equals(productSource) ? View.VISIBLE : View.GONE);
    }

    private void addModelRow(SProductModel model) {
        final View row = LayoutInflater.from(mContext).inflate(R.layout.list_item_product_model, modelsLayout, false);
        row.setTag(model.getGoods_id());
        ((EditText) row.findViewById(R.id.etSpecForProductModel)).setText(model.getSpec());
        ((EditText) row.findViewById(R.id.etPriceForProductModel)).setText(model.getPrice());
        ((EditText) row.findViewById(R.id.etStoreForProductModel)).setText(model.getStore());
        row.findViewById(R.id.ivDeleteForProductModel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelsLayout.removeView(row);
            }
        });
        modelsLayout.addView(row);
    }

    final void openImageSelector() {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", MAX_PICS - picPaths.size());
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 1076);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.RequestCodes.ASK_PHOTO.ordinal() && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImageSelector();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1076 && resultCode == RESULT_OK && data != null) {
            List<String> selected = data.getStringArrayListExtra("select_result");
            for (String path : selected) {
                if (picPaths.size() < MAX_PICS) {
                    picPaths.add("file://" + path);
                    picUrls.add("null");
                    picFiles.add(new File(path));
                }
            }
            refreshPics();
        } else if (resultCode == 1033 && data != null) {
            // The viewer hands back the pictures that are left; keep their server paths and files.
            ArrayList<String> kept = data.getStringArrayListExtra("pics");
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> urls = new ArrayList<>();
            ArrayList<Object> files = new ArrayList<>();
            for (String path : kept) {
                int index = picPaths.indexOf(path);
                if (index >= 0) {
                    paths.add(path);
                    urls.add(picUrls.get(index));
                    files.add(picFiles.get(index));
                }
            }
            picPaths = paths;
            picUrls = urls;
            picFiles = files;
            refreshPics();
        }
    }

    private void submit() {
        if (nameEdit.getText().toString().trim().isEmpty()) {
            SystemUtil.showToast(mContext, getString(R.string.toast_edit_product_name));
            return;
        }
        if (picPaths.isEmpty()) {
            SystemUtil.showToast(mContext, getString(R.string.toast_edit_product_pic));
            return;
        }
        if (priceEdit.getText().toString().trim().isEmpty()) {
            SystemUtil.showToast(mContext, getString(R.string.toast_edit_product_price));
            return;
        }
        for (int i = 0; i < modelsLayout.getChildCount(); i++) {
            View row = modelsLayout.getChildAt(i);
            if (text(row, R.id.etSpecForProductModel).isEmpty() || text(row, R.id.etPriceForProductModel).isEmpty()) {
                SystemUtil.showToast(mContext, getString(R.string.toast_edit_product_model));
                return;
            }
        }

        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        boolean upload = false;
        for (Object file : picFiles) {
            upload |= file instanceof File;
        }
        if (!upload) {
            saveProduct(progressDialog);
            return;
        }
        APIPublicRequest.uploadPictureForEditProduct(mContext, "1", picFiles, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object response) {
                // Each element is {"pic<index>": server path} for the picture at that index.
                JSONArray array = (JSONArray) response;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    Iterator<String> keys = item.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        int index = Integer.parseInt(key.replace("pic", ""));
                        picUrls.set(index, item.optString(key));
                        picFiles.set(index, "null");
                    }
                }
                saveProduct(progressDialog);
            }

            @Override
            public void onFailure(Object request, Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String message = response != null ? ((JSONObject) response).optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }
        });
    }

    /**
     * addProducts for a new product, doSaveProudcts for an edited one (models with a goods_id are
     * the old ones, the rest new); the saved product comes back as the first array element.
     */
    private void saveProduct(final MaterialDialog progressDialog) {
        String name = nameEdit.getText().toString().trim();
        String price = priceEdit.getText().toString().trim();
        String store = storeEdit.getText().toString().trim();
        String isBest = recommendBox.isChecked() ? "1" : "0";
        ArrayList<SProductModel> oldGoods = new ArrayList<>();
        ArrayList<SProductModel> newGoods = new ArrayList<>();
        for (int i = 0; i < modelsLayout.getChildCount(); i++) {
            View row = modelsLayout.getChildAt(i);
            String goodsId = String.valueOf(row.getTag());
            SProductModel model = new SProductModel(goodsId, text(row, R.id.etSpecForProductModel),
                    text(row, R.id.etPriceForProductModel), text(row, R.id.etStoreForProductModel));
            if (TextUtils.isEmpty(goodsId)) {
                newGoods.add(model);
            } else {
                oldGoods.add(model);
            }
        }
        ICHttpManager.HttpServiceRequestCallBack callBack = new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                JSONObject json = ((JSONArray) response).optJSONObject(0);
                SProduct product = json == null ? new SProduct() : ICGson.getInstance().fromJson(json.toString(), SProduct.class);
                Intent data = new Intent();
                data.putExtra("id", product.getProduct_id().isEmpty() ? productId : product.getProduct_id());
                data.putExtra("product", product);
                setResult(1015, data);
                finish();
            }

            @Override
            public void onFailure(Object request, Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String message = response != null ? ((JSONObject) response).optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }
        };
        if (productId.isEmpty()) {
            ApiProducts.addProducts(mContext, name, picUrls, price, store, isBest, newGoods, callBack);
        } else {
            ApiProducts.doSaveProudcts(mContext, productId, name, picUrls, price, store, isBest, oldGoods, newGoods, callBack);
        }
    }

    private static String text(View row, int id) {
        return ((EditText) row.findViewById(id)).getText().toString().trim();
    }
}
