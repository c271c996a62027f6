/*
 * Runs the crime report form: crime kind and witness radio groups, a type spinner, a description,
 * date and time pickers, an optional square-cropped photo, and a location taken from GPS or from a
 * map dialog with place search. Listeners keep the integer flags, type and photo state in fields,
 * and the GPS, map-tap, my-location and geocode paths all write the shared lat_/log_ pair. On
 * submit, validate runs, then UploadDataToURl posts an encrypted JSON token plus the photo as
 * multipart and shows the outcome. Place suggestions come from a background HandlerThread with a
 * 500 ms debounce and are handed back to the UI thread.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.talrolor.panic.button.AlertDialogManager;
import net.talrolor.panic.button.ConnectionDetector;
import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.GooglePlaceAPI.DownloadLatLongAsync;
import net.talrolor.panic.button.GooglePlaceAPI.GetAddressAsyncTask;
import net.talrolor.panic.button.GooglePlaceAPI.PlacesAutoCompleteAdapter;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.crop.Crop;
import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Este activity muestra el formulario que debe completar el ciudadano al momento de reportar
 * su alerta.
 */
public class ReportActivity extends AppCompatActivity
        implements OnMapReadyCallback, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        DownloadLatLongAsync.OnGeocodeComplete {
    /**
     * Both radio groups report to the single onCheckedChanged of this activity, which maps each
     * button id to 0 or 1 in actual_crime_int or witnessed_int.
     */
    RadioButton radio_button_actual, radio_button_sucpicius, radio_button_witnessed, radio_button_someone;
    TextView date_text, time_text;
    TextView location_text,map_location_text;
    RadioGroup radio_crime_group, radio_witnessed_group;
    Button submit_data;
    ImageView imageView;
    CheckBox checkBox_privacy;
    private SharedPreferences.Editor editor = null;
    TextView text_tital,text_details;
    SimpleDateFormat timeformat,timeDateFormat,dateFormat;
    /**
     * One Calendar shared by the picker listeners: onDateSet writes the picked year, month and day
     * into it, and its creation moment seeds mYear, mMonth and mDay.
     */
    final Calendar c = Calendar.getInstance();
    Dialog dialog = null;
    FragmentManager myFragmentManager;
    SupportMapFragment mySupportMapFragment;
    Handler handler;
    boolean check1 = true;
    String lat_log = "";
    private ProgressBar progressBarOnSubmit = null;
    TextView okButton, cancelButton;
    GoogleMap map;
    Spinner spinner_type_crime;
    EditText edit_type_detail;
    ConnectionDetector connectionDetector;
    EditText searchBarEt;
    /**
     * Flags sent to the server as "0"/"1" strings; witnessed_int and actual_crime_int are set by
     * onCheckedChanged, privacy_int by the privacy checkbox listener.
     */
    int privacy_int = 0, witnessed_int = 0, actual_crime_int;
    /**
     * type mirrors the spinner's selected text; description is read from the detail field only
     * when validate runs.
     */
    String type = "", description = "";
    /**
     * Filled once in onCreate by getIMEI; it is "" when the phone-state permission is not granted.
     */
    private String imei_no = null;
    private SupportMapFragment fragment;
    private PlacesAutoCompleteAdapter autoCompleteAdapter;
    private AutoCompleteTextView autoCompleteTextView;
    private UiSettings mapUiSettings;
    private LinearLayout llByGps, llByMap;
    /**
     * Shared location written by the GPS check, map taps, the my-location button and geocode
     * results; validate treats both being exactly 0.0 as no location chosen.
     */
    private double lat_ = 0.0, log_ = 0.0;
    private GPSLocationService gpsLocationService;
    private String provider;
    private double altitude;
    private float accuracy;
    private Context context;
    public String photo_url;
    private int RESULT_LOAD_IMAGE = 1001;
    private SharedPreferences preferences;
    HandlerThread mHandlerThread;
    Handler mThreadHandler;
    GoogleApiClient mGoogleApiClient;
    Connectivity connectivity;
    /**
     * time is the "HH:mm" text shown, time_set the "HH:mm:ss" value sent to the server, and date
     * the "dd-MM-yyyy" text that the time picker compares against today.
     */
    String time = "", time_set = "" ,date = "" ;
    boolean check_location = false ;
    private TimePickerDialog tpd;
    private DatePickerDialog dpd;
    /**
     * Starting values for the picker dialogs: year, month and day come from c, hour and minute
     * from time_current.
     */
    private int mYear,mMonth,mDay,mHour,mMinute;
    /**
     * Uri of the last cropped image; it is saved across recreation and reloaded into imageView in
     * onResume.
     */
    private Uri mImageCaptureUri;
    private String originalFilePath;
    private String thumbnailFilePath;
    private String thumbnailSmallFilePath;
    /**
     * Bitmap pulled from imageView after Picasso shows the image; onPreExecute compresses it to a
     * cache file for upload.
     */
    private Bitmap photo;
    /**
     * Set by loadImage on success and by handleCrop; it decides whether a photo is written and
     * attached on submit.
     */
    private boolean photoTaken;
    private String photoUrl;
    private File mediaStorageDir;
    private String filePath;
    File mediaFile;
    private TextView textview_privacy;
    private ImageView imageViewThumbnail, imageViewThumbSmall;
    private ProgressBar progressBarSmall;
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
boolean my_location_boolean=true ;
    private String TAG = ReportActivity.class.getSimpleName();
    /**
     * chooserType and isActivityResultOver only travel through the saved instance state; a true
     * isActivityResultOver makes onRestoreInstanceState call populateData.
     */
    private int chooserType;
    private boolean isActivityResultOver = false;
// --------------------------------------------- onCreate Method -----------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The form is set up only when Constants.APP_SECURITY_ID is not empty; the picker setup
        // after this block runs either way.
        if (!Constants.APP_SECURITY_ID.equals("")) {
            this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            this.getSupportActionBar().setCustomView(R.layout.actionbar_activity);
            setContentView(R.layout.report_activity);
            context = this;
            // The device id is read once here and reused unchanged for every submit from this
            // screen.
            imei_no = getIMEI();
            handler = new Handler();
            // preferences must be assigned before initializeUi, which reads the saved
            // "checkBox_privacy" value to preset the checkbox.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            gpsLocationService = new GPSLocationService(this);
            // The returned Location is discarded here; isLocationAvailable and the my-location
            // button ask the service again when they need a fix.
            gpsLocationService.getLocation();
            initializeUi();

            connectionDetector = new ConnectionDetector(getApplicationContext());


            text_tital.setVisibility(View.VISIBLE);
            text_tital.setTextColor(ContextCompat.getColor(this, R.color.header_bar_report));
            text_tital.setText("REPORT ACTIVITY");


            llByGps.setOnClickListener(this);
            llByMap.setOnClickListener(this);

            submit_data.setOnClickListener(this);



            // The map dialog, its search box and the map callback are built once here;
            // location_picker only shows the same dialog again.
            dialog_map();

            // Besides filling the time and date fields, these two calls create timeDateFormat,
            // timeformat and dateFormat, which the picker listeners later use, so they must run
            // before any picker can open.
            time_current();
            date_current();


            // The listener is attached before setChecked so the default choices pass through
            // onCheckedChanged, leaving actual_crime_int and witnessed_int both at 0.
            radio_crime_group.setOnCheckedChangeListener(this);
            radio_button_sucpicius.setChecked(true);

            radio_witnessed_group.setOnCheckedChangeListener(this);
            radio_button_someone.setChecked(true);

            // Entry 0 of this array acts as the "nothing chosen" row; validate rejects a submit
            // while the spinner is still on position 0.
            final String[] type_crime_list = getResources().getStringArray(R.array.type_crime_arrays);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReportActivity.this,
                    android.R.layout.simple_spinner_item, type_crime_list);
            spinner_type_crime.setAdapter(adapter);
            spinner_type_crime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spinner_type_crime.setSelection(position);
                    // type stores the text of the selected entry, including the position 0 entry,
                    // which validate blocks from being sent.
                    type = (String) spinner_type_crime.getSelectedItem();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });




            // Each toggle stores the new state under "checkBox_privacy" so the next report starts
            // with the same choice, and mirrors it into privacy_int for the upload.
            checkBox_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor = preferences.edit();
                    if (checkBox_privacy.isChecked()) {
                        editor.putBoolean("checkBox_privacy", checkBox_privacy.isChecked());
                        privacy_int = 1;
                    } else {
                        editor.putBoolean("checkBox_privacy", checkBox_privacy.isChecked());
                        privacy_int = 0;
                    }
                    editor.apply();
                }
            });
        }

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // The time picker opens at the hour and minute captured by time_current; the false
        // argument selects a 12-hour clock face.
        tpd = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                     // c receives the picked hour and minute, while c1 is fixed when this listener
                     // is built and supplies the "today" date for the comparison.
                     Calendar  c= Calendar.getInstance();
                     Calendar  c1= Calendar.getInstance();

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        // cu_time is the picked time as zero-padded 24-hour "HH:mm", the form
                        // needed for the text comparison below.
                        String cu_time = timeDateFormat.format(
                                c.getTime());

                        String today = dateFormat.format(c1.getTime());
                        Log.e("date compaib", "d1" + today+ "/ d" +date );
                        // Both sides are dd-MM-yyyy text. The date picker allows no day after
                        // today, so any other day than today is a past one, and any time of day
                        // is accepted for it.
                        if (!today.equals(date)){
                            String pickedTime = timeDateFormat.format(c.getTime());
                            // Only hour and minute are set on c, so the seconds in time_set carry
                            // over from the moment c was created.
                            time_set = timeformat.format(c.getTime());
                            time_text.setText(pickedTime);
                         }
                            else if(timeDateFormat.format(new Date()).compareTo(cu_time )>=0){
                            String pickedTime = timeDateFormat.format(c.getTime());
                            time_set = timeformat.format(c.getTime());
                            time_text.setText(pickedTime);
                        }else{
                                Toast.makeText(ReportActivity.this,"Please select time below current time.", Toast.LENGTH_LONG).show();
                        }

                    }
                }, mHour, mMinute, false);



        // The picked day is written into the shared field c and into date, which the time picker
        // then compares with today to decide whether to cap the time.
        dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                date = dateFormat.format(c.getTime());
                date_text.setText(date);
            }
        }, mYear, mMonth, mDay);




        // The pickers open when their field gains focus; a tap on a field that already has focus
        // fires no focus change and does not reopen the dialog.
        date_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    date_picker(v);
                }
            }
        });



        time_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    time_picker(v);
                }
            }
        });


        // Lets links inside the privacy text be followed by tapping them.
        textview_privacy.setMovementMethod(LinkMovementMethod.getInstance());
    }
