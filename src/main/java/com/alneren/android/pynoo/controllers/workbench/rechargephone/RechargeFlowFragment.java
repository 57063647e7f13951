/*
 * Lets a user pick a mobile number and buy a data-traffic recharge option for it. Typing or
 * picking an 11-character number calls loadFlowPlans, which fetches the carrier and a map of
 * options to prices, rebuilds rechargeList in ascending price order and selects the cheapest.
 * Tapping a grid button moves the selection and updates the price, and the commit button sends the
 * selected option through submitRecharge, which opens the payment screen. rechargeList and
 * selectedIndex are shared by the grid adapter, the text watcher and the network callbacks, and
 * changes to them are followed by notifyDataSetChanged so the grid redraws.
 */
package com.alneren.android.pynoo.controllers.workbench.rechargephone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;
import com.alneren.android.pynoo.controllers.cart.OrderPayActivity;
import com.alneren.android.pynoo.models.Recharge;
import com.alneren.android.pynoo.service.ApiMobileRecharge;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机的流量充值
 */
public class RechargeFlowFragment extends YCBaseFragment {
    private ICRecyclerView  recyclerView;
    /**
     * Options shown in the grid. It starts with labels from resources that carry no price and is
     * replaced by server data after each lookup.
     */
    private List<Recharge>  rechargeList   = new ArrayList<>();
    /**
     * Position of the chosen option, or -1 while no priced options are loaded; grid taps and the
     * commit button read it.
     */
    private int             selectedIndex  = -1;
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    public final int        PICK_CONTACT   = 2;

