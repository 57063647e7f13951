/*
 * Lists a store's articles in a recycler view with pull-to-refresh and load-more, and opens an
 * article in the web view screen when it is tapped. The store is read from the fragment arguments
 * at attach time. loadArticles requests a page using mPageIndex as an offset, and it replaces the
 * held list when the offset is 0 or appends to it otherwise. Refresh and load-more both set the
 * offset and post a delayed message to refreshHandler, which calls loadArticles. A progress dialog
 * covers first-page loads, and updateAdapter either installs an adapter or notifies the current
 * one.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.WebViewActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.models.ChainArticles;
import com.alneren.android.pynoo.models.Stores;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌宣言
 */
public class BrandAdvertorialFragment extends YCBaseFragment {
    /**
     * Read from the "store" argument in onAttach. While it is null, loadArticles sends no request.
     */
    private Stores store;

    /**
     * Row image height in pixels, derived in initRecyclerView from a 640 by 360 shape and applied
     * to every item image.
     */
    private int imageHeight = 0;

    private List<ChainArticles> articles = new ArrayList<ChainArticles>();
    private UltimateRecyclerView recyclerView;
    /**
     * An item offset, not a page number: 0 for a fresh load, otherwise the count of articles
     * already held. With 20 held, the next request passes 20.
     */
    protected int mPageIndex;
    /**
     * Sent as the category with every request; nothing in this class changes it from "0".
     */
    protected String mCategory_id = "0";
    private MaterialDialog progressDialog;

    /**
     * Loads only while the list is empty, so calling it again after data has arrived does nothing.
     */
    public void fragmentRefresh() {
        if (articles.size() == 0) {
            loadArticles();
        }
    }

