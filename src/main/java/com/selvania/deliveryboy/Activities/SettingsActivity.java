/*
 * Settings screen with three toggles: auto-start, shown only on Xiaomi devices; battery
 * optimization, shown on Android 6.0 and later; and language. All labels come from AppController's
 * language map. Choosing a language in a dialog saves it in SessionManager, reloads the app's
 * language content, and sends it to the server with a PUT request. A successful reply redraws the
 * texts. The battery toggle shows whether the app is exempt from battery optimization, and
 * onResume checks this again.
 */
package com.selvania.deliveryboy.Activities;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.NoConnectionInternet;
import com.selvania.deliveryboy.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout batteryOptimizationLayout,autoStartLayout,changeLanguageLayout ;
    private ToggleButton enableAutoStartBtn ,batteryOptimizationBtn,changeLanguageBtn;
    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;
    private Toolbar toolbar;
    private SessionManager sessionManager;
    private TextView autoStartDes,batteryOptimizationHeading,changeLanguageHeading,autoStartHeading,batteryOptimizationDes,changeLanguageDes;
    /**
     * The language dialog is shared between selectLanguage and the request's listeners, which
     * dismiss it after a reply or an error.
     */
    private Dialog dialog;
    private RadioButton radioButton;
    private NoConnectionInternet noConnectionInternet;
    /**
     * pm and packageName are used together to ask whether this app is exempt from battery
     * optimization.
     */
    private PowerManager pm;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        noConnectionInternet = new NoConnectionInternet(this);
        sessionManager = new SessionManager(this);
        packageName = getPackageName();
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The toolbar must be set up before the drawer, because Navigation.setUp receives the
        // toolbar. init then runs both setups again through setupText.
        setupToolbar();
        setupDrawer();
        init();

    }

    private void init() {
        autoStartLayout = (LinearLayout) findViewById(R.id.auto_start_layout);
        batteryOptimizationLayout = (LinearLayout) findViewById(R.id.battery_optimization_layout);
        changeLanguageLayout = (LinearLayout) findViewById(R.id.change_language_layout);

        enableAutoStartBtn = (ToggleButton) findViewById(R.id.auto_start_btn);
        batteryOptimizationBtn = (ToggleButton) findViewById(R.id.batter_optimize_btn);
        changeLanguageBtn = (ToggleButton) findViewById(R.id.change_language_button);

        autoStartHeading = (TextView) findViewById(R.id.auto_start_heading);
        changeLanguageHeading = (TextView) findViewById(R.id.change_language_heading);
        batteryOptimizationHeading = (TextView) findViewById(R.id.battery_optimization_heading);
        autoStartDes = (TextView) findViewById(R.id.auto_start_des);
        changeLanguageDes = (TextView) findViewById(R.id.change_language_des);
        batteryOptimizationDes = (TextView) findViewById(R.id.batter_optimize_des);


        enableAutoStartBtn.setOnClickListener(this);
        batteryOptimizationBtn.setOnClickListener(this);
        changeLanguageBtn.setOnClickListener(this);

        //Check for version: If version is 6.0 or above show battery optimization layout
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryOptimizationLayout.setVisibility(View.VISIBLE);
            //Whether battery optimized on all background apps
            // Ignore assign(White listed)=>true,Assign Optimized=false
            if(pm.isIgnoringBatteryOptimizations(packageName)){
                batteryOptimizationBtn.setChecked(true);
            }else{
                batteryOptimizationBtn.setChecked(false);
            }
        } else {
            batteryOptimizationLayout.setVisibility(View.GONE);
        }

        // The manufacturer name is compared without regard to case, so the auto-start option
        // appears only on Xiaomi devices.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            autoStartLayout.setVisibility(View.VISIBLE);
        }else{
            autoStartLayout.setVisibility(View.GONE);
        }

        setupText();
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Settings"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton has already flipped its checked state by the time this runs. The battery
        // case then overrides that state with the value returned by
        // Utils.showSettingToDisableDozeMode. The auto-start case leaves the flipped state as it
        // is.
        switch (v.getId()) {

            case R.id.auto_start_btn:
                Utils.showDialogIfXiaomi(this);
                break;

            case R.id.batter_optimize_btn:
                if(Utils.showSettingToDisableDozeMode(this)){
                    batteryOptimizationBtn.setChecked(true);
                }else{
                    batteryOptimizationBtn.setChecked(false);
                }
                break;
            case R.id.change_language_button:
                selectLanguage();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The toggle catches up after the user grants or withdraws the exemption in system
            // settings.
            batteryOptimizationBtn.setChecked(pm.isIgnoringBatteryOptimizations(packageName));
        }
        noConnectionInternet.callOnResume();

    }

    /**
     * Shows a language picker that cannot be cancelled, with the saved language pre-selected. If
     * the saved value is neither english nor hindi, both buttons keep their layout defaults.
     */
    private void selectLanguage() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_language_dialog);
        dialog.setCancelable(false);

        final RadioGroup radioButtonGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        RadioButton englishButton = (RadioButton) dialog.findViewById(R.id.radioButtonEnglish);
        RadioButton hindiButton = (RadioButton) dialog.findViewById(R.id.radioButtonHindi);

        if (sessionManager.getSelectedLanguage().equalsIgnoreCase("english")){

            englishButton.setChecked(true);
            hindiButton.setChecked(false);

        }else if (sessionManager.getSelectedLanguage().equalsIgnoreCase("hindi")){

            englishButton.setChecked(false);
            hindiButton.setChecked(true);
        }

        RelativeLayout okButton = (RelativeLayout) dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedId = radioButtonGroup.getCheckedRadioButtonId();
                        // -1 is RadioGroup's id for no selection. The user gets a toast and the
                        // dialog stays open.
                        if(selectedId == -1) {
                            Toast.makeText(SettingsActivity.this, "Select Language", Toast.LENGTH_SHORT).show();
                        } else {
                            radioButton = (RadioButton) dialog.findViewById(selectedId);
                            // The choice is read from the button's displayed text. The English
                            // label is compared without regard to case, and the Hindi button is
                            // matched by its Hindi-script label. Any other label leaves the saved
                            // language unchanged, but the request below is still sent.
                            String language = radioButton.getText().toString();

                            if (language.equalsIgnoreCase("english")){
                                sessionManager.setSelectedLAnguage("english");
                                sessionManager.setLanguageContent("english.txt");
                                AppController.getInstance().setLanguageContent("english.txt");

                            }else if (language.equalsIgnoreCase("हिंदी")){
                                sessionManager.setSelectedLAnguage("hindi");
                                sessionManager.setLanguageContent("hindi.txt");
                                AppController.getInstance().setLanguageContent("hindi.txt");
                            }
                            // The request reads the language back from SessionManager, so it must
                            // run after the setters above.
                            changeLanguageRequest();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Runs the toolbar and drawer setup again so the title picks up the current language map, then
     * resets the six heading and description labels. It is called once from init and again after
     * the server confirms a language change.
     */
    private void setupText() {

        setupToolbar();
        setupDrawer();

        autoStartHeading.setText(AppController.getLanguageHashMap().get("AUTO_START_HEADING"));
        autoStartDes.setText(AppController.getLanguageHashMap().get("AUTO_START_DES"));
        batteryOptimizationHeading.setText(AppController.getLanguageHashMap().get("BATTERY_OPTIMIZATION_HEADING"));
        batteryOptimizationDes.setText(AppController.getLanguageHashMap().get("BATTERY_OPTIMIZATION_DES"));
        changeLanguageHeading.setText(AppController.getLanguageHashMap().get("CHANGE_LANGUAGE_HEADING"));
        changeLanguageDes.setText(AppController.getLanguageHashMap().get("CHANGE_LANGUAGE_DES"));

    }

    private void changeLanguageRequest() {

        // The session token and the lower-cased saved language are passed as query parameters of a
        // PUT request.
        String url = Urls.CHANGE_LANGUAGE + sessionManager.getSessionId() + "&profile[language]=" + sessionManager.getSelectedLanguage().toLowerCase();
        StringRequest stringRequest = new StringRequest(Request.Method.PUT,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.toString() != null) {
                    try {

                        JSONObject responseJson = new JSONObject(response);
                        JSONObject meta = responseJson.getJSONObject("meta");
                        // Only meta.status decides the outcome. "success" shows meta.message,
                        // redraws the texts and checks the toggle. Any other status shows
                        // meta.reason. A missing or null status shows nothing.
                        if (meta.has("status") && !meta.isNull("status")) {
                            if (meta.getString("status").equalsIgnoreCase("success")) {

                                Toast.makeText(SettingsActivity.this, meta.getString("message"), Toast.LENGTH_SHORT).show();
                                setupText();
                                changeLanguageBtn.setChecked(true);

                            } else {

                                Toast.makeText(SettingsActivity.this, meta.getString("reason"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }finally {

                        // The finally block closes the dialog after every parse attempt, whether
                        // it succeeds, fails, or throws JSONException.
                        dialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {

                    if (error instanceof TimeoutError || error instanceof NetworkError || error instanceof NoConnectionError) {

                        Log.e("Time Out/Network Error", "Error");
                        noConnectionInternet.show();
                        if (!NoConnectionInternet.isConnectionChecking) {
                            noConnectionInternet.checkInternetConnection();
                        }

                    } else if (error instanceof AuthFailureError) {

                        Log.d("AuthFailure", "Error");

                    } else if (error instanceof ServerError) {

                        Log.d("Server Error", "Error");

                    } else if (error instanceof NetworkError) {

                        Log.e("Network Error", "Error");
                        noConnectionInternet.show();
                        if (!NoConnectionInternet.isConnectionChecking) {
                            noConnectionInternet.checkInternetConnection();
                        }


                    } else if (error instanceof ParseError) {

                        Log.d("Parse Error", "Error");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As after a reply, the language dialog is closed, so the rider can choose again.
                dialog.dismiss();

            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Asks the server for a JSON reply, which the response listener parses.
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        // Adding request to request queue

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));

        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any connection dialog still showing so it does not outlive the activity.
        noConnectionInternet.hideDialog();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with callOnResume in onResume, stopping the connection helper while the screen is
        // hidden.
        noConnectionInternet.callOnPause();
        Log.d("Check Connection", "Removed");

    }

}
