/*
 * Shows a paged list of trace records and lets the user start a new record or copy an existing one
 * through a shared popup form. Loading always goes through bindData, which requests rows starting
 * at mPageIndex, an offset that is 0 for a reload and the held row count for load-more, then
 * replaces or extends mStoresList and sets the list footer. Refresh, load-more and a successful
 * copy don't call bindData directly; they set the offset and post message 0 to handler with a 500
 * ms delay. The popup is built once; operateType, traceId and productId, set by the add button,
 * the row buttons and the product picker result, decide what its confirm button does.
 */
package com.alneren.android.pynoo.controllers.workbench.tracing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.controllers.workbench.products.ShopGoodsListActivity;
import com.alneren.android.pynoo.models.TracListBean;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiChainStoreRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TracingMainFragment extends YCBaseFragment {

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.recycler_view)
    ICRecyclerView recyclerView;
    @Bind(R.id.rl_new_sy)
    RelativeLayout rl_new_sy;
    /**
     * Row count from the server's total_count; compared with mStoresList.size() to pick the
     * load-more or no-more-data footer.
     */
    protected int mTotal_count;
    /**
     * StoreListAdapter reads this list directly, so each change to it must be followed by
     * notifyDataSetChanged.
     */
    protected List<TracListBean> mStoresList = new ArrayList<>();
    /**
     * An offset, not a page number: 0 reloads from the first row, and load-more sets it to the
     * number of rows already held.
     */
    protected int mPageIndex;
    /**
     * Only the value 1 makes a load write the isShowJoin preference.
     */
    protected int mTabType = 2;//店铺状态类型

    public TracingMainFragment() {
    }


    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private MaterialDialog progressDialog;
    /**
     * Filled from the picker result in onActivityResult; sent for both a new record and a copy.
     */
    private String productId = "";
    /**
     * Id of the row whose copy button was pressed last; read only in the copy branch of the
     * confirm button.
     */
    private String traceId = "";
    /**
     * The popup's product field; null until showPopWindow first builds the popup, which is why
     * onActivityResult checks it.
     */
    private TextView productText;
    private MyPopwindow popWindow;
    /**
     * "2" (add button) makes confirm open a new record; "1" (a row's copy button) makes it send a
     * copy request. Set just before each showPopWindow call.
     */
    private String operateType ="";


    /**
     * Message 0 runs bindData on the looper of the thread that created the fragment; senders set
     * mPageIndex first, then post with a 500 ms delay.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindData();
            }
        }
    };

    protected void bindData() {
        // The blocking progress dialog appears only for a first load into an empty list; refresh
        // and load-more rely on the swipe spinner and the footer.
        if (mPageIndex == 0 && mStoresList.size() == 0) {
            showProgressDialog();
        }
        ApiChainStoreRequest.getTracedList(mContext,mPageIndex, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object request, Object errorData) {
                // The swipe spinner is stopped in both outcomes, and the dialog is dismissed only
                // while the fragment still has an activity.
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
                    progressDialog.dismiss();
                }
                String errorMsg = null;
                if (errorData != null) {
                    // optString yields an empty string when the response has no message key.
                    JSONObject errorResponse = (JSONObject) errorData;
                    errorMsg = errorResponse.optString("message");
                }
                // getString needs the fragment attached, so a failure arriving after detach is
                // dropped silently.
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);
            }

            @Override
            public void onSuccess(Object request, Object responseData) {
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
                    progressDialog.dismiss();
                }
                if (StringUtil.responseHasText(responseData)) {
                    JSONObject jsonResponse = (JSONObject) responseData;
                    // optInt gives 0 when total_count is absent, and any non-empty list then
                    // counts as complete.
                    mTotal_count = jsonResponse.optInt("total_count");

                    JSONArray jsonList = jsonResponse.optJSONArray("list");

                    // A response without a list returns here, leaving rows and footer as they
                    // were.
                    if (jsonList == null) return;
                    List<TracListBean> beanList = ICGson.getInstance().fromJson(
                            jsonList.toString(), new TypeToken<List<TracListBean>>() {
                            }.getType());

                    // Offset 0 replaces the rows, any other offset appends; e.g. 10 rows held, a
                    // load-more at offset 10 returning 10 more gives 20.
                    if (mPageIndex == 0) mStoresList.clear();
                    mStoresList.addAll(beanList);
                    // With total_count 25: after 10 or 20 rows the load-more footer shows; at 25
                    // the no-more-data footer shows.
                    if (mStoresList.size() < mTotal_count) {
                        recyclerView.showLoadMore();
                    } else if (mStoresList.size() >= mTotal_count) {
                        recyclerView.showNoMoreData();
                    }

                    recyclerView.getAdapter().notifyDataSetChanged();

                    if (mTabType == 1) Pref.saveString("isShowJoin", "true", mContext);
                } else {

                    if (mTabType == 1) Pref.saveString("isShowJoin", "false", mContext);


                    // An empty response from the first row drops the rows shown; on a later offset
                    // they stay. The blank footer appears only when no rows are held.
                    if (mPageIndex == 0) mStoresList.clear();
                    if (mStoresList.size() == 0) recyclerView.showBlank();

                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is started with request code 21, but its result is matched on resultCode 12;
        // Product_id becomes the id sent to the server and name is shown in the product field.
        if (resultCode == 12) {
            productId = data.getStringExtra("Product_id");
            String nema = data.getStringExtra("name");
            if (productText!=null){
                productText.setText(nema);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracing_main, container, false);
        // Views must be bound before initView, which uses recyclerView, swipeRefreshLayout and
        // rl_new_sy.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first row on every resume, so rows loaded before are replaced, not
        // appended again.
        mPageIndex = 0;
        bindData();
    }

    public void refreshData() {
        // Returns without loading while mContext is null.
        if (mContext == null) return;
        mPageIndex = 0;
        bindData();
    }

    //关闭窗口后屏幕恢复亮度
    private void restoreWindowAlpha() {
        // Undoes dimWindowBackground; each path that closes the popup calls this, or the activity
        // stays at 0.3 alpha.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 显示请求网络的进度框
     */
    private void showProgressDialog() {
        // Reuses one dialog instance so repeated loads don't stack dialogs.
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }

    //打开窗口后屏幕变灰
    private void dimWindowBackground() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
    }

    private void initView() {
        ICRecyclerAdapter adapter = new StoreListAdapter();
        recyclerView.setAdapter(adapter);
        // The text_empty hint is what showBlank displays when a load leaves no rows.
        adapter.setHintForState(R.string.text_empty, ICRecyclerAdapter.FooterState.FOOTER_STATE_BLANK);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        // Links the swipe layout so a pull gesture reaches onRefresh below.
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        recyclerView.setActionHandler(new ICRecyclerView.RecyclerActionHandler() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // The next request starts after the rows already held; e.g. with 20 rows it asks
                // for offset 20.
                mPageIndex = mStoresList.size();
                handler.sendEmptyMessageDelayed(0, 500);
            }

            @Override
            public void onRefresh() {
                super.onRefresh();
                // A pull refresh reloads from the first row, and bindData then clears the list
                // before adding the new rows.
                mPageIndex = 0;
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });

        rl_new_sy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the new-record flow before the shared popup opens.
                operateType ="2";
                showPopWindow(v);
            }
        });
    }

    private void showPopWindow(View v) {
        // Built on the first call only; the listeners capture this popup's name field and
        // productText, so later openings reuse the same views and the current operateType.
        if (popWindow == null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.pop_continue, null, false);
            // Full-screen and focusable, so the form's EditText can take keyboard input.
            popWindow = new MyPopwindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popWindow.setOutsideTouchable(true);
            popWindow.setFocusable(true);
            final EditText name = (EditText) view.findViewById(R.id.ed_name);
            productText = (TextView) view.findViewById(R.id.ed_product);
            // A tap on rl_layout clears both fields, closes the popup and restores window
            // brightness.
            view.findViewById(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    name.setText("");
                    productText.setText("");
                    popWindow.dismiss();
                    restoreWindowAlpha();
                }
            });
            view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the name and the product text are required; the product text is filled
                    // only by the picker result.
                    if (name.getText().toString().equals("")||productText.getText().toString().equals("")){
                        Toast.makeText(getActivity(), "产品名称不得为空！", Toast.LENGTH_SHORT).show();

                    }else {
                        if (operateType.equals("2")){
                            // Opens the detail screen in "new" mode with the chosen product and
                            // typed name, without any request from this screen.
                            mContext.startActivity(new Intent(mContext, TracedDetailActivity.class)
                                    .putExtra("product_id", productId)
                                    .putExtra("name", name.getText().toString())
                                    .putExtra("type","new"));
                            name.setText("");
                            productText.setText("");
                            popWindow.dismiss();
                            restoreWindowAlpha();
                        }else {
                            // Sends the copy of traceId under the chosen product and new name; on
                            // failure the popup stays open with its input, so the user can retry.
                            ApiChainStoreRequest.getCopyTracing(mContext, traceId,productId, name.getText().toString(), new ICHttpManager.HttpServiceRequestCallBack() {
                                @Override
                                public void onFailure(Object request, Object responseData) {
                                    SystemUtil.showToast(mContext, "复制失败");

                                }

                                @Override
                                public void onSuccess(Object request, Object responseData) {
                                    SystemUtil.showToast(mContext, "复制成功");
                                    popWindow.dismiss();
                                    name.setText("");
                                    productText.setText("");
                                    restoreWindowAlpha();
                                    // Reloads from the first row after a copy so the new record
                                    // appears in the list.
                                    mPageIndex=0;
                                    handler.sendEmptyMessageDelayed(0,500);


                                }
                            });
                        }

                    }

                }
            });
            view.findViewById(R.id.ed_product).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the product picker with request code 21; the chosen product comes back
                    // through onActivityResult.
                    startActivityForResult(new Intent(mContext, ShopGoodsListActivity.class).putExtra("popwindos", "states"), 21);

                }
            });
        }
        // Dims only when the popup is not already up, then shows it centred vertically over the
        // given view.
        if (!popWindow.isShowing()) {
            dimWindowBackground();
        }
        popWindow.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);

    }

    /**
     * Reports mStoresList.size() as its basic item count and builds one row layout for every
     * position.
     */
    protected class StoreListAdapter extends ICRecyclerAdapter {

        @Override
        public int getBasicItemCount() {
            return mStoresList.size();
        }

        @Override
        public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Positions at or beyond the row count are not bound here.
            if (position < mStoresList.size()) {
                final PersonViewHolder personViewHolder = (PersonViewHolder) holder;
                final TracListBean item = mStoresList.get(position);

                personViewHolder.tvTitle.setText(item.getProduct_name());
                personViewHolder.tv_time.setText("创建于 "+item.getCreate_time());
                personViewHolder.tv_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the row again when the copy button is clicked, keeps its id for
                        // the copy request and selects the copy flow before opening the popup.
                        TracListBean mlistBean = mStoresList.get(position);
                        traceId= mlistBean.getId();
                        operateType="1";
                        showPopWindow(v);

                    }
                });
                personViewHolder.tv_settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TracListBean mlistBean = mStoresList.get(position);
                        // Opens the detail screen in "set" mode for this row's product id and
                        // name, with no popup.
                        mContext.startActivity(new Intent(mContext, TracedDetailActivity.class)
                                .putExtra("product_id", mlistBean.getProduct_id())
                                .putExtra("name", mlistBean.getName())
                                .putExtra("type","set"));


                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tracing, parent, false);

            PersonViewHolder vh = new PersonViewHolder(v);
            return vh;
        }

        @Override
        public int getBasicItemViewType(int position) {
            // Every list row uses the same view type.
            return 0;
        }

        protected class PersonViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.tv_title)
            TextView tvTitle;
            @Bind(R.id.tv_time)
            TextView tv_time;
            @Bind(R.id.tv_copy)
            TextView tv_copy;
            @Bind(R.id.tv_settings)
            TextView tv_settings;


            /**
             * Binds the four row TextViews at construction, so each holder is ready before
             * onBindItemViewHolder fills it.
             */
            protected PersonViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }
        }
    }


}
