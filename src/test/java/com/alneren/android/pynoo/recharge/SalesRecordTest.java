/*
 * Checks the sales screens against the test server's sales_daily rows. It covers the summary's
 * today and yesterday figures, the three line charts as the period changes between week, month,
 * half year and year, and the three daily lists with paging. day(n) reads the row n places from
 * the end, so day(0) is the newest. Every expected value is taken from those rows rather than
 * written as a fixed number.
 */
package com.alneren.android.pynoo.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.workbench.salesrecord.EveryDayVisitorActivity;
import com.alneren.android.pynoo.controllers.workbench.salesrecord.OrderTransactionListActivity;
import com.alneren.android.pynoo.controllers.workbench.salesrecord.SalesRecordMainActivity;
import com.alneren.android.pynoo.controllers.workbench.salesrecord.StatisticsActivity;
import com.alneren.android.pynoo.controllers.workbench.salesrecord.TransactionMoneyActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sales summary, the sales charts by period and the daily totals lists. */
public class SalesRecordTest extends RechargeAppTest {

    private JsonObject day(int fromEnd) {
        JsonArray days = server.store.list("sales_daily");
        // The rows are oldest first, so with n rows day(0) reads index n-1 and day(1) reads index
        // n-2.
        return days.get(days.size() - 1 - fromEnd).getAsJsonObject();
    }

    @Test
    public void summaryShowsTodayAndYesterdayAndOpensTheDailyLists() {
        login();
        // openLink also asserts that the link's intent filter resolves to this activity.
        SalesRecordMainActivity activity = openLink(SalesRecordMainActivity.class, "VillagePynoo://salesrecordmain");
        // The figures appear only after loading, so the test waits for a non-empty today value
        // first.
        waitFor(() -> text(activity, R.id.tvTodayValueByDailyOrderForWorkBenchToolSalesRecordMain).length() > 0);
        assertEquals(day(0).get("order").getAsString(), text(activity, R.id.tvTodayValueByDailyOrderForWorkBenchToolSalesRecordMain));
        assertEquals(day(1).get("order").getAsString(), text(activity, R.id.tvYestodayValueByDailyOrderForWorkBenchToolSalesRecordMain));
        assertEquals(day(0).get("money").getAsString(), text(activity, R.id.tvTodayValueByDailyAmountForWorkBenchToolSalesRecordMain));
        assertEquals(day(1).get("view").getAsString(), text(activity, R.id.tvYestodayValueByDailyVisitorForWorkBenchToolSalesRecordMain));

        // Tapping the daily amount block opens the money list.
        click(activity, R.id.llDailyAmountForWorkBenchToolSalesRecordMain);
        assertEquals(TransactionMoneyActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    private static LineChartData chart(Activity activity, int id) {
        return ((LineChartView) activity.findViewById(id)).getLineChartData();
    }

    private static int points(Activity activity) {
        LineChartData data = chart(activity, R.id.lvForOrderTransaction);
        // Gives 0 before any line is set, so a wait on the point count never reads a missing line.
        return data.getLines().isEmpty() ? 0 : data.getLines().get(0).getValues().size();
    }

    @Test
    public void chartsFollowTheChosenPeriod() {
        login();
        StatisticsActivity activity = openLink(StatisticsActivity.class, "VillagePynoo://statistics");
        // The null check covers the money chart not yet being in the layout. The default week view
        // has 7 points.
        waitFor(() -> activity.findViewById(R.id.lvForSalesRecord) != null && points(activity) == 7);
        List<AxisValue> days = chart(activity, R.id.lvForOrderTransaction).getAxisXBottom().getValues();
        // Week labels are the date from character 5 on. The newest day is the last point, at index
        // 6.
        assertEquals(day(0).get("date").getAsString().substring(5), new String(days.get(6).getLabelAsChars()));
        assertEquals(7, chart(activity, R.id.lvForEveryDay).getLines().get(0).getValues().size());
        float money = chart(activity, R.id.lvForSalesRecord).getLines().get(0).getValues().get(6).getY();
        // The stored money is a string, so it is parsed and compared as a float within 0.01.
        assertEquals(Float.parseFloat(day(0).get("money").getAsString()), money, 0.01f);
        // The top value of the y axis must reach the largest order count of the seven days, so no
        // point lies above the axis.
        List<AxisValue> yAxis = chart(activity, R.id.lvForOrderTransaction).getAxisYLeft().getValues();
        int maxOrders = 0;
        for (int i = 0; i < 7; i++) {
            maxOrders = Math.max(maxOrders, day(i).get("order").getAsInt());
        }
        assertTrue(yAxis.get(yAxis.size() - 1).getValue() >= maxOrders);

        // Month shows 30 points, with day(0) at index 29 labelled by the date from character 8 on.
        click(activity, R.id.month_id);
        waitFor(() -> points(activity) == 30);
        days = chart(activity, R.id.lvForOrderTransaction).getAxisXBottom().getValues();
        assertEquals(day(0).get("date").getAsString().substring(8), new String(days.get(29).getLabelAsChars()));
        // Half year and year show 6 and 12 points.
        click(activity, R.id.half_year_id);
        waitFor(() -> points(activity) == 6);
        click(activity, R.id.year_id);
        waitFor(() -> points(activity) == 12);

        // Check all guests opens the visitor list; the title menu's select data item returns to
        // the summary.
        click(activity, R.id.tvCheckAllGuest);
        assertEquals(EveryDayVisitorActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.title_select_data);
        assertEquals(SalesRecordMainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    private static RecyclerView rows(Activity activity) {
        // mRecyclerView is the RecyclerView inside the library's wrapper view.
        return ((UltimateRecyclerView) activity.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
    }

    private static int rowCount(Activity activity) {
        RecyclerView.Adapter adapter = rows(activity).getAdapter();
        // Gives -1 before an adapter is set, which tells "not loaded" apart from an empty list.
        return adapter == null ? -1 : ((com.marshalchen.ultimaterecyclerview.UltimateViewAdapter) adapter).getAdapterItemCount();
    }

    @Test
    public void dailyListsPageThroughTheDaysNewestFirst() {
        login();
        Activity orders = Robolectric.buildActivity(OrderTransactionListActivity.class,
                new Intent(context, OrderTransactionListActivity.class)).setup().get();
        // The first page holds 20 days, newest first, and the first row's fields show day(0).
        waitFor(() -> rowCount(orders) == 20);
        assertEquals(day(0).get("date").getAsString(), text(orders, R.id.tvDateForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd));
        assertEquals(day(0).get("order").getAsString(), text(orders, R.id.tvDataForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd));
        // Scrolling far past the end asks for the next page. Idling 600 ms lets delayed work run
        // before the list reaches 40 rows.
        rows(orders).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> rowCount(orders) == 40);

        // The money and visitor lists reuse the same row field ids and show money and view in
        // place of order.
        Activity money = Robolectric.buildActivity(TransactionMoneyActivity.class,
                new Intent(context, TransactionMoneyActivity.class)).setup().get();
        waitFor(() -> rowCount(money) == 20);
        assertEquals(day(0).get("money").getAsString(), text(money, R.id.tvDataForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd));
        Activity visitors = Robolectric.buildActivity(EveryDayVisitorActivity.class,
                new Intent(context, EveryDayVisitorActivity.class)).setup().get();
        waitFor(() -> rowCount(visitors) == 20);
        assertEquals(day(0).get("view").getAsString(), text(visitors, R.id.tvDataForWorkBenchToolSalesRecordDailyOrderListDailyListItemOdd));
    }
}
