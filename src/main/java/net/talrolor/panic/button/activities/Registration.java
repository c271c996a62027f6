/*
 * Collects a user's profile, up to five emergency contacts, a home location, a photo and alert
 * settings, and submits them as a multipart form to the registration endpoint. On start it loads
 * country and radius choices, wires the views and, when preferences mark the user Activated,
 * fetches stored details with an encrypted Volley request and prefills the form. The home location
 * comes either from GPSLocationService or from taps on a map inside a dialog; both write lat_ and
 * log_, which validation requires. register validates, snapshots checkbox state, fetches the
 * Firebase token and runs UploadDataToURl. Its success path saves the submission to
 * SharedPreferences, texts newly added contacts from a background thread and then opens
 * PressButton or closes.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.SmsDeliveredReceiver;
import net.talrolor.panic.button.SmsSentReceiver;
import net.talrolor.panic.button.beanclass.CompaniesModel;
import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.interfaces.GetCompaniesList;
import net.talrolor.panic.button.interfaces.NetWorkRequestConfig;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the map, Google API client, click and focus callback, so onMapReady,
 * onClick and the connection callbacks are reached through this instance. The fields below are
 * shared state that the form, both location pickers and UploadDataToURl read and write directly.
 */
public class Registration extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnFocusChangeListener, View.OnClickListener, GetCompaniesList {
    /**
     * Request code for the overlay-permission settings screen; onActivityResult matches it to
     * decide whether to ask again or record the grant.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 6;
    Dialog dialog;
    FragmentManager myFragmentManager;
    SupportMapFragment mySupportMapFragment;
    AsyncTask<Void, Void, Void> mRegisterTask;
    GoogleMap map;
    GoogleApiClient mGoogleApiClient;
    private UiSettings mapUiSettings;
    private CheckBox sent_notification, notifyUsersCB, shareMyLocation, recieveLocationNotification, notifyResponder, sound_notification, isShakeActivated;
    private GPSLocationService gpsLocationService;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult reacts only to a
     * granted REQUEST_READ_PHONE_STATE, by fetching the user details.
     */
    private final int REQUEST_READ_PHONE_STATE = 100, REQUEST_ACCESS_FINE_LOCATION = 200, REQUEST_READ_EXTERNAL_STORAGE = 101;
    private String TAG = Registration.class.getSimpleName(), fname, lname, email, cemail, mobile, contact1, contact2, contact3, contact4, contact5, countryName;
    /**
     * Home coordinates, set by the GPS row, by map taps or from server data; both at exactly 0.0
     * is read by validate as no location chosen.
     */
    private double lat_, log_, altitude;
    private AutoCompleteTextView contact1ET, contact2ET, contact3ET, contact4ET, contact5ET;
    private EditText fnameET, lnameET, emailET, cemailET, mobileET, otherCompanyNo, otherCompanyName, companyNumberET;
    /**
     * companyName and companyNumber start with defaults and are sent as security_company_name and
     * emergency_no. radius holds "0" until a real distance is picked, and validate rejects that
     * value.
     */
    private String companyName = "Example Guard Service", companyNumber = "0100000000", imei_no, provider, registration_date, device_name, network_provider, regId = "", photo_url, countrySelected = "South Africa", radius = "0", memberName, userID, thumbnailFilePath, originalFilePath, filePath, thumbnailSmallFilePath;
    private File mediaStorageDir;
    private Button btnRegisterUser;
    private SharedPreferences preferences;
    /**
     * photoTaken tells the upload that photo holds a bitmap to send; isDownloadingImage makes
     * captureImage refuse to open the cropper while the server photo is loading.
     */
    private boolean check_location = false, flagCompanySpinner, my_location_check = true, isDownloadingImage, isActivityResultOver = false, isCountryPopupOpened, photoTaken;
    private Uri mImageCaptureUri;
    private TextView cancelButton, text_title, tvCurrentLocation, tvMapLocation, okButton, linkTextView;
    private TextView memberNameET;
    /**
     * The four Int fields hold 0 or 1 snapshots of checkboxes, filled by checkBox or
     * setValuesToForm and sent as form fields by the upload.
     */
    private int companySpinnerCount = 0, countrySpinnerCount, sendNotificationInt, shareMyLocationInt, recieveLocationNotificationInt, notifyResponderNotificationInt;
    private Spinner companySpinner, countrySpinner, spinnerRange;
    private SharedPreferences.Editor editor;
    private Context context;
    private List<String> contactsList;
    /**
     * Contacts saved by the previous successful registration, read in onCreate; after a new
     * registration only numbers missing from this set receive the SMS.
     */
    private Set<String> savedNumbers;
    private Bitmap photo;
    private ImageView addImage;
    private LinearLayout locationByGps, locationByMap;
    private ProgressBar addImgProgressBar, locationProgressBar, progressBarOnSubmit;
    private LocationRequest mLocationRequest;
    private ArrayList<String> companyList, companyNumbersList, companyNameList, countryList, radiusList, countryAlpha;
    private ArrayList<CompaniesModel> companyDetailList;
    /**
     * countryNameHashMap maps the second CSV column to the country name, and countryNumberHashMap
     * maps the country name to the row's last column.
     */
    private HashMap<String, String> countryNameHashMap;
    private HashMap<String, String> countryNumberHashMap;
    private int chooserType;
    private float accuracy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Oncreate");
        setContentView(R.layout.activity_registration);
        context = this;
        gpsLocationService = new GPSLocationService(this);
        gpsLocationService.getLocation();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        setupToolBar();
        // getIMEI also fills device_name and network_provider when the phone-state permission is
        // held, so it has to run before any upload.
        imei_no = getIMEI();
        buildGoogleApiClient();
        registration_date = getRegistrationDate();
        // A null set means no earlier registration stored contacts; the empty replacement makes
        // every entered contact count as new.
        savedNumbers = preferences.getStringSet("numbers", null);
        if (savedNumbers == null) {
            savedNumbers = new HashSet<String>();
        }
        // Both lists are built before eventHandling, which hands radiusList to the spinner
        // adapter.
        setUpDistanceList();
        loadCountryFromCsv(context);
        // initializeUi has to run before eventHandling, because the latter attaches listeners to
        // the views found here.
        initializeUi();
        eventHandling();
        dialogMap();

