/*
 * Lets the user top up a mobile phone number. The user types or picks an 11-character number, and
 * the fragment fetches the carrier name and eight sale prices for it. The user then taps one of
 * eight face-value buttons, and submitting creates a recharge order and opens the payment screen.
 * The text watcher on the number field drives the price lookup, onClick maps each face-value
 * button to a slot in the shared prices list, and selectAmount records the chosen face value in
 * selectedAmount and turns the commit button on or off. All eight prices must be loaded before a
 * face value can be chosen or an order sent. The contact picker writes its cleaned number into the
 * same field, so it goes through the same watcher and lookup.
 */
package com.alneren.android.pynoo.controllers.workbench.rechargephone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.cart.OrderPayActivity;
import com.alneren.android.pynoo.service.ApiMobileRecharge;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the recharge form; it implements View.OnClickListener so that all eight
 * face-value buttons share the one onClick switch below.
 */
public class RechargePhoneFragment extends YCBaseFragment implements View.OnClickListener {

    private EditText phoneNumberEdit;
    /**
     * The eight face-value buttons, in the same order as price slots 0 to 7 and selectAmount codes
     * 1 to 8 (10, 20, 30, 50, 100, 200, 300 and 500).
     */
    private Button tenButton, twentyButton, thirtyButton, fiftyButton, hundredButton,
            twoHundredButton, thirtyHundredButton, fiftyHundredButton;
    /**
     * phoneAreaView shows the carrier string from the price lookup; salePriceView shows the price
     * of the chosen face value, the default text or the not-available message.
     */
    private TextView phoneAreaView, salePriceView;
    private Button commitButton;
    /**
     * Sale prices as strings, filled by loadPrices in the fixed key order 10, 20, 30, 50, 100,
     * 200, 300, 500, where a value of "-1" marks a face value that can't be bought. Only keys
     * present in the response are appended, so one missing key shifts every later price down a
     * slot; that is why callers only index it when it holds exactly eight entries.
     */
    private List<String> prices = new ArrayList<>();

    /**
     * Request code for the contact picker, matched again in onActivityResult.
     */
    public final int PICK_CONTACT = 2;
    /**
     * Face value sent with the order; selectAmount overwrites it with "10" to "500", or with "0"
     * when nothing is chosen, and the commit button is only clickable while it is not "0".
     */
    private String selectedAmount = "10";
    /**
     * Price slot 0 to 7 of the last tapped face-value button, or -1 when none; the text watcher
     * puts it back to -1 whenever the number is not 11 characters long.
     */
    private int selectedIndex = -1;

