package com.evvivan.vika;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The report ranges: a time_array position picks the days the chart asks for. The stand-in sends
 * a point a day up to 31 days and a point a week beyond, so 3 months give 13 points, 6 months 26.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    @Test
    public void quarterAndHalfYearRanges() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        LineChart units = activity.findViewById(R.id.chart_unidades);
        LineChart contacts = activity.findViewById(R.id.chart_contactos);
        TestSupport.waitUntil(() -> points(units) == 31 && points(contacts) == 31);

        activity.findViewById(R.id.sp_time2).performClick();
        TestSupport.choose(2);
        TestSupport.waitUntil(() -> points(units) == 13);
        assertEquals("3 meses", ((TextView) activity.findViewById(R.id.tv_time2)).getText().toString());

        activity.findViewById(R.id.sp_time3).performClick();
        TestSupport.choose(3);
        TestSupport.waitUntil(() -> points(contacts) == 26);
        assertEquals("6 meses", ((TextView) activity.findViewById(R.id.tv_time3)).getText().toString());
        assertEquals(13, points(units));
    }

    /** The chart's points: its axis labels are dates up to the last one, then plain numbers. */
    private static int points(LineChart chart) {
        int n = 0;
        while (!chart.getXAxis().getLabel(n).equals(String.valueOf((float) n))) {
            n++;
        }
        return n;
    }

}
