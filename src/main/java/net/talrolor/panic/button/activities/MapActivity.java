package net.talrolor.panic.button.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.beanclass.Data;
import net.talrolor.panic.button.beanclass.ItemReport;
import net.talrolor.panic.button.beanclass.MapData;
import net.talrolor.panic.button.interfaces.NetWorkRequestConfig;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MapActivity.java: This activity shows the crime alerts around the home location on a map.
 */

@SuppressLint({"UseSparseArrays", "DefaultLocale"})
public class MapActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener, LocationListener {

    // Holds the process-wide ImageLoader singleton, stored only after initImageLoader has called
    // init on it with this activity's configuration.
    private ImageLoader imageLoader;
    private ImageView imageRefresh, zoom_in, zoom_out, myLocation, back;
    private LocationManager locationManager = null;
    private ProgressBar progressBar = null;
    private UiSettings mapUiSettings;
    // Only read in onLocationChanged, where true makes the camera follow each new location at zoom
    // 16.
    private boolean check_location = false;
    // Filled as strings by isLocationAvailable from the last fix returned by gpsLocationService.
    protected String latitude, longitude;
    private String provider, witness;
    // userHomeMarker is created by setDetailsMap; userLocMarker is removed and re-added on every
    // onLocationChanged, so at most one current-location marker exists at a time.
    private Marker mMarker = null, userHomeMarker, userLocMarker;
    private GPSLocationService gpsLocationService;
    private double altitude;
    private float accuracy;
    private boolean map_try_check = true;
    // Raw alert array from the last successful alerts response, passed unchanged to
    // parseCrimeAlerts.
    private Data[] dataArray;
    private List<Data> crimeList;
    private SimpleDateFormat formatter_date, formatter_time;
    private ExpandableLinearLayout mLayout;
    // Default shared preferences; "lat" and "log" hold the home coordinates as strings, and
    // "company_name" is added to requests when it is not blank.
    private SharedPreferences preferences = null;
    // Points at the bottom-panel views after setSlideLayoutViews, but the MyInfoWindowAdapter
    // constructor reassigns it to the views of its own inflated layout, so the panel code and the
    // adapter write into whichever set was bound last.
    private ViewHolderItem viewHolderItem = null;

    // Display options for alert photos: the placeholder drawable for both the loading stub and an
    // empty URI, with memory and disc caching and RGB_565 bitmaps.
    private DisplayImageOptions options;

    // Stays null until onMapReady runs; every method that adds markers or moves the camera
    // dereferences it.
    GoogleMap map;
    // Device identifier from getIMEI, sent as "imei" inside every encrypted request body; it is ""
    // when the phone-state permission is missing.
    private String imei_no = null;
    String TAG = MapActivity.class.getSimpleName();

