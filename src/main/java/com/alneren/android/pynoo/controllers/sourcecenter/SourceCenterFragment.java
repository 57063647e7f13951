/*
 * Builds a scrolling product-center home screen from one JSON response. bindData fetches the data
 * and flattens it into the shared items list: an optional banner array first, then for each
 * section an optional title row followed by that section's entries. GoodsCenterListAdapter turns
 * each entry's style_id into a view type, with -1 for the banner array and -2 for titles.
 * createViewHolder inflates the matching layout, and onBindItemViewHolder fills in images and
 * click handlers, all of which open screens through openUrl. Pulling to refresh reruns bindData
 * after a short delay, and options menu items open the search, filter and category screens.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.custommodule.AdsManage;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.PictureUtil;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.alneren.android.pynoo.utils.ViewPagerScroller;
import com.alneren.android.pynoo.viewholder.AdsHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyle6Holder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleEightHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleElevenHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleFifteenHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleFiveHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleFourHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleFourteenHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleNineHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleOneHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleSevenHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleSixteenHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleSupportHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleTenHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleThirteenHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleThreeHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleTitleHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleTwelveHolder;
import com.alneren.android.pynoo.viewholder.GoodsCenterStyleTwoHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SourceCenterFragment extends YCBaseFragment {
    private ICRecyclerView recyclerView;
    private boolean refreshing;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created only when the list is still empty at load time and closed in both request callbacks,
     * so a refresh over existing content shows only the swipe spinner.
     */
    MaterialDialog progressDialog;
    /**
     * Flat list backing the adapter, in display order. Each load holds at most one JSONArray (the
     * banner) and otherwise JSONObject entries for section titles and section items.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Created lazily on the first response that carries a banner, then reused on later refreshes.
     */
    private AdsManage adsManager;
    /**
     * The ads holder reads this field rather than its list entry, so it must be assigned before
     * the adapter is notified.
     */
    private JSONArray bannerArray;

    public SourceCenterFragment() {
    }

    /**
     * Requests the home data and, on success, rebuilds items from scratch before telling the
     * adapter to redraw. A failure leaves the current list untouched and shows an error dialog.
     */
    private void bindData() {
        // The blocking dialog appears only for a first load. Because items outlives the view,
        // later calls, including the one in onCreateView after view recreation, skip it.
        if (items.size() == 0)
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        ApiProductCenterRequest.getProductCenterHome(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object object, Object response) {
                // Both progress indicators are stopped before the empty-response check, so a blank
                // reply does not leave them running.
                swipeRefreshLayout.setRefreshing(false);
                SystemUtil.closeDialog(mContext, progressDialog);
                // A response without text returns before the clear below, so the previous content
                // stays on screen.
                if (!StringUtil.responseHasText(response)) return;

                // Clearing here, and not before the request, keeps the old content visible while
                // the call is in flight.
                items.clear();


                JSONObject root = ((JSONObject) response).optJSONObject("product_center");

                //--- 轮播图
                if (root.has("banner")) {
                    // The whole banner goes in as one list entry. Because it is a JSONArray,
                    // getBasicItemViewType maps it to -1, and it is added first, so it always
                    // renders at the top.
                    bannerArray = root.optJSONArray("banner");
                    if (adsManager == null)
                        adsManager = new AdsManage();
                    items.add(bannerArray);
                }

                if (root.has("sections")) {

                    JSONArray sections = root.optJSONArray("sections");
                    if (sections != null) {
                        for (int i = 0; i < sections.length(); i++) {
                            JSONObject section = sections.optJSONObject(i);

                            // A section whose show_pic is "1" gets its own title row: its style_id
                            // is overwritten with -2 so the title layout is picked, and the
                            // section object is added ahead of its children. optString also turns
                            // a numeric 1 into "1", so both forms qualify.
                            if (section.has("show_pic") && section.opt("show_pic") != null && "1".equals(section.optString("show_pic"))) {
                                try {
                                    section.put("style_id", -2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                items.add(section);
                            }


                            // A section without a "section" array contributes only its title row,
                            // if it has one.
                            JSONArray sectionArray = section.optJSONArray("section");
                            if (sectionArray == null) continue;

                            // Child entries are added as they are, and each one's style_id picks
                            // its layout. For example, style_id 3 selects
                            // goods_center_style_three, while a missing style_id reads as 0 and
                            // falls to the support grid.
                            for (int m = 0; m < sectionArray.length(); m++) {
                                JSONObject item = sectionArray.optJSONObject(m);

                                items.add(item);
                            }
                        }
                    }
                }

                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object requestedObject, Object response) {
                swipeRefreshLayout.setRefreshing(false);
                SystemUtil.closeDialog(mContext, progressDialog);

                // The server's message, if any, becomes the dialog body. The activity check comes
                // before getString because getString throws on a fragment that is no longer
                // attached.
                String message = response != null ? ((JSONObject) response).optString("message") : null;
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Wires up the list and its refresh handling first and starts the first load last, so
     * recyclerView and swipeRefreshLayout are already set when the request callbacks use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_sourcecenter, container, false);
        recyclerView = (ICRecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView.setAdapter(new GoodsCenterListAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        // Links the swipe layout to the list so that pulling down triggers the action handler's
        // onRefresh.
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView.setEnableLoadMore(true);
        recyclerView.setActionHandler(new ICRecyclerView.RecyclerActionHandler() {
            public void onRefresh() {
                super.onRefresh();
                // The reload runs 500 ms after the pull and marks the fragment as refreshing
                // before calling bindData, which replaces the list once the response arrives.
                recyclerView.postDelayed(new Runnable() {
                    public void run() {
                        refreshing = true;
                        bindData();
                    }
                }, 500L);
            }
        });
        bindData();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Search opens with request code 0.
        if (id == R.id.source_center_search) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchActivity.class);
            startActivityForResult(intent, 0);
        } else if (id == R.id.source_center_title) {
            // 检索开关
            Intent intent = new Intent(mContext, FilterActivity.class);
            intent.putExtra("filter", "");
            // The filter screen opens with an empty "filter" extra and request code 1049.
            startActivityForResult(intent, 1049);

        } else if (id == android.R.id.home) {
            // Home is returned as not handled, so it does not reach the super call below.
            return false;
        } else if (id == R.id.source_center_module) {
            // 点击进入分类
            Intent intent = new Intent();
            intent.setClass(getActivity(), ClassifyActivity.class);
            startActivity(intent);

        }
        // Every case except home falls through to the default handling after starting its
        // activity.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Called each time the menu is prepared. The menu is cleared and reinflated from
        // R.menu.source_center, so the host's items are replaced by this screen's menu, and the
        // first item is then forced visible.
        super.onPrepareOptionsMenu(menu);
        // 清空menu
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.source_center,
                menu);

        MenuItem menuItem = menu.getItem(0);
        menuItem.setVisible(true);

    }

    /**
     * Inflating without a parent drops the root layout params from the XML, so full-width,
     * wrap-content params are set here to replace them.
     */
    private View inflateItemView(int layoutId) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Waits for the first pre-draw, when the pager's width is known, then sets its height to width
     * / 2.7. For example, a width of 1080 px gives (int) 400.0, a height of 400 px.
     */
    private void setBannerHeight(final AutoScrollViewPager viewPager) {
        viewPager.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // 设置高度
                        double width = viewPager.getWidth();
                        int newWidth = (int) (width / 2.7);
                        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newWidth));
                        // Removing the listener makes this one-shot. Returning false cancels the
                        // current frame, so the pager is drawn again with the new height.
                        viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
    }

    /**
     * Pairs content[i] with ivList[i]: each view loads that entry's pic URL and opens the entry
     * when tapped. The holder must have at least as many views as content has entries. Afterwards,
     * isBindData is set to true on the section object.
     */
    private void bindImageList(JSONObject object, final ArrayList<SimpleDraweeView> ivList) {
        final JSONArray content = object.optJSONArray("content");
        for (int i = 0; i < content.length(); i++) {
            final JSONObject item = content.optJSONObject(i);
            ivList.get(i).setImageURI(Uri.parse(item.optString("pic")));
            ivList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own entry, so taps open the entry shown in that
                    // view.
                    openUrl(item);
                }
            });
        }
        try {
            object.put("isBindData", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter over items. View types come from the entries themselves, holder creation is
     * delegated to the fragment's createViewHolder, and binding dispatches on the holder's class.
     */
    protected class GoodsCenterListAdapter extends ICRecyclerAdapter {

        @Override
        public int getBasicItemCount() {
            return items.size();
        }

        @Override
        public int getBasicItemViewType(int position) {
            // Positions at or past the end of items map to type 0. Otherwise a JSONObject yields
            // its style_id (0 when absent), and the banner JSONArray yields -1.
            if (position >= items.size()) {
                return 0;
            } else {
                int styleId = 0;
                Object item = items.get(position);
                if (item instanceof JSONObject) {
                    styleId = ((JSONObject) item).optInt("style_id");
                } else if (item instanceof JSONArray) {
                    styleId = -1;
                }
                return styleId;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Delegates so that the mapping from type to layout stays in the single switch in
            // createViewHolder.
            return SourceCenterFragment.this.createViewHolder(viewType);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only JSONObject entries produce itemJSON; the banner array leaves it null, which the
            // ads branch does not need.
            Object item = items.get(position);
            final JSONObject itemJSON;

            if (item instanceof JSONObject) {
                itemJSON = (JSONObject) item;
            } else {
                itemJSON = null;
            }
            if (position < items.size()) {
                // 轮播广告图
                if (holder instanceof AdsHolder) {
                    final AdsHolder adsHolder = (AdsHolder) holder;

                    // Reinitializes the banner pager on every bind from bannerArray. Each page
                    // loads its pic through ImageLoader, and a tap on a page opens that banner
                    // entry.
                    adsManager.initAd(bannerArray, adsHolder.indicator, adsHolder.viewPager, mContext, new AdsManage.OnAdsListener() {
                        @Override
                        public void adGetView(Object ad, final ImageView imageView, int position) {
                            if (ad instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) ad;
                                ImageLoader.getInstance().displayImage(jsonObject.optString("pic"), imageView, PictureUtil.getOptions(0));
                            }
                        }

                        @Override
                        public void onAdsClick(Object ad, int position) {
                            if (ad instanceof JSONObject) {
                                openUrl((JSONObject) ad);
                            }
                        }
                    });

                    // Sizes the pager from its width once it is laid out.
                    setBannerHeight(adsHolder.viewPager);

                    //应用 ViewPagerScroller (设置 ViewPager 滚动速度)
                    ViewPagerScroller scroller = new ViewPagerScroller(mContext);
                    // Sets the pager's page-change animation to 1000 ms.
                    scroller.setScrollDuration(1000);
                    scroller.initViewPagerScroll(adsHolder.viewPager);

                } else if (itemJSON == null) {
                    return;
                } else if (holder instanceof GoodsCenterStyleTitleHolder) {
                    GoodsCenterStyleTitleHolder titleHolder = (GoodsCenterStyleTitleHolder) holder;
                    ImageLoader.getInstance().displayImage(itemJSON.optString("pic"), titleHolder.ivOne, PictureUtil.getOptions(0));
                    // The title image becomes tappable only when the section carries a url_scheme.
                    if (itemJSON.has("url_scheme")) {
                        titleHolder.ivOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUrl(itemJSON);
                            }
                        });
                    }
                } else if (holder instanceof GoodsCenterStyleOneHolder) {
                    GoodsCenterStyleOneHolder holderStyleOne = (GoodsCenterStyleOneHolder) holder;
                    // Styles 1 to 16 differ only in layout; each is filled the same way through
                    // bindImageList.
                    bindImageList(itemJSON, holderStyleOne.ivList);

                } else if (holder instanceof GoodsCenterStyleTwoHolder) {
                    GoodsCenterStyleTwoHolder holder2 = (GoodsCenterStyleTwoHolder) holder;
                    bindImageList(itemJSON, holder2.ivList);

                } else if (holder instanceof GoodsCenterStyleThreeHolder) {
                    GoodsCenterStyleThreeHolder holder3 = (GoodsCenterStyleThreeHolder) holder;
                    bindImageList(itemJSON, holder3.ivList);

                } else if (holder instanceof GoodsCenterStyleFourHolder) {
                    GoodsCenterStyleFourHolder holder4 = (GoodsCenterStyleFourHolder) holder;
                    bindImageList(itemJSON, holder4.ivList);

                } else if (holder instanceof GoodsCenterStyleFiveHolder) {
                    GoodsCenterStyleFiveHolder holder5 = (GoodsCenterStyleFiveHolder) holder;
                    bindImageList(itemJSON, holder5.ivList);

                } else if (holder instanceof GoodsCenterStyle6Holder) {
                    GoodsCenterStyle6Holder holder6 = (GoodsCenterStyle6Holder) holder;
                    bindImageList(itemJSON, holder6.ivList);

                } else if (holder instanceof GoodsCenterStyleSevenHolder) {
                    GoodsCenterStyleSevenHolder holder7 = (GoodsCenterStyleSevenHolder) holder;
                    bindImageList(itemJSON, holder7.ivList);

                } else if (holder instanceof GoodsCenterStyleEightHolder) {
                    GoodsCenterStyleEightHolder holder8 = (GoodsCenterStyleEightHolder) holder;
                    bindImageList(itemJSON, holder8.ivList);

                } else if (holder instanceof GoodsCenterStyleNineHolder) {
                    GoodsCenterStyleNineHolder holder9 = (GoodsCenterStyleNineHolder) holder;
                    bindImageList(itemJSON, holder9.ivList);

                } else if (holder instanceof GoodsCenterStyleTenHolder) {
                    GoodsCenterStyleTenHolder holder10 = (GoodsCenterStyleTenHolder) holder;
                    bindImageList(itemJSON, holder10.ivList);

                } else if (holder instanceof GoodsCenterStyleElevenHolder) {
                    GoodsCenterStyleElevenHolder holder11 = (GoodsCenterStyleElevenHolder) holder;
                    bindImageList(itemJSON, holder11.ivList);

                } else if (holder instanceof GoodsCenterStyleTwelveHolder) {
                    GoodsCenterStyleTwelveHolder holder12 = (GoodsCenterStyleTwelveHolder) holder;
                    bindImageList(itemJSON, holder12.ivList);

                } else if (holder instanceof GoodsCenterStyleThirteenHolder) {
                    GoodsCenterStyleThirteenHolder holder13 = (GoodsCenterStyleThirteenHolder) holder;
                    bindImageList(itemJSON, holder13.ivList);

                } else if (holder instanceof GoodsCenterStyleFourteenHolder) {
                    GoodsCenterStyleFourteenHolder holder14 = (GoodsCenterStyleFourteenHolder) holder;
                    bindImageList(itemJSON, holder14.ivList);

                } else if (holder instanceof GoodsCenterStyleFifteenHolder) {
                    GoodsCenterStyleFifteenHolder holder15 = (GoodsCenterStyleFifteenHolder) holder;
                    bindImageList(itemJSON, holder15.ivList);

                } else if (holder instanceof GoodsCenterStyleSixteenHolder) {
                    GoodsCenterStyleSixteenHolder holder16 = (GoodsCenterStyleSixteenHolder) holder;
                    bindImageList(itemJSON, holder16.ivList);

                } else if (holder instanceof GoodsCenterStyleSupportHolder) {
                    final GoodsCenterStyleSupportHolder supportHolder = (GoodsCenterStyleSupportHolder) holder;
                    // The grid's adapter is set only on the first bind of this non-recyclable
                    // holder. The column count equals the number of content entries, so, for
                    // example, 4 entries give 4 columns in a single row. Later binds only refresh
                    // the existing adapter, which keeps its first content array.
                    if (supportHolder.gridView.getAdapter() == null) {
                        final JSONArray content = itemJSON.optJSONArray("content");
                        supportHolder.gridView.setNumColumns(content.length());
                        supportHolder.gridView.setAdapter(new GvAdapter(content, supportHolder.gridView));
                        supportHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                JSONObject object = content.optJSONObject(position);
                                openUrl(object);
                            }
                        });
                    } else {
                        ((GvAdapter) supportHolder.gridView.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Grid adapter for the support row. It shows one image per content entry and sizes each tile
     * and the grid itself from the tile width.
     */
    protected class GvAdapter extends BaseAdapter {
        JSONArray data;
        GridView gridView;

        GvAdapter(JSONArray data, GridView gridView) {
            this.data = data;
            this.gridView = gridView;
        }

        @Override
        public int getCount() {
            // One grid cell per entry in the array passed at construction.
            return data.length();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, and it loads the entry's pic URL.
            View view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_goods_center_support, null);
            JSONObject jsonObject = data.optJSONObject(position);

            String pic = jsonObject.optString("pic");


            SimpleDraweeView supportImageView = (SimpleDraweeView) view.findViewById(R.id.ivSupport);
            supportImageView.setImageURI(Uri.parse(pic));

            // Squares the tile once its width is known.
            setItemSize(supportImageView, gridView);

            return view;
        }

        /**
         * 设置网格的Item为正方形
         */
        private void setItemSize(final ImageView childView, final GridView gridView) {
            // 获取宽度
            childView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // 设置宽高为宽度一致,且为正方形

                            int width = childView.getWidth(); // 获取宽度

                            // The tile becomes width × width, and the grid's height is set to that
                            // same width, so a one-row grid is exactly as tall as one tile.
                            childView.setLayoutParams(new LinearLayout.LayoutParams(width, childView.getWidth()));
                            gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childView.getWidth()));
                            // One-shot listener. Returning false skips the current frame so the
                            // new sizes take effect before drawing.
                            childView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });
        }
    }

    /**
     * 跳转到相应的 activity
     *
     * @param item 根据JSONObject判断跳转类型
     */
    private void openUrl(JSONObject item) {
        // SystemUtil.getUrlIntent builds the target intent from the entry, and null means there is
        // nothing to open. Exceptions from startActivity, such as no matching activity, are
        // printed and not passed on.
        Intent intent = SystemUtil.getUrlIntent(mContext, item);
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a view type to its layout and holder: -2 is the section title, 1 to 16 are the numbered
     * image styles, and -1 is the banner. Every other value, including 0 from a missing style_id,
     * becomes the support grid.
     */
    private RecyclerView.ViewHolder createViewHolder(int viewType) {
        View view = null;
        switch (viewType) {
            case -2:
                view = inflateItemView(R.layout.goods_center_style_title);
                return new GoodsCenterStyleTitleHolder(view);
            case 1:
                view = inflateItemView(R.layout.goods_center_style_one);
                return new GoodsCenterStyleOneHolder(view);

            case 3:
                view = inflateItemView(R.layout.goods_center_style_three);
                return new GoodsCenterStyleThreeHolder(view);

            case 2:
                view = inflateItemView(R.layout.goods_center_style_two);
                return new GoodsCenterStyleTwoHolder(view);

            case 4:
                view = inflateItemView(R.layout.goods_center_style_four);
                return new GoodsCenterStyleFourHolder(view);

            case 5:
                view = inflateItemView(R.layout.goods_center_style_five);
                return new GoodsCenterStyleFiveHolder(view);

            case 6:
                view = inflateItemView(R.layout.goods_center_style_6);
                return new GoodsCenterStyle6Holder(view);

            case 7:
                view = inflateItemView(R.layout.goods_center_style_seven);
                return new GoodsCenterStyleSevenHolder(view);

            case 8:
                view = inflateItemView(R.layout.goods_center_style_eight);
                return new GoodsCenterStyleEightHolder(view);

            case 9:
                view = inflateItemView(R.layout.goods_center_style_nine);
                return new GoodsCenterStyleNineHolder(view);

            case 10:
                view = inflateItemView(R.layout.goods_center_style_ten);
                return new GoodsCenterStyleTenHolder(view);

            case 11:
                view = inflateItemView(R.layout.goods_center_style_eleven);
                return new GoodsCenterStyleElevenHolder(view);


            case 12:
                view = inflateItemView(R.layout.goods_center_style_twelve);
                return new GoodsCenterStyleTwelveHolder(view);


            case 13:
                view = inflateItemView(R.layout.goods_center_style_thirteen);
                return new GoodsCenterStyleThirteenHolder(view);


            case 14:
                view = inflateItemView(R.layout.goods_center_style_fourteen);
                return new GoodsCenterStyleFourteenHolder(view);


            case 15:
                view = inflateItemView(R.layout.goods_center_style_fifteen);
                return new GoodsCenterStyleFifteenHolder(view);


            case 16:
                view = inflateItemView(R.layout.goods_center_style_sixteen);
                return new GoodsCenterStyleSixteenHolder(view);


            case -1://ads
                // The banner root gets RelativeLayout params here instead of the LinearLayout
                // params that inflateItemView applies.
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_ads, null);
                view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new AdsHolder(view);

            default:
                view = inflateItemView(R.layout.goods_center_style_support);
                GoodsCenterStyleSupportHolder categoryHolder = new GoodsCenterStyleSupportHolder(view);
                // Marked non-recyclable so each support row keeps the grid adapter it was given on
                // first bind, and that adapter is never reused for another row.
                categoryHolder.setIsRecyclable(false);
                return categoryHolder;
        }
    }

}
