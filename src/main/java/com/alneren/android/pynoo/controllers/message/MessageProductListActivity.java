/*
 * Shows a paged list of product messages from the server, with pull-to-refresh and load-more.
 * bindData requests one page starting at pageOffset, and its success callback fills the shared
 * messages list, which the inner adapter reads directly. The refresh and load-more listeners set
 * pageOffset and then post what 0 to messageHandler, which calls bindData again. Tapping a row
 * marks an unread message as read on the server, flips its local flag and opens the product editor
 * for that message's product id. Result code 1054 is returned on home and, when received from a
 * child, redraws the rows.
 */
package com.alneren.android.pynoo.controllers.message;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.products.EditProductActivity;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.models.message.MessageContent;
import com.alneren.android.pynoo.service.APIMessageRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MessageProductListActivity - 产品消息列表
 */

public class MessageProductListActivity extends YCBaseFragmentActivity {


    private UltimateRecyclerView recyclerView;
    private MaterialDialog progressDialog;
    /**
     * Written by bindData's success callback and read by the adapter. Its size also gives the next
     * load-more offset and is compared with total_count.
     */
    private List<MessageContent.Messages> messages = new ArrayList();
    /**
     * 0 means the first page, whose result replaces the list; any other value appends the result
     * to it.
     */
    private int pageOffset = 0;
    /**
     * Stays empty unless the launch bundle carries a "type" key. It is sent with every list
     * request.
     */
    private String messageType = "";
    /**
     * Kept so the network callbacks can check isFinishing before dismissing the dialog.
     */
    private Activity activity = this;

    /**
     * Created lazily by refreshAdapter on the first server response, so it is null until then.
     */
    ProductListAdapter adapter;

