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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 选择省份: the province step of the region picker, which hands the city or the full address back to its caller. */
public class LocationActivity extends YCBaseFragmentActivity {

    private ListView listView;
    private List<Cities> provinces = new ArrayList<>();
    private ProvinceAdapter adapter;
    private boolean isAddress;
    private boolean isWriteBankInfo;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null) {
            isAddress = bundle.getBoolean("isAddress", false);
            isWriteBankInfo = bundle.getBoolean("isWriteBankInfo", false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaction);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.ChooseProvince));
        }

        listView = (ListView) findViewById(R.id.lvSchool);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cities province = provinces.get(position);
                Intent cityIntent = new Intent(mContext, CityActivity.class);
                cityIntent.putExtra("isWriteBankInfo", isWriteBankInfo);
                if (isAddress) {
                    Address address = new Address();
                    address.setProv_id(province.getRegion_id());
                    address.setProv_name(province.getLocal_name());
                    cityIntent.putExtra("address", address);
                } else {
                    cityIntent.putExtra("provinces_id", province.getRegion_id());
                }
                startActivityForResult(cityIntent, 1057);
            }
        });

        loadProvinces();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city (bank flow, code 1057) or the full address (RESULT_OK) goes on to the caller.
        if (requestCode == 1057 && (resultCode == 1057 || resultCode == Activity.RESULT_OK)) {
            setResult(resultCode, data);
            finish();
        }
    }

    private void loadProvinces() {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIPublicRequest.getProvList(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object statusCode, Object responseString) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                setResult(1);
                String message = responseString != null ? ((JSONObject) responseString).optString("message") : null;
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object statusCode, Object responseData) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                List<Cities> list = ICGson.getInstance().fromJson(responseData.toString(), new TypeToken<List<Cities>>() {
                }.getType());
                provinces.clear();
                provinces.addAll(list);
                if (adapter == null) {
                    adapter = new ProvinceAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public Object getItem(int position) {
            return provinces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_location, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tvListItemLocation)).setText(provinces.get(position).getLocal_name());
            return convertView;
        }
    }
}
