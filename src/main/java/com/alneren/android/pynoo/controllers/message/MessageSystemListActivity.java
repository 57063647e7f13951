/*
 * Shows a paged list of system messages fetched from the server, with swipe-to-refresh, load-more
 * and tap handling. onCreate sets up the list and then calls bindData, which requests one page
 * starting at offset and appends or replaces the entries in messages. Refresh and load-more only
 * change offset and post message 0 to handler, which calls bindData again. Tapping an unread entry
 * either marks it read on the server or, for a student-link request, opens a dialog whose answer
 * is sent back and then reloads the first page.
 */
package com.alneren.android.pynoo.controllers.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.models.message.MessageContent;
import com.alneren.android.pynoo.service.APIMessageRequest;
import com.alneren.android.pynoo.service.ApiUserCenter;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息的列表Activity
 */
public class MessageSystemListActivity extends YCBaseFragmentActivity {

    private UltimateRecyclerView recyclerView;

    private MaterialDialog progressDialog;
    /**
     * Backing list shared by the adapter and every response handler; bindData fills it and
     * markMessageRead flips read flags inside it.
     */
    private List<MessageContent.Messages> messages = new ArrayList();
    SystemListAdapter adapter;
    /**
     * Index of the first message the next request asks for: 0 reloads from the start,
     * messages.size() appends the next page.
     */
    private int offset = 0;
    /**
     * Message type filter passed unchanged to the list request; it stays empty unless a saved
     * state supplies it.
     */
    private String type = "";
    /**
     * Kept so the anonymous callbacks can check isFinishing before dismissing the progress dialog.
     */
    private Activity activity = this;

