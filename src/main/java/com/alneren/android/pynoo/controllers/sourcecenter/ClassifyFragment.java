/*
 * Shows one level of product categories as an image grid. When its view is created, it takes a
 * virtual category id from the hosting activity's launch Intent, shows a progress dialog and asks
 * the product center API for that category's children. The JSON array in the reply is turned into
 * SProductCategory objects, appended to categories and shown through GridAdapter. Each cell
 * carries its category as the view tag, and a tap opens the product list for that category. The
 * options menu is rebuilt from source_center each time it is prepared and leads to search or to
 * the filter screen.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.models.SProductCategory;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifyFragment extends YCBaseFragment {

    GridAdapter gridAdapter;
    private GridView gridView;
    private List<SProductCategory> categories = new ArrayList<>();
    /**
     * Sent to getVirtualCat; stays "0" when the launch Intent has neither a link nor an id extra.
     */
    private String virtualCatId = "0";

    private void bindData() {
        loadCategories();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu callbacks below are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_classify, container, false);

        findViews(rootView);
        // The request starts on each view creation, after findViews has set gridView and
        // virtualCatId.
        bindData();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.source_center_search) {
            //搜索按钮的单击事件
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchActivity.class);
            startActivityForResult(intent, 0);
        } else if (item.getItemId() == R.id.source_center_title) {
            // Opens the filter screen with an empty filter under request code 1049; search opens
            // under request code 0.
            Intent intent = new Intent(mContext, FilterActivity.class);
            intent.putExtra("filter", "");
            startActivityForResult(intent, 1049);
        } else if (item.getItemId() == android.R.id.home) {
            // Home is reported as not handled here and skips the call to super.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first keeps the menu from holding the source_center items twice when it is
        // prepared again.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.source_center, menu);
    }

    private void findViews(View container) {        //查找控件

        gridView = (GridView) container.findViewById(R.id.GridView);

        //从链接或 Intent 参数中读取虚拟类目 id
        Intent intent = getActivity().getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // getQueryParameter gives null when the link lacks virtual_cat_id, and that null is
            // what gets sent unless an id extra is also present.
            virtualCatId = data.getQueryParameter("virtual_cat_id");
        }

        // The id extra is read after the link, so it wins when both are present; for example, a
        // link with virtual_cat_id=5 and an id extra of 7 requests 7.
        if (intent.getStringExtra("id") != null) {
            virtualCatId = intent.getStringExtra("id");
        }
    }

    private void loadCategories() {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

        ApiProductCenterRequest.getVirtualCat(mContext, virtualCatId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object object1, Object object2) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // The dialog is closed first; once the fragment is detached there is no activity
                // for the result and error dialog, so the callback stops here.
                if (getActivity() == null)
                    return;
                getActivity().setResult(1);

                String errMsg = null;
                if (object2 != null) {
                    JSONObject responseDataJson = (JSONObject) object2;
                    errMsg = responseDataJson.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errMsg);
            }

            @Override
            public void onSuccess(Object object1, Object object2) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                JSONArray responseDataJsonArray = (JSONArray) object2;

                // An empty array, or one whose first entry is not an object, adds nothing and
                // leaves the grid as it was.
                JSONObject JSONObject = responseDataJsonArray.optJSONObject(0);
                if (JSONObject == null) {
                    return;
                }

                // Gson reads the whole array text into the category list, not just the first entry
                // checked above.
                List<SProductCategory> mList = ICGson.getInstance().fromJson(object2.toString(), new TypeToken<List<SProductCategory>>() {
                }.getType());

                // Entries are appended to what categories already holds.
                categories.addAll(mList);

                // The adapter is attached on the first reply; later replies only notify it, since
                // it reads categories directly.
                if (gridAdapter == null) {
                    gridAdapter = new GridAdapter();
                    gridView.setAdapter(gridAdapter);
                } else {
                    gridAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells are not looked up through getItem; each cell's view tag holds its category
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            ViewHolder viewHolder;
            if (convertView == null) {
                // Each call inflates a new gridview_item and builds a new holder for it.
                v = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
                viewHolder = new ViewHolder(v);
            } else {
                v = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
                viewHolder = new ViewHolder(v);
            }

            SProductCategory item = categories.get(position);
            // ImageLoader fetches the picture by the URL from getPic and sets it on the cell
            // asynchronously.
            ImageLoader.getInstance().displayImage(item.getPic(), viewHolder.imageView);
            viewHolder.titleView.setText(item.getCategory_name());

            //添加点击事件
            v.setTag(item);
            // itemClickListener reads the category back from the tag set just above.
            v.setOnClickListener(itemClickListener);

            return v;
        }

        /**
         * Holds the image and title views found in one inflated cell.
         */
        public class ViewHolder {
            private ImageView imageView;
            private TextView titleView;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.ItemImage);
                titleView = (TextView) view.findViewById(R.id.ItemText);
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //获取产品分类信息
            SProductCategory pc = (SProductCategory) v.getTag();
            //跳转商品列表页面
            Intent intent = new Intent(mContext, SourceProductListActivity.class);
            // The product list receives the category id and, as barName, the category name.
            intent.putExtra("categoryid", pc.getCategory_id());
            intent.putExtra("barName", pc.getCategory_name());
            startActivityForResult(intent, 0);
        }
    };
}
