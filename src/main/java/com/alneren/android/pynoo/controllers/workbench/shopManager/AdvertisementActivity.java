/*
 * Lets the user edit a list of advertisement rows, each holding a banner picture and a link to one
 * product or one category, and returns the edited module as JSON to the calling screen. The JSON
 * entries in advList and the child rows of advContainer are kept in step by index, and every
 * clickable view in a row carries that index as its tag. Picture picking runs from the chooser
 * dialog through the camera or the gallery, then through a UCrop crop, and ends in
 * onActivityResult. The link chooser hands the row index to a goods or category screen, whose
 * result fills that row. saveAdv checks every row, uploads any cropped local pictures, puts the
 * returned URLs into the entries, and finishes with the module in the "moduleObj" extra.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.classify.ClassifyWorkGoodsActivity;
import com.alneren.android.pynoo.models.ClassifyListViewItem;
import com.alneren.android.pynoo.models.SProduct;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.DensityUtil;
import com.alneren.android.pynoo.utils.PictureUtil;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementActivity extends YCBaseFragmentActivity {

    private Activity activity = this;
    /**
     * Index of the row whose picture is being chosen. showPicChooser sets it, because the crop
     * result only carries an image and no row index.
     */
    private int pendingPosition = 0;
    /**
     * One JSON entry per ad row. Entry i belongs to advContainer child i, so every insertion or
     * removal must change both at the same index.
     */
    private ArrayList<JSONObject> advList = new ArrayList<>();
    /**
     * Module passed in through the "adv" extra. It stays null when none was given, and bindData
     * uses that to start with one blank row.
     */
    private JSONObject advModule;
    private LinearLayout advContainer;
    private SwitchCompat showMarSwitch;
    private JSONArray advItems;

    private MaterialDialog progressDialog;

    // 图片上传
    private int cropCount;
    /**
     * Millisecond time taken when a picture source is chosen. PictureUtil.getImageUri and the
     * camera intent use it to name the file that the camera writes and the crop reads and writes.
     */
    private long photoTimestamp;
    JSONObject uploadParams = new JSONObject();
    /**
     * Maps an ad index to the local path of a picture that still has to be uploaded. saveAdv
     * rebuilds it on each save.
     */
    private HashMap<Integer, String> localPics = new HashMap<>();

    /**
     * Picture size in pixels for every row's banner view, worked out once in onCreate before any
     * row is inflated.
     */
    private int picWidth = 0;
    private int picHeight = 0;

    @Override
    protected void bindParam(Bundle bundle) {
        // A missing bundle leaves advModule null, so the screen opens with one blank row.
        if (bundle == null) return;
        if (bundle.containsKey("adv")) {
            try {
                String extra = bundle.getString("adv");
                advModule = new JSONObject(extra);
                // The "items" array is copied entry by entry into advList. Rows are later built
                // from the list and not from advItems.
                advItems = advModule.optJSONArray("items");
                for (int i = 0; i < advItems.length(); i++) {
                    advList.add(advItems.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both link screens return the row index in "position". Only the child at that index is
        // changed.
        if (requestCode == Constants.RequestCodes.LINK_TO_GOODS.ordinal() || requestCode == Constants.RequestCodes.LINK_TO_CLASS.ordinal()) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;

                for (int i = 0; i < advContainer.getChildCount(); i++) {
                    View child = advContainer.getChildAt(i);
                    TextView addLinkForAddAdvItem = (TextView) child.findViewById(R.id.tvAddLinkForAddAdvItem);
                    LinearLayout classifyItem = (LinearLayout) child.findViewById(R.id.linearClassifyForAddAdvItem);
                    TextView classifyNameForAddAdvItem = (TextView) child.findViewById(R.id.tvClassifyNameForAddAdvItem);
                    TextView classifyGoodsCountForAddAdvItem = (TextView) child.findViewById(R.id.ivClassifyGoodsCountForAddAdvItem);
                    LinearLayout goodsItem = (LinearLayout) child.findViewById(R.id.linearGoodsForAddAdvItem);
                    TextView goodsNameForAddAdvItem = (TextView) child.findViewById(R.id.tvGoodsNameForAddAdvItem);
                    TextView goodsPriceForAddAdvItem = (TextView) child.findViewById(R.id.tvGoodsPriceForAddAdvItem);
                    ImageView goodsPicForAddAdvItem = (ImageView) child.findViewById(R.id.ivGoodsPicForAddAdvItem);
                    // When the extra is missing, the index falls back to 1 and the second row is
                    // updated.
                    int pos = data.getIntExtra("position", 1);

                    if (i == pos) {
                        addLinkForAddAdvItem.setVisibility(View.GONE);
                        // Type 2 means a category was picked. Any other value, including a missing
                        // type (which defaults to 1), is read as a product.
                        if (data.getIntExtra("type", 1) == 2) {
                            ClassifyListViewItem c = (ClassifyListViewItem) data.getSerializableExtra("ClassifyListViewItem");
                            classifyItem.setVisibility(View.VISIBLE);
                            goodsItem.setVisibility(View.GONE);
                            classifyNameForAddAdvItem.setText(c.getCategory_name());
                            classifyGoodsCountForAddAdvItem.setText(c.getProduct_count());
                            // The category id is kept as the tag of the name view, and saveAdv
                            // reads it back as "object_id".
                            classifyNameForAddAdvItem.setTag(c.getCategory_id());
                        } else {
                            SProduct product = (SProduct) data.getSerializableExtra("goods");
                            // A missing product shows a toast and leaves every row as it was.
                            if (product == null) {
                                SystemUtil.showToast(mContext, "数据出错");
                                return;
                            }
                            goodsItem.setVisibility(View.VISIBLE);
                            classifyItem.setVisibility(View.GONE);
                            goodsNameForAddAdvItem.setText(product.getName());
                            // The product id goes on the name view and the picture URL on the
                            // picture view. saveAdv reads both tags back into "object_id" and
                            // "pic".
                            goodsNameForAddAdvItem.setTag(product.getProduct_id());
                            ImageLoader.getInstance().displayImage(product.getPic(), goodsPicForAddAdvItem);
                            goodsPicForAddAdvItem.setTag(product.getPic());
                            goodsPriceForAddAdvItem.setText(product.getPrice());
                        }
                    }
                }
            }
        }

        // Gallery result. The picked image is cropped to 600:250, at most 1280x720, into the file
        // named by photoTimestamp, and the crop comes back as request 1011.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            if (data != null) {
                UCrop.of(data.getData(), PictureUtil.getImageUri(photoTimestamp))
                        .withAspectRatio(600, 250)
                        .withMaxResultSize(1280, 720)
                        .start(AdvertisementActivity.this, 1011);
            }
        } else if (requestCode == 1011 && resultCode == RESULT_OK) {
            if (data != null) {
                // The cropped file's path is decoded in full. A decode that fails returns early,
                // so the row and its entry keep their old picture.
                cropCount++;
                Uri uri = UCrop.getOutput(data);
                String path = uri.getPath();
                Log.i("TAG", "截取到的图片路径是 = " + path);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return;
                }

                // pendingPosition picks the row, because the crop result has no index of its own.
                View v = advContainer.getChildAt(pendingPosition);
                ImageView ivAddPicForAddAdvItem = (ImageView) v.findViewById(R.id.ivAddPicForAddAdvItem);
                ivAddPicForAddAdvItem.setImageBitmap(bitmap);
                ivAddPicForAddAdvItem.setTag(pendingPosition);

                JSONObject o = null;
                try {
                    o = advList.get(pendingPosition);
                    // A local path is stored as the thumbnail. Because it does not contain
                    // "http:", saveAdv will upload it.
                    o.put("thumbnail", path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 1004 && resultCode == RESULT_OK) {
            // Camera result. The camera wrote to the URI built from photoTimestamp, so the same
            // URI is both the crop source and its destination, and the result intent is not read.
            UCrop.of(PictureUtil.getImageUri(photoTimestamp), PictureUtil.getImageUri(photoTimestamp))
                    .withAspectRatio(600, 250)
                    .withMaxResultSize(1280, 720)
                    .start(AdvertisementActivity.this, 1011);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.advPlay));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Banner width is the screen width less the pixels for 40 dp, and height is width * 240 /
        // 600. For example, 1080 px less 120 px gives 960 px, and 960 * 240 / 600 gives 384 px.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        picWidth = metrics.widthPixels;
        picWidth -= DensityUtil.dip2px(mContext, 40);
        picHeight = picWidth * 240 / 600;

        // Views must be found before bindData, which adds rows to advContainer and sets
        // showMarSwitch.
        initViews();
        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.set_adv, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.set_adv_save) {
            // Saving needs at least one row. With none, only a toast is shown.
            if (advContainer.getChildCount() == 0) {
                SystemUtil.showToast(mContext, getString(R.string.toast_add_adv));
            } else {
                saveAdv();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, and any denial ends the flow silently. The camera
        // choice asks for camera and storage, and the album choice asks only for storage.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        // photoTimestamp was already set when the option was chosen, so the camera started here
        // writes to the same file that the 1004 branch crops.
        if (requestCode == Constants.RequestCodes.ASK_CAMERA.ordinal()) {
            startActivityForResult(SystemUtil.getCameraIntent(mContext, photoTimestamp), 1004);
        } else if (requestCode == Constants.RequestCodes.ASK_PHOTO.ordinal()) {
            pickImage();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 保存添加的广告
     */
    private void saveAdv() {
        // Each row is checked in order. The first row with no link, or with no picture, stops the
        // save with a toast. Rows checked before it keep the link data already written into their
        // entries.
        for (int i = 0; i < advContainer.getChildCount(); i++) {
            View v = advContainer.getChildAt(i);
            TextView addLinkForAddAdvItem = (TextView) v.findViewById(R.id.tvAddLinkForAddAdvItem);
            LinearLayout classifyItem = (LinearLayout) v.findViewById(R.id.linearClassifyForAddAdvItem);
            TextView classifyNameForAddAdvItem = (TextView) v.findViewById(R.id.tvClassifyNameForAddAdvItem);
            TextView classifyGoodsCountForAddAdvItem = (TextView) v.findViewById(R.id.ivClassifyGoodsCountForAddAdvItem);
            LinearLayout goodsItem = (LinearLayout) v.findViewById(R.id.linearGoodsForAddAdvItem);
            TextView goodsNameForAddAdvItem = (TextView) v.findViewById(R.id.tvGoodsNameForAddAdvItem);
            ImageView goodsPicForAddAdvItem = (ImageView) v.findViewById(R.id.ivGoodsPicForAddAdvItem);
            TextView goodsPriceForAddAdvItem = (TextView) v.findViewById(R.id.tvGoodsPriceForAddAdvItem);

            if (addLinkForAddAdvItem.getVisibility() == View.VISIBLE) {
                SystemUtil.showToast(mContext, R.string.toast_adv_link_null);
                return;
            }

            try {
                JSONObject adv = advList.get(i);
                if (adv.optString("thumbnail").equals("")) {
                    SystemUtil.showToast(mContext, R.string.toast_adv_add_pic_null);
                    return;
                }
                // The visible panel decides the saved type: "2" with the category fields, or "1"
                // with the product fields. The goods check runs second, so its values would win if
                // both panels were visible.
                if (classifyItem.getVisibility() == View.VISIBLE) {
                    JSONObject classify = new JSONObject();
                    classify.put("title", classifyNameForAddAdvItem.getText().toString());
                    classify.put("goods_count", classifyGoodsCountForAddAdvItem.getText().toString());
                    adv.put("object", classify);
                    adv.put("type", "2");
                    adv.put("object_id", classifyNameForAddAdvItem.getTag().toString());
                }
                if (goodsItem.getVisibility() == View.VISIBLE) {
                    JSONObject goods = new JSONObject();
                    goods.put("title", goodsNameForAddAdvItem.getText().toString());
                    goods.put("price", goodsPriceForAddAdvItem.getText().toString());
                    goods.put("pic", goodsPicForAddAdvItem.getTag().toString());
                    adv.put("object", goods);
                    adv.put("type", "1");
                    adv.put("object_id", goodsNameForAddAdvItem.getTag().toString());
                }
                advList.set(i, adv);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        localPics.clear();
        uploadParams = new JSONObject();
        // A thumbnail counts as local when it is not empty and does not contain "http:". For
        // example, entries 0 = "http:…", 1 = "/a.jpg" and 2 = "/b.jpg" give localPics {1, 2}.
        for (int i = 0; i < advList.size(); i++) {
            JSONObject obj = advList.get(i);
            if (!obj.optString("thumbnail").equals("") && !obj.optString("thumbnail").contains("http:")) {
                localPics.put(i, obj.optString("thumbnail"));
            }
        }

        // Records the ad index behind each upload key in iteration order, so "picN" maps back to
        // localPicKeys.get(N - 1). It is final so the callback can read it.
        final List<Integer> localPicKeys = new ArrayList<>();

        int j = 0;
        if (localPics != null) {
            Iterator iter = localPics.keySet().iterator();
            while (iter.hasNext()) {
                // j counts keys in the map's iteration order. If keys 1 and 2 come out in that
                // order, pic1 is index 1's file and pic2 is index 2's file.
                j++;
                Integer key = (Integer) iter.next();
                String val = localPics.get(key);
                // 存储对应的广告索引
                localPicKeys.add(key);
                File f = new File(val);
                try {
                    // Upload keys are numbered from pic1 upward. uploadParams is rebuilt on
                    // each save, so only the current local pictures are sent.
                    uploadParams.put("pic" + j, f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int localPicSize = 0;
        if (localPics != null) {
            localPicSize = localPics.size();
        }

        // Only the upload path waits for the server. With no local pictures, the else branch
        // returns the module at once.
        if (localPicSize > 0) {
            if (progressDialog == null) {
                progressDialog = SystemUtil.showMtrlProgress(mContext);
            } else {
                progressDialog.show();
            }

            APIPublicRequest.uploadPictureV2(mContext, "5", uploadParams, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object taskParams, Object result) {
                    // The dialog is dismissed only while it is showing and the activity is still
                    // alive. A failure keeps the screen open, so the user can save again and
                    // localPics is collected afresh.
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                        progressDialog.dismiss();
                    }

                    String errorString = null;
                    if (result != null) {
                        // The server's "message" field becomes the dialog text. A null result
                        // leaves the text null.
                        JSONObject resp = (JSONObject) result;
                        errorString = resp.optString("message");
                    }
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errorString);
                }

                @Override
                public void onSuccess(Object taskParams, Object result) {
                    if (result != null) {
                        JSONObject resp = (JSONObject) result;
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                            progressDialog.dismiss();
                        }

                        String urlPrefix = resp.optString("url_prefix");
                        try {

                            // Each entry in "pics" is searched for the first non-empty "picJ" key,
                            // and url_prefix plus that value replaces the local path at
                            // localPicKeys[J - 1]. For example, {"pic2":"b.jpg"} sets entry 2's
                            // thumbnail to url_prefix + "b.jpg". A missing "pics" array throws, is
                            // caught, and leaves the activity open.
                            JSONArray pics = resp.getJSONArray("pics");
                            for (int i = 0; i < pics.length(); i++) {
                                JSONObject pic = (JSONObject) pics.get(i);
                                for (int j = 1; j <= localPics.size(); j++) {
                                    String localKey = "pic" + j;
                                    String picUrl = pic.optString(localKey);
                                    if (picUrl.length() == 0) continue;
                                    // 只要有一张图片传成功，这里就回写一张
                                    int index = localPicKeys.get(j - 1);
                                    JSONObject adv = advList.get(index);
                                    adv.put("thumbnail", urlPrefix + picUrl);
                                    // The break limits each response entry to filling one ad.
                                    break;
                                }
                            } // 图片传完,url已构建完成

                            // localPics is cleared after a successful upload. Each save collects
                            // the current local pictures again.
                            localPics.clear(); // 清空等待上传的图片
                            JSONArray advs = new JSONArray();
                            for (int i = 0; i < advList.size(); i++) {
                                advs.put(i, advList.get(i));
                            }

                            // This local object hides the advModule field. The result therefore
                            // holds only items, is_show_mar and module_id, and no other keys of
                            // the module that was passed in.
                            JSONObject advModule = new JSONObject();
                            advModule.put("items", advs);
                            advModule.put("is_show_mar", showMarSwitch.isChecked());
                            advModule.put("module_id", 3);

                            Intent intent = new Intent();
                            intent.putExtra("moduleObj", advModule.toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else { // 返回结果为空时关闭进度框
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        } else {
            try {
                JSONArray items = new JSONArray();
                for (int i = 0; i < advList.size(); i++) {
                    items.put(advList.get(i));
                }
                // This path writes into the original advModule, so the module's other keys go back
                // with the edited items and switch state.
                advModule.put("items", items);
                advModule.put("is_show_mar", showMarSwitch.isChecked());

                Intent intent = new Intent();
                intent.putExtra("moduleObj", advModule.toString());
                setResult(RESULT_OK, intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            finish();
        }
    }

    /**
     * 链接单品or分类
     *
     * @param position 索引
     */
    private void showLinkChooser(final int position) {
        // Item 0 opens the product list and item 1 opens the category list. Both get the row index
        // as "position", and onActivityResult expects it back.
        new AlertDialog.Builder(mContext)
                .setItems(getResources().getStringArray(R.array.choose_link), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, AllGoodsActivity.class);
                            intent.putExtra("position", position);
                            startActivityForResult(intent, Constants.RequestCodes.LINK_TO_GOODS.ordinal());
                        } else if (i == 1) {

                            Intent intent = new Intent();
                            intent.setClass(mContext, ClassifyWorkGoodsActivity.class);
                            intent.putExtra("position", position);
                            startActivityForResult(intent, Constants.RequestCodes.LINK_TO_CLASS.ordinal());
                        }
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), null)
                .show();
    }

    private void bindData() {
        if (advModule != null) {

            // The switch follows the module's "is_show_mar" value, read through
            // SystemUtil.isPositive.
            showMarSwitch.setChecked(SystemUtil.isPositive(advModule.opt("is_show_mar")));

            for (int i = 0; i < advList.size(); i++) {

                // One row is inflated for each entry, in list order, so child i stays paired with
                // entry i.
                View childView = LayoutInflater.from(mContext).inflate(R.layout.add_adv_item, null);
                ImageView ivAddPicForAddAdvItem = (ImageView) childView.findViewById(R.id.ivAddPicForAddAdvItem);
                ViewGroup.LayoutParams layoutParams = ivAddPicForAddAdvItem.getLayoutParams();
                layoutParams.height = picHeight;
                layoutParams.width = picWidth;
                ivAddPicForAddAdvItem.setLayoutParams(layoutParams);
                final TextView addLinkForAddAdvItem = (TextView) childView.findViewById(R.id.tvAddLinkForAddAdvItem);
                addLinkForAddAdvItem.setTag(i);
                LinearLayout classifyItem = (LinearLayout) childView.findViewById(R.id.linearClassifyForAddAdvItem);
                LinearLayout goodsItem = (LinearLayout) childView.findViewById(R.id.linearGoodsForAddAdvItem);
                TextView classifyNameForAddAdvItem = (TextView) childView.findViewById(R.id.tvClassifyNameForAddAdvItem);
                TextView classifyGoodsCountForAddAdvItem = (TextView) childView.findViewById(R.id.ivClassifyGoodsCountForAddAdvItem);
                TextView classifyChangeBtn = (TextView) childView.findViewById(R.id.tvClassifyChangeForAddAdvItem);
                ImageView goodsPicForAddAdvItem = (ImageView) childView.findViewById(R.id.ivGoodsPicForAddAdvItem);
                TextView goodsNameForAddAdvItem = (TextView) childView.findViewById(R.id.tvGoodsNameForAddAdvItem);
                TextView goodsPriceForAddAdvItem = (TextView) childView.findViewById(R.id.tvGoodsPriceForAddAdvItem);
                TextView goodsChangeBtn = (TextView) childView.findViewById(R.id.tvGoodsChangeForAddAdvItem);
                TextView addTitle = (TextView) childView.findViewById(R.id.tvAddTitleForAddAdvItem);
                // Row titles count from 1, so entry 0 is shown as text_adv + "1".
                addTitle.setText(getString(R.string.text_adv) + (i + 1));
                TextView deleteBtn = (TextView) childView.findViewById(R.id.tvAddDeleteForAddAdvItem);
                deleteBtn.setTag(i);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the entry and its row at the tapped index. Each remaining row
                        // then gets its title and every tag set to its new index, and its
                        // listeners attached again. Without this, later rows would point one past
                        // their entry.
                        int position = Integer.parseInt(view.getTag().toString());
                        advList.remove(position);
                        advContainer.removeViewAt(position);
                        for (int i = 0; i < advContainer.getChildCount(); i++) {
                            View v = advContainer.getChildAt(i);
                            TextView addTitleForAddAdvItem = (TextView) v.findViewById(R.id.tvAddTitleForAddAdvItem);
                            TextView addLinkForAddAdvItem = (TextView) v.findViewById(R.id.tvAddLinkForAddAdvItem);
                            TextView classifyChangeForAddAdvItem = (TextView) v.findViewById(R.id.tvClassifyChangeForAddAdvItem);
                            TextView goodsChangeForAddAdvItem = (TextView) v.findViewById(R.id.tvGoodsChangeForAddAdvItem);
                            ImageView addPicForAddAdvItem = (ImageView) v.findViewById(R.id.ivAddPicForAddAdvItem);
                            TextView addDeleteForAddAdvItem = (TextView) v.findViewById(R.id.tvAddDeleteForAddAdvItem);
                            addTitleForAddAdvItem.setText(getString(R.string.text_adv) + (i + 1));
                            addLinkForAddAdvItem.setTag(i);
                            addLinkForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int position = Integer.parseInt(v.getTag().toString());
                                    showLinkChooser(position);
                                }
                            });
                            addPicForAddAdvItem.setTag(i);
                            addPicForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int position = Integer.parseInt(view.getTag().toString());
                                    showPicChooser(position);
                                }
                            });
                            classifyChangeForAddAdvItem.setTag(i);
                            classifyChangeForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int position = Integer.parseInt(view.getTag().toString());
                                    showLinkChooser(position);
                                }
                            });
                            goodsChangeForAddAdvItem.setTag(i);
                            goodsChangeForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int position = Integer.parseInt(view.getTag().toString());
                                    showLinkChooser(position);
                                }
                            });
                            addDeleteForAddAdvItem.setTag(i);
                        }
                    }
                });

                classifyChangeBtn.setTag(i);
                classifyChangeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.parseInt(view.getTag().toString());
                        showLinkChooser(position);
                    }
                });

                goodsChangeBtn.setTag(i);
                goodsChangeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.parseInt(view.getTag().toString());
                        showLinkChooser(position);
                    }
                });

                ivAddPicForAddAdvItem.setTag(i);
                ivAddPicForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.parseInt(view.getTag().toString());
                        showPicChooser(position);
                    }
                });
                // A type equal to Constants.AdvType.NotType marks a row with no link yet. Only
                // then is the add-link prompt shown in place of a product or category panel.
                JSONObject adv = advList.get(i);
                String type = adv.optString("type");
                // 0 为图片 1 为单品 2 为分类
                if (!type.equals(Constants.AdvType.NotType)) {
                    // The stored thumbnail is loaded only for linked rows. Rows with no link keep
                    // the layout's default picture.
                    ImageLoader.getInstance().displayImage(adv.optString("thumbnail"), ivAddPicForAddAdvItem);
                    addLinkForAddAdvItem.setVisibility(View.GONE);
                    if (type.equals(Constants.AdvType.Goods)) {
                        JSONObject object = adv.optJSONObject("object");
                        goodsItem.setVisibility(View.VISIBLE);
                        classifyItem.setVisibility(View.GONE);
                        goodsNameForAddAdvItem.setText(object.optString("title"));
                        goodsNameForAddAdvItem.setTag(adv.optString("object_id"));
                        goodsPriceForAddAdvItem.setText(object.optString("price"));
                        // The product picture URL is also kept as a tag, because saveAdv reads it
                        // back from the tag and not from the image.
                        ImageLoader.getInstance().displayImage(object.optString("pic"), goodsPicForAddAdvItem);
                        goodsPicForAddAdvItem.setTag(object.optString("pic"));
                    }
                    if (type.equals(Constants.AdvType.Classify)) {
                        JSONObject object = adv.optJSONObject("object");
                        goodsItem.setVisibility(View.GONE);
                        classifyItem.setVisibility(View.VISIBLE);
                        classifyNameForAddAdvItem.setText(object.optString("title"));
                        classifyGoodsCountForAddAdvItem.setText(object.optString("goods_count"));
                        classifyNameForAddAdvItem.setTag(adv.optString("object_id"));
                    }
                } else {
                    goodsItem.setVisibility(View.GONE);
                    classifyItem.setVisibility(View.GONE);
                    addLinkForAddAdvItem.setVisibility(View.VISIBLE);
                    addLinkForAddAdvItem.setTag(i);
                    addLinkForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = Integer.parseInt(view.getTag().toString());
                            showLinkChooser(position);
                        }
                    });
                }
                advContainer.addView(childView);
            }
        } else {
            advItems = new JSONArray();
            // With no module, advList is empty here, so i is 1, the first row is titled text_adv +
            // 1, and count below is 0.
            int i = advList.size() + 1;
            String name = getString(R.string.text_adv) + i;

            try {
                JSONObject obj = new JSONObject();
                obj.put("title", name);
                // A new entry starts as type "0" with an empty thumbnail. saveAdv rejects it until
                // a picture and a link are added.
                obj.put("type", "0");
                obj.put("thumbnail", "");
                obj.put("item_id", "");
                advList.add(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            View childView = LayoutInflater.from(mContext).inflate(R.layout.add_adv_item, null);
            TextView addTitleForAddAdvItem = (TextView) childView.findViewById(R.id.tvAddTitleForAddAdvItem);
            TextView addDeleteForAddAdvItem = (TextView) childView.findViewById(R.id.tvAddDeleteForAddAdvItem);
            ImageView addPicForAddAdvItem = (ImageView) childView.findViewById(R.id.ivAddPicForAddAdvItem);
            ViewGroup.LayoutParams layoutParams = addPicForAddAdvItem.getLayoutParams();
            layoutParams.height = picHeight;
            layoutParams.width = picWidth;
            addPicForAddAdvItem.setLayoutParams(layoutParams);

            TextView addLinkForAddAdvItem = (TextView) childView.findViewById(R.id.tvAddLinkForAddAdvItem);
            LinearLayout classifyItem = (LinearLayout) childView.findViewById(R.id.linearClassifyForAddAdvItem);
            TextView classifyChangeForAddAdvItem = (TextView) childView.findViewById(R.id.tvClassifyChangeForAddAdvItem);
            LinearLayout goodsItem = (LinearLayout) childView.findViewById(R.id.linearGoodsForAddAdvItem);
            TextView goodsChangeForAddAdvItem = (TextView) childView.findViewById(R.id.tvGoodsChangeForAddAdvItem);

            classifyItem.setVisibility(View.GONE);
            goodsItem.setVisibility(View.GONE);

            int count = i - 1;

            addDeleteForAddAdvItem.setTag(count);
            addDeleteForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Removing entry and row at the same index keeps them paired. The loop after
                    // it then renumbers only the titles and tags, leaving the existing listeners
                    // in place.
                    int position = Integer.parseInt(view.getTag().toString());
                    advList.remove(position);
                    advContainer.removeViewAt(position);

                    // The other views are renamed after a deletion, and their tags are reset to
                    // the new indices.
                    for (int i = 0; i < advContainer.getChildCount(); i++) {
                        View v = advContainer.getChildAt(i);
                        TextView addTitle = (TextView) v.findViewById(R.id.tvAddTitleForAddAdvItem);
                        addTitle.setText(getString(R.string.text_adv) + (i + 1));
                        v.findViewById(R.id.tvAddLinkForAddAdvItem).setTag(i);
                        v.findViewById(R.id.ivAddPicForAddAdvItem).setTag(i);
                        v.findViewById(R.id.tvClassifyChangeForAddAdvItem).setTag(i);
                        v.findViewById(R.id.tvGoodsChangeForAddAdvItem).setTag(i);
                        v.findViewById(R.id.tvAddDeleteForAddAdvItem).setTag(i);
                    }
                }
            });

            addLinkForAddAdvItem.setTag(count);
            addLinkForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt(view.getTag().toString());
                    showLinkChooser(position);
                }
            });

            addPicForAddAdvItem.setTag(count);
            addPicForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt(view.getTag().toString());
                    showPicChooser(position);
                }
            });

            classifyChangeForAddAdvItem.setTag(count);
            classifyChangeForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt(view.getTag().toString());
                    showLinkChooser(position);
                }
            });

            goodsChangeForAddAdvItem.setTag(count);
            goodsChangeForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt(view.getTag().toString());
                    showLinkChooser(position);
                }
            });

            addTitleForAddAdvItem.setText(name);
            advContainer.addView(childView);
        }
    }

    private void initViews() {
        advContainer = (LinearLayout) findViewById(R.id.linearAddAdv);
        showMarSwitch = (SwitchCompat) findViewById(R.id.swShowLine);
        // The add button appends a blank entry and row, and it hides itself once the list holds 10
        // entries.
        final TextView addAdv = (TextView) findViewById(R.id.tvAddAdvForAdv);
        addAdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    JSONObject adv = new JSONObject();
                    adv.put("type", "0");
                    adv.put("thumbnail", "");
                    advList.add(adv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The count is checked after adding. When the 10th entry is added the size is 10,
                // so the button is hidden and the list cannot grow past 10 from here.
                if (advList.size() >= 10) {
                    addAdv.setVisibility(View.GONE);
                } else {
                    addAdv.setVisibility(View.VISIBLE);
                }

                View childView = LayoutInflater.from(mContext).inflate(R.layout.add_adv_item, null);

                TextView addTitleForAddAdvItem = (TextView) childView.findViewById(R.id.tvAddTitleForAddAdvItem);
                TextView addDeleteForAddAdvItem = (TextView) childView.findViewById(R.id.tvAddDeleteForAddAdvItem);
                ImageView addPicForAddAdvItem = (ImageView) childView.findViewById(R.id.ivAddPicForAddAdvItem);
                ViewGroup.LayoutParams layoutParams = addPicForAddAdvItem.getLayoutParams();
                layoutParams.height = picHeight;
                layoutParams.width = picWidth;
                addPicForAddAdvItem.setLayoutParams(layoutParams);

                TextView addLinkForAddAdvItem = (TextView) childView.findViewById(R.id.tvAddLinkForAddAdvItem);
                LinearLayout classifyItem = (LinearLayout) childView.findViewById(R.id.linearClassifyForAddAdvItem);
                TextView classifyChangeForAddAdvItem = (TextView) childView.findViewById(R.id.tvClassifyChangeForAddAdvItem);
                LinearLayout goodsItem = (LinearLayout) childView.findViewById(R.id.linearGoodsForAddAdvItem);
                TextView goodsChangeForAddAdvItem = (TextView) childView.findViewById(R.id.tvGoodsChangeForAddAdvItem);

                classifyItem.setVisibility(View.GONE);
                goodsItem.setVisibility(View.GONE);

                // The row is added before the tags are set, so getChildCount() - 1 is the new
                // row's index and matches the entry just appended.
                advContainer.addView(childView);

                addLinkForAddAdvItem.setTag(advContainer.getChildCount() - 1);
                addLinkForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.parseInt(view.getTag().toString());
                        showLinkChooser(position);
                    }
                });

                addPicForAddAdvItem.setTag(advContainer.getChildCount() - 1);
                addPicForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.parseInt(view.getTag().toString());
                        showPicChooser(position);
                    }
                });

                classifyChangeForAddAdvItem.setTag(advContainer.getChildCount() - 1);
                classifyChangeForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.parseInt(view.getTag().toString());
                        showLinkChooser(position);
                    }
                });

                goodsChangeForAddAdvItem.setTag(advContainer.getChildCount() - 1);
                goodsChangeForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.parseInt(view.getTag().toString());
                        showLinkChooser(position);
                    }
                });

                // The title uses the child count, so the fourth row added is titled text_adv +
                // "4".
                addTitleForAddAdvItem.setText(getString(R.string.text_adv) + advContainer.getChildCount());
                addDeleteForAddAdvItem.setTag(advContainer.getChildCount() - 1);
                addDeleteForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.parseInt(view.getTag().toString());
                        // Deletes the entry and row at the tag's index, then resets every
                        // remaining row's title, tags and listeners to its new position.
                        advList.remove(position);
                        advContainer.removeViewAt(position);
                        for (int i = 0; i < advContainer.getChildCount(); i++) {
                            View v = advContainer.getChildAt(i);
                            TextView addTitle = (TextView) v.findViewById(R.id.tvAddTitleForAddAdvItem);
                            TextView addLinkForAddAdvItem = (TextView) v.findViewById(R.id.tvAddLinkForAddAdvItem);

                            TextView classifyChangeForAddAdvItem = (TextView) v.findViewById(R.id.tvClassifyChangeForAddAdvItem);
                            TextView goodsChangeForAddAdvItem = (TextView) v.findViewById(R.id.tvGoodsChangeForAddAdvItem);
                            ImageView addPicForAddAdvItem = (ImageView) v.findViewById(R.id.ivAddPicForAddAdvItem);
                            TextView addDeleteForAddAdvItem = (TextView) v.findViewById(R.id.tvAddDeleteForAddAdvItem);


                            addTitle.setText(getString(R.string.text_adv) + (i + 1));
                            addLinkForAddAdvItem.setTag(i);
                            addLinkForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int position = Integer.parseInt(v.getTag().toString());
                                    showLinkChooser(position);
                                }
                            });
                            addPicForAddAdvItem.setTag(i);
                            addPicForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int position = Integer.parseInt(view.getTag().toString());
                                    showPicChooser(position);
                                }
                            });
                            classifyChangeForAddAdvItem.setTag(i);
                            classifyChangeForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int position = Integer.parseInt(view.getTag().toString());
                                    showLinkChooser(position);
                                }
                            });
                            goodsChangeForAddAdvItem.setTag(i);
                            goodsChangeForAddAdvItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int position = Integer.parseInt(view.getTag().toString());
                                    showLinkChooser(position);
                                }
                            });
                            addDeleteForAddAdvItem.setTag(i);
                        }

                        // After a delete drops the list below 10, the add button is shown again.
                        if (advList.size() >= 10) {
                            addAdv.setVisibility(View.GONE);
                        } else {
                            addAdv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * 跳转相册选择
     */
    private void pickImage() {
        Intent intent = new Intent();
        // Gallery pick for images. The result arrives as request 1010 and is sent on to the crop.
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1010);
    }

    /**
     * 选择图片的方式，是拍照 还是 本地相册
     *
     * @param position 广告索引
     */
    private void showPicChooser(final int position) {
        // Saved before the dialog opens, because neither the pick nor the crop result says which
        // row asked.
        pendingPosition = position;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.text_adv_pic))
                .setItems(getResources().getStringArray(R.array.Pic_upload_item), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A new timestamp for each choice gives each capture and crop its own file
                        // name.
                        photoTimestamp = System.currentTimeMillis();

                        if (i == 0) {
                            // The request code passed here is the one onRequestPermissionsResult
                            // matches, so it can go on with the camera or the gallery once access
                            // is granted.
                            if (SystemUtil.hasPermissions(mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    Constants.RequestCodes.ASK_CAMERA.ordinal())) {
                                // 拍照
                                startActivityForResult(SystemUtil.getCameraIntent(mContext, photoTimestamp), 1004);
                            }
                        } else if (i == 1) {
                            // 从相册选择
                            if (SystemUtil.hasPermissions(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    Constants.RequestCodes.ASK_PHOTO.ordinal())) {
                                pickImage();
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), null);
        builder.show();
    }
}