// --------------------------------------------- Init Method -----------------------------------------------------------------------------------------

    private void initializeUi() {
        // Every view lookup refers to the activity layout set in onCreate, so this must run after
        // setContentView.
        progressBarOnSubmit = (ProgressBar) findViewById(R.id.prog_bar_on_submit);
        text_tital = (TextView) findViewById(R.id.ab_title);
        time_text = (TextView) findViewById(R.id.time_text);
        radio_crime_group = (RadioGroup) findViewById(R.id.radio_group_actual);
        radio_button_actual = (RadioButton) findViewById(R.id.radio_button_actual);
        radio_button_sucpicius = (RadioButton) findViewById(R.id.radio_button_suspicious);
        checkBox_privacy = (CheckBox) findViewById(R.id.check_box_privacy);
        textview_privacy = (TextView) findViewById(R.id.privacy_textview);

        // The checkbox defaults to checked when no value was ever saved; it is set before onCreate
        // attaches the change listener, so this call does not go through that listener.
        checkBox_privacy.setChecked(preferences.getBoolean("checkBox_privacy", true));
        radio_witnessed_group = (RadioGroup) findViewById(R.id.radio_group_witnessed);
        radio_button_witnessed = (RadioButton) findViewById(R.id.radio_button_witnessed);
        radio_button_someone = (RadioButton) findViewById(R.id.radio_button_someone);
        progressBarSmall = (ProgressBar) findViewById(R.id.progressBarSmall);
        spinner_type_crime = (Spinner) findViewById(R.id.spinner_type_crime);
        edit_type_detail = (EditText) findViewById(R.id.edit_type_detail);
        date_text = (TextView) findViewById(R.id.date_text);
        imageView = (ImageView) findViewById(R.id.image_view);
        location_text = (TextView) findViewById(R.id.location_text);
        map_location_text = (TextView) findViewById(R.id.map_location_text);
        submit_data = (Button) findViewById(R.id.submit_data);
        llByGps = (LinearLayout) findViewById(R.id.ll_location_by_gps);
        llByMap = (LinearLayout) findViewById(R.id.ll_location_by_map);
    }

