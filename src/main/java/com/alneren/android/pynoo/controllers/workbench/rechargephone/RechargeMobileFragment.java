/*
 * Fragment for topping up a mobile phone. The user types or picks an eleven-digit number, the
 * number's carrier and price list are fetched, a face value is chosen from a four-column grid, and
 * an order is created and handed to the payment screen. rechargeItems and selectedIndex are shared
 * state: the grid adapter reads both, the carrier query replaces the list sorted by price and
 * selects its first entry, grid clicks move the selection, and the commit listener sends the
 * selected entry's key. Typing the eleventh digit starts the query, and dropping back to ten
 * digits clears the selection, carrier and price.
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

public class RechargeMobileFragment extends YCBaseFragment {

    private EditText phoneInput;                // 充值手机输入框
    private TextView carrierView;               // 充值手机运营商
    private TextView priceView;                 // 实际付款的钱
    private Button commitButton;                // 提交充值
    private ICRecyclerView recyclerView;

    private List<Recharge> rechargeItems = new ArrayList<>();    // 充值金额列表
    private int selectedIndex = -1;             // 当前选中的充值面额位置，-1 表示尚未选择

    public final int PICK_CONTACT = 2;          // 在手机通讯录中选取一个联系人请求码

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles the contact picker result. It reads the first row of the picked contact, gets
        // its number through StringUtil.getContactPhone and strips separators and a country prefix
        // when the raw number has six or more characters.
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                return;
            }
            Uri contactUri = intent.getData();
            Cursor cursor = getActivity().managedQuery(contactUri, null, null, null, null);
            cursor.moveToFirst();
            String phoneNumber = StringUtil.getContactPhone(cursor, mContext);
            if (!phoneNumber.equals("") && phoneNumber.length() >= 6) {
                // 去掉空格、横线以及国家码等号码前缀
                String result = phoneNumber.replace(" ", "");
                result = result.replace("-", "");
                // All four prefixes are cut from the cleaned number before any stripping, so at
                // most one branch below can match. For example, "+86 138-1234-5678" becomes
                // "+8613812345678", str3 is "+86" and the result is "13812345678", while for
                // "0086..." str2 is "00" and only the last branch applies.
                String str2 = result.substring(0, 2);
                String str4 = result.substring(0, 5);
                String str3 = result.substring(0, 3);
                String str5 = result.substring(0, 4);
                if (str2.equals("86")) {
                    result = result.substring(2, result.length()).trim();
                }
                if (str4.equals("12593")) {
                    result = result.substring(5, result.length()).trim();
                }
                if (str3.equals("+86")) {
                    result = result.substring(3, result.length()).trim();
                }

                if (str5.equals("0086")) {
                    result = result.substring(4, result.length()).trim();
                }
                phoneInput.setText(result.trim());
            } else {
                // Shorter numbers, including an empty one, are shown unchanged.
                phoneInput.setText(phoneNumber);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_recharge_mobile, container, false);
        bindViews(mView);
        return mView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result decides whether the picker opens; an empty result array is
        // treated as a denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        // Matches the request code that contactsListener passes to the permission check, so a
        // grant here opens the same contact picker that the listener opens directly.
        if (requestCode == Constants.RequestCodes.ASK_CONTACTS.ordinal()) {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("vnd.android.cursor.dir/contact");
            startActivityForResult(i, PICK_CONTACT);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * price must be numeric text, because parseDouble throws on null or non-numeric input. Zero or
     * less disables the commit button with the divider colour and shows the no-money text; a
     * positive amount enables it in red and shows it with a ¥ prefix.
     */
    private void updatePriceDisplay(String price) {
        if (Double.parseDouble(price) <= 0) {
            priceView.setText(R.string.text_not_money);
            commitButton.setEnabled(false);
            commitButton.setBackgroundColor(getResources().getColor(R.color.text_color_dividers));
        } else {
            priceView.setText(String.format("¥%s", StringUtil.getDoubleNum(price)));
            commitButton.setEnabled(true);
            commitButton.setBackgroundColor(getResources().getColor(R.color.ant_buy_red));
        }
    }

    private void bindViews(View view) {
        // Seeds the grid with face values from the mobile_title string array. These items have a
        // key but no price until a carrier query replaces them.
        String[] array = getResources().getStringArray(R.array.mobile_title);
        for (String item : array) {
            Recharge recharge = new Recharge();
            recharge.setKey(item);
            rechargeItems.add(recharge);
        }

        phoneInput = (EditText) view.findViewById(R.id.edtPhoneNumberForRecharge);
        phoneInput.addTextChangedListener(phoneWatcher);

        carrierView = (TextView) view.findViewById(R.id.tvPhoneAreaForRecharge);

        ImageView contactsImageView = (ImageView) view.findViewById(R.id.ivAddressBookForRecharge);
        contactsImageView.setOnClickListener(contactsListener);

        priceView = (TextView) view.findViewById(R.id.tvSalePriceForRecharge);

        commitButton = (Button) view.findViewById(R.id.btnCommitForRecharge);
        commitButton.setOnClickListener(commitListener);

        recyclerView = (ICRecyclerView) view.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each recharge item takes one of four columns; any position at or past the list
                // size spans the full row.
                return position >= rechargeItems.size() ? 4 : 1;
            }
        });
        recyclerView.setAdapter(new RechargeFlowAdapter());
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are blocked while an order request is out. They are re-enabled here on a
            // wrong length and in createRecharge's failure callback.
            commitButton.setClickable(false);
            if (phoneInput.getText().length() == 11) {
                // Sends the selected item's key, which is the face value shown on its button, not
                // its pay price.
                String price = rechargeItems.get(selectedIndex).getKey();
                createRecharge(phoneInput.getText().toString(), price);
            } else {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_phone_wrong));
                commitButton.setClickable(true);
            }
        }
    };

    private View.OnClickListener contactsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the check passes, the picker opens at once. The ASK_CONTACTS code is what
            // onRequestPermissionsResult matches to open it after a grant.
            if (SystemUtil.hasPermissionsFromFgm(mContext, RechargeMobileFragment.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                    Constants.RequestCodes.ASK_CONTACTS.ordinal())) {
                String[] projection = {
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };
                mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("vnd.android.cursor.dir/contact");
                startActivityForResult(i, PICK_CONTACT);
            }
        }
    };

    TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // At eleven characters the carrier query runs. It rebuilds the list, selects the
            // cheapest entry and sets the price and button state.
            if (s.length() == 11) {
                queryCarrier(s.toString());
                commitButton.setBackgroundColor(getResources().getColor(R.color.ant_buy_red));
            } else if (s.length() == 10) {
                selectedIndex = -1;
                carrierView.setText("运营商");
                commitButton.setEnabled(false);
                commitButton.setBackgroundColor(getResources().getColor(R.color.text_color_dividers));
                priceView.setText(R.string.defaulPrice);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    };

    private void queryCarrier(String phone) {
        // A progress HUD covers the request and is dismissed first in both callbacks.
        final Dialog hud = SystemUtil.showHUD(mContext, null, getString(R.string.dialog_toast));
        ApiMobileRecharge.getMobileAreaPercent(mContext, phone, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object objTag, Object obj) {
                if (hud != null && hud.isShowing())
                    hud.dismiss();

                if (obj == null) {
                    return;
                }

                // The response carries a carrier name and a price object that maps each face value
                // key to its pay price string. The old list is cleared and rebuilt from those
                // pairs.
                priceView.setText(R.string.defaulPrice);
                rechargeItems.clear();

                JSONObject jsonObject = (JSONObject) obj;
                String carrier = jsonObject.optString("carrier");
                carrierView.setText(carrier);
                JSONObject price = jsonObject.optJSONObject("price");

                Iterator<String> keys = price.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = price.optString(key);
                    Recharge item = new Recharge();
                    item.setKey(key);
                    item.setPrice(value);
                    rechargeItems.add(item);
                }

                // 按价格从低到高排序
                List<Recharge> sortedMap = new ArrayList<>();
                // Selection sort by numeric pay price: each pass moves the cheapest remaining item
                // to sortedMap. For example, prices 49.8, 9.98 and 99.5 come out as 9.98, 49.8 and
                // 99.5.
                while (rechargeItems.size() > 0) {
                    double min = Double.valueOf(rechargeItems.get(0).getPrice());
                    Recharge temp = rechargeItems.get(0);
                    for (Recharge value : rechargeItems) {
                        if (Double.valueOf(value.getPrice()) < min) {
                            min = Double.valueOf(value.getPrice());
                            temp = value;
                        }
                    }
                    sortedMap.add(temp);
                    rechargeItems.remove(temp);
                }

                rechargeItems.addAll(sortedMap);
                // Preselecting index 0 picks the cheapest entry. It also makes the grid buttons
                // respond, since they ignore clicks while selectedIndex is -1.
                selectedIndex = 0;
                String pay = rechargeItems.get(selectedIndex).getPrice();
                updatePriceDisplay(pay);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object objTag, Object obj) {
                if (hud != null && hud.isShowing())
                    hud.dismiss();

                String message = null;
                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    message = jsonObject.optString("message");
                }
                // The error dialog needs an attached activity, so it is skipped once the fragment
                // has been detached.
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }
        });
    }

    /**
     * Grid adapter with a single view type. It renders one button per rechargeItems entry and
     * highlights the one at selectedIndex.
     */
    public class RechargeFlowAdapter extends ICRecyclerAdapter {

        @Override
        public int getBasicItemViewType(int position) {
            return 0;
        }

        @Override
        public int getBasicItemCount() {
            return rechargeItems.size();
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RechargeViewHolder) {
                RechargeViewHolder rechargeViewHolder = (RechargeViewHolder) holder;
                Recharge item = rechargeItems.get(position);
                // The button label is the face value key followed by 元.
                rechargeViewHolder.bntTenForRecharge.setText(String.format("%s元", item.getKey()));
                // setSelected drives the highlight. After each selection change, the whole grid is
                // rebound so only one button stays selected.
                rechargeViewHolder.bntTenForRecharge.setSelected(position == selectedIndex);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recharge, parent, false);
            return new RechargeViewHolder(view);
        }

        protected class RechargeViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.bntTenForRecharge)
            Button bntTenForRecharge;

            public RechargeViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                bntTenForRecharge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing until a carrier query has loaded prices and set a
                        // selection.
                        if (selectedIndex == -1) return;
                        // The holder's current adapter position indexes rechargeItems directly,
                        // because basic items start at position zero.
                        int position = getAdapterPosition();

                        Recharge recharge = rechargeItems.get(position);
                        selectedIndex = position;
                        String payForMoney = recharge.getPrice();
                        updatePriceDisplay(payForMoney);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Creates the recharge order on the server behind a progress dialog, then opens the payment
     * screen with the returned order id and final amount.
     */
    private void createRecharge(String phone, String price) {
        final Dialog progress = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.dialog_toast));
        ApiMobileRecharge.createRecharge(mContext, phone, price, 0, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object objTag, Object obj) {
                if (progress != null && progress.isShowing())
                    progress.dismiss();

                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    if (jsonObject.length() > 0) {
                        try {
                            String orderID = jsonObject.has("order_id") ? jsonObject.getString("order_id") : "";
                            String payForMoney = jsonObject.has("final_amount") ? jsonObject.getString("final_amount") : "";
                            String payUrl = jsonObject.has("pay_url") ? jsonObject.getString("pay_url") : "";

                            // All three values, order id, final amount and pay URL, must be
                            // non-empty before the payment screen is started.
                            if (!orderID.equals("") && !payForMoney.equals("") && !payUrl.equals("")) {
                                Intent i = new Intent();
                                i.setClass(mContext, OrderPayActivity.class);
                                i.putExtra("OrderID", orderID);
                                i.putExtra("PayForMoney", payForMoney);
                                // PhoneRecharge marks the order for OrderPayActivity as a phone
                                // top-up.
                                i.putExtra("PhoneRecharge", true);
                                startActivity(i);
                                // Finishing the host activity removes this form from the back
                                // stack behind the payment screen.
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object objTag, Object obj) {
                if (progress != null && progress.isShowing())
                    progress.dismiss();

                String message = null;
                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    message = jsonObject.optString("message");
                }
                // The commit button becomes clickable again so the user can retry after the error
                // dialog.
                commitButton.setClickable(true);
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), message);
            }
        });
    }
}
