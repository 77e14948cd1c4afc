/*
 * Covers the lead form of CRMActivity under Robolectric with a live Parse backend. An admin fills
 * the new-lead form, trips its checks, picks a salesperson, an address and a gallery photo, then
 * saves and the stored Client is checked. A salesman opens an existing lead's edit form, backs out
 * and in again, adds an interest, changes its status and saves a new city. Fragments and dialog
 * lists are looked up by tag through static helpers that take the activity as an argument, so no
 * state is shared between the tests.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Models.AddressField;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Jobs 19-20: adding a lead (as an admin) and editing one (as a salesman). */
@RunWith(RobolectricTestRunner.class)
public class LeadFormTest {

    @Test
    public void adminAddsLeadWithSalespersonAddressAndPhoto() throws Exception {
        // Camera and storage permissions are granted first so the photo choice can go through to
        // the gallery intent without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The admin account is used because the salesperson field is chosen by hand in this flow.
        TestSupport.logIn("admin@vika.example", "admin1234");
        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        activity.findViewById(R.id.lo_leads).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_LEADS") != null);
        fragment(activity, "FRAGMENT_LEADS").getView().findViewById(R.id.iv_add).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_NEW_LEAD") != null);
        View v = fragment(activity, "FRAGMENT_NEW_LEAD").getView();

        // A bad name and ID number are refused and flagged; so is the missing salesperson.
        String last = "Prueba" + Long.toString(System.currentTimeMillis(), 26).replaceAll("[0-9]", "x");
        // The last name is the time in base 26 (digits 0-9 and letters a-p) with each digit
        // replaced by x; for example 100 is 3m in base 26, which gives xm. The name is unique per
        // run and has no digits, while "J0hn" has a zero and "10ab" has letters.
        text(v, R.id.et_name, "J0hn");
        text(v, R.id.et_lastname, last);
        text(v, R.id.et_mobile, "3001234567");
        text(v, R.id.et_cedula, "10ab");
        v.findViewById(R.id.bt_save).performClick();
        TestSupport.waitUntil(() -> true);
        // getError is non-null only while the field is flagged, so these checks show which fields
        // the save refused.
        assertNotNull(((EditText) v.findViewById(R.id.et_name)).getError());
        assertNotNull(((EditText) v.findViewById(R.id.et_cedula)).getError());
        assertNotNull(((TextView) v.findViewById(R.id.tv_incharge)).getError());
        // No Client with this last name may exist after the refused save.
        assertTrue(ParseQuery.getQuery("Client").whereEqualTo("lastName", last).find().isEmpty());

        // The admin picks the salesperson in charge once the names have arrived.
        TextView inCharge = v.findViewById(R.id.tv_incharge);
        // hasOnClickListeners becomes true once the form sets the tap handler; performClick before
        // that would find no listener.
        TestSupport.waitUntil(inCharge::hasOnClickListeners);
        inCharge.performClick();
        // pick matches the dialog items by their toString, so the salesperson's full name must be
        // spelled exactly as listed.
        pick("Laura Gómez");
        assertEquals("Laura Gómez", inCharge.getText().toString());

        // A second address is refused while the first has no street line.
        LinearLayout addresses = v.findViewById(R.id.lo_address_container);
        // Two taps in a row: the second one finds the first address with an empty street line, so
        // only one address view stays.
        v.findViewById(R.id.lo_new_adress).performClick();
        v.findViewById(R.id.lo_new_adress).performClick();
        assertEquals(1, addresses.getChildCount());
        AddressField address = (AddressField) addresses.getChildAt(0);
        // Fills the street line; the spinner's second choice is stored as tipo "OFICINA", as
        // checked after the save.
        text(address, R.id.et_address1, "Calle 5 # 10-20");
        ((Spinner) address.findViewById(R.id.sp_address)).setSelection(1);

        // A picture from the gallery comes back through CRMActivity to the form.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lead.png");
        // Writes a real 40 by 30 PNG into the cache dir, so the Uri handed back from the gallery
        // points to a readable image.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView photo = v.findViewById(R.id.iv_picture);
        // The wait further down compares by identity, so any new drawable set on the view counts
        // as the loaded photo.
        Object placeholder = photo.getDrawable();
        photo.performClick();
        pick("Galería");
        // The gallery intent is started for a result; receiveResult delivers RESULT_OK with the
        // file's Uri to the activity, which is expected to pass it to the form.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitUntil(() -> photo.getDrawable() != placeholder);

        // Valid values replace the refused ones before saving again.
        text(v, R.id.et_name, "Sofía");
        text(v, R.id.et_cedula, "1098765432");
        v.findViewById(R.id.bt_save).performClick();
        // A successful save opens the lead detail, whose name view shows the first and last name
        // on two lines.
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_LEAD_DETAIL") != null
                && fragment(activity, "FRAGMENT_LEAD_DETAIL").getView() != null
                && ((TextView) fragment(activity, "FRAGMENT_LEAD_DETAIL").getView().findViewById(R.id.tv_lead_name))
                .getText().toString().equals("Sofía\n" + last));

