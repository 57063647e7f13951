/*
 * Shows a paged list of refund messages of one type and opens the refund detail screen when a row
 * is tapped. bindData requests one page starting at offset and appends it to the shared messages
 * list, which the inner adapter renders directly. Pull-to-refresh resets offset to 0 and load-more
 * sets it to the current list size; both go through the handler's message 0, which calls bindData
 * again. Tapping an unread row also sends a read request and, on success, marks the matching entry
 * as read in the list.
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
import com.alneren.android.pynoo.controllers.workbench.refund.OrderWorkRefundInfoActivity;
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

public class MessageRefundListActivity extends YCBaseFragmentActivity {

    /**
     * Message type sent with every list request; stays empty unless bindParam finds a "type"
     * argument.
     */
    private String messageType = "";
    private UltimateRecyclerView recyclerView;
    private MaterialDialog progressDialog;
    /**
     * Shared list that both request callbacks and the adapter read and change; the adapter has no
     * copy of its own, so every change must be followed by a notify to keep the rows in sync.
     */
    private List<MessageContent.Messages> messages = new ArrayList<MessageContent.Messages>();
    /**
     * Index of the first message to request; 0 means a fresh load that replaces the list, any
     * other value appends a further page.
     */
    private int offset = 0;
    private Activity hostActivity = this;
    /**
     * Delayed message 0 from the refresh and load-more listeners ends up here and starts a new
     * page request with whatever offset they set.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bindData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches one page of messages of messageType from offset and updates the list, the empty view
     * and the load-more state from the response.
     */
    private void bindData() {
        // The progress dialog only appears on a first load into an empty list, so refreshes and
        // load-more do not block the screen.
        if (messages.size() == 0 && offset == 0) {
            showProgressDialog();
        }
        APIMessageRequest.getMessageList_V2(mContext, messageType, offset, Constants.PageSize,
                new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onFailure(Object o, Object o2) {
                        if (progressDialog != null && progressDialog.isShowing()
                                && hostActivity != null) {
                            progressDialog.dismiss();
                        }
                        // Stays null when no error body was passed, so the dialog then shows only
                        // the title.
                        String message = null;
                        if (o2 != null) {
                            JSONObject json = (JSONObject) o2;
                            message = json.optString("message");
                        }
                        SystemUtil.showMtrlDialog(mContext,
                                MessageRefundListActivity.this.
                                        getString(R.string.upload_error), message);
                    }

                    @Override
                    public void onSuccess(Object o, Object o2) {
                        JSONObject resp = (JSONObject) o2;
                        String total_count;
                        try {
                            if (progressDialog != null && progressDialog.isShowing()
                                    && hostActivity != null) {
                                progressDialog.dismiss();
                            }


                            // total_count is read as a string and parsed; a missing key throws
                            // JSONException and ends in the catch below, while a non-numeric value
                            // would throw NumberFormatException, which is not caught.
                            total_count = resp.getString("total_count");
                            // A zero total shows the empty view, still attaches or refreshes the
                            // adapter, and stops load-more before any parsing of messages.
                            if (Integer.parseInt(total_count) == 0) {
                                recyclerView.showEmptyView();
                                updateAdapter();
                                recyclerView.disableLoadmore();
                                return;
                            }
                            // The returned array is not kept; the call only makes a response
                            // without a "messages" array throw into the catch, so Gson parsing
                            // below runs only when the array exists.
                            resp.getJSONArray("messages");
                        } catch (JSONException e) {
                            updateAdapter();
                            recyclerView.disableLoadmore();
                            e.printStackTrace();
                            return;
                        }
                        MessageContent messageContent =
                                ICGson.getInstance().fromJson(resp.toString(), MessageContent.class);

                        // Clearing only on offset 0 lets a refresh replace the list while
                        // load-more pages are appended.
                        if (offset == 0) {
                            messages.clear();
                        }
                        messages.addAll(messageContent.getMessages());
                        updateAdapter();
                        // Example: a first page of 10 messages out of 25 turns the load-more view
                        // on; a first page of 7 turns it off right away.
                        if (messages.size() >= 10) {
                            SystemUtil.setLoadMoreView(mContext, recyclerView);
                        } else {
                            recyclerView.disableLoadmore();
                        }

                        // Once the list size matches the server total, say 25 of 25 after later
                        // pages, load-more is turned off even if the check above turned it on.
                        if (messages.size() == Integer.parseInt(total_count)) {
                            recyclerView.disableLoadmore();
                        }

                        // The dialog was already dismissed at the start of this callback, so in
                        // practice this check finds it not showing.
                        if (progressDialog != null && progressDialog.isShowing()
                                && hostActivity != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void bindParam(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey("type")) {
                messageType = arguments.getString("type");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1054 only redraws the current rows from the list and does not request the
        // server again. It is the same code this activity sets when Up is pressed.
        if (resultCode == 1054) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_refund_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_message_refund_list));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Views must exist before bindData, because its callbacks use recyclerView.
        initViews();
        bindData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The result is set before super handles Up, so the calling screen receives code
                // 1054.
                this.setResult(1054);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    PurchaseListAdapter adapter;

    /**
     * Creates and attaches the adapter on the first response; later responses only notify it, so
     * the adapter is never replaced.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new PurchaseListAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reuses one dialog instance: the first call creates it through SystemUtil and later calls
     * show it again.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }

    private void initViews() {
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        // Load-more starts enabled; bindData later turns it off or keeps it on based on page size
        // and total.
        recyclerView.enableLoadmore();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 500 ms here and then another 500 ms through the handler, so
                // about one second passes before the new request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        offset = 0;
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                }, 500L);
            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // The next page starts right after the last loaded message, e.g. offset 20 when 20
                // messages are in the list.
                offset = messages.size();
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    /**
     * Adapter that reads the activity's messages list directly; row count always equals the list
     * size.
     */
    private class PurchaseListAdapter extends UltimateViewAdapter {

        @Override
        public int getAdapterItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Only positions inside the list are bound and cast to PersonViewHolder; any other
            // position is left as it is.
            if (position < messages.size()) {

                PersonViewHolder personViewHolder = (PersonViewHolder) holder;
                final MessageContent.Messages item = messages.get(position);

                // Only the exact string "1" hides the unread marker; any other value, including
                // "0", shows it.
                if (item.getIs_read().equals("1")) {
                    personViewHolder.statusIcon.setVisibility(View.GONE);
                } else {
                    personViewHolder.statusIcon.setVisibility(View.VISIBLE);
                }

                personViewHolder.titleView.setText(item.getTitle());
                personViewHolder.timeView.setText(SystemUtil.time(item.getTime()));
                personViewHolder.buyerView.setText(item.getMessage().getRefund_name());
                personViewHolder.payPriceView.setText(item.getMessage().getRefund_amount());
                personViewHolder.payCountView.setText(item.getMessage().getItem());
                // A null or empty spec shows the text_not_spec string instead of a blank field.
                if (item.getMessage().getProduct_spec() == null || item.getMessage().getProduct_spec().equals("")) {
                    personViewHolder.productSpecView.setText(getString(R.string.text_not_spec));
                } else {
                    personViewHolder.productSpecView.setText(item.getMessage().getProduct_spec());
                }
                personViewHolder.productNameView.setText(item.getMessage().getProduct_name());


                // The picture URL is loaded by the shared ImageLoader singleton.
                ImageLoader.getInstance().displayImage(item.getMessage().getProduct_pic(),
                        personViewHolder.productPicture);

                personViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //调用API，将信息标识为已读
                        if (item.getIs_read().equals("0")) {
                            APIMessageRequest.readMessage(mContext, item.getMessage_id(),
                                    new ICHttpManager.HttpServiceRequestCallBack() {
                                        @Override
                                        public void onFailure(Object o, Object o2) {
                                            // As in the list request, the dialog message is null
                                            // when no error body was passed.
                                            String message = null;
                                            if (o2 != null) {
                                                JSONObject json = (JSONObject) o2;
                                                message = json.optString("message");
                                            }
                                            SystemUtil.showMtrlDialog(mContext,
                                                    MessageRefundListActivity.this.getString(R.string.upload_error), message);

                                        }

                                        @Override
                                        public void onSuccess(Object o, Object o2) {
                                            //将内容List里相同message_id的消息的Read改为1
                                            for (int i = 0; i < messages.size(); i++) {
                                                if (messages.get(i).getMessage_id().equals(item.getMessage_id())) {
                                                    messages.get(i).setIs_read("1");
                                                    adapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }
                                    });
                        }

                        // The detail screen opens only when the message carries a refund id; with
                        // request code 0, its result comes back to onActivityResult above.
                        if (!StringUtil.isEmpty(item.getMessage().getRefund_id())) {
                            Intent intent = new Intent(mContext, OrderWorkRefundInfoActivity.class);
                            intent.putExtra("refund_id", item.getMessage().getRefund_id());
                            startActivityForResult(intent, 0);
                        }

                    }
                });
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The view is inflated without a parent, so no layout params come from the XML root;
            // full-width, wrap-height params are set on the next line instead.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.self_vw_message_picture_refundlist_item, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            PersonViewHolder pictureHolder =
                    new PersonViewHolder(view);
            return pictureHolder;
        }

        @Override
        public long generateHeaderId(int i) {
            return 0;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        /**
         * Holds the views of one refund row, looked up once by id when the row is created, so
         * binding does not search the layout again.
         */
        public class PersonViewHolder extends RecyclerView.ViewHolder {
            private ImageView statusIcon;
            private TextView titleView;
            private TextView timeView;
            private ImageView productPicture;
            private TextView productSpecView;
            private TextView buyerView;
            private TextView productNameView;
            private TextView payPriceView;
            private TextView payCountView;
            private LinearLayout container;


            public PersonViewHolder(View view) {
                super(view);
                statusIcon = (ImageView) view.findViewById(R.id.tvMessageStatusForMessagePictureRefundListItem);
                titleView = (TextView) view.findViewById(R.id.tvMessageTitleForMessagePictureRefundListItem);
                timeView = (TextView) view.findViewById(R.id.tvMessageTimeForMessagePictureRefundListItem);
                productPicture = (ImageView) view.findViewById(R.id.tvProductPictureForMessagePictureRefundListItem);
                buyerView = (TextView) view.findViewById(R.id.tvBuyerForMessagePictureRefundListItem);
                payPriceView = (TextView) view.findViewById(R.id.tvPayPriceForForMessagePictureRefundListItem);
                productSpecView = (TextView) view.findViewById(R.id.tvProductSpecForMessagePictureRefundListItem);
                productNameView = (TextView) view.findViewById(R.id.tvProductNameForMessagePictureRefundListItem);
                payCountView = (TextView) view.findViewById(R.id.tvPayAllCountForMessagePictureRefundListItem);
                // Row container whose click listener marks the message read and opens the refund
                // detail screen.
                container = (LinearLayout) view.findViewById(R.id.linearMessageRefundList);
            }
        }
    }
}
