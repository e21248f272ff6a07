/*
 * Shows the rider's bag: one row per order with the SKU units collected, returned and dispatched
 * and the amounts collected and returned. The rows are fetched with the session id and handed to
 * an ApprovedFragment in its arguments. While the screen shows, BAG_LEVEL_VIEW_STATUS is true, so
 * an "update bag" push reaches it as a local broadcast and the rows are fetched again.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.Constants;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Fragments.ApprovedFragment;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.BagDataModel;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BagLevelView extends AppCompatActivity {

    /**
     * True between onResume and onPause. MyFirebaseMessagingService sends the "update bag"
     * broadcast only while it is set.
     */
    public static boolean BAG_LEVEL_VIEW_STATUS = false;
    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;
    SessionManager sessionManager;

    /**
     * The broadcast's action is the push type, "update bag"; it only asks for a fresh load.
     */
    private BroadcastReceiver updateBagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBagData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_level_view);

        sessionManager = new SessionManager(this);
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Bag_Level_View"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);

        LocalBroadcastManager.getInstance(this).registerReceiver(updateBagReceiver, new IntentFilter("update bag"));

        getBagData();
    }

    /**
     * Fetches the bag rows. The reply's "bag" array is read into BagDataModel by Gson; a reply
     * that cannot be read leaves the rows shown before.
     */
    private void getBagData() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Urls().service.getBagView(sessionManager.getSessionId()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        ArrayList<BagDataModel> bagDataList = new Gson().fromJson(jsonObject.getJSONArray("bag").toString(), new TypeToken<ArrayList<BagDataModel>>(){}.getType());
                        showBagData(bagDataList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * A new fragment replaces the old one on each load, so the rows always come from its
     * arguments.
     */
    private void showBagData(ArrayList<BagDataModel> bagDataList) {
        ApprovedFragment approvedFragment = new ApprovedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.LIST, bagDataList);
        approvedFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.bag_container, approvedFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BAG_LEVEL_VIEW_STATUS = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        BAG_LEVEL_VIEW_STATUS = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateBagReceiver);
    }
}