// --------------------------------------------- Current Time Method -----------------------------------------------------------------------------------------
    public void time_current (){
        Calendar Ccalendar = Calendar.getInstance();
         // timeDateFormat drives the visible "HH:mm" text and the time-picker comparison;
         // timeformat adds seconds for the value sent to the server.
         timeDateFormat = new SimpleDateFormat("HH:mm");
         timeformat = new SimpleDateFormat("HH:mm:ss");
        time = timeDateFormat.format(Ccalendar.getTime());
        time_set = timeformat.format(Ccalendar.getTime());
         // mHour and mMinute are only read when onCreate builds the time picker dialog.
         mHour = Ccalendar.get(Calendar.HOUR_OF_DAY);
         mMinute = Ccalendar.get(Calendar.MINUTE);
        time_text.setText(time);

    }


    // --------------------------------------------- Current date Method -----------------------------------------------------------------------------------------
    public void date_current (){
        Calendar Ccalendar = Calendar.getInstance();
         // The "dd-MM-yyyy" format is shared by the date picker callback and the time picker's
         // today check, so both sides of that comparison use the same pattern.
         dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        date = dateFormat.format(Ccalendar.getTime());
        date_text.setText(dateFormat.format(Ccalendar.getTime()));
    }

// --------------------------------------------- validate Method -----------------------------------------------------------------------------------------

    private boolean validate() {


        // description is refreshed here, so the upload started after a successful validate sends
        // the text present at submit time.
        description =  edit_type_detail.getText().toString();
        // Checks run in a fixed order and stop at the first failure: crime type, description,
        // location, then privacy consent, so only one error shows at a time.
        if (spinner_type_crime.getSelectedItemPosition() == 0) {
            // The selected row view comes from android.R.layout.simple_spinner_item, which is a
            // TextView, so the error icon can be set on it.
            TextView errorText = (TextView)spinner_type_crime.getSelectedView();
            focusOnView(spinner_type_crime);
            errorText.setError("Please select crime type.");
            return false;
        }

        if (description.length() == 0 ) {
            edit_type_detail.setError("Type of crime details required!");
            focusOnView(edit_type_detail);
            return false;
        }


        // Only the exact pair 0.0, 0.0 counts as unset, so a point with just one zero coordinate
        // still passes.
        if (lat_ == 0.0 && log_ == 0.0)
        {
            location_text.setError("Please Select Location");
            focusOnView(findViewById(R.id.locationTV));
            return false;
        }



        // The report cannot be sent unless the privacy and terms checkbox is ticked, whatever
        // privacy_int holds.
        if (!checkBox_privacy.isChecked()) {
            checkBox_privacy.setError("Please select the Privacy and Terms of use");
            return false;
        }

        return true;
    }

    // --------------------------------------------- Map dialog method -----------------------------------------------------------------------------------------
    public void dialog_map() {
        // The dialog lives for the whole activity; its ok and cancel views and search box are
        // looked up once here.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report_map_dialog);

        okButton = (TextView) dialog.findViewById(R.id.ok);
        cancelButton = (TextView) dialog.findViewById(R.id.cancel);
        autoCompleteTextView = (AutoCompleteTextView) dialog.findViewById(R.id.autoCompleteTextView);
        // The adapter, the background thread and the thread handler are created only on the first
        // call, so a repeated call does not start a second thread.
        if (autoCompleteAdapter == null) {
            autoCompleteAdapter = new PlacesAutoCompleteAdapter(getApplicationContext(), R.layout.autocomplete_list_item);
            autoCompleteTextView.setAdapter(autoCompleteAdapter);
            // Only one background thread is created. It exists even if the device was offline when
            // the dialog was built, so lookups start once the connection returns.
            if (mThreadHandler == null) {
                mHandlerThread = new HandlerThread("MainActivity", Process.THREAD_PRIORITY_BACKGROUND);
                mHandlerThread.start();
                mThreadHandler = new Handler(mHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(final Message msg) {
                        // Adapter notifications must happen on the UI thread, so the handler
                        // thread only forwards the signal and the list. The message is recycled
                        // once this returns, so its fields are read here.
                        final int what = msg.what;
                        final Object places = msg.obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (what == 1) {

                                    // The message object is the ArrayList<String> that the posted
                                    // lookup passed to obtainMessage, so this unchecked cast
                                    // matches what is sent.
                                    autoCompleteAdapter.resultList = (ArrayList<String>) places;
                                    ArrayList<String> searchResultData = autoCompleteAdapter.resultList;

                                    try {
                                        // A non-empty list redraws the dropdown; a null or empty
                                        // list invalidates the adapter so the stale suggestions
                                        // disappear.
                                        if ((searchResultData != null) && (searchResultData.size() > 0)) {
                                            autoCompleteAdapter.notifyDataSetChanged();
                                        } else {
                                            autoCompleteAdapter.notifyDataSetInvalidated();
                                        }
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });

                    }
                };
            }
        }
        // Pressing the keyboard search action geocodes the typed text; DownloadLatLongAsync
        // reports back through onGeocodeComplete, which sets lat_/log_. The action is consumed
        // even when offline.
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (connectionDetector.isConnectingToInternet()) {
                        DownloadLatLongAsync downloadLatLong = new DownloadLatLongAsync(ReportActivity.this, map);
                        downloadLatLong.execute(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        // Picking a suggestion geocodes its text the same way the search action does, but only
        // while a connection is present.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                String str = (String) adapterView.getItemAtPosition(index);
                if (connectionDetector.isConnectingToInternet()) {
                    DownloadLatLongAsync downloadLatLong = new DownloadLatLongAsync(ReportActivity.this, map);
                    downloadLatLong.execute(str);
                }
            }
        });

        // Both onTextChanged and afterTextChanged schedule a lookup, and each first clears
        // everything pending, so for fast typing of "ab" only one lookup for "ab" runs 500 ms
        // after the last key.
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                final String value = charSequence.toString();
                if (connectionDetector.isConnectingToInternet()) {
                    // Clearing with null also drops a what == 1 result that has not been handled
                    // yet, so an older query cannot overwrite a newer list.
                    mThreadHandler.removeCallbacksAndMessages(null);
                    mThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the HandlerThread, not the UI thread. The list reaches
                            // the adapter only through the what == 1 message, which is switched
                            // back to the UI thread. An empty result is sent too, so the old rows
                            // go.
                            ArrayList<String> places = autoCompleteAdapter.mPlaceAPI.autocomplete(context, value);
                            mThreadHandler.obtainMessage(1, places).sendToTarget();
                        }
                    }, 500);
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                final String value = editable.toString();
                if (connectionDetector.isConnectingToInternet()) {
                    mThreadHandler.removeCallbacksAndMessages(null);
                    mThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the HandlerThread like the onTextChanged lookup and reports
                            // through the same what == 1 message.
                            ArrayList<String> places = autoCompleteAdapter.mPlaceAPI.autocomplete(context, value);
                            mThreadHandler.obtainMessage(1, places).sendToTarget();
                        }
                    }, 500);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

        // The map fragment is part of the activity layout; map stays null until onMapReady is
        // called by getMapAsync.
        myFragmentManager = getSupportFragmentManager();
        mySupportMapFragment = (SupportMapFragment) myFragmentManager.findFragmentById(R.id.map_id);
        mySupportMapFragment.getMapAsync(this);


    }

    public void time_picker(View v) {
        Log.e("time_picker", "-------");
        // The dialog was built in onCreate, so this only shows it with whatever time it last held.
        tpd.show();
    }

    // --------------------------------------------- Date picker method -----------------------------------------------------------------------------------------
    public void date_picker(View v) {
        Log.e("date_picker", "-------");
        // The maximum date is reset to the current moment on each opening, so no future day can be
        // picked; the time picker relies on this to treat any other day as a past one.
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        dpd.show();
    }