        // Only an Activated user has server details to prefill; otherwise the submit progress bar
        // is hidden and the form starts empty. Without a network connection a blocking popup
        // finishes the activity once dismissed.
        if (new Connectivity(this).isAvailable()) {
            String regStatus = preferences.getString(PreferenceKey.REGISTRATION_STATUS, "");
            if (regStatus.equalsIgnoreCase("Activated")) {
                getUserDetails();
            } else {
                progressBarOnSubmit.setVisibility(View.GONE);
            }

        } else {
            showInternetErrorPopup();
        }

    }

    /**
     * Replaces the action bar content with a custom layout showing the activation title in the
     * registration colour; getSupportActionBar returns null when the theme has no action bar, so
     * one is required here.
     */
    private void setupToolBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity);
        text_title = (TextView) findViewById(R.id.ab_title);
        text_title.setVisibility(View.VISIBLE);
        text_title.setText(R.string.activation);
        text_title.setTextColor(ContextCompat.getColor(this, R.color.header_bar_registration));
    }


    /**
     * Fills countryList, countryAlpha and both maps from the bundled CSV, one country per line.
     * countryList begins with a prompt, so a country's spinner position is its CSV row plus one. A
     * row "A,AA,1,2" adds "A" to countryList and "AA" to countryAlpha, maps "AA" to "A" and maps
     * "A" to "2", the last column. A two-column row adds no number. Every line needs at least two
     * comma-separated values, since row[1] is always read. A read error ends the loop quietly and
     * keeps what was already read.
     */
    private List<String[]> loadCountryFromCsv(Context ctx) {
        countryList = new ArrayList<>();
        countryList.add("Select country from list");
        countryAlpha = new ArrayList<>();
        countryNameHashMap = new HashMap<>();
        countryNumberHashMap = new HashMap<>();
        List<String[]> resultList = new ArrayList<String[]>();
        AssetManager assetManager = ctx.getAssets();
        try {
            InputStream csvStream = assetManager.open("emergency_number_list_tidied.csv");
            InputStreamReader csvStreamReader = new InputStreamReader(csvStream);
            BufferedReader reader = new BufferedReader(csvStreamReader);
            String line = "";
            try {
                while ((line = reader.readLine()) != null) {
                    // Splitting is on plain commas, so a field containing a comma would shift the
                    // columns that follow.
                    String[] row = line.split(",");
                    countryList.add(row[0].trim());
                    countryAlpha.add(row[1].trim());
                    countryNameHashMap.put(row[1].trim(), row[0].trim());
                    if (row.length > 2) {
                        countryNumberHashMap.put(row[0].trim(), row[row.length - 1].trim());
                    }
                }
            } catch (IOException e) {
            } finally {
                try {
                    csvStreamReader.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Index 0 is a prompt that the spinner listener maps to radius "0", which validate rejects, so
     * only the seven kilometre values can pass.
     */
    private void setUpDistanceList() {
        radiusList = new ArrayList<> ();
        radiusList.add("Select Radius (KM)");
        radiusList.add("1");
        radiusList.add("3");
        radiusList.add("5");
        radiusList.add("10");
        radiusList.add("20");
        radiusList.add("50");
        radiusList.add("100");
    }

    private String getCountryAlpha() {
        TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return teleMgr.getSimCountryIso();
    }
    /**
     * Building is skipped when a client already exists, so repeated calls reuse it.
     * enableAutoManage ties the client to this activity's lifecycle and routes connection failures
     * to onConnectionFailed here.
     */
    private void buildGoogleApiClient() {

        if (mGoogleApiClient != null) {
            return;
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Looks up the views and seeds checkboxes from preferences before any listener is attached, so
     * these setChecked calls write nothing back. Defaults: notify_contact and send_notification
     * start on, the rest off.
     */
    private void initializeUi() {

        notifyUsersCB = (CheckBox) findViewById(R.id.notify_contact);
        sent_notification = (CheckBox) findViewById(R.id.send_notification);
        sound_notification = (CheckBox) findViewById(R.id.sound_notification);
        isShakeActivated = (CheckBox) findViewById(R.id.isShakeActivated);
        shareMyLocation = (CheckBox) findViewById(R.id.share_my_location);
        notifyResponder = (CheckBox) findViewById(R.id.send_responder_notification);
        recieveLocationNotification = (CheckBox) findViewById(R.id.recieve_panic_notification);

        notifyUsersCB.setChecked(preferences.getBoolean("notify_contact", true));
        sent_notification.setChecked(preferences.getBoolean("send_notification", true));
        notifyResponder.setChecked(preferences.getBoolean("notify_responder", false));
        sound_notification.setChecked(preferences.getBoolean("muteAlerts", false));
        isShakeActivated.setChecked(preferences.getBoolean("isShakeActivated", false));

        sound_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("muteAlerts", isChecked).apply();
            }
        });
        isShakeActivated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("isShakeActivated", isChecked).apply();
            }
        });


        // The consent dialog appears only when the box is turned on while the stored
        // shareMyLocation flag is still false; declining unticks the box. The flag itself is
        // written by checkBox or setValuesToForm, not by this listener.
        shareMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !preferences.getBoolean("shareMyLocation", false)) {
                    showShareLocationConfirmationDialog();
                }
            }
        });
        notifyResponder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("notify_responder", isChecked).apply();
            }
        });

        tvCurrentLocation = (TextView) findViewById(R.id.tv_current_location);
        tvMapLocation = (TextView) findViewById(R.id.tv_map_location);
        locationByGps = (LinearLayout) findViewById(R.id.ll_location_bygps);
        locationByMap = (LinearLayout) findViewById(R.id.ll_location_bymap);
        locationProgressBar = (ProgressBar) findViewById(R.id.progress_bar_small);

        // map_text and current_text record which location method was used last, and the matching
        // label is highlighted; isLocationAvailable and the map dialog's OK button always set one
        // true and the other false.
        if (preferences.getBoolean("map_text", false)) {
            tvMapLocation.setTextColor(getResources().getColor(R.color.header_bar_registration));
        }
        if (preferences.getBoolean("current_text", false)) {
            tvCurrentLocation.setTextColor(getResources().getColor(R.color.header_bar_registration));
        }

        contact1ET = (AutoCompleteTextView) findViewById(R.id.contact1);
        contact2ET = (AutoCompleteTextView) findViewById(R.id.contact2);
        contact3ET = (AutoCompleteTextView) findViewById(R.id.contact3);
        contact4ET = (AutoCompleteTextView) findViewById(R.id.contact4);
        contact5ET = (AutoCompleteTextView) findViewById(R.id.contact5);

        fnameET = (EditText) findViewById(R.id.firstName);
        lnameET = (EditText) findViewById(R.id.lastName);
        memberNameET = (TextView) findViewById(R.id.member_name);
        emailET = (EditText) findViewById(R.id.email);
        cemailET = (EditText) findViewById(R.id.confirm_email);
        mobileET = (EditText) findViewById(R.id.mobile);
        companyNumberET = (EditText) findViewById(R.id.emergency_number);
        btnRegisterUser = (Button) findViewById(R.id.register_user_btn);
        addImage = (ImageView) findViewById(R.id.thumbnail);
        addImgProgressBar = (ProgressBar) findViewById(R.id.progbar_add_image);
        progressBarOnSubmit = (ProgressBar) findViewById(R.id.probar_onsubmit);
        companySpinner = (Spinner) findViewById(R.id.spinner);
        countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
        spinnerRange = (Spinner) findViewById(R.id.spinnerRange);
    }



    /**
     * Wires the two location rows to onClick, binds the radius spinner and attaches the checkbox
     * listeners and the register button.
     */
    private void eventHandling() {
        locationByGps.setOnClickListener(this);
        locationByMap.setOnClickListener(this);
        final ArrayAdapter<String> radiusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, radiusList);
        spinnerRange.setAdapter(radiusAdapter);
        spinnerRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt row and becomes the "0" sentinel; any other position
                // stores the kilometre text itself, so position 4 gives "10".
                if (i == 0) {
                    radius = "0";
                } else {
                    radius = spinnerRange.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sound_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("muteAlerts", isChecked).apply();

            }
        });

        isShakeActivated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("isShakeActivated", isChecked).apply();

            }
        });
        shareMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !preferences.getBoolean("shareMyLocation", false)) {
                    showShareLocationConfirmationDialog();
                }
            }
        });
        notifyResponder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("notify_responder", isChecked).apply();
            }
        });

        // These setChecked calls run after the listeners exist; if one changes a box, its listener
        // fires but only writes back the value just read.
        sound_notification.setChecked(preferences.getBoolean("muteAlerts", false));
        isShakeActivated.setChecked(preferences.getBoolean("isShakeActivated", false));

        btnRegisterUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }


    /**
     * Posts the IMEI and a fixed company name as one AES/Base64 token and expects an encrypted
     * reply. A data.success of "1" carries user_info for setValuesToForm; any other code shows the
     * information popup. The progress bar is shown while parameters are built and hidden after
     * every reply or error.
     */
    private void getUserDetails() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.GET_USER_DETAILS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d(TAG, "EncryptedResponse: " + response);
                        String sResponse = "";
                        try {
                            // If decryption throws, sResponse stays empty, the JSONObject
                            // constructor below throws, and the error is only logged before the
                            // bar is hidden.
                            sResponse = new AESBase64Wrapper().decodeAndDecrypt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d(TAG, "GETDetails:onResponse: " + sResponse);

                        try {
                            JSONObject jsonObject = new JSONObject(sResponse);
                            JSONObject data = jsonObject.getJSONObject("data");
                            String responseCode = data.getString("success");
                            if (responseCode.equalsIgnoreCase("1")) {
                                setValuesToForm(data);
                            } else {

                                showInformationPopup();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressBarOnSubmit.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // A server error body is shown only when it is JSON with a Message
                            // key; a timeout or any failure without a response just hides the bar.
                            if (error.networkResponse != null) {
                                String result = new String(error.networkResponse.data);
                                JSONObject jsonObject = new JSONObject(result);
                                String message = jsonObject.getString("Message");
                                Toast.makeText(Registration.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressBarOnSubmit.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String encyptedToken = "";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("imei", imei_no);
                    jsonObject.put("security_company_name", "Example Guard Services");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                encyptedToken = new AESBase64Wrapper().encryptAndEncode(jsonObject.toString());
                params.put("token", encyptedToken);

                Log.d(TAG, "getUserDetails:JSON      " + jsonObject.toString());
                Log.d(TAG, "getUserDetails:Encypted JSON     " + encyptedToken);
                Log.d(TAG, "getUserDetails:Request      " + params.toString());

                progressBarOnSubmit.setVisibility(View.VISIBLE);
                return params;
            }
        };

        // Timeout and retry count come from NetWorkRequestConfig, and the request joins the shared
        // MyVolley queue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS,
                NetWorkRequestConfig.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }



    /**
     * Formats today as dd-MM-yyyy in the default locale and time zone; the upload sends its own
     * yyyy-MM-dd HH:mm:ss timestamp instead of this value.
     */
    private String getRegistrationDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        return df.format(c.getTime());
    }

    /**
     * Returns the SIM operator's name, or "" when no TelephonyManager is available.
     */
    private String getNetwork() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getSimOperatorName();
        }

        return "";
    }

    /**
     * Capitalises only the first letter of the manufacturer and appends the model, so "acme" with
     * model "X1" gives "Acme X1"; the manufacturer string must be non-empty for substring(0, 1).
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        return (manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1) + " " + Build.MODEL);
    }

    /**
     * Without READ_PHONE_STATE it returns "" at once and leaves device_name and network_provider
     * unset. Below Android 10 it asks for the hardware device ID; from Android 10, or when that ID
     * is null, it falls back to Settings.Secure.ANDROID_ID.
     */
    private String getIMEI() {
        String device_id = null;
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            device_id = telephonyManager.getDeviceId();

        }

        if (device_id == null) {
            device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        }
        device_name = getDeviceName();
        network_provider = getNetwork();

        return device_id;
    }

    /**
     * From Android 9 on, while overlay_permission_granted is unset, sends the user to the overlay
     * settings screen; onActivityResult either repeats this or records the flag, and onResume
     * calls it on every return to the screen.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!preferences.getBoolean("overlay_permission_granted", false)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Reads and trims every field, then validates. Only after validation does checkBox store the
     * flag snapshots that doInBackground sends, and gcm_id fill regId. Names, mobile and contacts
     * are not checked by validate.
     */
    public void register() {
        fname = fnameET.getText().toString().trim();
        lname = lnameET.getText().toString().trim();
        email = emailET.getText().toString().trim();
        cemail = cemailET.getText().toString().trim();
        mobile = mobileET.getText().toString().trim();
        contact1 = contact1ET.getText().toString().trim();
        contact2 = contact2ET.getText().toString().trim();
        contact3 = contact3ET.getText().toString().trim();
        contact4 = contact4ET.getText().toString().trim();
        contact5 = contact5ET.getText().toString().trim();

        if (validate()) {
                checkBox();
            gcm_id();
            Log.d(TAG, lat_ + ":" + log_ + " regid:" + regId);
            if (new Connectivity(this).isAvailable()) {
                new UploadDataToURl().execute();
            } else {
                showInternetErrorPopup();
            }

        }
    }

    /**
     * Gives the view input focus and scrolls its own content by its top offset.
     */
    private final void focusOnView(final View v) {
        v.requestFocus();
        v.scrollTo(0, v.getTop() );
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each setting a field error or a
     * toast: email present and well formed, confirmation present, well formed and identical
     * (case-sensitive), a radius chosen, then a location set. A location counts as missing only
     * when both coordinates are exactly 0.0, so latitude 0.0 with a nonzero longitude passes.
     */
    private boolean validate() {
        if (email.length() == 0) {
            emailET.setError("Email required!");
            focusOnView(emailET);
            return false;
        }
        if (!validEmail(email)) {
            emailET.setError("Email not vaild!");
            focusOnView(emailET);
            return false;
        }
        if (cemail.length() == 0) {
            cemailET.setError("Confirm email!");
            focusOnView(cemailET);
            return false;
        }
        if (!validEmail(cemail)) {
            cemailET.setError("Email not vaild!");
            focusOnView(cemailET);
            return false;
        }
        if (!cemail.equals(email)) {
            cemailET.setError("Confirm email not matched!");
            return false;
        }
        if (radius.equalsIgnoreCase("0")) {
            Toast.makeText(context, "Please Select Distance.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (lat_ == 0.0 && log_ == 0.0) {
            tvCurrentLocation.setError("Please Select Location");
            focusOnView(tvCurrentLocation);

            return false;
        }

        return true;
    }

    /**
     * Empty counts as valid; otherwise a number is rejected only when every character is '0', so
     * "000" fails and "0123" passes at its second character. No other property of the text is
     * checked.
     */
    public boolean validPhoneNumber(String phoneNumber) {

        if (phoneNumber.length() == 0) {
            return true;
        } else {

            for (int i = 0; i < phoneNumber.length(); i++) {
                if (phoneNumber.charAt(i) != '0') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The whole string has to match Android's Patterns.EMAIL_ADDRESS, not just a part of it.
     */
    private boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }


    /**
     * Each add button starts ContactList with request code 1 to 4 naming the target field;
     * onActivityResult copies the returned number into that field.
     */
    public void openContactList(View v) {
        switch (v.getId()) {

            case R.id.add_cont1:
                startActivityForResult(new Intent(this, ContactList.class), 1);
                break;
            case R.id.add_cont2:
                startActivityForResult(new Intent(this, ContactList.class), 2);
                break;
            case R.id.add_cont3:
                startActivityForResult(new Intent(this, ContactList.class), 3);
                break;
            case R.id.add_cont4:
                startActivityForResult(new Intent(this, ContactList.class), 4);
                break;

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "OnActivityResult");
        // number stays "" when there is no result intent, so a RESULT_OK without data would empty
        // the chosen contact field.
        String number = "";
        if (data != null) {
            number = data.getStringExtra("number");
        }


        // Back from overlay settings on Android 9 or later: if the permission is still missing the
        // user is sent there again, otherwise the grant is remembered so onResume stops asking.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Settings.canDrawOverlays(context)) {
                requestPermission();
            } else {
                preferences.edit().putBoolean("overlay_permission_granted", true).apply();
            }
        }
        // Request code 20001 is treated as a return from location settings; with both providers
        // still off, the spinner is hidden, the GPS row restored and both labels reset to white.
        if (requestCode == 20001) {
            if (!isGpsEnabled()) {
                locationProgressBar.setVisibility(View.GONE);
                locationByGps.setVisibility(View.VISIBLE);
                tvMapLocation.setTextColor(getResources().getColor(R.color.white));
                tvCurrentLocation.setTextColor(getResources().getColor(R.color.white));

            }
        }



        // Request codes 1 to 5 pick the contact field to fill, and act only on RESULT_OK.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    contact1ET.setText(number);
                    contact1ET.requestFocus();
                    contact1ET.setSelection(contact1ET.getText().length());
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    contact2ET.setText(number);
                    contact2ET.requestFocus();
                    contact2ET.setSelection(contact2ET.getText().length());
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    contact3ET.setText(number);
                    contact3ET.requestFocus();
                    contact3ET.setSelection(contact3ET.getText().length());
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    contact4ET.setText(number);
                    contact4ET.requestFocus();
                    contact4ET.setSelection(contact4ET.getText().length());
                }
                break;

            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    contact5ET.setText(number);
                    contact5ET.requestFocus();
                    contact5ET.setSelection(contact5ET.getText().length());
                }
                break;


        }

        Log.i(TAG, "File Path : " + filePath);

        Log.i(TAG, "Chooser Type: " + chooserType);

        // The crop activity hands back a cropped image URI that is loaded into the thumbnail; an
        // error result shows the library's error text, and other results are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                mImageCaptureUri = result.getUri();
                loadImage(addImage, mImageCaptureUri, addImgProgressBar);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }


    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.contact1:
                if (!hasFocus) {
                    Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.contact2:
                if (!hasFocus) {
                    Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();

                }
            case R.id.contact3:
                if (!hasFocus) {
                    Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();

                }
            case R.id.contact4:
                if (!hasFocus) {
                    Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();

                }
            case R.id.contact5:
                if (hasFocus) {
                    Toast.makeText(this, "hasFocus", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();

                }
                break;
        }

    }

    /**
     * Needs network connectivity and an enabled GPS or network provider, then takes
     * GPSLocationService's latest location. A location is accepted only when non-null with a
     * nonzero latitude; it then fills lat_, log_, accuracy, altitude and provider, marks current
     * location as the chosen method and returns true. Every other path shows a toast and returns
     * false, and the no-network path leaves the spinner as it was.
     */
    private boolean isLocationAvailable() {
        if (new Connectivity(this).isAvailable()) {

            Location rLocaiton = gpsLocationService.getLocation();
            if (isGpsEnabled()) {
                if (rLocaiton != null && rLocaiton.getLatitude() != 0.0) {
                    lat_ = rLocaiton.getLatitude();
                    log_ = rLocaiton.getLongitude();
                    accuracy = rLocaiton.getAccuracy();
                    altitude = rLocaiton.getAltitude();
                    provider = rLocaiton.getProvider();
                    String info = "" +
                            "Latitude: " + lat_ + "\n" +
                            "Longitude: " + log_ + "\n" +
                            "Altitude: " + altitude + "\n" +
                            "Accuracy: " + accuracy + "\n" +
                            "Provider: " + provider + "\n";
                    Log.d(TAG, "isLocationAvailable:" + info);

                    locationProgressBar.setVisibility(View.GONE);
                    locationByGps.setVisibility(View.VISIBLE);
                    editor=preferences.edit();
                    editor.putBoolean("current_text", true);
                    editor.putBoolean("map_text", false);
                    editor.apply();
                    tvMapLocation.setTextColor(getResources().getColor(R.color.white));
                    tvCurrentLocation.setTextColor(getResources().getColor(R.color.header_bar_registration));
                    Toast.makeText(this, "Location Update !", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    locationProgressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Please try again!", Toast.LENGTH_SHORT).show();
                }
            } else {
                locationProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Please check location setting.Location Not Available!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Shows the map dialog and, when neither coordinate is zero, marks the current point and zooms
     * to level 4. Map taps have already written lat_ and log_ through onMapReady's listener, so OK
     * only records map as the chosen method and recolours the labels, and Cancel only closes the
     * dialog. Both listeners are set again on each opening, replacing the earlier ones.
     */
    private void locationByMarker() {
        dialog.show();
        if (lat_ != 0.0 && log_ != 0.0) {
            LatLng userPoint = null;
            try {
                userPoint = new LatLng(lat_, log_);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            if (userPoint != null) {
                MarkerOptions mo = new MarkerOptions().position(userPoint);
                map.addMarker(mo);

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(userPoint, 4));


            }
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    editor = preferences.edit();
                    editor.putBoolean("map_text", true);
                    editor.putBoolean("current_text", false);
                    editor.apply();
                    tvMapLocation.setTextColor(getResources().getColor(R.color.header_bar_registration));
                    tvCurrentLocation.setTextColor(getResources().getColor(R.color.white));
                    dialog.dismiss();
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the map dialog once and looks up its buttons; the map fragment is found through the
     * activity's fragment manager, and getMapAsync later calls onMapReady on this activity.
     */
    public void dialogMap() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.map_dialog);

        okButton = (TextView) dialog.findViewById(R.id.ok);
        cancelButton = (TextView) dialog.findViewById(R.id.cancel);

        myFragmentManager = this.getSupportFragmentManager();
        mySupportMapFragment = (SupportMapFragment)
                myFragmentManager.findFragmentById(R.id.map_id);
        mySupportMapFragment.getMapAsync(this);
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled; an exception
     * from either check counts as off.
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (gps_enabled || network_enabled) {
            return true;
        }
        return false;
    }

    @Override
    public void processList(ArrayList<String> list) {
    }

    @Override
    public void processCompaniesList(ArrayList<CompaniesModel> list) {

    }

    /**
     * Turns each checkbox into the 0 or 1 field the upload sends and saves all seven states with
     * one apply.
     */
    private void checkBox() {

        editor = preferences.edit();
        sendNotificationInt = sent_notification.isChecked() ? 1 : 0;
        shareMyLocationInt = shareMyLocation.isChecked() ? 1 : 0;
        recieveLocationNotificationInt = recieveLocationNotification.isChecked() ? 1 : 0;
        notifyResponderNotificationInt = notifyResponder.isChecked() ? 1 : 0;

        Log.d(TAG, "checkBox: sendNotificationInt:" + sendNotificationInt + "-shareMyLocationInt:" + shareMyLocationInt + "-recieveLocationNotificationInt:" + recieveLocationNotificationInt + ":");

        editor.putBoolean("send_notification", sent_notification.isChecked());
        editor.putBoolean("muteAlerts", sound_notification.isChecked());
        editor.putBoolean("isShakeActivated", isShakeActivated.isChecked());
        editor.putBoolean("notify_contact", notifyUsersCB.isChecked());
        editor.putBoolean("shareMyLocation", shareMyLocation.isChecked());
        editor.putBoolean("recieveLocationNotification", recieveLocationNotification.isChecked());
        editor.putBoolean("notifyResponder", notifyResponder.isChecked());
        editor.apply();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the exit item acts, by finishing the activity; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exit) {
            finish();
        }

        return true;
    }

    /**
     * The GPS row shows the spinner and then asks for a location, turning the current-location
     * label back to white on failure; the map row opens the map dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_location_bygps:
                locationProgressBar.setVisibility(View.VISIBLE);

                if (!isLocationAvailable()) {
                    tvCurrentLocation.setTextColor(getResources().getColor(R.color.white));
                }

                break;
            case R.id.ll_location_bymap:
                locationByMarker();

                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The Google API client is reconnected on each resume; any exception is only logged.
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestPermission();
        Log.d("Registration", "OnResume");
        // in_front marks this screen as visible, and onPause clears it again.
        preferences.edit().putBoolean("in_front", true).apply();
        AppEventsLogger.activateApp(this);

        // Spinner positions are reapplied only when nonzero, so the prompt at position 0 is never
        // selected here.
        if (countrySpinnerCount != 0) {
            countrySpinner.setSelection(countrySpinnerCount);
        }
        if (companySpinnerCount != 0) {
            companySpinner.setSelection(companySpinnerCount);
        }
        // Image source priority: a cropped local URI is decoded to a downscaled bitmap and then
        // reloaded through Picasso; otherwise a server photo URL is loaded; otherwise the
        // placeholder is shown. Success in either load sets photoTaken and keeps the bitmap for
        // the upload.
        if (mImageCaptureUri != null) {
            Log.d(TAG, "onResume: " + mImageCaptureUri.getPath());
            // decodeMyFile returns null when the file cannot be opened, and setImageBitmap(null)
            // leaves the view empty until Picasso fills it.
            photo = decodeMyFile(new File(mImageCaptureUri.getPath()));
            addImage.setImageBitmap(photo);
            loadImage(addImage, mImageCaptureUri, addImgProgressBar);
        } else if (photo_url != null) {
            Log.d(TAG, "onResume: " + photo_url);
            addImgProgressBar.setVisibility(View.VISIBLE);
            Picasso.with(this).load(photo_url).fit().placeholder(R.drawable.notavailable).centerInside().into(addImage, new Callback() {
                @Override
                public void onSuccess() {


                    addImgProgressBar.setVisibility(View.GONE);

                    photoTaken = true;
                    photo = ((BitmapDrawable) addImage.getDrawable()).getBitmap();
                    Log.i(TAG, "Picasso Success Loading Thumbnail - " + android.R.attr.path);
                }

                @Override
                public void onError() {
                    addImgProgressBar.setVisibility(View.GONE);
                    Log.i(TAG, "Picasso Error Loading Thumbnail Small - " + android.R.attr.path);
                }
            });
        } else {
            addImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.notavailable));
        }
    }

    @Override
    protected void onPause() {

        Constants.APP_SECURITY_ID = "2131755065";
        super.onPause();
        preferences.edit().putBoolean("in_front", false).apply();
    }

    @Override
    protected void onStop() {
        // Disconnecting here pairs with the connect in onResume; exceptions are ignored.
        super.onStop();
        try {
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * Reads a string preference by key, returning "" when the key is absent.
     */
    public String getCompanyName(Context context, String key) {
        return preferences.getString(key, "");
    }

    /**
     * Writes a string preference asynchronously through apply.
     */
    public void setCompanyName(Context context, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Takes the current Firebase token, keeps it in regId and stores it as the device token
     * preference; a null token removes that preference and makes the upload omit device_token.
     */
    private void gcm_id() {
        regId = FirebaseInstanceId.getInstance().getToken();
        preferences.edit().putString(PreferenceKey.DEVICE_TOKEN, regId).apply();
        Log.e(TAG, "gcm_id: " + regId);
    }

    /**
     * Fills the form from the server's user_info object. A missing key read with getString throws
     * JSONException, which stops the filling at that point with earlier fields already set. A
     * non-numeric flag or coordinate throws NumberFormatException, which reaches the general catch
     * in getUserDetails.
     */
    public void setValuesToForm(JSONObject userObject) {
        if (userObject == null) {
            return;
        }
        try {

            JSONObject userInfoObject = userObject.getJSONObject("user_info");
            String countryName = userInfoObject.getString("country_name").trim();
            // This local radius shadows the field, which changes only when setSelection fires the
            // spinner listener. "5" sits at index 3 and is selected; "7" is not listed, so the
            // prompt row is selected and maps to "0".
            String radius = userInfoObject.getString("radius").trim();

            int indexCountry = countryList.indexOf(countryName);
            int indexRadius = radiusList.indexOf(radius);

            Log.d("Index", "" + indexCountry);
            if (indexRadius != -1) {
                spinnerRange.setSelection(indexRadius);
            } else {
                spinnerRange.setSelection(0);
            }

            fnameET.setText(userInfoObject.getString("user_fname"));
            lnameET.setText(userInfoObject.getString("user_lname"));
            emailET.setText(userInfoObject.getString("user_email"));
            cemailET.setText(userInfoObject.getString("user_email"));
            mobileET.setText(userInfoObject.getString("user_mobile_no"));
            contact1ET.setText(userInfoObject.getString("first_contact"));
            contact2ET.setText(userInfoObject.getString("second_contact"));
            contact3ET.setText(userInfoObject.getString("third_contact"));
            contact4ET.setText(userInfoObject.getString("fourth_contact"));
            contact5ET.setText(userInfoObject.getString("fifth_contact"));

            if (userInfoObject.has("share_my_location")) {
                // The preference is written before the box is ticked, so the share listener finds
                // the flag already true and skips the consent dialog; "0" means off and any other
                // value on.
                preferences.edit().putBoolean("shareMyLocation", !userInfoObject.getString("share_my_location").equals("0")).apply();
                shareMyLocation.setChecked(!userInfoObject.getString("share_my_location").equals("0"));
            }
            if (userInfoObject.has("receive_ppp_notification")) {
                recieveLocationNotificationInt = Integer.parseInt(userInfoObject.getString("receive_ppp_notification"));
                preferences.edit().putBoolean("recieveLocationNotification", recieveLocationNotificationInt != 0).apply();
                recieveLocationNotification.setChecked(recieveLocationNotificationInt != 0);
            }
            if (userInfoObject.has("notify_responder")) {
                notifyResponderNotificationInt = Integer.parseInt(userInfoObject.getString("notify_responder"));
                preferences.edit().putBoolean("notify_responder", notifyResponderNotificationInt != 0).apply();
                notifyResponder.setChecked(notifyResponderNotificationInt != 0);
            }
            // Either coordinate empty resets both to 0.0, which validate later treats as no
            // location chosen.
            if (userInfoObject.getString("home_latitude").equals("") || userInfoObject.getString("home_longitude").equals("")) {
                lat_ = 0.0;
                log_ = 0.0;
            } else {
                lat_ = Double.parseDouble(userInfoObject.getString("home_latitude"));
                log_ = Double.parseDouble(userInfoObject.getString("home_longitude"));
            }
            // While the server photo downloads, isDownloadingImage makes captureImage refuse to
            // open the cropper, and both callbacks clear it; on success the loaded bitmap becomes
            // the one the upload sends.
            if (userInfoObject.has("user_photo")) {
                photo_url = userInfoObject.getString("user_photo");
                addImgProgressBar.setVisibility(View.VISIBLE);
                isDownloadingImage = true;
                Picasso.with(this).load(photo_url).fit().placeholder(R.drawable.notavailable).centerInside().into(addImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        isDownloadingImage = false;

                        addImgProgressBar.setVisibility(View.GONE);

                        photoTaken = true;
                        photo = ((BitmapDrawable) addImage.getDrawable()).getBitmap();
                        Log.i(TAG, "Picasso Success Loading Thumbnail - " + android.R.attr.path);
                    }

                    @Override
                    public void onError() {
                        isDownloadingImage = false;
                        addImgProgressBar.setVisibility(View.GONE);

                        Log.i(TAG, "Picasso Error Loading Thumbnail Small - " + android.R.attr.path);
                    }
                });
            } else
                addImgProgressBar.setVisibility(View.INVISIBLE);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Non-cancellable; OK dismisses the dialog and finishes the activity.
     */
    private void showInternetErrorPopup() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Please Check your internet connection!");
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Registration.this.finish();        }
        });

        alert.create().show();
    }

    /**
     * Non-cancellable consent prompt; agreeing keeps the box ticked and declining unticks it,
     * which fires the listener with false and so does nothing more.
     */
    private void showShareLocationConfirmationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.shareLocationConfirm));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.i_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(getString(R.string.not_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareMyLocation.setChecked(false);
                dialog.dismiss();
            }
        });
        alert.create().show();
    }


    /**
     * Returns the index of the first name containing companyName as a substring, so "Guard"
     * matches "Example Guard Service"; with no match it returns 0, the same value as a match at
     * position 0.
     */
    private int getCompanyIndex() {
        for (int i = 0; i < companyNameList.size(); i++) {

            if (companyNameList.get(i).contains(companyName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shown when the server reports no stored details for this device; it only informs and changes
     * no state.
     */
    private void showInformationPopup() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Please add your details and the details of your emergency contacts to activate your panic button. We keep your information private and we do not spam.");
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    /**
     * isCountryPopupOpened stays true while this dialog is open, and OK clears it.
     */
    protected void showSelectCountryPopup() {
        isCountryPopupOpened = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("You must select your country so we can provide emergency numbers in your country.");
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isCountryPopupOpened = false;
            }
        });

        alert.create().show();
    }


    // Sends a multipart SMS and records it in the sent box
    private void sendSMS(String phoneNumber, String message) {
        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(this, SmsSentReceiver.class), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(this, SmsDeliveredReceiver.class), 0);
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // Every part gets the same sent and delivered PendingIntent with request code 0, so
            // SmsSentReceiver and SmsDeliveredReceiver each receive one broadcast per part.
            ArrayList<String> parts = smsManager.divideMessage(message);
            for (int i = 0; i < parts.size(); i++) {
                sentPendingIntents.add(i, sentPI);
                deliveredPendingIntents.add(i, deliveredPI);
            }
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
                    sentPendingIntents, deliveredPendingIntents);
            ContentValues values = new ContentValues();
            values.put("address", phoneNumber);
            values.put("body", message);
            // The sent-box row holds only address and body; exceptions from sending or inserting
            // are caught and logged, so one failed number does not stop the caller's loop.
            getContentResolver().insert(Uri.parse("content://sms/sent"), values);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Runs once the dialog's map is ready. With Play services available it turns on zoom, compass
     * and my-location controls and enables the my-location layer directly below Android 6 or when
     * fine location is already granted, otherwise requesting permission. Each map tap replaces the
     * marker and overwrites lat_ and log_, which is how the map dialog picks the home location.
     * Without Play services an error dialog is shown instead.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getBaseContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            if (map != null) {
                mapUiSettings = map.getUiSettings();
                mapUiSettings.setZoomControlsEnabled(true);
                mapUiSettings.setCompassEnabled(true);
                mapUiSettings.setMyLocationButtonEnabled(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String permissionArray[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    // Only fine location is checked, though both permissions are requested under
                    // REQUEST_ACCESS_FINE_LOCATION.
                    if (checkSelfPermission(permissionArray[0]) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, permissionArray, REQUEST_ACCESS_FINE_LOCATION);

                    } else {
                        map.setMyLocationEnabled(true);

                    }
                } else {
                    map.setMyLocationEnabled(true);


                }
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Clears any existing markers from the GoogleMap

                        map.clear();

                        // Adds a marker to the GoogleMap at the user-selected location
                        map.addMarker(new MarkerOptions().position(latLng));
                        lat_ = latLng.latitude;
                        log_ = latLng.longitude;
                    }
                });
            }
        } else {
            int requestCode = 10;
            GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, requestCode).show();
        }

    }

    /**
     * Opens the crop activity with a square 1:1 frame, and the result comes back to
     * onActivityResult under CropImage's request code; while the server photo is still loading it
     * only shows a toast.
     */
    public void captureImage(View v) {
        if (!isDownloadingImage) {
            CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON_TOUCH).setAspectRatio(1, 1).start(this);
        } else {
            Toast.makeText(this, "Please wait!Image downloading in progress.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only a granted READ_PHONE_STATE request is acted on: the details fetch runs when online,
     * otherwise the offline popup appears. Denials and other request codes go to super only.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_READ_PHONE_STATE) {
            Log.v(TAG, "RC_PERMISSION_WRITE_EXTERNAL_STORAGE: " + permissions[0] + "was " + grantResults[0]);
            if (new Connectivity(this).isAvailable()) {
                getUserDetails();
            } else {
                showInternetErrorPopup();
            }

        }

    }

    /**
     * First reads only the image bounds, then doubles a power-of-two sample size while both
     * dimensions would stay at least 300 px after one more halving. A 4000x3000 image goes 1, 2,
     * 4, 8 and stops when 4000/8/2 = 250 falls below 300, giving 8; a 1200x900 image stops at 2
     * because 900/2/2 = 225. The scale never exceeds 16. The decoded bitmap is then rotated to the
     * EXIF orientation; a missing file returns null quietly.
     */
    private Bitmap decodeMyFile(File file) {

        Bitmap b = null;
        int IMAGE_MAX_SIZE = 300;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            FileInputStream fi = new FileInputStream(file);
            BitmapFactory.decodeStream(fi, null, options);


            Matrix matrix = new Matrix();
            int scale = 1;
            while (true) {
                if ((options.outWidth / scale / 2) >= IMAGE_MAX_SIZE) {
                    if ((options.outHeight / scale / 2) >= IMAGE_MAX_SIZE) {
                        if (scale <= 8) {
                            scale *= 2;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = scale;

            ExifInterface exif = new ExifInterface(file.toString());
            // Orientation defaults to normal when the tag is absent. Any value other than the
            // 90, 180 and 270 degree rotations is decoded unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                // createBitmap with the rotation matrix and filtering builds the upright copy; 90
                // and 270 degree turns swap width and height.
                b = BitmapFactory.decodeStream(new FileInputStream(file), null, option);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                b = BitmapFactory.decodeStream(new FileInputStream(file), null, option);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                b = BitmapFactory.decodeStream(new FileInputStream(file), null, option);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            } else {
                matrix.postRotate(0);
                b = BitmapFactory.decodeStream(new FileInputStream(file), null, option);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Keeps the cropped image URI, photoTaken, the chooser type and the path fields across
     * recreation; onRestoreInstanceState reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("uri", mImageCaptureUri);
        outState.putBoolean("photoTaken", photoTaken);

        Log.i(TAG, "Saving Stuff");
        Log.i(TAG, "File Path: " + filePath);
        Log.i(TAG, "Chooser Type: " + chooserType);

        outState.putBoolean("activity_result_over", isActivityResultOver);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        outState.putString("orig", originalFilePath);
        outState.putString("thumb", thumbnailFilePath);
        outState.putString("thumbs", thumbnailSmallFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageCaptureUri = savedInstanceState.getParcelable("uri");
        photoTaken = savedInstanceState.getBoolean("photoTaken");

        if (savedInstanceState.containsKey("chooser_type")) {
            chooserType = savedInstanceState.getInt("chooser_type");
        }
        if (savedInstanceState.containsKey("media_path")) {
            filePath = savedInstanceState.getString("media_path");
        }
        // onSaveInstanceState always writes activity_result_over, so for its own bundles this
        // branch always runs; the image is reloaded only when that flag is true.
        if (savedInstanceState.containsKey("activity_result_over")) {
            isActivityResultOver = savedInstanceState.getBoolean("activity_result_over");
            originalFilePath = savedInstanceState.getString("orig");
            thumbnailFilePath = savedInstanceState.getString("thumb");
            thumbnailSmallFilePath = savedInstanceState.getString("thumbs");
        }

        Log.i(TAG, "Restoring Stuff");
        Log.i(TAG, "File Path: " + filePath);
        Log.i(TAG, "Chooser Type: " + chooserType);
        Log.i(TAG, "Activity Result Over: " + isActivityResultOver);

        if (isActivityResultOver)
            loadImage(addImage, mImageCaptureUri, addImgProgressBar);
    }

    /**
     * Loads the URI into target through Picasso, fitted and centred inside. Success stores the
     * displayed bitmap in photo and sets photoTaken, which decide what the upload sends; an error
     * only hides the bar and keeps any earlier photo.
     */
    private void loadImage(ImageView target, Uri imageUri,final ProgressBar progressBar) {
        addImgProgressBar.setVisibility(View.VISIBLE);
        Picasso.with(this)
                .load(imageUri)
                .fit()
                .placeholder(R.drawable.notavailable)
                .centerInside()
                .into(target, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);

                        photoTaken = true;
                        photo = ((BitmapDrawable) addImage.getDrawable()).getBitmap();
                        Log.i(TAG, "Picasso Success Loading Thumbnail - " + android.R.attr.path);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);

                        Log.i(TAG, "Picasso Error Loading Thumbnail Small - " + android.R.attr.path);
                    }
                });
    }

    /**
     * Registration runs in three steps: onPreExecute on the UI thread writes the current photo to
     * a cache PNG, doInBackground posts the multipart form and saves the accepted data, and
     * onPostExecute cleans up, texts contacts and navigates on success. It reads the activity's
     * fields directly, so register must fill them before execute.
     */
    public class UploadDataToURl extends AsyncTask<Context, Integer, Boolean> {
        MultipartUtility multipartUtility;
        Uri imageToSendUri;

        @Override
        protected void onPreExecute() {
            progressBarOnSubmit.setVisibility(View.VISIBLE);
            // The PNG always goes to the app's cache folder under one fixed name, so each upload
            // overwrites the previous file.
            String localFolder = getCacheDir().getAbsolutePath();
            FileOutputStream out = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    if ((checkSelfPermission(PERMISSIONS[0])) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Registration.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                        // The cache folder is the app's own, so the PNG is written without that
                        // permission too.
                        out = new FileOutputStream(localFolder + "/myBitamp.png");
                    } else {
                        out = new FileOutputStream(localFolder + "/myBitamp.png");
                    }
                } else {
                    out = new FileOutputStream(localFolder + "/myBitamp.png");
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The bitmap is written only when photoTaken is set, and PNG ignores the quality value
            // of 100; imageToSendUri holds a bare file path, which getPath returns unchanged.
            if (photoTaken) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                imageToSendUri = Uri.parse(localFolder + "/myBitamp.png");

            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            String result = null;
            JSONObject jsonObject = new JSONObject();
            try {
                // Form fields follow the optional file part. If the MultipartUtility constructor
                // throws, multipartUtility stays null, finish below throws, the exception is
                // logged and result stays null.
                multipartUtility = new MultipartUtility(Constants.REGISTRATION_SECOND_URL, "UTF-8");


                if (photoTaken) {
                    Log.d("Photo found----", "yes");
                    try {
                        multipartUtility.addFilePart("file", new File(imageToSendUri.getPath()));
                        Log.d("imageToSendUri", "" + imageToSendUri.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }


                Log.e(TAG, "doInBackground: IMEI " + imei_no);


                // user_id falls back to 0 when no ID is stored, and registration_date is the
                // current time as yyyy-MM-dd HH:mm:ss rather than the registration_date field.
                multipartUtility.addFormField("user_id", String.valueOf(preferences.getInt(PreferenceKey.USER_ID, 0)));
                multipartUtility.addFormField("user_imei", imei_no);
                multipartUtility.addFormField("device_name", device_name);
                multipartUtility.addFormField("network_provider", network_provider);
                multipartUtility.addFormField("registration_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                multipartUtility.addFormField("user_email", email);
                multipartUtility.addFormField("user_street", "test");
                multipartUtility.addFormField("user_city", "");
                multipartUtility.addFormField("emergency_no", companyNumber);
                multipartUtility.addFormField("first_contact", contact1);
                multipartUtility.addFormField("second_contact", contact2);
                multipartUtility.addFormField("third_contact", contact3);
                multipartUtility.addFormField("fourth_contact", contact4);
                multipartUtility.addFormField("fifth_contact", contact5);
                multipartUtility.addFormField("country_name", countrySelected);
                multipartUtility.addFormField("home_latitude", "" + lat_);
                multipartUtility.addFormField("home_longitude", "" + log_);
                multipartUtility.addFormField("crime_notification", sendNotificationInt + "");
                // This flag and the three below come from the checkboxes through checkBox.
                multipartUtility.addFormField("share_my_location", shareMyLocationInt + "");
                multipartUtility.addFormField("receive_ppp_notification", recieveLocationNotificationInt + "");
                multipartUtility.addFormField("notify_responder", notifyResponderNotificationInt + "");

                // device_token is sent only for a non-null, non-empty Firebase token.
                if (regId != null && !regId.equals("")) {
                    multipartUtility.addFormField("device_token", regId);
                }

                multipartUtility.addFormField("radius", radius);
                if (companyName != null) {
                    multipartUtility.addFormField("security_company_name", companyName.trim());
                    Log.d("security_company_name", companyName);
                }


                Log.d(TAG, "doInBackground: " + jsonObject.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                result = multipartUtility.finish();

                Log.d(TAG, "response::>> " + result);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject response = null;
            int successCode = 0;

            try {
                Log.d(TAG, "response::>> " + result);


                // A null result leaves response null and successCode 0, so the method later
                // returns false without any dialog.
                if (result != null) {
                    response = new JSONObject(result);
                }


                if (response != null) {
                    successCode = response.getInt("success");
                    // A success of 1 carries the new user_id; any other code shows a retry toast
                    // posted to the UI thread, and the block further down also shows the server's
                    // message in a dialog.
                    if (successCode == 1) {
                        userID = response.getString("user_id");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, getString(R.string.try_again_txt), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON shows a generic error dialog; showErrorDialog posts itself to the
                // UI thread.
                showErrorDialog(getString(R.string.something_wrong_txt));
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // On success the submitted values are queued in one editor. reg_status must be
                // present: a JSONException there jumps to the outer catch before apply, so nothing
                // queued here is saved except company_name, which setCompanyName has already
                // applied.
                if (successCode == 1) {
                    editor = preferences.edit();
                    editor.putBoolean("valid_user", true);
                    editor.putString("company_number", companyNumber);
                    editor.putString("company_name", companyName);

                    editor.putString("countryName", countrySelected);

                    setCompanyName(context, "company_name", companyName);
                    editor.putString("contact1", contact1);
                    editor.putString("contact2", contact2);
                    editor.putString("contact3", contact3);
                    editor.putString("contact4", contact4);
                    editor.putString("contact5", contact5);
                    editor.putString(PreferenceKey.REGISTRATION_STATUS, response.getString("reg_status"));
                    editor.putString("lat", String.valueOf(lat_));
                    editor.putString("log", String.valueOf(log_));

                    // The HashSet drops empty fields and duplicates, so the same number entered as
                    // contact1 and contact3 is stored and texted once.
                    Set<String> numbers = new HashSet<String>();

                    if (!contact1.equalsIgnoreCase("")) {
                        numbers.add(contact1);
                    }
                    if (!contact2.equalsIgnoreCase("")) {
                        numbers.add(contact2);
                    }
                    if (!contact3.equalsIgnoreCase("")) {
                        numbers.add(contact3);
                    }
                    if (!contact4.equalsIgnoreCase("")) {
                        numbers.add(contact4);
                    }
                    if (!contact5.equalsIgnoreCase("")) {
                        numbers.add(contact5);
                    }


                    editor.putStringSet("numbers", numbers);

                    Log.d(TAG, "doInBackground: userID:" + userID);
                    editor.apply();


                    // contactsList keeps only numbers absent from savedNumbers, the set read in
                    // onCreate, so registering again with unchanged contacts texts nobody.
                    contactsList = new ArrayList<>();

                    for (String contact : numbers) {
                        if (!savedNumbers.contains(contact)) {
                            contactsList.add(contact);
                        }
                    }
                    return true;
                }
                // A non-success reply shows its message value in a dialog; a reply without that
                // key is only logged.
                if (response != null) {
                    try {
                        showErrorDialog(response.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A false result only hides the bar, since any error was already shown from
            // doInBackground.
            progressBarOnSubmit.setVisibility(View.INVISIBLE);
            final String contact_mentioned_message_part1 = getString(R.string.contact_mentioned_message_part1);
            if (aBoolean) {
                // The temporary PNG is deleted only after a successful upload.
                if ((photoTaken) && (imageToSendUri != null)) {
                    String delfilePath = imageToSendUri.getPath();
                    File fdelete = new File(delfilePath);
                    fdelete.delete();
                }
                AppEventsLogger logger = AppEventsLogger.newLogger(Registration.this);
                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

                // notify_contact defaults to true and was just saved from its checkbox by
                // checkBox; the texts go out on their own thread.
                if (preferences.getBoolean("notify_contact", true)) {
                    SMSSender smsSender = new SMSSender(Registration.this, contact_mentioned_message_part1, contactsList);
                    smsSender.start();

                }


                // check_load records that PressButton was opened once from here with
                // FROM_REGISTRATION; later successful registrations only finish.
                if (!preferences.getBoolean("check_load", false)) {
                    editor = preferences.edit();
                    Intent intent = new Intent(Registration.this, PressButton.class);
                    intent.putExtra("FROM_REGISTRATION", true);
                    startActivity(intent);
                    editor.putBoolean("check_load", true).apply();
                    finish();
                } else
                    finish();
            }
            super.onPostExecute(aBoolean);
        }
    }


    /**
     * Can be called from the background task because the dialog is shown through runOnUiThread; OK
     * dismisses it and moves focus to the last-name field.
     */
    private void showErrorDialog(String message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                focusOnView(lnameET);

            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UI code goes here
                alert.create().show();
            }
        });

    }

    /**
     * Texts each contact in turn with the message, trimming numbers and sleeping 30 seconds after
     * every send, so five new contacts take about 150 seconds. Any exception, including an
     * interrupt during the sleep, ends the loop silently. contacts must be non-null; onPostExecute
     * passes contactsList, which the success path has already assigned.
     */
    class SMSSender extends Thread {
        Context context = null;
        String message = null;
        List<String> contacts = null;

        /**
         * Constructor
         */
        public SMSSender(Context context, String msg, List<String> contacts) {
            this.context = context;
            this.message = msg;
            this.contacts = contacts;
        }

        @Override
        public void run() {
            try {

                for (int index = 0; index < contacts.size(); index++) {
                    sendSMS(contacts.get(index).trim(), message);
                    Thread.sleep(30000);

                    System.out.println(contacts.get(index));
                }
            } catch (Exception e) {
            }
        }
    }
}
