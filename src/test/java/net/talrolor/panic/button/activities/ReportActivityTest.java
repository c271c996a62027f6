/*
 * Robolectric tests of ReportActivity, which submits crime reports to the server from AppTestBase.
 * openReport either registers the phone through RegistrationTest.registerFirst or only runs
 * SplashScreen. It then builds the report screen with a crime type and description already filled
 * in. thankYou submits the form and waits for a new dialog, and myCrimes reads back this device's
 * reports. The tests cover validation order, the time and date rules under a forced default time
 * zone, and picking a place by search, by GPS or by a tap on the map.
 */
package net.talrolor.panic.button.activities;

import static net.talrolor.panic.button.activities.RegistrationTest.cropPhoto;
import static net.talrolor.panic.button.activities.RegistrationTest.registerFirst;
import static net.talrolor.panic.button.activities.RegistrationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.GooglePlaceAPI.PlacesAutoCompleteAdapter;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.utility.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Report a crime. */
public class ReportActivityTest extends AppTestBase {

    /**
     * JUnit creates a new instance for each test, so this holds the default zone from before that
     * test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        // The default time zone is JVM-wide; restoring it keeps a forced zone from reaching later
        // tests.
        TimeZone.setDefault(zone);
    }

    /**
     * When registered is false only SplashScreen runs, so the server has no user for this phone.
     */
    private ReportActivity openReport(boolean registered) throws Exception {
        if (registered)
            registerFirst("073" + System.nanoTime() % 10_000_000L);
        else
            Robolectric.buildActivity(SplashScreen.class).setup();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Runs start-up work before the form is filled; spinner index 4 is the type the server
        // later records as "ARMED ROBBERY".
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) report.findViewById(R.id.spinner_type_crime)).setSelection(4);
        ((EditText) report.findViewById(R.id.edit_type_detail)).setText("Two men with a knife at the bus stop");
        return report;
    }

    /**
     * Every report whose imei equals deviceId, in the server's order, so get(0) is this test's
     * first report.
     */
    private List<Map<String, String>> myCrimes() {
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> crime : server.getCrimes())
            if (deviceId.equals(crime.get("imei")))
                mine.add(crime);
        return mine;
    }

    /**
     * The previous dialog is kept so the wait can detect a different dialog instance by identity,
     * even if one was already showing.
     */
    private static AlertDialog thankYou(ReportActivity report) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        report.findViewById(R.id.submit_data).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(report.getString(R.string.thankyou_crime_alert), shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void reportACrime() throws Exception {
        setPosition(-33.9628, 18.4098);
        ReportActivity report = openReport(true);
        report.findViewById(R.id.ll_location_by_gps).performClick();
        report.findViewById(R.id.image_view).performClick();
        cropPhoto(report);
        ImageView photo = report.findViewById(R.id.image_view);
        // The photo counts as loaded once the view's drawable is of the class named
        // PicassoDrawable.
        waitFor(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // Confirming the thank-you dialog closes the report screen.
        thankYou(report).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.isFinishing());
        Map<String, String> crime = myCrimes().get(0);
        assertEquals("ARMED ROBBERY", crime.get("type"));
        assertEquals("Two men with a knife at the bus stop", crime.get("description"));
        assertEquals("-33.9628", crime.get("lat"));
        assertEquals("18.4098", crime.get("lng"));
        // is_show_alert is "1" for this report.
        assertEquals("1", crime.get("is_show_alert"));
        assertTrue(crime.get("photo").contains("/panic-app/uploads/"));

        // With a home near it, the reported crime shows on the crime map.
        MultipartUtility profile = new MultipartUtility(Constants.REGISTRATION_SECOND_URL, "UTF-8");
        // Sets the home to -33.96, 18.41 with a radius of 5, about 0.3 km from the crime at
        // -33.9628, 18.4098.
        for (String[] field : new String[][]{{"user_imei", deviceId}, {"home_latitude", "-33.96"},
                {"home_longitude", "18.41"}, {"radius", "5"}})
            profile.addFormField(field[0], field[1]);
        // finish sends the multipart request.
        profile.finish();
        // The map screen reads the home from the "lat" and "log" preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lat", "-33.96").putString("log", "18.41").commit();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Waits until the map shows two markers; the second must carry the red armed-robbery icon.
        idleUntil(() -> map.map != null && map.map.getMarkers().size() == 2);
        assertEquals(R.drawable.ic_armed_robbery_red, map.map.getMarkers().get(1).getIcon().getResourceId());
    }

    @Test
    public void reportFormRules() throws Exception {
        // Local noon, so an hour later is still today.
        int offset = 12 - LocalTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        ReportActivity report = openReport(false);
        Spinner type = report.findViewById(R.id.spinner_type_crime);
        EditText details = report.findViewById(R.id.edit_type_detail);
        CheckBox privacy = report.findViewById(R.id.check_box_privacy);
        type.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.submit_data).performClick();
        // With no crime type chosen, the error is set on the spinner's selected view.
        assertEquals("Please select crime type.", ((TextView) type.getSelectedView()).getError().toString());

        type.setSelection(1);
        details.setText("");
        report.findViewById(R.id.submit_data).performClick();
        assertEquals("Type of crime details required!", details.getError().toString());

        details.setText("Car circling the block");
        report.findViewById(R.id.submit_data).performClick();
        TextView location = report.findViewById(R.id.location_text);
        assertEquals("Please Select Location", location.getError().toString());
        // GPS is enabled but no position has been set yet, so the GPS button fails with a toast
        // and no location is kept.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        report.findViewById(R.id.ll_location_by_gps).performClick();
        assertEquals("Please try again!", ShadowToast.getTextOfLatestToast());
        // Clears the error so the next submit must set it again.
        location.setError(null);
        report.findViewById(R.id.submit_data).performClick();
        assertEquals("Please Select Location", location.getError().toString());

        setPosition(-29.8289, 31.03);
        report.findViewById(R.id.ll_location_by_gps).performClick();
        // performClick toggles the privacy box, so one click brings up the privacy error and the
        // second click puts the box back.
        privacy.performClick();
        report.findViewById(R.id.submit_data).performClick();
        assertEquals("Please select the Privacy and Terms of use", privacy.getError().toString());
        privacy.performClick();

        TextView time = report.findViewById(R.id.time_text);
        String now = time.getText().toString();
        // At local noon, 14:00 today is in the future and is refused, so the label keeps its
        // earlier text and a toast explains why.
        assertEquals(pickTime(report, 14, 0), now);
        assertEquals("Please select time below current time.", ShadowToast.getTextOfLatestToast());
        // 11:00 is earlier than local noon and is accepted.
        assertEquals("11:00", pickTime(report, 11, 0));
        // On a past day that sorts after today as dd-MM-yyyy text, any time goes.
        report.findViewById(R.id.date_text).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero based, so 11 is December and the date is 31 December of last
        // year.
        day.updateDate(LocalDate.now().getYear() - 1, 11, 31);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On that past date, 14:00 is accepted.
        assertEquals("14:00", pickTime(report, 14, 0));

        // A phone the server does not know: the error reply is shown in a dialog.
        report.findViewById(R.id.submit_data).performClick();
        // The error reply comes in an androidx AlertDialog, not the platform one, so the wait
        // checks for that class.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(report.getString(R.string.user_deleted_text),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The screen stays open after the error.
        assertFalse(report.isFinishing());
    }

    // Opened offline and without location permission: once online the search box looks places up,
    // and a tap on the map picks the point.
    @Test
    public void reportMapOfflineAtOpenWithoutPermission() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is saved here so it can be restored after the screen is built
        // offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Connectivity returns before the map dialog opens.
        shadowOf(cm).setActiveNetworkInfo(online);
        report.findViewById(R.id.ll_location_by_map).performClick();
        AutoCompleteTextView search = ShadowDialog.getLatestDialog().findViewById(R.id.autoCompleteTextView);
        search.requestFocus();
        search.setText("Sandton");
        // Results for "Sandton" show that the search works even though the screen was opened
        // offline.
        idleUntil(() -> search.getAdapter().getCount() > 0);

        report.map.getOnMapClickListener().onMapClick(new LatLng(-33.9036, 18.4208));
        // The tap adds exactly one marker.
        assertEquals(1, report.map.getMarkers().size());
    }

    /**
     * Returns the label after confirming the picker; when the time is refused, the label keeps its
     * earlier text.
     */
    private static String pickTime(ReportActivity report, int hour, int minute) {
        report.findViewById(R.id.time_text).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return ((TextView) report.findViewById(R.id.time_text)).getText().toString();
    }

    @Test
    public void reportLocationBySearchAndMap() throws Exception {
        ReportActivity report = openReport(true);
        report.findViewById(R.id.ll_location_by_map).performClick();
        Dialog mapDialog = ShadowDialog.getLatestDialog();
        assertTrue(mapDialog.isShowing());
        AutoCompleteTextView search = mapDialog.findViewById(R.id.autoCompleteTextView);
        search.requestFocus();
        search.showDropDown();
        search.setText("Sandton");
        // Advances the main looper clock by 600 ms before polling for the adapter's results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // resultList stays null until a search reply has been stored.
        idleUntil(() -> ((PlacesAutoCompleteAdapter) search.getAdapter()).resultList != null);
        assertEquals("Sandton City, 83 Rivonia Rd, Sandhurst, Sandton, 2196, South Africa", search.getAdapter().getItem(0));
        search.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        search.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the first suggestion moves the map to that place and adds a marker, which the
        // next line waits for.
        search.performCompletion();
        idleUntil(() -> !report.map.getMarkers().isEmpty());
        mapDialog.findViewById(R.id.ok).performClick();
        thankYou(report);
        // The report takes the latitude of the chosen place.
        assertEquals("-26.1076", myCrimes().get(0).get("lat"));

        report.findViewById(R.id.ll_location_by_map).performClick();
        report.map.getOnMapClickListener().onMapClick(new LatLng(-33.9036, 18.4208));
        // A tap on the map fills the search box with a place name for that point, here one
        // starting "V&A Waterfront".
        idleUntil(() -> search.getText().toString().startsWith("V&A Waterfront"));
        mapDialog.findViewById(R.id.ok).performClick();
        thankYou(report);
        // The second report for this phone, at index 1, carries the tapped point.
        assertEquals("-33.9036", myCrimes().get(1).get("lat"));
        assertEquals("18.4208", myCrimes().get(1).get("lng"));
    }
}
