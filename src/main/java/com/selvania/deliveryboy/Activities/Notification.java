/*
 * Shows the rider's notifications page by page, seen ones greyed. Page 1 is fetched on create and
 * the next page when the list is scrolled to its end, until a page holds fewer than
 * Constants.LIMIT notifications. Tapping an unseen notification marks it seen on the server and
 * greys its row. When opened from a push, the notification named by the "id" extra is marked seen
 * before page 1 is fetched.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvania.deliveryboy.Adapters.NotificationAdapter;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.Constants;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.NotificationModel;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notification extends AppCompatActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;
    ListView notificationListView;
    NotificationAdapter adapter;
    /**
     * The adapter reads from this list; each page is appended to it.
     */
    ArrayList<NotificationModel> notificationList = new ArrayList<NotificationModel>();
    SessionManager sessionManager;
    int pageNo = 1;
    /**
     * getData turns false after a short page; loading is true while a page request is in flight,
     * so repeated scroll callbacks at the end ask for one page only.
     */
    boolean getData = true;
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        sessionManager = new SessionManager(this);
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Notification"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);

        notificationListView = (ListView) findViewById(R.id.notification_list);
        adapter = new NotificationAdapter(this, notificationList);
        notificationListView.setAdapter(adapter);
        notificationListView.setOnScrollListener(this);
        notificationListView.setOnItemClickListener(this);

        // A push for one notification carries its id; it counts as opened. The list is loaded
        // once the server has answered, so that row already comes back seen.
        String id = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(id)) {
            new Urls().service.notificationSeen(Long.parseLong(id), sessionManager.getSessionId()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    getNotifications();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    getNotifications();
                }
            });
        } else {
            getNotifications();
        }
    }

    /**
     * Fetches page pageNo and appends its "notifications" array, read into NotificationModel by
     * Gson.
     */
    private void getNotifications() {

        loading = true;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Urls().service.getRiderNotification(sessionManager.getSessionId(), pageNo).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        ArrayList<NotificationModel> page = new Gson().fromJson(jsonObject.getJSONArray("notifications").toString(), new TypeToken<ArrayList<NotificationModel>>(){}.getType());
                        if (page.size() < Constants.LIMIT) {
                            getData = false;
                        }
                        notificationList.addAll(page);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loading = false;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                loading = false;
            }
        });
    }

    /**
     * Tells the server the notification was seen; once it answers, every listed row with that id
     * is greyed.
     */
    private void markSeen(final long id) {
        new Urls().service.notificationSeen(id, sessionManager.getSessionId()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    for (NotificationModel model : notificationList) {
                        if (model.getId() == id) {
                            model.setSeen(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotificationModel model = notificationList.get(position);
        if (!model.isSeen()) {
            markSeen(model.getId());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page is asked for once the last row is in view.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        if ((lastVisibleItem > 0) && (lastVisibleItem == totalItemCount) && getData && !loading) {
            pageNo = pageNo + 1;
            getNotifications();
        }
    }
}
