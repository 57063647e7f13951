/*
 * Shows the current member's team code, a share panel for that code, and a list of child shops
 * that can each be cancelled. initViews loads the list through ApiFriendTeam and puts the parsed
 * shops into teamShops. ShopListAdapter reads teamShops on every bind, and the cancel callback
 * removes entries from that same list before refreshShopList redraws it. Picks made in the
 * embedded ShareFragment come back through onSelectedShareItem, which either hands off to
 * ShareManager or opens the SMS app. The progressDialog field links shareTeamCode to onResume,
 * which closes the dialog if it is still showing.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.components.share.ShareFragment;
import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.components.share.SharePopupWindow;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.models.FriendTeamShop;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.ApiFriendTeam;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamFragment extends YCBaseFragment implements SharePopupWindow.ShareCallback {

    /**
     * Shown when the shop list loads; hidden when the response lacks children_shops or when the
     * last shop is cancelled.
     */
    private LinearLayout teamLayout;
    private ListView listView;
    private ShopListAdapter shopAdapter;
    /**
     * Backing list for ShopListAdapter. It is cleared and refilled on load and shrunk on cancel,
     * so the adapter must be notified after each change.
     */
    private List<FriendTeamShop> teamShops = new ArrayList<>();
    /**
     * Progress dialog of the latest share started by shareTeamCode, kept as a field so that
     * onResume, as well as the share callback, can close it.
     */
    private Dialog progressDialog;
    private TextView tvCode;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_team, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Closes a share progress dialog that is still open when the fragment returns to the
        // foreground, so it does not stay up if the share callback has not run.
        if (progressDialog != null) progressDialog.dismiss();
        super.onResume();
    }

    @Override
    public void onSelectedShareItem(final SharePopupWindow sharePopupWindow, int shareTo) {

        // shareTo values come from the shareItems array passed to ShareFragment; values not
        // matched here are ignored.
        switch (shareTo) {
            // social share targets
            case 1:
            case 2:
            case 4:
            case 5:
                shareTeamCode(sharePopupWindow, shareTo);
                break;

            // share by SMS
            case 1006:
                // The smsto: URI carries no number, so the messaging app opens with no recipient
                // and only the body prefilled with the member id.
                Uri sendSmsTo = Uri.parse("smsto:");
                Intent intentMessage = new Intent(Intent.ACTION_SENDTO, sendSmsTo);
                intentMessage.putExtra("sms_body", String.format(getString(R.string.text_share_friend_context) + "[" +
                        Member.getInstance(mContext).memberId + "]." + getString(R.string.text_share_context2) + Member.getInstance(mContext).memberId));
                startActivity(intentMessage);
                break;

            default:
                break;
        }
    }

    private void initViews(View view) {
        teamLayout = (LinearLayout) view.findViewById(R.id.linearMyTeam);
        listView = (ListView) view.findViewById(R.id.myTeamList);
        // When the view is rebuilt while this fragment instance survives, the earlier adapter is
        // reattached so already loaded rows show before the new load finishes.
        if (shopAdapter != null) listView.setAdapter(shopAdapter);
        tvCode = (TextView) view.findViewById(R.id.tvCodeForMyTeam);
        // Concatenation turns the member id into a string, so the text overload of setText is
        // used.
        tvCode.setText(Member.getInstance(mContext).memberId + "");

        // The child share panel gets its item list from a resource array and this fragment as its
        // callback, so its picks arrive in onSelectedShareItem. A new panel is added to the
        // container each time the view is created.
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setShareCallback(this);
        Bundle bd = new Bundle();
        bd.putIntArray("shareItems", getResources().getIntArray(R.array.workbench_friend_team_share_items));
        bd.putBoolean("IsFriendShare", true);
        shareFragment.setArguments(bd);
        getChildFragmentManager().beginTransaction().add(R.id.share_friend_container, shareFragment)
                .commit();

        loadChildrenShops();
    }

    private void refreshShopList() {
        // The first data creates the adapter and attaches it; later calls only notify, because the
        // adapter reads teamShops directly.
        if (shopAdapter == null) {
            shopAdapter = new ShopListAdapter();
            listView.setAdapter(shopAdapter);
        } else {
            shopAdapter.notifyDataSetChanged();
        }
    }

    private void loadChildrenShops() {
        // The progress dialog is held in a local so that each request's callbacks close their own
        // dialog.
        final Dialog progress = SystemUtil.showMtrlProgress(mContext);
        ApiFriendTeam.getChildrenShops(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object tag, Object errMsg) {
                // Dismissal runs only while the fragment is attached to an activity; a detached
                // fragment leaves the dialog alone.
                if (progress != null && progress.isShowing() && getActivity() != null) {
                    progress.dismiss();
                }
                String message = null;
                if (errMsg != null) {
                    // The error object is expected to be a JSONObject; optString yields an empty
                    // string when it has no message key.
                    message = ((JSONObject) errMsg).optString("message");
                }
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }

            @Override
            public void onSuccess(Object tag, Object node) {
                if (progress != null && progress.isShowing() && getActivity() != null) {
                    progress.dismiss();
                }

                try {
                    // The layout is made visible before parsing. A missing children_shops key
                    // throws JSONException and hides it again, while an empty array leaves it
                    // visible with no rows.
                    teamLayout.setVisibility(View.VISIBLE);
                    JSONObject json = (JSONObject) node;
                    JSONArray jsonArray = json.getJSONArray("children_shops");
                    List<FriendTeamShop> shops = ICGson.getInstance().fromJson(jsonArray.toString(), new
                            TypeToken<List<FriendTeamShop>> () {
                    }.getType());
                    // The parsed shops replace the previous contents of teamShops.
                    teamShops.clear();
                    teamShops.addAll(shops);
                    refreshShopList();
                } catch (JSONException e) {
                    teamLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    private void shareTeamCode(final SharePopupWindow sharePopupWindow, int shareTo) {
        // Stored in the field rather than a local so onResume can also dismiss it.
        progressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.starting_share));

        Shop shop = Shop.getInstance(mContext);
        ShareParams sp = new ShareParams();
        // The share link and the text both embed the member id; the shop's logo and id go along as
        // the image and the share info.
        sp.shareURL = getString(R.string.share_url_friend_shop) + Member.getInstance(mContext).memberId;
        sp.title = getString(R.string.text_share_friend_title);
        sp.content = getString(R.string.text_share_friend_context) + "[" +
                Member.getInstance(mContext).memberId + "]." + getString(R.string.text_share_friend_context1);
        sp.imageURL = shop.shopLogoPath;
        sp.shareType = 1;
        sp.shareTo = shareTo;
        sp.shareInfo = String.valueOf(shop.shopId);
        sp.isQRCode = false;

        ShareManager.getInstance().share(mContext, sp, new ShareManager.ShareManagerCallback() {
            @Override
            public void onShareComplete(int status, Integer shareTo, String msg) {
                // Every status first closes the progress dialog. The popup is dismissed only for
                // statuses 0, 1 and 2 and stays open for any other value.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                switch (status) {
                    // completed
                    case 0:
                        SystemUtil.showToast(mContext, R.string.share_completed);
                        if (sharePopupWindow != null) sharePopupWindow.dismiss();
                        break;
                    // failed
                    case 1:
                        SystemUtil.showToast(mContext, R.string.share_failed);
                        if (sharePopupWindow != null) sharePopupWindow.dismiss();
                        break;
                    // canceled
                    case 2:
                        SystemUtil.showToast(mContext, R.string.share_canceled);
                        if (sharePopupWindow != null) sharePopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private class ShopListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows teamShops directly, so any change to that list needs
            // notifyDataSetChanged.
            return teamShops.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder cancelHolder;
            // Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
            // reads it back.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout
                        .list_item_shop_friend_my_team, null);
                cancelHolder = new ViewHolder(convertView);
                convertView.setTag(cancelHolder);
            } else {
                cancelHolder = (ViewHolder) convertView.getTag();
            }
            FriendTeamShop shop = teamShops.get(position);
            ImageLoader.getInstance().displayImage(shop.getShop_logo(), cancelHolder.logoView);
            cancelHolder.nameView.setText(shop.getShop_name());

            // The shop id rides on the button's tag, so the click handler reads the id of the row
            // as currently bound, not the one the view was first created for.
            cancelHolder.cancelButton.setTag(shop.getShop_id());
            // A recycled row may carry a button disabled by an earlier click, so binding always
            // re-enables it.
            cancelHolder.cancelButton.setClickable(true);

            cancelHolder.moneyView.setText(getString(R.string.text_money1) + shop.getShop_sale_money());

            cancelHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shopId = v.getTag().toString();
                    // Disabling the button keeps repeated taps from sending more cancel requests.
                    // After a failed request the button becomes clickable again only when the row
                    // is bound anew.
                    cancelHolder.cancelButton.setClickable(false);
                    cancelChildShop(shopId);
                }
            });

            return convertView;
        }

        private void cancelChildShop(final String shopId) {
           final Dialog progress = SystemUtil.showMtrlProgress(mContext, shopId, getString(R.string.dialog_toast));
            ApiFriendTeam.cancelChildShop(mContext, shopId, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onFailure(Object tag, Object errMsg) {
                    if (progress != null && progress.isShowing()) progress.dismiss();
                    String message = null;
                    if (errMsg != null) {
                        message = ((JSONObject) errMsg).optString("message");
                    }
                    if (getActivity() == null) return;
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
                }

                @Override
                public void onSuccess(Object tag, Object node) {
                    if (progress != null && progress.isShowing()) progress.dismiss();
                    // Entries whose id equals the cancelled id are removed from the shared list
                    // before the list is redrawn.
                    for (int i = 0; i < teamShops.size(); i++) {
                        if (teamShops.get(i).getShop_id().equals(shopId)) {
                            teamShops.remove(i);
                        }
                    }
                    // Once no shops are left, the whole team section is hidden; refreshShopList
                    // still runs to clear the rows.
                    if (teamShops.size() == 0) {
                        teamLayout.setVisibility(View.GONE);
                    }
                    refreshShopList();
                }
            });

        }

        public class ViewHolder {
            private ImageView logoView;
            private TextView nameView;
            private TextView cancelButton;
            private TextView moneyView;

            public ViewHolder(View view) {
                logoView = (ImageView) view.findViewById(R.id.ivShopLogoForMyFriendTeam);
                nameView =  (TextView) view.findViewById(R.id.shopNameForMyFriendTeam);
                // The layout view must be a Button (a TextView subclass), or this cast throws
                // ClassCastException.
                cancelButton =  (Button) view.findViewById(R.id.bntCancelForMyFriendTeam);
                moneyView =  (TextView) view.findViewById(R.id.shopMoneyForMyFriendTeam);
            }
        }
    }
}
