/*
 * Screen for viewing and editing a product's tracing record: origin, dates, inspectors, dealer,
 * transport mode, remark and up to five pictures. onCreate reads the product from the Intent,
 * binds views, then bindData fetches the record and fills the form. Pictures live in three
 * index-aligned lists (display paths, server URLs, files to upload), edited through a four-column
 * grid adapter, an image selector, a cropper and a preview screen that report back through
 * onActivityResult. On commit, submitTraced first uploads any new picture files, copies the
 * returned URLs into their slots, and then sends every form field in one save call.
 */
package com.alneren.android.pynoo.controllers.workbench.tracing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PicPreviewActivity;
import com.alneren.android.pynoo.crop.CropImageActivity;
import com.alneren.android.pynoo.customview.AlbumScrollView;
import com.alneren.android.pynoo.customview.TracedleItemTouchHelperCallback;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiProducts;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.PictureUtil;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TracedDetailActivity extends YCBaseFragmentActivity {
    /**
     * Reset to false on each refresh in picItemChange and set to true once the drag helper moves
     * an item through onItemMove; it is public so code outside this class can read it.
     */
    public boolean isMove;
    @Bind(R.id.edt_Pic_recycler_view)
    UltimateRecyclerView mRecyclerView;
    private AddPicAdapter photoAdapter;
    private TracedleItemTouchHelperCallback itemTouchCallback;
    /**
     * Holds one of the four transport labels set in bindData or onClicks; it stays empty when no
     * icon has been chosen and is sent as is by submitTraced.
     */
    private String transportMode = "";

    @Bind(R.id.iv_aircraft)
    ImageView iv_aircraft;
    @Bind(R.id.iv_train)
    ImageView iv_train;
    @Bind(R.id.iv_ship)
    ImageView iv_ship;
    @Bind(R.id.iv_automobile)
    ImageView iv_automobile;
    @Bind(R.id.iv_img)
    ImageView iv_img;

    @Bind(R.id.ed_cityname)
    EditText ed_cityname;
    @Bind(R.id.ed_production_cycle)
    EditText ed_production_cycle;
    @Bind(R.id.ed_expiration)
    EditText ed_expiration;
    @Bind(R.id.ed_licence)
    EditText ed_licence;
    @Bind(R.id.ed_quarantine)
    EditText ed_quarantine;
    @Bind(R.id.ed_manufacturers)
    EditText ed_manufacturers;
    @Bind(R.id.ed_production_date)
    EditText ed_production_date;
    @Bind(R.id.ed_manufacture_date)
    EditText ed_manufacture_date;
    @Bind(R.id.ed_factory_batch)
    EditText ed_factory_batch;
    @Bind(R.id.ed_warehouse_quality_inspector)
    EditText ed_warehouse_quality_inspector;
    @Bind(R.id.ed_quality_date)
    EditText ed_quality_date;
    @Bind(R.id.ed_dealer)
    EditText ed_dealer;
    @Bind(R.id.ed_contact_way)
    EditText ed_contact_way;
    @Bind(R.id.ed_sells_to_area)
    EditText ed_sells_to_area;
    @Bind(R.id.ed_charge)
    EditText ed_charge;
    @Bind(R.id.ed_departure_date)
    EditText ed_departure_date;
    @Bind(R.id.ed_arrival_date)
    EditText ed_arrival_date;
    @Bind(R.id.ed_merchant)
    EditText ed_merchant;
    @Bind(R.id.ed_putaway_quality_inspector)
    EditText ed_putaway_quality_inspector;
    @Bind(R.id.ed_warehouse_date)
    EditText ed_warehouse_date;
    @Bind(R.id.ed_putaway_date)
    EditText ed_putaway_date;

    @Bind(R.id.ed_remark)
    EditText ed_remark;


    @Bind(R.id.tv_name)
    TextView tv_name;

    @Bind(R.id.scrollv)
    AlbumScrollView scrollv;
    @Bind(R.id.llProductModelListForProductModifyInfo)
    LinearLayout llProductModelList;
    @Bind(R.id.rl_commit)
    RelativeLayout rl_commit;
    /**
     * When true, the grid shows no add slot and no delete buttons, and tapping a picture only
     * opens the preview.
     */
    Boolean readOnly = false;
    /**
     * Passed to the image selector as its limit: 1 when replacing an existing picture, or the free
     * slots left out of five when adding.
     */
    int maxSelectCount = 1;


    private String productName;
    private String productId;
    private String pageType;
    /**
     * Display sources for the grid, one per picture: remote addresses for loaded pictures, or
     * local paths for new ones. Its size is the number of pictures shown, at most five.
     */
    ArrayList<String> picPaths = new ArrayList<>();
    /**
     * Server-side picture names at the same indexes as picPaths, padded with "null" placeholders
     * so upload results can be written into any slot with set().
     */
    private ArrayList<String> picUrls = new ArrayList<>();
    /**
     * Holds a File for each slot whose picture is new and must be uploaded, and a "null"
     * placeholder otherwise; submitTraced uploads only when at least one File is present.
     */
    ArrayList<Object> picFiles = new ArrayList<>();
    /**
     * Slot the user last tapped; onActivityResult and addCameraPic use it to decide which entry a
     * returned picture replaces or fills.
     */
    int currentPicIndex = 0;
    /**
     * Key passed to PictureUtil.getImageUri to build the file path shared by the camera and crop
     * steps, so every step must use the same value.
     */
    private long photoTimestamp = 0;
    /**
     * Id of the loaded record, filled only outside "new" mode; it stays empty for a new record and
     * is passed to the save call either way.
     */
    private String tracedId = "";

    {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void bindParam(Bundle savedInstanceState) {
    }

    /**
     * Order matters: the layout must be set before initViews binds the fields, and bindData's
     * callback writes into those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traced_detail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_tracing_activity_detail));
        }
        // The extras "name", "product_id" and "type" must be supplied by the caller; productId
        // selects the record to load and pageType picks the fill mode in bindData.
        this.productName = getIntent().getStringExtra("name");
        this.productId = getIntent().getStringExtra("product_id");
        this.pageType = getIntent().getStringExtra("type");

        initViews();
        bindData();
    }

    /**
     * Shows a progress dialog, asks the server for the product's tracing record and fills the
     * screen when it answers; on failure it only closes the dialog and leaves the form empty.
     */
    private void bindData() {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
//获取详情
        ApiProducts.getTracedDetail(mContext, productId, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object request, Object ex) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Object request, Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // An empty response leaves the form untouched, and no placeholders are added to
                // the picture lists.
                if (!StringUtil.responseHasText(response)) {
                    return;
                }
                TracedBean traced = ICGson.getInstance().fromJson(response.toString(), TracedBean.class);//转json数据

                // In "new" mode only the product header is shown; the picture lists still need
                // their five placeholders so later set() calls on picUrls and picFiles have
                // indexes to write to.
                if (pageType.equals("new")) {
                    ImageLoader.getInstance().displayImage(traced.getGoods_pic(), iv_img);
                    tv_name.setText(traced.getGoods_name());
                    fillEmptyPicSlots();
                    picItemChange();
                } else {
                    // Editing an existing record: keep its id for the save call and copy every
                    // stored field into its input.
                    tracedId = traced.getId();
                    ImageLoader.getInstance().displayImage(traced.getGoods_pic(), iv_img);
                    tv_name.setText(traced.getGoods_name());
                    ed_cityname.setText(traced.getOrigin());
                    ed_production_cycle.setText(traced.getProduction_cycle());
                    ed_expiration.setText(traced.getExpiration());
                    ed_licence.setText(traced.getLicence());
                    ed_quarantine.setText(traced.getQuarantine());
                    ed_manufacturers.setText(traced.getManufacturers());
                    ed_production_date.setText(traced.getProduction_date());
                    ed_manufacture_date.setText(traced.getManufacture_date());
                    ed_factory_batch.setText(traced.getFactory_batch());
                    ed_warehouse_quality_inspector.setText(traced.getWarehouse_quality_inspector());
                    ed_quality_date.setText(traced.getQuality_date());
                    ed_dealer.setText(traced.getDealer());
                    ed_contact_way.setText(traced.getContact_way());
                    ed_sells_to_area.setText(traced.getSells_to_area());
                    ed_charge.setText(traced.getCharge());
                    ed_departure_date.setText(traced.getDeparture_date());
                    ed_arrival_date.setText(traced.getArrival_date());
                    ed_merchant.setText(traced.getMerchant());
                    ed_putaway_quality_inspector.setText(traced.getPutaway_quality_inspector());
                    ed_warehouse_date.setText(traced.getWarehouse_date());
                    ed_putaway_date.setText(traced.getPutaway_date());
                    ed_remark.setText(traced.getRemark());

                    // The four transport branches match onClicks: the chosen icon gets xymailogon,
                    // the other three xymailogo, and transportMode takes the label. An unknown
                    // label leaves every icon and transportMode unchanged.
                    if (traced.getMode_transport().equals("飞机")) {
                        iv_aircraft.setImageResource(R.drawable.xymailogon);
                        iv_train.setImageResource(R.drawable.xymailogo);
                        iv_ship.setImageResource(R.drawable.xymailogo);
                        iv_automobile.setImageResource(R.drawable.xymailogo);
                        transportMode = "飞机";
                    } else if (traced.getMode_transport().equals("火车")) {
                        iv_aircraft.setImageResource(R.drawable.xymailogo);
                        iv_train.setImageResource(R.drawable.xymailogon);
                        iv_ship.setImageResource(R.drawable.xymailogo);
                        iv_automobile.setImageResource(R.drawable.xymailogo);
                        transportMode = "火车";
                    } else if (traced.getMode_transport().equals("轮船")) {
                        iv_aircraft.setImageResource(R.drawable.xymailogo);
                        iv_train.setImageResource(R.drawable.xymailogo);
                        iv_ship.setImageResource(R.drawable.xymailogon);
                        iv_automobile.setImageResource(R.drawable.xymailogo);
                        transportMode = "轮船";
                    } else if (traced.getMode_transport().equals("汽车")) {
                        iv_aircraft.setImageResource(R.drawable.xymailogo);
                        iv_train.setImageResource(R.drawable.xymailogo);
                        iv_ship.setImageResource(R.drawable.xymailogo);
                        iv_automobile.setImageResource(R.drawable.xymailogon);
                        transportMode = "汽车";

                    }
                    // Each stored picture name goes into picUrls as is, and into picPaths with a
                    // fixed address prefix so ImageLoader can fetch it. The placeholders are
                    // appended after these, so with 2 pictures picUrls holds 2 names followed by 5
                    // "null" entries.
                    for (int i = 0; i < traced.getPics().size(); i++) {
                        picPaths.add("http://images.example/" + traced.getPics().get(i));
                        picUrls.add(traced.getPics().get(i));
                    }
                    fillEmptyPicSlots();
                    picItemChange();
                }
            }

        });
    }

    // CJK ideographs, CJK/general punctuation and full-width forms
    public static boolean isChinese(char c) {
        // UnicodeBlock.of returns null for unassigned code points, which then match none of the
        // listed blocks and count as not Chinese.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Single handler for the four transport icons and the commit row: an icon sets the highlight
     * and transportMode, and commit hides the keyboard before submitting.
     */
    @OnClick({R.id.iv_aircraft, R.id.iv_train, R.id.iv_ship, R.id.iv_automobile, R.id.rl_commit})
    void onClicks(View v) {
        switch (v.getId()) {
            case R.id.iv_aircraft:
                iv_aircraft.setImageResource(R.drawable.xymailogon);
                iv_train.setImageResource(R.drawable.xymailogo);
                iv_ship.setImageResource(R.drawable.xymailogo);
                iv_automobile.setImageResource(R.drawable.xymailogo);
                transportMode = "飞机";
                break;
            case R.id.iv_train:
                iv_aircraft.setImageResource(R.drawable.xymailogo);
                iv_train.setImageResource(R.drawable.xymailogon);
                iv_ship.setImageResource(R.drawable.xymailogo);
                iv_automobile.setImageResource(R.drawable.xymailogo);
                transportMode = "火车";

                break;
            case R.id.iv_ship:
                iv_aircraft.setImageResource(R.drawable.xymailogo);
                iv_train.setImageResource(R.drawable.xymailogo);
                iv_ship.setImageResource(R.drawable.xymailogon);
                iv_automobile.setImageResource(R.drawable.xymailogo);
                transportMode = "轮船";

                break;
            case R.id.iv_automobile:
                iv_aircraft.setImageResource(R.drawable.xymailogo);
                iv_train.setImageResource(R.drawable.xymailogo);
                iv_ship.setImageResource(R.drawable.xymailogo);
                iv_automobile.setImageResource(R.drawable.xymailogon);
                transportMode = "汽车";
                break;
            case R.id.rl_commit:
                SystemUtil.hideKeyboard(mContext);
                //提交
                submitTraced();
                break;
            default:
                break;

        }
    }

    /**
     * Handles results from the image selector (1076), the gallery pick and crop steps, the preview
     * screen (1007), and the photo request codes 1004 to 1006; every branch ends in picItemChange
     * so the grid shows the new lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from choosing photo
        if (requestCode == 1076 && resultCode == RESULT_OK) {
            List<String> tempPicPaths = data.getStringArrayListExtra("select_result");
            // A tap on an existing picture (index inside picPaths) replaces that slot with the
            // first selected path, since only one may be selected then.
            if ((currentPicIndex + 1) <= picPaths.size()) {
                String path = tempPicPaths.get(0);
                picPaths.set(currentPicIndex, path);
                File imageFile = new File(path);
                picFiles.set(currentPicIndex, imageFile);
            } else {
                // A tap on the add slot appends every selected path. Example from an empty grid:
                // tapping slot 0 and choosing two images adds path A, and since 0 + 1 >= 1 the
                // File is inserted at 0 of picFiles; path B makes picPaths size 2, and since 0 + 1
                // < 2 it overwrites index 1 with set().
                for (String path : tempPicPaths) {
                    picPaths.add(path);
                    File imageFile = new File(path);
                    if (currentPicIndex + 1 >= picPaths.size()) {
                        picFiles.add(picPaths.size() - 1, imageFile);
                    } else {
                        picFiles.set(picPaths.size() - 1, imageFile);
                    }
                }
            }

            picItemChange();
        }
        if (requestCode == Constants.Camera.FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String picPath = null;
                // A content URI is resolved to a file path through the MediaStore DATA column; a
                // URI with no authority is treated as a plain file path.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    //查询选择图片
                    Cursor cursor = this.getContentResolver().query(
                            uri,
                            new String[]{MediaStore.Images.Media.DATA},
                            null,
                            null,
                            null);
                    //返回 没找到选择图片
                    if (null == cursor) {
                        Toast.makeText(mContext, "图片没找到", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //光标移动至开头 获取图片路径
                    cursor.moveToFirst();
                    picPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                } else {
                    picPath = uri.getPath();
                }
                // The picked image goes to the cropper at 600 by 600, written to the
                // photoTimestamp path; its result comes back as FLAG_MODIFY_FINISH.
                Intent intent = new Intent(mContext, CropImageActivity.class);
                intent.putExtra("path", picPath);
                intent.putExtra("isLongRect", false);
                intent.putExtra("width", 600);
                intent.putExtra("height", 600);
                intent.putExtra("mPicPath", PictureUtil.getImageUri(Long.valueOf(photoTimestamp)).getPath());
                startActivityForResult(intent, Constants.Camera.FLAG_MODIFY_FINISH);
            }
            return;
        } else if (requestCode == Constants.Camera.FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
            if (data != null) {
                String picPath = data.getStringExtra("path");
                Log.i("截取到的图片路径是", "截取到的图片路径是 = " + picPath);
                this.addCameraPic(picPath);
                picItemChange();
            }
            return;
        } else if (resultCode == RESULT_CANCELED) {
            return;
        } else if (resultCode != RESULT_OK) {
            SystemUtil.showToast(mContext, "上传图片失败");
            return;
        }
        // The preview screen returns the index of a picture to delete. picPaths shrinks by one
        // while picUrls and picFiles get a placeholder appended, so their later entries shift with
        // picPaths and their length stays the same.
        if (requestCode == 1007) {
            int indexForDelete = data.getIntExtra("index", -1);
            picPaths.remove(indexForDelete);
            if (picUrls != null && indexForDelete < picUrls.size()) {
                // Removed like picPaths so later slots shift with it; a placeholder is appended to
                // keep the padding.
                picUrls.remove(indexForDelete);
                picUrls.add("null");
            }
            if (indexForDelete < picFiles.size()) {
                picFiles.remove(indexForDelete);
                picFiles.add("null");
            }
            picItemChange();
        }
        // The camera codes below all read the file at the photoTimestamp path: 1004 sends it to
        // the cropper, while 1005 and 1006 place it directly into the tapped slot.
        Uri photoUri = PictureUtil.getImageUri(photoTimestamp);
        switch (requestCode) {
            case 1004:
                Intent intent = new Intent(mContext, CropImageActivity.class);
                intent.putExtra("path", PictureUtil.getImageUri(Long.valueOf(photoTimestamp)).getPath());
                intent.putExtra("isLongRect", false);
                intent.putExtra("width", 600);
                intent.putExtra("height", 600);
                intent.putExtra("mPicPath", PictureUtil.getImageUri(Long.valueOf(photoTimestamp)).getPath());
                startActivityForResult(intent, Constants.Camera.FLAG_MODIFY_FINISH);
                break;
            case 1005:
                addCameraPic(photoUri.getPath());
                picItemChange();
                break;
            case 1006:
                addCameraPic(photoUri.getPath());
                picItemChange();
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the grid after any change to the picture lists. The first call creates the adapter
     * and attaches the drag helper; later calls only update the helper's item count and redraw.
     */
    public void picItemChange() {
        isMove = false;
        if (photoAdapter == null) {
            photoAdapter = new AddPicAdapter();
            mRecyclerView.setAdapter(photoAdapter);
            // The callback receives the current picture count and the scroll view; mTotalItem is
            // updated on each later refresh so it tracks picPaths.
            itemTouchCallback = new TracedleItemTouchHelperCallback(photoAdapter, picPaths.size(), scrollv, readOnly, this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
            itemTouchHelper.attachToRecyclerView(mRecyclerView.mRecyclerView);
        } else {
            itemTouchCallback.mTotalItem = picPaths.size();
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter reading picPaths directly; positions past the last picture are the add slot.
     */
    class AddPicAdapter extends UltimateViewAdapter {
        private AddPicAdapter() {
        }

        @Override
        public int getAdapterItemCount() {
            // Editable grids show one extra add slot until five pictures exist. Example: 3
            // pictures give 4 cells, 5 pictures give 5 cells and no add slot.
            if (readOnly) {
                return picPaths.size();
            } else {
                if (picPaths.size() == 5) {
                    return 5;
                } else {
                    return picPaths.size() + 1;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            //初始化空白照片，递增添加控件
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_img, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RecyclerView.ViewHolder holder = new ViewHolder(v);
            // Cells are not recycled, so the pre-draw listener and the tag on the first cell are
            // not carried over to another position.
            holder.setIsRecyclable(false);
            return holder;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        /**
         * Sets up one cell: position 0 also resizes the whole grid, a filled cell shows its
         * picture and delete button, and every cell gets a tap handler for its position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder1;
            viewHolder.position = position;

            if (position == 0) {
                // The grid's height is set by hand from the first cell's measured height. The null
                // tag means this runs only on the first pre-draw of that cell, not on every frame.
                viewHolder.picImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (viewHolder.picImage.getTag() == null) {
                            int viewHeight = viewHolder.picImage.getHeight() + (int) getResources().getDimension(R.dimen.space_5dp);
                            // 开始进行判断，修改图片栏的显示高度
                            int picSize = picPaths.size() == 5 ? 5 : picPaths.size() + 1;//判断图片长度计算行数
                            // Rows are four cells wide. Example: 4 pictures plus the add slot give
                            // picSize 5; the loop hits i = 5 with (5 - 1) % 4 == 0, so height = (5
                            // / 4 + 1) * (viewHeight + 10), that is two rows. Four cells or fewer
                            // fit in one row of viewHeight + 5.
                            if (picSize > 4) {
                                for (int i = picSize; i > 0; i--) {
                                    if ((i - 1) % 4 == 0) {
                                        int height = (i / 4 + 1) * (viewHeight + 10);
                                        mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                                        break;
                                    }
                                }
                            } else {
                                int height = viewHeight + 5;
                                mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                            }
                            viewHolder.picImage.setTag(true);
                        }
                        return true;
                    }
                });
            }

            //初始化图片 已有针对删除按钮操作
            if (picPaths.size() - position != 0) {
                Object picPath = picPaths.get(position);
                if (picPath != null) {
                    viewHolder.deleteButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
                    // Paths that contain the storage marker string were added by addCameraPic and
                    // are decoded from disk at 150 by 150; any other path is loaded through
                    // ImageLoader.
                    if (String.valueOf(picPath).contains(getString(R.string.storage))) {
                        Bitmap bm = PictureUtil.decodeSampledBitmapFromFd(String.valueOf(picPath), 150, 150);
                        viewHolder.picImage.setImageBitmap(bm);
                    } else {
                        ImageLoader.getInstance().displayImage((String) picPath, viewHolder.picImage);
                    }
                }
            }
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the slot at this position from all three lists and redraws; the
                    // position captured here is the one from the last bind.
                    picUrls.remove(position);
                    if (picPaths.get(position) != null) {
                        picPaths.remove(position);
                    }
                    if (picFiles.size() >= position) {
                        picFiles.remove(position);
                    }
                    picItemChange();
                }
            });
            viewHolder.itemLayout.setOnClickListener(new PicSlotClickListener(this, position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }


        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        /**
         * Applies a drag to the three lists together so their indexes stay aligned; drops onto the
         * add slot (toPosition at or past picPaths.size()) change nothing.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            super.onItemMove(fromPosition, toPosition);
            isMove = true;
            if (picPaths.size() >= (toPosition + 1)) {
                String pathFrom = picPaths.get(fromPosition);
                String imgUrlFrom = picUrls.get(fromPosition);
                Object file = picFiles.get(fromPosition);
                // Moving up inserts first, so the original entry has moved to fromPosition + 1.
                // Example: from 2 to 0 in [a,b,c] inserts c at 0, giving [c,a,b,c], then removes
                // index 3.
                if (toPosition < fromPosition) {
                    picPaths.add(toPosition, pathFrom);
                    picPaths.remove(fromPosition + 1);
                    picUrls.add(toPosition, imgUrlFrom);
                    picUrls.remove(fromPosition + 1);
                    picFiles.add(toPosition, file);
                    picFiles.remove(fromPosition + 1);
                } else if (toPosition > fromPosition) {
                    picPaths.add(toPosition + 1, pathFrom);
                    picPaths.remove(fromPosition);
                    picUrls.add(toPosition + 1, imgUrlFrom);
                    picUrls.remove(fromPosition);
                    picFiles.add(toPosition + 1, file);
                    picFiles.remove(fromPosition);
                }
            }
        }


        /**
         * Tap handler for one grid cell; the captured position says which slot a returned picture
         * will fill.
         */
        class PicSlotClickListener implements View.OnClickListener {
            final AddPicAdapter adapter;
            final int position;

            PicSlotClickListener(AddPicAdapter adapter, int index) {
                this.adapter = adapter;
                position = index;
            }

            @Override
            public void onClick(View v) {
                // Recorded before any screen is opened so onActivityResult and addCameraPic know
                // which slot the result belongs to.
                currentPicIndex = position;

                if (readOnly) {
                    // read only
                    openPicPreview(position);
                } else {
                    // editable
                    if (picPaths.size() - position != 0) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("上传照片").setItems(R.array.choose_add_way_second, new PicChoiceListener(this))
                                .setNegativeButton(R.string.button_cancel, null)
                                .show();
                    } else {
                        // Adding: allow as many images as free slots remain, for example 5 - 2 = 3
                        // when two pictures exist.
                        maxSelectCount = 5 - picPaths.size();
                        // If the permissions are not yet granted, the selector is opened later
                        // from onRequestPermissionsResult once the user allows them.
                        boolean permitted = SystemUtil.hasPermissions(
                                mContext,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                                Constants.RequestCodes.ASK_PHOTO.ordinal()
                        );
                        if (permitted) {
                            openImageSelector();
                        }
                    }
                }
            }

            //选择上传照片
            class PicChoiceListener implements DialogInterface.OnClickListener {
                final PicSlotClickListener slot;

                PicChoiceListener(PicSlotClickListener slot) {
                    this.slot = slot;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Item 0 replaces the tapped picture with a single new one; item 1 opens the
                    // preview at that slot.
                    if (which == 0) {
                        maxSelectCount = 1;
                        boolean permitted = SystemUtil.hasPermissions(
                                mContext,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                                Constants.RequestCodes.ASK_PHOTO.ordinal()
                        );
                        if (permitted) {
                            openImageSelector();
                        }
                    } else if (which == 1) {
                        openPicPreview(slot.position);
                    }
                }
            }
        }

        /**
         * Resolves a cell's image view and delete button once; itemLayout is the whole cell and
         * takes the slot tap.
         */
        protected class ViewHolder extends UltimateRecyclerviewViewHolder {
            View itemLayout;
            ImageView picImage;
            View deleteButton;

            protected ViewHolder(View v) {
                super(v);
                itemLayout = v;
                picImage = (ImageView) v.findViewById(R.id.ivAddImgItem);
                deleteButton = v.findViewById(R.id.imgDelete);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denial, or an empty result, returns before the superclass is called, so it sees only
        // granted results.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == Constants.RequestCodes.ASK_PHOTO.ordinal()) {
            openImageSelector();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the multi-image selector with a camera option and the current maxSelectCount; the
     * chosen paths come back under request code 1076 as "select_result".
     */
    final void openImageSelector() {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", maxSelectCount);
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 1076);
    }

    /**
     * Binds the annotated fields, limits city name input to Chinese characters and sets a
     * four-column grid, which is the row width the height calculation in onBindViewHolder assumes.
     */
    private void initViews() {
        ButterKnife.bind(this);

        ed_cityname.setFilters(new InputFilter[]{chineseOnlyFilter});

        //初始化表格
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

    }

    /**
     * Rejects the whole inserted text if any character fails isChinese; for example a pasted mixed
     * string is dropped entirely. Returning null keeps the input, and deletions pass because their
     * source range is empty.
     */
    InputFilter chineseOnlyFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!isChinese(source.charAt(i))) {
                    return "";
                }
            }

            return null;
        }

    };

    /**
     * Appends five "null" placeholders, one per possible picture, so any slot index can later be
     * written with set(); strings are used rather than null so submitTraced's File check tells new
     * pictures apart.
     */
    private void fillEmptyPicSlots() {
        for (int i = 0; i < 5; i++) {
            picUrls.add("null");
            picFiles.add("null");
        }
    }

    /**
     * Saves the record in one or two steps: if any slot holds a new File, the files are uploaded
     * first and the returned URLs are written into picUrls before the save call; otherwise the
     * save is sent straight away with the current picUrls.
     */
    private void submitTraced() {

        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        boolean uploadPicture = false;
        for (Object file : picFiles) {
            if (file instanceof File) {
                uploadPicture = true;
                break;
            }
        }
        if (uploadPicture) {
            // The returned array holds objects whose keys are "pic" followed by a slot index;
            // stripping "pic" leaves the index. Example: {"pic2": url} sets picUrls[2] to url.
            APIPublicRequest.uploadPictureForEditProduct(mContext,
                    "3", picFiles, new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override
                        public void onFailure(Object request, Object ex) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            setResult(1);
                            String errorMessage = null;
                            if (ex != null) {
                                JSONObject obj = (JSONObject) ex;
                                errorMessage = obj.optString("message");
                            }
                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMessage);
                        }

                        @Override
                        public void onSuccess(Object request, Object response) {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // A failed text check ends the flow with the dialog already closed and
                            // nothing saved.
                            JSONArray jsonArray = (JSONArray) response;
                            if (!StringUtil.responseHasText(response)) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonItem = jsonArray.optJSONObject(i);
                                Iterator<String> iter = jsonItem.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = jsonItem.optString(key);
                                    try {
                                        jsonObject.put(key.replace("pic", ""), jsonItem.optString(key));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            Iterator<String> iter = jsonObject.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                picUrls.set(Integer.valueOf(key), jsonObject.optString(key));
                            }

                         //获取文本输入指数值
                            final String cityname = ed_cityname.getText().toString().trim();
                            final String production_cycle = ed_production_cycle.getText().toString().trim();
                            final String expiration = ed_expiration.getText().toString().trim();
                            final String licence = ed_licence.getText().toString().trim();
                            final String quarantine = ed_quarantine.getText().toString().trim();
                            final String manufacturers = ed_manufacturers.getText().toString().trim();
                            final String production_date = ed_production_date.getText().toString().trim();
                            final String manufacture_date = ed_manufacture_date.getText().toString().trim();
                            final String factory_batch = ed_factory_batch.getText().toString().trim();
                            final String warehouse_quality_inspector = ed_warehouse_quality_inspector.getText().toString().trim();
                            final String quality_date = ed_quality_date.getText().toString().trim();
                            final String dealer = ed_dealer.getText().toString().trim();
                            final String contact_way = ed_contact_way.getText().toString().trim();
                            final String sells_to_area = ed_sells_to_area.getText().toString().trim();
                            final String charge = ed_charge.getText().toString().trim();
                            final String departure_date = ed_departure_date.getText().toString().trim();
                            final String arrival_date = ed_arrival_date.getText().toString().trim();
                            final String merchant = ed_merchant.getText().toString().trim();
                            final String putaway_quality_inspector = ed_putaway_quality_inspector.getText().toString().trim();
                            final String warehouse_date = ed_warehouse_date.getText().toString().trim();
                            final String putaway_date = ed_putaway_date.getText().toString().trim();

                            final String remark = ed_remark.getText().toString().trim();




                            // The dialog closed above is shown again to cover the save request.
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                        //调用提交接口
                            ApiProducts.SaveTraced(mContext, productName, productId, cityname, picUrls, production_cycle, expiration, licence, quarantine, manufacturers, production_date, manufacture_date, factory_batch, putaway_quality_inspector, quality_date, dealer, contact_way, sells_to_area,
                                    charge, departure_date, arrival_date, merchant, warehouse_quality_inspector, warehouse_date, putaway_date, transportMode, remark, tracedId, new ICHttpManager.HttpServiceRequestCallBack() {
                                        @Override
                                        public void onFailure(Object request, Object ex) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            setResult(1);
                                            String errorMessage = null;
                                            if (ex != null) {
                                                JSONObject obj = (JSONObject) ex;
                                                errorMessage = obj.optString("message");
                                            }
                                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_commit_product_failed), errorMessage);
                                        }

                                        @Override
                                        public void onSuccess(Object request, Object response) {

                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            SystemUtil.showToast(mContext, "提交成功");
                                            finish();
                                        }
                                    });
                        }
                    });
        } else {
            final String cityname = ed_cityname.getText().toString().trim();
            final String production_cycle = ed_production_cycle.getText().toString().trim();
            final String expiration = ed_expiration.getText().toString().trim();
            final String licence = ed_licence.getText().toString().trim();
            final String quarantine = ed_quarantine.getText().toString().trim();
            final String manufacturers = ed_manufacturers.getText().toString().trim();
            final String production_date = ed_production_date.getText().toString().trim();
            final String manufacture_date = ed_manufacture_date.getText().toString().trim();
            final String factory_batch = ed_factory_batch.getText().toString().trim();
            final String warehouse_quality_inspector = ed_warehouse_quality_inspector.getText().toString().trim();
            final String quality_date = ed_quality_date.getText().toString().trim();
            final String dealer = ed_dealer.getText().toString().trim();
            final String contact_way = ed_contact_way.getText().toString().trim();
            final String sells_to_area = ed_sells_to_area.getText().toString().trim();
            final String charge = ed_charge.getText().toString().trim();
            final String departure_date = ed_departure_date.getText().toString().trim();
            final String arrival_date = ed_arrival_date.getText().toString().trim();
            final String rerchant = ed_merchant.getText().toString().trim();
            final String putaway_quality_inspector = ed_putaway_quality_inspector.getText().toString().trim();
            final String warehouse_date = ed_warehouse_date.getText().toString().trim();
            final String putaway_date = ed_putaway_date.getText().toString().trim();

            final String remark = ed_remark.getText().toString().trim();

            if (progressDialog != null) {
                progressDialog.show();
            }
            ApiProducts.SaveTraced(mContext, productName, productId, cityname, picUrls, production_cycle, expiration, licence, quarantine, manufacturers, production_date, manufacture_date, factory_batch, putaway_quality_inspector, quality_date, dealer, contact_way, sells_to_area,
                    charge, departure_date, arrival_date, rerchant, warehouse_quality_inspector, warehouse_date, putaway_date, transportMode, remark, tracedId, new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override
                        public void onFailure(Object request, Object ex) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            setResult(1);
                            String errorMessage = null;
                            if (ex != null) {
                                JSONObject obj = (JSONObject) ex;
                                errorMessage = obj.optString("message");
                            }
                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_commit_product_failed), errorMessage);
                        }

                        @Override
                        public void onSuccess(Object request, Object response) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            SystemUtil.showToast(mContext, "提交成功");
                            finish();
                        }
                    });
        }
    }

    //点击照片预览
    private void openPicPreview(int index) {
        Intent intent = new Intent(mContext, PicPreviewActivity.class);
        intent.putStringArrayListExtra("picList", picPaths);
        intent.putExtra("index", index);
        startActivityForResult(intent, 1007);
    }

    /**
     * Puts a camera or cropped picture into the tapped slot, replacing an existing one or
     * appending at the add slot. The storage marker prefix makes onBindViewHolder decode it from
     * disk. picFiles.set depends on the placeholders from fillEmptyPicSlots being present at that
     * index.
     */
    private void addCameraPic(String picPath) {
        if (currentPicIndex + 1 <= picPaths.size()) {
            picPaths.remove(currentPicIndex);
        }
        picPaths.add(currentPicIndex, getString(R.string.storage) + picPath);
        File imageFile = new File(picPath);
        picFiles.set(currentPicIndex, imageFile);
    }
}