    /**
     * Handler 响应类
     */
    Handler messageHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity. Only
        // what 0 is handled, and both list listeners send it to reload.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bindData(); //绑定数据
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 绑定数据
     */
    private void bindData() {
        //是否显示 progressDialog
        if (pageOffset == 0 && messages.size() == 0) {
            // The spinner is shown only for a first load into an empty list, so a refresh over
            // existing rows keeps them visible.
            showProgressDialog();
        }
        // Asks for Constants.PageSize messages of messageType from pageOffset onward; one of the
        // two callbacks below answers.
        APIMessageRequest.getMessageList_V2(mContext, messageType, pageOffset, Constants.PageSize, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object tag, Object errorInfo) {
                //错误信息提示
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                    progressDialog.dismiss();

                // If there is no error object the message stays null, and the dialog is still
                // shown with the upload_error title.
                String message = null;
                if (null != errorInfo) {
                    JSONObject errorResInfo = (JSONObject) errorInfo;
                    message = errorResInfo.optString("message");//获取错误信息
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }

            @Override
            public void onSuccess(Object tag, Object jsonInfo) {
                JSONObject info = (JSONObject) jsonInfo;
                // Kept as text so it can be parsed with Integer.parseInt both here and in the
                // end-of-list check below.
                String total_count = "";
                try {
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                        progressDialog.dismiss();
                    total_count = info.getString("total_count");
                    // A total of zero shows the library's empty view, refreshes the adapter, stops
                    // paging and returns before any parsing.
                    if(Integer.parseInt(total_count) == 0)
                    {
                        recyclerView.showEmptyView();
                        refreshAdapter();
                        recyclerView.disableLoadmore();
                        return;
                    }
                    // The returned array is not used. The call only throws a JSONException when
                    // "messages" is missing, which routes that response to the catch below.
                    info.getJSONArray("messages");
                } catch (JSONException e) {
                    // Any missing key ends this load: the spinner is closed, the adapter is
                    // redrawn and load-more is turned off.
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                        progressDialog.dismiss();
                    refreshAdapter();
                    recyclerView.disableLoadmore();

                    e.printStackTrace();
                    return;
                }
                // Gson maps the whole response onto MessageContent, and its message list is
                // appended below.
                MessageContent msg_content = ICGson.getInstance().fromJson(info.toString(), MessageContent.class);
                // Only a refresh or the first load starts from offset 0, so the old rows are
                // dropped there. Load-more pages arrive with a non-zero offset and are appended.
                if (pageOffset == 0) {
                    messages.clear();
                }
                messages.addAll(msg_content.getMessages());
                refreshAdapter();
                // Paging stays on once at least 10 rows are held. For example, 7 rows after the
                // first page turn load-more off.
                if (messages.size() >= 10) {
                    SystemUtil.setLoadMoreView(mContext, recyclerView);
                } else {
                    recyclerView.disableLoadmore();
                }
                // This check runs after the one above, so reaching the server's total always turns
                // paging off. For example, total_count 25 with 25 rows held disables it.
                if (messages.size() == Integer.parseInt(total_count)) {
                    recyclerView.disableLoadmore();
                }
                // Dismissed again here because the dialog can be shown by a later first-page load
                // after the earlier dismiss.
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                    progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void bindParam(Bundle bun) {
        // Without a bundle or a "type" key the empty default type is kept.
        if (bun != null && bun.containsKey("type")) {
            messageType = bun.getString("type");
        }
    }

    /**
     * 回调函数 处理 数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch tests the result code, not the request code, so 1054 from any child redraws
        // the rows from memory without fetching again.
        switch (resultCode) {
            case 1054:
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initRecyclerView must run before bindData, because the request callbacks call methods on
        // recyclerView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_product_list);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_message_product_list));
        }
        initRecyclerView();
        bindData();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // 1054 is set so the caller can tell this screen closed through home; the
                // superclass then handles the item.
                setResult(1054);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * The adapter is attached once. Later calls only signal a full data change, since the adapter
     * reads messages directly.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            this.adapter = new ProductListAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 进度条提示
     */
    private void showProgressDialog() {
        // The first call creates and shows the dialog through SystemUtil; later calls show the
        // same instance again.
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        this.recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        // Load-more starts enabled; bindData turns it off once the data shows no more pages.
        recyclerView.enableLoadmore();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Waits 500 ms, resets the offset, then waits another 500 ms through the handler,
                // so a pull reloads the first page about one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageOffset = 0;
                        messageHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // The next page starts right after the last held row. For example, 20 rows held
                // request offset 20.
                pageOffset = messages.size();
                messageHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }
    /**
     * Reads the activity's messages list directly, so any change to it needs refreshAdapter or
     * notifyDataSetChanged. The header methods return fixed placeholders.
     */
    private class ProductListAdapter extends UltimateViewAdapter {
        @Override
        public int getAdapterItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflated without a parent, so the layout params are set on the next line to make the
            // row fill the width.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.self_vw_message_picture_productlist_item, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            PersonViewHolder vh = new PersonViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions at or past the list size are left unbound.
            if (position < messages.size()) {
                PersonViewHolder personViewHolder = (PersonViewHolder) holder;
                final MessageContent.Messages item = messages.get(position);
                // An is_read of "1" hides the unread marker; any other value shows it.
                if (item.getIs_read().equals("1")) {
                    personViewHolder.statusImage.setVisibility(View.GONE);
                } else {
                    personViewHolder.statusImage.setVisibility(View.VISIBLE);
                }
                personViewHolder.titleText.setText(item.getTitle());
                personViewHolder.timeText.setText(SystemUtil.time(item.getTime()));
                personViewHolder.productNameText.setText(item.getMessage().getProduct_name());
                // A null or empty spec shows the text_not_spec string instead.
                if (item.getMessage().getSpec() != null && !item.getMessage().getSpec().equals("")) {
                    personViewHolder.specText.setText(item.getMessage().getSpec());
                } else {
                    personViewHolder.specText.setText(getString(R.string.text_not_spec));
                }
                ImageLoader.getInstance().displayImage(item.getMessage().getProduct_pic(), personViewHolder.productImage);
                // The listener is set again on every bind, so it always captures the item now
                // shown in this row.
                personViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an is_read of exactly "0" sends the read request. The product
                        // editor opens below without waiting for that reply.
                        if (item.getIs_read().equals("0")) {
                            APIMessageRequest.readMessage(mContext, item.getMessage_id(), new ICHttpManager.HttpServiceRequestCallBack() {

                                @Override
                                public void onSuccess(Object tag, Object jsonInfo) {
                                    // The row is found by message_id, not by position, because the
                                    // list may be cleared or extended while the request is in
                                    // flight. Only the first match is updated.
                                    for (int i = 0; i < messages.size(); i++) {
                                        if (messages.get(i).getMessage_id().equals(item.getMessage_id())) {
                                            messages.get(i).setIs_read("1");
                                            adapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Object tag, Object errorInfo) {
                                    String message = null;
                                    if (null != errorInfo) {
                                        JSONObject errorResInfo = (JSONObject) errorInfo;
                                        message = errorResInfo.optString("message");//获取错误信息
                                    }
                                    SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
                                }
                            });
                        }
                        // Opens the editor only for a non-empty product id, with request code 0;
                        // the result comes back through onActivityResult.
                        if (!StringUtil.isEmpty(item.getMessage().getProduct_id())) {

                            Intent intent = new Intent(mContext, EditProductActivity.class);
                            intent.putExtra("id", item.getMessage().getProduct_id());
                            startActivityForResult(intent, 0);
                        }
                    }
                });
            }
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }


        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        /**
         * Looks up each row's views once at creation, so onBindViewHolder only sets their content.
         */
        public class PersonViewHolder extends RecyclerView.ViewHolder {
            private ImageView statusImage;
            private TextView titleText;
            private TextView timeText;
            private ImageView productImage;
            private TextView productNameText;
            private TextView specText;
            private LinearLayout itemLayout;

            public PersonViewHolder(View itemView) {
                super(itemView);
                statusImage = (ImageView) itemView.findViewById(R.id.tvMessageStatusForMessagePictureProductListItem);
                titleText = (TextView) itemView.findViewById(R.id.tvMessageTitleForMessagePictureProductListItem);
                timeText = (TextView) itemView.findViewById(R.id.tvMessageTimeForMessagePictureProductListItem);
                productImage = (ImageView) itemView.findViewById(R.id.tvProductPictureForMessagePictureProductListItem);
                productNameText = (TextView) itemView.findViewById(R.id.tvProductNameForMessagePictureProductListItem);
                specText = (TextView) itemView.findViewById(R.id.tvProductModelNameForMessagePictureProductListItem);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.linearMessageProductList);
            }
        }
    }
}
