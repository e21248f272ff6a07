/*
 * Builds a screen with a toolbar, a navigation drawer and a two-page tabbed pager whose pages come
 * from PerPacketPayoutPagerAdapter, and hides the payment options spinner the layout also holds. A
 * local broadcast with the action perPayoutNoInternetConnection opens the NoConnectionInternet
 * dialog. The receiver is registered in onCreate and removed in onDestroy, while onResume and
 * onPause pass those events to the same helper. Every lookup in onCreate depends on setContentView
 * having run first.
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
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.selvania.deliveryboy.Adapters.PerPacketPayoutPagerAdapter;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.ErrorLog;
import com.selvania.deliveryboy.Utils.NoConnectionInternet;
import com.selvania.deliveryboy.tabs.SlidingTabLayout;

/**
 * Shows the per-packet payouts in "Yesterday" and "Weekly" tabs.
 **/
public class PerPacketPayout extends BaseActivity {
    //pager view components
    ViewPager pager;
    SlidingTabLayout tabs;

    //number of tabs
    int Numboftabs = 2;

    //Header view compents
    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;
    Toolbar toolbar;

    /**
     * Field initializers run when the activity object is built, before onCreate calls
     * setLanguageContent, so these two titles are taken from whatever the language map holds at
     * that moment; the array length must match Numboftabs.
     */
    CharSequence perPacketTitles[] = {AppController.getLanguageHashMap().get("Yesterday"), AppController.getLanguageHashMap().get("Weekly")
    };


    //Logs the error details
    ErrorLog errorLog;

    //Components to manage the connection status
    private NoConnectionInternet noConnectionInternet;
    SessionManager sessionManager;

    //Broadcast receiver to check the status of the network connection
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared ignoring case and any other action does nothing; a null
                // action throws a NullPointerException that the catch below swallows.
                if (intent.getAction().equalsIgnoreCase("perPayoutNoInternetConnection")) {
                    noConnectionInternet.show();
                    // A new connection check starts only when none is already running, so repeated
                    // broadcasts show the dialog without stacking checks.
                    if (!noConnectionInternet.isConnectionChecking)
                        noConnectionInternet.checkInternetConnection();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_history);

        sessionManager = new SessionManager(PerPacketPayout.this);

        // Language content saved in the session is pushed into AppController before the toolbar
        // title below reads the language map.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());


        noConnectionInternet = new NoConnectionInternet(this);
        IntentFilter intentFilter = new IntentFilter("perPayoutNoInternetConnection");
        // The receiver is registered with LocalBroadcastManager here, and onDestroy unregisters
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        errorLog = new ErrorLog(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Payment History"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        // With Up enabled, the home button reaches onOptionsItemSelected, which treats it as a
        // back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        fragmentNavigation = (Navigation)getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);
        Spinner spinner = (Spinner) findViewById(R.id.payment_options);
        // The payment_history layout holds a spinner that this screen does not use, so GONE
        // removes it from the layout flow.
        spinner.setVisibility(View.GONE);
        //*********Navigation drawer code************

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

        actionBarDrawerToggle.syncState();

        //*********Navigation drawer code end************

        pager = (ViewPager) findViewById(R.id.view_pager);
        tabs = (SlidingTabLayout) findViewById(R.id.payment_tabs);
        tabs.setDistributeEvenly(true);

        // Change the color
        tabs.setSelectedIndicatorColors(this.getResources().getColor(R.color.buttonPrimary));
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.buttonPrimary);
            }
        });


        // Initializing the PerPacketPayoutPagerAdapter and setting that to pager
        PerPacketPayoutPagerAdapter adapter = new PerPacketPayoutPagerAdapter(getSupportFragmentManager(), perPacketTitles, Numboftabs);
        pager.setAdapter(adapter);

        // Attaching the viewpager to our tabs
        tabs.setViewPager(pager);

        // With two pages and a limit of 2, both tab fragments stay created while either one is
        // shown.
        pager.setOffscreenPageLimit(2);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returning true for every item marks all menu selections as handled, not only home.
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        noConnectionInternet.callOnResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate so the receiver is not kept after
        // the activity ends, and any open connection dialog is dismissed with it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        noConnectionInternet.dismissDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        noConnectionInternet.callOnPause();
        Log.d("Check Connection", "Removed");
    }
}
