/*
 * Shows a product category browser: a ListView of top-level categories next to a three-column grid
 * of the selected category's subcategories and brands. onCreateView inflates the layout and sets
 * up the grid's span rules and adapter in initViews. It then calls loadCategories, whose success
 * path fills categories and at once loads the first category's subcategories. Tapping a category
 * row stores its position in selectedIndex, reloads the grid through loadSubCategories and redraws
 * the list so the highlight moves. Both adapters read the fragment's shared lists directly (items
 * for the grid, categories for the list), so a list must be changed before its matching notify
 * call.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.models.ListItemModel;
import com.alneren.android.pynoo.models.SProductCategory;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewClassifyFragment extends YCBaseFragment {

    /**
     * Created by updateCategoryAdapter; null until categories first load.
     */
    CategoryAdapter categoryAdapter;
    private List<SProductCategory> categories = new ArrayList<>();
    private ListView classifyListView;
    private ICRecyclerView recyclerView;
    /**
     * Position in categories that is drawn highlighted; row taps set it, and it is not reset when
     * categories reload.
     */
    private int selectedIndex = 0;
    /**
     * Grid rows in display order: goods subcategories first, then, if any brands exist, one
     * full-width header entry with null data followed by the brands.
     */
    List<ListItemModel> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onPrepareOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_classify, container, false);
        initViews(view);
        loadCategories();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Search opens SearchActivity; the title item opens FilterActivity with an empty filter
        // extra and waits for its result.
        if (id == R.id.source_center_search) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.source_center_title) {
            Intent intent = new Intent(mContext, FilterActivity.class);
            intent.putExtra("filter", "");
            startActivityForResult(intent, 1049);
        } else if (id == android.R.id.home) {
            return false; //返回相关交由activity处理
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Drops whatever the activity put in the menu and inflates source_center each time the
        // menu is prepared, so only this fragment's items show.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.source_center, menu);
    }

    /**
     * Makes a new adapter when none exists yet or the list view holds a different one, as after
     * the view is recreated; otherwise the existing adapter redraws from categories.
     */
    private void updateCategoryAdapter() {
        if (categoryAdapter == null || classifyListView.getAdapter() != categoryAdapter) {
            categoryAdapter = new CategoryAdapter();
            classifyListView.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void initViews(View view) {
        recyclerView = (ICRecyclerView) view.findViewById(R.id.recycler_view);
        classifyListView = (ListView) view.findViewById(R.id.listViewForClassify);

        // Goods and brand cells take one of three spans, while the brand header and the footer
        // take all three, which puts them on their own row. For example, 4 goods, the header and 2
        // brands lay out as rows of 3 goods, then 1 good, then the header, then 2 brands.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position >= items.size()) { //footerView
                    return 3;
                }
                if (items.get(position).getViewType() == ClassifyViewType.VIEW_TYPE_BRAND_SPACE.ordinal()) {
                    return 3;
                }
                return 1;
            }
        });

        recyclerView.setAdapter(new ClassifyAdapter());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadCategories() {
        // The progress dialog is closed first in both callbacks, before the activity check, so it
        // is closed even when the fragment has been detached.
        final MaterialDialog dialog = SystemUtil.showMtrlProgress(mContext);
        ApiProductCenterRequest.getCategories(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object statusCode, Object object) {
                SystemUtil.closeDialog(mContext, dialog);
                // The fragment may have been detached by the time the response arrives, and both
                // the result code and the error dialog need the activity.
                if (getActivity() == null) return;
                getActivity().setResult(1);
                String message = null;
                // message stays null when the failure carries no body.
                if (object != null) {
                    JSONObject json = (JSONObject) object;
                    message = json.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object statusCode, Object object) {
                SystemUtil.closeDialog(mContext, dialog);
                if (object == null) {
                    return;
                }

                JSONObject jsonObject = (JSONObject) object;
                // A missing categories array leaves the current list and grid unchanged.
                JSONArray jsonArray = jsonObject.optJSONArray("categories");

                if (jsonArray != null) {
                    List<SProductCategory> models = ICGson.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<SProductCategory>>() {
                    }.getType());
                    // Replaces categories with the fetched list. This runs once per
                    // onCreateView here.
                    categories.clear();
                    categories.addAll(models);
                    updateCategoryAdapter();
                    if (!categories.isEmpty()) {
                        // Only the first category's grid is fetched automatically, which matches
                        // the starting selectedIndex of 0.
                        loadSubCategories(categories.get(0).getCategory_id());
                    }
                }
            }
        });
    }

    /**
     * items is emptied and the grid notified before the request is sent. On
     * failure or a null body, items stays empty.
     */
    private void loadSubCategories(String categoryId) {
        items.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        final MaterialDialog dialog = SystemUtil.showMtrlProgress(mContext);
        ApiProductCenterRequest.getSubCategories(mContext, categoryId, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object statusCode, Object object) {
                SystemUtil.closeDialog(mContext, dialog);
                if (getActivity() == null) return;
                getActivity().setResult(1);
                String message = null;
                if (object != null) {
                    JSONObject json = (JSONObject) object;
                    message = json.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object statusCode, Object object) {
                SystemUtil.closeDialog(mContext, dialog);
                if (object == null) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) object;
                // Subcategories and brands are parsed into the same SProductCategory type; only
                // the view type decides which name and id fields are read later.
                JSONArray categoryJsonArray = jsonObject.optJSONArray("categories");
                if (categoryJsonArray != null && categoryJsonArray.length() > 0) {
                    List<SProductCategory> models = ICGson.getInstance().fromJson(categoryJsonArray.toString(), new TypeToken<List<SProductCategory>>() {
                    }.getType());

                    for (SProductCategory category : models) {
                        items.add(new ListItemModel(ClassifyViewType.VIEW_TYPE_GOODS.ordinal(), category));
                    }
                }

                JSONArray brandJsonArray = jsonObject.optJSONArray("brands");
                if (brandJsonArray != null && brandJsonArray.length() > 0) {
                    // The header row is added only when there is at least one brand, so an empty
                    // brand list gets no header.
                    items.add(new ListItemModel(ClassifyViewType.VIEW_TYPE_BRAND_SPACE.ordinal(), null));
                    List<SProductCategory> models = ICGson.getInstance().fromJson(brandJsonArray.toString(), new TypeToken<List<SProductCategory>>() {
                    }.getType());

                    for (SProductCategory category : models) {
                        items.add(new ListItemModel(ClassifyViewType.VIEW_TYPE_BRAND.ordinal(), category));
                    }
                }

                // A single notify after both sections are appended, so the grid redraws once with
                // the full set.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Grid row kinds. items and the adapter compare them by ordinal(), which is the int view type
     * handed to the RecyclerView.
     */
    enum ClassifyViewType {
        VIEW_TYPE_BRAND_SPACE,
        VIEW_TYPE_BRAND,
        VIEW_TYPE_GOODS
    }

    /**
     * List adapter backed directly by categories; getItem and getItemId return null and 0, so row
     * data is read only through categories.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            // Rows are recycled: a fresh row is inflated and its holder stored as the view tag;
            // otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_for_classify, null);
                holder = new CategoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            final SProductCategory category = categories.get(position);
            holder.titleView.setText(category.getCategory_name());
            // The selected row gets primary-colored text on white; other rows get gray text on the
            // line color.
            if (position == selectedIndex) {
                holder.titleView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                holder.titleView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
                holder.titleView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.list_line_color));
            }
            // A new listener is set on every bind, so it captures this row's position and category
            // even when the view is reused.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedIndex is set before updateCategoryAdapter, so the redraw moves the
                    // highlight to the tapped row.
                    selectedIndex = position;
                    loadSubCategories(category.getCategory_id());
                    updateCategoryAdapter();
                }
            });
            return convertView;
        }

        class CategoryViewHolder {
            private TextView titleView;

            CategoryViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tvTitleListForClassify);
            }
        }
    }

    public class ClassifyAdapter extends ICRecyclerAdapter {

        class GridItemViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView imageView;
            private TextView textView;

            GridItemViewHolder(View itemView) {
                super(itemView);

                imageView = (SimpleDraweeView) itemView.findViewById(R.id.ItemImage);
                textView = (TextView) itemView.findViewById(R.id.ItemText);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition indexes into items. Only goods and brand rows use
                        // this holder, so the else branch is a brand and sends the brand name and
                        // brand id instead of the category pair.
                        int viewType = outerAdapter().outerFragment().items.get(getAdapterPosition()).getViewType();
                        SProductCategory category = (SProductCategory) outerAdapter().outerFragment().items.get(getAdapterPosition()).getData();
                        Intent intent = new Intent(mContext, SourceProductListActivity.class);
                        if (viewType == ClassifyViewType.VIEW_TYPE_GOODS.ordinal()) {
                            intent.putExtra("categoryid", category.getCategory_id());
                            intent.putExtra("barName", category.getCategory_name());
                        } else {
                            intent.putExtra("barName", category.getBrand_name());
                            intent.putExtra("brand_id", category.getBrand_id());
                        }
                        startActivity(intent);
                    }
                });
            }

            /**
             * These accessors return the enclosing adapter and fragment so the click listener
             * above can reach items.
             */
            final ClassifyAdapter outerAdapter() {
                return ClassifyAdapter.this;
            }
        }

        @Override
        public int getBasicItemCount() {
            return items.size();
        }

        @Override
        public int getBasicItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Header rows use SpaceViewHolder and are skipped here, so their null data is never
            // read.
            if (viewHolder instanceof GridItemViewHolder) {
                GridItemViewHolder holder = (GridItemViewHolder) viewHolder;
                int viewType = items.get(position).getViewType();
                SProductCategory data = (SProductCategory) items.get(position).getData();
                holder.imageView.setImageURI(Uri.parse(data.getPic()));
                // The image comes from getPic for both kinds; the text is the category name for
                // goods and the brand name for brands.
                holder.textView.setText(viewType == ClassifyViewType.VIEW_TYPE_GOODS.ordinal() ? data.getCategory_name() : data.getBrand_name());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // The three view types use two layouts: a single-text row for the brand header and a
            // shared grid cell for goods and brands.
            if (viewType == ClassifyViewType.VIEW_TYPE_BRAND_SPACE.ordinal()) {
                View space = LayoutInflater.from(mContext).inflate(R.layout.list_item_single_text, parent, false);
                return new SpaceViewHolder(space);
            } else if (viewType == ClassifyViewType.VIEW_TYPE_GOODS.ordinal() || viewType == ClassifyViewType.VIEW_TYPE_BRAND.ordinal()) {
                View gridview = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
                return new GridItemViewHolder(gridview);
            }
            return null;
        }

        class SpaceViewHolder extends RecyclerView.ViewHolder {
            SpaceViewHolder(View itemView) {
                super(itemView);
            }
        }

        final NewClassifyFragment outerFragment() {
            return NewClassifyFragment.this;
        }
    }
}