    private EditText phoneNumberEdit;
    private TextView carrierText;//通信运营商
    private TextView priceText;
    private Button   commitButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_CONTACT) {

            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                Uri phoneUri = data.getData();
                // The picked contact's URI is queried and the cursor moved to its first row before
                // StringUtil reads the phone number from it.
                Cursor cursor = this.getActivity().managedQuery(phoneUri, null, null, null, null);
                cursor.moveToFirst();
                String phoneNumber = StringUtil.getContactPhone(cursor, mContext);
                // Numbers of six or more characters are cleaned by removing spaces and dashes and
                // then one country or dial prefix; shorter or empty results are written back
                // unchanged.
                if (!phoneNumber.equals("") && phoneNumber.length() >= 6) {
                    phoneNumber = phoneNumber.replace(" ", "");
                    phoneNumber = phoneNumber.replace("-", "");
                    // All four prefixes are cut from the same cleaned number. Since '86', '12593',
                    // '+86' and '0086' each start with a different character, at most one of the
                    // checks below can match. For example, '+86 138-0013-8000' becomes
                    // '+8613800138000', only '+86' matches, and '13800138000' is left.
                    String num2 = phoneNumber.substring(0, 2);
                    String num5 = phoneNumber.substring(0, 5);
                    String num3 = phoneNumber.substring(0, 3);
                    String num4 = phoneNumber.substring(0, 4);
                    if (num2.equals("86")) {
                        phoneNumber = phoneNumber.substring(2, phoneNumber.length());
                        phoneNumber = phoneNumber.trim();
                    }
                    if (num5.equals("12593")) {
                        phoneNumber = phoneNumber.substring(5, phoneNumber.length());
                        phoneNumber = phoneNumber.trim();
                    }
                    if (num3.equals("+86")) {
                        phoneNumber = phoneNumber.substring(3, phoneNumber.length());
                        phoneNumber = phoneNumber.trim();
                    }
                    if (num4.equals("0086")) {
                        phoneNumber = phoneNumber.substring(4, phoneNumber.length());
                        phoneNumber = phoneNumber.trim();
                    }
                    // Setting the text fires phoneTextWatcher, so an 11-character result loads the
                    // options for that number at once.
                    phoneNumberEdit.setText(phoneNumber.trim());
                } else {
                    phoneNumberEdit.setText(phoneNumber);
                }
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_recharge_flow, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; a denial or an empty result ends here.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A granted contacts request resumes the flow from contactsClickListener by opening the
        // same contact picker.
        if (requestCode == Constants.RequestCodes.ASK_CONTACTS.ordinal()) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            startActivityForResult(intent, PICK_CONTACT);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the selected option's price and enables the commit button only for a positive amount.
     * For example, '0' shows the no-money text with a greyed, disabled button, while '10' shows
     * '¥' followed by StringUtil.getDoubleNum of it. The price must parse as a double.
     */
    private void updatePriceDisplay(String price) {
        if (Double.parseDouble(price) <= 0) {
            priceText.setText(R.string.text_not_money);
            commitButton.setEnabled(false);
            commitButton.setBackgroundColor(getResources().getColor(R.color.text_color_dividers));
        } else {
            priceText.setText(String.format("¥%s", StringUtil.getDoubleNum(price)));
            commitButton.setEnabled(true);
            commitButton.setBackgroundColor(getResources().getColor(R.color.ant_buy_red));
        }
    }

    private void initViews(View view) {
        // Fills the grid with one placeholder without a price for each resource label. Taps on
        // them are ignored because selectedIndex stays -1 until prices arrive.
        String[] flowTitle = getResources().getStringArray(R.array.flow_title);
        for (String key : flowTitle) {
            Recharge recharge = new Recharge();
            recharge.setKey(key);
            rechargeList.add(recharge);
        }

        phoneNumberEdit = (EditText) view.findViewById(R.id.edtPhoneNumberForRecharge);
        phoneNumberEdit.addTextChangedListener(phoneTextWatcher);
        carrierText   = (TextView) view.findViewById(R.id.tvPhoneAreaForRecharge);
        ImageView ivContact = (ImageView) view.findViewById(R.id.ivAddressBookForRecharge);
        ivContact.setOnClickListener(contactsClickListener);
        priceText = (TextView) view.findViewById(R.id.tvSalePriceForRecharge);
        commitButton  = (Button) view.findViewById(R.id.btnCommitForRecharge);
        commitButton.setOnClickListener(commitClickListener);

        recyclerView = (ICRecyclerView) view.findViewById(R.id.recycler_view);

        // Four columns: each option takes one span, and any position past the last option takes
        // the full row of four, so eight options fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position >= rechargeList.size())
                    return 4;
                return 1;
            }
        });
        recyclerView.setAdapter(new RechargeFlowAdapter());
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void loadFlowPlans(String phoneNumber) {
//        获取手机运营商，及流量充值选项
        final Dialog hud = SystemUtil.showHUD(mContext, null, getString(R.string.dialog_toast));
        ApiMobileRecharge.getMobileAreaPercent(mContext, phoneNumber, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object errorType, Object errorResult) {
                if (null != hud && hud.isShowing()) {
                    hud.dismiss();
                }
                String errorMsg = null;
                if (null != errorResult) {
                    JSONObject error = (JSONObject) errorResult;
                    errorMsg = error.optString("message");
                }
                // The error dialog is skipped once the fragment has no activity, since the
                // callback can arrive after it has left the screen.
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errorMsg);
            }

            @Override
            public void onSuccess(Object result, Object responseObject) {
                if (null != hud && hud.isShowing()) {
                    hud.dismiss();
                }
                // A null response leaves the previous options and selection as they were.
                if (null == responseObject)
                    return;
                priceText.setText(R.string.defaulPrice);
                // Old options are dropped before parsing. Each key of net_flow becomes an option
                // label and its value becomes that option's price.
                rechargeList.clear();
                JSONObject rootNode = (JSONObject) responseObject;
                carrierText.setText(rootNode.optString("carrier"));
                JSONObject netFlow = rootNode.optJSONObject("net_flow");
                // A missing net_flow is treated as an empty map, which ends in the empty-list
                // branch below.
                if (null == netFlow)
                    netFlow = new JSONObject();
                Iterator<String> iterable = netFlow.keys();
                String key, value;
                Recharge curRecharge;
                while (iterable.hasNext()) {
                    key = iterable.next();
                    value = netFlow.optString(key);
                    curRecharge = new Recharge();
                    curRecharge.setKey(key);
                    curRecharge.setPrice(value);
                    rechargeList.add(curRecharge);
                }
                // 按照价格从低到高排列
                List<Recharge> sortedArray = new ArrayList<>();
                Recharge  maxValue;
                double curValue;

                // Selection sort by price: each pass finds the cheapest remaining entry (the first
                // one on ties, since the comparison is strict) and moves it to sortedArray. Prices
                // 5, 3 and 10 come out as 3, 5, 10. Every price must parse as a number.
                while (rechargeList.size() > 0) {
                    maxValue = rechargeList.get(0);
                    curValue = Double.valueOf(maxValue.getPrice());
                    for (Recharge recharge : rechargeList) {
                        if (Double.valueOf(recharge.getPrice()) < curValue) {
                            curValue = Double.valueOf(recharge.getPrice());
                            maxValue = recharge;
                        }
                    }
                    sortedArray.add(maxValue);
                    rechargeList.remove(maxValue);
                }

                rechargeList.addAll(sortedArray);
                // With no options, the selection is cleared and commit disabled so no stale option
                // can be submitted.
                if (rechargeList.isEmpty()) {
                    selectedIndex = -1;
                    commitButton.setEnabled(false);
                    commitButton.setBackgroundColor(getResources().getColor(R.color.text_color_dividers));
                    recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
                // The cheapest option is selected by default, and its price decides the commit
                // button's state.
                selectedIndex = 0;
                String curPrice = rechargeList.get(selectedIndex).getPrice();
                updatePriceDisplay(curPrice);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void submitRecharge(String phoneNum, String phonePrice) {
        // Creates the order. The click handler made the commit button unclickable, and only the
        // failure callback here makes it clickable again.
        final Dialog progressDialog = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.dialog_toast));
        ApiMobileRecharge.createRecharge(mContext, phoneNum, phonePrice, 1, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object errorType, Object errorResult) {
                if (null != progressDialog && progressDialog.isShowing())
                    progressDialog.dismiss();
                String errorMsg = null;
                if (null != errorResult) {
                    JSONObject error = (JSONObject) errorResult;
                    errorMsg = error.optString("message");
                }
                commitButton.setClickable(true);
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errorMsg);
            }

            @Override
            public void onSuccess(Object result, Object responseObject) {
                if (null != progressDialog && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (null == responseObject)
                    return;
                JSONObject rootNode = (JSONObject) responseObject;
                // All three of order_id, final_amount and pay_url must be present and non-empty;
                // otherwise nothing further happens.
                if (rootNode.length() > 0) {
                    try {
                        String orderId    = rootNode.has("order_id") ? rootNode.getString("order_id"): "";
                        String finalPrice = rootNode.has("final_amount") ? rootNode.getString("final_amount"): "";
                        String paymentUrl = rootNode.has("pay_url") ? rootNode.getString("pay_url") : "";
                        if (!orderId.equals("") && !finalPrice.equals("") && !paymentUrl.equals("")) {
                            Intent intent = new Intent();
                            // The payment screen gets the order id, the final amount and a flag
                            // marking a phone recharge, and the host activity is then finished.
                            intent.setClass(mContext, OrderPayActivity.class);
                            intent.putExtra("OrderID", orderId);
                            intent.putExtra("PayForMoney", finalPrice);
                            intent.putExtra("PhoneRecharge", true);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking is blocked first so repeated taps cannot send a second order while one is
            // in flight; the failed length check below restores it.
            commitButton.setClickable(false);
            int phoneLength = phoneNumberEdit.getText().length();
            // Only an 11-character number is accepted, the same length at which options are
            // loaded.
            if (phoneLength != 11) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_phone_wrong));
                commitButton.setClickable(true);
                return;
            }
            // The option's key, which is its grid label, is sent as submitRecharge's price
            // argument; the numeric price is only displayed.
            String phonePrice = rechargeList.get(selectedIndex).getKey();
            submitRecharge(phoneNumberEdit.getText().toString(), phonePrice);
        }
    };

    private View.OnClickListener contactsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens here only when this call returns true. The same request code is
            // checked in onRequestPermissionsResult, which opens the picker after a grant.
            if (SystemUtil.hasPermissionsFromFgm(mContext, RechargeFlowFragment.this, new String[]{Manifest.permission.READ_CONTACTS}, Constants.RequestCodes.ASK_CONTACTS.ordinal())) {
                String [] phoneNumProjection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
                Cursor phoneCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumProjection, null, null, null);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);

            }
        }
    };

    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reaching 11 characters loads the carrier and options. The button turns red here, but
            // the lookup result sets whether it is enabled.
            if (s.length() == 11) {
                //获取手机运营商，及流量充值选项
                loadFlowPlans(s.toString());
                commitButton.setBackgroundColor(getResources().getColor(R.color.ant_buy_red));
            } else if (s.length() == 10) {
                selectedIndex = -1;
                carrierText.setText("运营商");
                commitButton.setEnabled(false);
                commitButton.setBackgroundColor(getResources().getColor(R.color.radioButton_text));
                priceText.setText(R.string.defaulPrice);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Grid adapter over rechargeList. ICRecyclerAdapter calls the basic and item methods, and
     * every item uses the single view type 0.
     */
    public class RechargeFlowAdapter  extends ICRecyclerAdapter {

        @Override
        public int getBasicItemCount() {
            return rechargeList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_recharge, parent, false);
            return new RechargeViewHolder(itemView);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RechargeViewHolder) {
                RechargeViewHolder viewHolder = (RechargeViewHolder) holder;
                Recharge recharge = rechargeList.get(position);
                viewHolder.bntTenForRecharge.setText(recharge.getKey());
                // Only the button at selectedIndex is drawn as selected; with -1, none is.
                boolean seleted = (position == selectedIndex);
                viewHolder.bntTenForRecharge.setSelected(seleted);
            }
        }

        @Override
        public int getBasicItemViewType(int position) {
            return 0;
        }

        protected class RechargeViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.bntTenForRecharge) Button bntTenForRecharge;

            public RechargeViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                bntTenForRecharge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps do nothing until a lookup has produced priced options.
                        if (selectedIndex == -1)
                            return;
                        // The holder's current adapter position picks the option, which becomes
                        // the selection; the full refresh redraws the previously selected button
                        // as unselected.
                        int index = getAdapterPosition();
                        Recharge recharge = rechargeList.get(index);
                        selectedIndex = index;
                        String price = recharge.getPrice();
                        updatePriceDisplay(price);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
