/*
 * Shows the device's phone contacts, sorted by display name, as two-line rows of name and number.
 * Tapping a row returns that row's name and number to the caller as a RESULT_OK intent with the
 * extras name and number. On Android M and later it first asks for contacts permission; once that
 * is granted, the activity recreates itself so onCreate can run the query. The cursor stays open
 * while the list uses it and is closed in onDestroy.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import net.talrolor.panic.button.R;

public class ContactList extends Activity {
    Cursor cursor;
    ListView lv;
    ProgressBar bar = null;
    /**
     * Links the request made in onCreate to its answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_CONTACTS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        lv = (ListView)findViewById(R.id.listView);
        bar = (ProgressBar)findViewById(R.id.progressBar);
        // Getting reference to ContentResolver
        ContentResolver cr_contacts = getContentResolver();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,Manifest.permission.ACCESS_COARSE_LOCATION};

            if (checkSelfPermission(PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                // While the request is pending, cursor stays null, so the adapter block below is
                // skipped and the progress bar stays visible until onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
            } else {
                cursor = cr_contacts.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            }
        } else {
            // Below M, permissions are granted at install time, so the query runs directly.
            cursor = cr_contacts.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        }

        // The cursor is also null if the query itself returns null. In either case no adapter or
        // click listener is set.
        if (cursor != null) {
            // Construct a ListAdapter over the contacts cursor
            String[] columns_to_fetch = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract
                    .CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts._ID};
            // Only the first two fetched columns map to views: DISPLAY_NAME goes to text1 and
            // NUMBER goes to text2.
            int[] list_item_layout_fields = new int[]{android.R.id.text1, android.R.id.text2};

            ListAdapter adapter = new SimpleCursorAdapter(
                    ContactList.this,
                    android.R.layout.simple_list_item_2,
                    cursor,
                    columns_to_fetch,
                    list_item_layout_fields, 0);

            lv.setAdapter(adapter);
            bar.setVisibility(View.GONE);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Name and number are read back from the row's text views, not from the
                    // cursor, and then trimmed.
                    TextView nameTextView = (TextView) view.findViewById(android.R.id.text1);
                    String name = nameTextView.getText().toString().trim();
                    TextView numberTextView = (TextView) view.findViewById(android.R.id.text2);
                    String number = numberTextView.getText().toString().trim();

                    Intent i = new Intent();
                    i.putExtra("name", name);
                    i.putExtra("number", number);
                    // The caller receives these extras as the activity result. Pressing Back
                    // instead ends the screen without this result.
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the request is denied, the screen stays as it is, with the progress bar visible and
        // no list.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once contacts may be read, the screen is built again and runs the query.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor is null when permission was never granted, so there is nothing to close.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
