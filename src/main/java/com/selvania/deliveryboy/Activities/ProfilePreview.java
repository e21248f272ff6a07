/*
 * Shows a rider's profile fields and four document thumbnails for review, then submits the
 * registration and routes the rider onward from the server's answer. onCreate binds views, the
 * toolbar and localized labels once. onResume re-fetches the profile and the documents every time
 * the screen comes back to the front, so changes made in CreateProfileActivity or UploadDocs (both
 * opened with reason "edit") appear on return. The document fetch stores each thumbnail's URL in a
 * field, and onClick later hands that URL to ImageActivity. Every request is keyed by the
 * SessionManager session id, and each String body is parsed as JSON.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.Utils;
import com.selvania.deliveryboy.enums.RiderStatus;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick handles all clicks, switching on the view id, so each listener registered in init is
 * this activity itself.
 */
public class ProfilePreview extends AppCompatActivity implements View.OnClickListener {

    private ImageView profileEdit, documentsEdit, regCertificate, aadharCard, drivingLicence, accountDetails;
    private TextView name, phoneNumber, dob, address, city, emergencyNumber, emailId;
    private TextView profileText, documentsText;
    private TextView regCertificateText, aadharCardText, drivingLicenceText, accountDetailsText;
    private Button submit;
    private Toolbar toolbar;
    private SessionManager sessionManager;
    /**
     * Document image URLs stay empty until getDocuments matches the entry's label. Each is built
     * as "https:" plus the avatar_url with everything from the first "?" removed.
     */
    private String dlUrl = "";
    private String aadharCardUrl = "";
    private String rcUrl = "";
    private String accountDetailsUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupToolbar and init, because both look views up in
        // it. setStaticText runs last because it writes into the views that init found.
        setContentView(R.layout.profile_preview);
        sessionManager = new SessionManager(this);
        setupToolbar();
        init();
        setStaticText();
    }

    @Override
    protected void onResume() {
        // Both requests run on every resume, not only the first, so the screen refreshes after an
        // edit activity closes. They run side by side, and only the profile request shows a
        // progress dialog.
        super.onResume();
        getProfileRequest();
        getDocuments();
    }
    /**
     * Each label is looked up by key in the language map AppController supplies, so the texts
     * follow whatever language content was loaded earlier.
     */
    private void setStaticText() {
        profileText.setText(AppController.getLanguageHashMap().get("Profile"));
        documentsText.setText(AppController.getLanguageHashMap().get("Documents"));
        regCertificateText.setText(AppController.getLanguageHashMap().get("rc"));
        aadharCardText.setText(AppController.getLanguageHashMap().get("Aadhar_Card"));
        drivingLicenceText.setText(AppController.getLanguageHashMap().get("Driving_Licence"));
        accountDetailsText.setText(AppController.getLanguageHashMap().get("account_details"));
        submit.setText(AppController.getLanguageHashMap().get("Submit_Button"));
    }

    private void init() {
        name = (TextView) findViewById(R.id.name);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        dob = (TextView) findViewById(R.id.dob);
        address = (TextView) findViewById(R.id.address);
        city = (TextView) findViewById(R.id.city);
        emergencyNumber = (TextView) findViewById(R.id.emergency_number);
        emailId = (TextView) findViewById(R.id.email_id);

        profileEdit = (ImageView) findViewById(R.id.edit_profile);
        documentsEdit = (ImageView) findViewById(R.id.edit_documents);

        regCertificate = (ImageView) findViewById(R.id.rc_image);
        profileText = (TextView) findViewById(R.id.profile_text);
        documentsText = (TextView) findViewById(R.id.document_text);
        aadharCard = (ImageView) findViewById(R.id.aadhar_image);
        drivingLicence = (ImageView) findViewById(R.id.dl_image);
        accountDetails = (ImageView) findViewById(R.id.ad_image);
        regCertificateText = (TextView) findViewById(R.id.rc_text);
        aadharCardText = (TextView) findViewById(R.id.aadhar_card_text);
        drivingLicenceText = (TextView) findViewById(R.id.driver_licence_text);
        accountDetailsText = (TextView) findViewById(R.id.account_text);

        submit = (Button)findViewById(R.id.submit_button);

        profileEdit.setOnClickListener(this);
        documentsEdit.setOnClickListener(this);

        regCertificate.setOnClickListener(this);
        aadharCard.setOnClickListener(this);
        drivingLicence.setOnClickListener(this);
        accountDetails.setOnClickListener(this);
        submit.setOnClickListener(this);

    }


    /**
     * The title comes from the same language map as the other labels. setSupportActionBar makes
     * this toolbar the activity's action bar.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Preview"));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View v) {
        // A thumbnail tap opens ImageActivity with its stored URL. The two edit icons open the
        // profile or the document screen with reason=edit. The submit button posts the
        // registration.
        switch (v.getId()) {

            case R.id.rc_image:
                showImage(rcUrl);
                break;

            case R.id.aadhar_image:
                showImage(aadharCardUrl);
                break;

            case R.id.dl_image:
                showImage(dlUrl);
                break;

            case R.id.ad_image:
                showImage(accountDetailsUrl);
                break;

            case R.id.edit_profile:
                // This activity is not finished here, so it stays on the back stack; returning
                // goes through onResume and reloads the data.
                Intent intent = new Intent(this, CreateProfileActivity.class);
                intent.putExtra("reason", "edit");
                startActivity(intent);
                break;

            case R.id.edit_documents:
                Intent intent1 = new Intent(this, UploadDocs.class);
                intent1.putExtra("reason", "edit");
                startActivity(intent1);
                break;

            case R.id.submit_button:
                makeSubmitRequest();
                break;
        }
    }

    /**
     * Copies each present, non-null field of the "rider" object into its TextView. A field that is
     * missing or null leaves the view's earlier text in place, and a body without "rider" changes
     * nothing.
     */
    private void getProfileRequest() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        // Only outside touches are blocked; the back key can still cancel this dialog. The submit
        // dialog, by contrast, is fully non-cancelable.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Retrofit runs the call asynchronously and delivers callbacks on the Android main thread,
        // which is why the callbacks can set view text directly.
        Call<String> call = new Urls().service.getProfileJson(sessionManager.getSessionId());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is dismissed here whether or not a body arrived; onFailure dismisses
                // it for transport errors.
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body());

                        if (object.has("rider")) {

                            JSONObject riderObj = object.getJSONObject("rider");

                            if (riderObj.has("name") && !riderObj.isNull("name")) {
                                name.setText(riderObj.getString("name"));
                            }

                            if (riderObj.has("address") && !riderObj.isNull("address")) {
                                address.setText(riderObj.getString("address"));
                            }
                            if (riderObj.has("date_of_birth") && !riderObj.isNull("date_of_birth")) {
                                // Only the birth date is reformatted, through
                                // Utils.convertDataToDate; the other fields are shown exactly as
                                // received.
                                dob.setText(Utils.convertDataToDate(riderObj.getString("date_of_birth")));
                            }

                            if (riderObj.has("email") && !riderObj.isNull("email")) {
                                emailId.setText(riderObj.getString("email"));
                            }

                            if (riderObj.has("emergency_contact_number") && !riderObj.isNull("emergency_contact_number")) {
                                emergencyNumber.setText(riderObj.getString("emergency_contact_number"));
                            }

                            if (riderObj.has("city") && !riderObj.isNull("city")) {
                                city.setText(riderObj.getString("city"));
                            }

                            if (riderObj.has("contact_number") && !riderObj.isNull("contact_number")) {
                                phoneNumber.setText((riderObj.getString("contact_number")));
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged. Views filled before the error keep their
                        // new text.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });

    }


    /**
     * Fills the four thumbnails from the "profile" array, as ProfileScreen does, matching each
     * entry by label case-insensitively; unknown labels are ignored.
     */
    private void getDocuments() {

        // No progress dialog is used here. Each thumbnail shows the placeholder animation until
        // its image arrives.
        Call<String> call = new Urls().service.getDocumentsJSON(sessionManager.getSessionId());

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        if (object.has("profile") && !object.isNull("profile")) {

                            JSONArray documentsArray = object.getJSONArray("profile");

                            // Entries are handled in array order. If two entries share a label,
                            // the later one overwrites both the stored URL and the image shown.
                            for (int i = 0; i < documentsArray.length(); i++) {
                                JSONObject imageObject = documentsArray.getJSONObject(i);

                                if (imageObject.getString("label").equalsIgnoreCase("aadhar_card")) {
                                    // avatar_url is used as a scheme-relative address. The split
                                    // keeps only the text before the first "?", and "https:" is
                                    // put in front of it.
                                    aadharCardUrl = "https:" + imageObject.getString("avatar_url").split("\\?")[0];
                                    // Picasso.with ties the load to this activity's context, and
                                    // the progress drawable is shown until the image loads into
                                    // the view.
                                    Picasso.with(ProfilePreview.this).load(aadharCardUrl).placeholder(R.drawable.progress_animation).into(aadharCard);
                                } else if (imageObject.getString("label").equalsIgnoreCase("driving_licence")) {
                                    dlUrl = "https:" + imageObject.getString("avatar_url").split("\\?")[0];
                                    Picasso.with(ProfilePreview.this).load(dlUrl).placeholder(R.drawable.progress_animation).into(drivingLicence);
                                } else if (imageObject.getString("label").equalsIgnoreCase("registration_certificate")) {
                                    rcUrl = "https:" + imageObject.getString("avatar_url").split("\\?")[0];
                                    Picasso.with(ProfilePreview.this).load(rcUrl).placeholder(R.drawable.progress_animation).into(regCertificate);
                                } else if (imageObject.getString("label").equalsIgnoreCase("account_details")) {
                                    accountDetailsUrl = "https:" + imageObject.getString("avatar_url").split("\\?")[0];
                                    Picasso.with(ProfilePreview.this).load(accountDetailsUrl).placeholder(R.drawable.progress_animation).into(accountDetails);
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure is only logged. The URLs stay as they were, so tapping a
                // thumbnail before any success opens ImageActivity with an empty string.
                t.printStackTrace();
            }
        });
    }

    /**
     * Posts the registration for the session. On success it stores the rider id, name, online
     * state and monitoring flag in SessionManager, then picks the next screen from the rider's
     * status.
     */
    private void makeSubmitRequest() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        // setCancelable(false) blocks both the back key and outside touches. The dialog closes
        // only through the dismiss calls in the callbacks below.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Call<String> call = new Urls().service.postDocumentsJson(sessionManager.getSessionId());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.body() != null) {

                    try {
                        JSONObject object = new JSONObject(response.body());
                        // getJSONObject throws if "meta" is absent; control then jumps to the
                        // catch, which only logs and dismisses the dialog.
                        JSONObject meta = object.getJSONObject("meta");

                        // All three values default to empty strings, so a missing "message" block
                        // still lets the status checks run. An empty currentStatus matches none of
                        // the incomplete-state cases.
                        String verificationTitle = "", verificationDetails = "", currentStatus = "";
                        if (meta.has("message") && !meta.isNull("message")) {

                            JSONObject messageObj = meta.getJSONObject("message");

                            if (messageObj.has("title") && !messageObj.isNull("title")) {
                                verificationTitle = messageObj.getString("title");
                            }

                            if (messageObj.has("details") && !messageObj.isNull("details")) {
                                verificationDetails = messageObj.getString("details");
                            }

                            if (messageObj.has("page_status") && !messageObj.isNull("page_status")) {
                                JSONObject pageObj = messageObj.getJSONObject("page_status");
                                if (pageObj.has("current_status") && !pageObj.isNull("current_status")) {
                                    currentStatus = pageObj.getString("current_status");
                                }
                            }
                        }

                        // A "failure" status shows the server's reason as a toast and leaves the
                        // rider on this screen. Any other status value is treated as success.
                        if (meta.getString("status").equalsIgnoreCase("failure")) {
                            Toast.makeText(ProfilePreview.this, meta.getString("reason"), Toast.LENGTH_SHORT).show();
                        } else {

                            if (object.has("rider")) {

                                JSONObject riderObj = object.getJSONObject("rider");

                                // getString throws if id or name is missing, which aborts before
                                // any navigation. The user id is stored first, so it stays set
                                // even if the name then fails.
                                sessionManager.setUserId(riderObj.getString("id"));
                                sessionManager.setUserName(riderObj.getString("name"));
                                // The session goes online only when online_status equals "online",
                                // ignoring case. If the key is missing or holds any other value,
                                // the session goes offline.
                                if (object.has("online_status") && object.getString("online_status").equalsIgnoreCase("online")) {
                                    sessionManager.goOnline();
                                } else {
                                    sessionManager.goOffline();
                                }

                                if (object.has("monitoring")) {
                                    // getBoolean accepts a JSON boolean or the strings
                                    // "true"/"false"; any other value throws into the catch.
                                    sessionManager.setMonitoringEnabled(object.getBoolean("monitoring"));
                                }

                                String status = riderObj.getString("status");

                                // Rider status picks the next screen. Active goes to HomeScreen
                                // and inactive to LoginByNumber. Rejected, verified and complete
                                // go to WaitingScreen with the message title, details and status.
                                // An unmatched status leaves intent null, and the rider stays
                                // here.
                                Intent intent = null;
                                if (status.equalsIgnoreCase(RiderStatus.active.toString())) {
                                    intent = new Intent(ProfilePreview.this, HomeScreen.class);
                                } else if (status.equalsIgnoreCase(RiderStatus.inactive.toString())) {
                                    intent = new Intent(ProfilePreview.this, LoginByNumber.class);
                                } else if (status.equalsIgnoreCase(RiderStatus.rejected.toString())) {
                                    intent = new Intent(ProfilePreview.this, WaitingScreen.class);
                                    intent.putExtra("verification_title", verificationTitle);
                                    intent.putExtra("verification_details", verificationDetails);
                                    intent.putExtra("verificationStatus", status);
                                } else if (status.equalsIgnoreCase(RiderStatus.verified.toString())) {
                                    intent = new Intent(ProfilePreview.this, WaitingScreen.class);
                                    intent.putExtra("verification_title", verificationTitle);
                                    intent.putExtra("verification_details", verificationDetails);
                                    intent.putExtra("verificationStatus", status);
                                } else if (status.equalsIgnoreCase(RiderStatus.complete.toString())) {
                                    intent = new Intent(ProfilePreview.this, WaitingScreen.class);
                                    intent.putExtra("verification_title", verificationTitle);
                                    intent.putExtra("verification_details", verificationDetails);
                                    intent.putExtra("verificationStatus", status);
                                } else if (status.equalsIgnoreCase(RiderStatus.incomplete.toString())) {
                                    // For an incomplete rider the page status picks the step.
                                    // "Only Registered" goes to profile creation and "Profile
                                    // Added" to document upload. The two later states reopen this
                                    // preview screen.
                                    if (currentStatus.equalsIgnoreCase("Only Registered")) {
                                        intent = new Intent(ProfilePreview.this, CreateProfileActivity.class);
                                    } else if (currentStatus.equalsIgnoreCase("Profile Added")) {
                                        intent = new Intent(ProfilePreview.this, UploadDocs.class);
                                    } else if (currentStatus.equalsIgnoreCase("Profile and Documents Added")) {
                                        intent = new Intent(ProfilePreview.this, ProfilePreview.class);
                                    } else if (currentStatus.equalsIgnoreCase("Profile, Documents Added and Terms accepted")) {
                                        intent = new Intent(ProfilePreview.this, ProfilePreview.class);
                                    }
                                }


                                if (intent != null) {
                                    // After the target is started, finish() closes this screen, so
                                    // back does not return to it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                        // Reached on both the failure and the success path, after any navigation
                        // has been started.
                        progressDialog.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });
    }


    /**
     * The URL goes to ImageActivity under the "imageUrl" extra, and this screen stays underneath
     * it.
     */
    private void showImage(String imageUrl) {
        Intent intent = new Intent(ProfilePreview.this, ImageActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        startActivity(intent);

    }


}