// --------------------------------------------- Location Availble Method -----------------------------------------------------------------------------------------
    private void isLocationAvailable() {
        // A fresh Connectivity check is made on each call instead of reusing the field set in
        // onStart.
        Connectivity connectivity = new Connectivity(ReportActivity.this);
        // Network connectivity is required before the GPS is even checked. Every path hides the
        // spinner started in onClick and shows the location label again.
        if (connectivity.isAvailable()) {
            // The fix is read before the provider check, but it is only used when a provider is
            // enabled.
            Location location = gpsLocationService.getLocation();
            if (isGpsEnabled()) {
                // A null fix or a latitude of exactly 0 is treated as no fix, leaving lat_/log_
                // unchanged.
                if (location != null && location.getLatitude() != 0) {
                    // These writes feed the shared location that validate checks and the upload
                    // sends; altitude, accuracy and provider are only logged.
                    lat_ = location.getLatitude();
                    log_ = location.getLongitude();
                    accuracy = location.getAccuracy();
                    altitude = location.getAltitude();
                    provider = location.getProvider();
                    String msg_location = "Latitude: " + lat_ + "\nLongitude: " + log_ +
                            "\nAltitude: " + altitude + "\nAccuracy: " + accuracy + "\nProvider: " + provider + "\n";


                    Log.d(TAG, "isLocationAvailable:" + msg_location);
                    progressBarSmall.setVisibility(View.GONE);
                    location_text.setVisibility(View.VISIBLE);
                    // The GPS row is highlighted and the map row reset to white, marking GPS as
                    // the source of the current location.
                    map_location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.white));
                    location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.header_bar_report));
                    Toast.makeText(this, "Location Update !", Toast.LENGTH_SHORT).show();
                } else {
                    progressBarSmall.setVisibility(View.GONE);
                    location_text.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "Please try again!", Toast.LENGTH_SHORT).show();
                }
            } else {
                progressBarSmall.setVisibility(View.GONE);
                location_text.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Please check location setting.Location Not Available!", Toast.LENGTH_SHORT).show();
            }
        } else {
            progressBarSmall.setVisibility(View.GONE);
            location_text.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
        }
    }

