/*
 * Robolectric test of the screen that shows a panicking user's details to a responder.
 * photoOnServer uploads a small PNG through the registration endpoint and returns the image URL
 * the server stored for it. The test first opens the screen with intent extras carrying that URL
 * and waits for the photo to load. It then opens the screen with no extras, so the details come
 * from preferences and the empty image URL leaves the placeholder in place.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

/** Responder alert details. */
public class ResponderNotificationTest extends AppTestBase {

    // A 6x4 photo uploaded to the server, whose URL a type 4 push carries.
    private String photoOnServer() throws Exception {
        // A 6x4 image, so the size of the bitmap that is finally shown proves it came from this
        // file and not from a resource.
        File photo = File.createTempFile("user", ".png");
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        String contact = "p" + deviceId;
        // The registration token is the JSON details encrypted and Base64-encoded; the contact
        // doubles as the imei so the row is unique to this test.
        String token = new AESBase64Wrapper().encryptAndEncode(new JSONObject().put("contact_no", contact)
                .put("password", "x").put("imei", contact).toString());
        // The multipart post creates a responder row whose "image" field holds the URL the server
        // gave the uploaded file.
        MultipartUtility upload = new MultipartUtility(Constants.RESPONDER_REGISTRATION_URL, "UTF-8");
        upload.addFormField("token", token);
        upload.addFilePart("file", photo);
        upload.finish();
        for (Map<String, String> responder : server.getResponders()) {
            if (contact.equals(responder.get("contact_no")))
                return responder.get("image");
        }
        // Reached only if the upload made no row for this contact.
        return null;
    }

    private static String text(ResponderNotification screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void responderAlertDetails() throws Exception {
        Intent tapped = new Intent(app, ResponderNotification.class).putExtra("userName", "Thandi Mokoena")
                .putExtra("userContact", "0821234567").putExtra("userImage", photoOnServer())
                .putExtra("latitude", "-26.2041").putExtra("longitude", "28.0473");
        ResponderNotification screen = Robolectric.buildActivity(ResponderNotification.class, tapped).setup().get();
        assertEquals("Name: Thandi Mokoena", text(screen, R.id.panic_user_name));
        assertEquals("Contact: 0821234567", text(screen, R.id.panic_user_contact));
        // Latitude and longitude are joined as "lat, lon" after the "Position: " label.
        assertEquals("Position: -26.2041, 28.0473", text(screen, R.id.panic_user_position));
        ImageView photo = screen.findViewById(R.id.panic_user_image);
        // Picasso batches its results on a 200 ms timer of the fake clock.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.placeholder;
        });
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Width 6 and height 4 match the uploaded PNG, which shows the URL from the extras was
        // fetched.
        assertEquals(6, shown.getWidth());
        assertEquals(4, shown.getHeight());

        // Opened from ResponderHome: the copy the push stored, here without a photo.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("name", "Sipho Dlamini")
                .putString("contact", "0837654321").putString("imageUrl", "").putString("lat", "-33.9249")
                .putString("lon", "18.4241").commit();
        // Built without an intent, so the screen has no extras and falls back to the stored
        // values.
        screen = Robolectric.buildActivity(ResponderNotification.class).setup().get();
        assertEquals("Name: Sipho Dlamini", text(screen, R.id.panic_user_name));
        assertEquals("Contact: 0837654321", text(screen, R.id.panic_user_contact));
        assertEquals("Position: -33.9249, 18.4241", text(screen, R.id.panic_user_position));
        Drawable placeholder = ((ImageView) screen.findViewById(R.id.panic_user_image)).getDrawable();
        assertEquals(R.drawable.placeholder, shadowOf(placeholder).getCreatedFromResId());
    }
}
