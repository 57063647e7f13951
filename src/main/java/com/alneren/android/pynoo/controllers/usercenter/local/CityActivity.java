/*
 * Lets the user pick a city of a province and passes the choice on. onCreate takes the province id
 * from the address extra or from provinces_id, then loadCities fetches that province's cities into
 * cities and fills the list through setCityAdapter. A tap returns the city name at once with
 * result code 1057 when isWriteBankInfo is set; otherwise it opens RegionListActivity with the
 * updated address or the city id. When that screen returns RESULT_OK for request 1057, its address
 * is handed back to this screen's caller and this one finishes.
 */
package com.alneren.android.pynoo.controllers.usercenter.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Address;
import com.alneren.android.pynoo.models.Cities;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择城市
 */
public class CityActivity extends YCBaseFragmentActivity{
    /**
     * Launching intent, kept so the click listener can check for an address extra.
     */
    private Intent intent;
    /**
     * Address from the caller; a tap writes the chosen city's name and id into this same object
     * before forwarding it.
     */
    private Address address;
    /**
     * Parsed from the city request; the adapter and click listener index into it by position.
     */
    private List<Cities> cities;

    private ListView listView;
    private CityAdapter adapter;
    /**
     * 标志当前是否处于银行信息回填流程
     */
    private boolean isWriteBankInfo;

    private void bindListener(){

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Built before the branch but used only on the two paths that open the region
                // list.
                Intent listIntent=new Intent(mContext,RegionListActivity.class);

                Cities city=cities.get(position);
                if(isWriteBankInfo){
                    Intent data=new Intent();
                    data.putExtra("city",city.getLocal_name());
                    // Here 1057 is a result code for the caller, while the same number below is
                    // the request code for the region list.
                    setResult(1057,data);
                    finish();
                    return;
                }else if(intent.hasExtra("address")){
                    address.setCity_name(city.getLocal_name());
                    address.setCity_id(city.getRegion_id());

                    listIntent.putExtra("address",address);
                }else{
                    // Without an address only the city's region id goes forward.
                    listIntent.putExtra("city_id",city.getRegion_id());
                }

                startActivityForResult(listIntent, 1057);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other outcome, such as the region list closing without RESULT_OK, leaves this screen
        // open.
        if(requestCode == 1057 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK, new Intent().putExtra("address", data.getSerializableExtra("address")));
            finish();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaction);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.ChooseCity));

        }
        // False when the extra is absent, which sends taps on to the region list.
        isWriteBankInfo=getIntent().getBooleanExtra("isWriteBankInfo",false);

        String provinceId;

        listView = (ListView) findViewById(R.id.lvSchool);

        intent = getIntent();

        if(intent.hasExtra("address")){
            address = (Address) intent.getSerializableExtra("address");
            provinceId = address.getProv_id();
        }else{
            provinceId = intent.getStringExtra("provinces_id");
        }


        loadCities(provinceId);

        bindListener();
    }

    @Override
    protected void bindParam(Bundle savedInstanceState) {

    }

    private void loadCities(String proID) {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

        APIPublicRequest.getCityByID(mContext, proID, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object statusCode, Object responseString) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Result code 1 is what the caller receives if this screen is closed after the
                // failure.
                setResult(1);

                String message = responseString != null ? ((JSONObject)responseString).optString("message") : null;
                SystemUtil.showMtrlDialog(mContext,
                        getString(R.string.error_get_message_failed), message);

            }

            @Override
            public void onSuccess(Object statusCode, Object responseData) {
                if( responseData.toString() != null ){

                    // The response text is parsed as a JSON array of Cities, replacing any earlier
                    // list.
                    cities = ICGson.getInstance().fromJson(responseData.toString(), new TypeToken<List<Cities>>(){}.getType());

                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                setCityAdapter();
            }
        });
    }

    /**
     * The adapter is made and attached once; later calls only notify it.
     */
    private void setCityAdapter() {
        if(adapter == null){
            adapter = new CityAdapter();
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cities.size();
        }

        /**
         * getItem and getItemId carry no data; the click listener reads cities by position itself.
         */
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

            ViewHolder holder;

            // Rows are reused: a new view stores its holder as its tag, and a recycled view gets
            // the holder back from there.
            if(convertView == null){
                convertView=LayoutInflater.from(mContext).inflate(R.layout.list_item_location, null);

                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            Cities city = cities.get(position);
            holder.tvLocalName.setText(city.getLocal_name());

            return convertView;
        }

        public class ViewHolder {
            private TextView tvLocalName;

            public ViewHolder(View view) {
                tvLocalName = (TextView) view.findViewById(R.id.tvListItemLocation);
            }
        }
    }
}
