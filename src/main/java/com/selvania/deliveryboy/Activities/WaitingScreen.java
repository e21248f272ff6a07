/*
 * Shows a verification title and message passed in the starting Intent. A profile-update button
 * appears only when verificationStatus names the rejected RiderStatus, and it leads to
 * ProfilePreview.
 */
package com.selvania.deliveryboy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.enums.RiderStatus;

public class WaitingScreen extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private TextView details;
    private Button updateProfile;
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting_screen);
        SessionManager sessionManager = new SessionManager(this);
        // Runs before the getLanguageHashMap lookup that sets the button's text.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());
        title = (TextView) findViewById(R.id.title);
        details = (TextView) findViewById(R.id.details);
        updateProfile = (Button) findViewById(R.id.update_profile);
        updateProfile.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            title.setText(intent.getStringExtra("verification_title"));
            details.setText(intent.getStringExtra("verification_details"));
            status = intent.getStringExtra("verificationStatus");
            // TextUtils.isEmpty also covers a missing extra. The status is compared with the enum
            // constant's name, ignoring case.
            if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase(RiderStatus.rejected.toString())) {
                updateProfile.setText(AppController.getLanguageHashMap().get("Update_Profile"));
                updateProfile.setVisibility(View.VISIBLE);
            } else {
                // Hidden for every other status.
                updateProfile.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update_profile) {
            Intent intent = new Intent(WaitingScreen.this, ProfilePreview.class);
            startActivity(intent);
            // Finishing this screen means going back from ProfilePreview does not return here.
            finish();
        }
    }
}
