/*
 * Shows the courier's payment history as a two-tab pager with a spinner that switches between
 * Salary and Fuel. Each spinner selection builds a new pager adapter with that mode's tab titles,
 * records the mode in the static isFuel, and keeps the same tab open. A local broadcast reports
 * lost connectivity, and lifecycle calls are passed on to the NoConnectionInternet helper. The
 * activity also hosts the navigation drawer fragment.
 */
package com.selvania.deliveryboy.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.selvania.deliveryboy.Adapters.PaymentHistoryPagerAdapter;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.ErrorLog;
import com.selvania.deliveryboy.Utils.NoConnectionInternet;
import com.selvania.deliveryboy.tabs.SlidingTabLayout;

public class PaymentHistory extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;
    Toolbar toolbar;
    ViewPager pager;
    SlidingTabLayout tabs;
    /**
     * Field initialisers run before onCreate, so these titles and spinner labels come from
     * whatever language content AppController holds when the activity is built, not from the
     * setLanguageContent call in onCreate.
     */
    CharSequence[] fuelTitles = new CharSequence[]{AppController.getLanguageHashMap().get("Yesterday"), AppController.getLanguageHashMap().get("10 Days")};
    CharSequence[] salaryTitles = new CharSequence[]{AppController.getLanguageHashMap().get("Yesterday"), AppController.getLanguageHashMap().get("Monthly")};
    String[] paymentOptions = new String[]{AppController.getLanguageHashMap().get("Salary"),AppController.getLanguageHashMap().get("Fuel")};
    Spinner spinner ;
    ArrayAdapter<String> stringArrayAdapter;

    int Numboftabs = 2;
    SessionManager sessionManager;
    /**
     * Static, so it holds the most recent spinner choice beyond this instance: false for Salary
     * (position 0) and true for Fuel (position 1).
     */
    public static boolean isFuel = false;
    private NoConnectionInternet noConnectionInternet;
    ErrorLog errorLog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_history);


        sessionManager = new SessionManager(this);
        // Reloads the saved language into AppController so that later lookups, such as the toolbar
        // title, use the user's language.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        noConnectionInternet = new NoConnectionInternet(this);
        IntentFilter intentFilter = new IntentFilter("noInternetConnectionPaymentHistory");
        // Listens only for the "noInternetConnectionPaymentHistory" action, sent through
        // LocalBroadcastManager within this app, until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        errorLog = new ErrorLog(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Payment History"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);
        spinner = (Spinner)findViewById(R.id.payment_options);
        stringArrayAdapter = new ArrayAdapter<>(this,R.layout.text_layout,R.id.options,paymentOptions);
        spinner.setAdapter(stringArrayAdapter);
        spinner.setOnItemSelectedListener(this);




        // Both overrides only call super. syncState matches the toolbar's drawer icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // Assiging ViewPager View

        pager = (ViewPager) findViewById(R.id.view_pager);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.payment_tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.buttonPrimary));

        // Returns the same colour for every position, so all tab indicators look the same.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return (getResources().getColor(R.color.buttonPrimary));
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int item = pager.getCurrentItem();
        if(i == 0){
            isFuel = false;
            PaymentHistoryPagerAdapter adapter = new PaymentHistoryPagerAdapter(getSupportFragmentManager(), salaryTitles,
                    Numboftabs);
            pager.setAdapter(adapter);

        }else{
            isFuel = true;
            PaymentHistoryPagerAdapter adapter = new PaymentHistoryPagerAdapter(getSupportFragmentManager(), fuelTitles,
                    Numboftabs);
            pager.setAdapter(adapter);

        }

        // The tab strip must be rebound after each setAdapter, or it keeps showing the previous
        // mode's titles. An offscreen limit of 2 keeps both pages alive.
        tabs.setViewPager(pager);
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        noConnectionInternet.callOnResume();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // On the no-connection action it shows the dialog and starts a connectivity check only if
        // none is already running, so repeated broadcasts do not start overlapping checks. Any
        // exception is printed and dropped.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (action.equalsIgnoreCase("noInternetConnectionPaymentHistory")) {
                    noConnectionInternet.show();
                    if (!noConnectionInternet.isConnectionChecking) {
                        noConnectionInternet.checkInternetConnection();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        noConnectionInternet.hideDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        noConnectionInternet.callOnPause();
        Log.d("Check Connection", "Removed");
    }
}
