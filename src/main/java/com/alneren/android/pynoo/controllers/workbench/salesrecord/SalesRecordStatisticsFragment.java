/*
 * Follows the same chart flow as the order statistics, but for sales amounts per day: renderChart
 * builds a filled green line from recordList, and a link opens TransactionMoneyActivity.
 * setArguments stores the "list_record", "money_max_value" and "type" values before the view
 * exists. onCreateView binds chartView and draws. getData replaces the values and redraws, so it
 * needs the view to have been created already. Each record is a String array with the label source
 * at index 0 and the amount string at index 1.
 */
package com.alneren.android.pynoo.controllers.workbench.salesrecord;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;
import com.alneren.android.pynoo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class SalesRecordStatisticsFragment extends YCBaseFragment {

	private LineChartView chartView;
	private LineChartData chartData;

	private ArrayList<String[]> recordList = new ArrayList<>();
	private int dataSize = 0;
	/**
	 * Kept as a double from the bundle but truncated to int before scaling, so 123.9 becomes 123.
	 */
	private double maxMoneyValue = 0;
	private String periodType = "1";

	/**
	 * Needs chartView from onCreateView and an attached fragment for getResources and getString;
	 * it rebuilds chartData from scratch on every call.
	 */
	private void renderChart() {
		List<PointValue> lineValues = new ArrayList<PointValue>();
		List<Line> lines = new ArrayList<Line>();
		List<AxisValue> xLabelValues = new ArrayList<>();
		for (int i = 0; i < recordList.size(); i++) {
			// Amounts go through Float.parseFloat, so a non-numeric string throws and values
			// beyond about seven significant digits lose precision.
			lineValues.add(new PointValue(i, Float.parseFloat(recordList.get(i)[1])));
			// month ranges label the x axis with the day only
			if((dataSize == 30 || dataSize == 31)) {
				// With 30 or 31 records, dropping eight characters leaves the day of a yyyy-MM-dd
				// style label; other counts drop five, leaving month and day. Strings that are too
				// short leave that index unlabeled.
				if(recordList.get(i)[0].length() > 8) {
					xLabelValues.add(new AxisValue(i, recordList.get(i)[0].substring(8).toCharArray()));
				}
			} else {
				if(recordList.get(i)[0].length() > 5) {
					xLabelValues.add(new AxisValue(i, recordList.get(i)[0].substring(5).toCharArray()));
				}
			}
		}

		Line line2 = new Line(lineValues);

		line2 = new Line(lineValues);
		line2.setColor(getResources().getColor(R.color.self_linear_money_green));
		line2.setHasPoints(false);
		line2.setFilled(true);
		line2.setStrokeWidth(1);
		lines.add(line2);

		chartData = new LineChartData(lines);

        Axis axisX = new Axis(xLabelValues);
        axisX.setHasLines(true).setTextColor(Color.BLACK);
        chartData.setAxisXBottom(axisX);

		List<AxisValue> yLabelValues = new ArrayList<>();
		int maxYVal = 1, lMaxYVal = 0;
		// Amounts up to 5, including 0 and fractions such as 4.5, use fixed labels 1 to 5.
		if(maxMoneyValue <= 5) {
			maxYVal = 5;
			yLabelValues.add(new AxisValue(1, "1".toCharArray()));
			yLabelValues.add(new AxisValue(2, "2".toCharArray()));
			yLabelValues.add(new AxisValue(3, "3".toCharArray()));
			yLabelValues.add(new AxisValue(4, "4".toCharArray()));
			yLabelValues.add(new AxisValue(5, "5".toCharArray()));
		} else {
			maxYVal = Utils.getMaximum((int)maxMoneyValue);
			// Labels fall at five equal steps: a maxYVal of 1000 gives 200, 400, 600, 800 and
			// 1000. Integer division drops any remainder, so 13 gives a step of 2 and a last label
			// of 12.
			lMaxYVal = maxYVal / 5;
			for (int y = lMaxYVal; y <= maxYVal; y = y + lMaxYVal) {
				yLabelValues.add(new AxisValue(y, String.valueOf(y).toCharArray()));
			}
		}

		String axisName = "";
		// Picks the y-axis title from the period type; an unmatched type leaves it empty, and a
		// null type throws in the String switch.
		switch (periodType) {
			case "1":
				axisName = getString(R.string.text_week_every_day_order_money);
				break;
			case "2":
				axisName = getString(R.string.text_month_every_day_order_money);
				break;
			case "3":
				axisName = getString(R.string.text_half_a_year_every_day_order_money);
				break;
			case "4":
				axisName = getString(R.string.text_year_every_day_order_money);
				break;
		}
		// headroom above the largest y value, scaled by its number of digits
		int maxDigits = String.valueOf(String.valueOf("") + maxYVal).length();
		int yAxisStart;
		// The threshold here is 50, not 40: maxYVal 50 tops out at 51, 60 at 70, 500 at 600 and
		// 5000 at 6000.
		if(maxDigits == 1 || maxDigits == 2) {
			if(maxYVal > 50) yAxisStart = maxYVal + 10;
			else yAxisStart = maxYVal + 1;
		} else if(maxDigits == 3) {
			yAxisStart = maxYVal + 100;
		} else {
			yAxisStart = maxYVal + 1000;
		}

		Axis axisY = new Axis(yLabelValues).
				setName(axisName).
				setHasLines(true).
				setTextColor(Color.BLACK);
		chartData.setAxisYLeft(axisY);

		chartView.setLineChartData(chartData);

		// The top is the headroom value, the bottom 0, and the right edge is pushed out 0.3. The
		// same viewport becomes both maximum and current, so the chart opens unzoomed.
		Viewport v = chartView.getMaximumViewport();
		v.set(v.left, Float.parseFloat( yAxisStart + "" ), v.right + Float.parseFloat("0.3"), 0);
		chartView.setMaximumViewport(v);
		chartView.setCurrentViewport(v);
	}

	/**
	 * clear() empties the previously held list object before the field points to the new one. A
	 * bundle lacking "list_record" then leaves recordList null, and size() throws.
	 */
	public void getData(Bundle bundle){
		if(recordList != null) recordList.clear();
		recordList = (ArrayList)bundle.getSerializable("list_record");

		bundle.getString("title");
		maxMoneyValue = bundle.getDouble("money_max_value");
		periodType = bundle.getString("type");
		dataSize = recordList.size();

		renderChart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sales_record_statistics, container, false);
		chartView = (LineChartView) view.findViewById(R.id.lvForSalesRecord);
		view.findViewById(R.id.tvCheckAllAmount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TransactionMoneyActivity.class);
				startActivity(intent);
			}
		});
		// Uses whatever setArguments stored; without it, the empty default list gives an empty
		// chart.
		renderChart();
		return view;
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		if(recordList != null) recordList.clear();
		recordList = (ArrayList)bundle.getSerializable("list_record");

		bundle.getString("title");
		maxMoneyValue = bundle.getDouble("money_max_value");
		periodType = bundle.getString("type");
		dataSize = recordList.size();
	}
}
