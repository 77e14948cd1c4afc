/*
 * Checks the area-and-price line that LeadsAndUnitsAdapter writes for each unit by binding four
 * units parsed from JSON to a RecyclerView inside a Robolectric activity, then reading each row's
 * text view. The four units cover area and price, area with a zero price, price only, and neither.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvivan.vika.Adapters.LeadsAndUnitsAdapter;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Utilities.Constants;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;
import java.util.Arrays;

/** A project's unit rows (LeadsAndUnitsAdapter in units mode): the area and price line. */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {

    @Test
    public void areaAndPriceText() {
        // Gson's lenient parsing accepts the unquoted keys and single quotes. B2's area already
        // ends in "m2" and its price is 0, B3 has no area, and B4 has neither value.
        Project.ProjectUnit[] units = new Gson().fromJson("[{objectId:'b1',name:'B1',area:'72',price:350000000},"
                + "{objectId:'b2',name:'B2',area:'45 m2',price:0},{objectId:'b3',name:'B3',price:290000000},{objectId:'b4',name:'B4'}]", Project.ProjectUnit[].class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new LeadsAndUnitsAdapter(Arrays.asList(units), activity, new Project()));
        // The exact 1080 by 10000 pixel size leaves room for every row, so all four are laid out
        // as children and getChildAt can reach each one by index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);

        // The expected price uses the same Colombian currency format, so the test holds whatever
        // symbol and separators that locale uses.
        NumberFormat pesos = NumberFormat.getCurrencyInstance(Constants.LOCALE_COLOMBIA);
        assertEquals("72 m2 - " + pesos.format(350000000), text(list, 0));
        // A zero price is left out entirely, and an area that already carries "m2" gets no second
        // unit.
        assertEquals("45 m2", text(list, 1));
        assertEquals(pesos.format(290000000), text(list, 2));
        // With neither area nor price the line is empty, with no separator left over.
        assertEquals("", text(list, 3));
    }

    /**
     * The child index equals the unit's position only because the list is never scrolled.
     */
    private static String text(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_area_price)).getText().toString();
    }
}
