/*
 * Drives the CRM report screen, first as an admin and then as a salesperson: three line charts,
 * the range picker, the top-salespeople ranking, the view of one seller and pull-to-refresh. The
 * charts load asynchronously, so the helpers reach the chart's private data field by reflection.
 * clear sets it to null before an action, and waiting for entries to become non-null proves that
 * the action caused a fresh load. seller finds a ranking row by the name it shows.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Reports (job 14): the screen CRMActivity opens on. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void chartsRangeTopSalespeopleSellerAndRefresh() throws Exception {
        TestSupport.logIn("admin@vika.example", "admin1234");
        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        LineChart sales = activity.findViewById(R.id.chart_ventas);
        LineChart units = activity.findViewById(R.id.chart_unidades);
        LineChart contacts = activity.findViewById(R.id.chart_contactos);
        RecyclerView top = activity.findViewById(R.id.rv_top);
        // Waits for all three charts and the ranking before any check, so later clears are not
        // overwritten by the first load.
        TestSupport.waitUntil(() -> entries(sales) != null && entries(units) != null && entries(contacts) != null
                && top.getAdapter() != null);
        // One point a day over the default month.
        assertTrue(entries(sales).size() >= 30 && entries(sales).size() <= 31);

        // A week chosen for the sales chart: seven daily points.
        activity.findViewById(R.id.sp_time1).performClick();
        // Cleared between opening the picker and choosing, so the next wait sees only the week's
        // data.
        clear(sales);
        TestSupport.choose(0);
        TestSupport.waitUntil(() -> entries(sales) != null);
        assertEquals("1 semana", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        // Accepts 7 or 8 points for the week.
        assertTrue(entries(sales).size() >= 7 && entries(sales).size() <= 8);

        // The company's salespeople ranked; tapping one shows that seller's charts.
        clear(sales);
        clear(contacts);
        // The ranking row shows the name on two lines; the seller header at tv_seller shows it
        // with a space.
        seller(top, "Juan\nMartínez").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seller).getVisibility());
        // The ranking is hidden while one seller's charts are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.cv_top10).getVisibility());
        assertEquals("Juan Martínez", ((TextView) activity.findViewById(R.id.tv_seller)).getText().toString());
        TestSupport.waitUntil(() -> entries(sales) != null && entries(contacts) != null);

        // Back to the company, then a swipe reloads charts and ranking.
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_top10).getVisibility());
        TestSupport.waitUntil(() -> top.getAdapter().getItemCount() > 0);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        clear(units);
        swipe.setRefreshing(true);
        // The refresh listener is private to SwipeRefreshLayout, so it is called by reflection in
        // place of a swipe gesture. Setting refreshing first means the wait below proves the
        // screen turned the spinner off after reloading.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        TestSupport.waitUntil(() -> entries(units) != null && !swipe.isRefreshing());
        // The refresh reloads the default month range.
        assertTrue(entries(units).size() >= 30);

        // A salesman sees the Top 10 too, and a colleague's three charts.
        TestSupport.logIn("vendedora@vika.example", "vendedor1234");
        CRMActivity other = Robolectric.buildActivity(CRMActivity.class).setup().get();
        RecyclerView ranking = other.findViewById(R.id.rv_top);
        TestSupport.waitUntil(() -> ranking.getAdapter() != null && ranking.getChildCount() > 0);
        LineChart[] charts = {other.findViewById(R.id.chart_ventas), other.findViewById(R.id.chart_unidades),
                other.findViewById(R.id.chart_contactos)};
        TestSupport.waitUntil(() -> entries(charts[0]) != null && entries(charts[1]) != null && entries(charts[2]) != null);
        // Cleared only after the first load has finished, so the wait after the tap sees the
        // colleague's data.
        for (LineChart chart : charts) clear(chart);
        seller(ranking, "Juan\nMartínez").performClick();
        TestSupport.waitUntil(() -> entries(charts[0]) != null && entries(charts[1]) != null && entries(charts[2]) != null);
    }

    private static View seller(RecyclerView top, String name) {
        for (int i = 0; i < top.getChildCount(); i++) {
            // Looks only at laid-out rows; a seller scrolled out of view is not found.
            if (((TextView) top.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name)) return top.getChildAt(i);
        }
        throw new AssertionError("no seller " + name);
    }

    private static List<Entry> entries(LineChart chart) {
        // Reads the chart's private data field by reflection; it is null until data is set or
        // after clear.
        LineData data = ReflectionHelpers.getField(chart, "data");
        // Only the first data set is returned, which is the one the tests count.
        return data == null ? null : data.getDataSets().get(0).getEntries();
    }

    private static void clear(LineChart chart) {
        ReflectionHelpers.setField(chart, "data", null);
    }
}