        ParseObject client = ParseQuery.getQuery("Client").whereEqualTo("lastName", last).include("inCharge").getFirst();
        assertEquals("1098765432", client.getString("nationalIdentification"));
        // include("inCharge") fetches the salesperson with the Client, so its name can be read
        // without a second query.
        assertEquals("Laura", client.getParseObject("inCharge").getString("name"));
        // The address is stored as a list of maps with Spanish keys; the first map is the single
        // address entered.
        Map<?, ?> stored = (Map<?, ?>) ((List<?>) client.getList("address")).get(0);
        assertEquals("Calle 5 # 10-20", stored.get("direccionUno"));
        assertEquals("OFICINA", stored.get("tipo"));
        assertNotNull(client.getParseFile("photo"));
    }

    @Test
    public void salesmanEditsLeadAndAddsInterest() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        // Same digit-free time stamp as in the admin test, so this lead's row can be found by
        // name.
        String last = "Editado" + Long.toString(System.currentTimeMillis(), 26).replaceAll("[0-9]", "x");
        Map<String, Object> lead = new HashMap<>();
        lead.put("firstName", "Elena");
        lead.put("lastName", last);
        lead.put("nationalIdentification", "52000111");
        lead.put("mobilePhone", "3105550000");
        lead.put("city", "Medellín");
        // Created through the cloud function with city and ID number, so the edit form has
        // existing values to show.
        String id = ParseCloud.callFunction("vendedorCreateClient", lead);

        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        activity.findViewById(R.id.lo_leads).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_LEADS") != null);
        row(fragment(activity, "FRAGMENT_LEADS").getView().findViewById(R.id.rv_projects), "Elena " + last).performClick();
        // The edit icon's visibility is waited on, not only the fragment, because the tap needs
        // the visible icon.
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_LEAD_DETAIL") != null
                && fragment(activity, "FRAGMENT_LEAD_DETAIL").getView().findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE);
        fragment(activity, "FRAGMENT_LEAD_DETAIL").getView().findViewById(R.id.iv_edit).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_EDIT_LEAD") != null);
        // System back closes only the form: the lead's detail is still there to open it again.
        activity.onBackPressed();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_EDIT_LEAD") == null);
        // The detail fragment must still be in the manager after back, or the edit icon could not
        // be tapped again.
        assertNotNull(fragment(activity, "FRAGMENT_LEAD_DETAIL"));
        fragment(activity, "FRAGMENT_LEAD_DETAIL").getView().findViewById(R.id.iv_edit).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_EDIT_LEAD") != null);
        View v = fragment(activity, "FRAGMENT_EDIT_LEAD").getView();
        assertEquals("Elena", ((EditText) v.findViewById(R.id.et_name)).getText().toString());
        assertEquals("52000111", ((EditText) v.findViewById(R.id.et_cedula)).getText().toString());
        assertEquals("Medellín", ((EditText) v.findViewById(R.id.et_city)).getText().toString());
        // The salesman in charge is the logged-in user, shown by full name.
        assertEquals("Juan Martínez", ((TextView) v.findViewById(R.id.tv_incharge)).getText().toString());

        // New interest: project, then a unit that is not sold.
        v.findViewById(R.id.lo_new_interest).performClick();
        // row(list, name) matches project rows by tv_unit_name.
        row(dialogList(activity, "FRAGMENT_SELECT_PROJECT"), "Torres del Parque").performClick();
        // The first unit row whose sold label is GONE, that is, a unit that is not sold.
        View free = row(dialogList(activity, "FRAGMENT_SELECT_UNIT"),
                r -> r.findViewById(R.id.section_leads_and_units_tv_sold).getVisibility() == View.GONE);
        String unit = ((TextView) free.findViewById(R.id.section_leads_and_units_tv_name)).getText().toString();
        free.performClick();
        RecyclerView interests = v.findViewById(R.id.rv_interests);
        // One adapter item means the new interest was added to the form's list.
        TestSupport.waitUntil(() -> interests.getAdapter().getItemCount() == 1);
        ParseObject interest = ParseQuery.getQuery("ClientInterest").whereEqualTo("client", ParseObject.createWithoutData("Client", id))
                .include("projectUnit").getFirst();
        assertEquals(unit, interest.getParseObject("projectUnit").getString("name"));

        // A status changed on this screen leaves the interest listed, with its new status.
        TestSupport.waitUntil(() -> interests.getChildCount() == 1);
        // The status text before the change; the wait below needs a different text in the same
        // single row.
        String before = ((TextView) interests.getChildAt(0).findViewById(R.id.tv_process_status)).getText().toString();
        interests.getChildAt(0).findViewById(R.id.lo_status).performClick();
        TestSupport.choose(1);
        // The count of 1 both before and after shows that the changed interest stays listed
        // instead of being dropped.
        TestSupport.waitUntil(() -> interests.getAdapter().getItemCount() == 1 && interests.getChildCount() == 1
                && !before.equals(((TextView) interests.getChildAt(0).findViewById(R.id.tv_process_status)).getText().toString()));

        text(v, R.id.et_city, "Envigado");
        // Saving closes the edit form and returns to the lead detail.
        v.findViewById(R.id.bt_save).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_EDIT_LEAD") == null && fragment(activity, "FRAGMENT_LEAD_DETAIL") != null);
        ParseObject client = ParseQuery.getQuery("Client").get(id);
        assertEquals("Envigado", client.getString("city"));
        // The ID number must survive the save unchanged while only the city is edited.
        assertEquals("52000111", client.getString("nationalIdentification"));
    }

    /** The list of the dialog fragment with this tag, once it shows rows. */
    private static RecyclerView dialogList(CRMActivity activity, String tag) {
        // Waits for the fragment's view, because the list is looked up inside it.
        TestSupport.waitUntil(() -> fragment(activity, tag) != null && fragment(activity, tag).getView() != null);
        return fragment(activity, tag).getView().findViewById(R.id.rv_projects);
    }

    /** The row of the list that matches, scrolling down to it as a user would. */
    private static View row(RecyclerView list, Predicate<View> match) {
        // Waits for the first rows, then tries up to 50 pages, each scrolled by half the list's
        // height, before failing.
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        for (int page = 0; page < 50; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (match.test(list.getChildAt(i))) {
                    return list.getChildAt(i);
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            TestSupport.waitUntil(() -> true);
        }
        throw new AssertionError("no such row");
    }

    private static View row(RecyclerView list, String name) {
        return row(list, r -> {
            // Rows whose own id is lo_units show their name in tv_unit_name; others use the
            // section name view. A row without that view does not match.
            TextView text = r.findViewById(r.getId() == R.id.lo_units ? R.id.tv_unit_name : R.id.section_leads_and_units_tv_name);
            return text != null && name.equals(text.getText().toString());
        });
    }

    /** Taps the item with this text in the list dialog on top. */
    private static void pick(String item) {
        // Uses the latest dialog shown, so it must be the list dialog the previous tap opened.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // Clicks by position with no row view, using the position as the item id as well.
                list.performItemClick(null, i, i);
                TestSupport.waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /**
     * Returns null at once when no fragment has the tag; callers wait for it themselves.
     */
    private static Fragment fragment(CRMActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void text(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }
}
