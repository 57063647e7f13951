/*
 * Draws a filled line chart of order counts per day with hellocharts, one point per entry, and
 * links to the full order list. setArguments only stores the bundle's "list_order",
 * "order_max_value" and "type" values. onCreateView binds chartView and then draws. getData stores
 * the values and redraws at once, so it needs the view to exist already. Each entry is a String
 * array with the label source at index 0 and a numeric string at index 1.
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

public class OrderTransactionStatisticsFragment extends YCBaseFragment {

	private LineChartView chartView;
	private LineChartData chartData;

	private ArrayList<String[]> orderList = new ArrayList<>();
	/**
	 * Holds the size of orderList; a size of 30 or 31 switches renderChart to day-only x labels.
	 */
	private int dataSize = 0;
	/**
	 * Largest count taken from the bundle; it picks between the fixed 1 to 5 y scale and the
	 * scaled one.
	 */
	private int orderMaxValue = 0;
	private String periodType = "1";

	/**
	 * Rebuilds chartData from the fields each call. It needs chartView bound by onCreateView and
	 * an attached fragment for getResources and getString.
	 */
	private void renderChart() {
		List<PointValue> lineValues = new ArrayList<PointValue>();
		List<Line> lines = new ArrayList<Line>();
		List<AxisValue> xLabelValues = new ArrayList<>();
		for (int i = 0; i < orderList.size(); i++) {
			// x is the list index and y is the parsed second field; a non-numeric string makes
			// Float.parseFloat throw.
			lineValues.add(new PointValue(i, Float.parseFloat(orderList.get(i)[1])));
			// month ranges label the x axis with the day only
			if((dataSize == 30 || dataSize == 31)) {
				// substring(8) drops eight characters, so a label shaped like yyyy-MM-dd keeps its
				// two-digit day; strings that are too short leave that index unlabeled.
				if(orderList.get(i)[0].length() > 8) {
					xLabelValues.add(new AxisValue(i, orderList.get(i)[0].substring(8).toCharArray()));
				}
			} else {
				// Other ranges drop five characters, which leaves MM-dd from the same shape.
				if(orderList.get(i)[0].length() > 5) {
					xLabelValues.add(new AxisValue(i, orderList.get(i)[0].substring(5).toCharArray()));
				}
			}
		}

		Line line2 = new Line(lineValues);

		line2 = new Line(lineValues);
		line2.setColor(getResources().getColor(R.color.self_linear_order_red));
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
		// Counts of 5 or less get fixed labels 1 to 5, so even a zero maximum still spans a
		// visible axis.
		if(orderMaxValue <= 5) {
			maxYVal = 5;
			yLabelValues.add(new AxisValue(1, "1".toCharArray()));
			yLabelValues.add(new AxisValue(2, "2".toCharArray()));
			yLabelValues.add(new AxisValue(3, "3".toCharArray()));
			yLabelValues.add(new AxisValue(4, "4".toCharArray()));
			yLabelValues.add(new AxisValue(5, "5".toCharArray()));
		} else {
			maxYVal = Utils.getMaximum(orderMaxValue);
			// Labels fall at five equal steps: a maxYVal of 100 gives a step of 20 and labels 20,
			// 40, 60, 80 and 100.
			lMaxYVal = maxYVal / 5;
			for (int y = lMaxYVal; y <= maxYVal; y = y + lMaxYVal) {
				yLabelValues.add(new AxisValue(y, String.valueOf(y).toCharArray()));
			}
		}

		String axisName = "";
		// An unmatched type leaves the axis name empty; a null periodType makes the String switch
		// throw.
		switch (periodType) {
			case "1":
				axisName = getString(R.string.text_week_every_day_order);
				break;
			case "2":
				axisName = getString(R.string.text_month_every_day_order);
				break;
			case "3":
				axisName = getString(R.string.text_half_a_year_every_day_order);
				break;
			case "4":
				axisName = getString(R.string.text_year_every_day_order);
				break;
		}
		// headroom above the largest y value, scaled by its number of digits
		int maxDigits = String.valueOf(String.valueOf("") + maxYVal).length();
		int yAxisStart;
		// Example: maxYVal 5 tops out at 6, 50 at 60 (because it is above 40), 300 at 400 and 2000
		// at 3000.
		if(maxDigits == 1 || maxDigits == 2) {
			if(maxYVal > 40) yAxisStart = maxYVal + 10;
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

		// Viewport.set takes left, top, right, bottom. The top becomes yAxisStart, the bottom 0,
		// and the right edge moves 0.3 past the chart's own maximum.
		Viewport v = chartView.getMaximumViewport();
		v.set(v.left, yAxisStart, v.right + Float.parseFloat("0.3"), 0);
		chartView.setMaximumViewport(v);
		// Setting the same viewport as both maximum and current makes the chart open unzoomed.
		chartView.setCurrentViewport(v);
	}

	/**
	 * A bundle without "list_order" leaves orderList null, and size() then throws.
	 */
	public void getData(Bundle bundle){
		orderList = (ArrayList)bundle.getSerializable("list_order");

		bundle.getString("title");
		orderMaxValue = bundle.getInt("order_max_value");
		periodType = bundle.getString("type");
		dataSize = orderList.size();

		renderChart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_transaction_statistics, container, false);
		chartView = (LineChartView) view.findViewById(R.id.lvForOrderTransaction);
		view.findViewById(R.id.tvCheckAllOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderTransactionListActivity.class);
				startActivity(intent);
			}
		});
		// Draws whatever setArguments stored; if it was never called, the default empty list gives
		// a chart with no points.
		renderChart();
		return view;
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		orderList = (ArrayList)bundle.getSerializable("list_order");

		bundle.getString("title");
		orderMaxValue = bundle.getInt("order_max_value");
		periodType = bundle.getString("type");
		dataSize = orderList.size();
	}
}
