/*
 * Runs GetCompaniesAsync and gathers what it gives its GetCompaniesList listener: names from
 * processList, models from processCompaniesList, and whether processList ran. One test registers a
 * user with a fresh company name, then lists as responders and as companies to compare both forms;
 * the other points the task at a new StandInServer and checks processList never runs.
 */
package net.talrolor.panic.button.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.beanclass.CompaniesModel;
import net.talrolor.panic.button.interfaces.GetCompaniesList;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StandInServer;

/** Company list call. */
public class GetCompaniesAsyncTest extends AppTestBase {

    /**
     * Shared by both fetches; names is cleared between them, and models must stay empty after the
     * first.
     */
    private final List<String> names = new ArrayList<>();
    private final List<CompaniesModel> models = new ArrayList<>();
    private boolean called;

    private void fetch(String baseUrl, String whatToShow) throws Exception {
        GetCompaniesAsync task = new GetCompaniesAsync(app, baseUrl + "/panic-app/get_securiry_companies.php",
                new JSONObject().put("imei", deviceId), whatToShow);
        task.getCompaniesList = new GetCompaniesList() {
            @Override
            public void processCompaniesList(ArrayList<CompaniesModel> companiesModels) {
                models.addAll(companiesModels);
            }

            @Override
            public void processList(ArrayList<String> list) {
                called = true;
                names.addAll(list);
            }
        };
        task.execute();
        // AsyncTask sets FINISHED only after onPostExecute returns, so whatever the task reports
        // there is in place when this wait ends.
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void companyListCall() throws Exception {
        String company = "Guard" + System.nanoTime();
        HashMap<String, String> form = new HashMap<>();
        // nanoTime mod 10^9 gives up to nine digits, unpadded: 12345678901234 gives 678901234, so
        // the number is 05678901234.
        form.put("user_mobile_no", "05" + System.nanoTime() % 1_000_000_000L);
        form.put("user_imei", deviceId);
        form.put("security_company_name", company + " - North");
        new RestApi().getResponseNew(Constants.REGISTRATION_FIRST_URL, form);
        form.put("home_latitude", "-26.2");
        form.put("home_longitude", "28.0");
        form.put("radius", "5");
        form.put("emergency_no", "10111");
        form.put("country_name", "South Africa");
        new RestApi().getResponseNew(Constants.REGISTRATION_SECOND_URL, form);

        fetch(Constants.SERVER, "responders");
        // As responders an entry is the bare company name with no '@'; as companies it is the full
        // name, '@', then the emergency number.
        assertTrue(names.contains(company));
        assertFalse(names.toString().contains("@"));
        assertTrue(models.isEmpty());

        names.clear();
        fetch(Constants.SERVER, "companies");
        assertTrue(names.contains(company + " - North@10111"));
        assertEquals(names.size(), models.size());
    }

    @Test
    public void noCompaniesListenerNotCalled() throws Exception {
        StandInServer empty = StandInServer.start(0);
        try {
            fetch(empty.baseUrl(), "companies");
        } finally {
            empty.stop();
        }
        assertFalse(called);
    }
}
