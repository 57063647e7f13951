/*
 * Shows a paged list of purchase messages of one type and lets the user open the order behind each
 * message. bindData asks the message service for one page starting at pageOffset, and its callback
 * either replaces the list (offset 0) or appends to it, then redraws through refreshAdapter.
 * Pull-to-refresh resets pageOffset to 0, and scrolling to the end sets it to the current list
 * size. Both paths reach bindData through the handler's message 0. Tapping an unread row sends a
 * read request, flips that row's read flag in messageList when the request succeeds, and opens the
 * order detail screen if the message has an order id.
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
import com.alneren.android.pynoo.controllers.usercenter.PurchaseDetailActivity;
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

public class MessagePurchaseListActivity extends YCBaseFragmentActivity {
    /**
     * Rows shown by the adapter, in server order. Paging and refresh both append to or replace
     * this one list, and the read callback edits its entries in place.
     */
    private List<MessageContent.Messages> messageList = new ArrayList<>();
    /**
     * Offset sent with the next page request. 0 means the result replaces the list; any other
     * value means it is appended.
     */
    private int pageOffset = 0;
    /**
     * Created in onCreate. A message with what == 0 makes it call bindData, which is how both list
     * listeners trigger a load after a delay.
     */
    Handler handler;
    /**
     * Stays null until the first page result arrives, because refreshAdapter creates it lazily.
     */
    PurchaseListAdapter purchaseAdapter;
    /**
     * Message type sent with every list request. It is set from the "type" key in bindParam and
     * stays empty if that key is missing.
     */
    private String messageType = "";
    /**
     * Built the first time showProgressDialog runs and reused after that.
     */
    private MaterialDialog progressDialog;
    private Activity hostActivity = this;
    private class PurchaseListAdapter extends UltimateViewAdapter {
    @Override
    public int getAdapterItemCount() {
        return messageList.size();
    }
    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new UltimateRecyclerviewViewHolder(v);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The view is inflated without a parent, so the layout params from the XML root are
        // dropped. The next line therefore sets full width and wrapped height by hand.
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.self_vw_message_picture_purchaselist_item, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PersonViewHolder vh = new PersonViewHolder(v);
        return vh;
    }

    /**
     * Headers are not used: every position gets the same header id, and no header view is created
     * or bound.
     */
    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions at or past the list size are skipped, so any extra row the list adds beyond
        // the data is left unbound.
        if (position < messageList.size()) {
            PersonViewHolder vh = (PersonViewHolder) holder;
            final MessageContent.Messages messageItem = messageList.get(position);
            // Only "1" hides the unread icon. Every other value, including "0", shows it.
            if (messageItem.getIs_read().equals("1")) {
                vh.statusIcon.setVisibility(View.GONE);
            } else {
                vh.statusIcon.setVisibility(View.VISIBLE);
            }
            vh.titleView.setText(messageItem.getTitle());
            vh.timeView.setText(SystemUtil.time(messageItem.getTime()));
            vh.buyerView.setText(messageItem.getMessage().getShip_name());
            vh.payPriceView.setText(messageItem.getMessage().getAmount());
            vh.payCountView.setText(messageItem.getMessage().getItem());
            // A null or empty spec falls back to the localized "no spec" text.
            if (messageItem.getMessage().getProduct_spec() == null || messageItem.getMessage().getProduct_spec().equals("")) {
                vh.productSpecView.setText(getString(R.string.text_not_spec));
            } else {
                vh.productSpecView.setText(messageItem.getMessage().getProduct_spec());
            }
            vh.productNameView.setText(messageItem.getMessage().getProduct_name());
            ImageLoader.getInstance().displayImage(messageItem.getMessage().getProduct_pic(), vh.productPicture);
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read request is sent only for "0". The tap goes on to the order screen
                    // at once, without waiting for the request to finish.
                    if (messageItem.getIs_read().equals("0")) {
                        APIMessageRequest.readMessage(mContext, messageItem.getMessage_id(), new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object requestObject, Object resultObject) {
                                JSONObject jsonObject = (resultObject != null) ? (JSONObject) resultObject : null;
                                String errorMessage = (jsonObject != null) ? jsonObject.optString("message") : null;
                                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errorMessage);
                            }

                            @Override
                            public void onSuccess(Object requestObject, Object resultObject) {
                                // The row is found again by message id instead of by the captured
                                // position, because a refresh or load-more may have changed the
                                // list before this callback runs. The loop stops at the first
                                // match.
                                for (int i = 0; i < messageList.size(); i++) {
                                    if (messageList.get(i).getMessage_id().equals(messageItem.getMessage_id())) {
                                        messageList.get(i).setIs_read("1");
                                        purchaseAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                    // Messages without an order id only get the read update and open no screen.
                    if (!StringUtil.isEmpty(messageItem.getMessage().getOrder_id())){
                        Intent intent = new Intent(mContext, PurchaseDetailActivity.class);
                        intent.putExtra("order_id", messageItem.getMessage().getOrder_id());
                        startActivityForResult(intent,0);
                    }
                }
            });
        }
    }
    /**
     * Caches the row's child views once, so that onBindViewHolder does no lookups each time it
     * binds a row.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {
        private ImageView statusIcon;
        private TextView titleView;
        private TextView timeView;
        private ImageView productPicture;
        private TextView buyerView;
        private TextView payPriceView;
        private TextView productSpecView;
        private TextView productNameView;
        private TextView payCountView;
        private LinearLayout itemLayout;

        public PersonViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.tvMessageStatusForMessagePicturePurchaseListItem);
            titleView = (TextView) itemView.findViewById(R.id.tvMessageTitleForMessagePicturePurchaseListItem);
            timeView = (TextView) itemView.findViewById(R.id.tvMessageTimeForMessagePicturePurchaseListItem);
            productPicture = (ImageView) itemView.findViewById(R.id.tvProductPictureForMessagePicturePurchaseListItem);
            buyerView = (TextView) itemView.findViewById(R.id.tvBuyerForMessagePicturePurchaseListItem);
            payPriceView = (TextView) itemView.findViewById(R.id.tvPayPriceForMessagePicturePurchaseListItem);
            productSpecView = (TextView) itemView.findViewById(R.id.tvProductSpecForMessagePicturePurchaseListItem);
            productNameView = (TextView) itemView.findViewById(R.id.tvProductNameForMessagePicturePurchaseListItem);
            payCountView = (TextView) itemView.findViewById(R.id.tvPayAllCountForMessagePicturePurchaseListItem);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.linearMessagePurchaseList);
        }
    }
}
    private UltimateRecyclerView recyclerView;

    /**
     * Runs with the activity's start bundle. Without a bundle or a "type" key, messageType keeps
     * its empty default.
     */
    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null && bundle.containsKey("type"))
            messageType = bundle.getString("type");
    }

    /**
     * Redraws every row on return from the order screen, so that any read flag set while it was
     * open shows up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (purchaseAdapter != null){
            purchaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The handler must exist before initRecyclerView installs listeners that post to it. The
     * closing bindData call loads the first page with pageOffset still 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_purchase_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_message_purchase_list));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    bindData();
                }
            }
        };

        initRecyclerView();
        bindData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button sets result code 1054, then the base class handles the item as usual.
        if (id == android.R.id.home) {
            setResult(1054);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests Constants.PageSize items starting at pageOffset. Example: with 10 rows loaded and a
     * load-more, the offset is 10, the new page is appended, and the list grows to 10 plus the
     * number returned.
     */
    private void bindData() {
        int currentCount = pageOffset;
        // The blocking spinner appears only for a first load into an empty list, not for refreshes
        // or load-more.
        if (messageList.size() == 0 && pageOffset == 0) {
            showProgressDialog();
        }
        APIMessageRequest.getMessageList_V2(mContext, messageType, currentCount, Constants.PageSize, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object requestObject, Object resultObject) {
                progressDialog.dismiss();
                JSONObject jsonObject = (resultObject != null) ?  (JSONObject)resultObject : null;
                String errorMessage =  (jsonObject != null) ? jsonObject.optString("message") : null;
                SystemUtil.showMtrlDialog(mContext,getString(R.string.upload_error),errorMessage);
            }

            @Override
            public void onSuccess(Object requestObject, Object resultObject) {
                JSONObject jsonObject = (JSONObject) resultObject;
                String totalCount = "";
                try {
                    if (progressDialog != null && progressDialog.isShowing() && hostActivity != null) {progressDialog.dismiss();}
                    totalCount = jsonObject.getString("total_count");
                    // A total of 0 shows the empty view and turns off load-more. Existing rows are
                    // redrawn but not cleared.
                    if (Integer.parseInt(totalCount) == 0) {
                        recyclerView.showEmptyView();
                        refreshAdapter();
                        recyclerView.disableLoadmore();
                        return;
                    }
                    // Throws if the response carries no messages array
                    jsonObject.getJSONArray("messages");
                } catch (JSONException e) {
                    // A missing total_count or messages field leaves the list as it was and turns
                    // off load-more, so no further pages are requested.
                    refreshAdapter();
                    recyclerView.disableLoadmore();
                    e.printStackTrace();
                    return;
                }
                MessageContent messageContent = ICGson.getInstance().fromJson(jsonObject.toString(), MessageContent.class);
                // A refresh replaces the old rows only now that the new data has arrived, so the
                // old list stays visible while the request is in flight.
                if (pageOffset == 0) {
                    messageList.clear();
                }
                messageList.addAll(messageContent.getMessages());
                refreshAdapter();
                // Load-more stays on only once at least 10 rows are held. Example: a first page of
                // 6 disables it, and a first page of 10 keeps it on.
                if (messageList.size() >= 10) {
                    SystemUtil.setLoadMoreView(mContext, recyclerView);
                } else {
                    recyclerView.disableLoadmore();
                }
                // Turns off load-more once every row has been fetched. Example: with a total_count
                // of 25 and pages of 10, 10 and 5, the list reaches 25 and stops asking for more.
                if (messageList.size() == Integer.parseInt(totalCount)) {
                    recyclerView.disableLoadmore();
                }
                if (progressDialog != null && progressDialog.isShowing() && hostActivity != null) {progressDialog.dismiss();}
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The first call creates the adapter and attaches it. Later calls only notify it, since it
     * reads messageList directly.
     */
    private void refreshAdapter() {
        if (purchaseAdapter == null) {
            purchaseAdapter = new PurchaseListAdapter();
            recyclerView.setAdapter(purchaseAdapter);
        } else {
            purchaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reuses the existing dialog if there is one, and only creates a new one the first time.
     */
    private void showProgressDialog(){
        if (progressDialog == null){
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        }else{
            progressDialog.show();
        }
    }

    /**
     * Load-more is switched on here. bindData then turns it on or off after each page, based on
     * the row count and total_count.
     */
    private void initRecyclerView() {
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.enableLoadmore();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh waits about one second in all before loading: 500 ms here, then
                // another 500 ms through the handler. It resets the offset so the result replaces
                // the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageOffset = 0;
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500);
            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // The next page starts right after the rows already held. With 20 rows loaded, the
                // request asks for items from offset 20.
                pageOffset = messageList.size();
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }
}
