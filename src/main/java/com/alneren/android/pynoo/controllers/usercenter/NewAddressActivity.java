/*
 * Runs a screen that adds a new address or edits an existing one. The activity only hosts a
 * fragment, and the fragment does all the work. The fragment reads the "isNew" and "address"
 * intent extras and fills the form. It opens a location picker (request 1057) and a contact picker
 * (PICK_CONTACT) and merges what they return into the fields. It also accepts a whole address
 * under request 1058. The save menu item sends either an add or an edit call through
 * ApiUserCenter. On success the activity finishes with RESULT_OK.
 */
package com.alneren.android.pynoo.controllers.usercenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.usercenter.local.LocationActivity;
import com.alneren.android.pynoo.models.Address;
import com.alneren.android.pynoo.service.ApiUserCenter;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.StringUtil;
import com.alneren.android.pynoo.utils.SystemUtil;

/**
 * Container activity; the intent extras are read by the fragment, not here.
 */
public class NewAddressActivity extends YCBaseFragmentActivity
{


    /**
     * Left empty because NewAddressFragment reads everything it needs straight from
     * getActivity().getIntent().
     */
    @Override
    protected void bindParam(Bundle savedInstanceState)
    {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);

        // On recreation the fragment manager restores the existing fragment, so adding again would
        // stack a second copy in R.id.container.
        if (savedInstanceState == null) //首次创建时添加fragment
        {
            NewAddressFragment fragment = new NewAddressFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }


    /**
     * Form fragment; state lives in the fields below between onCreateView, onActivityResult and
     * saveAddress.
     */
    public static class NewAddressFragment extends YCBaseFragment
    {

        private EditText nameInput;
        private EditText phoneInput;
        private TextView locationView;
        private EditText addressInput;
        /**
         * Address being edited; on save it is replaced by the object held in locationView's tag
         * when one is set.
         */
        private Address address;
        private boolean isNewAddress; // 是否是新地址，默认false
        /**
         * Id captured once from the incoming address, so the edit call keeps it even after address
         * is swapped for a picked object.
         */
        private String addressId;

        private ImageView contactButton;
        /**
         * Kept apart from 1057 and 1058 so onActivityResult can tell the three results apart.
         */
        public final int PICK_CONTACT = 2; // 选择联系人的请求码，其值为2
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            super.onCreateOptionsMenu(menu, inflater);

            // Uses the activity's menu inflater rather than the one passed in; the
            // R.menu.new_address item drives onOptionsItemSelected.
            getActivity().getMenuInflater().inflate(R.menu.new_address, menu);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.fragment_new_address, container, false);

