/*
 * Collects a mobile number and asks the server to send a one-time password to it, after first
 * forcing a language choice. onCreate binds the views, records the device id and app version code,
 * and opens a non-cancelable language dialog. That choice is stored in the session and in the
 * app-wide language map, and only then are the screen's texts filled. The send button, or the
 * keyboard's Done action, runs a length check and then the OTP request. On success the code-entry
 * screen opens with the number and this one closes. The parent's permission-granted callback runs
 * the same check.
 */
package com.selvania.deliveryboy.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginByNumber extends RuntimePermissionActivity implements View.OnClickListener{

    /**
     * The checked button in the language dialog, rebound on each OK press.
     */
    private RadioButton radioButton;
    private Dialog dialog;
    private TextView loginText;
    private TextView loginMessage;
    public SessionManager sessionManager;
    EditText number;
    Button sendOtp;
    /**
     * App version code sent with the OTP request; it stays 0 if the package lookup below throws.
     */
    private int versionCode;
    /**
     * Device ANDROID_ID, read once in onCreate.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_via_number);

        sessionManager = new SessionManager(this);

        number = (EditText)findViewById(R.id.mobile_number_otp);
        sendOtp = (Button)findViewById(R.id.send_otp_button);
        loginText = (TextView)findViewById(R.id.forgot_password);
        loginMessage = (TextView)findViewById(R.id.text);

        sendOtp.setOnClickListener(this);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Loads the stored language file so the language map holds the earlier choice until the
        // dialog replaces it.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard simulates a tap on the send button, which reaches login
                // through onClick. Returning false leaves the editor's default Done handling in
                // place.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    sendOtp.performClick();
                }
                return false;
            }
        });

        // Runs every time this screen is created, so a language must be picked on each visit.
        selectLanguage();

    }

    private void selectLanguage() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_language_dialog);
        // The dialog cannot be cancelled, so it closes only through the OK button.
        dialog.setCancelable(false);
        final RadioGroup radioLanguageSelection = (RadioGroup)dialog.findViewById(R.id.radioGroup);
        RadioButton radioButtonEnglish = (RadioButton)dialog.findViewById(R.id.radioButtonEnglish);
        RadioButton radioButtonHindi = (RadioButton)dialog.findViewById(R.id.radioButtonHindi);
        // Because English is preselected, pressing OK at once stores English.
        radioButtonEnglish.setChecked(true);


        RelativeLayout okButton = (RelativeLayout)dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioLanguageSelection.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                if(selectedId == -1) {
                    Toast.makeText(LoginByNumber.this, "Select Language", Toast.LENGTH_SHORT).show();
                } else {
                    radioButton = (RadioButton)dialog.findViewById(selectedId);
                    String selectedLanguage = radioButton.getText().toString();

                    // The match uses the visible label, ignoring case. Any label other than these
                    // two stores nothing, but still runs setupText and closes the dialog.
                    if(selectedLanguage.equalsIgnoreCase("english")) {
                        // The session keeps two things: the language name, which is sent with the
                        // OTP request, and the content file name, which onCreate reloads. The
                        // AppController call applies the choice at once.
                        sessionManager.setSelectedLAnguage("english");
                        sessionManager.setLanguageContent("english.txt");
                        AppController.getInstance().setLanguageContent("english.txt");
                    } else if(selectedLanguage.equalsIgnoreCase("हिंदी")) {
                        sessionManager.setSelectedLAnguage("hindi");
                        sessionManager.setLanguageContent("hindi.txt");
                        AppController.getInstance().setLanguageContent("hindi.txt");
                    }
                    // Runs only after a language is applied, so every text comes from the newly
                    // loaded map.
                    setupText();
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }

    /**
     * Fills the four screen texts from the language map by key. A key absent from the map gives
     * null, and the view then shows no text.
     */
    private void setupText() {
        loginText.setText(AppController.getLanguageHashMap().get("Login_By_Number"));
        loginMessage.setText(AppController.getLanguageHashMap().get("Send_Otp_Message"));

        number.setHint(AppController.getLanguageHashMap().get("Enter_Mobile"));
        sendOtp.setText(AppController.getLanguageHashMap().get("Send_otp"));
    }

    /**
     * An empty number and any number shorter than 10 characters get the same localized error;
     * anything else goes to the request. Example: "98765" is refused and "9876543210" is sent.
     */
    private void login(){
        if (TextUtils.isEmpty(number.getText().toString().trim())) {
            Toast.makeText(this, AppController.getLanguageHashMap().get("Phone_Error"), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(number.getText().toString().trim()) && number.getText().toString().length() < 10) {
            Toast.makeText(this, AppController.getLanguageHashMap().get("Phone_Error"), Toast.LENGTH_SHORT).show();
        } else {
            makeLoginRequest();
        }
    }

    /**
     * When the parent activity reports granted permissions, the same validation and request run as
     * for a button press.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        login();
    }

    /**
     * Shows a progress dialog that touches outside do not close, then posts the number with the
     * language, FCM id, version code, SDK, device identifiers and build details. ANDROID_ID goes
     * in twice: once from the field read in onCreate and once read fresh here.
     */
    private void makeLoginRequest(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Sending_OTP"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Urls urls = new Urls();
        final Call<String> verifyMobileNumber = urls.service.getRiderOTPJson(number.getText().toString(), sessionManager.getSelectedLanguage(), sessionManager.getFcmId(), versionCode, Build.VERSION.SDK, deviceId, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), Build.DEVICE, Build.MODEL, Build.PRODUCT, Build.MANUFACTURER, Build.BRAND, "application/json; charset=utf-8");
        verifyMobileNumber.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Logs the final request URL for every response.
                Log.e("Get otp response", "" + response.raw().request().url());
                // Only a non-null body is parsed; Retrofit gives a null body for unsuccessful HTTP
                // statuses, which close the dialog as a network failure does.
                if(response.body() != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        JSONObject object = jsonObject.getJSONObject("meta");
                        // meta.status decides the outcome. On failure the server's reason is
                        // shown, on success the code-entry screen opens, and any other status just
                        // closes the progress dialog.
                        if(object.getString("status").equalsIgnoreCase("failure")){
                            Toast.makeText(LoginByNumber.this, object.getString("reason"), Toast.LENGTH_SHORT).show();
                        } else if(object.getString("status").equalsIgnoreCase("success")){
                            Intent intent = new Intent(LoginByNumber.this, EnterOTPActivity.class);
                            // finish() below removes this screen, so going back from the
                            // code-entry screen does not return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The code-entry screen receives the number under the key userPhone.
                            intent.putExtra("userPhone", number.getText().toString());
                            startActivity(intent);
                            finish();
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
                // A network failure is handled the same way: it is logged, the progress dialog is
                // cleared, and no message is shown.
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered, so every click here goes to login.
        switch (v.getId()){
            case R.id.send_otp_button:
                login();
                break;
        }

    }
}
