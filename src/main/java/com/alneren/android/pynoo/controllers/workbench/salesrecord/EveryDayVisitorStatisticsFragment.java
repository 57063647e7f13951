/*
 * Draws a filled line chart of visitor counts from a list of [label, value] string pairs passed in
 * a Bundle under "list_visitor"; "visitor_max_value" scales the Y axis and "type" picks the Y-axis
 * title. setArguments only stores these values, and the chart is drawn in onCreateView once
 * chartView exists. getData replaces the values and redraws at once, so it needs the view to exist
 * already. A link in the layout opens EveryDayVisitorActivity with the full list.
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

public class EveryDayVisitorStatisticsFragment extends YCBaseFragment {

    private LineChartView chartView;
    /**
     * Each entry holds a date label at index 0 and a numeric string at index 1; Float.parseFloat
     * parses the number, so a non-numeric value throws.
     */
    private ArrayList<String[]> visitorList = new ArrayList<>();
    /**
     * Number of entries; a count of 30 or 31 switches the X labels to the day-only form.
     */
    private int visitorCount = 0;
    private int maxValue = 0;
    /**
     * The default "1" selects the week title; any code outside 1 to 4 leaves the Y axis unnamed.
     */
    private String chartType = "1";//2:月回访  3:最近半年回访 4:年度回访

    public EveryDayVisitorStatisticsFragment() {
        // Required empty public constructor
    }

    /**
     * Rebuilds the whole chart from the current fields on each call: one line with a point per
     * entry, X labels cut from the entry labels, Y labels scaled from maxValue, and a viewport
     * padded above the top label.
     */
    private void drawChart() {
        List<PointValue> mPointValues = new ArrayList<>();
        List<Line> mCurrentlines = new ArrayList<>();
        List<AxisValue> mAxisXValues = new ArrayList<>();

        for (int i = 0; i < visitorList.size(); i++) {
            mPointValues.add(new PointValue(i, Float.parseFloat(visitorList.get(i)[1])));//设置点的属性
            // For a label shaped like yyyy-MM-dd, a month's worth of points keeps only the day
            // (substring from 8) and other ranges keep month and day (substring from 5); labels
            // too short for the cut get no X-axis value.
            if (visitorCount == 30 || visitorCount == 31) {
                if (visitorList.get(i)[0].length() > 8)
                    mAxisXValues.add(new AxisValue(i, visitorList.get(i)[0].substring(8).toCharArray()));

            } else {
                if (visitorList.get(i)[0].length() > 5)
                    mAxisXValues.add(new AxisValue(i, visitorList.get(i)[0].substring(5).toCharArray()));

            }
        }
        new Line(mPointValues);
        Line mCurrentLine = new Line(mPointValues);

        mCurrentLine.setColor(getResources().getColor(R.color.self_linear_visitor_blue));
        mCurrentLine.setHasPoints(false); //隐藏折点

        mCurrentLine.setFilled(true);
        mCurrentLine.setStrokeWidth(1);
        mCurrentlines.add(mCurrentLine);
        LineChartData data = new LineChartData(mCurrentlines);
        Axis axisX = new Axis(mAxisXValues).setHasLines(true).setTextColor(Color.BLACK);
        data.setAxisXBottom(axisX);

        List<AxisValue> mAxisYLeftValues = new ArrayList<>();
        int maxY = 5;
        int intervalY;
        // Small maxima use fixed labels 1 to 5; otherwise Utils.getMaximum picks the top value and
        // five evenly spaced labels are built from it, so a top of 50 gives 10, 20, 30, 40, 50.
        if (maxValue <= 5) {
            for (int i = 1; i <= 5; i++) {
                mAxisYLeftValues.add(new AxisValue(i, String.valueOf(i).toCharArray()));//Y轴坐标值
            }
        } else {
            maxY = Utils.getMaximum(maxValue);
            intervalY = maxY / 5;
            for (int i = intervalY; i <= maxY; i += intervalY) {
                mAxisYLeftValues.add(new AxisValue(i, String.valueOf(i).toCharArray()));//Y轴坐标值
            }

        }
        String yName;

        if (chartType.equals("1"))
            yName = getString(R.string.text_week_every_day_visitor);
        else if (chartType.equals("4"))
            yName = getString(R.string.text_year_every_day_visitor);
        else if (chartType.equals("3"))
            yName = getString(R.string.text_half_a_year_every_day_visitor);
        else if (chartType.equals("2"))
            yName = getString(R.string.text_month_every_day_visitor);
        else
            yName = "";

        // intervalY is reused as headroom above maxY, sized by the number of digits: maxY 5 gives
        // a top of 6, 80 gives 90, 300 gives 400, and four or more digits add 1000.
        int length = String.valueOf(maxY + "").length();
        if (length == 1 || length == 2)
            if (maxY > 50) {
                intervalY = 10;
            } else {
                intervalY = 1;
            }
        else if (length == 3) {
            intervalY = 100;
        } else {
            intervalY = 1000;
        }

        Axis axisY = new Axis(mAxisYLeftValues).setName(yName).setHasLines(true).setMaxLabelChars(4)
                .setTextColor(Color.BLACK);

        data.setAxisYLeft(axisY);

        chartView.setLineChartData(data);
        //设置折线图图表视图区域行为管理
        Viewport v = chartView.getMaximumViewport();
        // The right edge is widened by 0.3 past the last point and the bottom is pinned at 0;
        // setting the same viewport as current shows the whole chart unzoomed.
        v.set(v.left, maxY + intervalY, v.right + Float.parseFloat("0.3"), 0);
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
    }

    /**
     * Replaces the data and redraws immediately; calling it before onCreateView would reach a null
     * chartView.
     */
    public void getData(Bundle bundle) {
        if (visitorList != null) {
            visitorList.clear();
        }
        visitorList = (ArrayList<String[]>) bundle.getSerializable("list_visitor");

        chartType = bundle.getString("type");

        maxValue = bundle.getInt("visitor_max_value");//获取图表最大值

        visitorCount = visitorList.size();

        drawChart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout
                .fragment_every_day_vistitor_statistics, container, false);
        chartView = (LineChartView) contentView.findViewById(R.id.lvForEveryDay);

        //查看所有访客
        contentView.findViewById(R.id.tvCheckAllGuest).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EveryDayVisitorActivity.class);
                startActivity(intent);
            }
        });
        // Draws with whatever setArguments stored; with no arguments, the empty default list gives
        // an empty chart with Y labels 1 to 5.
        drawChart();
        return contentView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);


        if (visitorList != null) {
            visitorList.clear();
        }

        visitorList = (ArrayList<String[]>) bundle.getSerializable("list_visitor");

        maxValue = bundle.getInt("visitor_max_value");

        chartType = bundle.getString("type");

        visitorCount = visitorList.size();
    }

}
