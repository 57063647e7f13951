/*
 * Shows the child categories of one category and lets the user pick among them. bindParam reads
 * the category id and name from the saved-state bundle, and onCreate uses the name as the action
 * bar title. onCreate then finds the views and loads the first-level list. bindSubCategoryList and
 * bindSub1CategoryList both call getVirtualCat for the same categoryId and parse the JSON array
 * into SProductCategory objects. The first fills subCategoryList with rows that do nothing when
 * tapped; the second fills sub1CategoryList with rows that close the activity when tapped. Both
 * dismiss the loading dialog on success and on failure.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.SProductCategory;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryListActivity extends YCBaseFragmentActivity {

    /**
     * 参数
     */
    private String categoryId = "";
    private String categoryName = "";
    /**
     * Holds the first-level rows built by bindSubCategoryList; hideSub1ListListener also walks its
     * children.
     */
    private LinearLayout subCategoryList;
    /**
     * Wraps sub1CategoryList; hideSub1ListListener hides it, and it also carries that listener so
     * a tap on it hides it.
     */
    private ScrollView sub1CategoryScrollView;
    private LinearLayout sub1CategoryList;

    /**
     * 绑定参数
     */
    @Override
    protected void bindParam(Bundle savedInstanceState) {
        // With a null bundle, or with a key missing, the field keeps its empty-string default, so
        // the request and the title use "".
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("id")) {
                this.categoryId = savedInstanceState.getString("id");
            }
            if (savedInstanceState.containsKey("name")) {
                this.categoryName = savedInstanceState.getString("name");
            }
        }
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Only the first-level list is loaded here; sub1CategoryList stays empty until
        // bindSub1CategoryList is called.
        this.bindSubCategoryList();
    }

    public void bindSub1CategoryList() {
        // Old rows are removed first, so a repeated call replaces the second-level list rather
        // than appending to it.
        this.sub1CategoryList.removeAllViews();
        // 显示loading
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(this.mContext);
        // Both callbacks dismiss the dialog before anything else, so it closes whether the request
        // succeeds or fails; the null check skips the dismiss if no dialog was returned.
        ApiProductCenterRequest.getVirtualCat(this.mContext, this.categoryId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object httpRequest, Object responseObj) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                JSONArray result = (JSONArray) responseObj;
                // An empty array, or one whose first element is not a JSON object, ends here and
                // leaves the container empty.
                if (result.optJSONObject(0) == null) {
                    return;
                }
                // The array is turned back into text so Gson can parse it; the TypeToken subclass
                // keeps the generic List<SProductCategory> type, which a plain class literal would
                // lose.
                String jsonString = responseObj.toString();
                Type viewType = new TypeToken<List<SProductCategory>>() {
                }.getType();
                List<SProductCategory> categoryList = ICGson.getInstance().fromJson(jsonString, viewType);
                for (SProductCategory category : categoryList) {
                    View rowView = LayoutInflater.from(mContext).inflate(R.layout.self_vw_sourcingcenter_category_subcategorylist_sub1categorylist_item, null);
                    rowView.setTag(category);
                    // Tapping a second-level row finishes the activity through closeClickListener,
                    // and the row's tag holds its category.
                    rowView.setOnClickListener(closeClickListener);
                    TextView categoryNameView = (TextView) rowView.findViewById(R.id.tvCategoryNameForSourcingCenterCategorySubCategoryListSub1CategoryListItem);
                    categoryNameView.setText(category.getCategory_name());
                    sub1CategoryList.addView(rowView);
                }
            }

            @Override
            public void onFailure(Object httpRequest, Object responseObj) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Sets result code 1 before the error dialog, so the caller receives 1 if the
                // activity finishes without another setResult call.
                setResult(1);
                String message = null;
                // When the failure has no body, message stays null and the dialog gets only the
                // title string.
                if (responseObj != null) {
                    JSONObject result = (JSONObject) responseObj;
                    message = result.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }

    /**
     * 切换下级数据
     */
    public void bindSubCategoryList() {
        // 显示loading
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(this.mContext);
        // Same request as bindSub1CategoryList, but rows go into subCategoryList, which is not
        // cleared first, so each call adds its rows after any already there.
        ApiProductCenterRequest.getVirtualCat(this.mContext, this.categoryId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object httpRequest, Object responseObj) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                JSONArray result = (JSONArray) responseObj;
                if (result.optJSONObject(0) == null) {
                    return;
                }
                String jsonString = responseObj.toString();
                Type viewType = new TypeToken<List<SProductCategory>>() {
                }.getType();
                List<SProductCategory> categoryList = ICGson.getInstance().fromJson(jsonString, viewType);
                View rowView;
                TextView categoryNameView;
                int index = 0;
                for (SProductCategory category : categoryList) {
                    // Rows take turns between two layouts by position: index 0 uses the even
                    // layout, 1 the odd, 2 the even again, and so on; each layout has its own name
                    // TextView id.
                    if ((index % 2) == 1) {
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.self_vw_sourcingcenter_category_subcategorylist_subcategorylist_item_odd, null);
                        categoryNameView = (TextView) rowView.findViewById(R.id.tvCategoryNameForSourcingCenterCategorySubCategoryListSubCategoryListItemOdd);
                    } else {
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.self_vw_sourcingcenter_category_subcategorylist_subcategorylist_item_even, null);
                        categoryNameView = (TextView) rowView.findViewById(R.id.tvCategoryNameForSourcingCenterCategorySubCategoryListSubCategoryListItemEven);
                    }
                    rowView.setTag(category);
                    // The row keeps its category as the tag, but its click listener does nothing.
                    rowView.setOnClickListener(emptyClickListener);
                    categoryNameView.setText(category.getCategory_name());
                    subCategoryList.addView(rowView);
                    index++;
                }
            }

            @Override
            public void onFailure(Object httpRequest, Object responseObj) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                setResult(1);
                String message = null;
                if (responseObj != null) {
                    JSONObject result = (JSONObject) responseObj;
                    message = result.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }

    /**
     * 强制隐藏子目录列表层事件
     */
    private View.OnClickListener hideSub1ListListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 隐藏键盘
            SystemUtil.hideKeyboard(mContext);
            // Hides the second-level list, then hides any ImageView stored as a tag on a
            // first-level row.
            sub1CategoryScrollView.setVisibility(View.GONE);

            View rowView;
            for (int index = 0; index < subCategoryList.getChildCount(); index++) {
                rowView = subCategoryList.getChildAt(index);
                // Only rows whose tag is an ImageView are affected; rows tagged with a category
                // are passed over.
                if (rowView.getTag() instanceof ImageView) {
                    ((ImageView) rowView.getTag()).setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 普通行点击事件
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * 高级目录点击事件
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 隐藏键盘
            SystemUtil.hideKeyboard(mContext);
            Intent resultIntent = new Intent();
            // Returns RESULT_CANCELED with an empty intent, so the chosen category carried in the
            // row tag is not passed back.
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();
        }
    };



    /**
     * Override
     * 创建Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category_list);

        // Title comes from categoryName, which is "" unless bindParam found a "name" key.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(this.categoryName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // initViews has to run before bindData because the request callbacks add rows to the
        // containers that initViews looks up.
        this.initViews();
        this.bindData();
    }

    private void initViews() {
        this.subCategoryList = (LinearLayout) this.findViewById(R.id.llSubCategoryListForSourcingCenterCategorySubCategoryList);
        this.sub1CategoryScrollView = (ScrollView) this.findViewById(R.id.svSub1CategoryListForSourcingCenterCategorySubCategoryList);
        // The empty-area view is only looked up to attach the hide listener, so it needs no field.
        LinearLayout sub1CategoryListNull = (LinearLayout) this.findViewById(R.id.llSub1CategoryListNullForSourcingCenterCategorySubCategoryList);
        this.sub1CategoryList = (LinearLayout) this.findViewById(R.id.llSub1CategoryListForSourcingCenterCategorySubCategoryList);

        // 绑定事件
        this.sub1CategoryScrollView.setOnClickListener(this.hideSub1ListListener);
        sub1CategoryListNull.setOnClickListener(this.hideSub1ListListener);
    }
}
