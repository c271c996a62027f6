/*
 * Runs the contact picker against a fake contacts provider registered under the contacts
 * authority. The provider answers phone-number queries with two fixed rows, so the list contents,
 * the row the picker returns and the permission path can be checked against known names and
 * numbers. showContacts and tap are package-visible, so other tests in this package can open the
 * picker with their own request and read back what a tapped row returns.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Pick a contact. */
public class ContactListTest extends AppTestBase {

    /** The phone's contacts: one row per number, sorted by name as the contacts provider does. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Each row is id, display name and number, in the column order that query declares.
         */
        static final String[][] ROWS = {{"1", "Anna Dlamini", "082 555 0101"}, {"2", "Sipho Nkosi", "083 555 0202"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are fixed whatever projection is asked for. Selection, arguments and
            // sort are ignored, so rows come back in array order.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, Phone.NUMBER});
            // Any other URI gets an empty cursor with the same columns, never null.
            if (uri.equals(Phone.CONTENT_URI)) {
                for (String[] row : ROWS)
                    cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the picker with the caller's request, over the phone's contacts. */
    static Activity showContacts(Intent request) {
        // Registered before the activity is built, so any query made during setup already reaches
        // the fake provider.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity list = Robolectric.buildActivity(ContactList.class, request).setup().get();
        // Idles the main looper so that work posted during setup, such as filling the list, has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps a row and returns what the picker hands back. */
    static Intent tap(Activity list, int row) {
        ListView lv = list.findViewById(R.id.listView);
        // performItemClick calls the list's item click listener with the child view, position and
        // id, as a real tap would.
        lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
        // The result intent the picker set before finishing; null if it set none.
        return shadowOf(list).getResultIntent();
    }

    @Test
    public void pickAContact() throws Exception {
        Activity list = showContacts(new Intent(app, ContactList.class));
        ListView lv = list.findViewById(R.id.listView);
        assertEquals(2, lv.getCount());
        // Child 1 is the second row, Sipho Nkosi, following the provider's row order.
        assertEquals("Sipho Nkosi", ((TextView) lv.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("083 555 0202", ((TextView) lv.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());

        Intent picked = tap(list, 1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("Sipho Nkosi", picked.getStringExtra("name"));
        assertEquals("083 555 0202", picked.getStringExtra("number"));
    }

    // First launch: the phone asks for the contacts permission, and once the user grants it the list fills.
    @Test
    public void listFillsOnceContactsGranted() {
        // Denied first, so the screen has to request the permission when it is created.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ActivityController<ContactList> screen = Robolectric.buildActivity(ContactList.class).setup();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is delivered by calling the callback directly, after the shadow app has been
        // told the permission is now held.
        screen.get().onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) screen.get().findViewById(R.id.listView)).getCount());
    }
}
