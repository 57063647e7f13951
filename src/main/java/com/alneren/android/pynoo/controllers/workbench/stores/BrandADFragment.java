/*
 * Shows a store's banner ads in an auto-scrolling pager with a circle indicator, and opens the
 * matching screen when an ad is tapped. Nothing loads until refreshData passes in the store; that
 * sets the join flag and starts the ad request. The response's ads array goes to AdsManage, which
 * calls back adGetView to load each picture and onAdsClick for each tap. An empty response hides
 * the whole ad area, and the pager height is fixed once, at first draw, from its width.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.alneren.android.pynoo.controllers.WebViewActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.sourcecenter.SourceProductDetailActivity;
import com.alneren.android.pynoo.custommodule.AdsManage;
import com.alneren.android.pynoo.models.BrandAD;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandADFragment extends YCBaseFragment implements AdsManage.OnAdsListener {


    /**
     * Starts true and is replaced in refreshData by whether the store's is_join equals "1". A
     * goods ad can open with isJoin true only while this is true.
     */
    private boolean isJoin = true;
    private Stores store;
    private AdsManage adsManager;
    public CirclePageIndicator indicator;
    public AutoScrollViewPager viewPager;
    private LinearLayout adLayout;

    // 广告列表
    private ArrayList<Object> adList = new ArrayList<>();

    /**
     * 构造方法
     */
    public BrandADFragment() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brand_ad, container, false);

        SystemUtil.getImageHeight(getActivity(), 640, 240);

        adLayout = (LinearLayout) rootView.findViewById(R.id.linearADForBrandMain);


        indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (AutoScrollViewPager) rootView.findViewById(R.id.adViewPager);

        // The manager exists only after the view is created, so refreshData must come after
        // onCreateView; otherwise bindData reaches initAd with a null manager.
        adsManager = new AdsManage();
        return rootView;
    }


    /**
     * 开始绑定数据
     */
    private void bindData() {
        // Uses the store set by refreshData; the callbacks touch the views created in
        // onCreateView.
        ApiChainStoreRequest.getChainStoreAD(getActivity(), store.getStore_id(), new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object object) {
                // Treats null, the empty string and the text "null" as no data; any other payload
                // is cast to JSONObject.
                if (object != null && !"".equals(object) && !object.toString().equals("null")) {
                    JSONObject data = (JSONObject) object;
                    JSONArray ads = data.optJSONArray("ads");

                    // optJSONArray gives null when the response has no "ads" key, and that null is
                    // passed on to the manager as is.
                    adsManager.initAd(BrandADFragment.this, ads, indicator, viewPager, mContext);
                    adjustPagerHeight(viewPager);
                    // Appends the whole array as one element, so after two refreshes the list
                    // holds two arrays.
                    adList.add(ads);
                } else {
                    adLayout.setVisibility(View.GONE);
                }
            }

            // Failures are ignored; the ad area keeps whatever it showed before.
            @Override
            public void onFailure(Object tag, Object object) {

            }
        });
    }


    @Override
    public void adGetView(Object ad, ImageView imageView, int displayWidth) {
        if (ad instanceof JSONObject) {
            JSONObject json = (JSONObject) ad;
            String imgUrl = json.optString("pic");

            ImageLoader.getInstance().displayImage(imgUrl, imageView);
        }
    }

    @Override
    public void onAdsClick(Object ad, int position) {
        if (ad instanceof JSONObject) {
            JSONObject json = (JSONObject) ad;
            handleAdClick(json);
        }
    }

    /**
     * 点击广告后的处理
     */
    private void handleAdClick(JSONObject json) {
        String type = json.optString("type"); // 1：外部链接广告 2：活动广告 3：商品广告
        JSONObject goods = json.optJSONObject("goods");

        // Type 3 opens the goods detail screen. Types 1 and 2 open the web view, and any other
        // value does nothing.
        if (type.equals("3")) {
            BrandAD.Goods good = ICGson.getInstance().fromJson(goods.toString(), BrandAD.Goods.class);

            Intent intent = new Intent();
            intent.setClass(mContext, SourceProductDetailActivity.class);
            intent.putExtra("id", good.getGoods_id());
            intent.putExtra("isChainStore", true);

            String is_join = good.getIs_join();

            // isJoin is true only when the goods' is_join is "1" and the store flag is also true.
            // For example, goods "1" with store "0" gives false, and a missing goods flag gives
            // false.
            if (is_join != null) {
                if (is_join.equals("1") && isJoin) {
                    intent.putExtra("isJoin", true);
                } else {
                    intent.putExtra("isJoin", false);
                }
            } else {
                intent.putExtra("isJoin", false);
            }

            startActivity(intent);


        } else if (type.equals("1")) {
            String adName = json.optString("name");
            String adLink = json.optString("link");

            Intent intent = new Intent();
            intent.setClass(mContext, WebViewActivity.class);
            intent.putExtra("bar_title", adName);
            intent.putExtra("link", adLink);
            startActivity(intent);
        } else if (type.equals("2")) {
            String activityName = json.optString("name");
            String activityLink = json.optString("link");
            String activityId = json.optString("object_id");
            String activityPic = json.optString("pic");

            Intent intent = new Intent();
            intent.setClass(mContext, WebViewActivity.class);
            intent.putExtra("bar_title", activityName);
            intent.putExtra("link", activityLink);
            intent.putExtra("id", activityId);
            intent.putExtra("isActivity", true);
            intent.putExtra("goodsPic", activityPic);
            intent.putExtra("store", store);

            startActivity(intent);
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData(Stores store) {
        // The store's is_join must be non-null; "1" gives true and any other value gives false.
        // The store is saved before bindData, which reads its id.
        this.isJoin = store.getIs_join().equals("1");
        this.store = store;
        bindData();
    }

    /**
     * 调整PAGER的大小
     */
    private void adjustPagerHeight(final AutoScrollViewPager viewPager) {
        // The pager's tag works as a done-once flag. Once it is set, no listener is added.
        if (viewPager.getTag() != null) {
        } else {
            viewPager.getViewTreeObserver().addOnPreDrawListener( //
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // The listener stays registered and runs before every draw. The tag
                            // check makes the resize happen only on the first pass, and returning
                            // true lets each draw go ahead.
                            if (viewPager.getTag() == null) {

                                // The height keeps a width-to-height ratio of 2.7; a 1080 px wide
                                // pager becomes 400 px tall.
                                double height = (viewPager.getWidth()) / 2.7;
                                viewPager.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) height));
                                viewPager.setTag(true);
                            }
                            return true;
                        }
                    });
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
