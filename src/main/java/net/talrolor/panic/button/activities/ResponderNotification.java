package net.talrolor.panic.button.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import net.talrolor.panic.button.R;

/**
 * Shows the user in danger that a type 4 push named: name, contact number, photo and position.
 * Opened from the push it reads the extras; opened from ResponderHome it reads the copy the push
 * stored in the preferences.
 */
public class ResponderNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_notification);
        TextView nameText = (TextView) findViewById(R.id.panic_user_name);
        TextView contactText = (TextView) findViewById(R.id.panic_user_contact);
        TextView positionText = (TextView) findViewById(R.id.panic_user_position);
        ImageView userImage = (ImageView) findViewById(R.id.panic_user_image);

        Intent intent = getIntent();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String name, contact, image, lat, lon;
        if (intent.hasExtra("userName")) {
            name = intent.getStringExtra("userName");
            contact = intent.getStringExtra("userContact");
            image = intent.getStringExtra("userImage");
            lat = intent.getStringExtra("latitude");
            lon = intent.getStringExtra("longitude");
        } else {
            name = preferences.getString("name", "");
            contact = preferences.getString("contact", "");
            image = preferences.getString("imageUrl", "");
            lat = preferences.getString("lat", "");
            lon = preferences.getString("lon", "");
        }

        nameText.setText(getString(R.string.panic_user_name, name));
        contactText.setText(getString(R.string.panic_user_contact, contact));
        positionText.setText(getString(R.string.panic_user_position, lat, lon));
        // Picasso refuses an empty path, so a missing photo shows the placeholder.
        if (image == null || image.isEmpty()) {
            userImage.setImageResource(R.drawable.placeholder);
        } else {
            Picasso.with(this).load(image).placeholder(R.drawable.placeholder).into(userImage);
        }
    }
}