    // Static, so the last drawn alert list is shared by all instances of this activity; indexes
    // stored in markerAlertIndexes refer to positions in this list.
    public static List<Data> listMapAlerts;
    private View marker;
    // Keyed by Marker.getId(); setDetailsMap fills it, and setBottomPanelLayout,
    // MyInfoWindowAdapter and the share button read it to find the alert behind a marker.
    private HashMap<String, Integer> markerAlertIndexes = new HashMap<String, Integer>();
    // True only after an alerts response or error has been handled. It gates the refresh button.
    private boolean isRefresh = false;
    // Created when the activity is constructed on the main thread, so the blink tasks posted
    // through it run on the main thread, where marker changes are made.
    private Handler handler = new Handler();
    // Markers of alerts reported within the last hour; rebuilt by every setDetailsMap call and
    // walked by startBlinking.
    private ArrayList<Marker> blinkingMarkerArrayList = new ArrayList<Marker>();
    // While true, each BlinkMarker reposts itself after toggling; stopBlinking sets it false and
    // setDetailsMap sets it true again.
    private boolean blinkingFlag;
    // Home coordinates copied from preferences by setDetailsMap; they are parsed with
    // Double.parseDouble, so a missing value throws there.
    private String latHome;
    private String longHome;
    public Context context;
    // Delay in milliseconds between two blink toggles; one second means a blinking marker is shown
    // for one second and hidden for the next.
    private int blinkTime = 1000;
    // Once posted, calls startBlinking and reposts itself every blinkTime milliseconds;
    // blinkingFlag does not stop it.
    Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            startBlinking();
            handler.postDelayed(blinkTask, blinkTime);
        }
    };

    // Builds the screen only when Constants.APP_SECURITY_ID is not empty or the launching intent
    // carries "isStartedByNotification"; otherwise no content view is set and every view field
    // stays null. The order inside matters: setContentView must come before initializeUi and
    // setSlideLayoutViews look up views, mLayout must exist before collapse, and initImageLoader
    // must configure the singleton before ImageLoader.getInstance is stored and used in
    // displayImage.
    @SuppressLint({"CommitPrepEdits", "SimpleDateFormat"})

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Log.d(TAG, "oncreate");

        if(!Constants.APP_SECURITY_ID.equals("") || getIntent().hasExtra("isStartedByNotification")) {
            setContentView(R.layout.map_activity);
            //initialize location service
            gpsLocationService = new GPSLocationService(this);
            // The returned location is not kept here; later fixes are read again through
            // getLocation in isLocationAvailable.
            gpsLocationService.getLocation();
            //current date and time formatter
            formatter_date = new SimpleDateFormat("dd-mm-yyyy");
            formatter_time = new SimpleDateFormat("HH:mm");
            initializeUi();
            setSlideLayoutViews();
            // Starts with the detail panel closed; it opens only from an info window click in
            // onMapReady.
            mLayout.collapse();
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            //initialize the Map
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            // The map arrives later through onMapReady, so map is still null when onCreate
            // returns.
            mapFragment.getMapAsync(this);
            //event handling
            eventHandling();
            //Initialize imei
            imei_no = getIMEI();
            // Initialize Image Loader
            initImageLoader();
            //Creates a default instance of the ImageLoader for display image in the image view
            imageLoader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.placeholder)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .cacheInMemory()
                    .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }

    // Routes the five toolbar images to onClick, which tells them apart by view id.
    private void eventHandling() {
        zoom_in.setOnClickListener(this);
        zoom_out.setOnClickListener(this);
        back.setOnClickListener(this);
        myLocation.setOnClickListener(this);
        imageRefresh.setOnClickListener(this);
    }

    // Must run after setContentView, since each lookup searches the layout set there.
    private void initializeUi() {
        zoom_in = (ImageView) findViewById(R.id.zoomin);
        zoom_out = (ImageView) findViewById(R.id.zoomout);
        myLocation = (ImageView) findViewById(R.id.my_location);
        back = (ImageView) findViewById(R.id.back);
        imageRefresh = (ImageView) findViewById(R.id.refresh);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        /**
         * initialize exapandable layout
         */
        mLayout = (ExpandableLinearLayout) findViewById(R.id.dragView);
    }

    // Binds the holder to the activity's bottom panel; the same ids are used by the marker_info
    // layout, which MyInfoWindowAdapter binds to the same holder type.
    private void setSlideLayoutViews() {
        viewHolderItem = new ViewHolderItem();
        viewHolderItem.first_layout = (RelativeLayout) findViewById(R.id.first_lay);
        viewHolderItem.imageView_info = (ImageView) findViewById(R.id.info_image);
        viewHolderItem.imageShareButton = (ImageView) findViewById(R.id.share_crime_info_window);
        viewHolderItem.tvTitle = (TextView) findViewById(R.id.title);
        viewHolderItem.tvTitle1 = (TextView) findViewById(R.id.title2);
        viewHolderItem.tvSnippet = (TextView) findViewById(R.id.info);
    }

    // Fills the bottom panel for a tapped marker, called from the marker click listener set in
    // onMapReady. The home marker is recognised only by its title containing "User's location",
    // which hides the share button and photo. For the home marker the stored index is -1, so the
    // list lookup in the try block throws and the catch only prints the trace, leaving the image
    // hidden as set above.
    private void setBottomPanelLayout(final Marker marker) {
        Log.d(TAG, "showBottomPanelLayout: " + marker.getId());
        viewHolderItem.tvTitle.setText(marker.getTitle());
        viewHolderItem.tvSnippet.setText(marker.getSnippet());
        if (marker.getTitle().contains("User's location")) {
            mLayout.collapse();
            viewHolderItem.imageShareButton.setVisibility(View.GONE);
            viewHolderItem.imageView_info.setVisibility(View.GONE);
        }
        //share crime information for particular alert using share_button
        viewHolderItem.imageShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,String> param=new HashMap<>();
                // The three values become the fields of the share request body built in
                // getCrimeShareURL; a null company name is sent as "".
                param.put("crime_id",listMapAlerts.get(markerAlertIndexes.get(marker.getId())).getCrime_id());
                param.put("dbName",listMapAlerts.get(markerAlertIndexes.get(marker.getId())).getDbName());
                param.put("security_company_name",listMapAlerts.get(markerAlertIndexes.get(marker.getId())).getSecurity_company_name() != null ? listMapAlerts.get(markerAlertIndexes.get(marker.getId())).getSecurity_company_name().trim() : "");
                getCrimeShareURL(param);
            }
        });

        // An alert marker hides the secondary title and shows the photo row; a marker with no
        // entry in the map only hides the photo row.
        if (markerAlertIndexes.get(marker.getId()) != null) {
            viewHolderItem.tvTitle1.setVisibility(View.GONE);
            viewHolderItem.first_layout.setVisibility(View.VISIBLE);
            try {
                String markerImage= listMapAlerts.get(markerAlertIndexes.get(marker.getId())).getPhoto();
                // A photo is treated as absent when it is null, the literal text "null" or empty,
                // in which case the placeholder is shown instead of starting a download.
                if (markerImage!=null && !markerImage.equalsIgnoreCase("null") && !markerImage.equalsIgnoreCase("")) {
                    Log.d("MarkerImage:", "" + markerImage);
                    // The progress bar is shown when the download starts and hidden when it
                    // completes; mLayout.initLayout is called after each of these content changes
                    // to the panel.
                    imageLoader.displayImage(markerImage, viewHolderItem.imageView_info, options, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingStarted( String imageUri, View view ) {
                            super.onLoadingStarted( imageUri, view );
                            progressBar.setVisibility(View.VISIBLE);
                            viewHolderItem.imageView_info.setVisibility(View.VISIBLE);
                            viewHolderItem.imageShareButton.setVisibility(View.VISIBLE);
                            viewHolderItem.imageView_info.setImageResource(R.drawable.placeholder);
                            mLayout.initLayout();
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            progressBar.setVisibility(View.GONE);
                            viewHolderItem.imageView_info.setVisibility(View.VISIBLE);
                            viewHolderItem.imageShareButton.setVisibility(View.VISIBLE);
                            Log.d(TAG, "onLoadingComplete");
                            mLayout.initLayout();
                        }
                    });
                } else {
                    viewHolderItem.imageView_info.setImageResource(R.drawable.placeholder);
                    viewHolderItem.imageView_info.setVisibility(View.VISIBLE);
                    viewHolderItem.imageShareButton.setVisibility(View.VISIBLE);
                    mLayout.initLayout();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Markers with no alert entry, such as the current-location marker, hide the whole
            // photo row.
            viewHolderItem.first_layout.setVisibility(View.GONE);
        }
    }

    // Plain holder for the detail views; both the activity panel and the info window layout use
    // the same view ids, so one type serves both.
    static class ViewHolderItem {
        RelativeLayout first_layout;
        ImageView imageView_info, imageShareButton;
        TextView tvTitle, tvTitle1, tvSnippet;
    }

    // Returns true when either the GPS or the network provider is enabled; an exception from
    // either check leaves that provider counted as disabled.
    private boolean isGPSEnable() {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;

        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return (gps_enabled || network_enabled);

    }

    // Sets the my-location button background from isLocationAvailable: action_location_off when a
    // fix was stored, action_location otherwise, and in that case location updates are also
    // stopped.
    public void locationTrack() {
        if (isLocationAvailable()) {
            myLocation.setBackgroundResource(R.drawable.action_location_off);
        } else {
            myLocation.setBackgroundResource(R.drawable.action_location);
            gpsLocationService.stopLocationUpdates();
        }
    }

    // Checks connectivity, then an enabled provider, then a usable fix, in that order; each
    // failure shows its own toast and returns false. A fix whose latitude is exactly 0 counts as
    // no fix. On success it stores latitude, longitude, accuracy, altitude and provider in fields
    // as a side effect before returning true.
    private boolean isLocationAvailable() {
        Connectivity connectivity = new Connectivity(this);
        if (connectivity.isAvailable()) {
            Location location = gpsLocationService.getLocation();
            if (isGPSEnable()) {
                if (location != null && location.getLatitude() != 0) {
                    // Getting latitude of the current location
                    latitude = String.valueOf(location.getLatitude());
                    // Getting longitude of the current location
                    longitude = String.valueOf(location.getLongitude());
                    accuracy = location.getAccuracy();
                    altitude = location.getAltitude();
                    provider = location.getProvider();

                    // Built only for the debug log below.
                    String latlongString = "Latitude: " + latitude + "\n" + "Longitude: " + longitude + "\n" + "Altitude: " + altitude + "\nAccuracy: " + accuracy + "\nProvider: " + provider + "\n";

                    Log.d(TAG, "isLocationAvailable:" + latlongString);
                    return true;
                } else {
                    Toast.makeText(this, "Please try again!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {

                Toast.makeText(this, "Please check location setting.Location Not Available!", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // Handles each new device location by moving the current-location marker; it needs map to be
    // set, because the marker is added without a null check.
    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (userLocMarker != null) {
            userLocMarker.remove();
        }
        //Setting the position for the marker
        userLocMarker = map.addMarker(new MarkerOptions().position(latLng));
        //Setting the title for the marker.This will be displayed on taping the marker
        userLocMarker.setTitle("Current location");
        userLocMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_device_gps_fixed));

        // Start animating the camera to the users Location
        if (check_location) {
            // Zoom level 16 is closer than the 15 used for the home and notification views in
            // setDetailsMap.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }


    /**
     * function is use for getting Crime alerts from server and display on the map
     */

    private void getCrimeAlertsVolley() {
        // Sends a POST whose only form field, "token", is the encrypted JSON built in getParams;
        // the reply body is itself encrypted and is decrypted before parsing.
        StringRequest crimesRequest=new StringRequest(Request.Method.POST, Constants.GET_CRIMES_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String encrypteTresponse) {
                        String responseData = null;
                        Log.d(TAG, "EncryptedResponse: "+encrypteTresponse);
                        try {
                            // If decryption throws, responseData stays null; Gson then yields a
                            // null item, getData throws in the block below and the outer catch
                            // swallows it, so nothing is drawn but the progress bar is still
                            // hidden.
                            responseData = new AESBase64Wrapper().decodeAndDecrypt(encrypteTresponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "GetCrime" + ":" + "onResponse: "+responseData);
                        try {
                            // getParsedDataList wraps the single parsed object in a one-element
                            // list, so get(0) is the whole reply.
                            ItemReport itemReport = getParsedDataList(responseData, ItemReport.class).get(0);
                            Log.d(TAG, "onResponse: GSON:"+itemReport.getData().toString());
                            MapData mapData=itemReport.getData();
                            // The nested data object must carry success "1"; any other value only
                            // toasts the top-level message.
                            if (mapData.getSuccess().equalsIgnoreCase("1")) {
                                // data/crimealerts in completed
                                try {
                                    dataArray = mapData.getData();
                                    if (dataArray != null) {
                                        // Drops the previous alert list before the new one is
                                        // installed by parseCrimeAlerts.
                                        if (listMapAlerts != null && listMapAlerts.size() > 0) {
                                            Log.d(TAG, "doInBackground: list clear");
                                            listMapAlerts = new ArrayList<Data>();
                                        }
                                    } else {
                                        // With no alert array, a toast is shown only when home
                                        // coordinates are saved; parseCrimeAlerts is still called
                                        // with null, which leaves listMapAlerts as an empty list
                                        // and draws nothing.
                                        String lat = preferences.getString("lat", null);
                                        String log = preferences.getString("log", null);
                                        if (lat != null && log != null) {
                                            gpsLocationService.stopLocationUpdates();
                                            Toast.makeText(MapActivity.this, "There are no activities to show within 5KM radius of your Home Location", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    parseCrimeAlerts(dataArray);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(MapActivity.this,"Error: "+ itemReport.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whatever the outcome above, so the spinner shown in getParams is
                        // always hidden.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        // A response, like an error, re-enables the refresh button.
                        isRefresh = true;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // An error body is expected to be JSON with a "Message" key; anything
                        // else, or an error without a network response, only prints a trace.
                        try {
                            NetworkResponse networkResponse = error.networkResponse;
                            if(networkResponse!=null){
                                String errorString= new String(networkResponse.data);
                                JSONObject jsonObject =new JSONObject(errorString);
                                String errorMessage=jsonObject.getString("Message");
                                Toast.makeText(MapActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        // Re-enables refresh after a failure, matching the success path.
                        isRefresh = true;
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                isRefresh=false;
                Map<String,String> params=new HashMap<>();
                JSONObject jsonObject=new JSONObject();
                try{
                    jsonObject.put("imei",imei_no);
                    // The company name is only sent when the saved value is not blank after
                    // trimming.
                    if (!preferences.getString("company_name", "").trim().equals("")) {
                        jsonObject.put("security_company_name", preferences.getString("company_name", "").trim());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The whole JSON body is encrypted and Base64-encoded into one form field.
                String encryptedData=new AESBase64Wrapper().encryptAndEncode(jsonObject.toString());
                params.put("token",encryptedData);
                Log.d("JSON_GetCrime",jsonObject.toString());
                Log.d("Encypted JSON",encryptedData);
                Log.d("Request", params.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                return params;
            };
        };
        // Timeout and retry count come from NetWorkRequestConfig with Volley's default backoff
        // multiplier; each retry rebuilds the body through getParams.
        crimesRequest.setRetryPolicy(new DefaultRetryPolicy(NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS, NetWorkRequestConfig.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyVolley.getInstance(this).addToRequestQueue(crimesRequest);
    }

    // Parses one JSON object into clazz with a Gson whose Date fields use the pattern "M/d/yy
    // hh:mm a", and returns it as a fixed-size one-element list; a null input string yields a list
    // holding null.
    public <T> List<T> getParsedDataList(String jsonStr,Class<T> clazz){
        GsonBuilder gsonBuilder=new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson=gsonBuilder.create();
        T item=gson.fromJson(jsonStr,clazz);
        return Arrays.asList(item);
    }
    // Requests a shareable link for one alert and opens the share chooser with it; the spinner is
    // shown at once and hidden by both listeners, which Volley calls on the main thread.
    private void getCrimeShareURL(HashMap<String,String> params) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest shareCrimeURLrequest = new StringRequest(Request.Method.POST, Constants.GET_SHARE_CRIME_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String encrypteTresponse) {
                        String responseData = null;
                        Log.d(TAG, "EncryptedResponse: "+encrypteTresponse);
                        try {
                            responseData = new AESBase64Wrapper().decodeAndDecrypt(encrypteTresponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d(TAG, "GetCrimeMap" + ":" + "onResponse: "+responseData);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseData);
                            JSONObject dataJsonObject=jsonObject.getJSONObject("data");
                            Log.d(TAG, "onResponse: "+dataJsonObject);
                            // Success is read as an integer from the nested "data" object, whose
                            // "url" is the link to share.
                            if (dataJsonObject.getInt("success") == 1) {
                                Log.d("GetMapDetails", "" + encrypteTresponse);
                               shareCrimeUrl(dataJsonObject.getString("url"));
                            } else {
                                // The failure message is read from the top-level object, not from
                                // "data"; if it is absent the thrown JSONException is caught below
                                // and no toast appears.
                                Toast.makeText(MapActivity.this, "Error: " +(new JSONObject(responseData).get("message")), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            NetworkResponse networkResponse = error.networkResponse;
                            if(networkResponse!=null){
                                String errorString= new String(networkResponse.data);
                                JSONObject jsonObject =new JSONObject(errorString);
                                String errorMessage=jsonObject.getString("Message");
                                Toast.makeText(MapActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> tokenParams=new HashMap<>();
                JSONObject jsonObject=new JSONObject();
                try{
                    jsonObject.put("crime_id",params.get("crime_id"));
                    jsonObject.put("dbName",params.get("dbName"));
                    jsonObject.put("security_company_name",params.get("security_company_name"));
                    jsonObject.put("imei",imei_no);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                String encryptedData=new AESBase64Wrapper().encryptAndEncode(jsonObject.toString());
                tokenParams.put("token",encryptedData);

                Log.d("JSON_GetCrimeMap",jsonObject.toString());
                Log.d("Encypted JSON",encryptedData);
                Log.d("Request", tokenParams.toString());

                return tokenParams;
            }
        };
        shareCrimeURLrequest.setRetryPolicy(new DefaultRetryPolicy(NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS, NetWorkRequestConfig.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyVolley.getInstance(this).addToRequestQueue(shareCrimeURLrequest);
    }

    // Sends the link as plain text after the share_crime_text string, letting the user pick the
    // target app in a chooser.
    private void shareCrimeUrl(String url) {
        Log.d(TAG, "onPostExecute: " + url);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_crime_text) + " " + url);
        startActivity(Intent.createChooser(i, "Share the crime using"));
    }

    //function is use for parsing crime alert
    public void parseCrimeAlerts(Data[] data) {
        // Arrays.asList gives a fixed-size list backed by the response array. A null array throws
        // at asList, leaving listMapAlerts as the empty list assigned on the line before;
        // exceptions from setDetailsMap are swallowed by the same catch.
        try {
            listMapAlerts = new ArrayList<Data>();
            listMapAlerts = Arrays.asList(data);
            Log.d(TAG, "parseCrimeAlerts: " + listMapAlerts);
            setDetailsMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //function is use for show InfoWindow  of Map marker
    @SuppressLint("NewApi")
    public class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        ImageLoader imgLoader;
        /**
         * Loaded from the app's assets when the adapter is created.
         */
        Typeface font = Typeface.createFromAsset(getAssets(), "helvetica_neue_bold.ttf");
        private final View myContentsView;

        /**
         * Inflates marker_info once and binds the activity's shared viewHolderItem to its views,
         * keeping the holder as the view's tag.
         */
        MyInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(R.layout.marker_info, null);
            if (myContentsView != null) {
                viewHolderItem = new ViewHolderItem();
                viewHolderItem.first_layout = (RelativeLayout) myContentsView.findViewById(R.id.first_lay);
                viewHolderItem.imageView_info = (ImageView) myContentsView.findViewById(R.id.info_image);
                viewHolderItem.imageShareButton = (ImageView) myContentsView.findViewById(R.id.share_crime_info_window);
                viewHolderItem.tvTitle = (TextView) myContentsView.findViewById(R.id.title);
                viewHolderItem.tvTitle1 = (TextView) myContentsView.findViewById(R.id.title2);
                viewHolderItem.tvSnippet = (TextView) myContentsView.findViewById(R.id.info);
                myContentsView.setTag(viewHolderItem);
            } else {
                viewHolderItem = (ViewHolderItem) myContentsView.getTag();
            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            // refresh the info window while it is shown
            if (marker != null
                    && marker.isInfoWindowShown() == true) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }

            return null;
        }

        @Override
        public View getInfoWindow(final Marker marker) {
            viewHolderItem.tvTitle.setText(marker.getTitle());
            viewHolderItem.tvSnippet.setText(marker.getSnippet());
            if(marker.getTitle().contains("User's location"))
            {
                viewHolderItem.imageShareButton.setVisibility(View.GONE);
                viewHolderItem.imageView_info.setVisibility(View.GONE);
            }
            else{
                viewHolderItem.imageShareButton.setVisibility(View.VISIBLE);
                viewHolderItem.imageView_info.setVisibility(View.VISIBLE);
            }

            if (markerAlertIndexes.get(marker.getId()) != null) {
                viewHolderItem.tvTitle1.setVisibility(View.GONE);
                viewHolderItem.first_layout.setVisibility(View.VISIBLE);
                try {
                    String markerImage=listMapAlerts.get(markerAlertIndexes.get(marker.getId())).getPhoto();
                    if (markerImage!=null && !markerImage.equalsIgnoreCase("null") && !markerImage.equalsIgnoreCase("")) {
                        Log.d("MarkerImage:", "" + markerImage);
                        imageLoader.displayImage(markerImage, viewHolderItem.imageView_info, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                progressBar.setVisibility(View.GONE);
                                viewHolderItem.imageView_info.setVisibility(View.VISIBLE);
                                viewHolderItem.imageShareButton.setVisibility(View.VISIBLE);
                                // Forces the open window to be drawn again now that the image view
                                // holds the downloaded picture.
                                getInfoContents(marker);
                                Log.d(TAG, "onLoadingComplete");
                            }
                        });
                    } else {
                        viewHolderItem.imageView_info.setImageResource(R.drawable.placeholder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewHolderItem.first_layout.setVisibility(View.GONE);
            }
            return myContentsView;
        }
    }

    //Function is used for creating drawable/snapshot from view
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * function is use for set crime alert on the map with respect to Home location
     */

    @SuppressLint("UseValueOf")
    public void setDetailsMap() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated into the marker field on each call.
        marker = inflater.inflate(R.layout.marker_map, null);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();


        // Counts alerts whose latitude and longitude are both non-empty strings; only a positive
        // count leads to the bounds fit at the end.
        int size = 0;
        this.latHome = preferences.getString("lat", null);
        this.longHome = preferences.getString("log", null);

        LatLng userLoc = new LatLng(Double.parseDouble(this.latHome), Double.parseDouble(this.longHome));
        userHomeMarker = map.addMarker(new MarkerOptions()
                .position(userLoc)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.user_home)));

        //Setting the title for the marker.This will be displayed on taping the marker
        userHomeMarker.setTitle("User's location");

        // Gives the home marker an entry so panel lookups find it, with -1 marking it as no alert.
        markerAlertIndexes.put(userHomeMarker.getId(), -1);

        //start path for notification
        if (getIntent().hasExtra("latNotify")) {
            Intent intent = getIntent();
            double latNotify = intent.getDoubleExtra("latNotify", Double.parseDouble(this.latHome));
            double longNotify = intent.getDoubleExtra("longNotify", Double.parseDouble(this.longHome));
            Log.d(TAG, "Crime Location:" + latNotify + "::" + longNotify);
            LatLng userNotifyLoc = new LatLng(latNotify, longNotify);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(userNotifyLoc, 15));
        } else {
            Log.d(TAG, "Crime Location:home location" + this.latHome + ":" + this.longHome);
            LatLng userNotifyLoc = new LatLng(Double.parseDouble(this.latHome), Double.parseDouble(this.longHome));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(userNotifyLoc, 15));
        }
        //end notification path start path for crime alerts
        // Re-arm blinking before new BlinkMarker tasks are posted. Otherwise a flag cleared in
        // onPause would stop them after their first toggle.
        blinkingFlag = true;
        blinkingMarkerArrayList = new ArrayList<Marker>();
        // keeps the last known label when the "actual" value is neither "0" nor "1"
        String crimeAlertType = "";
        for (int i = 0; i < listMapAlerts.size(); i++) {
            // Empty coordinates are not counted, but the marker below is still created from them.
            if (!"".equals(listMapAlerts.get(i).getLng()) && !"".equals(listMapAlerts.get(i).getLat())) {
                size++;
            }
            // "0" labels the alert "Suspicious activity" and "1" labels it "Actual crime"; any
            // other value keeps the label from the previous alert, or "" for the first one.
            String actual = listMapAlerts.get(i).getActual();
            if (actual.equals("0")) {
                witness = "I witnessed/ happened to me";
            } else if (actual.equals("1")) {
                witness = "Someone told me / happened to someone else";
            }
            Log.e(TAG, "setDetailsMap: " + listMapAlerts.get(i).getDate() + "-- " + listMapAlerts.get(i).getTime());
            if (actual.equals("0")) {
                crimeAlertType = "Suspicious activity";
            } else if (actual.equals("1")) {
                crimeAlertType = "Actual crime";
            }
            // Created per alert on the main thread; it only posts the first blink of each marker,
            // and later blinks are posted through the activity's handler field.
            final Handler handler = new Handler();
            // Alert date and time are joined and parsed with this pattern, so they are expected as
            // "MM-dd-yyyy" and "HH:mm".
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            Date currentTime = new Date(System.currentTimeMillis());
            // 1 × 60 × 60 × 1000 = 3,600,000 ms, one hour before now; for example at 14:30, an
            // alert at 13:45 is after the cutoff of 13:30 and blinks, while one at 13:15 does not.
            Date currentHourTime = new Date(System.currentTimeMillis() - (1 * (60 * 60 * 1000)));
            Date crimeDate = null;
            try {
                crimeDate = formatter.parse(listMapAlerts.get(i).getDate() + " " + listMapAlerts.get(i).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Log.d(TAG, listMapAlerts.get(i).getDate() + " " + listMapAlerts.get(i).getTime() + "-->" + crimeDate);
            Log.d(TAG, currentTime.toString() + "::" + currentHourTime.toString());
            // The title reads "<type>.\n<time>, <date>." and the snippet
            // "<label>,\n<description>"; these are the texts the bottom panel and info window
            // show.
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(listMapAlerts.get(i).getLat()), Double.parseDouble(listMapAlerts.get(i).getLng())))
                    .title(listMapAlerts.get(i).getType() + ".\n" + listMapAlerts.get(i).getTime() + ", " + listMapAlerts.get(i).getDate() + ".")
                    .snippet(crimeAlertType + ",\n" + listMapAlerts.get(i).getDescription()));
            // markerAlertIndexes maps a marker id to the index of its alert in listMapAlerts. The home
            // marker is stored as -1, so a lookup that is not null does not by itself prove the
            // marker is an alert.
            markerAlertIndexes.put(marker.getId(), i);
            // Only alert markers go into the bounds, so the final camera fit covers the alerts and
            // may leave the home marker outside.
            builder.include(marker.getPosition());
            // The alert type is matched case-insensitively against a fixed list, and the first
            // matching branch wins. Each branch sets the normal icon, and for an alert after the
            // one-hour cutoff it adds the marker to the blinking list, swaps to the red icon and
            // schedules a BlinkMarker one blinkTime later.
            if (listMapAlerts.get(i).getType().equalsIgnoreCase("SUSPICIOUS VEHICLE")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_suspicious_vehicle));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_suspicious_vehicle_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("THEFT OF MOTOR VEHICLE") || listMapAlerts.get(i).getType().equalsIgnoreCase("VEHICLE CRIME(OTHER)")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_theft_of_motor_vehicle));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_theft_of_motor_vehicle_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("ARMED ROBBERY")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_armed_robbery));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_armed_robbery_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("ASSAULT/HARRASSMENT")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_assault));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_assault_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("BOMB THREAT")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bomb_threat));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bomb_threat_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("CORRUPTION")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_corruption));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_corruption_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("CRIMINAL DAMAGE")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_criminal_damage));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_criminal_damage_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("DRIVING DANGEROUSLY")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_driving_dangerously));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_driving_dangerously_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("DRUG OFFENCES")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drugs_offences));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drugs_offences_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("FRAUD")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_fraud));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_fraud_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("HANDLING STOLEN GOODS")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_handling_stolen_goods));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_handling_stolen_goods_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("LOOKOUT")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_lookout));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_lookout_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("MURDER")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_murder));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_murder_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("POACHING/TRAFFICKING HORN")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_poaching));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_poaching_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("POSSESSION OF WEAPONS")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_possession_of_weapons));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_possession_of_weapons_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("PUBLIC DISORDER")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_public_disorder));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_public_disorder_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("SEXUAL OFFENCE")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_sexual_offence));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_sexual_offence_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("ROBBERY(UNARMED)")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_robbery_unarmed));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_robbery_unarmed_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("HIJACKING")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_hijacking));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_hijacking_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("TRESPASSING")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_trespassing));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_trespassing_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("FLY-TIPPING")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_fly_tipping));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_fly_tipping_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("SUSPICIOUS LOITERING")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_suspicious_loitering_icon));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_suspicious_loitering_icon_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("MISSING PERSON")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_missing_person));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_missing_person_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("ANIMAL POISONING")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_animal_poisoning));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_animal_poisoning_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("SUSPICIOUS LOITERING")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_suspicious_loitering_icon));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_suspicious_loitering_icon_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("BURGLARY")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_burglary));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_burglary_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("TRAFFIC ACCIDENT")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_traffic_accident));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_traffic_accident_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("NUISANCE BEHAVIOUR")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_nuisance_behaviour));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_nuisance_behaviour_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else if (listMapAlerts.get(i).getType().equalsIgnoreCase("OTHER") || listMapAlerts.get(i).getType().equalsIgnoreCase("NONE OF THE ABOVE")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_other));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_other_red));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_alert_warning));
                if (crimeDate.after(currentHourTime)) {
                    blinkingMarkerArrayList.add(marker);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.alert_red_marker));
                    handler.postDelayed(new BlinkMarker(marker, i), blinkTime);
                }
            }

        }
        // Hides the spinner once all markers are placed.
        progressBar.setVisibility(View.GONE);
        // With at least one alert, locationTrack runs first (it may toast and stop location
        // updates), then the camera is animated to fit all alert markers with 50 px padding; if no
        // marker was included, LatLngBounds.Builder.build throws and the catch leaves the camera
        // on the zoom-15 view started above.
        if (size > 0) {
            try {
                locationTrack();
                LatLngBounds bounds = builder.build();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(MapActivity.this, "There are no activities to show within 5km radius of your Home Location", Toast.LENGTH_LONG).show();
        }
    }

    //Any operation on map fragment should be performed when map fragment is ready.
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for every other method that draws markers or moves the camera; the
        // built-in zoom, compass and my-location buttons are turned off because the layout has its
        // own buttons, handled in onClick.
        map = googleMap;
        if (map != null) {
            mapUiSettings = map.getUiSettings();
            mapUiSettings.setZoomControlsEnabled(false);
            mapUiSettings.setCompassEnabled(false);
            mapUiSettings.setMyLocationButtonEnabled(false);
            mapUiSettings.setAllGesturesEnabled(true);
            mapUiSettings.setRotateGesturesEnabled(true);
            mapUiSettings.setScrollGesturesEnabled(true);
            mapUiSettings.setZoomGesturesEnabled(true);
            // The listeners below are set with or without either location permission.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(false);
            }
            // Tapping empty map area closes the detail panel.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    mLayout.collapse();
                }
            });
            // Returning false keeps the map's default marker-tap behaviour, so the camera centres
            // on the marker and its info window opens after the panel has been filled.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    setBottomPanelLayout(marker);
                    return false;
                }
            });
            // Tapping an info window opens the detail panel, except for the home marker,
            // recognised by its title.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if(!marker.getTitle().contains("User's location"))
                    mLayout.expand();
                }
            });
        }
    }

    @SuppressLint("Deprecated")
    @SuppressWarnings("deprecation")
    private static Bitmap decodeFile(File f) {
        try {

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeStream returns no bitmap but fills outWidth and
            // outHeight.
            o.inJustDecodeBounds = true;
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            BitmapFactory.decodeStream(fis, null, o);

            // The new size we want to scale to
            final int REQUIRED_SIZE = 126;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A second stream is opened because the first one has already been read to its end by
            // the bounds pass.
            FileInputStream fileInputStream = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null,
                    o2);
            fis.close();
            fileInputStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBlinking();

    }

    //function is use blinking the markers/icons on the map
    private void startBlinking() {
        for (Marker m : blinkingMarkerArrayList) {
            Log.d(TAG, m.getTitle());
            if (m.isVisible()) {
                m.setVisible(false);
                break;
            } else {
                m.setVisible(true);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void stopBlinking() {
        blinkingFlag = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a connection only a toast is shown, and the markers from the last draw stay on
        // the map.
        Connectivity connectivity = new Connectivity(this);
        if (connectivity.isAvailable()) {
            // Runs every time the activity becomes visible, so returning to it sends a new alerts
            // request. The markers of the last draw are cleared first, as refresh does.
            if (map != null) {
                map.clear();
            }
            getCrimeAlertsVolley();
        } else {
            Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoomin:
                map.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.zoomout:
                map.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.my_location:
                // isLocationAvailable shows its own toast on failure; on success it only stores
                // the coordinates and does not move the camera.
                if (!isLocationAvailable()) {
                    gpsLocationService.stopLocationUpdates();
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.refresh:
                // Taps are ignored until the previous alerts request has been handled; clearing
                // the flag here also ignores further taps before getParams runs.
                if (isRefresh) {
                    isRefresh = false;
                    Connectivity connectivity = new Connectivity(this);
                    if (connectivity.isAvailable()) {
                        if (listMapAlerts != null && listMapAlerts.size() > 0) {
                            Log.d(TAG, "onClick: ");
                            listMapAlerts = new ArrayList<Data>();
                        }
                        // Removes every marker, including the home marker, before the new request
                        // redraws them all.
                        map.clear();
                        map_try_check = true;
                        getCrimeAlertsVolley();
                    } else {
                        Toast.makeText(MapActivity.this, "Internet connection not available", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

    }
    // Returns "" when READ_PHONE_STATE is not granted. Below Android Q it asks TelephonyManager
    // for the device id; on Q and later, or when that call returns null, it falls back to
    // Settings.Secure.ANDROID_ID.
    private String getIMEI(){
        TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = null;
        // check for permission//
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED){

            return "";
        }
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q)
        {
            device_id = telephonyManager.getDeviceId();
        }
        if(device_id == null){
            device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return device_id;
    }

    //Called when a location provider has been disabled by the user
    @Override
    public void onProviderDisabled(String provider) {
    }

    //Called when a location provider has been enabled by the user
    @Override
    public void onProviderEnabled(String provider) {
    }

    //Called when a location provider has changed its status
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    //blinks a marker by toggling its alpha until blinking is stopped
    class BlinkMarker implements Runnable {
        Marker blinkMarker;
        int alertIndex;

        /**
         * The alert's index is kept but never read here.
         */
        BlinkMarker(Marker marker, int alertIndex) {
            // A marker with alpha 0 is invisible, so toggling alpha blinks it without changing its
            // visibility, which startBlinking uses instead.
            blinkMarker = marker;
            this.alertIndex = alertIndex;
        }

        @Override
        public void run() {
            // Any alpha above 0 becomes 0, and 0 becomes 1.
            if (blinkMarker.getAlpha() > 0)
                blinkMarker.setAlpha(0);
            else
                blinkMarker.setAlpha(1);
            // The flag is checked after the toggle, so when blinking stops a marker can be left at
            // alpha 0 and stay invisible; reposting goes through the activity's handler field.
            if (blinkingFlag)
                handler.postDelayed(BlinkMarker.this, blinkTime);
        }
    }

    @Override
    public void onBackPressed() {
        // An open detail panel is closed first; only a back press with the panel closed leaves the
        // activity.
        if (mLayout.isExpanded()) {
            mLayout.collapse();
        } else {
            super.onBackPressed();
            if (listMapAlerts != null && listMapAlerts.size() > 0)
                finish();
            else
                finish();
        }
    }

    //initialize the image loader used to show the alert images
    private void initImageLoader() {
        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
        {
            int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        }
        else
        {
            memoryCacheSize = 2 * 1024 * 1024;
        }
        // Five loader threads run at priority Thread.NORM_PRIORITY - 2, which is 3; LIFO ordering
        // loads the most recently requested image first, which suits the panel showing the last
        // tapped marker.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        ImageLoader.getInstance().init(config);
    }
}
