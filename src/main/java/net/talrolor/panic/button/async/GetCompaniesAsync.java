/*
 * Fetches the list of companies from the given URL on a background thread and hands the result to
 * a GetCompaniesList callback on the main thread. The constructor encrypts the caller's JSON
 * request into a single token parameter, doInBackground posts it and parses the reply, and
 * onPostExecute delivers what was collected. whatToShow selects the result: "responders", compared
 * ignoring case, keeps only responder partners as bare names, while any other value keeps every
 * company as a name@number string plus a full CompaniesModel. getCompaniesList must be assigned
 * before execute.
 */
package net.talrolor.panic.button.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.beanclass.CompaniesModel;
import net.talrolor.panic.button.interfaces.GetCompaniesList;
import net.talrolor.panic.button.utility.AESBase64Wrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCompaniesAsync extends AsyncTask<Void, Void, Void> {

    Context context;
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    private HashMap<String, String> requestParams = new HashMap<>();
    private int status;
    private String message;
    private String companyName;
    private static final String TAG = GetCompaniesAsync.class.getSimpleName();
    /**
     * Set by the caller; both of its methods are called only when at least one name was collected.
     */
    public GetCompaniesList getCompaniesList = null;
    private ArrayList<String> companyList;
    private ArrayList<CompaniesModel> companiesModelsList = new ArrayList<>();
    String url;
    private final String whatToShow;

    public GetCompaniesAsync(Context context, String url, JSONObject object, String whatToShow) {
        this.context = context;
        this.url = url;
        this.whatToShow = whatToShow;
        AESBase64Wrapper encodeDecode = new AESBase64Wrapper();
        // The whole request object travels as one encrypted token field, so object must not be
        // null.
        requestParams.put("token", encodeDecode.encryptAndEncode(object.toString()));
        Log.e("Request", requestParams.toString());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        RestApi apiworker = new RestApi();
        String response = apiworker.getResponseNew(url, requestParams);
        Log.e(TAG, "doInBackground: " + response);
        // Created before parsing, so a JSONException leaves it holding whatever entries were added
        // before the failure.
        companyList = new ArrayList<>();
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getInt("Status");
            message = jsonObject.getString("Message");
            jsonArray = jsonObject.getJSONArray("response");
            // Each entry must carry all five fields; a missing one throws JSONException and stops
            // the loop, keeping the earlier entries.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.getJSONObject(i);
                String companyName = objJson.getString("company_name");
                String securityNumber = objJson.getString("security_number");
                String companyImage = objJson.getString("company_image");
                String country = objJson.getString("country");
                String is_responder_partner = objJson.getString("is_responder_partner");
                if (whatToShow.equalsIgnoreCase("responders")) {
                    if (objJson.getString("is_responder_partner").equals("1")) {
                        // Keeps only the text before the first hyphen, for example "Alpha - North"
                        // becomes "Alpha " and is then trimmed to "Alpha".
                        if (companyName.contains("-")) {
                            companyName = companyName.split("-")[0];
                        }
                        companyList.add(companyName.trim());
                        Log.e(TAG, "doInBackground: " + companyName);
                    }
                } else {
                    // For example, name "Alpha " and number "123" give "Alpha@123", while the
                    // model keeps the untrimmed name.
                    companyList.add(companyName.trim() + "@" + securityNumber);
                    Log.e(TAG, "doInBackground: " + companyName);
                    companiesModelsList.add(new CompaniesModel(companyName, is_responder_partner, companyImage, country, securityNumber));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        for (int i = 0; i < companyList.size(); i++) {
            Log.e(TAG, "onPostExecute: COMPANIES " + companyList.get(i));
        }
        // An empty result calls neither callback, so the listener gets no signal in that case.
        if (companyList.size() > 0) {
            getCompaniesList.processList(companyList);
            // In responders mode the model list is never filled, so this call receives an empty
            // list.
            getCompaniesList.processCompaniesList(companiesModelsList);
        }
    }
}
