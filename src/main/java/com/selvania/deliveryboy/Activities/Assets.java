/*
 * Shows the assets given to the rider as a grid of images, fetched once on create with the
 * session id.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvania.deliveryboy.Adapters.AssetsAdapter;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.AssetsModel;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every screen of this kind puts the navigation drawer on the same toolbar that shows the title
 * and the up arrow.
 */
public class Assets extends AppCompatActivity {

    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;
    GridView assetsGrid;
    AssetsAdapter adapter;
    /**
     * The adapter reads from this list, filled by the reply.
     */
    ArrayList<AssetsModel> assetsList = new ArrayList<AssetsModel>();
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);

        sessionManager = new SessionManager(this);
        // Reloads the language map from the saved language file before the toolbar title and the
        // loading message are read from it.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A key missing from the language file gives a null title.
        toolbar.setTitle(AppController.getLanguageHashMap().get("Assets"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);

        assetsGrid = (GridView) findViewById(R.id.assets_grid);
        // The adapter holds the same list object that the reply later refills, so the grid updates
        // in place without a new adapter.
        adapter = new AssetsAdapter(this, assetsList);
        assetsGrid.setAdapter(adapter);

        // This is the only call, so the grid is loaded once per creation of the screen.
        getAssetsList();
    }

    /**
     * Fetches the assets; the reply's "assets" array is read into AssetsModel by Gson.
     */
    private void getAssetsList() {

        // The dialog cannot be dismissed by touching outside it, and both callbacks close it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Urls().service.getAssets(sessionManager.getSessionId()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is closed before parsing, so a reply that cannot be read still clears
                // it.
                progressDialog.dismiss();
                // Retrofit gives a null body for an unsuccessful HTTP status, and the grid then
                // keeps what it showed.
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // getJSONArray throws if "assets" is absent, and the catch below then
                        // leaves the grid unchanged.
                        ArrayList<AssetsModel> assets = new Gson().fromJson(jsonObject.getJSONArray("assets").toString(), new TypeToken<ArrayList<AssetsModel>>(){}.getType());
                        // Clearing first makes the reply replace the list rather than add to it.
                        assetsList.clear();
                        assetsList.addAll(assets);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure leaves the grid as it was and shows no message.
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });
    }
}
