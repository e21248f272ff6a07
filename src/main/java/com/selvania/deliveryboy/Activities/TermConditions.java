/*
 * Shows terms text loaded from the server, with a checkbox that enables or disables the submit
 * button. Submitting posts acceptance with the session id. From the reply it stores the rider's
 * id, name, online state and monitoring flag, then opens the next screen chosen by rider status
 * and, for incomplete riders, by page status. All labels come from the AppController language map,
 * which onCreate fills from the session's stored language content before anything reads it.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.enums.RiderStatus;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermConditions extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Toolbar toolbar;
    private CheckBox checkBox;
    private Button submitButton;
    private TextView content, termsTv;

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_condition_screen);
        sessionManager = new SessionManager(this);
        // Must run before setupToolbar and setStaticText, which both read labels from this map.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        setupToolbar();

        submitButton = findViewById(R.id.submit_button);
        checkBox = findViewById(R.id.condition_box);
        content = findViewById(R.id.content);
        termsTv = findViewById(R.id.terms_condition_text);

        // Until the first check change, the submit button keeps whatever state the layout gives
        // it.
        checkBox.setOnCheckedChangeListener(this);
        submitButton.setOnClickListener(this);
        setStaticText();
        getTermsRequest();
    }

    private void setStaticText() {
        checkBox.setText(AppController.getLanguageHashMap().get("AGREE_TERMS"));
        submitButton.setText(AppController.getLanguageHashMap().get("Submit_Button"));
        termsTv.setText(AppController.getLanguageHashMap().get("TERMS_MESSAGE"));
    }

    /**
     * get condition page content from the server
     */
    private void getTermsRequest() {
        // Not cancelable, so the dialog stays up until the response or failure callback dismisses
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Urls urls = new Urls();

        Call<String> call = urls.service.getTermsRequestJson(sessionManager.getSessionId());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    try {
                        // The body must be JSON with a "content" string; if it is not, the
                        // JSONException is caught and only the dialog is closed.
                        JSONObject jsonObject = new JSONObject(response.body());
                        content.setText(jsonObject.getString("content"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();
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


    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Terms_Condition"));
        setSupportActionBar(toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked gives an enabled, white-text submit button; unchecked disables it and greys it
        // out.
        if (isChecked) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.submit);
            submitButton.setTextColor(Color.WHITE);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.term_condition_bg);
            submitButton.setTextColor(getResources().getColor(R.color.viewColor));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button registers this listener, so other ids are ignored.
        if (v.getId() == R.id.submit_button) {
            acceptConditionsRequest();
        }
    }

    /**
     * post request for agree term and conditions stage
     */
    private void acceptConditionsRequest() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        // Only outside touches are blocked here; the back key can still cancel the dialog, because
        // setCancelable is not called.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Urls urls = new Urls();

        // The session id is the only data sent; the server reply drives everything that follows.
        final Call<String> call = urls.service.postTermsRequestJSON(sessionManager.getSessionId());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // With a null body this callback only closes the loading dialog.
                if (response.body() != null)
                    try {
                        // title and details are assigned on both branches below; pageStatus
                        // defaults to empty, and an empty value matches no incomplete-rider page,
                        // so no screen opens.
                        String title, details, pageStatus = "";
                        JSONObject jsonObject = new JSONObject(response.body());
                        // "meta" is required: without it a JSONException is thrown, the dialog
                        // closes and nothing else happens.
                        JSONObject meta = jsonObject.getJSONObject("meta");

                        // "message" is optional, and so are each of title, details and page_status
                        // inside it; any that is absent or null becomes an empty string.
                        if (meta.has("message") && !meta.isNull("message")) {
                            JSONObject messageObject = meta.getJSONObject("message");
                            title = (messageObject.has("title") && !messageObject.isNull("title")) ? messageObject.getString("title") : "";
                            details = (messageObject.has("details") && !messageObject.isNull("details")) ? messageObject.getString("details") : "";
                            if (messageObject.has("page_status") && !messageObject.isNull("page_status")) {
                                JSONObject object = messageObject.getJSONObject("page_status");
                                if (object.has("current_status") && !object.isNull("current_status")) {
                                    pageStatus = object.getString("current_status");
                                }
                            }
                        } else {
                            title = "";
                            details = "";
                        }

                        // "status" must be present; "failure" in any letter case shows the
                        // server's "reason" as a toast and leaves the user on this screen.
                        if (meta.getString("status").equalsIgnoreCase("failure")) {
                            String errorMessage = meta.getString("reason");
                            Toast.makeText(TermConditions.this, errorMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            // Without a "rider" object nothing is stored and no screen opens; only
                            // the dialog is closed.
                            if (jsonObject.has("rider")) {
                                JSONObject riderObject = jsonObject.getJSONObject("rider");
                                sessionManager.setUserId(riderObject.getString("id"));
                                sessionManager.setUserName(riderObject.getString("name"));
                                // Online only when online_status exists and equals "online"
                                // ignoring case; a missing or different value calls goOffline.
                                if (jsonObject.has("online_status") && jsonObject.getString("online_status").equalsIgnoreCase("online")) {
                                    sessionManager.goOnline();
                                } else {
                                    sessionManager.goOffline();
                                }
                                // The stored monitoring flag is updated only when the reply
                                // carries it.
                                if (jsonObject.has("monitoring")) {
                                    sessionManager.setMonitoringEnabled(jsonObject.getBoolean("monitoring"));
                                }
                                String status = riderObject.getString("status");

                                Intent intent = null;


                                // Statuses are compared case-insensitively with each RiderStatus
                                // constant's string. Active opens HomeScreen and inactive opens
                                // LoginByNumber. Rejected, verified and complete each open
                                // WaitingScreen with the title, details and status. Incomplete is
                                // resolved by the page status below.
                                if (status.equalsIgnoreCase(RiderStatus.active.toString())) {
                                    intent = new Intent(TermConditions.this, HomeScreen.class);
                                } else if (status.equalsIgnoreCase(RiderStatus.inactive.toString())) {
                                    intent = new Intent(TermConditions.this, LoginByNumber.class);

                                } else if (status.equalsIgnoreCase(RiderStatus.rejected.toString())) {
                                    intent = new Intent(TermConditions.this, WaitingScreen.class);
                                    intent.putExtra("verification_title", title);
                                    intent.putExtra("verification_details", details);
                                    intent.putExtra("verificationStatus", status);

                                } else if (status.equalsIgnoreCase(RiderStatus.verified.toString())) {
                                    intent = new Intent(TermConditions.this, WaitingScreen.class);
                                    intent.putExtra("verification_title", title);
                                    intent.putExtra("verification_details", details);
                                    intent.putExtra("verificationStatus", status);

                                } else if (status.equalsIgnoreCase(RiderStatus.complete.toString())) {
                                    intent = new Intent(TermConditions.this, WaitingScreen.class);
                                    intent.putExtra("verification_title", title);
                                    intent.putExtra("verification_details", details);
                                    intent.putExtra("verificationStatus", status);

                                } else if (status.equalsIgnoreCase(RiderStatus.incomplete.toString())) {
                                    // Each registration stage maps to its screen; e.g. "Profile
                                    // Added" opens UploadDocs, and "Profile and Documents Added"
                                    // reopens this same activity. Any other page status leaves
                                    // intent null.
                                    if (pageStatus.equalsIgnoreCase("Only Registered")) {
                                        intent = new Intent(TermConditions.this, CreateProfileActivity.class);
                                    } else if (pageStatus.equalsIgnoreCase("Profile Added")) {
                                        intent = new Intent(TermConditions.this, UploadDocs.class);
                                    } else if (pageStatus.equalsIgnoreCase("Profile and Documents Added")) {
                                        intent = new Intent(TermConditions.this, TermConditions.class);
                                    } else if (pageStatus.equalsIgnoreCase("Profile, Documents Added and Terms accepted")) {
                                        intent = new Intent(TermConditions.this, ProfilePreview.class);
                                    }
                                }

                                // A status or page status not matched above leaves intent null, so
                                // the user stays here. CLEAR_TOP removes activities above the
                                // target if it is already in the task.
                                if (intent != null) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                        // Reached on both the failure-toast path and the navigation path.
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                else
                    progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });

    }
}
