/*
 * Shows one day's work summary: order count, distance, roster, actual and online hours, an
 * app-usage percentage and up to two scheduled and actual shift times. onCreate sets up the
 * toolbar, the navigation drawer and the views, then writes today's date into the date view. The
 * text watcher installed by init turns every change of that text into a getDailySummary request,
 * including this first one. The request runs through Retrofit behind a non-cancelable dialog and a
 * loader, and its callback parses the JSON reply into the value views. summaryCall and
 * summaryDialog keep the latest request so onDestroy can stop it.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.selvania.deliveryboy.Utils.Utils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class DailySummary extends BaseActivity implements View.OnClickListener {
   private Toolbar toolbar;
   private DrawerLayout drawerLayout;
    SessionManager sessionManager;
    private Navigation fragmentNavigation;
     /**
      * Label views whose text comes from the language map in init; they never show server data.
      */
     TextView orderTv , distanceCoveredTv , scheduleTv , scheduleTimeTv , actualTimeTv , workingHorusTv , rosterHoursTv , actualHoursTv , onlineTimeTv , appUsageTv ;
    private NoConnectionInternet noConnectionInternet;
    TextView loader;
    RelativeLayout appUsageLayout;
    /**
     * Value views filled from the summary reply; the morning views show the first roster entry and
     * the evening views show the later ones.
     */
    TextView date , orderCount , distanceCovered , scheduledMorningShiftTime , scheduledEveningShiftTime, actualMorningShiftTime,
            actuallEveningShiftTime , rosterHours , actualHours , onlineHours , appUsage;
    /** The latest summary request and its dialog; onDestroy cancels the one and closes the other. */
    private Call<String> summaryCall;
    private ProgressDialog summaryDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_summary);
        noConnectionInternet = new NoConnectionInternet(this);
        sessionManager = new SessionManager(DailySummary.this);
        // This runs before the first getLanguageHashMap lookups below (toolbar title, init labels,
        // dialog message), so those lookups read the session's language content.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

         toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Daily Summary"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // The navigation fragment is looked up in this layout and bound to the same drawer and
        // toolbar that the toggle below uses.
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);

        loader = findViewById(R.id.loader);
        // The loader is shown before any request exists, and it stays visible until a reply or
        // failure hides it.
        loader.setVisibility(View.VISIBLE);
        // init must run before the date is set at the end of onCreate, because it both finds the
        // date view and installs the watcher that starts the first load.
        init();

            // The overridden drawer callbacks only call super; the toggle links the drawer to the
            // toolbar's home button, and syncState matches the icon to the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.openDrawer, R.string.closeDrawer) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            drawerLayout.setDrawerListener(toggle);
            toggle.syncState();

        Calendar cal = Calendar.getInstance();
        // Setting the date text fires afterTextChanged, so this line starts the first summary
        // request. That is also why summaryCall and summaryDialog are set by the time onDestroy
        // runs.
        date.setText(Utils.convertLongTimeToStringDates(cal.getTimeInMillis()));
    }

    /**
     * Gets the date string exactly as the date view shows it, formatted by Utils, and sends it
     * with the session id. Only the callback writes to the value views.
     */
    private void getDailySummary(String date) {

        loader.setVisibility(View.VISIBLE);
        // The dialog is not cancelable, so the user cannot interact until the request either
        // succeeds, reaches onFailure or is cancelled with the screen.
        final ProgressDialog progressDialog = new ProgressDialog(DailySummary.this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Each new request replaces both references, so onDestroy only reaches the most recent
        // request and dialog.
        summaryDialog = progressDialog;

        Urls urls = new Urls();
        Call<String> call = urls.service.getDailySummary(sessionManager.getSessionId(), date);
        summaryCall = call;
        // enqueue is asynchronous; Retrofit on Android delivers the callback on the main thread,
        // so it can touch the views directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // An unsuccessful HTTP status gives no body: the dialog and the loader are closed
                // as on a network failure.
                if (response.body() == null) {
                    progressDialog.dismiss();
                    loader.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body());

                    // A reply without a summary object, or without a rosters array further down,
                    // throws JSONException. The catch block then closes the dialog and leaves
                    // earlier view text as it was.
                    JSONObject summaryObject = jsonObject.getJSONObject("summary");
                    // org.json isNull is also true for a missing key, so each field falls back to
                    // zero text when it is absent or null.
                    if(summaryObject.has("orders") && !summaryObject.isNull("orders")){
                        // getInt truncates a decimal, so an orders value of 3 is shown as "3".
                        orderCount.setText(""+summaryObject.getInt("orders"));
                    } else {
                        orderCount.setText("0");
                    }

                    if(summaryObject.has("distance") && !summaryObject.isNull("distance")){
                        // getDouble always yields a double, so a distance of 12 is shown as "12.0
                        // KM" and 12.5 as "12.5 KM".
                        distanceCovered.setText(summaryObject.getDouble("distance")+" KM");
                    } else {
                        distanceCovered.setText("0 KM");
                    }

                    if(summaryObject.has("roster_hours") && !summaryObject.isNull("roster_hours")){
                        // The hour fields are read with getInt, so 7.5 roster hours is shown as "7
                        // Hrs.", while the usage percentage below uses the full 7.5.
                        rosterHours.setText(summaryObject.getInt("roster_hours")+" Hrs.");
                    } else {
                        rosterHours.setText("0 "+"Hrs.");
                    }

                    if(summaryObject.has("actual_hours") && !summaryObject.isNull("actual_hours")){
                        actualHours.setText(summaryObject.getInt("actual_hours")+" Hrs.");
                    } else {
                        actualHours.setText("0 "+"Hrs.");
                    }

                    if(summaryObject.has("online_hours") && !summaryObject.isNull("online_hours")){
                        onlineHours.setText(summaryObject.getInt("online_hours")+" Hrs.");
                    } else {
                        onlineHours.setText("0 "+"Hrs.");
                    }

                    // App usage: online hours as a percentage of roster hours
                    if(!summaryObject.isNull("roster_hours") && !summaryObject.isNull("online_hours")){
                        // The ratio is computed in doubles and shown without rounding. For
                        // example, 6 online hours over 8 roster hours gives 0.75 * 100, shown as
                        // "75.0".
                        appUsage.setText(""+(summaryObject.getDouble("online_hours") / summaryObject.getDouble("roster_hours")) * 100);
                        appUsageLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A missing or null value in either field hides the whole usage row
                        // instead of showing a number.
                        appUsageLayout.setVisibility(View.GONE);
                    }

                    JSONArray jsonArray = summaryObject.getJSONArray("rosters");
                    // With no roster entries, the morning views show the "NoRosterTme" text
                    // without their icon and at 16sp, the evening views are hidden, and the loop
                    // below does not run.
                    if(jsonArray.length() <= 0){
                        scheduledEveningShiftTime.setVisibility(View.GONE);
                        scheduledMorningShiftTime.setText(AppController.getLanguageHashMap().get("NoRosterTme"));
                        scheduledMorningShiftTime.setCompoundDrawables(null,null,null,null);
                        scheduledMorningShiftTime.setTextSize(16f);

                        actuallEveningShiftTime.setVisibility(View.GONE);
                        actualMorningShiftTime.setText(AppController.getLanguageHashMap().get("NoRosterTme"));
                        actualMorningShiftTime.setCompoundDrawables(null,null,null,null);
                        actualMorningShiftTime.setTextSize(16f);
                    }
                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject rosterObject = jsonArray.getJSONObject(i);

                        // The second-shift rows show only for more than one roster entry; only the
                        // first two entries are shown, because index 0 fills the morning views and
                        // every later index overwrites the evening views.
                        if(jsonArray.length() <= 1){
                            scheduledEveningShiftTime.setVisibility(View.GONE);
                            actuallEveningShiftTime.setVisibility(View.GONE);
                        } else {
                            scheduledEveningShiftTime.setVisibility(View.VISIBLE);
                            actuallEveningShiftTime.setVisibility(View.VISIBLE);
                        }

                        if(i == 0){
                            if(rosterObject.has("expected_in_time") && !rosterObject.isNull("expected_in_time")){
                                if(rosterObject.has("expected_out_time") && !rosterObject.isNull("expected_out_time")){
                                    // Times are longs turned into text by Utils. A missing out
                                    // time shows "start - On Going", which marks a shift that has
                                    // begun but has no end yet.
                                    scheduledMorningShiftTime.setText(Utils.convertLongTimeToStringTimes(rosterObject.getLong("expected_in_time"))+" - "+
                                            Utils.convertLongTimeToStringTimes(rosterObject.getLong("expected_out_time")));
                                } else {
                                    scheduledMorningShiftTime.setText(Utils.convertLongTimeToStringTimes(rosterObject.getLong("expected_in_time"))+" - "+"On Going");
                                }
                            } else {
                                // Here the morning scheduled view keeps its icon, unlike the
                                // empty-array case above.
                                scheduledMorningShiftTime.setText(AppController.getLanguageHashMap().get("NoRosterTme"));
                            }

                            if(rosterObject.has("actual_in_time") && !rosterObject.isNull("actual_in_time")){
                                if(rosterObject.has("actual_out_time") && !rosterObject.isNull("actual_out_time")){
                                    actualMorningShiftTime.setText(Utils.convertLongTimeToStringTimes(rosterObject.getLong("actual_in_time"))+" - "+
                                            Utils.convertLongTimeToStringTimes(rosterObject.getLong("actual_out_time")));
                                } else {
                                    actualMorningShiftTime.setText(Utils.convertLongTimeToStringTimes(rosterObject.getLong("actual_in_time"))+" - "+"On Going");
                                }
                            } else {
                                // Without an actual in time, the entry's status string is shown
                                // instead. If status is also missing, getString throws, and any
                                // later entries are left unshown.
                                actualMorningShiftTime.setText(rosterObject.getString("status"));
                                actualMorningShiftTime.setCompoundDrawables(null,null,null,null);
                            }
                        } else {
                            if(rosterObject.has("expected_in_time") && !rosterObject.isNull("expected_in_time")){
                                if(rosterObject.has("expected_out_time") && !rosterObject.isNull("expected_out_time")){
                                    scheduledEveningShiftTime.setText(Utils.convertLongTimeToStringTimes(rosterObject.getLong("expected_in_time"))+" - "+
                                            Utils.convertLongTimeToStringTimes(rosterObject.getLong("expected_out_time")));
                                } else {
                                    scheduledEveningShiftTime.setText(Utils.convertLongTimeToStringTimes(rosterObject.getLong("expected_in_time"))+" - "+"On Going");
                                }
                            } else {
                                scheduledEveningShiftTime.setText(rosterObject.getString("status"));
                            }

                            if(rosterObject.has("actual_in_time") && !rosterObject.isNull("actual_in_time")){
                                if(rosterObject.has("actual_out_time") && !rosterObject.isNull("actual_out_time")){
                                    actuallEveningShiftTime.setText(Utils.convertLongTimeToStringTimes(rosterObject.getLong("actual_in_time"))+" - "+
                                            Utils.convertLongTimeToStringTimes(rosterObject.getLong("actual_out_time")));
                                } else {
                                    actuallEveningShiftTime.setText(Utils.convertLongTimeToStringTimes(rosterObject.getLong("actual_in_time"))+" - "+"On Going");
                                }
                            } else {
                                actuallEveningShiftTime.setText(rosterObject.getString("status"));
                            }
                        }
                        // Closing the dialog inside the loop means it is already closed after the
                        // first entry; later closes have no further effect.
                        progressDialog.dismiss();
                        loader.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                // The dialog and the loader are closed again on every path after parsing, also
                // with an empty rosters array or a parse error; closing them twice has no further
                // effect.
                progressDialog.dismiss();
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network error or a cancelled call, the views keep their previous values;
                // only the dialog and the loader are closed.
                progressDialog.dismiss();
                loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Finds the label and value views, fills the labels from the language map and wires the date
     * view, which is both clickable and watched for changes.
     */
    private void init() {
        orderTv = (TextView) findViewById(R.id.order_tv);
        distanceCoveredTv = (TextView) findViewById(R.id.distance_covered_tv);
        scheduleTv = (TextView) findViewById(R.id.schedule_tv);
        scheduleTimeTv = (TextView) findViewById(R.id.schedule_time_tv);
        actualTimeTv = (TextView) findViewById(R.id.actual_time_tv);
        workingHorusTv = (TextView) findViewById(R.id.working_hours_tv);
        rosterHoursTv = (TextView) findViewById(R.id.roster_hours_tv);
        actualHoursTv = (TextView) findViewById(R.id.actual_hours_tv);
        onlineTimeTv = (TextView) findViewById(R.id.online_hours_tv);
        appUsageTv = (TextView) findViewById(R.id.app_usage_tv);

        orderTv.setText(AppController.getLanguageHashMap().get("Order"));
        distanceCoveredTv.setText(AppController.getLanguageHashMap().get("Distance Cover"));
        scheduleTv.setText(AppController.getLanguageHashMap().get("SCHEDULE"));
        scheduleTimeTv.setText(AppController.getLanguageHashMap().get("Schedule Time"));
        actualTimeTv.setText(AppController.getLanguageHashMap().get("Actual Time"));
        workingHorusTv.setText(AppController.getLanguageHashMap().get("Working Hours"));
        rosterHoursTv.setText(AppController.getLanguageHashMap().get("Roster Hrs."));
        actualHoursTv.setText(AppController.getLanguageHashMap().get("Actual Hrs."));
        onlineTimeTv.setText(AppController.getLanguageHashMap().get("Online Time"));
        appUsageTv.setText(AppController.getLanguageHashMap().get("Total App. use"));

        date = (TextView)findViewById(R.id.date);
        orderCount = (TextView)findViewById(R.id.order_count);
        distanceCovered = (TextView)findViewById(R.id.distance_covered);
        scheduledMorningShiftTime = (TextView)findViewById(R.id.schedule_start_time);
        scheduledEveningShiftTime = (TextView)findViewById(R.id.schedule_end_time);
        actualMorningShiftTime = (TextView)findViewById(R.id.actual_start_time);
        actuallEveningShiftTime = (TextView)findViewById(R.id.actual_end_time);
        rosterHours = (TextView)findViewById(R.id.roster_hours);
        actualHours = (TextView)findViewById(R.id.actual_hours);
        onlineHours = (TextView)findViewById(R.id.online_hours);
        appUsage = (TextView)findViewById(R.id.app_usage);
        appUsageLayout = (RelativeLayout)findViewById(R.id.app_usage_layout);

        // A click on the date opens the picker through onClick.
        date.setOnClickListener(this);

        // Reload the summary whenever a new date is picked
        date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read from the view, not from s, so the request uses the full text
                // now shown. Each change starts a new request with its own dialog.
                getDailySummary(date.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the date view is registered with this listener, so the switch has a single case.
        switch (v.getId())
        {
            case R.id.date :
                // If the picker writes a new date into the view, the text watcher from init
                // reloads the summary for that date.
                Utils.selectDate(DailySummary.this, date);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the connectivity helper. This screen does not reload
        // the summary on resume.
        noConnectionInternet.callOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connectivity helper's dialog is hidden first, so no dialog owned by this screen
        // stays open after it is gone.
        noConnectionInternet.hideDialog();
        // A summary request still pending is cancelled, so its reply no longer reaches this
        // screen, and its dialog is closed with the screen.
        summaryCall.cancel();
        summaryDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        noConnectionInternet.callOnPause();
    }
}