// --------------------------------------------- Location Picker Method -----------------------------------------------------------------------------------------
    public void location_picker() {
        // The dialog is shown first; with a location already set the map centres on it at zoom
        // level 4, otherwise a GPS fix is attempted.
        dialog.show();
        if (lat_ != 0.0 && log_ != 0.0) {
            LatLng latLng = new LatLng(lat_, log_);
            map.addMarker(new MarkerOptions().position(latLng));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 4));
        } else {
            isLocationAvailable();
        }


        // These listeners are replaced on each call, so only one handler per button is active.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    map_location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.header_bar_report));
                    // Ok highlights the map row and resets the GPS row, marking the map as the
                    // location source.
                    location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.white));
                    dialog.dismiss();
                }
            }
        });
        // Cancel only closes the dialog; a point tapped on the map has already been written to
        // lat_/log_ and stays.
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
     * Looks up the DATA column for the uri through a managed cursor; it returns "" when the query
     * gives no cursor or the column is null.
     */
    public String getPath(Uri uri , Activity activity) {
        String[] projection={MediaStore.Images.Media.DATA};
        @SuppressWarnings("deprecation")
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        String filePathOriginal="";
        if(cursor!=null){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The first row is read; if the cursor is empty, getString throws, the error is logged
            // and filePathOriginal stays "".
            cursor.moveToFirst();
            try{
                filePathOriginal = cursor.getString(column_index);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            filePathOriginal = null;
        }
        if(filePathOriginal!=null){
            return filePathOriginal;
        }else
            return "";

    }



    // --------------------------------------------- Capture Image Method -----------------------------------------------------------------------------------------
    public void capture_image(View v) {


        // Starts the cropper library with touch guidelines and a fixed 1:1 ratio; the result comes
        // back in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                .setAspectRatio(1, 1)
                .start(this);


    }

    /**
     * Crops into a fixed "cropped" file in the cache dir, so each crop overwrites the last one.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * On success the cropped Uri is displayed and photoTaken set; result code 404 shows the crop
     * library's error message instead.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            photoTaken = true;
            mImageCaptureUri = Crop.getOutput(result);
            loadImage(imageView, mImageCaptureUri);
        } else if (resultCode == 404) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);


        // For request code 20001, when no provider is enabled on return the spinner is hidden and
        // both location rows are reset to white.
        if (requestCode == 20001) {
            if (!isGpsEnabled()) {
                progressBarSmall.setVisibility(View.GONE);
                location_text.setVisibility(View.VISIBLE);
                map_location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.white));
                location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.white));
            }

        }

        // Only success or the cropper's error code go on; a cancelled crop changes nothing.
        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Log.i(TAG, "OnActivityResult");
            Log.i(TAG, "File Path : " + filePath);
            Log.i(TAG, "Chooser Type: " + chooserType);

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropper wraps both the result Uri and any error in this object.
                CropImage.ActivityResult imageresult = CropImage.getActivityResult(result);
                if (resultCode == RESULT_OK) {
                    // The Uri is kept in mImageCaptureUri so onResume and onSaveInstanceState can
                    // find the image again.
                    mImageCaptureUri = imageresult.getUri();
                    loadImage(imageView, mImageCaptureUri);
                    Log.d(TAG, "onActivityResult: Cropping Successful");

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed: " + imageresult.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The choice is matched by its label text, so changing a label means changing the matching
     * test below as well.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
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
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here must match those read back in onRestoreInstanceState.
        outState.putParcelable("uri", mImageCaptureUri);
        outState.putBoolean("photoTaken", photoTaken);

        Log.i(TAG, "Saving Stuff");
        Log.i(TAG, "File Path: " + filePath);
        Log.i(TAG, "Chooser Type: " + chooserType);

        // activity_result_over is always written, so on restore its presence also brings back the
        // orig, thumb and thumbs paths.
        outState.putBoolean("activity_result_over", isActivityResultOver);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        outState.putString("orig", originalFilePath);

        outState.putString("thumb", thumbnailFilePath);
        outState.putString("thumbs", thumbnailSmallFilePath);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The cropped image Uri and photoTaken are restored first; onResume later reloads that Uri
        // into the view.
        mImageCaptureUri = savedInstanceState.getParcelable("uri");
        photoTaken = savedInstanceState.getBoolean("photoTaken");

        if(savedInstanceState!=null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                this.chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                this.filePath = savedInstanceState.getString("media_path");
            }
            if (savedInstanceState.containsKey("activity_result_over")) {
                isActivityResultOver = savedInstanceState.getBoolean("activity_result_over");
                this.originalFilePath = savedInstanceState.getString("orig");
                this.thumbnailFilePath = savedInstanceState.getString("thumb");
                this.thumbnailSmallFilePath = savedInstanceState.getString("thumbs");
            }
        }

        Log.i(TAG, "Restoring Stuff");
        Log.i(TAG, "File Path: " + filePath);
        Log.i(TAG, "Chooser Type: " + chooserType);
        Log.i(TAG, "Activity Result Over: " + isActivityResultOver);
        // Only a saved true flag triggers populateData, which loads the restored thumbnail path.
        if (isActivityResultOver) {
            populateData();
        }

    }

    private void populateData() {
        Log.i(TAG, "Populating Data");
        // The thumbnail path is parsed as a Uri and shown through the same Picasso loader as a new
        // crop.
        loadImage(imageView, Uri.parse(thumbnailFilePath));
    }

    /**
     * Picasso scales the image to fit the view, keeps its proportions and shows the notavailable
     * drawable while loading.
     */
    private void loadImage(ImageView imageView, final Uri uri) {
        Picasso.with(this).load(uri)
                .fit()
                .placeholder(R.drawable.notavailable)
                .centerInside()
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "Picasso Success Loading Thumbnail - " + uri);
                        // photoTaken is set only once the image has actually been drawn, so a
                        // failed load leaves the previous state.
                        photoTaken = true;

                        // The bitmap is taken from the activity's imageView field, not the
                        // imageView argument; every call shown passes that same view.
                        photo = ((BitmapDrawable) ReportActivity.this.imageView.getDrawable()).getBitmap();
                        Log.i(TAG, "Picasso Success Loading Thumbnail - " + String.valueOf(uri));
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "Picasso Error Loading Thumbnail Small - " + String.valueOf(uri));
                    }
                });
    }

    /**
     * Decodes a downsampled bitmap and turns it upright from its EXIF orientation; it returns null
     * if the file is missing or unreadable.
     */
    private Bitmap decodeMyFile(File file) {
        Bitmap b = null;
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the width and height into o, without allocating pixels.
        o.inJustDecodeBounds = true;
        try {
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, o);


            Matrix matrix = new Matrix();



            int IMAGE_MAX_SIZE = 200;
            int scale = 1;
            // The sample size doubles while both halved sides stay at least 200 px: 1600x1200
            // gives 2 (800x600), then 4 (400x300), and stops there because 200x150 is too short,
            // so scale is 4. The check runs before doubling, so 16 is the largest value.
            while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE && o.outHeight / scale / 2 >= IMAGE_MAX_SIZE && scale <= 8) {
                scale *= 2;
            }


            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The orientation tag is read from the file itself; ORIENTATION_NORMAL is the default
            // when the tag is absent.
            ExifInterface exifInterface = new ExifInterface(file.toString());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    // Each branch decodes the file again with the sample size and then rotates the
                    // copy by the matrix angle.
                    b = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    b = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    b = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

                    break;
                default:
                    matrix.postRotate(0);
                    b = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
                    // Other orientations, including mirrored ones, get a zero rotation, so the
                    // bitmap is copied without being turned.
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    break;
            }

            return b;


        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    // --------------------------------------------- on Resume Method -----------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads a cropped image after the cropper returns or the activity comes back, because
        // the view itself is not saved.
        if (mImageCaptureUri != null) {
            loadImage(imageView, mImageCaptureUri);
        }
        try{
            // Any exception from connecting is caught and ignored, so the screen opens normally
            // without a client connection.
            mGoogleApiClient.connect();
        }catch (Exception e){

        }
    }


    // --------------------------------------------- on Stop Method -----------------------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        try{
            mGoogleApiClient.disconnect();
        }catch (Exception e){

        }
    }


