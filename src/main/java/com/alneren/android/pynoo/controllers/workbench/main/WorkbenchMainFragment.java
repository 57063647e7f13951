/*
 * Runs the workbench home screen: a pull-to-refresh list with exactly two fixed rows, one
 * inflating the summary layout and one the category layout, plus an options menu and a
 * share/action popup. Child WBSummaryFragment and WBCategoryFragment instances are found through
 * the fragment manager and told to reload on pull-to-refresh, on switching to the workbench tab,
 * and, for the summary only, after the preview screen returns. The latest shop details from the
 * server are held in shopInfo so that share content can be built from them, and launch-image info
 * is cached in preferences. On resume, a pending teacher-link request is shown as a dialog, and
 * the reply is sent to the server.
 */
package com.alneren.android.pynoo.controllers.workbench.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.PynooApplication;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.components.share.ShareToWeiboActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.workbench.products.PreviewActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.QRCodeActivity;
import com.alneren.android.pynoo.controllers.workbench.shopManager.ShopManageActivity;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ApiShopBaseRequest;
import com.alneren.android.pynoo.service.ApiUserCenter;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.Pref;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class WorkbenchMainFragment extends YCBaseFragment implements SharePopupWindow.ShareCallback, TabHost.OnTabChangeListener {
    /**
     * Log tag shared by all callbacks in this fragment; it is not final, so other code could
     * reassign it.
     */
    public static String TAG = LogTagFactory.tagName(WorkbenchMainFragment.class);

    View rootView;
    UltimateRecyclerView recyclerView;
    MaterialDialog progressDialog;

    /**
     * First element of the array returned by the shop-base request; it stays null until a fetch
     * succeeds, and buildShareParams then falls back to empty share content.
     */
    private JSONObject shopInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onPrepareOptionsMenu or
        // onOptionsItemSelected for this fragment, so the workbench menu would not appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_workbench_main, container, false);
        // Must run after rootView is inflated, because initRecyclerView looks the list up inside
        // rootView.
        initRecyclerView();

        // Launch info is refreshed each time the view is created, and again on every
        // pull-to-refresh.
        fetchLaunchInfo();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and edit-shop return false, so the event is reported as unhandled; the more item
        // falls through to the superclass; only the API toggle returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                return false;
            case R.id.action_edit_shop:
                // The result for request code 1002 is not acted on in onActivityResult, which only
                // reacts to 1105 and 8888.
                startActivityForResult(new Intent(getActivity(), ShopManageActivity.class), 1002);
                return false;
            case R.id.action_more:
                SharePopupWindow sharePopupWindow = new SharePopupWindow(mContext,
                        getString(R.string.share_window_title),
                        getResources().getIntArray(R.array.store_share_items),
                        getResources().getIntArray(R.array.store_action_items),
                        this
                );
                sharePopupWindow.show(this.getView());
                break;

            // 方便查看api
            case R.id.apiCheck:
                // Flips an application-wide flag, so the new value outlives this fragment and is
                // seen by any code reading it.
                boolean isSeeApi = ((PynooApplication) getActivity().getApplication()).isSeeApi;
                ((PynooApplication) getActivity().getApplication()).isSeeApi = !isSeeApi;
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated prepare passes from adding the workbench items more than
        // once.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.workbench_main,menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog left open by share7, for example when the share flow hands
        // control to another app and returns without one of the handled result codes.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        // The flag is static and is reset inside showTeacherRelevanceDialog, so the dialog appears
        // on one resume only.
        if (Constants.TeacherRelevance.IsRelevanceTeacher) {
            showTeacherRelevanceDialog(getActivity());
        }
        // Reloaded on every resume so that share content reflects edits made in the
        // shop-management screen.
        fetchShopBase();
    }

    @Override
    public void onSelectedShareItem(SharePopupWindow window, int position) {
        Log.d(TAG, "selected item = " + position);
        ShareParams shareParams;
        window.dismiss();

        // Positions 1, 2, 4 and 5 share through ShareManager, with the position passed on as
        // shareTo; 3 opens the Weibo share screen; 1002 to 1004 open screens instead of sharing;
        // any other value only closes the window.
        switch (position) {
            case 1:
                share7(window, position);
                break;
            case 2:
                share7(window, position);
                break;
            case 3:
                Intent intent = new Intent(mContext, ShareToWeiboActivity.class);
                shareParams = buildShareParams(position);
                intent.putExtra("shareParams", shareParams);
                // Request code 1105 is matched in onActivityResult, which shows the share-complete
                // toast when the result is OK.
                startActivityForResult(intent, 1105);
                window.dismiss();
                break;
            case 4:
                share7(window, position);
                break;
            case 5:
                share7(window, position);
                break;
            case 1002:
                window.dismiss();
                startActivityForResult(new Intent(mContext, QRCodeActivity.class), 0);
                break;
            case 1003: {
                intent = new Intent(mContext, PreviewActivity.class);
                intent.putExtra("PreviewType", "1");
                intent.putExtra("barTitle",Shop.getInstance(mContext).shopName);
                // Same address as the share URL; for a shop id of 42 it is BaseUrl followed by
                // "/42".
                intent.putExtra("url",Constants.URL.BaseUrl +"/"+ Shop.getInstance(mContext).shopId + "");
                // Request code 8888 makes onActivityResult reload the summary when the preview
                // closes.
                startActivityForResult(intent, 8888);
            }
            break;
            case 1004:
                startActivityForResult(new Intent(getActivity(), ShopManageActivity.class), 1002);
                window.dismiss();
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tab ids other than the workbench string are ignored, so switching to other tabs triggers
        // no reload.
        if (!tabId.equals(getString(R.string.workbench)))
            return;
        // Null entries in the returned list fail both instanceof checks and are skipped.
        List<Fragment> fragments = getFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof WBSummaryFragment) {
                ((WBSummaryFragment) fragment).fetchSummary();
            }
            if (fragment instanceof WBCategoryFragment) {
                ((WBCategoryFragment) fragment).fetchCategory();
            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled Weibo shares show no toast.
        if (1105 == requestCode && -1 == resultCode) {

            SystemUtil.showToast(mContext, R.string.share_completed);
        }

        // Either code matching 8888 triggers the reload, so a result of 8888 from any request has
        // the same effect as returning from the preview.
        if (resultCode == 8888 || requestCode == 8888) {
            List<Fragment> fragments = getFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof WBSummaryFragment) {
                    ((WBSummaryFragment) fragment).fetchSummary();
                }
            }
        }
    }

    /**
     * Shows a progress dialog, builds the parameters for the chosen channel and hands them to
     * ShareManager. Code 0 logs the share to the server and closes the dialog and window when that
     * call ends either way; code 1 and code 2 toast and close them at once. Any other code leaves
     * the dialog up until the next onResume dismisses it.
     */
    private void share7(final SharePopupWindow window, int position) {
        progressDialog = SystemUtil.showMtrlProgress(mContext);
        final ShareParams shareParams = buildShareParams(position);
        ShareManager.getInstance().share(mContext, shareParams, new ShareManager.ShareManagerCallback() {
            @Override
            public void onShareComplete(int resultCode, Integer shareTo, String log) {

                switch (resultCode) {
                    case 0:
                        // 分享成功，把返回的数据保存的服务器
                        APIPublicRequest.saveShareInfo(mContext, shareParams, new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onSuccess(Object tag, Object result) {
                                Log.d(TAG, "log to server success");
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                window.dismiss();
                            }

                            @Override
                            public void onFailure(Object tag, Object result) {
                                Log.e(TAG, "log to server failed");
                                // The share itself already succeeded, so the user still sees the
                                // completed message even though saving it to the server failed.
                                SystemUtil.showToast(mContext, R.string.share_completed);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                window.dismiss();
                            }
                        });

                        break;
                    case 1:
                        // 分享失败
                        SystemUtil.showToast(mContext, R.string.share_failed);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        window.dismiss();
                        break;
                    case 2:
                        // 取消分享
                        SystemUtil.showToast(mContext, R.string.share_canceled);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        window.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Fills every field from the Shop singleton except content, which comes from shopInfo; shareTo
     * records the popup position, so position 2 yields shareTo 2 with the same URL, title and
     * image as every other channel.
     */
    private ShareParams buildShareParams(int position) {
        // 构造分享参数
        Shop shop = Shop.getInstance(mContext);
        ShareParams shareParams = new ShareParams();
        shareParams.shareURL = Constants.URL.BaseUrl +"/"+ Shop.getInstance(mContext).shopId;
        shareParams.title = shop.shopName;
        // optString returns an empty string when the "shopinfo" key is absent, so content is never
        // null.
        shareParams.content = shopInfo != null ? shopInfo.optString("shopinfo") : "";
        shareParams.imageURL = shop.shopLogoPath;
        // Share type is fixed at 1, and the shop id is also passed as text in shareInfo.
        shareParams.shareType = 1;
        shareParams.shareTo = position;
        shareParams.shareInfo = String.valueOf(shop.shopId);
        shareParams.isQRCode = false;


        return shareParams;
    }

    /**
     * Runs asynchronously; until it succeeds, shopInfo keeps its previous value, and failures are
     * ignored without clearing it.
     */
    private void fetchShopBase() {
        ApiShopBaseRequest.doViewShopBase(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object response) {
                if (response == null) {
                    return;
                }
                // The response is expected to be a JSONArray; an empty array makes optJSONObject
                // return null, which resets shopInfo.
                JSONArray jsonArray = (JSONArray) response;
                shopInfo = jsonArray.optJSONObject(0);
            }

            @Override
            public void onFailure(Object tag, Object response) {

            }
        });
    }




    /**
     * Sets up a vertical list whose pull-to-refresh reloads launch info and both child fragments,
     * then installs the two-row adapter.
     */
    private void initRecyclerView() {
        recyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.ultimate_recycler_view);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 500 ms after the pull, on a handler bound to the thread that
                // creates it here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchLaunchInfo();

                        List<Fragment> fragments = getFragmentManager().getFragments();
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof WBSummaryFragment) {
                                ((WBSummaryFragment) fragment).fetchSummary();
                            }
                            if (fragment instanceof WBCategoryFragment) {
                                ((WBCategoryFragment) fragment).fetchCategory();
                            }

                        }
                        // Forces both rows to be rebound after the child fragments were asked to
                        // reload.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }, 500);
            }
        });


        recyclerView.setAdapter(new WorkbenchAdapter());
    }
    /**
     * Fixed two-row adapter: the view type equals the position, binding does nothing, and the
     * header hooks return null or 0, so the rows show only what their inflated layouts hold.
     */
    private class WorkbenchAdapter extends UltimateViewAdapter {
        class SummaryViewHolder extends RecyclerView.ViewHolder {
            public SummaryViewHolder(View itemView) {
                super(itemView);
            }
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            public CategoryViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_summary, null);
                // The view was inflated without a parent, so explicit params are needed to make it
                // fill the width and wrap its height.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(layoutParams);
                return new SummaryViewHolder(v);
            }
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_category_fragment, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(layoutParams);
                return new CategoryViewHolder(v);
            }
            // Any view type other than 0 or 1 yields null; getItemViewType and getAdapterItemCount
            // keep the type within 0 to 1.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Position doubles as view type: row 0 is the summary layout and row 1 is the category
            // layout.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getAdapterItemCount() {

            // Exactly two rows, matching the two view types handled in onCreateViewHolder.
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }
    }

    /**
     * Sends the screen size as width, "*" and height in pixels, for example "1080*1920", and
     * caches the returned JSON under "info.launch". The cached copy is rewritten only when its
     * launch_image differs from the new one or cannot be parsed.
     */
    private void fetchLaunchInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        APIPublicRequest.launchInfo(mContext, screenWidth + "*" + screenHeight, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object response) {
                // A response with no text clears the cache by saving null, so a stale launch image
                // is dropped.
                if (!StringUtil.responseHasText(response)) {
                    Pref.saveString("info.launch", null, mContext);
                    return;
                }
                JSONObject json = (JSONObject) response;
                String launchURL = json.optString("launch_image");

                String tempLaunch = Pref.getString("info.launch", mContext);
                // With no cached value there is nothing to compare, so the new JSON is saved
                // directly.
                if (!(tempLaunch == null || "".equals(tempLaunch))) {

                    JSONObject tempJs = null;
                    try {
                        tempJs = new JSONObject(tempLaunch);
                        String tempLaunchURL = tempJs.optString("launch_image");
                        if (launchURL.equals(tempLaunchURL)) {
                            //图片url相同直接退出，不保存
                            return;
                        }
                    } catch (JSONException e) {
                        // An unreadable cached value falls through to the save below and is
                        // overwritten.
                        e.printStackTrace();
                    }
                }
                Pref.saveString("info.launch", json.toString(), mContext);
            }
            @Override
            public void onFailure(Object tag, Object response) {

            }
        });
    }

    /**
     * Resetting the flag before the dialog is built keeps later resumes from stacking a second
     * dialog while this one is open.
     */
    private void showTeacherRelevanceDialog(final Context context) {
        Constants.TeacherRelevance.IsRelevanceTeacher = false;
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);
        builder.setTitle(mContext.getString(R.string.text_agree_teacher_title)).setMessage(Constants.TeacherRelevance.Formulation)
                .setPositiveButton(mContext.getString(R.string.text_agree_relevance), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 1 records agreement and 2 refusal; sendRelevanceReply uses the same
                        // value to choose its toast.
                        sendRelevanceReply(1, dialog, mContext);
                    }
                })
                .setNegativeButton(mContext.getString(R.string.text_refuse_relevance), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendRelevanceReply(2, dialog, mContext);
                    }
                })
                .show();
    }

    /**
     * Sends the reply and closes the dialog once the server answers; on failure it shows an error
     * dialog instead of a toast.
     */
    private void sendRelevanceReply(final int relevance, final DialogInterface dialog, final Context hostContext) {
        ApiUserCenter.agreeLinkTeacher(hostContext, relevance, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object result) {
                if (relevance == 1) {
                    SystemUtil.showToast(hostContext, hostContext.getString(R.string.text_student_agree));
                } else {
                    SystemUtil.showToast(hostContext, hostContext.getString(R.string.text_student_disagree));
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(Object tag, Object result) {
                dialog.dismiss();
                // Stays null when the failure carries no body; otherwise it is the response's
                // "message" field, or empty if that field is missing.
                String errorMessage = null;
                if (result != null) {
                    JSONObject responseJSON = (JSONObject) result;
                    errorMessage = responseJSON.optString("message");
                }
                SystemUtil.showMtrlDialog(hostContext, hostContext.getString(R.string.upload_error), errorMessage);
            }
        });
    }
}
