/*
 * Fills the profile form from the server, then sends it back on Submit. On create it reloads the
 * saved language, builds the views, sets their hints, and then fetches the stored profile, because
 * that reply writes into those views. Submit trims every field, turns blank ones to null and
 * rewrites the date for the server. The reply's meta status decides between leaving the screen and
 * a toast with the server's reason.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.Utils;
import com.selvania.deliveryboy.models.GetProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The profile form: name, date of birth, email, city, emergency number, address and an invite
 * code. It is filled from the stored profile and saved to the server.
 * Without a "reason" extra the rider is registering, and a save goes on to UploadDocs; with reason
 * "edit" a save only closes this screen, back to the one that opened it.
 */
public class CreateProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText name, emailId, emergencyNumber, address, inviteCode;
    private AutoCompleteTextView city;
    private TextView dob;
    private Button submit;
    private Toolbar toolbar;
    private SessionManager sessionManager;
    /**
     * getStringExtra replaces this with null when the extra is absent, and TextUtils.isEmpty
     * treats null and "" alike.
     */
    String reason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        sessionManager = new SessionManager(this);
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());
        reason = getIntent().getStringExtra("reason");
        // The order matters: the views must exist before their hints are set, and before the
        // profile reply writes into them.
        setupToolbar();
        init();
        setStaticText();
        getProfileRequest();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Profile"));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
    }

    private void init() {
        name = (EditText) findViewById(R.id.name);
        dob = (TextView) findViewById(R.id.dob);
        emailId = (EditText) findViewById(R.id.email_id);
        city = (AutoCompleteTextView) findViewById(R.id.city);
        emergencyNumber = (EditText) findViewById(R.id.emergency_number);
        address = (EditText) findViewById(R.id.address);
        inviteCode = (EditText) findViewById(R.id.invite_code);
        submit = (Button) findViewById(R.id.submit_button);

        // Only these two views are routed to onClick, so its switch needs no other case.
        dob.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void setStaticText() {
        name.setHint(AppController.getLanguageHashMap().get("Name"));
        dob.setHint(AppController.getLanguageHashMap().get("Date_Of_Birth"));
        emailId.setHint(AppController.getLanguageHashMap().get("Email"));
        city.setHint(AppController.getLanguageHashMap().get("City"));
        emergencyNumber.setHint(AppController.getLanguageHashMap().get("Emergency_Contact_Number"));
        address.setHint(AppController.getLanguageHashMap().get("Address"));
        inviteCode.setHint(AppController.getLanguageHashMap().get("Invite_Code"));
        submit.setText(AppController.getLanguageHashMap().get("Submit_Button"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dob:
                Utils.selectDate(this, dob);
                break;
            case R.id.submit_button:
                // No field is checked on the device, so any missing data is left for the server to
                // reject.
                updateProfileRequest();
                break;
        }
    }

    /**
     * Loads the stored profile into the form, read by Gson into GetProfile: the rider record fills
     * the fields it has, and the meta city list is offered as suggestions for the city.
     */
    private void getProfileRequest() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Urls().service.getProfileJson(sessionManager.getSessionId()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is closed before parsing, so a bad reply still clears it.
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        // Malformed JSON makes Gson throw, and the catch below then leaves the
                        // form as it was.
                        GetProfile profile = new Gson().fromJson(response.body(), GetProfile.class);

                        // The city list is optional. Without it the city field takes free text
                        // with no suggestions.
                        if (profile.getMeta() != null && profile.getMeta().getCities() != null) {
                            ArrayList<String> cities = new ArrayList<String>();
                            // The suggestions keep the server's order; for example, cities named
                            // "Pune" and "Delhi" appear in that order.
                            for (GetProfile.GetProfileMetaCities metaCity : profile.getMeta().getCities()) {
                                cities.add(metaCity.getName());
                            }
                            city.setAdapter(new ArrayAdapter<String>(CreateProfileActivity.this, android.R.layout.simple_dropdown_item_1line, cities));
                        }

                        GetProfile.GetProfileRider rider = profile.getRider();
                        // A null rider leaves every field empty with its hint showing.
                        if (rider != null) {
                            // setText with null shows an empty field, so a missing value clears
                            // the field rather than failing.
                            name.setText(rider.getName());
                            // Shown in the form the date picker writes, so the field always
                            // holds one form whether picked or loaded.
                            if (rider.getDate_of_birth() != null) {
                                dob.setText(Utils.convertDataToDate(rider.getDate_of_birth()));
                            }
                            emailId.setText(rider.getEmail());
                            city.setText(rider.getCity());
                            emergencyNumber.setText(rider.getEmergency_contact_number());
                            address.setText(rider.getAddress());
                        }
                    } catch (Exception e) {
                        // An exception partway through keeps the fields that were already filled.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure the form stays as it was and no message is shown.
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Saves the form. An empty field is sent as null, which leaves that field out of the request,
     * so the server keeps its stored value.
     */
    private void updateProfileRequest() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        // Unlike the loading dialog, this one also ignores the back key, so the rider waits for
        // the save to be answered.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The server takes the date of birth as yyyy-MM-dd, the form shows it as dd-MM-yyyy.
        String dateOfBirth = textOf(dob);
        try {
            if (dateOfBirth != null) {
                // For example, "05-03-1990" becomes "1990-03-05". Text that does not parse throws
                // a ParseException, which is caught, and the raw text is then sent as it is.
                dateOfBirth = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(dateOfBirth));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Arguments are positional: session id, date of birth, email, city, emergency number,
        // address, name, invite code.
        new Urls().service.updateProfile(sessionManager.getSessionId(), dateOfBirth, textOf(emailId), textOf(city),
                textOf(emergencyNumber), textOf(address), textOf(name), textOf(inviteCode)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        // A reply without "meta" throws a JSONException, which is caught: the
                        // dialog is already closed and nothing else happens.
                        JSONObject meta = new JSONObject(response.body()).getJSONObject("meta");
                        // The comparison ignores case, so "SUCCESS" also counts.
                        if (meta.getString("status").equalsIgnoreCase("success")) {
                            // If reason is null or "", the rider goes on to UploadDocs; with
                            // "edit", the screen only finishes.
                            if (TextUtils.isEmpty(reason)) {
                                startActivity(new Intent(CreateProfileActivity.this, UploadDocs.class));
                            }
                            // Finishing on both paths means back from UploadDocs does not return
                            // to this form.
                            finish();
                        } else {
                            // If "reason" is absent, getString throws and no toast appears.
                            Toast.makeText(CreateProfileActivity.this, meta.getString("reason"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null body, as with an HTTP error status, gets a fixed English text that
                    // does not come from the language map.
                    Toast.makeText(CreateProfileActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the form keeps its contents, so Submit can be pressed
                // again.
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Trims the text first. For example, "  " gives null and " Ana " gives "Ana", so blank fields
     * are left out of the request.
     */
    private String textOf(TextView textView) {
        String text = textView.getText().toString().trim();
        return text.isEmpty() ? null : text;
    }
}
