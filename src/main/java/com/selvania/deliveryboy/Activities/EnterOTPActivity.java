/*
 * Collects the one-time code for the phone number handed over by the previous screen, verifies it
 * with the server, and routes the rider to the next screen from the reply. onCreate reads the
 * number, device ID and version code, wires the submit and resend controls, and starts a 30-second
 * countdown that keeps the resend link hidden until it ends. Submitting runs makeOtpVerifyRequest,
 * which stores the rider's session data in SessionManager and picks a destination from the terms
 * flag, the account status and the server's page status. Resending runs makeLoginRequest, which
 * asks for a new code and restarts the countdown on success.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class EnterOTPActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText otp;
    private TextView otpText, timer, resendOtp, loginText;
    /**
     * Replaced by the "userPhone" extra in onCreate; the same value is sent in both the verify and
     * the resend requests and is substituted into the prompt text.
     */
    private String phoneNumber = "";
    private Button submitOtp;
    /**
     * deviceId and versionCode are read once in onCreate and are used only by the resend request.
     */
    private String deviceId;
    private int versionCode;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_otp_activity);

        sessionManager = new SessionManager(this);
        // Language content must be loaded into AppController before any getLanguageHashMap lookup
        // below, including those in setStaticText and startTimer.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("userPhone");
        }

        otpText = findViewById(R.id.text);
        otp = findViewById(R.id.otp);
        submitOtp = findViewById(R.id.submit_otp_button);
        resendOtp = findViewById(R.id.resend_otp);
        timer = findViewById(R.id.timer);
        loginText = findViewById(R.id.forgot_password);

        submitOtp.setOnClickListener(this);
        resendOtp.setOnClickListener(this);

        // Kept for makeLoginRequest, so a resend reports the same device identifier without
        // reading it again.
        deviceId = Settings.Secure.getString(EnterOTPActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            // If the package lookup fails, versionCode keeps its default of 0 and is sent that way
            // with a resend.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        otp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both a hardware Enter key and the keyboard's Done action go through
                // performClick, so the empty-code check in onClick also applies here; returning
                // false leaves the event unconsumed, so the default handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitOtp.performClick();
                }
                return false;
            }
        });

        // countdown before the resend option is shown
        startTimer();

        setStaticText();
    }

    private void setStaticText() {
        loginText.setText(AppController.getLanguageHashMap().get("Login_By_Number"));
        // The localized template contains that literal digit run as a marker, which is swapped for
        // the rider's own number.
        otpText.setText(AppController.getLanguageHashMap().get("Otp_Text").replace("9999999999", phoneNumber));
        otp.setHint(AppController.getLanguageHashMap().get("Enter_OTP_Heading"));
        submitOtp.setText(AppController.getLanguageHashMap().get("Login"));
        resendOtp.setText(AppController.getLanguageHashMap().get("Resend_OTP"));
    }

    /**
     * Only one countdown runs at a time, because the resend link that can restart it stays hidden
     * until onFinish. It ticks every 1000 ms over 30000 ms, and integer division shows whole
     * seconds: 29400 ms left displays as 29.
     */
    private void startTimer() {
        resendOtp.setVisibility(View.GONE);
        timer.setVisibility(View.VISIBLE);
        timer.setText("30000" + " " + AppController.getLanguageHashMap().get("Second_Left"));
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                timer.setText((millisUntilFinished / 1000) + " " + AppController.getLanguageHashMap().get("Second_Left"));
            }

            public void onFinish() {
                timer.setVisibility(View.GONE);
                resendOtp.setVisibility(View.VISIBLE);
            }
        }.start();
    }


    /**
     * Sends the phone number, the field's text and the selected language, and blocks the screen
     * with a dialog that outside touches cannot dismiss; Retrofit delivers the callback on the
     * main thread, so views and activities can be used directly inside it.
     */
    private void makeOtpVerifyRequest() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("VERIFYING_OTP"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Call<String> call = new Urls().service.verifyOTPJson(phoneNumber, otp.getText().toString(), sessionManager.getSelectedLanguage());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An unsuccessful HTTP status gives no body: the dialog is closed as on a network
                // failure.
                if (response.body() == null) {
                    progressDialog.dismiss();
                    return;
                }

                JSONObject sendJson = null;
                try {
                    sendJson = new JSONObject(response.body());
                    JSONObject metaJson = sendJson.getJSONObject("meta");
                    // The dialog is closed as soon as "meta" parses; if parsing fails earlier, the
                    // catch block closes it instead.
                    progressDialog.dismiss();

                    // A failure status shows the server's reason and leaves the rider on this
                    // screen to retry.
                    if (metaJson.getString("status").equalsIgnoreCase("failure")) {
                        Toast.makeText(EnterOTPActivity.this, metaJson.getString("reason"), Toast.LENGTH_SHORT).show();
                    } else {

                        // These default to empty, so missing keys simply match none of the
                        // page-status branches further down.
                        String title = "", details = "", verificationStatus = "";

                        if (metaJson.has("message") && !metaJson.isNull("message")) {
                            JSONObject messageJson = metaJson.getJSONObject("message");

                            if (messageJson.has("title") && !messageJson.isNull("title")) {
                                title = messageJson.getString("title");
                            }

                            if (messageJson.has("details") && !messageJson.isNull("details")) {
                                details = messageJson.getString("details");
                            }

                            if (messageJson.has("page_status") && !messageJson.isNull("page_status")) {
                                JSONObject pageStatusJson = messageJson.getJSONObject("page_status");
                                if (pageStatusJson.has("current_status") && !pageStatusJson.isNull("current_status")) {
                                    verificationStatus = pageStatusJson.getString("current_status");
                                }
                            }
                        }

                        // A "rider" object marks an existing account; without one, the rider is
                        // sent to CreateProfileActivity to register.
                        if (sendJson.has("rider")) {
                            JSONObject riderJson = sendJson.getJSONObject("rider");
                            // id, contact_number and session_token are required: a missing key
                            // throws JSONException, which is handled in the catch block, and any
                            // setters that already ran stay applied.
                            sessionManager.setUserId(riderJson.getString("id"));
                            sessionManager.setPhone(riderJson.getString("contact_number"));
                            sessionManager.changeSessionId(riderJson.getString("session_token"));
                            sessionManager.setLogin(true);

                            if (riderJson.has("name") && !riderJson.isNull("name")) {
                                sessionManager.setUserName(riderJson.getString("name"));
                            }

                            // An absent key or any value other than "online" stores the rider as
                            // offline.
                            if (riderJson.has("online_status") && riderJson.getString("online_status").equalsIgnoreCase("online")) {
                                sessionManager.goOnline();
                            } else {
                                sessionManager.goOffline();
                            }

                            // Monitoring is only overwritten when the server sends it; otherwise
                            // the stored value stays as it was.
                            if (riderJson.has("monitoring")) {
                                boolean monitoring = riderJson.getBoolean("monitoring");
                                sessionManager.setMonitoringEnabled(monitoring);
                            }

                            String status = riderJson.getString("status");
                            Intent intent = null;
                            // With terms accepted, the status picks the screen, compared without
                            // case against the RiderStatus constants: active goes to HomeScreen;
                            // inactive goes back to login with a toast; rejected, verified and
                            // complete go to WaitingScreen with the title, details and status;
                            // incomplete goes to UploadDocs.
                            if (riderJson.getBoolean("terms")) {
                                if (status.equalsIgnoreCase(RiderStatus.active.toString())) {
                                    intent = new Intent(EnterOTPActivity.this, HomeScreen.class);
                                } else if (status.equalsIgnoreCase(RiderStatus.inactive.toString())) {
                                    intent = new Intent(EnterOTPActivity.this, LoginByNumber.class);
                                    Toast.makeText(EnterOTPActivity.this, "Your account is deactivated.", Toast.LENGTH_SHORT).show();
                                } else if (status.equalsIgnoreCase(RiderStatus.rejected.toString())) {
                                    // go to verification
                                    intent = new Intent(EnterOTPActivity.this, WaitingScreen.class);
                                    intent.putExtra("verification_title",title);
                                    intent.putExtra("verification_details",details);
                                    intent.putExtra("verificationStatus",status);
                                } else if (status.equalsIgnoreCase(RiderStatus.verified.toString())) {
                                    // go to verification
                                    intent = new Intent(EnterOTPActivity.this, WaitingScreen.class);
                                    intent.putExtra("verification_title",title);
                                    intent.putExtra("verification_details",details);
                                    intent.putExtra("verificationStatus",status);
                                } else if (status.equalsIgnoreCase(RiderStatus.complete.toString())) {
                                    // go to verification
                                    intent = new Intent(EnterOTPActivity.this, WaitingScreen.class);
                                    intent.putExtra("verification_title",title);
                                    intent.putExtra("verification_details",details);
                                    intent.putExtra("verificationStatus",status);
                                } else if (status.equalsIgnoreCase(RiderStatus.incomplete.toString())) {
                                    // go to upload documents
                                    intent = new Intent(EnterOTPActivity.this, UploadDocs.class);
                                }
                            } else {
                                // Without accepted terms, an incomplete rider resumes onboarding
                                // at the step named by page_status, for example "Profile Added"
                                // leads to UploadDocs. Any other account status goes straight to
                                // TermConditions.
                                if (status.equalsIgnoreCase(RiderStatus.incomplete.toString())) {
                                    if (verificationStatus.equalsIgnoreCase("Only Registered")) {
                                        intent = new Intent(EnterOTPActivity.this, CreateProfileActivity.class);
                                    } else if (verificationStatus.equalsIgnoreCase("Profile Added")) {
                                        intent = new Intent(EnterOTPActivity.this, UploadDocs.class);
                                    } else if (verificationStatus.equalsIgnoreCase("Profile and Documents Added")) {
                                        intent = new Intent(EnterOTPActivity.this, TermConditions.class);
                                    } else if (verificationStatus.equalsIgnoreCase("Profile, Documents Added and Terms accepted")) {
                                        intent = new Intent(EnterOTPActivity.this, ProfilePreview.class);
                                    }
                                } else {
                                    intent = new Intent(EnterOTPActivity.this, TermConditions.class);
                                }
                            }
                            // CLEAR_TOP together with finish keeps this screen off the back stack
                            // once the rider has moved on. A status or page status that matches no
                            // branch leaves intent null, and the rider stays on this screen.
                            if (intent != null) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Intent mainIntent = new Intent(EnterOTPActivity.this, CreateProfileActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the dialog is closed without a message; the rider can press
                // submit again.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back, so it also lands on LoginByNumber.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_otp_button:
                // A code that is empty or only whitespace is rejected locally with the OTP_Error
                // text, and no request is sent.
                if (TextUtils.isEmpty(otp.getText().toString().trim())) {
                    Toast.makeText(EnterOTPActivity.this, AppController.getLanguageHashMap().get("OTP_Error"), Toast.LENGTH_SHORT).show();
                } else {
                    makeOtpVerifyRequest();
                }
                break;
            case R.id.resend_otp:
                makeLoginRequest();
                break;
        }
    }

    /**
     * Asks the server for a new code for the same number, sending language, FCM id, version code,
     * build and device details and a content-type string.
     */
    private void makeLoginRequest() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Sending_OTP"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Call<String> call = new Urls().service.getRiderOTPJson(phoneNumber, sessionManager.getSelectedLanguage(), sessionManager.getFcmId(),
                versionCode, Build.VERSION.SDK,
                deviceId, Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID), Build.DEVICE, Build.MODEL, Build.PRODUCT, Build.MANUFACTURER, Build.BRAND, "application/json; charset=utf-8");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An unsuccessful HTTP status gives no body: the dialog is closed as on a network
                // failure.
                if (response.body() == null) {
                    progressDialog.dismiss();
                    return;
                }

                JSONObject sendJson = null;
                try {
                    sendJson = new JSONObject(response.body());
                    JSONObject metaJson = sendJson.getJSONObject("meta");

                    // Only a "success" status restarts the countdown, which hides the resend link
                    // again for another 30 seconds; any other status leaves the link showing.
                    if (metaJson.has("status") && !metaJson.isNull("status") && metaJson.getString("status").equalsIgnoreCase("success")) {
                        startTimer();
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes this screen, LoginByNumber is started
        // explicitly, so back always returns to the number entry screen whatever is on the stack.
        startActivity(new Intent(EnterOTPActivity.this, LoginByNumber.class));
        finish();
    }
}