    @Override
    protected void bindParam(Bundle savedInstanceState) {
        // Only the saved instance state is read here, so on a fresh launch type keeps its empty
        // default.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("type")){
                type = savedInstanceState.getString("type");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_system_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_message_system_list));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The list must exist before bindData, because its callbacks call methods on recyclerView.
        initRecyclerView();
        bindData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            // The up button reports result code 1054 to the caller and still lets the base class
            // handle the navigation.
            setResult(1054);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void refreshList(){
        // The adapter is created on the first refresh, whether that refresh comes from a result,
        // an empty result or a parse error, and is only notified after that.
        if(adapter == null){
            adapter = new SystemListAdapter();
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void bindData() {
        // The blocking progress dialog is only shown for the very first load; refreshes and
        // load-more requests rely on the list's own indicators.
        if(messages.size() == 0 && offset == 0){
            showProgressDialog();
        }

        APIMessageRequest.getMessageList_V2(mContext, type, offset, Constants.PageSize, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object senderTag, Object extraInfo) {
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) progressDialog.dismiss();

                // A missing or non-JSON-object payload leaves msg null, so the error dialog shows
                // only its title.
                JSONObject backInfo = extraInfo != null ? (JSONObject) extraInfo : null;
                String msg = backInfo != null ? backInfo.optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), msg);

            }

            @Override
            public void onSuccess(Object senderTag, Object extraInfo) {
                final JSONObject info = (JSONObject) extraInfo;
                String totalCount;
                try {
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) progressDialog.dismiss();
                    totalCount = info.getString("total_count");
                    // A total of zero shows the empty view and turns load-more off, so no further
                    // page is requested.
                    if (Integer.parseInt(totalCount) == 0) {
                        recyclerView.showEmptyView();
                        refreshList();
                        recyclerView.disableLoadmore();
                        return;
                    } else {
                        // checks that the message array is present
                        info.getJSONArray("messages");
                    }
                } catch (JSONException e) {
                    // A missing total_count or messages array still shows whatever is already in
                    // the list, but stops paging.
                    refreshList();
                    recyclerView.disableLoadmore();
                    e.printStackTrace();
                    return;
                }

                MessageContent content = ICGson.getInstance().fromJson(info.toString(), MessageContent.class);
                // A request from offset 0 replaces the list (first load, pull-to-refresh, reload
                // after a link answer); any other offset appends the page.
                if (offset == 0) messages.clear();
                messages.addAll(content.getMessages());

                refreshList();
                // Ten or more held messages show the load-more footer. For example, 10 loaded out
                // of 25 keeps it, loadMore asks from offset 10, then 20, and at 25 the equality
                // check below turns it off.
                if(messages.size() >= 10){
                    SystemUtil.setLoadMoreView(mContext,recyclerView);
                }else{
                    recyclerView.disableLoadmore();
                }

                // Once the list holds exactly total_count items, paging stops even if the check
                // above just enabled it.
                if(messages.size() == Integer.parseInt(totalCount)){
                    recyclerView.disableLoadmore();
                }
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) progressDialog.dismiss();
            }
        });
    }

    /**
     * One dialog instance is created lazily and re-shown on later calls instead of building a new
     * one.
     */
    private void showProgressDialog(){
        if(progressDialog == null){
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        }else{
            progressDialog.show();
        }
    }

    /**
     * Runs on the main thread, so every delayed reload goes through here and bindData always
     * starts on the UI thread; only what == 0 triggers a load.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                bindData();
            }
        }
    };

    private void initRecyclerView() {
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.enableLoadmore();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Two 500 ms delays are chained, so a pull-to-refresh reloads from offset 0 about
                // one second after the gesture.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        offset = 0;
                        handler.sendEmptyMessageDelayed(0,500);
                    }
                }, 500);
            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(final int i, final int i1) {
                // The next page starts right after the items already held, so a list of 20 asks
                // from index 20.
                offset = messages.size();
                handler.sendEmptyMessageDelayed(0,500);
            }
        });
    }

    private class SystemListAdapter extends UltimateViewAdapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // Inflated without a parent, so the layout params are set by hand to fill the width
            // and wrap the height of the row.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.self_vw_message_systemlist_item, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            PersonViewHolder vh = new PersonViewHolder(v);
            return vh;
        }

        public SystemListAdapter() {
        }
        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public int getAdapterItemCount() {
            return messages.size();
        }

        @Override
        public long generateHeaderId(int i) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int p) {
           final int position = p;
            // Positions at or past the end of messages, such as any extra footer position, are
            // left unbound instead of being cast to PersonViewHolder.
            if (position < messages.size()) {
                PersonViewHolder personViewHolder = (PersonViewHolder) holder;
                final MessageContent.Messages item = messages.get(position);

                // The unread marker is hidden only for "1"; any other value, including "0", shows
                // it.
                if(item.getIs_read().equals("1")){
                    personViewHolder.statusImage.setVisibility(View.GONE);
                }else{
                    personViewHolder.statusImage.setVisibility(View.VISIBLE);
                }

                personViewHolder.titleText.setText(item.getTitle());
                personViewHolder.timeText.setText(SystemUtil.time(item.getTime()));
                personViewHolder.contentText.setText(item.getMessage().getContext());

                personViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the entry again at click time so a read flag changed after binding
                        // is seen; item still holds the entry captured when the row was bound.
                        MessageContent.Messages newContent = messages.get(position);
                        MessageContent.Messages.Message message = item.getMessage();
                        // Only unread entries contact the server. The dialog itself requires the
                        // action to equal "link_student" exactly, so an action that only contains
                        // that text is neither shown a dialog nor marked read.
                        if (newContent.getIs_read().equals("0")){
                            // 标记消息为已读
                            if(message.getAction() != null && message.getAction().contains("link_student")){
                                // 关联学员, link_student
                               showLinkStudentDialog(newContent);

                            }else {
                                markMessageRead(newContent, messages);
                            }

                        }

                        // Runs whether or not the entry was unread; single quotes are stripped
                        // before the action is parsed as a URI and started as an implicit intent.
                        if(!StringUtil.isEmpty(newContent.action)){
                            final Intent intent = new Intent();
                            intent.setData(Uri.parse(newContent.action.replace(
                                    "'", "")));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivity(intent);
                        }
                    }
                });


            }

        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        }

        public class PersonViewHolder extends RecyclerView.ViewHolder {
            private ImageView statusImage;
            private TextView titleText;
            private TextView timeText;
            private TextView contentText;
            private LinearLayout container;

            public PersonViewHolder(View itemView) {
                super(itemView);
                statusImage = (ImageView) itemView.findViewById(R.id.tvMessageStatusForMessagePictureSystemListItem);
                titleText = (TextView) itemView.findViewById(R.id.tvMessageTitleForMessageSystemListItem);
                timeText = (TextView) itemView.findViewById(R.id.tvMessageTimeForMessageSystemListItem);
                contentText = (TextView) itemView.findViewById(R.id.tvProductNameForMessageSystemListItem);
                container = (LinearLayout)itemView.findViewById(R.id.linearMessageSystemList);
            }
        }
    }

    /**
     * system message is teacher relevance student
     * **/
    private void showLinkStudentDialog(final MessageContent.Messages item){
       // The dialog is shown only when the action is exactly "link_student" and the entry is still
       // unread.
       if(item.getMessage().getAction() != null){
           if(item.getMessage().getAction().equals("link_student")) {
               if (item.getIs_read().equals("0")) {
                   // The dialog cannot be cancelled, so the user has to either accept or refuse
                   // the link.
                   new AlertDialogWrapper.Builder(mContext)
                           .setTitle(getString(R.string.text_agree_teacher_title))
                           .setMessage(item.getDesc())
                           .setPositiveButton(getString(R.string.text_agree_relevance), new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   // mark message to read
                                   markMessageRead(item, messages);
                                   // send yes to server
                                   sendLinkTeacherResult(1,dialog);

                               }
                           })
                           .setNegativeButton(getString(R.string.text_refuse_relevance), new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   // send no to server
                                   sendLinkTeacherResult(2, dialog);
                               }
                           })
                           .setCancelable(false)
                           .show();
               }
           }
       }
    }

    /**
     * send teacher link result, if agree sentence value = 1, else value = 2
     * **/
    private void sendLinkTeacherResult(final int result,final DialogInterface dialog){
        // result is sent as given: 1 for accept, 2 for refuse, matching the two dialog buttons.
        ApiUserCenter.agreeLinkTeacher(mContext, result, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object senderTag, Object extraInfo) {
                if (result == 1){
                    SystemUtil.showToast(mContext, getString(R.string.text_student_agree));
                }else{
                    SystemUtil.showToast(mContext, getString(R.string.text_student_disagree));
                }
                // After either answer succeeds, the dialog closes and the first page is reloaded,
                // so the list shows the server's state. A refused entry is not marked read
                // locally, so that reload is the only refresh it gets.
                dialog.dismiss();
                offset = 0;
                bindData();

            }

            @Override
            public void onFailure(Object senderTag, Object extraInfo) {
                // On failure the dialog is still closed and the server's message, if any, is
                // shown; offset and the list are left unchanged.
                dialog.dismiss();
                JSONObject backInfo = extraInfo != null ? (JSONObject) extraInfo : null;
                String msg = backInfo != null ? backInfo.optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), msg);
            }
        });
    }

    private void markMessageRead(final MessageContent.Messages item,final List<MessageContent.Messages> allData){
        // The local flag changes only after the server confirms; on failure only an error dialog
        // is shown and the entry stays unread.
        APIMessageRequest.readMessage(mContext, item.getMessage_id(), new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object senderTag, Object extraInfo) {
                JSONObject backInfo = extraInfo != null ? (JSONObject) extraInfo : null;
                String msg = backInfo != null ? backInfo.optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), msg);
            }

            @Override
            public void onSuccess(Object senderTag, Object extraInfo) {
                // Matches by message id rather than position, so the right entry is updated even
                // if the list was reloaded meanwhile; only the first match is changed before the
                // loop stops.
                for(int i = 0; i < allData.size();i++){
                    if(allData.get(i).getMessage_id().equals(item.getMessage_id())){
                        allData.get(i).setIs_read("1");
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }

}
