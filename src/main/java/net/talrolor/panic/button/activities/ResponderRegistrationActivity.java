/*
 * Collects a security responder's registration details, pre-fills part of them from the server,
 * and submits them for registration. On creation it reads a push token (from preferences, else
 * Firebase), a device identifier and a GPS fix. When the network is available it posts an
 * encrypted request for the user's details. The decrypted reply stores name, email, contact and
 * photo URL in fields and triggers a second request whose company list fills the spinner and
 * decides whether the company section is shown. Tapping submit refreshes the location and runs
 * validateDetails, which copies the form into the public string fields; those fields and an MD5
 * hex of the password then go to ResponderRegisterAsync. The isDownloadingImage flag is shared by
 * DownloadImageTask, the submit handler and captureImage, and blocks submitting and cropping while
 * the profile photo is being fetched.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.async.ResponderRegisterAsync;
import net.talrolor.panic.button.beanclass.CompaniesModel;
import net.talrolor.panic.button.interfaces.GetCompaniesList;
import net.talrolor.panic.button.interfaces.NetWorkRequestConfig;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetCompaniesList, so processList and processCompaniesList are callbacks; here they
 * are called from the company-list response handler.
 */
public class ResponderRegistrationActivity extends AppCompatActivity implements GetCompaniesList {

    private static final String TAG = ResponderRegistrationActivity.class.getSimpleName();
    /**
     * firstName, lastName, contact and email are filled only from the server reply in
     * setValuesToForm, while password and confirmPass are read from the form in validateDetails;
     * all are passed to the registration task on submit.
     */
    public String firstName;
    public String lastName;
    public String contact;
    public String email;
    public String password;
    public String confirmPass;

    /**
     * Stored as strings because the registration task takes them as strings; token is set once in
     * onCreate, and latitude and longitude are rewritten on every submit tap.
     */
    public String token;
    public String latitude;
    public String longitude;
    public String nickName;
    private Button resSubmitBtn;
    private ProgressBar progressBar;
    private Spinner resCompanySpinner, resTransport;
    private EditText resConfirmPass, resPassword;
    private EditText resIdNumber, resSecurityCompanyEmployer, resCPFNumber, resPSIRANumber, resOtherRelevantInformation,
            nicknameTxt;

