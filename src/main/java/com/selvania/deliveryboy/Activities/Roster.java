/*
 * Shows the logged-in rider's weekly roster. On create it works out the Monday of the current week
 * and fetches that week's entries with the session id. Previous and Next change a signed week
 * offset and fetch again. Each response refills one shared list, sets the week label from the
 * response's meta, and shows the entries with one of two adapters, chosen by entry count, or shows
 * an empty message instead. A NoConnectionInternet helper is tied to resume, pause and destroy.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvania.deliveryboy.Adapters.RosterAdapter;
import com.selvania.deliveryboy.Adapters.RosterShiftAdapter;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.ErrorLog;
import com.selvania.deliveryboy.Utils.NoConnectionInternet;
import com.selvania.deliveryboy.Utils.Show;
import com.selvania.deliveryboy.Utils.Utils;
import com.selvania.deliveryboy.models.RosterModel;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Roster extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;
    ListView rosterListView;
    /**
     * noRosterYet is shown in place of the list whenever a response leaves rosterList empty.
     */
    TextView previous, next, current, noRosterYet;
    RosterAdapter adapter;
    RosterShiftAdapter shiftAdapter;
    /**
     * Shared list that every response clears and refills; each new adapter is built on this same
     * instance.
     */
    ArrayList<RosterModel> rosterList = new ArrayList<RosterModel>();
    ErrorLog errorLog;
    SessionManager sessionManager;
    /**
     * Week-start string sent as the date parameter of the roster request; getCurrentDate and
     * onClick set it before each getRosterList call.
     */
    String currentDate;
    private NoConnectionInternet noConnectionInternet;
    /**
     * Signed number of weeks away from the current week: 0 is this week, -1 last week, +1 next
     * week. It only moves by one per button press.
     */
    private int weekOffset = 0;
    /**
     * The latest roster request and its dialog; onDestroy cancels the one and closes the other.
     */
    private Call<String> rosterCall;
    private ProgressDialog rosterDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roster_screen);

        sessionManager = new SessionManager(this);
        // Language content must be loaded before the getLanguageHashMap lookups below, because the
        // toolbar title and button labels are read from it.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());
        noConnectionInternet = new NoConnectionInternet(this);
        errorLog = new ErrorLog(Roster.this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Roster"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);


        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        // Attaches the navigation fragment to the drawer and toolbar so the side menu opens from
        // this screen.
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);

        rosterListView = (ListView) findViewById(R.id.roster_list);
        previous = (TextView) findViewById(R.id.previous);
        next = (TextView) findViewById(R.id.next);
        current = (TextView) findViewById(R.id.date);
        noRosterYet = (TextView) findViewById(R.id.noDecided);

         /*To change the text language*/
        previous.setText(AppController.getLanguageHashMap().get("previous"));
        next.setText(AppController.getLanguageHashMap().get("Next"));
        noRosterYet.setText(AppController.getLanguageHashMap().get("noRosterShiftMessage"));

        previous.setOnClickListener(this);
        next.setOnClickListener(this);

        // getCurrentDate also starts the first roster fetch, so it must run after sessionManager
        // and every view the response handler touches have been assigned.
        currentDate = getCurrentDate();


        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();

    }


    /**
     * Moves a calendar for now to the Monday of its week, clears minutes, seconds and
     * milliseconds, and formats it with Utils. It stores the string in currentDate, starts a fetch
     * for that week, and returns the same string.
     */
    private String getCurrentDate() {

        // Initalize calendar and set monday as starting day of week.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        //get fist day of current week
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        currentDate = Utils.convertLongTimeToStringDate(calendar.getTimeInMillis());

        Log.e("Start week:  ", currentDate);
        getRosterList();
        return currentDate;
    }


    @Override
    public void onClick(View v) {

        // Each press starts from a fresh calendar at the current time, not from currentDate, so
        // the week is always today's Monday plus the stored offset.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        switch (v.getId()) {
            case R.id.previous:


                // For example, two presses of Previous give -2, so the calendar below is set to
                // this week's Monday and moved back 14 days.
                weekOffset = weekOffset - 1;
                //Set calender starting day of week to monday.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                //Add/Subtract days to/from calender object.
                calendar.add(Calendar.DATE, weekOffset * 7);
                // get fist day of....(Nth) week
                currentDate = Utils.convertLongTimeToStringDate(calendar.getTimeInMillis());
                Show.showLog("Previous", calendar.getTime().toString());

                getRosterList();

                break;

            case R.id.next:

                // Next mirrors Previous: one press from 0 gives +1, so the calendar moves forward
                // 7 days from this week's Monday.
                weekOffset = weekOffset + 1;
                //Set calender starting day of week to monday.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                //Add/Subtract days to/from calender object.
                calendar.add(Calendar.DATE, weekOffset * 7);
                // get fist day of....(Nth) week
                currentDate = Utils.convertLongTimeToStringDate(calendar.getTimeInMillis());
                Show.showLog("Previous", calendar.getTime().toString());

                getRosterList();

                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts as Back. The method returns true for every item, so the
        // selection is always treated as handled here.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }
        return true;
    }



    /*To get complete roster list of current/selected week*/

    private void getRosterList() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        rosterDialog = progressDialog;

        rosterCall = new Urls().service.
                getRoster(sessionManager.getSessionId(), currentDate);
        rosterCall
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        Show.showLog("Get Roster Response", response.body());
                        try {
                            // A body that is not valid JSON, or is missing, throws here and goes
                            // to the catch block. The list and views are then left as they were.
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Cleared before parsing, so a "fail" status ends with an empty list
                            // and the empty message.
                            rosterList.clear();

                            // Entries are parsed unless a status key is present and equals "fail"
                            // in any case. A response with no status at all is treated as success.
                            if (!jsonObject.has("status") || !jsonObject.getString("status").equalsIgnoreCase("fail")) {
                                JSONArray rosterArray = jsonObject.getJSONArray("roster");
                                for (int i = 0; i < rosterArray.length(); i++) {

                                    JSONObject rosterObject = rosterArray.getJSONObject(i);
                                    RosterModel model = new RosterModel();

                                    // id, attendance_date and status are required. If any is
                                    // missing, the parse throws into the catch block, which tells
                                    // the shown adapter that the list has changed.
                                    model.setId(rosterObject.getLong("id"));
                                    model.setDate(rosterObject.getString("attendance_date"));

                                    // Expected in and out times are optional. A key that is absent
                                    // or holds JSON null leaves that field of the model unset.
                                    if (rosterObject.has("exp_in_time") && !rosterObject.isNull("exp_in_time")) {
                                        model.setInTime(rosterObject.getString("exp_in_time"));
                                    }

                                    if (rosterObject.has("exp_out_time") && !rosterObject.isNull("exp_out_time")) {
                                        model.setOutTime(rosterObject.getString("exp_out_time"));
                                    }

                                    model.setStatus(rosterObject.getString("status"));

                                    rosterList.add(model);
                                }
                                // meta is required whenever the success branch runs; without it
                                // the parse throws into the catch block.
                                JSONObject metaObject = jsonObject.getJSONObject("meta");

                                if (metaObject.has("week")) {
                                    current.setText(metaObject.getString("week"));
                                    // The server's "today" value is stored only on the first
                                    // entry. It is set only when meta also has "week" and at least
                                    // one entry was parsed.
                                    if (rosterList.size() > 0 && metaObject.has("today")) {
                                        rosterList.get(0).setTodayDate(metaObject.getString("today"));
                                    }
                                }
                            }

                            if (rosterList.size() < 1) {
                                noRosterYet.setVisibility(View.VISIBLE);
                                rosterListView.setVisibility(View.GONE);

                            } else {

                                //If the roster list has fewer than 8 entries, show the simple adapter
                                if (rosterList.size() > 0 && rosterList.size() < 8) {

                                    adapter = new RosterAdapter(rosterList);
                                    rosterListView.setAdapter(adapter);
                                    noRosterYet.setVisibility(View.GONE);
                                    rosterListView.setVisibility(View.VISIBLE);

                                }

                                /*If the roster list has more than 7 entries, show the shift adapter*/
                                else if (rosterList.size() > 7) {

                                    shiftAdapter = new RosterShiftAdapter(rosterList);
                                    rosterListView.setAdapter(shiftAdapter);
                                    noRosterYet.setVisibility(View.GONE);
                                    rosterListView.setVisibility(View.VISIBLE);

                                }
                            }

                            progressDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse problems are reported through ErrorLog with the exception
                            // message and a screen tag, and the dialog is still dismissed.
                            errorLog.send(e.getMessage(), "Roster Screen: JSON Parsing Issue");
                            // The list may already be cleared or partly refilled.
                            if (rosterListView.getAdapter() != null) {
                                ((BaseAdapter) rosterListView.getAdapter()).notifyDataSetChanged();
                            }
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
    protected void onResume() {
        super.onResume();

        // Lets the connection helper start watching while the screen is visible; onPause stops it
        // again.
        noConnectionInternet.callOnResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any connection dialog still open so it does not outlive the activity.
        noConnectionInternet.hideDialog();
        // A roster request still pending is cancelled, so its reply no longer reaches this screen,
        // and its dialog is closed with the screen.
        rosterCall.cancel();
        rosterDialog.dismiss();

    }

    @Override
    protected void onPause() {
        super.onPause();

        noConnectionInternet.callOnPause();
        Log.d("Check Connection", "Removed");

    }
}
