/*
 * Lets a user bind their shop to a parent shop by entering a code, shows the parent shop that is
 * currently bound, and lets them cancel that binding. On creation the code field is prefilled from
 * the fragment argument. loadParentShop then fetches the current parent and fills the single-entry
 * shops list that ShopListAdapter draws. Submitting a code calls addParentShop, which reloads
 * through loadParentShop on success, and a row's cancel button calls cancelShop, which hides the
 * parent section. initViews must run before any request, because every callback touches the views
 * it assigns.
 */
package com.alneren.android.pynoo.controllers.workbench.friend;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.models.FriendTeamShop;
import com.alneren.android.pynoo.service.ApiFriendTeam;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendTeamFragment extends YCBaseFragment {

    private EditText codeEditText;
    private ListView listView;
    private ShopListAdapter shopListAdapter;
    private LinearLayout parentLayout;

    /**
     * Filled by loadParentShop, which clears it and then adds the one shop described by the
     * response.
     */
    List<FriendTeamShop> shops = new ArrayList<>();
    /**
     * Invite code from the fragment arguments; an empty value leaves the input blank.
     */
    private String code = "";

    public FriendTeamFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the invite code that FriendTeamActionActivity stores under "code" when it
            // builds this fragment.
            code = getArguments().getString("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend_team, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private void initViews(View view) {
        parentLayout = (LinearLayout) view.findViewById(R.id.linearShowParent);
        codeEditText = (EditText) view.findViewById(R.id.etCodeForFriendTeam);
        TextView commitText = (TextView) view.findViewById(R.id.tvCommitForFriendTeam);
        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addParentShop();
            }
        });
        listView = (ListView) view.findViewById(R.id.lvForFriendTeam);
        // Prefills the input with the code from the invite link, so the user only has to press
        // commit.
        if (!code.equals("")) {
            codeEditText.setText(code);
        }

        // Attaches the empty adapter before the request starts, so the list is already wired when
        // the response fills shops.
        refreshList();
        loadParentShop();
    }

    private void loadParentShop() {
        // The progress dialog covers the request and is dismissed inside the callbacks.
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

        ApiFriendTeam.getParentShop(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object response) {
                // Stops if the fragment has been detached, since its views and getString are no
                // longer usable then.
                if (getActivity() == null) return;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A null body, or one whose text is "null", means no parent shop is bound, so the
                // whole section is hidden.
                if (response == null || response.toString().equals("null")) {
                    parentLayout.setVisibility(View.GONE);
                } else {
                    try {
                        parentLayout.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = (JSONObject) response;
                        // Because clearing happens before the getString calls, a missing key
                        // leaves the list empty while the section stays visible.
                        shops.clear();
                        String logo = jsonObject.getString("shop_logo");
                        String name = jsonObject.getString("shop_name");
                        String id = jsonObject.getString("shop_id");
                        FriendTeamShop shop = new FriendTeamShop();
                        shop.setShop_id(id);
                        shop.setShop_logo(logo);
                        shop.setShop_name(name);
                        shops.add(shop);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Redraws the list with the new single entry.
                    refreshList();
                }
            }

            @Override
            public void onFailure(Object request, Object response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (getActivity() == null) return;
                // Stays null when no body came back; otherwise optString takes the server's
                // "message" field, or an empty string if that field is absent.
                String serviceMsg = null;
                if (response != null) {
                    JSONObject jsonObject = (JSONObject) response;
                    serviceMsg = jsonObject.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), serviceMsg);
            }
        });

    }

    private void refreshList() {
        if (shopListAdapter == null) {
            shopListAdapter = new ShopListAdapter();
            listView.setAdapter(shopListAdapter);
        } else {
            shopListAdapter.notifyDataSetChanged();
        }
    }

    private void addParentShop() {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

        // Sends the input text as typed, with no check on this side.
        ApiFriendTeam.addParentShop(mContext, codeEditText.getText().toString(), new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object request, Object response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The add response is not used for display; the bound shop appears only after this
                // second fetch.
                loadParentShop();
            }

            @Override
            public void onFailure(Object request, Object response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String serviceMsg = null;
                if (response != null) {
                    JSONObject jsonObject = (JSONObject) response;
                    serviceMsg = jsonObject.optString("message");
                }
                // The detach check comes after the dismissal here, so the dialog is closed even
                // when the fragment is gone.
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), serviceMsg);
            }
        });
    }

    /**
     * Draws the shops list; rows read shops directly, so getItem and getItemId return fixed
     * values.
     */
    private class ShopListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Both branches inflate a fresh row and holder, so a recycled view is never reused and
            // each row is rebuilt from the layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_shop_friend_team, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_shop_friend_team, null);
                viewHolder = new FriendTeamFragment.ShopListAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            final FriendTeamShop shop = shops.get(position);
            // The shared image loader fetches the logo from the shop's URL into the row's image
            // view.
            ImageLoader.getInstance().displayImage(shop.getShop_logo(), viewHolder.logoImage);
            viewHolder.nameText.setText(shop.getShop_name());
            // cancelShop takes no shop id or position; the request names no particular row.
            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelShop();
                }
            });
            return convertView;
        }

        /**
         * Unbinds the parent shop; on success it only hides parentLayout, and the entry stays in
         * shops until the next loadParentShop clears it.
         */
        private void cancelShop() {
            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

            ApiFriendTeam.cancelParentShop(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object request, Object response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    parentLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Object request, Object response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String serviceMsg = null;
                    if (response != null) {
                        JSONObject jsonObject = (JSONObject) response;
                        serviceMsg = jsonObject.optString("message");
                    }
                    if (getActivity() == null) return;
                    SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), serviceMsg);
                }
            });
        }

        /**
         * Holds the row's logo, name and cancel views for getView to fill.
         */
        public class ViewHolder {
            private ImageView logoImage;
            private TextView nameText;
            private TextView cancelButton;

            public ViewHolder(View view) {
                logoImage = (ImageView) view.findViewById(R.id.ivShopLogoForFriendTeam);
                nameText = (TextView) view.findViewById(R.id.shopNameForFriendTeam);
                cancelButton = (Button) view.findViewById(R.id.bntCancelForFriendTeam);
            }
        }
    }
}
