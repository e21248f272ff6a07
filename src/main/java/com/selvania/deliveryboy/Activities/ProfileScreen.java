/*
 * Profile screen reached through the navigation drawer. It shows the rider's profile fields and
 * the four document thumbnails, with no edit or submit actions. onCreate loads the saved language
 * content into AppController before any label lookup, wires the toolbar to the Navigation fragment
 * and a drawer toggle, then starts the profile and document requests. Those requests run once per
 * creation; nothing is re-fetched on resume. NoConnectionInternet is told of each resume and
 * pause, and is asked to hide its dialog on destroy.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.NoConnectionInternet;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileScreen extends BaseActivity {

    private ImageView  regCertificate, aadharCard, drivingLicence, accountDetails;
    private TextView name, phoneNumber, dob, address, city, emergencyNumber, emailId;
    private TextView  profileText, documentsText;
    private TextView regCertificateText, aadharCardText, drivingLicenceText, accountDetailsText;
    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;
    Toolbar toolbar;
    private String dlUrl = "";
    private String aadharCardUrl = "";
    private String rcUrl = "";
    private String accountDetailsUrl = "";
    SessionManager sessionManager;
    private NoConnectionInternet noConnectionInternet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen);
        sessionManager = new SessionManager(this);
        // The language map has to be loaded here, before the toolbar title and setStaticText look
        // keys up in it.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());
        noConnectionInternet = new NoConnectionInternet(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Profile"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        // findFragmentById returns null if profile_screen has no fragment with this id, so the
        // layout must contain the Navigation fragment before setUp is called.
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);
        init();
        setStaticText();

        // The two overrides only call the superclass. The toggle is then registered as the drawer
        // listener, and syncState matches the toolbar icon to the drawer's current open or closed
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        // Both requests start once, here, when the activity is created.
        getProfileData();
        getDocuments();

    }

    /**
     * Reads the fields from the top level of the response, not from a nested "rider" object, and
     * takes the phone from "mobile". The date is shown without reformatting. Absent or null fields
     * leave their views unchanged.
     */
    private void getProfileData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // The message is a fixed string, not a language-map lookup. An outside touch can dismiss
        // the dialog while the request is still running.
        progressDialog.setMessage("Loading");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        Call<String> call = new Urls().service.getProfile(sessionManager.getSessionId());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        if (object.has("name") && !object.isNull("name")) {
                            name.setText(object.getString("name"));
                        }
                        if (object.has("mobile") && !object.isNull("mobile")) {
                            phoneNumber.setText(object.getString("mobile"));
                        }

                        if (object.has("date_of_birth") && !object.isNull("date_of_birth")) {
                            dob.setText(object.getString("date_of_birth"));
                        }

                        if (object.has("address") && !object.isNull("address")) {
                            address.setText(object.getString("address"));
                        }

                        if (object.has("city") && !object.isNull("city")) {
                            city.setText(object.getString("city"));
                        }

                        if (object.has("emergency_contact_number") && !object.isNull("emergency_contact_number")) {
                            emergencyNumber.setText(object.getString("emergency_contact_number"));
                        }

                        if (object.has("email") && !object.isNull("email")) {
                            emailId.setText(object.getString("email"));
                        }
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
                // On a transport failure only the dialog is closed, and the fields keep their
                // layout defaults.
                progressDialog.dismiss();
            }
        });
    }



    private void setStaticText() {
        profileText.setText(AppController.getLanguageHashMap().get("Profile"));
        documentsText.setText(AppController.getLanguageHashMap().get("Documents"));
        regCertificateText.setText(AppController.getLanguageHashMap().get("rc"));
        aadharCardText.setText(AppController.getLanguageHashMap().get("Aadhar_Card"));
        drivingLicenceText.setText(AppController.getLanguageHashMap().get("Driving_Licence"));
        accountDetailsText.setText(AppController.getLanguageHashMap().get("account_details"));
    }


    private void init() {
        name = (TextView) findViewById(R.id.name);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        dob = (TextView) findViewById(R.id.dob);
        address = (TextView) findViewById(R.id.address);
        city = (TextView) findViewById(R.id.city);
        emergencyNumber = (TextView) findViewById(R.id.emergency_number);
        emailId = (TextView) findViewById(R.id.email_id);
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
    }

    /**
     * Splits the text on single spaces, upper-cases the first character of each word and rejoins
     * the words with one space; for example, "main road" becomes "Main Road".
     */
    String capsFirst(String str) {
        String[] words = str.split(" ");
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            ret.append(Character.toUpperCase(words[i].charAt(0)));
            ret.append(words[i].substring(1));
            if (i < words.length - 1) {
                ret.append(' ');
            }
        }
        return ret.toString();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume is passed on to NoConnectionInternet so it can follow the activity's
        // visibility.
        noConnectionInternet.callOnResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the dialog is hidden as the activity goes away.
        noConnectionInternet.hideDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause is passed on to NoConnectionInternet, paired with the resume call above.
        noConnectionInternet.callOnPause();
        Log.d("Check Connection", "Removed");
    }


    /**
     * Document request with the same label matching and URL construction as the preview screen.
     * Each URL is kept in its field, and each image is loaded into its thumbnail with the
     * placeholder animation.
     */
    private void getDocuments() {

        Call<String> call = new Urls().service.getDocumentsJSON(sessionManager.getSessionId());

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        if (object.has("profile") && !object.isNull("profile")) {

                            JSONArray documentsArray = object.getJSONArray("profile");

                            // Labels are compared ignoring case, and unknown labels are skipped. A
                            // repeated label overwrites the earlier URL and image.
                            for (int i = 0; i < documentsArray.length(); i++) {
                                JSONObject imageObject = documentsArray.getJSONObject(i);

                                if (imageObject.getString("label").equalsIgnoreCase("aadhar_card")) {
                                    aadharCardUrl = "https:" + imageObject.getString("avatar_url").split("\\?")[0];
                                    Picasso.with(ProfileScreen.this).load(aadharCardUrl).placeholder(R.drawable.progress_animation).into(aadharCard);
                                } else if (imageObject.getString("label").equalsIgnoreCase("driving_licence")) {
                                    dlUrl = "https:" + imageObject.getString("avatar_url").split("\\?")[0];
                                    Picasso.with(ProfileScreen.this).load(dlUrl).placeholder(R.drawable.progress_animation).into(drivingLicence);
                                } else if (imageObject.getString("label").equalsIgnoreCase("registration_certificate")) {
                                    rcUrl = "https:" + imageObject.getString("avatar_url").split("\\?")[0];
                                    Picasso.with(ProfileScreen.this).load(rcUrl).placeholder(R.drawable.progress_animation).into(regCertificate);
                                } else if (imageObject.getString("label").equalsIgnoreCase("account_details")) {
                                    accountDetailsUrl = "https:" + imageObject.getString("avatar_url").split("\\?")[0];
                                    Picasso.with(ProfileScreen.this).load(accountDetailsUrl).placeholder(R.drawable.progress_animation).into(accountDetails);
                                }

                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged, and thumbnails already loaded keep their
                        // images.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures are only logged, and the thumbnails stay as the layout defines
                // them.
                t.printStackTrace();
            }
        });
    }

}
