/*
 * Loads the workbench menu and footer banners from APIPublicRequest.WorkspaceData and shows them
 * as a grid that does not scroll by dragging, plus an auto-scrolling banner pager. bindData's
 * success callback replaces the menus list, which CategoryAdapter reads on every bind. It also
 * hands the banner array to AdsManage, which calls back adGetView to draw each banner and
 * onAdsClick when one is tapped. Grid taps and banner taps both route the item's actions string
 * through SystemUtil.UrlJump. After each successful load, a launch URL saved under a file key is
 * opened once, and fetchCategory reloads everything while the fragment is attached.
 */
package com.alneren.android.pynoo.controllers.workbench.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.custommodule.AdsManage;
import com.alneren.android.pynoo.models.Menus;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.FilesUtil;
import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBCategoryFragment extends YCBaseFragment implements AdapterView.OnItemClickListener, AdsManage.OnAdsListener {
    public static String TAG = LogTagFactory.tagName(WBCategoryFragment.class);
    /**
     * Read by position in both the adapter and onItemClick, so grid indices match this list. The
     * list object is replaced, not mutated, on each successful load.
     */
    List<Menus> menus = new ArrayList<>();
    private GridView gridView;
    private CategoryAdapter categoryAdapter;
    private JSONArray footerBanners;
    private LinearLayout bannerLayout;
    /**
     * Each load that has banners appends the whole banner array as one more element.
     */
    private ArrayList<Object> adItems = new ArrayList<>();
    public CirclePageIndicator indicator;
    public AutoScrollViewPager viewPager;
    private AdsManage adsManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wbcategory, container, false);
        bannerLayout = (LinearLayout) view.findViewById(R.id.linearForWBCategory);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.adViewPager);
        adsManager = new AdsManage();

        gridView = (GridView) view.findViewById(R.id.gridViewForWorkCategory);
        gridView.setOnItemClickListener(this);
        // Returning true for move events consumes them, so the grid does not scroll by dragging;
        // down and up events pass through, so item clicks still fire.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        bindData();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes menus, the same list the adapter draws from.
        String actions =  menus.get(position).getActions();
        SystemUtil.UrlJump(getActivity(), actions);
    }

    private void bindData() {
        // Clearing first empties the grid data while the request is in flight. If the response has
        // no menus array, the list stays empty.
        menus.clear();
        APIPublicRequest.WorkspaceData(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object tag, Object errMsg) {
                String message = null;
                // optString gives an empty string for a missing key, so message is null only when
                // errMsg itself is null, and then no dialog appears.
                if (errMsg != null) message = ((JSONObject) errMsg).optString("message");
                if (message == null) return;
                if (getActivity() != null)
                    SystemUtil.showMtrlDialog(mContext, getActivity().getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object tag, Object node) {
                JSONObject json = (JSONObject) node;
                JSONArray menusArray = json.optJSONArray("menus");
                footerBanners = json.optJSONArray("footer_banners");

                if (menusArray != null) {
                    // Gson builds a new list and the field is replaced, so the notify in
                    // refreshAdapter makes the adapter read the new object.
                    menus = ICGson.getInstance().fromJson(menusArray.toString(), new TypeToken<List<Menus>>() {
                    }.getType());
                }
                refreshAdapter();

                // The banner area stays hidden unless the response has a non-empty footer_banners
                // array.
                if (footerBanners != null && footerBanners.length() > 0) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    adsManager.initAd(WBCategoryFragment.this, footerBanners, indicator, viewPager, mContext);
                    adjustViewPagerHeight(viewPager);
                    adItems.add(footerBanners);
                }

                // open a pending launch URL scheme once, then clear it
                Object object = FilesUtil.getFileObj("url.scheme.launch");
                // The key is overwritten with an empty value before the intent is built, so the
                // pending URL is used once even if building or starting the intent throws.
                if (object != null && !"".equals(object)) {
                    try {
                        FilesUtil.saveToFile("", "url.scheme.launch");
                        Intent intent = SystemUtil.getUrlIntent(mContext, object);
                        WBCategoryFragment.this.startActivityForResult(intent, 1077);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void adGetView(Object info, ImageView imageView, int positon) {
            // Only JSONObject banners are drawn, with their image key supplying the URL; any other
            // entry leaves the view untouched.
            if (info instanceof JSONObject) {
                JSONObject imageJson = (JSONObject) info;
                String url = imageJson.optString("image");
                ImageLoader.getInstance().displayImage(url, imageView);
            }

    }

    // 刷新数据
    public void fetchCategory() {
        // Reloads only while attached, because the callbacks use the activity and the views.
        if (getActivity() != null)
            bindData();
    }

    @Override
    public void onAdsClick(Object info, int position) {
        if (info instanceof JSONObject) {
            JSONObject json = (JSONObject) info;
            handleAdAction(json);
        }
    }

    private void refreshAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter();
            gridView.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void adjustViewPagerHeight(final AutoScrollViewPager viewPager) {
        // The view tag serves as a one-time flag. The listener resizes the pager on the first
        // pre-draw, when the width is known, and afterwards only returns true so drawing
        // continues.
        if (viewPager.getTag() == null) {
            viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    if (viewPager.getTag() == null) {
                        double width = viewPager.getWidth();
                        // The height is the width scaled by 150/640: a pager 1080 pixels wide gets
                        // 1080 × 150 / 640 = 253.125, truncated to 253.
                        double height = width * 150 / 640;
                        // The new RelativeLayout params replace the existing ones and assume a
                        // RelativeLayout parent.
                        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                                .MATCH_PARENT, (int) height));
                        viewPager.setTag(true);
                    }
                    return true;
                }
            });
        }

    }

    private void handleAdAction(JSONObject json) {
        try {
            // getString throws when actions is missing; the exception is caught and nothing opens.
            String actions = json.getString("actions");
            SystemUtil.UrlJump(getActivity(), actions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_workbench_category, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Menus menu = menus.get(position);
            holder.titleView.setText(menu.getTitle());

            ImageLoader.getInstance().displayImage(menu.getImage(), holder.imageView);
            // The tag badge is hidden when its URL is null, empty, or exactly the fixed base
            // address in the condition; any other value is loaded and shown.
            if (menu.getTag_image()== null || menu.getTag_image().equals("") || menu.getTag_image().equals("http://images.example/")) {
                holder.tagImageView.setVisibility(View.GONE);
            } else {
                holder.tagImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(menu.getTag_image(), holder.tagImageView);
            }
            // Only null hides the subtitle; an empty string keeps the view visible with no text.
            if (menu.getSubtitle() != null) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(menu.getSubtitle());
            } else
                holder.subtitleView.setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder {
            private TextView titleView;
            private ImageView imageView;
            private ImageView tagImageView;
            private TextView subtitleView;

            public ViewHolder(View view) {
                titleView =  (TextView) view.findViewById(R.id.textView);
                imageView =  (ImageView) view.findViewById(R.id.imageViewForCategoryListItem);
                tagImageView =  (ImageView) view.findViewById(R.id.ivHot);
                subtitleView = (TextView) view.findViewById(R.id.textSubTitleView);
            }
        }
    }
}
