/*
 * Shows the friends who registered through the user's invitation and offers ways to send the
 * invitation link. bindData fetches the invite URL and the friend list, replaces invitedFriends
 * and redraws InviteShopListAdapter. A ShareFragment added in initViews reports the chosen channel
 * to onSelectedShareItem. That method either hands the link to share3 for ShareManager or opens an
 * SMS draft. inviteUrl is shared by both paths and stays empty until the fetch succeeds, and
 * initViews must attach the adapter and empty view before bindData's callbacks use them.
 */
package com.alneren.android.pynoo.controllers.workbench.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareFragment;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.workbench.products.PreviewActivity;
import com.alneren.android.pynoo.models.InviteFriend;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiFriendTeam;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.ImageUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRegisterActivity extends YCBaseFragmentActivity implements SharePopupWindow.ShareCallback {
   private ListView friendListView;
    /**
     * bindData replaces this list as a whole; the adapter reads the field on every call, so it
     * always sees the newest list.
     */
    private List<InviteFriend> invitedFriends =new ArrayList<InviteFriend>();
    InviteShopListAdapter inviteAdapter;
   /**
    * Kept so callbacks can check isFinishing before dismissing dialogs.
    */
   private Activity activity= this;
    private TextView emptyView;
    /**
     * Dialog used by share3 only; bindData declares a local dialog with the same name, which hides
     * this field inside that method.
     */
    private Dialog progressDialog;
    /**
     * Invite link sent by the server; it is empty until bindData succeeds, so sharing before then
     * sends an empty link.
     */
    private String inviteUrl ="";

    private void bindData() {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

        ApiFriendTeam.getInviteFriend(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object response) {
                // Dismissal is skipped once the activity is finishing.
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                // A null body leaves the list and the empty view unchanged, and so does an empty
                // JSON object below.
                if(response==null) return;
                JSONObject json = (JSONObject) response;
                if(json.length()>0){
                    inviteUrl = json.optString("invite_register_url");
                    try {
                        JSONArray items = json.getJSONArray("friends");
                        // Gson maps each entry of "friends" onto InviteFriend; the adapter shows
                        // the new list only because it reads the field again.
                        invitedFriends = ICGson.getInstance().fromJson(items.toString(), new TypeToken<List<InviteFriend>>() {
                        }.getType());
                        // The empty view is hidden whenever parsing succeeds, even for an empty
                        // array.
                        emptyView.setVisibility(View.GONE);
                        inviteAdapter.notifyDataSetChanged();
                    }
                    catch(Exception e){
                        // A missing "friends" array or malformed entries show the empty text
                        // instead.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Object request, Object response) {
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                String serviceMsg = null;
                if (response != null) {
                    JSONObject jsonObject = (JSONObject) response;
                    serviceMsg = jsonObject.optString("message");
                }
                // Shows the server's "message" text when a body came back, and otherwise a null
                // message.
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), serviceMsg);
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_register);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.text_invite_register));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        bindData();

    }

    @Override
    public void onResume() {
        // Closes a share progress dialog that share3 left open when the user comes back to this
        // screen.
        if(progressDialog !=null)
            progressDialog.dismiss();
        super.onResume();
    }


    @Override
    public void onSelectedShareItem(SharePopupWindow window, int item) {
        // Codes 1, 2, 4 and 5 go through ShareManager, 1006 opens an SMS draft, and any other code
        // does nothing.
        switch (item) {
            case 1:
            case 2:
            case 4:
            case 5:
                share3(window, item);
                break;
            case 1006:
               // An smsto: URI with no number opens the messaging app with only the body filled
               // in, so the user picks the recipient.
               Uri smsUri = Uri.parse("smsto:");
                Intent sendIntent= new Intent(Intent.ACTION_SENDTO, smsUri);
                // The body joins the user's name, the invite text, a fixed link label and the
                // invite URL.
                sendIntent.putExtra("sms_body",String.format("%s%s链接地址%s", Member.getInstance(mContext).username, getString(R.string.text_invite_context),inviteUrl));
                startActivity(sendIntent);
                break;
        }

    }

    private void initViews() {
        friendListView = (ListView) findViewById(R.id.invite_friend_teamList);
        emptyView = (TextView) findViewById(R.id.tvEmptyForInvite);
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setShareCallback(this);

        Bundle bundle = new Bundle();
        // The fragment gets its channel list from a resource array plus the IsFriendShare flag,
        // and reports selections through the callback set above.
        bundle.putIntArray("shareItems",
                getResources().getIntArray(R.array.workbench_friend_team_share_items));
        bundle.putBoolean("IsFriendShare", true);
        shareFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.share_invite_friend_container, shareFragment).commit();

        // The adapter is attached while the list is still empty; bindData fills invitedFriends
        // later and notifies it.
        inviteAdapter = new InviteShopListAdapter();
        friendListView.setAdapter(inviteAdapter);

    }

    @Override
    protected void bindParam(Bundle savedInstanceState) {

    }

    private class InviteShopListAdapter extends  BaseAdapter{
        @Override
        public int getCount() {
            return invitedFriends.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a friend; nothing in this class calls
            // getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder viewHolder;
            // Rows are recycled through the tag here, so each per-item setting below has to be
            // applied in both branches of every condition.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_invite_friend_shop , null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final InviteFriend inviteFriend = invitedFriends.get(position);
            // SystemUtil.time formats the registration time, and a fixed label follows it.
            viewHolder.registerTimeText.setText(SystemUtil.time(inviteFriend.getRegister_time())+" 注册");
           // An Is_dredge_shop value of "1" shows the friend's shop logo and opens the shop
           // preview on tap; any other value shows the state text instead.
           if(inviteFriend.getIs_dredge_shop().equals("1")){
                ImageLoader.getInstance().displayImage(inviteFriend.getShop_logo(), viewHolder.logoImage, ImageUtil.setImageSize(20));
                viewHolder.logoImage.setVisibility(View.VISIBLE);
                viewHolder.stateText.setVisibility(View.GONE);
                viewHolder.shopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes PreviewType "1" and the friend's shop URL to PreviewActivity as
                        // extras.
                        Intent intent = new Intent(mContext, PreviewActivity.class);
                        intent.putExtra("PreviewType", "1");
                        intent.putExtra("url", inviteFriend.getShop_url());
                        startActivity(intent);
                    }
                });
            }else
           {
               viewHolder.stateText.setVisibility(View.VISIBLE);
               viewHolder.logoImage.setVisibility(View.GONE);
               // The listener has to be cleared, because a recycled row may still carry the click
               // handler of an earlier friend who had a shop.
               viewHolder.shopLayout.setOnClickListener(null);
           }
            viewHolder.mobileText.setText(inviteFriend.getMobile());
            return convertView;
        }

        public class ViewHolder {
            private ImageView logoImage;
            private TextView registerTimeText;
            private TextView stateText;
            private TextView mobileText;
            private LinearLayout shopLayout;

            public ViewHolder(View view) {
                logoImage = (ImageView) view.findViewById(R.id.ivShopForInvite);
                registerTimeText = (TextView) view.findViewById(R.id.tvTimeForInvite);
                stateText = (TextView) view.findViewById(R.id.tvShopStateForInvite);
                mobileText =(TextView) view.findViewById(R.id.tvMobileForInvite);
                shopLayout = (LinearLayout) view.findViewById(R.id.linearForInvite);
            }
        }
    }
    /**
     * Shares the invite link through ShareManager; position is the channel code picked in the
     * share fragment and is passed on as shareTo.
     */
    private void share3(final SharePopupWindow sharePopupWindow, final int position) {
        // Stored in the field rather than a local, so onResume can close it if the share takes the
        // user away from this screen.
        progressDialog = SystemUtil.showMtrlProgress(this.mContext, null, getString(R.string.starting_share));

        Shop shop = Shop.getInstance(mContext);
        ShareParams params = new ShareParams();

        params.shareURL = inviteUrl;
        params.title = Member.getInstance(mContext).username + getString(R.string.text_invite_title);
        params.content = getString(R.string.text_invite_title_context);
        params.imageURL = "http://images.example/ncds/base_logo.png";
        params.shareType = 1;
        params.shareTo = position;
        // shareInfo carries the current shop's id as text.
        params.shareInfo = String.valueOf(shop.shopId);
        params.isQRCode = false;

        ShareManager.getInstance().share(this.mContext, params, new ShareManager.ShareManagerCallback() {
            @Override
            public void onShareComplete(int errCode, Integer platform, String message) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // errCode 0, 1 and 2 each show a result toast and close the popup; any other code
                // only closes the progress dialog.
                switch (errCode) {
                    case 0:
                        SystemUtil.showToast(InviteRegisterActivity.this.mContext, R.string.share_completed);
                        if (sharePopupWindow != null) sharePopupWindow.dismiss();
                        break;
                    case 1:
                        SystemUtil.showToast(InviteRegisterActivity.this.mContext, R.string.share_failed);
                        if (sharePopupWindow != null) sharePopupWindow.dismiss();
                        break;
                    case 2:
                        SystemUtil.showToast(InviteRegisterActivity.this.mContext, R.string.share_canceled);
                        if (sharePopupWindow != null) sharePopupWindow.dismiss();
                        break;
                }
            }
        });
    }
}
