/*
 * Shows a grid of workbench order counters whose cells come from a bundled JSON file and whose
 * numbers come from a server summary request. onCreateView parses the file into summaryItems,
 * shows the grid with the file's values, then calls fetchSummary. On success the callback writes a
 * "number" into each item by matching its "sn" key, sends message and coupon badges to the hosting
 * tab activity, and refreshes the adapter. The adapter reads summaryItems and the callback changes
 * it in place. Tapping a cell maps its shown title back to an order type and opens the matching
 * list screen.
 */
package com.alneren.android.pynoo.controllers.workbench.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alneren.android.pynoo.PynooApplication;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.MainTabActivity;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.controllers.workbench.orders.OrderChainListActivity;
import com.alneren.android.pynoo.controllers.workbench.orders.OrderListActivity;
import com.alneren.android.pynoo.controllers.workbench.refund.RefundListActivity;
import com.alneren.android.pynoo.service.ApiOrderRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.FileUtil;
import com.alneren.android.pynoo.utils.LogTagFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBSummaryFragment extends YCBaseFragment {
    public static String TAG = LogTagFactory.tagName(WBSummaryFragment.class);

    /**
     * Parsed in onCreateView; the fetch callback adds "number" values to its objects, and the
     * adapter reads them on each redraw.
     */
    JSONArray summaryItems; // summary items, read from json file
    GridView gridView;
    SummaryAdapter adapter;
    /**
     * Starts as "0" and is replaced by the server's "message" value after each successful fetch.
     */
    public String message_count = "0";

    /**
     * Calls the callback at once with the current value, so the caller gets the last fetched
     * count, or "0" before any fetch succeeds.
     */
    public void getString(Callback callback) {
        callback.getString(message_count);
    }

    public interface Callback {
        void getString(String s);
    }

    // refreshGrid
    private void refreshGrid() {
        // The first call creates and attaches the adapter; later calls only notify it, so the grid
        // re-reads summaryItems.
        if(null == adapter) {
            adapter = new SummaryAdapter();
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void fetchSummary() {
        // The callback below needs an attached activity for string resources and the application
        // object, so nothing is requested while detached.
        if(getActivity()==null) {
            return;
        }
        ApiOrderRequest.getWorkbenchSummary(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object tag, Object response) {
                JSONArray array = (JSONArray)response;
                // Only the first object of the response array is used.
                JSONObject summary = array.optJSONObject(0);

                // Checked again because the response can arrive after the fragment has been
                // detached.
                if(null == summary || getActivity() == null) {
                    return;
                }

                try {
                    // set badges
                    HashMap<String, String> badgeItems = new HashMap<String, String>();

                    // message
                    if(summary.has("message")) {
                        message_count = summary.optString("message");
                        // Badge keys are the tab titles from string resources, here the message
                        // tab and the user center tab.
                        badgeItems.put(getString(R.string.message), message_count);
                    }

                    // coupon
                    if(summary.has("new_coupon_count")) {
                        String couponStr = summary.optString("new_coupon_count");
                        // The coupon count is also kept on the application object.
                        badgeItems.put(getString(R.string.user_center), couponStr);
                        ((PynooApplication)getActivity().getApplication()).mNew_coupon_count = couponStr;
                    }

                    // set badge
                    ((MainTabActivity)mContext).setTabBadge(badgeItems);

                    // set value
                    for(int i=0; i<summaryItems.length(); i++) {
                        // Each cell's "sn" selects a summary key: "chain" reads
                        // "share_chain_order", "unpay" reads "pay", and the others read a key with
                        // the same name. A missing key gives "", which the adapter shows as "0".
                        JSONObject item = summaryItems.optJSONObject(i);
                        if(item != null) {
                            if(item.optString("sn").equals("chain")) {
                                item.put("number", summary.optString("share_chain_order"));
                                // The item was already changed by put, so this stores the same
                                // object back at the same index.
                                summaryItems.put(i, item);
                            } else if(item.optString("sn").equals("unpay")) {
                                item.put("number", summary.optString("pay"));
                                summaryItems.put(i, item);
                            } else if(item.optString("sn").equals("willship")) {
                                item.put("number", summary.optString("willship"));
                                summaryItems.put(i, item);
                            } else if(item.optString("sn").equals("shipping")) {
                                item.put("number", summary.optString("shipping"));
                                summaryItems.put(i, item);
                            } else if(item.optString("sn").equals("finish")) {
                                item.put("number", summary.optString("finish"));
                                summaryItems.put(i, item);
                            } else if(item.optString("sn").equals("refund")) {
                                item.put("number", summary.optString("refund"));
                                summaryItems.put(i, item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException stops the remaining updates, but the refresh below still
                    // runs, so the values set so far are shown.
                    e.printStackTrace();
                }

                // refresh
                if(null == adapter) {
                    // Same create-or-notify step as refreshGrid.
                    adapter = new SummaryAdapter();
                    gridView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object tag, Object errorInfo) {
                Log.e(TAG, "fetch summary failed");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // json string
        String jsonStr = FileUtil.readJsonString(mContext, "workbench_summary.json");

        // str to json
        try {
            // If parsing fails, summaryItems keeps its previous value, which is null on the first
            // creation.
            summaryItems = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // root view
        View rootView = inflater.inflate(R.layout.fragment_wbsummary, container, false);
        // grid view
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        // The grid is filled from the file first, before the server responds.
        refreshGrid();

        // The server counts arrive asynchronously and update the grid through the callback.
        fetchSummary();
        
        
        // swallow move events so the grid does not scroll
        gridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				// Consuming only move events stops drag scrolling, while down and up events still
				// pass through, so item clicks keep working.
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					return true;
				}
				return false;
			}
		});
        
        // action
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The holder is the tag set in getView, so the title read here is exactly what the
                // cell displays.
                SummaryAdapter.ViewHolder holder = (SummaryAdapter.ViewHolder) view.getTag();
                String title = holder.titleView.getText().toString();

                // compare title
                String type = "";
                String typeName = "";
                // Cells are matched by their shown text, so titles in workbench_summary.json must
                // equal these string resources. For example, a cell titled with str_willship opens
                // OrderListActivity with type "3".
                if(title.equals(getString(R.string.str_chain))) {
                    typeName = getString(R.string.str_chain);
                    type = "1";
                } else if(title.equals(getString(R.string.str_unpay))) {
                    typeName = getString(R.string.str_unpay);
                    type = "2";
                } else if(title.equals(getString(R.string.str_willship))) {
                    typeName = getString(R.string.str_willship);
                    type = "3";
                } else if(title.equals(getString(R.string.str_shipping))) {
                    typeName = getString(R.string.str_shipping);
                    type = "4";
                } else if(title.equals(getString(R.string.str_finish))) {
                    typeName = getString(R.string.str_finish);
                    type = "5";
                } else if(title.equals(getString(R.string.text_refund_or_back_goods))) {
                    // 退款单
                    Intent intent = new Intent(mContext, RefundListActivity.class);
                    // The refund cell opens its own list screen and returns, so the order branches
                    // below are skipped.
                    startActivityForResult(intent, 0);
                    return;
                }

                // A title that matches nothing leaves both type and typeName empty, so it falls
                // through to OrderListActivity with empty extras.
                if(type.equals("1")) {
                    // order/chain
                    Intent intent = new Intent(mContext, OrderChainListActivity.class);
                    intent.putExtra("title", typeName);
                    startActivityForResult(intent, 0);
                } else {
                    // order/order
                    Intent intent = new Intent(mContext, OrderListActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("title", typeName);
                    startActivityForResult(intent, 0);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class SummaryAdapter extends BaseAdapter {
        public class ViewHolder {
            private TextView titleView;
            private TextView numberView;
            private TextView lineView;
            public ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tvTitle);
                numberView = (TextView) view.findViewById(R.id.tvNumber);
                lineView = (TextView) view.findViewById(R.id.lineForSummary);
            }
        }

        @Override
        public int getCount() {
            // One cell per object in the bundled JSON array.
            return summaryItems.length();
        }

        @Override
        public Object getItem(int i) {
            // The click handler reads the view holder instead of using getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view == null) {
                // A view is inflated only when none is recycled, and its holder is kept in the tag
                // so the child views are looked up only once.
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_workbench_summary, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            JSONObject item = summaryItems.optJSONObject(i);
            holder.titleView.setText(item.optString("title"));
            String number = item.optString("number");
            // optString turns a JSON null into the text "null", which is shown as 0.
            if(number.equals("null")){
            	number = "0";
            }
            // An empty or missing number is also shown as 0.
            if(number != null && !number.equals("")){
            	holder.numberView.setText(number);
            }else{
            	holder.numberView.setText("0");
            }
            

            // Hides the separator on the last two positions; with six items, positions 4 and 5.
            if(i ==  summaryItems.length() - 1||i ==  summaryItems.length()-2) {
                holder.lineView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