    public BrandAdvertorialFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity fails with a ClassCastException at this cast.
        StoresDetailActivity hostActivity = (StoresDetailActivity) activity;
        // The fragment must be created with arguments; without them, getArguments returns null and
        // the next line throws.
        Bundle args = getArguments();
        store = (Stores) args.getSerializable("store");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_brand_explain, container, false);
        initRecyclerView(rootView);
        setHasOptionsMenu(true);

        // 加载列表
        mPageIndex = 0;
        // The first page loads as soon as the view exists, with offset 0.
        loadArticles();
        return rootView;
    }


    /**
     * 初始化RecyclerView 的方法
     */
    private void initRecyclerView(View rootView) {
        recyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.ultimate_recycler_view);
        // Load-more stays on until a response returns fewer than 10 articles or no data.
        recyclerView.enableLoadmore();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);

        // 刷新
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs on the main thread. The 500 ms delay here plus the 500 ms delay on the
                // message means a pull waits about one second before loading.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageIndex = 0;
                        refreshHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });

        // 加载更多
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // The offset is the number already held; with 10 articles shown, the next request
                // starts at 10.
                mPageIndex = articles.size();
                refreshHandler.sendEmptyMessageDelayed(0, 500);
            }
        });

        int imageWidth = 640;
        int imageHeight = 360;
        // Assigns the field; the local imageHeight above only holds the 360 input.
        this.imageHeight = SystemUtil.getAdvertorialImageHeight(getActivity(), imageWidth, imageHeight);
    }

    private AdvertorialListAdapter listAdapter;

    /**
     * 刷新Adapter的方法
     */
    private void updateAdapter() {
        // The adapter is created on the first load and for each new view, and only notified after
        // that.
        if (listAdapter == null || recyclerView.getAdapter() != listAdapter) {
            // A new adapter is built on the first load and whenever the recycler view holds a
            // different adapter, such as after the view is recreated.
            listAdapter = new AdvertorialListAdapter();
            recyclerView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示下载进度
     */
    private void showProgress() {
        // The dialog is created on first use and reused after that.
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }

    /**
     * 加载文章的方法
     */
    private void loadArticles() {
        // The dialog appears only for an offset-0 load while at most 10 articles are held. A
        // pull-to-refresh with 30 held loads without it.
        if (mPageIndex == 0 && articles.size() <= 10) {
            showProgress();
        }

        // Without a store, any dialog is closed and no request is made, so the list stays empty.
        if (store == null) {
            if (progressDialog != null) {
                if (progressDialog.isShowing() && getActivity() != null) {
                    progressDialog.dismiss();
                }
            }

            return;
        }
        ApiChainStoreRequest.getChainStoreArticleList(mContext, store.getStore_id(), mCategory_id, mPageIndex, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object object) {
                // The dialog is dismissed only while the fragment is still attached to an
                // activity.
                if (progressDialog != null) {
                    if (progressDialog.isShowing() && getActivity() != null) {
                        progressDialog.dismiss();
                    }
                }


                // Treats null, the empty string and the text "null" as no data.
                if (object != null && !"".equals(object) && !object.toString().equals("null")) {
                    recyclerView.hideEmptyView();

                    // The old list is cleared only once a good response arrives, so a failed
                    // refresh keeps the items already shown.
                    if (mPageIndex == 0) {
                        articles.clear();
                    }

                    JSONObject data = (JSONObject) object;
                    JSONArray alist = data.optJSONArray("articles");

                    // Gson needs the TypeToken to build a typed list of ChainArticles from the
                    // array text.
                    List<ChainArticles> articleList = ICGson.getInstance().fromJson(alist.toString(), new TypeToken<List<ChainArticles>>() {
                    }.getType());
                    articles.addAll(articleList);

                    updateAdapter();
                    // The load-more footer view is installed only once 10 or more articles are
                    // held.
                    if (articles.size() < 10) {

                    } else {
                        SystemUtil.setLoadMoreView(mContext, recyclerView);
                    }
                    // Pages are assumed to hold 10 articles. A page of 4 after 10 leaves 14 held
                    // and ends paging.
                    if (articleList.size() < 10) {
                        recyclerView.disableLoadmore();
                    }
                } else {
                    // No data ends paging. On an offset-0 load, the held list is also emptied and
                    // the empty view shown.
                    updateAdapter();

                    if (mPageIndex == 0) {
                        articles.clear();
                    }

                    if (articles.size() == 0) {
                        recyclerView.showEmptyView();
                        recyclerView.disableLoadmore();
                    }

                    recyclerView.disableLoadmore();

                }

            }

            @Override
            public void onFailure(Object tag, Object object) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing() && getActivity() != null) {
                        progressDialog.dismiss();
                    }
                }
                String msg = null;
                if (object != null) {
                    JSONObject result = (JSONObject) object;
                    msg = result.optString("message");
                }
                // No error dialog is shown once the fragment has left its activity.
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), msg);
            }
        });
    }

    /**
     * 刷新Fragment的Handler
     */
    Handler refreshHandler = new Handler() {
        // Created with the fragment on the main thread, so message 0 runs loadArticles there with
        // whatever offset was set before sending.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                loadArticles();
            }
        }
    };


    /**
     * 广告列表的Adapter
     */
    class AdvertorialListAdapter extends UltimateViewAdapter {


        /**
         * 返回正常项目 ITEM 的数量
         */
        @Override
        public int getAdapterItemCount() {
            // Only articles count as normal items; the header methods below supply no header.
            return articles.size();
        }

        /**
         * 创建 VIEW HOLDER
         */
        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        public class PersonViewHolder extends RecyclerView.ViewHolder {
            private TextView timeView;
            private TextView categoryView;
            private TextView titleView;
            private ImageView imageView;
            private LinearLayout itemLayout;

            public PersonViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.ivAdvertorialForListItemAdvertorial);
                titleView = (TextView) view.findViewById(R.id.tvAdvertorialNameForListItem);
                categoryView = (TextView) view.findViewById(R.id.tvAdvertorialClassifyNameForListItem);
                timeView = (TextView) view.findViewById(R.id.tvAdvertorialTimeForListItemAdvertorial);
                itemLayout = (LinearLayout) view.findViewById(R.id.linearBrandAdvertorialListItem);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflated without a parent, so layout params are set explicitly on the next line to
            // make the row fill the width.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_advertorial, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skips any position past the article list, such as a trailing load-more footer
            // position equal to the article count.
            if (position < articles.size()) {
                PersonViewHolder personViewHolder = (PersonViewHolder) holder;

                final ChainArticles article = articles.get(position);
                // 设置图片
                ImageLoader.getInstance().displayImage(article.getArticle_pic(), personViewHolder.imageView);
                personViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Every image is forced to full width and the height computed in initRecyclerView,
                // cropped to fill.
                personViewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));

                // The empty-string prefix turns whatever SystemUtil.time returns into text.
                personViewHolder.timeView.setText("" + SystemUtil.time(article.getArticle_time()));
                personViewHolder.categoryView.setText(article.getCategory_name());
                personViewHolder.titleView.setText(article.getArticle_title());

                personViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the article's title, picture, id and URL, plus the whole store,
                        // so the web screen can show the article as an advertorial.
                        Intent intent = new Intent();
                        intent.setClass(mContext, WebViewActivity.class);
                        intent.putExtra("bar_title", article.getArticle_title());
                        intent.putExtra("isAdvertorial", true);
                        intent.putExtra("advertorialPic", article.getArticle_pic());

                        intent.putExtra("id", article.getArticle_id());
                        intent.putExtra("link", article.getArticle_url());
                        intent.putExtra("store", store);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

    }

}