    /**
     * Set by DownloadImageTask to the path of the saved JPEG, as a Uri with no scheme.
     */
    private Uri mImageCaptureUri;
    private ProgressBar imageBar;
    /**
     * True from the moment a photo download is started until its onPostExecute runs, whether or
     * not the download succeeded; while true, the submit tap does nothing and captureImage only
     * shows a toast.
     */
    private boolean isDownloadingImage;
    private RadioGroup radioGroupPSIRACertified, radioGroupCarryFireArm;
    private RadioButton radioButtonPSIRACertified, radioButtonCarryFireArm;
    public ArrayList<String> companyList;
    /**
     * Default company; setValuesToForm replaces it with the server's name cut at the first '-',
     * and validateDetails puts the default back whenever the company is not a partner.
     */
    public String companyName = "Northwind Contoso Guard";
    /**
     * Set by processList when any spinner entry contains companyName; validateDetails uses it to
     * keep or replace companyName.
     */
    private boolean isCompnayParterner;
    public String idNumber;
    public String securityEmployer;
    public String psiraCertified;
    public String cpfMember;
    public String psiraNumber;
    public String carryFirearm;
    public String tranport;
    public String releventInfo;
    /**
     * Filled by getIMEI and sent inside the encrypted body of both server requests and with the
     * registration.
     */
    public String imei;
    private GPSLocationService gpsLocationService;
    private Location location;
    private String filePath;
    private String imageUrl;
    public String image;
    private int chooserType;
    private boolean isCPFCertified, isCarryFirearm;
    /**
     * Rebuilt from scratch on each company-list response, with partner and non-partner companies
     * alike.
     */
    private ArrayList<CompaniesModel> companiesModelsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_registration);
        initView();
        // A missing or empty stored token falls back to asking Firebase directly, so registration
        // still carries a token on a first run.
        token = SplashScreen.preferences.getString(PreferenceKey.DEVICE_TOKEN, "");

        if (token == null || token.equalsIgnoreCase("")) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        imei = getIMEI();


        gpsLocationService = new GPSLocationService(this);
        // The fix is taken once here so the fields hold a position even before the first tap; if
        // it is null, the else branch asks the service a second time.
        location = gpsLocationService.getLocation();

        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        } else {
            location = gpsLocationService.getLocation();
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }


        resSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Read at tap time so that later edits to the nickname are included.
                nickName = nicknameTxt.getText().toString().trim();

                // Location is re-read on each tap so that the registration carries the position at
                // the moment of submission, not the one from onCreate.
                location = gpsLocationService.getLocation();

                if (location != null) {
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                } else {
                    location = gpsLocationService.getLocation();
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                }

                Log.e(TAG, "onClick: " + latitude + "::" + longitude);


                // validateDetails must run first, because it copies the form into the fields the
                // task below reads. A running photo download makes the tap do nothing, with no
                // message, and a missing connection only shows a toast.
                if (validateDetails()) {
                    if (!isDownloadingImage) {
                        if (new Connectivity(ResponderRegistrationActivity.this).isAvailable()) {
                            // Argument order must match the ResponderRegisterAsync constructor.
                            // The password is sent as a 32-character MD5 hex string, and imageUrl
                            // is the server photo URL from setValuesToForm, or null when the reply
                            // had none.
                            new ResponderRegisterAsync(ResponderRegistrationActivity.this, Constants.RESPONDER_REGISTRATION_URL,
                                    companyName, contact, md5Password(password), firstName, lastName, imageUrl,
                                    token, latitude, longitude, email, progressBar, imei, idNumber, securityEmployer,
                                    cpfMember, psiraCertified, psiraNumber, carryFirearm, tranport, releventInfo,
                                    nickName).execute();
                        } else {
                            Toast.makeText(ResponderRegistrationActivity.this, getString(R.string.no_internet_connection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Both callbacks are empty, so picking a spinner entry never changes companyName; the
        // value sent comes from the server reply or the default.
        resCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Without a connection nothing is fetched and showConformation's OK button closes the
        // activity.
        if (new Connectivity(ResponderRegistrationActivity.this).isAvailable()) {
            getUserDetails();
        } else {

            showConformation();
        }

    }

    /**
     * Posts a single form field, "token", holding the encrypted JSON of the imei and, when stored,
     * the company name, then expects a decrypted reply shaped as {"data":{"success":...,
     * "user_info":{...}}}.
     */
    private void getUserDetails() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.GET_USER_DETAILS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "EncryptedResponse: " + response);
                        // If decryption throws, jsonStr stays null, the parse below throws, and
                        // the outer catch clauses absorb it, leaving every field unset but still
                        // hiding the progress bar.
                        String jsonStr = null;
                        try {
                            jsonStr = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "GETDetails:onResponse: " + jsonStr);
                        JSONObject obj;
                        String success;

                        try {
                            obj = new JSONObject(jsonStr).getJSONObject("data");
                            // Read before the company request so that a reply without "success"
                            // skips both the company fetch and the form fill.
                            success = obj.getString("success");

                            // The company list is requested whatever the success flag says; a
                            // reply without user_info or its company name only skips this request,
                            // and the success check below still runs.
                            try {
                                if (new Connectivity(ResponderRegistrationActivity.this).isAvailable()) {

                                    getCompanyListFromServer(obj.getJSONObject("user_info").getString("security_company_name"));
                                } else {
                                    Toast.makeText(ResponderRegistrationActivity.this, "Internet connection not available", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only the string "1" fills the fields; any other value shows the
                            // popup asking the user to add their details.
                            if (success.equalsIgnoreCase("1")) {

                                setValuesToForm(obj);


                            } else {
                                showInformationPopup();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reached after either branch and after any caught exception, so the
                        // spinner started in getParams is always hidden on a successful HTTP
                        // reply.
                        progressBar.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //displaying the error in toast if occurrs
                        NetworkResponse response = error.networkResponse;
                        // Only an error body that parses as JSON with a "Message" key produces a
                        // toast; a missing response or non-JSON body just hides the progress bar.
                        String errorMsg = "";
                        if (response != null && response.data != null) {
                            String errorString = new String(response.data);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(errorString);
                                errorMsg = jsonObject.getString("Message");
                                Toast.makeText(ResponderRegistrationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            // Volley calls this while building the request body, which is why the progress bar
            // below is shown through runOnUiThread rather than set directly.
            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the request
                Map<String, String> params = new HashMap<>();

                JSONObject obj = new JSONObject();
                try {
                    obj.put("imei", imei);
                    // The company key is added only when the stored name is non-blank, so a first
                    // run sends the imei alone.
                    if (!(getCompanyName("company_name").trim().equals(""))) {
                        obj.put("security_company_name", getCompanyName("company_name").trim());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The whole JSON object is encrypted and encoded into one "token" parameter, so no
                // field is sent as a separate plain form value.
                String str = new AESBase64Wrapper().encryptAndEncode(obj.toString());
                params.put("token", str);

                Log.e("JSON", obj.toString());
                Log.e("Encypted JSON", str);

                Log.e("Request", params.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                //returning parameters
                return params;
            }
        };

        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS, NetWorkRequestConfig.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Timeout and retry count come from NetWorkRequestConfig; the request goes to the shared
        // queue held by MyVolley.
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns the stored preference string for the given key, or "" when it is absent.
     */
    public String getCompanyName(String key) {
        return SplashScreen.preferences.getString(key, "");
    }

    /**
     * Stores user_info values in the activity fields that the submit tap sends; no EditText is
     * written here, only the photo progress bar's visibility changes.
     */
    private void setValuesToForm(JSONObject userDetails) {

        if (userDetails != null) {
            try {
                JSONObject userInfoJson = userDetails.getJSONObject("user_info");
                companyName = userInfoJson.getString("security_company_name");
                // Keeps the text before the first '-', trimmed: "Alpha - East" becomes "Alpha",
                // which processList then matches against spinner entries with contains.
                if (companyName.contains("-")) {
                    companyName = companyName.split("-")[0].trim();

                }
                firstName = (userInfoJson.getString("user_fname"));
                lastName = (userInfoJson.getString("user_lname"));
                email = (userInfoJson.getString("user_email"));

                contact = (userInfoJson.getString("user_mobile_no"));
                if (userInfoJson.has("user_photo"))
                    imageUrl = (userInfoJson.getString("user_photo"));

                // When a photo URL exists, the flag is set before the task starts, so a submit tap
                // is blocked even before onPreExecute runs.
                if (userInfoJson.has("user_photo")) {
                    imageUrl = (userInfoJson.getString("user_photo"));
                    imageBar.setVisibility(View.VISIBLE);
                    isDownloadingImage = true;
                    new DownloadImageTask(imageUrl).execute();

                } else {
                    imageBar.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                // A missing key stops the remaining assignments; fields set before it keep their
                // new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter shadows the companyName field; the request sends the name exactly as the
     * server gave it, untrimmed and uncut, while the field is set separately by setValuesToForm.
     */
    private void getCompanyListFromServer(String companyName) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.RESPONDER_GET_COMPANIES_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "EncryptedResponse: " + response);
                        String jsonStr = null;
                        try {
                            jsonStr = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "GETDetails:onResponse: " + jsonStr);
                        // Both lists are replaced on every reply, so earlier entries never
                        // accumulate.
                        companyList = new ArrayList<String>();
                        companiesModelsList = new ArrayList<CompaniesModel>();
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            JSONArray ja = json.getJSONObject("data").getJSONArray("response");
                            for (int i = 0; i < ja.length(); i++) {
                                // Each element is reparsed from its string form, giving a separate
                                // JSONObject; a missing key in any element throws and ends the
                                // loop at that element.
                                JSONObject jsonObject = new JSONObject(String.valueOf(ja.getJSONObject(i)));
                                String companyName = jsonObject.getString("company_name");
                                String securityNumber = jsonObject.getString("security_number");
                                String image = jsonObject.getString("company_image");
                                String country = jsonObject.getString("country");
                                String isResponderPartner = jsonObject.getString("is_responder_partner");

                                // Only entries whose is_responder_partner is "1" reach the
                                // spinner, cut at the first '-' and trimmed: "Beta-Ops " becomes
                                // "Beta". For those partners the model below also receives the cut
                                // but untrimmed name; other companies keep their full name.
                                if (jsonObject.getString("is_responder_partner").equals("1")) {
                                    if (companyName.contains("-")) {
                                        companyName = companyName.split("-")[0];
                                    }
                                    companyList.add(companyName.trim());
                                    Log.e(TAG, "doInBackground: " + companyName);
                                }

                                Log.e(TAG, "doInBackground: " + companyName);
                                companiesModelsList.add(new CompaniesModel(companyName, isResponderPartner, image, country, securityNumber));

                                // A runnable is posted for each array element. Volley delivers
                                // this callback on the main thread, so all of them run after the
                                // loop ends and each sees the complete lists. processList
                                // therefore runs once per element with the same final list, and
                                // only when at least one partner exists.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        for (int i = 0; i < companyList.size(); i++) {
                                            Log.e(TAG, "onPostExecute: COMPANIES " + companyList.get(i));
                                        }
                                        if (companyList.size() > 0) {
                                            processList(companyList);
                                            ResponderRegistrationActivity.this.processCompaniesList(companiesModelsList);
                                        }
                                    }
                                });

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Also reached after a JSONException, so the progress bar is hidden even
                        // when the list could not be read.
                        progressBar.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //displaying the error in toast if occurrs
                        NetworkResponse response = error.networkResponse;
                        String errorMsg = "";
                        if (response != null && response.data != null) {
                            String errorString = new String(response.data);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(errorString);
                                errorMsg = jsonObject.getString("Message");
                                Toast.makeText(ResponderRegistrationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Hides the progress bar on any failure; a toast appears only when the
                        // error body carries a JSON "Message".
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the request
                Map<String, String> params = new HashMap<>();

                JSONObject obj = new JSONObject();
                try {
                    obj.put("imei", imei);
                    // Sends the name passed in, not the trimmed or cut value held in the field.
                    obj.put("security_company_name", companyName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String str = new AESBase64Wrapper().encryptAndEncode(obj.toString());
                params.put("token", str);

                Log.e("JSON", obj.toString());
                Log.e("Encypted JSON", str);

                Log.e("Request", params.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                //returning parameters
                return params;
            }
        };

        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS, NetWorkRequestConfig.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Fetches the profile photo into the app's internal files directory. The constructor records
     * the URL in preferences under "imageResponder" and shows a dialog. onPreExecute derives the
     * file name and sets the download flag, doInBackground downloads, decodes and rewrites the
     * image as JPEG, and onPostExecute clears the flag.
     */
    public class DownloadImageTask extends AsyncTask<Context, Integer, Boolean> {
        private File tempFile;
        private String url;
        private String fileName;
        private Bitmap downloadedBitmap;
        ProgressDialog dialog;


        public DownloadImageTask(String url) {
            SplashScreen.preferences.edit().putString("imageResponder", url).apply();
            this.url = url;
            dialog = new ProgressDialog(ResponderRegistrationActivity.this);
            dialog.setMessage("Please wait...");
            dialog.show();

        }

        @Override
        protected void onPreExecute() {
            Log.e("---Dowloaded file------", url + ":" + url.lastIndexOf('/'));
            try {
                // Takes the text after the last '/': a URL ending in "/photos/a.jpg" gives
                // "a.jpg"; with no '/', lastIndexOf gives -1 and the whole URL becomes the name.
                fileName = url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                Log.e("---Exception------", e.toString());
                e.printStackTrace();
            }
            isDownloadingImage = true;
            // Resolved before the background step because doInBackground writes to this file.
            tempFile = getOutputFile(fileName);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // The dialog is dismissed as soon as background work starts, so it is visible only
            // between construction and the start of the download.
            dialog.dismiss();
            downloadedBitmap = null;
            Log.e("creating file", fileName);
            try {
                InputStream in = new URL(url).openStream();
                // The whole stream is decoded at full size. If decoding yields null, compress
                // throws, the catch logs it, and mImageCaptureUri keeps its earlier value.
                downloadedBitmap = BitmapFactory.decodeStream(in);
                in.close();
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                // Re-encodes at quality 100 and overwrites any earlier file with the same name.
                downloadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
                mImageCaptureUri = Uri.parse(tempFile.getPath());
                Log.e("Image Downloaded", fileName);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            // Always returns null; onPostExecute does not read the result.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared on success and failure alike, which re-enables submitting and cropping.
            isDownloadingImage = false;


            super.onPostExecute(result);
        }
    }

    /**
     * Returns the first index whose entry contains companyName, or 0 when none does. With
     * ["Alpha","Beta"] and "Be" it returns 1, and with "Gamma" it returns 0, the same as a match
     * at index 0. companyList must already be set by a company-list reply.
     */
    public int getCompanyIndex() {
        for (int i = 0; i < companyList.size(); i++) {
            if (companyList.get(i).contains(companyName)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * The dialog cannot be cancelled with back; OK only dismisses it and the user stays on the
     * form.
     */
    public void showInformationPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResponderRegistrationActivity.this);
        builder.setMessage("Please add your details and the details of your emergency contacts to activate your panic button. We keep your information private and we do not spam.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used when no network is available at start; OK dismisses the dialog and then finishes the
     * activity.
     */
    public void showConformation() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ResponderRegistrationActivity.this);
        builder.setMessage("Please Check your internet connection!");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Binds the form views; must run before the click and spinner listeners in onCreate are
     * attached, since they use these references.
     */
    private void initView() {
        resPassword = (EditText) findViewById(R.id.res_password);
        resConfirmPass = (EditText) findViewById(R.id.res_confirm_password);

        resSubmitBtn = (Button) findViewById(R.id.res_submit_btn);
        resCompanySpinner = (Spinner) findViewById(R.id.res_company_spinner);
        imageBar = (ProgressBar) findViewById(R.id.progbar_add_image);

        resIdNumber = (EditText) findViewById(R.id.res_id_number);
        resPSIRANumber = (EditText) findViewById(R.id.res_psira_number);
        resCPFNumber = (EditText) findViewById(R.id.res_cpf_member);
        resSecurityCompanyEmployer = (EditText) findViewById(R.id.res_security_employer);
        resOtherRelevantInformation = (EditText) findViewById(R.id.res_relevant_info);
        nicknameTxt = findViewById(R.id.tv_nick_name);
        resTransport = (Spinner) findViewById(R.id.res_transport);
        radioGroupPSIRACertified = findViewById(R.id.psira_certified);
        radioGroupCarryFireArm = findViewById(R.id.responder_firearm);
        radioButtonPSIRACertified = findViewById(R.id.yes_psira_certified);
        radioButtonCarryFireArm = findViewById(R.id.yes_responder_firearm);
        progressBar = findViewById(R.id.progressBar);


        // Only pre-fills the visible field; validateDetails ignores its text and sends a fixed
        // employer string instead.
        resSecurityCompanyEmployer.setText("Contoso Guard");

    }


    /**
     * Hex-encodes the MD5 digest with two lowercase digits per byte, giving 32 characters. A byte
     * of 0x0A gives "a", padded to "0a", and a byte of -1 is masked by 0xFF to 255, giving "ff".
     * Returns "" if the platform lacks MD5.
     */
    public final static String md5Password(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(password.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Replaces the spinner's contents with the given list and sets the partner flag. When any
     * entry contains companyName, for example "Alpha" inside "Alpha", the company section is
     * hidden; otherwise it is shown.
     */
    @Override
    public void processList(ArrayList<String> companyList) {
        this.companyList = companyList;
        isCompnayParterner = false;


        // Built with the application context and the platform's one-line list item layout.
        resCompanySpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                android.R.layout.simple_list_item_1, this.companyList));

        Log.e(TAG, "processList: company-name from web" + companyName);

        for (String company : companyList) {
            if (company.contains(companyName)) {
                findViewById(R.id.company_layout).setVisibility(View.GONE);
                isCompnayParterner = true;
            }
        }
        if (!isCompnayParterner) {
            findViewById(R.id.company_layout).setVisibility(View.VISIBLE);
            isCompnayParterner = false;

        }

    }

    /**
     * Gives the view focus and scrolls its own content by the view's top offset.
     */
    private final void focusOnView(final View view) {
        view.requestFocus();

        view.scrollTo(0, view.getTop());
    }

    /**
     * Copies every form value into its field before any check, so the fields change even when
     * validation fails. Checks then run in a fixed order, and the first failure sets an error on
     * its field, focuses it and returns false; true means every check passed.
     */
    public boolean validateDetails() {

        password = resPassword.getText().toString();
        confirmPass = resConfirmPass.getText().toString();
        // A non-partner always gets the default name here, so the empty-name check below can only
        // fail for a partner whose server name was empty.
        if (!isCompnayParterner) {
            companyName = "Northwind Contoso Guard";
        }

        idNumber = resIdNumber.getText().toString();
        securityEmployer = "Northwind Contoso Guard";
        cpfMember = resCPFNumber.getText().toString();
        // Radio choices become the strings "1" and "0" that the registration task expects.
        if (radioButtonPSIRACertified.isChecked()) {
            psiraCertified = "1";
        } else {
            psiraCertified = "0";
        }
        psiraNumber = resPSIRANumber.getText().toString();

        if (radioButtonCarryFireArm.isChecked()) {
            carryFirearm = "1";
        } else {
            carryFirearm = "0";
        }
        // The transport value is the text of the spinner's selected item.
        tranport = resTransport.getSelectedItem().toString();
        releventInfo = resOtherRelevantInformation.getText().toString();


        // A null companyName passes; only an empty string fails.
        if (this.companyName != null && this.companyName.length() == 0) {
            resSecurityCompanyEmployer.setError("Security Company Employer is required");
            focusOnView(resSecurityCompanyEmployer);
            return false;

        }

        if (idNumber.length() == 0) {
            resIdNumber.setError("ID number is required!");
            focusOnView(resIdNumber);
            return false;
        }
        // Exactly 13 characters are required, with no digit check: "12345" fails, while any 13
        // characters pass.
        if (idNumber.length() != 13) {
            resIdNumber.setError("ID number should be of 13 characters!");
            focusOnView(resIdNumber);
            return false;
        }

        if (password.length() == 0) {
            resPassword.setError("Password is required!");
            focusOnView(resPassword);
            return false;
        }
        // Five or more characters pass; "abcd" fails.
        if (password.length() < 5) {
            resPassword.setError("Password should contain at least 5 characters!");
            focusOnView(resPassword);
            return false;
        }
        if (confirmPass.length() == 0) {
            resConfirmPass.setError("Confirm password is required!");
            focusOnView(resConfirmPass);
            return false;
        }
        // Comparison is exact and case-sensitive; both fields get the error, and focus goes to the
        // password field.
        if (!password.equals(confirmPass)) {
            resPassword.setError("Passwords do not match!");
            resConfirmPass.setError("Passwords do not match!");
            focusOnView(resPassword);
            return false;
        }

        return true;
    }

    // Rejects a non-empty number made up only of '0' digits.
    public boolean validPhoneNumber(String str) {
        boolean isvalid = true;
        // An empty string is treated as valid; otherwise the first non-'0' character returns true
        // at once, so "0001" is valid and "000" reaches false.
        if (str.length() != 0) {
            for (int a = 0; a < str.length(); a++) {
                if (str.charAt(a) != '0') {
                    return isvalid;
                }
            }
            isvalid = false;
        }

        return isvalid;
    }

    /**
     * Requires a full match of Android's Patterns.EMAIL_ADDRESS, not just a substring.
     */
    private boolean validEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Opens the crop screen with touch guidelines and a square 1:1 aspect ratio; its result comes
     * back through onActivityResult.
     */
    public void captureImage(View v) {
        if (!isDownloadingImage) {
            CropImage.activity(null)
                    .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                    .setAspectRatio(1, 1)
                    .start(ResponderRegistrationActivity.this);
        } else {
            Toast.makeText(ResponderRegistrationActivity.this, "Please wait!Image downloading in progress.", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Dispatches on the tapped item's label text, so the labels in items and in the comparisons
     * must stay identical.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    takePicture();
                } else if (items[item].equals("Choose from Gallery")) {
                    chooseImage();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * First decodes only the bounds, then picks a power-of-two sample size. The scale doubles
     * while both sides, divided by the scale and by 2, stay at least 300, and stops once it
     * exceeds 8, so it ends at 1, 2, 4, 8 or 16. A 2400x1800 image goes 1→2→4, then stops because
     * 1800/4/2 = 225, and decodes at 600x450.
     */
    private Bitmap decodeMyFile(File f) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            Matrix matrix;
            int REQUIRED_SIZE = 300;
            int scale = 1;
            while (true) {
                if ((o.outWidth / scale / 2 >= REQUIRED_SIZE) && (o.outHeight / scale / 2 >= REQUIRED_SIZE)) {
                    scale *= 2;
                } else {
                    break;
                }
                if (scale > 8)
                    break;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            matrix = new Matrix();
            ExifInterface ei = null;
            ei = new ExifInterface(f.toString());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // EXIF rotations of 90, 180 and 270 degrees rotate the decoded bitmap; every other
            // orientation value falls to default with no rotation. Each case opens a fresh stream
            // because the bounds pass used up the first.
            switch (orientation) {
                default:
                    matrix.postRotate(0);
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing file returns null without logging; other IO errors are printed and also return
        // null.
        return null;
    }


    private void takePicture() {
    }

    private void chooseImage() {
    }

    private void reinitializeImageChooser() {
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted. Below Android Q it asks the telephony
     * service for the device id; on Q and later, or when that id is null, it falls back to
     * Settings.Secure.ANDROID_ID.
     */
    private String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String id = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            id = telephonyManager.getDeviceId();
        }

        if (id == null) {
            id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        }
        return id;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Resolves a file in the app's internal files directory, creating the directory if needed and
     * logging when creation fails; the file itself is created only when the download writes to it.
     */
    public File getOutputFile(String name) {
        File directory = getFilesDir();
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.e("Northwind", "failed to create directory");
            }
        }

        return new File(directory.getPath() + File.separator + name);
    }

    @Override
    public void processCompaniesList(ArrayList<CompaniesModel> list) {
    }
}