            NewAddressActivity activity = (NewAddressActivity)this.getActivity();
            // If either the intent or the action bar is missing, isNewAddress keeps its false
            // default, no address is loaded and no options menu is enabled.
            if (getActivity().getIntent() != null && activity.getSupportActionBar() != null)
            {
                //设置actionbar
                isNewAddress = getActivity().getIntent().getBooleanExtra("isNew", false);

                ((NewAddressActivity)getActivity()).getSupportActionBar().setTitle(isNewAddress ? getString(R.string.text_add_address) : getString(R.string.text_modify_address1));

                // Without this the fragment never receives onCreateOptionsMenu or
                // onOptionsItemSelected, so the save item would not appear.
                this.setHasOptionsMenu(true);

                ((NewAddressActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                //编辑地址
                if (!isNewAddress)
                {
                    // A missing "address" extra leaves both address and addressId null.
                    this.address = (Address)getActivity().getIntent().getSerializableExtra("address");
                    if (this.address != null)
                    {
                        addressId = this.address.getAddr_id();
                    }
                }
            }


            this.nameInput = (EditText)rootView.findViewById(R.id.edName);
            this.phoneInput = (EditText)rootView.findViewById(R.id.edPhnoe);
            this.locationView = (TextView)rootView.findViewById(R.id.edPCA);
            this.addressInput = (EditText)rootView.findViewById(R.id.edAddress);

            //添加地址时的电话簿
            contactButton = (ImageView) rootView.findViewById(R.id.ivAddressBookForAddress);
            // contactClickListener is a field initialiser, so it already exists by the time
            // onCreateView runs.
            contactButton.setOnClickListener(contactClickListener);

            // Acts as a button: a press opens LocationActivity with "isAddress" true under request
            // code 1057.
            locationView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        Intent locationIntent = new Intent(NewAddressFragment.this.mContext, LocationActivity.class);
                        locationIntent.putExtra("isAddress", true);
                        NewAddressFragment.this.startActivityForResult(locationIntent, 1057);
                    }
                    // Returning false leaves the touch unconsumed, so the view still handles the
                    // rest of the gesture itself.
                    return false;
                }
            });

            if (this.address != null) //若是编辑地址，则将详情展示出来
            {
                this.nameInput.setText(this.address.getName());
                this.phoneInput.setText(this.address.getMobile());
                // Region text joins province, city and area with "、", e.g. A, B, C becomes
                // "A、B、C"; the same format is used in onActivityResult.
                this.locationView.setText(this.address.getProv_name() + "、" + this.address.getCity_name() + "、" + this.address.getArea_name());
                this.addressInput.setText(this.address.getAddress());
            }

            return rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);//重写这个函数，录入从电话簿传来的号码

            // A 1058 result replaces the whole address and fills all four fields; the tag makes
            // saveAddress use this object.
            if (requestCode == 1058 && resultCode == Activity.RESULT_OK)
            {
                this.address = (Address) data.getSerializableExtra("address");
                locationView.setTag(address);

                this.nameInput.setText(this.address.getName());
                this.phoneInput.setText(this.address.getMobile());
                this.locationView.setText(this.address.getProv_name() + "、" + this.address.getCity_name() + "、" + this.address.getArea_name());
                this.addressInput.setText(this.address.getAddress());

            }
            else if (requestCode == 1057 && resultCode == Activity.RESULT_OK)
            {
                // A location result changes only the region text and tag; name, phone and detail
                // keep what the user typed.
                Address address1 = (Address) data.getSerializableExtra("address");
                this.locationView.setText(address1.getProv_name() + "、"+ address1.getCity_name() + "、" + address1.getArea_name());
                this.locationView.setTag(address1);
            }
            else if (requestCode ==  PICK_CONTACT && resultCode == Activity.RESULT_OK)
            {
                if (data == null) {
                    return;
                }

                Uri contactData = data.getData();
                // The cursor is managed by the activity; moveToFirst positions it on the picked
                // contact's row before the phone lookup.
                Cursor c =  getActivity().managedQuery(contactData, null, null, null, null);
                c.moveToFirst();

                String number = StringUtil.getContactPhone(c,mContext);

                // A null number from the contact means nothing usable was found, so the user gets
                // a toast and the field is left unchanged.
                if(number == null){
                    SystemUtil.showToast(mContext, R.string.text_input_number_wrong);
                    return;
                }

                // Empty or short numbers are shown as they are, with no prefix stripping, so the
                // substrings below always have at least five characters to read.
                if(number.equals("") || number.length() < 6  ){
                    this.phoneInput.setText(number);
                    return;
                }

                // All four prefixes are read from the same stripped number before any removal, so
                // at most one matches. For example, "+86 138-0000-0000" becomes "+8613800000000",
                // first3 is "+86", and the field gets "13800000000".
                number = number.replace(" ","").replace("-","");
                String first2 = number.substring(0,2);
                String first5 = number.substring(0,5);
                String first3 = number.substring(0,3);
                String first4 = number.substring(0,4);


                if(first2.equals("86")){
                    number = number.substring(2, number.length()).trim();
                }

                if(first5.equals("12593")){
                    number = number.substring(5, number.length()).trim();
                }

                if(first3.equals("+86")){
                    number = number.substring(3, number.length()).trim();
                }

                // For "0086…" the first2 value is "00", so only this branch removes a prefix.
                if(first4.equals("0086")){
                    number = number.substring(4, number.length()).trim();
                }

                this.phoneInput.setText(number.trim());
            }

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            int id = item.getItemId();
            // Returns true so the event is not passed on after the save request starts.
            if (id == R.id.action_save_address)
            {
                //保存地址
                saveAddress(isNewAddress);

                return true;
            }
            else if (id == android.R.id.home)
            {
                //返回
                return true;
            }



            return super.onOptionsItemSelected(item);
        }

        //保存或编辑地址
        private void saveAddress(boolean isNew)
        {
            //检查信息是否完整

            String name = this.nameInput.getText().toString();
            String mobile = this.phoneInput.getText().toString();
            String fullAddress = this.addressInput.getText().toString();
            String prefAddress = this.locationView.getText().toString();

            // Rejected when any of the four fields is empty.
            if (name.equals("") || mobile.equals("") || fullAddress.equals("") || prefAddress.equals(""))
            {
                SystemUtil.showToast(mContext, R.string.InfoIncomplete);
                return;
            }

            // New entries start from an empty Address so the setters below have a target.
            if (address == null)
            {
                address = new Address();
            }

            // A picked location (or 1058 result) wins over the loaded address, so region data
            // comes from the picked object, while name, mobile and detail are always taken from
            // the inputs.
            if(locationView.getTag()!=null){
                address = (Address) locationView.getTag();
            }
            address.setName(name);
            address.setMobile(mobile);

            address.setAddress(fullAddress);

            if (isNew)
            {
                ApiUserCenter.addMemberAddress(mContext, address, new ICHttpManager.HttpServiceRequestCallBack()
                {
                    @Override
                    public void onFailure(Object obj, Object error)
                    {
                        SystemUtil.showFailureDialog(mContext, error);
                    }

                    @Override
                    public void onSuccess(Object obj, Object value)
                    {
                        // The activity may already be gone when the callback arrives, so finishing
                        // is skipped rather than calling methods on null.
                        if (getActivity() != null)
                        {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                });
            }
            else
            {
                // The id is set explicitly because address may now be the tag object rather than
                // the one the id came from.
                address.setAddr_id(addressId);
                ApiUserCenter.editMemberAddress(mContext, address, new ICHttpManager.HttpServiceRequestCallBack()
                {
                    @Override
                    public void onFailure(Object obj, Object error)
                    {
                        SystemUtil.showFailureDialog(mContext, error);
                    }

                    @Override
                    public void onSuccess(Object obj, Object value)
                    {
                        if (getActivity() != null)
                        {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                });
            }
        }

        /**
         * If READ_CONTACTS is already held, the picker opens at once. Otherwise nothing opens
         * here, and onRequestPermissionsResult opens it after a grant with the ASK_CONTACTS
         * ordinal as request code.
         */
        private View.OnClickListener contactClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (SystemUtil.hasPermissionsFromFgm(mContext, NewAddressFragment.this, new String[]{Manifest.permission.READ_CONTACTS}, Constants.RequestCodes.ASK_CONTACTS.ordinal()))
                {
                    String pickContact = "android.intent.action.PICK";
                    Intent getContact = new Intent(pickContact);
                    // Limits the pick to the contacts directory; the chosen entry comes back as a
                    // URI in data.getData().
                    getContact.setType("vnd.android.cursor.dir/contact");
                    startActivityForResult(getContact, PICK_CONTACT);
                }
            }
        };

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
        {
            // An empty results array, as after a cancelled prompt, or a denial returns before both
            // the picker launch and the super call.
            if(grantResults.length == 0 || grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                return;
            }

            // Opens the same picker intent as the click path, so a grant continues the user's
            // original tap.
            if(requestCode == Constants.RequestCodes.ASK_CONTACTS.ordinal()){
                String pickContact = "android.intent.action.PICK";
                Intent getContact = new Intent(pickContact);
                getContact.setType("vnd.android.cursor.dir/contact");
                startActivityForResult(getContact, PICK_CONTACT);
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