    /**
     * Opens the system contact picker; the chosen contact's URI comes back through
     * onActivityResult under PICK_CONTACT.
     */
    private View.OnClickListener addressBookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            // MIME type for a directory of contacts, so the picker lists contacts to choose from.
            intent.setType("vnd.android.cursor.dir/contact");
            startActivityForResult(intent, PICK_CONTACT);
        }
    };

    /**
     * Sends the order for the number in the field and the current selectedAmount.
     */
    private View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Disabled first so repeated taps cannot send a second order while a request is
            // running; the wrong-length branch below and the failure callback of submitRecharge
            // make it clickable again.
            commitButton.setClickable(false);

            // Editable length counts characters, so the field must hold exactly 11 characters,
            // whatever they are.
            if (phoneNumberEdit.getText().length() == 11){
                // Eight entries means every face value was in the price response, so slot
                // positions still line up with the buttons.
                if (prices.size() == 8){
                    submitRecharge(phoneNumberEdit.getText().toString(), selectedAmount);
                }
            }else {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_phone_wrong));
                commitButton.setClickable(true);
            }

        }
    };

    /**
     * Runs on every edit of the number field, including the setText done after a contact is
     * picked.
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // At exactly 11 characters a price lookup starts for that number; here the commit
            // button is only recoloured, its clickability stays as selectAmount last set it.
            if (editable.length() == 11){
                loadPrices(editable.toString());

                if (selectedIndex != -1){
                    commitButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
                }
            }else if (editable.length() != 11){
                commitButton.setClickable(false);
                commitButton.setBackgroundColor(getResources().getColor(R.color.radioButton_text));
                selectedIndex = -1;
                salePriceView.setText(R.string.defaulPrice);
                selectAmount(10);
            }
        }
    };

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    // Prices are cleared before the null check, so even a result without data
                    // leaves the face-value buttons ignoring taps until a new lookup fills the
                    // list.
                    prices.clear();
                    if (data == null){
                        return;
                    }
                    Uri contactData = data.getData();
                    // Queries the picked contact's URI; the cursor is moved to its first row
                    // before StringUtil.getContactPhone reads from it.
                    Cursor c =  getActivity().managedQuery(contactData, null, null, null, null);
                    c.moveToFirst();
                    String number = StringUtil.getContactPhone(c, mContext);
                    // An empty string or one under six characters is written into the field as it
                    // is, skipping the prefix stripping below.
                    if (number.equals("") || number.length() < 6){
                        phoneNumberEdit.setText(number);
                    }else {
                        // Spaces and dashes are removed first so formatted numbers are compared on
                        // their digits and plus sign only.
                        number = number.replace(" ", "");
                        number = number.replace("-", "");

                        // All four prefixes are cut from the same cleaned string before any
                        // stripping. Their first characters (8, 1, +, 0) all differ, so at most
                        // one check matches. For example, a 14-character string starting "+86"
                        // fails the "86" and "12593" checks, matches begin3 and keeps the 11
                        // characters after index 3.
                        String begin2 = number.substring(0, 2);
                        String begin5 = number.substring(0, 5);
                        String begin3 = number.substring(0, 3);
                        String begin4 = number.substring(0, 4);
                        if (begin2.equals("86")){
                            number = number.substring(2, number.length()).trim();
                        }
                        if (begin5.equals("12593")){
                            number = number.substring(5, number.length()).trim();
                        }
                        if (begin3.equals("+86")){
                            number = number.substring(3, number.length()).trim();
                        }
                        if (begin4.equals("0086")){
                            number = number.substring(4, number.length()).trim();
                        }

                        // setText fires the text watcher, which starts a price lookup when the
                        // result is 11 characters long; selectAmount(10) then clears any earlier
                        // face-value choice and disables commit.
                        phoneNumberEdit.setText(number.trim());
                        selectAmount(10);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (phoneNumberEdit.length() != 11){
            return;
        }
        if (prices.size() != 8){
            return;
        }

        // Each case sets the price slot (0 for the 10 button up to 7 for the 500 button) and calls
        // selectAmount with the slot plus one. Example: tapping the 50 button sets selectedIndex
        // to 3; if prices.get(3) is "48.5" the label reads "¥48.5" and selectAmount(4) sets
        // selectedAmount to "50" and enables commit.
        switch (view.getId()){
            case R.id.bntTenForRecharge://t10
                selectedIndex = 0;
                if (!prices.get(selectedIndex).equals("-1")){
                    selectAmount(1);
                    salePriceView.setText(String.format("¥%s", prices.get(selectedIndex)));
                }else {
                    salePriceView.setText(getString(R.string.text_not_money));
                    salePriceView.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
                    selectAmount(10);
                }
                break;
            case R.id.bntTwentyForRecharge://t20
                selectedIndex = 1;
                if (!prices.get(selectedIndex).equals("-1")){
                    selectAmount(2);
                    salePriceView.setText(String.format("¥%s", prices.get(selectedIndex)));
                }else {
                    salePriceView.setText(getString(R.string.text_not_money));
                    salePriceView.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
                    selectAmount(10);
                }
                break;
            case R.id.bntThirtyForRecharge://t30
                selectedIndex = 2;
                if (!prices.get(selectedIndex).equals("-1")){
                    selectAmount(3);
                    salePriceView.setText(String.format("¥%s", prices.get(selectedIndex)));
                }else {
                    salePriceView.setText(getString(R.string.text_not_money));
                    salePriceView.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
                    selectAmount(10);
                }
                break;
            case R.id.bntFiftyForRecharge://t50
                selectedIndex = 3;
                if (!prices.get(selectedIndex).equals("-1")){
                    selectAmount(4);
                    salePriceView.setText(String.format("¥%s", prices.get(selectedIndex)));
                }else {
                    salePriceView.setText(getString(R.string.text_not_money));
                    salePriceView.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
                    selectAmount(10);
                }
                break;
            case R.id.bntHundredForRecharge://t100
                selectedIndex = 4;
                if (!prices.get(selectedIndex).equals("-1")){
                    selectAmount(5);
                    salePriceView.setText(String.format("¥%s", prices.get(selectedIndex)));
                }else {
                    salePriceView.setText(getString(R.string.text_not_money));
                    salePriceView.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
                    selectAmount(10);
                }
                break;
            case R.id.bntTwoHundredForRecharge://t200
                selectedIndex = 5;
                if (!prices.get(selectedIndex).equals("-1")){
                    selectAmount(6);
                    salePriceView.setText(String.format("¥%s", prices.get(selectedIndex)));
                }else {
                    salePriceView.setText(getString(R.string.text_not_money));
                    salePriceView.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
                    selectAmount(10);
                }
                break;
            case R.id.bntThirtyHundredForRecharge://t300
                selectedIndex = 6;
                if (!prices.get(selectedIndex).equals("-1")){
                    selectAmount(7);
                    salePriceView.setText(String.format("¥%s", prices.get(selectedIndex)));
                }else {
                    salePriceView.setText(getString(R.string.text_not_money));
                    salePriceView.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
                    selectAmount(10);
                }
                break;
            case R.id.bntFiftyHundredForRecharge://t500
                selectedIndex = 7;
                if (!prices.get(selectedIndex).equals("-1")){
                    selectAmount(8);
                    salePriceView.setText(String.format("¥%s", prices.get(selectedIndex)));
                }else {
                    salePriceView.setText(getString(R.string.text_not_money));
                    salePriceView.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
                    selectAmount(10);
                }
                break;
            // Any other view that uses this listener falls through with no change.
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_recharge_phone, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Stores each view of the inflated layout in its field and attaches the listeners: the watcher
     * on the number field, the contact picker on the address-book icon, this fragment on the eight
     * face-value buttons and the submit listener on the commit button.
     */
    private void bindViews(View view) {
        phoneNumberEdit = (EditText)view.findViewById(R.id.edtPhoneNumberForRecharge);
        phoneNumberEdit.addTextChangedListener(phoneTextWatcher);
        phoneAreaView = (TextView)view.findViewById(R.id.tvPhoneAreaForRecharge);
        ImageView addressBookImageView = (ImageView)view.findViewById(R.id.ivAddressBookForRecharge);
        addressBookImageView.setOnClickListener(addressBookClickListener);
        tenButton = (Button)view.findViewById(R.id.bntTenForRecharge);
        tenButton.setOnClickListener(this);
        twentyButton = (Button)view.findViewById(R.id.bntTwentyForRecharge);
        twentyButton.setOnClickListener(this);
        thirtyButton = (Button)view.findViewById(R.id.bntThirtyForRecharge);
        thirtyButton.setOnClickListener(this);
        fiftyButton = (Button)view.findViewById(R.id.bntFiftyForRecharge);
        fiftyButton.setOnClickListener(this);
        hundredButton = (Button)view.findViewById(R.id.bntHundredForRecharge);
        hundredButton.setOnClickListener(this);
        twoHundredButton = (Button)view.findViewById(R.id.bntTwoHundredForRecharge);
        twoHundredButton.setOnClickListener(this);
        thirtyHundredButton = (Button)view.findViewById(R.id.bntThirtyHundredForRecharge);
        thirtyHundredButton.setOnClickListener(this);
        fiftyHundredButton = (Button)view.findViewById(R.id.bntFiftyHundredForRecharge);
        fiftyHundredButton.setOnClickListener(this);
        salePriceView = (TextView)view.findViewById(R.id.tvSalePriceForRecharge);
        commitButton = (Button)view.findViewById(R.id.btnCommitForRecharge);
        commitButton.setOnClickListener(commitClickListener);
        // Commit starts disabled; only selectAmount with a real face value, or the wrong-length
        // branch of the submit listener, makes it clickable.
        commitButton.setClickable(false);
    }

    /**
     * Applies a selection code: 1 to 8 pick the face values 10, 20, 30, 50, 100, 200, 300 and 500,
     * and 10 clears the choice and sets selectedAmount to "0". Each branch gives only the chosen
     * button the highlighted drawable and red text and resets the other seven to the plain
     * drawable and grey text. Any other code changes no button and leaves selectedAmount as it
     * was, but the commit check at the end still runs.
     */
    private void selectAmount(int i) {

        if (i == 1){ //选中 1
            selectedAmount = "10";

            tenButton.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
            tenButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money_click);
            twentyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twentyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            hundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            hundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twoHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twoHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            thirtyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
        }else if (i == 2){ //选中 2
            selectedAmount = "20";
            tenButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            tenButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twentyButton.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
            twentyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money_click);
            thirtyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            hundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            hundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twoHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twoHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            thirtyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
        }else if (i == 3){ //选中 3
            selectedAmount = "30";
            tenButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            tenButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twentyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twentyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money_click);
            thirtyButton.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
            fiftyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            hundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            hundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twoHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twoHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            thirtyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
        }else if (i == 4){ //选中 4
            selectedAmount = "50";
            tenButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            tenButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twentyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twentyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money_click);
            fiftyButton.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
            hundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            hundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twoHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twoHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            thirtyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
        }else if (i == 5){ //选中 5
            selectedAmount = "100";
            tenButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            tenButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twentyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twentyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            hundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money_click);
            hundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
            twoHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twoHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            thirtyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
        }else if (i == 6){ //选中 6
            selectedAmount = "200";
            tenButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            tenButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twentyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twentyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            hundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            hundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twoHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money_click);
            twoHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
            thirtyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
        }else if (i == 7){ //选中 7
            selectedAmount = "300";
            tenButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            tenButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twentyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twentyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            hundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            hundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twoHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twoHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            thirtyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money_click);
            thirtyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
            fiftyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
        }else if (i == 8){ //选中 8
            selectedAmount = "500";
            tenButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            tenButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twentyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twentyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            hundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            hundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twoHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twoHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            thirtyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money_click);
            fiftyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
        }else if (i == 10){ //没选中
            selectedAmount = "0";
            tenButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            tenButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twentyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twentyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            hundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            hundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            twoHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            twoHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            thirtyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            thirtyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
            fiftyHundredButton.setBackgroundResource(R.drawable.self_button_bg_recharge_phone_money);
            fiftyHundredButton.setTextColor(ContextCompat.getColor(mContext, R.color.self_text_gray_layout_deep));
        }

        // The commit button follows selectedAmount: red and clickable for a real face value, grey
        // and not clickable for "0".
        if (!selectedAmount.equals("0")){
            commitButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ant_buy_red));
            commitButton.setClickable(true);
        }else {
            commitButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.radioButton_text));
            commitButton.setClickable(false);
        }
    }

    /**
     * Fetches the carrier and the eight sale prices for an 11-character number, showing a loading
     * HUD until a callback arrives.
     */
    private void loadPrices(String phoneNumber){
        final Dialog loadingDialog = SystemUtil.showHUD(mContext, null, getString(R.string.dialog_toast));
        // Both callbacks dismiss the HUD first if it is still showing.
        ApiMobileRecharge.getMobileAreaPercent(mContext, phoneNumber, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object parentTag) {
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // The list is rebuilt on each response, so prices from an earlier number never mix
                // with the new ones.
                prices.clear();
                salePriceView.setText(R.string.defaulPrice);
                // In this callback parentTag carries the parsed JSON response body.
                JSONObject response = (JSONObject)parentTag;

                try {
                    // optString returns an empty string instead of throwing when "carrier" is
                    // absent, so the area label is then blanked.
                    String areaName = response.optString("carrier");
                    phoneAreaView.setText(areaName);

                    // getJSONObject throws when "price" is missing or not an object; the catch
                    // then leaves prices empty, so onClick and the submit listener ignore taps.
                    JSONObject priceObject = response.getJSONObject("price");

                    // Keys are read in ascending face-value order so each list position matches
                    // button slots 0 to 7.
                    if (priceObject.has("10")){
                        prices.add(priceObject.getString("10"));
                    }

                    if (priceObject.has("20")){
                        prices.add(priceObject.getString("20"));
                    }

                    if (priceObject.has("30")){
                        prices.add(priceObject.getString("30"));
                    }

                    if (priceObject.has("50")){
                        prices.add(priceObject.getString("50"));
                    }

                    if (priceObject.has("100")){
                        prices.add(priceObject.getString("100"));
                    }

                    if (priceObject.has("200")){
                        prices.add(priceObject.getString("200"));
                    }

                    if (priceObject.has("300")){
                        prices.add(priceObject.getString("300"));
                    }

                    if (priceObject.has("500")){
                        prices.add(priceObject.getString("500"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Object tag, Object parentTag) {
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }

                // The "message" field of the error body, if a body came back, becomes the dialog
                // text; with no body it stays null.
                String errorString = null;
                if (parentTag != null) {
                    errorString = ((JSONObject)parentTag).optString("message");
                }
                // No dialog is shown once the fragment is no longer attached to an activity.
                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errorString);

            }
        });

    }

    /**
     * Creates a recharge order for the number and face value (aplitude), passing 0 as the fourth
     * argument, and hands a complete order on to OrderPayActivity.
     */
    private void submitRecharge(String phoneNumber, String aplitude){

        // The progress dialog stays up until one of the two callbacks dismisses it.
        final Dialog progress = SystemUtil.showMtrlProgress(mContext, null, getString(R.string.dialog_toast));
        ApiMobileRecharge.createRecharge(mContext, phoneNumber, aplitude, 0, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object parentTag) {
                if (progress != null && progress.isShowing()){
                    progress.dismiss();
                }

                // Only a non-null, non-empty JSON body is inspected; otherwise the callback does
                // nothing more.
                if (parentTag != null){
                    JSONObject response = (JSONObject)parentTag;
                    if (response.length() > 0){
                        String orderID = "";
                        String forMoney = "";
                        String payString = "";
                        try {
                            if (response.has("order_id")){
                                orderID = response.getString("order_id");
                            }

                            if (response.has("final_amount")){
                                forMoney = response.getString("final_amount");
                            }

                            if (response.has("pay_url")){
                                payString = response.getString("pay_url");
                            }

                            // The order id, final amount and pay URL must all be present and
                            // non-empty. The pay URL is only checked here, while the order id and
                            // amount travel as the OrderID and PayForMoney extras with
                            // PhoneRecharge set to true.
                            if (!orderID.equals("") && !forMoney.equals("") && !payString.equals("")){
                                Intent intent = new Intent();
                                intent.setClass(mContext, OrderPayActivity.class);
                                intent.putExtra("OrderID", orderID);
                                intent.putExtra("PayForMoney", forMoney);
                                intent.putExtra("PhoneRecharge", true);
                                startActivity(intent);
                                // Finishing the host activity removes it, so going back from the
                                // payment screen does not land on this form.
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }

            }

            @Override
            public void onFailure(Object tag, Object parentTag) {
                if (progress != null && progress.isShowing()){
                    progress.dismiss();
                }
                // Builds the error text the same way as the price lookup failure path.
                String errorString = null;
                if (parentTag != null) {
                    errorString = ((JSONObject)parentTag).optString("message");
                }

                // Made clickable again before the attachment check, so the form can be submitted
                // once more after a failed request.
                commitButton.setClickable(true);

                if (getActivity() == null) return;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errorString);
            }
        });

    }

}
