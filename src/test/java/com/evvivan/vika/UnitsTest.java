/*
 * Drives the CRM screen end to end against Parse data: it logs in, opens the units section,
 * filters projects with the search box, opens a project's units, opens unit A102's detail, and
 * saves a note from there. The test then queries Parse for the saved note. Each step is guarded by
 * TestSupport.waitUntil on a condition, mostly the next fragment being found by its tag in the
 * support FragmentManager. The test relies on stored data: a project named Torres del Parque with
 * a unit A102 of 85 m2 priced 420.000.000 that has interests and activities.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Models.Project;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 21: projects, their units, a unit's detail and a note about the unit. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    @Test
    public void projectsUnitsDetailAndNote() throws Exception {
        TestSupport.logIn("admin@vika.example", "admin1234");
        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        TestSupport.waitUntil(() -> !Project.getListInstance().isEmpty());
        activity.findViewById(R.id.lo_unidades).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_UNITS") != null);
        View projects = fragment(activity, "FRAGMENT_UNITS").getView();
        RecyclerView list = projects.findViewById(R.id.rv_projects);
        SearchView search = projects.findViewById(R.id.et_search);
        // Passing true submits the query rather than only typing it, and a text that matches no
        // project must leave the list with zero rows.
        search.setQuery("sin coincidencias", true);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // Clearing without submitting resets the box before the next search. Exactly one project
        // must then match the lowercase "torres", so the filter matches "Torres del Parque"
        // regardless of case.
        search.setQuery("", false);
        search.setQuery("torres", true);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, "Torres del Parque").performClick();

        // The project's units, each with its area and price.
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_UP_DETAIL") != null);
        RecyclerView units = fragment(activity, "FRAGMENT_UP_DETAIL").getView().findViewById(R.id.rv_projects);
        String areaPrice = ((TextView) row(units, "A102").findViewById(R.id.tv_area_price)).getText().toString();
        // Only the dot-grouped digits are checked after the "85 m2 - " prefix, so the currency
        // symbol and spacing do not matter.
        assertTrue(areaPrice, areaPrice.startsWith("85 m2 - ") && areaPrice.contains("420.000.000"));
        row(units, "A102").performClick();

        // The unit's detail: its interests and activities.
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_UNIT_DETAIL") != null);
        View detail = fragment(activity, "FRAGMENT_UNIT_DETAIL").getView();
        assertEquals("A102", ((TextView) detail.findViewById(R.id.tv_unidad_name)).getText().toString());
        assertEquals("Torres del Parque", ((TextView) detail.findViewById(R.id.tv_project_name)).getText().toString());
        // The detail screen must show exactly the same area-and-price text as the list row.
        assertEquals(areaPrice, ((TextView) detail.findViewById(R.id.tv_unidad_price_area)).getText().toString());
        RecyclerView interests = detail.findViewById(R.id.rv_interests);
        RecyclerView activities = detail.findViewById(R.id.rv_actividades);
        TestSupport.waitUntil(() -> interests.getAdapter() != null && activities.getAdapter() != null);
        // Both lists must be non-empty, which depends on A102 having at least one interest and one
        // activity stored.
        assertTrue(interests.getAdapter().getItemCount() > 0 && activities.getAdapter().getItemCount() > 0);

        // A note about the unit starts with the unit's mention and is stored with it.
        detail.findViewById(R.id.iv_new_note).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_NEW_NOTE") != null);
        View note = fragment(activity, "FRAGMENT_NEW_NOTE").getView();
        EditText text = note.findViewById(R.id.et_description);
        // The note opens prefilled with a mention: the project name with its spaces removed, a
        // comma, then the unit name, with one space on each side. For example, "Torres del Parque"
        // and "A102" give " @TorresdelParque,A102 ".
        assertEquals(" @TorresdelParque,A102 ", text.getText().toString());
        // A timestamped token makes this run's note unique, so the query below finds this note and
        // not one saved by an earlier run.
        String token = "unidad" + System.currentTimeMillis();
        text.append(token);
        note.findViewById(R.id.bt_save).performClick();
        // The note fragment disappearing is what the test takes as the save having finished.
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_NEW_NOTE") == null);
        ParseObject stored = ParseQuery.getQuery("Note").whereContains("description", token).getFirst();
        // getFirst returns whichever ProjectUnit named A102 comes first, so the check assumes that
        // name is unique.
        ParseObject unit = ParseQuery.getQuery("ProjectUnit").whereEqualTo("name", "A102").getFirst();
        // The note's "units" list holds object ids, so the unit is matched by its id rather than
        // by its name.
        assertTrue(stored.getList("units").contains(unit.getObjectId()));
    }

    /**
     * Returns null until a fragment with that tag has been added.
     */
    private static Fragment fragment(CRMActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The row of the list whose name is this text, scrolling down to it as a user would. */
    private static View row(RecyclerView list, String name) {
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        // Fifty half-screen scrolls are the limit before the row is reported missing.
        for (int page = 0; page < 50; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Project rows and unit rows use different name views, so the project-row id is
                // tried first and then the unit-row id.
                TextView text = list.getChildAt(i).findViewById(R.id.section_leads_and_units_tv_name);
                if (text == null) {
                    text = list.getChildAt(i).findViewById(R.id.tv_unit_name);
                }
                if (text != null && name.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            // Scrolling half the list's height keeps consecutive pages overlapping, so no row is
            // skipped between checks.
            list.scrollBy(0, list.getHeight() / 2);
            TestSupport.waitUntil(() -> true);
        }
        throw new AssertionError("no row " + name);
    }
}
