/*
 * Renders the same goods grid as GoodsListStyleFragment without being a fragment. A caller passes
 * a context, an argument bundle and an already inflated root view to createView. createView finds
 * the three views, parses the "modelObj" JSON into modelObj and template, sets up the grid and
 * fills goodsList through dataCheck. The adapter, span lookup and decoration then read goodsList
 * by position. dataCheck takes at most six items per call into a grid that never scrolls, and
 * shows a "更多>" footer that opens ShowAllGoodsActivity when more items exist.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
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
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListStyleManage {
    /**
     * Set first in createView. The adapter's spacing fields and the footer click both read it.
     */
    private Context context;
    /**
     * dataCheck only appends to it; the adapter, span lookup and decoration read it.
     */
    private List<JSONObject> goodsList = new ArrayList<>();
    private JSONObject modelObj = new JSONObject();//数据
    /**
     * 1 gives full-width cells on a dark background with a thin divider below each. 2 gives two
     * cells per row, padded in onBindItemViewHolder. Other values, including the default 0, give
     * full-width cells on white.
     */
    private int template;//当前模块的样式模板

    protected ICRecyclerView recyclerView;
    protected TextView emptyView;
    protected TextView tvTitle;

    public void createView(Context context, Bundle bundle, View rootView) {
        // context must be set before setupRecyclerView, because building UUAdapter reads
        // dimensions through it in its field initializers.
        this.context = context;

        // The root view must contain these three ids. They are looked up directly here rather than
        // through ButterKnife.
        recyclerView = (ICRecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);

        // Parsing comes before setup because template decides the background, spans and cell
        // layout chosen there. Setup comes before dataCheck so the adapter is attached when it is
        // notified.
        parseArguments(bundle);
        setupRecyclerView();
        dataCheck();

        // The title shows only when "title" is non-empty and "is_show_title" passes
        // SystemUtil.isPositive.
        tvTitle.setVisibility(TextUtils.isEmpty(modelObj.optString("title")) || !SystemUtil.isPositive(modelObj.opt("is_show_title"))
                ? View.GONE : View.VISIBLE);
        tvTitle.setText(TextUtils.isEmpty(modelObj.optString("title")) ? "" : modelObj.optString("title"));
    }

    public void dataCheck() {
        if (modelObj == null) {
            return;
        }

        JSONArray items = modelObj.optJSONArray("items");
        // Unlike the fragment, a missing "items" array returns at once, with no refresh and no
        // footer.
        if (items == null) {
            return;
        }

        // Entries are appended without clearing goodsList first. Example: 9 items add indices 0 to
        // 5, then 9 > 6 triggers showNoMoreData.
        for (int i = 0; i < 6 && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            goodsList.add(item);
        }

        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        if (items.length() > 6) {
            recyclerView.showNoMoreData();
        }
    }

    /**
     * This only re-reads modelObj and template. The grid, adapter and title stay as they were.
     */
    public void setArguments(Bundle bundle) {
        parseArguments(bundle);
    }

    private void parseArguments(Bundle bundle) {
        // With no bundle, modelObj stays as it was (an empty object at first) and template stays
        // 0.
        if (bundle == null) {
            return;
        }

        String modelObjStr = bundle.getString("modelObj");
        try {
            // On invalid JSON the exception is only logged and the previous modelObj is kept.
            this.modelObj = new JSONObject(modelObjStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        template = this.modelObj.optInt("template");
    }

    private void setupRecyclerView() {
        recyclerView.setAdapter(new UUAdapter());
        // The grid has two columns, and vertical scrolling is always refused.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Positions past the goods are extra rows added by ICRecyclerAdapter and take both
                // columns. With template 2 each good takes one column; otherwise it takes both.
                if (position >= goodsList.size()) {
                    return 2;
                }
                if (template == 2) {
                    return 1;
                }

                return 2;
            }
        });
        recyclerView.setBackgroundColor(template == 1 ? ContextCompat.getColor(context, R.color.layout_bg_black_color)
                : ContextCompat.getColor(context, android.R.color.white));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GoodsItemDecoration());
        recyclerView.setEmptyView(emptyView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEnableLoadMore(true);
        recyclerView.setNoMoreText("更多>", ContextCompat.getColor(context, android.R.color.black));
        // The footer click puts the whole model in the "modelObj" extra, the same key
        // parseArguments reads, and starts the activity from the stored context.
        recyclerView.setLoadMoreClick(new ICRecyclerView.LoadMoreClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(context, ShowAllGoodsActivity.class);
                intent.putExtra("modelObj", modelObj.toString());
                context.startActivity(intent);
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
         * Side length in pixels of the square images, taken from the width of the first bound
         * image. It stays 0 until then.
         */
        private int imageHeight;
        /**
         * Read once when the adapter is built, which is why createView sets context before
         * setupRecyclerView.
         */
        int largeSpace = (int) context.getResources().getDimension(R.dimen.space_8dp);
        int smallSpace = (int) context.getResources().getDimension(R.dimen.space_4dp);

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
            // Template 1 inflates the single layout and all others the second. Holders here stay
            // recyclable, so bind must set every per-position property each time.
            if (template == 1) {
                View layout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_goods_show_single, parent, false);
                viewHolder = new GoodsViewHolder(layout);
            } else {
                View layout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_goods_show_second, parent, false);
                viewHolder = new GoodsViewHolder(layout);
            }

            return viewHolder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof GoodsViewHolder) {
                final GoodsViewHolder goodsHolder = (GoodsViewHolder) viewHolder;
                // For template 2, spacing is applied as padding on the cell itself. Even positions
                // (the left column) get 8dp left and 4dp right; odd positions get 4dp left and 8dp
                // right; both get 8dp bottom. This gives 8dp at the edges and 4 + 4 = 8dp between
                // the columns.
                if (template == 2 && position % 2 == 0) {
                    goodsHolder.rootView.setPadding(largeSpace, 0, smallSpace, largeSpace);
                } else if (template == 2 && position % 2 != 0) {
                    goodsHolder.rootView.setPadding(smallSpace, 0, largeSpace, largeSpace);
                }
                JSONObject itemObj = goodsList.get(position).optJSONObject("object");

                // The first bind adds a one-shot pre-draw listener that sets the image height to
                // its laid-out width, making it square, and caches that value. Later binds reuse
                // the cached height. Example: a 360 px wide image becomes 360 px tall.
                if (imageHeight == 0) { // 第一次
                    goodsHolder.ivImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            imageHeight = goodsHolder.ivImg.getWidth();
                            ViewGroup.LayoutParams params = goodsHolder.ivImg.getLayoutParams();
                            params.height = imageHeight;
                            goodsHolder.ivImg.setLayoutParams(params);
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
                // The price string is "¥" followed by the raw "price" value, passed through
                // StringUtil.getDoubleNum before display.
                String price = StringUtil.getDoubleNum(String.format("¥%s", itemObj.optString("price")));
                goodsHolder.tvPrice.setText(price);
            }
        }

        class GoodsViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivImg)
            SimpleDraweeView ivImg;
            @Bind(R.id.tvTitle)
            TextView tvTitle;
            @Bind(R.id.tvPrice)
            TextView tvPrice;
            /**
             * The whole item view, kept so onBindItemViewHolder can pad it. The ButterKnife binder
             * does not set it.
             */
            View rootView;

            GoodsViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                rootView = itemView;
            }
        }
    }

    /*******************************************************************************
     * ItemDecoration
     ******************************************************************************/

    private class GoodsItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Offsets start at zero. Only template 1 adds a 0.5dp divider under each good, and
            // extra rows past the goods get nothing.
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            int position = parent.getChildLayoutPosition(view);
            if (position >= goodsList.size()) {
                return;
            }
            if (template == 1) {
                outRect.bottom = (int) context.getResources().getDimension(R.dimen.space_0_5dp);
            }
        }
    }
}
