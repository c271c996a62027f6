/*
 * Opens the admin message screen with the extras a push notification would carry. It checks that
 * the message text is shown and that the OK button finishes the screen.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Admin message. */
public class AdminNotificationTest extends AppTestBase {

    @Test
    public void adminMessage() {
        // The intent a type 3 push notification opens.
        String text = "Patrols are doubled in Rosebank tonight. Stay alert.";
        Intent tapped = new Intent(app, AdminNotification.class).putExtra("message", text).putExtra("type", "3");
        AdminNotification screen = Robolectric.buildActivity(AdminNotification.class, tapped).setup().get();
        assertEquals(text, ((TextView) screen.findViewById(R.id.admin_message)).getText().toString());
        // Checked before the click, so the finish seen afterwards can only come from the OK
        // button.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.admin_ok_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}
