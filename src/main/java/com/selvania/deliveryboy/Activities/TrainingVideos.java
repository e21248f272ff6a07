/*
 * Lists videos returned by a YouTube Data API search, with pull-to-refresh and a navigation drawer
 * bound to the toolbar. One list instance is shared: the adapter displays it, and each fetch's
 * callback clears and refills it in place. Only search results carrying a videoId become
 * TrainingVideoModel entries. Each pull-to-refresh runs the same fetch again.
 */
package com.selvania.deliveryboy.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvania.deliveryboy.Adapters.VideoAdapter;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.TrainingVideoModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrainingVideos extends AppCompatActivity {

    /**
     * Never reassigned, so the adapter built in setupList keeps seeing every clear and add made by
     * the fetch callback.
     */
    private ArrayList<TrainingVideoModel> videoList = new ArrayList<>();
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;
    private SwipeRefreshLayout refreshLayout;
    private VideoAdapter adapter;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_videos);
        sessionManager = new SessionManager(this);
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());
        // Looked up first because the fetch callback and the refresh listener both use it.
        refreshLayout = findViewById(R.id.swipe_refresh);
        setupToolbar();
        // Must follow setupToolbar, since init binds the drawer to the toolbar field set there.
        init();
        // The fetch starts before the adapter exists; the callback's adapter null checks keep it
        // from depending on this order.
        getVideoList();
        setupList();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVideoList();
            }
        });
    }

    private void setupList() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter(videoList);
        recyclerView.setAdapter(adapter);
    }

    private void getVideoList() {
        Urls urls = new Urls();


        // Queries the search endpoint with a key and a channel id, asking for the snippet and id
        // parts, newest first, and at most 50 results.
        Call<String> call = urls.service.getYouTubeVideos(Urls.YOUTUBE_URL + "youtube/v3/search", "YOUR_YOUTUBE_API_KEY", "UCZjyI0GiYUmaTJBZqMrZ3Xm", "snippet,id", "date", 50);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Cleared before the body is checked, so a null body or a parse error leaves the
                // list empty; the view is told at once, so it drops the rows it still shows.
                videoList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The refresh spinner is stopped on every response, whether or not the body
                // parses.
                refreshLayout.setRefreshing(false);
                if (response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        // "items" is required; without it a JSONException leaves the list empty.
                        JSONArray array = object.getJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject videoObject = array.getJSONObject(i);
                            JSONObject idObject = videoObject.getJSONObject("id");
                            // Search results for channels or playlists carry no videoId and are
                            // skipped.
                            if (idObject.has("videoId") && !idObject.isNull("videoId")) {
                                TrainingVideoModel model = new TrainingVideoModel();
                                // Only the bare video id is stored in the URL field, not a full
                                // link.
                                model.setVideoUrl(idObject.getString("videoId"));
                                JSONObject jsonObject = videoObject.getJSONObject("snippet");
                                model.setTitle(jsonObject.getString("title"));
                                model.setDescription(jsonObject.getString("description"));
                                model.setChannelName(jsonObject.getString("channelTitle"));
                                model.setChannelId(jsonObject.getString("channelId"));
                                // Takes the "default" size thumbnail; missing thumbnail keys throw
                                // and stop the loop.
                                String thumbnailUrl = jsonObject.getJSONObject("thumbnails").getJSONObject("default").getString("url");
                                model.setThumbnailUrl(thumbnailUrl);

                                videoList.add(model);
                            }
                            // Notifies after every item inside the loop, not once at the end; when
                            // nothing matched, the notify after the clear above stands.
                            if (videoList.size() > 0 && adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Entries parsed before the failing item stay in the list, and the adapter
                        // has already been told about them.
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure the list is not cleared, so rows from the previous fetch stay on
                // screen.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupToolbar() {
        // The catch covers a missing toolbar, where getSupportActionBar can return null before the
        // indicator is set.
        try {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(AppController.getLanguageHashMap().get("Training Videos"));
                toolbar.setTitleTextColor(Color.BLACK);
                setSupportActionBar(toolbar);
            }

            ActionBar actionBar = getSupportActionBar();
            // Shows a menu icon in place of the back arrow, since the home button here opens the
            // drawer.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void init() {

        drawerLayout = findViewById(R.id.drawer);

        // The layout must host a Navigation fragment with this id, or the cast and the setUp call
        // fail.
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);

        //now binding toolbar to fragment

        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);

        // The toggle links drawer state to the toolbar's home icon; both overrides only defer to
        // the base behaviour.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer,
                R.string.closeDrawer) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Syncing after the listener is set makes the indicator match whether the drawer is
        // currently open.
        actionBarDrawerToggle.syncState();
    }
}
