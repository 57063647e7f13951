/*
 * Shows order, visitor and transaction-amount charts for a period chosen by four tabs, fetching
 * all three series in one request. onCreate wires the tab views, picks up any chart fragments the
 * fragment manager already holds, then calls bindData. Each tab tap sets dateType and calls
 * bindData again. bindData turns each series into a list of {key, value} string pairs plus its
 * maximum, then either adds a new chart fragment with that bundle or hands the bundle to the
 * existing one through getData. The isLoading flag covers the whole request, so tab taps are
 * ignored until the response or failure arrives.
 */
package com.alneren.android.pynoo.controllers.workbench.salesrecord;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.ApiOrderRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends YCBaseFragmentActivity {

    /**
     * Clickable containers of the four period tabs; initViews gives each one a listener.
     */
    LinearLayout weekLayout;
    LinearLayout monthLayout;
    LinearLayout halfYearLayout;
    LinearLayout yearLayout;

    /**
     * Tab labels; the selected one is drawn in the primary colour and the other three in black.
     */
    TextView weekText;
    TextView monthText;
    TextView halfYearText;
    TextView yearText;

    /**
     * These stay null until the first successful response adds them, unless onCreate finds them
     * already attached; bindData uses null to choose between adding a fragment and calling
     * getData.
     */
    OrderTransactionStatisticsFragment orderStatisticsFragment;
    SalesRecordStatisticsFragment salesRecordStatisticsFragment;
    EveryDayVisitorStatisticsFragment visitorStatisticsFragment;

    /**
     * Period code sent with the request and copied into each chart bundle. The week, month,
     * half-year and year tabs in initViews set "1" to "4"; it starts at "1", matching the week
     * tab.
     */
    private String dateType = "1";
    /**
     * True from the start of bindData until onSuccess or onFailure finishes; the tab listeners
     * return early while it is set, so a tap cannot start a second request.
     */
    private boolean isLoading = false;

    /**
     * Fetches the three chart series for the current dateType and passes them to their fragments.
     * The dialog is held in a final local so each callback dismisses the one this call opened.
     */
    private void bindData() {
        isLoading = true;
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

        ApiOrderRequest.totalChartGet(mContext, dateType, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object statusCode, Object object) {
                // 返回是 JSONObject
                if (object.toString() != null) {
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        // Each element of "order" is a JSON object whose keys map to counts; every
                        // count must parse as an integer.
                        JSONArray array = jsonObject.getJSONArray("order");
                        ArrayList<Object> listData = new ArrayList<>();
                        // 统计各个日期下订单数据获取最大值，用于显示y坐标
                        int maxOrderNum = 0;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject orderObject = (JSONObject) array.get(i);
                            // Each element becomes a {key, value} string array. If an object held
                            // several keys, the array keeps the last one iterated, while every
                            // value still counts toward the maximum.
                            String data[] = new String[2];
                            Iterator<String> iterator = orderObject.keys();
                            while (iterator.hasNext()) {
                                data[0] = iterator.next(); // 获取key
                                data[1] = orderObject.getString(data[0]);
                                // The maximum starts at 0, so an empty array or all-negative
                                // counts give 0. Example: [{"a":"3"},{"b":"7"}] yields pairs {a,3}
                                // and {b,7} and a maximum of 7.
                                if (Integer.parseInt(data[1]) >= maxOrderNum)
                                    maxOrderNum = Integer.parseInt(data[1]);
                            }
                            listData.add(data);
                        }

                        Bundle orderBundle = new Bundle();
                        orderBundle.putSerializable("list_order", listData);
                        orderBundle.putString("title", "订单统计");
                        orderBundle.putString("type", dateType);
                        orderBundle.putInt("order_max_value", maxOrderNum);

                        // On the first result the fragment is created with the bundle as its
                        // arguments and added to its frame. commitAllowingStateLoss lets the
                        // commit go through even if the response arrives after the activity saved
                        // its state. Later results reuse the fragment through getData.
                        if (orderStatisticsFragment == null) {
                            orderStatisticsFragment = new OrderTransactionStatisticsFragment();
                            orderStatisticsFragment.setArguments(orderBundle);
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frame_order_layout, orderStatisticsFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            orderStatisticsFragment.getData(orderBundle);
                        }

                        // Same pass over "visit", feeding the visitor chart in
                        // frame_every_data_layout.
                        JSONArray array1 = jsonObject.getJSONArray("visit");
                        ArrayList<Object> listData1 = new ArrayList<>();
                        // 统计各个日期下访客数据获取最大值，用于显示y坐标
                        int maxVisitorNum = 0;
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject visitObject = (JSONObject) array1.get(j);
                            String data1[] = new String[2];
                            Iterator<String> iterator1 = visitObject.keys();
                            while (iterator1.hasNext()) {
                                data1[0] = iterator1.next();  // 获取key
                                data1[1] = visitObject.getString(data1[0]);
                                if (Integer.parseInt(data1[1]) >= maxVisitorNum)
                                    maxVisitorNum = Integer.parseInt(data1[1]);
                            }
                            listData1.add(data1);
                        }

                        Bundle visitorBundle = new Bundle();
                        visitorBundle.putSerializable("list_visitor", listData1);
                        visitorBundle.putString("title", "访客统计");
                        visitorBundle.putString("type", dateType);
                        visitorBundle.putInt("visitor_max_value", maxVisitorNum);

                        if (visitorStatisticsFragment == null) {
                            visitorStatisticsFragment = new EveryDayVisitorStatisticsFragment();
                            visitorStatisticsFragment.setArguments(visitorBundle);
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frame_every_data_layout, visitorStatisticsFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            visitorStatisticsFragment.getData(visitorBundle);
                        }

                        ArrayList<Object> listData2 = new ArrayList<>();
                        JSONArray array2 = jsonObject.getJSONArray("money");
                        // 统计各个日期下金额数据获取最大值，用于显示y坐标
                        double maxMoneyNum = 0;
                        // Amounts are parsed as doubles, so decimal values are kept, and the
                        // maximum goes into the bundle with putDouble.
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject visitObject = (JSONObject) array2.get(j);
                            String data1[] = new String[2];
                            Iterator<String> iterator1 = visitObject.keys();
                            while (iterator1.hasNext()) {
                                data1[0] = iterator1.next();  // 获取key
                                data1[1] = visitObject.getString(data1[0]);
                                if (Double.parseDouble(data1[1]) >= maxMoneyNum)
                                    maxMoneyNum = Double.parseDouble(data1[1]);
                            }
                            listData2.add(data1);
                        }

                        Bundle moneyBundle = new Bundle();
                        moneyBundle.putSerializable("list_record", listData2);
                        moneyBundle.putString("title", "成交金额统计");
                        moneyBundle.putString("type", dateType);
                        moneyBundle.putDouble("money_max_value", maxMoneyNum);

                        if (salesRecordStatisticsFragment == null) {
                            salesRecordStatisticsFragment = new SalesRecordStatisticsFragment();
                            salesRecordStatisticsFragment.setArguments(moneyBundle);
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frame_money_layout, salesRecordStatisticsFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            salesRecordStatisticsFragment.getData(moneyBundle);
                        }

                    } catch (JSONException e) {
                        // A missing array or a wrong element type stops parsing here. Series
                        // already handed to their fragments stay shown, and the rest keep whatever
                        // they showed before.
                        e.printStackTrace();
                    }

                    // Runs whether or not parsing failed, so the dialog closes and the tabs
                    // unlock.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(Object statusCode, Object object) {
                // Result code 1 reaches any caller that started this activity for a result.
                setResult(1);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                isLoading = false;
                JSONObject errorObject = null;
                String errorMessageString = null;
                // A null error body leaves the message null. Otherwise the server's "message"
                // field is shown under the generic failure title, or an empty string if the field
                // is absent, since optString returns that.
                if (null != object) {
                    errorObject = (JSONObject) object;
                    errorMessageString = errorObject.optString("message");
                }
                // 显示错误对话框
                SystemUtil.showMtrlDialog(mContext
                        , getString(R.string.error_get_message_failed)
                        , errorMessageString);
            }
        });
    }

    @Override
    protected void bindParam(Bundle extraData) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_statistics));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // initViews must run before bindData. The fragment lookups let a recreated activity keep
        // the fragments the manager restored, instead of adding second copies to the same frames.
        initViews();
        orderStatisticsFragment = (OrderTransactionStatisticsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frame_order_layout);
        visitorStatisticsFragment = (EveryDayVisitorStatisticsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frame_every_data_layout);
        salesRecordStatisticsFragment = (SalesRecordStatisticsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frame_money_layout);
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment references once the activity is destroyed.
        salesRecordStatisticsFragment = null;
        visitorStatisticsFragment = null;
        orderStatisticsFragment = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.statistics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The title_select_data item opens SalesRecordMainActivity; other items, such as home-up,
        // go to the superclass.
        if (id == R.id.title_select_data) {
            Intent intent = new Intent();
            intent.setClass(mContext, SalesRecordMainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the four period tabs. Every listener touches all four labels, which works because
     * clicks can only arrive after this method has assigned all of them.
     */
    private void initViews() {
        // 周、月、半年、年统计
        weekText = (TextView) findViewById(R.id.tvWeekForStatistics);
        weekLayout = (LinearLayout) findViewById(R.id.week_id);
        weekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored while a request is pending, leaving the colours and dateType
                // unchanged.
                if (isLoading) {
                    return;
                }

                weekText.setTextColor(getResources().getColor(R.color.colorPrimary));
                monthText.setTextColor(Color.BLACK);
                halfYearText.setTextColor(Color.BLACK);
                yearText.setTextColor(Color.BLACK);
                // The week tab selects period "1" and reloads all three charts.
                dateType = "1";
                bindData();
            }
        });

        monthText = (TextView) findViewById(R.id.tvMonth);
        monthLayout = (LinearLayout) findViewById(R.id.month_id);
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    return;
                }
                monthText.setTextColor(getResources().getColor(R.color.colorPrimary));
                weekText.setTextColor(Color.BLACK);
                halfYearText.setTextColor(Color.BLACK);
                yearText.setTextColor(Color.BLACK);
                // The month tab selects period "2".
                dateType = "2";
                bindData();
            }
        });

        halfYearText = (TextView) findViewById(R.id.tvHalfYear);
        halfYearLayout = (LinearLayout) findViewById(R.id.half_year_id);
        halfYearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    return;
                }
                halfYearText.setTextColor(getResources().getColor(R.color.colorPrimary));
                weekText.setTextColor(Color.BLACK);
                monthText.setTextColor(Color.BLACK);
                yearText.setTextColor(Color.BLACK);
                // The half-year tab selects period "3".
                dateType = "3";
                bindData();
            }
        });

        yearText = (TextView) findViewById(R.id.tvYear);
        yearLayout = (LinearLayout) findViewById(R.id.year_id);
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    return;
                }
                yearText.setTextColor(getResources().getColor(R.color.colorPrimary));
                weekText.setTextColor(Color.BLACK);
                monthText.setTextColor(Color.BLACK);
                halfYearText.setTextColor(Color.BLACK);
                // The year tab selects period "4".
                dateType = "4";
                bindData();
            }
        });
    }
}
