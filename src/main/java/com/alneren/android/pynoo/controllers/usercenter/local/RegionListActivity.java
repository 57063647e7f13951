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

/** 选择地区: the area step of the region picker, returning RESULT_OK with the completed "address". */
public class RegionListActivity extends YCBaseFragmentActivity {

    private ListView listView;
    private List<Cities> areas = new ArrayList<>();
    private AreaAdapter adapter;
    private Address address;
    private String cityId;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null) {
            address = (Address) bundle.getSerializable("address");
            cityId = address != null ? address.getCity_id() : bundle.getString("city_id");
        }
        if (address == null) {
            address = new Address();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaction);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.ChooseArea));
        }

        listView = (ListView) findViewById(R.id.lvSchool);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cities area = areas.get(position);
                address.setArea_id(area.getRegion_id());
                address.setArea_name(area.getLocal_name());
                setResult(Activity.RESULT_OK, new Intent().putExtra("address", address));
                finish();
            }
        });

        loadAreas();
    }

    private void loadAreas() {
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        int id = 0;
        try {
            id = Integer.parseInt(cityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        APIPublicRequest.getAreaByID(mContext, id, new ICHttpManager.HttpServiceRequestCallBack() {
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
                areas.clear();
                areas.addAll(list);
                if (adapter == null) {
                    adapter = new AreaAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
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
            ((TextView) convertView.findViewById(R.id.tvListItemLocation)).setText(areas.get(position).getLocal_name());
            return convertView;
        }
    }
}
