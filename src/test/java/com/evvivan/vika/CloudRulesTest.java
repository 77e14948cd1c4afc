package com.evvivan.vika;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvivan.vika.Connection.CloudServices;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The role picks the cloud function (CloudServices: vendedor* for a salesman, admin* for an admin),
 * and the stand-in answers each caller with its own company's and its own data.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRulesTest {

    @Test
    public void leadsByRoleAndCompany() throws Exception {
        long stamp = System.currentTimeMillis();
        TestSupport.logIn("vendedora@vika.example", "vendedor1234");
        String hers = newClient("Lucía", "Vendedora" + stamp);
        TestSupport.logIn("tutorial.user@demo.example", "tutorial1234");
        String otherCompany = newClient("Óscar", "Tutorial" + stamp);

        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        String leads = leads();
        assertFalse(leads.contains(hers));
        assertFalse(leads.contains(otherCompany));
        try {
            ParseCloud.callFunction("adminClientsByCompany", new HashMap<String, Object>());
            fail("a salesman ran an admin function");
        } catch (ParseException expected) {
        }

        TestSupport.logIn("admin@vika.example", "admin1234");
        leads = leads();
        assertTrue(leads.contains(hers));
        assertFalse(leads.contains(otherCompany));
    }

    @Test
    public void eventsOfTheirSalesmenAndTheCompanyAdmin() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        HashMap<String, Object> note = new HashMap<>();
        note.put("description", "Nota t5 " + System.currentTimeMillis());
        note.put("salesmen", Arrays.asList(ParseUser.getCurrentUser().getObjectId()));
        note.put("eventName", "Evento t5");
        note.put("startTime", "2030-01-15T15:00:00.000Z");
        String id = new org.json.JSONObject((String) ParseCloud.callFunction("createNote", note)).getString("objectId");

        assertTrue(TestSupport.events().contains(id));
        TestSupport.logIn("vendedora@vika.example", "vendedor1234");
        assertFalse(TestSupport.events().contains(id));
        TestSupport.logIn("admin@vika.example", "admin1234");
        assertTrue(TestSupport.events().contains(id));
        TestSupport.logIn("tutorial.user@demo.example", "tutorial1234");
        assertFalse(TestSupport.events().contains(id));
    }

    private static String newClient(String firstName, String lastName) throws ParseException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("nationalIdentification", "1020304050");
        params.put("mobilePhone", "3001234567");
        return ParseCloud.callFunction("vendedorCreateClient", params);
    }

    private static String leads() {
        String[] answer = new String[1];
        CloudServices.getLeads(RuntimeEnvironment.getApplication(), response -> answer[0] = response);
        TestSupport.waitUntil(() -> answer[0] != null);
        return answer[0];
    }
}
