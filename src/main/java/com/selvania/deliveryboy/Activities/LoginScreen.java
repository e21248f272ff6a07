/*
 * Signs a courier into the app. It first shows a language picker, then checks the phone-state
 * permission, the phone number and the password before it sends one JSON login POST with the
 * credentials and device details. The permission callback replays the login click, so a grant
 * picks the flow up again. On success the response fills SessionManager with the user id, name,
 * token, online status, language and monitoring flag, and then control moves to HomeScreen. Every
 * outcome dismisses the shared progress dialog.
 */
package com.selvania.deliveryboy.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.Constants;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.ErrorLog;
import com.selvania.deliveryboy.Utils.Show;
import com.selvania.deliveryboy.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends RuntimePermissionActivity implements View.OnClickListener {

    EditText phoneNumberET, passwordET;
    SessionManager sessionManager;
    Button loginButton;
    ErrorLog el;
    TextView forgotPassword;
    private Dialog dialog;
    private RadioButton radioButton;
    private Toolbar toolbar;
    RelativeLayout parent;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_login_screen);

        el = new ErrorLog(getApplicationContext());


        sessionManager = new SessionManager(this);
        preferences = getSharedPreferences("driverDetails", Context.MODE_PRIVATE);


        parent = findViewById(R.id.parent);

        phoneNumberET = findViewById(R.id.mobile_number_login);
        passwordET = findViewById(R.id.password_login);
        loginButton = findViewById(R.id.login_button);
        forgotPassword = findViewById(R.id.forget_password_text);

        loginButton.setOnClickListener(this);

        setupToolbar();
        selectLanguage();

        Utils.showDialogIfXiaomi(this);

        // The doze-mode prompt only runs on Android M (API 23) and later, the first release with
        // doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Utils.showSettingToDisableDozeMode(this);
        }

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginScreen.this,LoginByNumber.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called after a runtime permission result. It checks READ_PHONE_STATE again, and if it is
     * granted it calls performClick so the same validation and login path in onClick runs without
     * a second tap. Otherwise it asks again with the same request code 205 that onClick uses.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            loginButton.performClick();
        } else {
            requestAppPermission(
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    R.string.runtime_permission, Constants.READ_PHONE_STATE_CODE);
        }
    }

    /**
     * Builds a modal language dialog that cannot be cancelled, so the user must press OK. English
     * is checked in advance. Until a choice is made, the hints keep the text they already had.
     */
    private void selectLanguage() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_language_dialog);
        dialog.setCancelable(false);

        final RadioGroup radioLanguageSelection = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        RadioButton englishButton = (RadioButton) dialog.findViewById(R.id.radioButtonEnglish);
        RadioButton hindiButton = (RadioButton) dialog.findViewById(R.id.radioButtonHindi);

        englishButton.setChecked(true);

        RelativeLayout okButton = (RelativeLayout) dialog.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioLanguageSelection.getCheckedRadioButtonId();

                // getCheckedRadioButtonId returns -1 when no button is checked. Because English is
                // checked in advance, this branch only runs if the group is cleared.
                if (selectedId == -1) {
                    Toast.makeText(LoginScreen.this, "Select Language", Toast.LENGTH_SHORT).show();
                } else {
                    radioButton = (RadioButton) dialog.findViewById(selectedId);
                    String selectedLanguage = radioButton.getText().toString();
                    // The choice is matched on the button's visible label, not its id. A label
                    // that matches neither string still calls setupText and closes the dialog
                    // without changing the language.
                    if (selectedLanguage.equalsIgnoreCase("english")) {
                        sessionManager.setSelectedLAnguage("english");
                        sessionManager.setLanguageContent("english.txt");
                        // Both the stored session value and the live AppController content are
                        // updated, so setupText below already reads the new language map.
                        AppController.getInstance().setLanguageContent("english.txt");
                    } else if (selectedLanguage.equalsIgnoreCase("हिंदी")) {
                        sessionManager.setSelectedLAnguage("hindi");
                        sessionManager.setLanguageContent("hindi.txt");
                        AppController.getInstance().setLanguageContent("hindi.txt");
                    }
                    setupText();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Reads each string from AppController's language map by key. A key the map lacks gives null,
     * which leaves that view without a hint or label.
     */
    private void setupText() {
        phoneNumberET.setHint(AppController.getLanguageHashMap().get("Enter_Mobile"));
        passwordET.setHint(AppController.getLanguageHashMap().get("password"));
        loginButton.setText(AppController.getLanguageHashMap().get("Login"));
    }


    /**
     * Checks run in this order: phone-state permission, then a phone number of exactly 10
     * characters (untrimmed), then a password that is not blank after trimming. The first check
     * that fails shows its message and stops. For example, "98765 4321" passes the length check,
     * but a 9-digit number shows Invalid_Number.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_button) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (phoneNumberET.getText().toString().length() == 10) {
                    if (passwordET.getText().toString().trim().length() > 0) {
                        try {
                            makeLoginRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            el.send(e.getMessage(), "User Login Button Click Issue");
                        }
                    } else {
                        Show.showSnackbar(parent, AppController.getLanguageHashMap().get("Invalid_Password"));
                    }
                } else {
                    Show.showSnackbar(parent, AppController.getLanguageHashMap().get("Invalid_Number"));
                }
            } else {
                requestAppPermission(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        R.string.runtime_permission, Constants.READ_PHONE_STATE_CODE);
            }
        }
    }

    /**
     * Needs READ_PHONE_STATE, which onClick confirms before makeLoginRequest can reach this call.
     * From Android 10 (Q) on, the device id is refused to ordinary apps, and none is sent.
     */
    @SuppressLint("HardwareIds")
    public String getIMEI(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Shows a progress dialog and then builds the request body. The password is sent as typed,
     * untrimmed, even though only its trimmed form was checked. The selected language is sent
     * twice, under "language" and under "locale". The request goes on the app's one Volley queue.
     */
    private void makeLoginRequest() throws JSONException {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        String os = System.getProperty("os.version");

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("contact_number", "" + phoneNumberET.getText().toString());
        jsonObj.put("password", "" + passwordET.getText().toString());
        jsonObj.put("fcm_id", "" + sessionManager.getFcmId());
        jsonObj.put("api_level", Build.VERSION.SDK);
        jsonObj.put("device", Build.DEVICE);
        jsonObj.put("model", Build.MODEL);
        jsonObj.put("product", Build.PRODUCT);
        jsonObj.put("manufacturer", Build.MANUFACTURER);
        jsonObj.put("brand", Build.BRAND);
        jsonObj.put("imei_number", getIMEI(this));

        jsonObj.put("language", sessionManager.getSelectedLanguage());
        jsonObj.put("locale", sessionManager.getSelectedLanguage());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Urls.LOGIN_BY_NUMBER, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // A reply without a "user" object counts as a rejection, and its "reason" text
                    // is shown to the user as it is.
                    if (!jsonObject.has("user")) {
                        Show.showSnackbar(parent, jsonObject.getString("reason"));
                    } else {
                        Toast.makeText(LoginScreen.this, AppController.getLanguageHashMap().get("Login Successful"), Toast.LENGTH_LONG).show();

                        JSONObject user = jsonObject.getJSONObject("user");
                        if (user.getString("session_token") != null) {
                            sessionManager.setUserId(user.getString("id"));
                            sessionManager.setUserName(user.getString("name"));
                            sessionManager.changeSessionId(user.getString("session_token"));
                            sessionManager.userLogedIn();
                            // Online status comes from the top-level response, while id, name,
                            // token and language come from the nested user object. Any missing key
                            // throws a JSONException, which the catch below logs, and it dismisses
                            // the dialog.
                            if (jsonObject.getString("online_status").equalsIgnoreCase("online")) {
                                sessionManager.goOnline();
                            } else {
                                sessionManager.goOffline();
                            }

                            // The server's language overrides the choice made in the dialog. A
                            // value other than english or hindi keeps the dialog's choice.
                            if (user.getString("language").equalsIgnoreCase("english")) {
                                sessionManager.setSelectedLAnguage("english");
                                sessionManager.setLanguageContent("english.txt");
                                AppController.getInstance().setLanguageContent("english.txt");
                            } else if (user.getString("language").equalsIgnoreCase("hindi")) {
                                sessionManager.setSelectedLAnguage("hindi");
                                sessionManager.setLanguageContent("hindi.txt");
                                AppController.getInstance().setLanguageContent("hindi.txt");
                            }
                            startActivity(new Intent(LoginScreen.this, HomeScreen.class));
                            finish();
                        }
                        // Runs after startActivity and finish have been queued, so the monitoring
                        // flag is still stored before this activity goes away.
                        sessionManager.setMonitoringEnabled(jsonObject.getBoolean("monitoring"));

                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    el.send(e.getMessage(), "User Login Issue");
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Show.showSnackbar(parent, AppController.getLanguageHashMap().get("NO_INTERNET_CONNECTION"));
                el.send(error.getMessage(), "User Login Issue");
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap();
                params.put("content-type", "application/json");
                params.put("Accept", "application/json");
                return params;
            }
        };

        int socketTimeout = 30000;// 30 seconds

        // A 30000 ms timeout, zero retries and a 0.0 backoff multiplier give exactly one attempt.
        // A server that does not answer fails after 30 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0f);

        jsObjRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Setup the toolbar
     */
    private void setupToolbar() {
        // If the layout has no toolbar, getSupportActionBar can return null, and the
        // NullPointerException that follows is caught and logged rather than crashing the screen.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("Courier App");
        } catch (Exception ignored) {
            el.send(ignored.getMessage(), "SettingUp Toolbar Issue");
        }
    }

}
