/*
 * Shows one shop module's goods as a two-column grid, reading everything from a JSON model passed
 * in the arguments. setArguments parses the "modelObj" string and the show-all flag into modelObj,
 * template and showAllGoods. onCreateView then binds the views, builds the grid and calls
 * dataCheck, which copies the module's items into goodsList; the adapter, span lookup and item
 * decoration all read that list by position. The template value picks the cell layout, span size,
 * background and spacing. The show-all flag picks between a six-item preview with a "更多>" footer
 * and the full scrolling list.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListStyleFragment extends YCBaseFragment {

    /**
     * Items currently shown. Only dataCheck fills it, and the adapter, the span lookup and the
     * decoration read it by position.
     */
    private List<JSONObject> goodsList = new ArrayList<>();
    private JSONObject modelObj = new JSONObject();//数据
    /**
     * Parsed from the model's "template". 1 gives full-width cells on a dark background with a
     * thin divider. 2 gives two cells per row with side spacing. Any other value, including the
     * default 0, gives full-width cells on white with no spacing.
     */
    private int template;//当前模块的样式模板
    /**
     * True when the arguments ask for every item. False caps the grid at six items and stops it
     * scrolling.
     */
    private boolean showAllGoods;

    @Bind(R.id.recycler_view)
    ICRecyclerView recyclerView;
    @Bind(R.id.empty_view)
    TextView emptyView;
    @Bind(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Refills goodsList with the module's "items" and refreshes the adapter. The list is
     * cleared first, so each call shows the items once.
     */
    public void dataCheck() {
        if (modelObj == null) {
            return;
        }

        goodsList.clear();
        JSONArray items = modelObj.optJSONArray("items");
        // A missing "items" array counts as empty, so the list still ends up cleared and the
        // adapter refreshed.
        if (items == null) {
            items = new JSONArray();
        }

        // Example: with 10 items and showAllGoods false, the preview loop adds indices 0 to 5,
        // then the check below sees 10 > 6 and calls showNoMoreData. With 4 items, all 4 are added
        // and that call is skipped.
        if (showAllGoods) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                goodsList.add(item);
            }
        } else {
            // 只显示前 6 个
            for (int i = 0; i < 6 && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                goodsList.add(item);
            }
        }

        // The adapter reads goodsList directly, so it only needs to be told the data changed. On
        // the call from onCreateView, setupRecyclerView has already attached it.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        // The list enters its no-more-data state only when items were cut off; the text and click
        // handler for that state are set in setupRecyclerView.
        if (!showAllGoods && items.length() > 6) {
            recyclerView.showNoMoreData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_goods_list, container, false);
        // Binding has to come first, because setupRecyclerView and the title code below use
        // recyclerView, emptyView and tvTitle.
        ButterKnife.bind(this, view);

        // The adapter must be attached before dataCheck so that its notifyDataSetChanged reaches
        // it.
        setupRecyclerView();
        dataCheck();

        // The title is hidden in show-all mode. Otherwise it shows only when "title" is non-empty
        // and "is_show_title" passes SystemUtil.isPositive.
        tvTitle.setVisibility(this.showAllGoods ? View.GONE :
                TextUtils.isEmpty(modelObj.optString("title")) || !SystemUtil.isPositive(modelObj.opt("is_show_title"))
                        ? View.GONE : View.VISIBLE);
        tvTitle.setText(TextUtils.isEmpty(modelObj.optString("title")) ? "" : modelObj.optString("title"));

        return view;
    }

    /**
     * Parsing here means modelObj, template and showAllGoods are already set when onCreateView
     * runs, provided the arguments are supplied before the view is created.
     */
    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        parseArguments(bundle);
    }

    private void parseArguments(Bundle bundle) {
        // With no bundle the defaults stay: an empty model, template 0 and showAllGoods false.
        if (bundle == null) {
            return;
        }

        String modelObjStr = bundle.getString("modelObj");
        // getBoolean returns false when the key is absent, so a caller that omits it gets the
        // six-item preview.
        showAllGoods = bundle.getBoolean("isShowAllGoods");
        // If the string is not valid JSON, the exception is only logged and modelObj keeps its
        // previous value, which is an empty object on first use.
        try {
            this.modelObj = new JSONObject(modelObjStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // optInt yields 0 when "template" is missing or not a number.
        template = this.modelObj.optInt("template");
    }

    private void setupRecyclerView() {
        recyclerView.setAdapter(new UUAdapter());
        // The grid has two columns, and vertical scrolling is allowed only in show-all mode, so
        // the preview grid does not scroll on its own.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2) {
            @Override
            public boolean canScrollVertically() {
                return showAllGoods;
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Positions past the goods are extra rows added by ICRecyclerAdapter, and they
                // always take the full width.
                if (position >= goodsList.size()) {
                    return 2;
                }
                // Example: template 2 with 6 goods gives span 1 for positions 0 to 5, which makes
                // three rows of two, and span 2 for position 6.
                if (template == 2) {
                    return 1;
                }

                return 2;
            }
        });
        recyclerView.setBackgroundColor(template == 1 ? ContextCompat.getColor(mContext, R.color.layout_bg_black_color)
                : ContextCompat.getColor(mContext, android.R.color.white));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GoodsItemDecoration());
        recyclerView.setEmptyView(emptyView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEnableLoadMore(true);
        // This text and click handler apply after showNoMoreData. The click opens
        // ShowAllGoodsActivity with the whole model under the "modelObj" extra, the same key
        // parseArguments reads.
        recyclerView.setNoMoreText("更多>", ContextCompat.getColor(mContext, android.R.color.black));
        recyclerView.setLoadMoreClick(new ICRecyclerView.LoadMoreClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(mContext, ShowAllGoodsActivity.class);
                intent.putExtra("modelObj", modelObj.toString());
                startActivity(intent);
            }
        });
    }

    /*******************************************************************************
     * UUAdapter
     ******************************************************************************/

    /**
     * 数据源
     */
    public class UUAdapter extends ICRecyclerAdapter {
        /**
         * Side length in pixels of the square images, taken once from the width of the first bound
         * image. 0 means it has not been measured yet.
         */
        private int imageHeight;

        @Override
        public int getBasicItemCount() {
            return goodsList.size();
        }

        @Override
        public int getBasicItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Template 1 uses the single layout and every other template uses the second one.
            // Holders are marked non-recyclable, so they are not returned to the pool for reuse.
            if (template == 1) {
                View layout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_goods_show_single, parent, false);
                viewHolder = new GoodsViewHolder(layout);
                viewHolder.setIsRecyclable(false);
            } else {
                View layout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_goods_show_second, parent, false);
                viewHolder = new GoodsViewHolder(layout);
                viewHolder.setIsRecyclable(false);
            }

            return viewHolder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof GoodsViewHolder) {
                final GoodsViewHolder goodsHolder = (GoodsViewHolder) viewHolder;
                // Each entry keeps the goods data under "object", which supplies "pic", "title"
                // and "price".
                JSONObject itemObj = goodsList.get(position).optJSONObject("object");

                // The first bind registers a one-shot pre-draw listener that copies the laid-out
                // image width into imageHeight and uses it as the height, making the image square.
                // Later binds apply the cached value directly. Example: a cell 540 px wide gets a
                // 540 px tall image. Binds that run before the first pre-draw still see 0, so each
                // registers its own listener.
                if (imageHeight == 0) { // 第一次
                    goodsHolder.ivImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            imageHeight = goodsHolder.ivImg.getWidth();
                            ViewGroup.LayoutParams params = goodsHolder.ivImg.getLayoutParams();
                            params.height = imageHeight;
                            goodsHolder.ivImg.setLayoutParams(params);
                            // Removing the listener stops it from running on every later frame.
                            goodsHolder.ivImg.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                } else {
                    ViewGroup.LayoutParams params = goodsHolder.ivImg.getLayoutParams();
                    params.height = imageHeight;
                    goodsHolder.ivImg.setLayoutParams(params);
                }

                goodsHolder.ivImg.setImageURI(Uri.parse(itemObj.optString("pic")));
                goodsHolder.tvTitle.setText(itemObj.optString("title"));
                // The price gets a ¥ prefix and is then passed through StringUtil.getDoubleNum
                // before display.
                String price = StringUtil.getDoubleNum(String.format("¥%s", itemObj.optString("price")));
                goodsHolder.tvPrice.setText(price);
            }
        }

        /**
         * Holds a cell's image, title and price views, which ButterKnife fills through the
         * generated binder.
         */
        class GoodsViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivImg)
            SimpleDraweeView ivImg;
            @Bind(R.id.tvTitle)
            TextView tvTitle;
            @Bind(R.id.tvPrice)
            TextView tvPrice;

            GoodsViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /*******************************************************************************
     * ItemDecoration
     ******************************************************************************/

    private class GoodsItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // All offsets are reset to zero first, so only the cases below add space.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            int position = parent.getChildLayoutPosition(view);
            // Extra rows past the goods get no spacing.
            if (position >= goodsList.size()) {
                return;
            }
            if (template == 1) {
                outRect.bottom = (int) getResources().getDimension(R.dimen.space_0_5dp);
            } else if (template == 2) {
                // Each cell takes one column, so even positions sit on the left and odd ones on
                // the right. 8dp on the outer edge and 4dp on the inner side give 8dp at both
                // screen edges and 4 + 4 = 8dp between the columns.
                if (position % 2 == 0) {
                    outRect.right = (int) getResources().getDimension(R.dimen.space_4dp);
                    outRect.left = (int) getResources().getDimension(R.dimen.space_8dp);
                } else if (position % 2 != 0) {
                    outRect.left = (int) getResources().getDimension(R.dimen.space_4dp);
                    outRect.right = (int) getResources().getDimension(R.dimen.space_8dp);
                }
            }
        }
    }
}