// --------------------------------------------- on Start Method -----------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // onStart only warns when offline; each location and submit action checks connectivity
        // again on its own.
        connectivity = new Connectivity(this);
        if (!connectivity.isAvailable()) {
            Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
        }

    }
// --------------------------------------------- on Destroy Method -----------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending lookups are removed and the background thread stopped, so no lookup runs after
        // the activity is gone.
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
        }
    }



// --------------------------------------------- on Click Method -----------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_location_by_gps:
                    // The spinner replaces the location label for the lookup; isLocationAvailable
                    // restores both on every outcome.
                    progressBarSmall.setVisibility(View.VISIBLE);
                    location_text.setVisibility(View.GONE);
                    isLocationAvailable();
                break;
            case R.id.ll_location_by_map:
                    location_picker();
                break;
            case R.id.submit_data:
                // validate runs first and also reads the description; the upload starts only when
                // validation passes and a network is present.
                if (validate()) {
                    connectivity = new Connectivity(ReportActivity.this);
                    if (connectivity.isAvailable()) {
                        UploadDataToURl uploadDataToURl = new UploadDataToURl();
                        uploadDataToURl.execute();
                    } else {
                        Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    // --------------------------------------------- on UploadDataToURl Method -----------------------------------------------------------------------------------------
    public class UploadDataToURl extends AsyncTask<Context, Integer, Boolean> {
        /**
         * A new task is created per submit; message stays null unless the server answers with an
         * error text.
         */
        MultipartUtility multipartUtility;
        private Uri imageToSendUri;
        String message, dateText;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the date text is read from the view here rather than in
            // doInBackground.
            progressBarOnSubmit.setVisibility(View.VISIBLE);
            dateText = date_text.getText().toString();
            FileOutputStream fos = null;
            String root = getCacheDir().getAbsolutePath();
            try {
                // The same cache file name is used on every submit, so each photo overwrites the
                // last and onPostExecute deletes it.
                fos = new FileOutputStream(root + "/" + "myBitamp.png");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (photoTaken) {
                // PNG is lossless, so the quality value 80 does not change the output.
                photo.compress(Bitmap.CompressFormat.PNG, 80, fos);
                // The Uri is parsed from a plain path, so getPath in doInBackground returns that
                // same path.
                imageToSendUri = Uri.parse(root + "/" + "myBitamp.png");
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Context... context) {
            boolean success = false;
            try {
                multipartUtility = new MultipartUtility(Constants.ADD_CRIMES_URL, "UTF-8");

                if (photoTaken) {
                    try {
                        // If attaching the image fails, the error is logged and the report is
                        // still sent without the image.
                        multipartUtility.addFilePart("file", new File(imageToSendUri.getPath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // All numbers and flags are sent as strings, such as "1" for an actual crime.
                    jsonObject.put("actual", actual_crime_int + "");
                    jsonObject.put("witnessed", witnessed_int + "");
                    jsonObject.put("privacy", privacy_int + "");
                    jsonObject.put("time", time_set);
                    String is_show_alert = "";
                    // is_show_alert is "0" when PressButton.isAddAlert is true and "1" otherwise.
                    if (PressButton.isAddAlert){
                        is_show_alert = "0";
                    }else{
                        is_show_alert = "1";
                    }
                    jsonObject.put("is_show_alert",  is_show_alert);
                    jsonObject.put("type", type);
                    jsonObject.put("description", description);
                    jsonObject.put("imei", imei_no);
                    jsonObject.put("lat", lat_ + "");
                    jsonObject.put("lng",  log_ + "");
                    jsonObject.put("date", dateText);
                    // Android's JSONObject removes the key when the value is null, so without a
                    // saved company name the field is simply absent.
                    jsonObject.put("security_company_name", preferences.getString("company_name", null));
                    Log.e(TAG, "is_show_alert: " + is_show_alert );
                    Log.e("imei no : " , imei_no);
                    Log.e(TAG, "doInBackground: lat_" + lat_ + " lng_" +log_ );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e(TAG, "doInBackground:AddCrime " + jsonObject.toString());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                // The whole JSON object is encrypted and Base64-encoded into the single "token"
                // form field.
                String token = aesBase64Wrapper.encryptAndEncode(jsonObject.toString());
                multipartUtility.addFormField("token", token);
                // finish sends the request and returns the response body as text.
                String response = multipartUtility.finish();
                Log.e("UPloadTask", "doInBackground: " + response);
                try {
                    // The response is expected in the same encrypted form. If decoding throws,
                    // response keeps the raw text and the JSON parse below is tried on that
                    // instead.
                    response = new AESBase64Wrapper().decodeAndDecrypt(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "doInBackground:AddCrime Response " + response);

                try {
                    // A reply counts as success only when data.success equals 1; any other value
                    // stores data.error in message, and a parse error leaves success false with
                    // message null.
                    JSONObject result = new JSONObject(response);
                    JSONObject jsonDataObject = result.getJSONObject("data");
                    if (jsonDataObject.getInt("success") == 1) {
                        success = true;
                    } else {
                        message = jsonDataObject.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success1) {


            // Runs on the UI thread whatever the outcome, so the progress bar is always hidden.
            progressBarOnSubmit.setVisibility(View.INVISIBLE);

            if (photoTaken) {
                // The temporary PNG written in onPreExecute is removed after each upload attempt.
                File sourceFile = new File(imageToSendUri.getPath());
                sourceFile.delete();
            }
            // On success, confirming the thank-you dialog closes the activity.
            if (success1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
                builder.setMessage(ReportActivity.this.getString(R.string.thankyou_crime_alert ))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                // When the server sent an error, the user_deleted_text string is shown, not the
                // server's own text; any other failure gives a retry toast.
                if (message != null) {
                    AlertDialogManager alert = new AlertDialogManager();
                    // Showing Alert Message
                    alert.showAlertDialog(ReportActivity.this, null, getString(R.string.user_deleted_text), false);

                } else
                    Toast.makeText(ReportActivity.this, "Please try again", Toast.LENGTH_LONG).show();

            }
            super.onPostExecute(success1);
        }
    }


    @Override
    public void onConnected(Bundle bundle) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    @Override
    public void onConnectionSuspended(int i) {

    }


    private String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String deviceID = null;
        // Without READ_PHONE_STATE the method returns "" at once and the Android ID is not used.
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        // The telephony device id is only requested below Android Q.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.Q)
        {
            deviceID = telephonyManager.getDeviceId();
        }
            // On Android Q and above deviceID is still null here, so the Android ID is returned.
            if (deviceID == null) {
                // Fall back to the Android ID
                deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        return deviceID;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case updates only the flag of its own group, so the two groups do not affect each
        // other.
        switch (checkedId) {
            case R.id.radio_button_actual:
                actual_crime_int = 1;
                break;
            case R.id.radio_button_suspicious:
                actual_crime_int = 0;
                break;
            case R.id.radio_button_witnessed:
                witnessed_int = 1;
                break;
            case R.id.radio_button_someone:
                witnessed_int = 0;
                break;
            default:
                break;
        }
    }

    @Override
    public void onGeocodeComplete(Double latitude, Double longitude) {
        Log.e(TAG, "onGeocodeComplete: Latitude: " + latitude + " Longitude: " + longitude);
        // Geocoding of a searched place updates the shared location used by validate and the
        // upload.
        lat_ = latitude;
        log_ = longitude;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map is kept for the dialog handlers and location_picker; before this call it is null.
        map = googleMap;
        // context is assigned in onCreate before the map is requested, so it is set here.
        int playServiceResponse = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (playServiceResponse == ConnectionResult.SUCCESS) {
            if (map != null) {
                mapUiSettings = map.getUiSettings();
                mapUiSettings.setZoomControlsEnabled(true);
                mapUiSettings.setCompassEnabled(false);
                mapUiSettings.setMyLocationButtonEnabled(true);
                // Without either location permission the my-location layer stays off. The
                // map-click and my-location listeners below are set either way.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
            }
        } else {
            // The error dialog is opened with request code 10 when Play services are not usable.
            GoogleApiAvailability.getInstance().getErrorDialog(this, playServiceResponse, 10).show();
        }

        // The click handlers are attached whenever a map exists, even if the services check failed
        // above.
        if (map != null) {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Clearing first keeps at most one marker on the map, the one at the latest
                    // tap.
                    map.clear();
                    map.addMarker(new MarkerOptions().position(latLng));
                    lat_ = latLng.latitude;
                    log_ = latLng.longitude;
                    Log.e(TAG, "onMapClick: " + lat_ + "-- " + log_);
                    if (connectionDetector.isConnectingToInternet()) {
                        // The reverse-geocode URL is the API_ADDRESS resource followed by
                        // "lat,lng", "&key=" and the mapApiKey resource; the task is given the
                        // search box.
                        String url = getString(R.string.API_ADDRESS) +
                                lat_ + "," + log_ + "&key=" +
                                getString(R.string.mapApiKey);
                        GetAddressAsyncTask getAddresAsyncTask = new GetAddressAsyncTask(ReportActivity.this, autoCompleteTextView);
                        getAddresAsyncTask.execute(url);
                    }
                    map.getMaxZoomLevel();
                }
            }
            );
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // The position comes from gpsLocationService, not from the map's own location
                    // layer; a null fix leaves the map and lat_/log_ unchanged.
                    Location location = gpsLocationService.getLocation();

                    if(location != null) {
                        lat_  = location.getLatitude();
                        log_ = location.getLongitude();
                        map.clear();
                        Log.e(TAG, "onMyLocationButtonClick: " + lat_ + "-- " + log_);
                        map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())));
                        if (connectionDetector.isConnectingToInternet()) {
                            String url = getString(R.string.API_ADDRESS) +
                                    lat_ + "," + log_ + "&key=" +
                                    getString(R.string.mapApiKey);
                            GetAddressAsyncTask getAddresAsyncTask = new GetAddressAsyncTask(ReportActivity.this, autoCompleteTextView);
                            getAddresAsyncTask.execute(url);
                        }

                    }
                    // Returning false lets the map also run its default action of moving the
                    // camera to the device location.
                    return false;
                }
            });
        }
    }

    // Checks whether the GPS or network location provider is enabled
    private boolean isGpsEnabled() {
        // Each provider is checked in its own try block, so an exception counts as disabled for
        // that provider only.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gpsProviderEnabled = false;
        try {
            gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        boolean networkProviderEnabled = false;
        try {
            networkProviderEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        // One enabled provider, GPS or network, is enough for the result to be true.
        return gpsProviderEnabled || networkProviderEnabled;

    }

    private void locationChecker(GoogleApiClient mGoogleApiClient, final Activity activity) {

        // Asks for high accuracy updates every 30 seconds, and no more often than every 5 seconds,
        // as the basis of the settings check.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // setAlwaysShow requests the settings dialog to appear without offering a "never" choice.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.d("onlocation", "yes");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            // When settings need changing, the system dialog is started with
                            // request code 1000 and its answer arrives in onActivityResult.
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    private void reinitializeImageChooser() {
    }

    private final void focusOnView(final View view) { }

    private void takePicture() {
    }

    private void chooseImage() {
    }
}
