/*
 * Displays one pushed text and closes when OK is pressed. It keeps no state of its own and sends
 * no result back to whatever opened it.
 */
package net.talrolor.panic.button.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.talrolor.panic.button.R;

/**
 * Shows the text an admin pushed (the "message" extra) until OK is pressed.
 */
public class AdminNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notification);
        TextView messageText = (TextView) findViewById(R.id.admin_message);
        Button okButton = (Button) findViewById(R.id.admin_ok_btn);
        // A missing extra gives null, which leaves the text view empty.
        messageText.setText(getIntent().getStringExtra("message"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen closes; nothing else is told.
                finish();
            }
        });
    }
}
