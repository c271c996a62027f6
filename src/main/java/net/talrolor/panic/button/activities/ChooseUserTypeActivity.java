/*
 * Entry screen with two paths: the normal button opens Registration and the responder button opens
 * ResponderLoginActivity.
 */
package net.talrolor.panic.button.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import net.talrolor.panic.button.R;

public class ChooseUserTypeActivity extends AppCompatActivity {

    private Button responderBtn, normalBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_user_type);
        // Runs before the listeners are attached, because both button fields stay null until it
        // does.
        initView();


        normalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so Back from either opened screen returns here.
                startActivity(new Intent(ChooseUserTypeActivity.this, Registration.class));

            }
        });

        responderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChooseUserTypeActivity.this, ResponderLoginActivity.class));

            }
        });
    }

    private void initView() {
        responderBtn = (Button) findViewById(R.id.responder_btn);
        normalBtn = (Button) findViewById(R.id.normal_btn);
    }
}
