/*
 * Shows the courier's current orders, loaded from the server into a RecyclerView, and lets the
 * courier swipe one button to go online or offline. onCreate builds the views, the no-network
 * dialog, the local-broadcast receiver and the swipe listener. Each onResume then polls for a
 * nonzero location and calls getOrderData. getOrderData parses the orders, their SKU lines and a
 * meta block (online state, rosters, server time) and keeps the stored list of dispatched order
 * ids in step. It also starts or pauses a looping alert sound and sets a MonitoringReceiver alarm
 * 10 seconds ahead. A failed fetch shows noNetworkDialog and starts a repeating status check,
 * which stops on the first server response.
 */
package com.selvania.deliveryboy.Activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.selvania.deliveryboy.Adapters.OrderAdapter;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.Constants;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Customview.CircularImageView;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.Listerners.OnSwipeTouchListener;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Services.MonitoringReceiver;
import com.selvania.deliveryboy.Utils.CheckConnection;
import com.selvania.deliveryboy.Utils.ErrorLog;
import com.selvania.deliveryboy.Utils.Utils;
import com.selvania.deliveryboy.models.NavigationDrawerItem;
import com.selvania.deliveryboy.models.Order;
import com.selvania.deliveryboy.models.RosterModel;
import com.selvania.deliveryboy.models.SkusModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScreen extends BaseActivity implements OrderAdapter.ClickListener {
    private Navigation fragmentNavigation;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    ProgressBar progressBar;
    RequestQueue queue;
    OrderAdapter adpt;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    TextView noOrder,titleText;
    Button onOff;
    TextView userName;
    CircularImageView userPic;
    SessionManager sessionManager;
    /**
     * Static, and created in onCreate only while null, so one player outlives each activity
     * instance. getOrderData loops it while the server reports assigned orders and pauses it when
     * there are none.
     */
    public static MediaPlayer mediaPlayer;
    RelativeLayout noOrdersFound, relativeLayoutAlertMessage;
    /**
     * Snapshot of the comma-separated dispatched ids from SessionManager, taken at the start of
     * each getOrderData call. An empty stored string splits to one empty entry, which never equals
     * an order id.
     */
    String[] orderIdS;
    List<String> orderlist;
    /**
     * Set true in onCreate and onResume and false in onPause. It is public static, so it can be
     * read outside the activity.
     */
    public static boolean HOME_SCREEN_STATUS;
    /**
     * Replaced, not appended to, by each successfully parsed fetch.
     */
    List<Order> orderDatas = new ArrayList<>();
    LinearLayout refreshLayout;
    CheckConnection checkConnection;
    /**
     * Static and rebuilt by createNetworkDialog in every onCreate, so it holds the dialog of the
     * most recently created instance. Receiver, fetch and status-check callbacks show and hide it.
     */
    static Dialog noNetworkDialog;
    ErrorLog el;

    /**
     * Runs checkConnectionRunnable repeatedly until a status response or onPause removes it.
     */
    private Handler checkConnectionHandler;

    private Runnable updateLocationRunnable;
    private Handler updateLocationHandler;

    /**
     * Location poller built in updateLocation. It reposts itself every 300 ms until both
     * coordinates are nonzero.
     */
    private Runnable getLocationRunnable;
    private Handler getLocationHandler;
    private LatLng latLng;
    private ImageView refresh;
    private ProgressDialog locationDialog;
    /**
     * Set true by updateLocationPer30Sec after the first nonzero location. Passed to
     * updateLocation as its status argument, so later resumes skip that call.
     */
    public static boolean isUpdating;
    /**
     * Guards against a second status-check loop. It is set when a check is sent and cleared by a
     * status response or by onPause.
     */
    private static boolean isConnectionChecking;
    private Animation animation;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Runnable checkConnectionRunnable;

    /**
     * Handles local broadcasts registered in onCreate and unregistered in onDestroy. Online/Offline
     * only mirror state locally and make no server call. Any exception, including a null action,
     * is logged and dropped.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction()
                        .equalsIgnoreCase("New Order")) {
                    // A New Order broadcast refetches the whole list, which also restarts the
                    // alert sound if the server reports assigned orders.
                    getOrderData();
                } else if (intent.getAction()
                        .equalsIgnoreCase("Online")) {
                    sessionManager.goOnline();
                    onOff.setBackgroundResource(R.drawable.onbutton);
                } else if (intent.getAction()
                        .equalsIgnoreCase("Offline")) {
                    sessionManager.goOffline();
                    onOff.setBackgroundResource(R.drawable.offbutton);
                } else if (intent.getAction().equalsIgnoreCase("noInternetConnection")) {
                    noNetworkDialog.show();
                    // Starts the status-check loop only if none is running. Otherwise each
                    // broadcast would add another self-reposting runnable.
                    if (!isConnectionChecking) {
                        checkInternetConnection();
                    }
                } else if (intent.getAction().equalsIgnoreCase("internetConnected")) {
                    // hide, not dismiss, keeps the dialog object for the next show().
                    if (noNetworkDialog.isShowing())
                        noNetworkDialog.hide();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Must run after setupToolbar, because fragmentNavigation.setUp takes the toolbar that
     * setupToolbar looks up.
     */
    public void init() {
        relativeLayoutAlertMessage = (RelativeLayout) findViewById(R.id.relativeLayoutAlertMessage);
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        updateLocationHandler = new Handler();
        getLocationHandler = new Handler();
        checkConnectionHandler = new Handler();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);

        noOrdersFound = (RelativeLayout) findViewById(R.id.noOrders);
        noOrder = (TextView) findViewById(R.id.noOrder);
        // The language map is filled in onCreate before init runs. Every text read from it here
        // and elsewhere depends on that order.
        noOrder.setText(AppController.getLanguageHashMap().get("NoOrder"));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        refresh = (ImageView) findViewById(R.id.refresh_button);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spin started here is also started by getOrderData and cleared only in its
                // callbacks or by a status response.
                refresh.startAnimation(animation);
                getOrderData();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh spinner is turned off in every getOrderData callback path,
                // both success and failure.
                getOrderData();

            }
        });


        // Tapping the alert banner opens a fixed web address through an ACTION_VIEW intent.
        relativeLayoutAlertMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String appPackageName = "com.nowdeliveryapp.business";
                Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        queue = Volley.newRequestQueue(this);
        // The Volley queue is created before super.onCreate, so it exists before any base-class
        // setup runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        HOME_SCREEN_STATUS = true;


        sessionManager = new SessionManager(this);
        // Loads the stored language content into AppController. createNetworkDialog, setupToolbar
        // and init, which run next, read their texts from this map.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        createNetworkDialog();

        setupToolbar();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A dim-screen wake lock with a timeout of 60*60*1000 = 3,600,000 ms, so it is held for at
        // most one hour.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "Now delivery Partner");
        wakeLock.acquire(60 * 60 * 1000);

        init();


        // These action names must match the strings tested in broadcastReceiver. That test ignores
        // case.
        IntentFilter inf = new IntentFilter();
        inf.addAction("New Order");
        inf.addAction("Online");
        inf.addAction("Offline");
        inf.addAction("noInternetConnection");
        inf.addAction("internetConnected");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, inf);


        orderlist = new ArrayList<String>();

        el = new ErrorLog(getApplicationContext());

        if (mediaPlayer == null)
            mediaPlayer = MediaPlayer.create(this, R.raw.sound);

        checkConnection = new CheckConnection(this);

        userName = (TextView) findViewById(R.id.driver_name);
        userName.setText(sessionManager.getUserName());

        onOff = (Button) findViewById(R.id.onOff);

        // Paints the button from the locally stored online flag. The next successful fetch
        // replaces this with the server's meta.online value.
        buttonSetting();

        // A right swipe goes online only while offline, and a left swipe goes offline only while
        // online. Only exceptions thrown while the request is being set up reach these catch
        // blocks. The session flag changes later, in the request callbacks.
        onOff.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                if (!sessionManager.isOnline()) {
                    try {
                        goOnline();
                    } catch (Exception e) {
                        el.send(e.getMessage(), "Online-Issue");
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                if (sessionManager.isOnline()) {
                    try {
                        goOffline();
                    } catch (Exception e) {
                        el.send(e.getMessage(), "Offline-Issue");
                    }
                }
            }
        });


        // permitAll lets this thread do network and disk work without StrictMode stopping it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Attaches an empty adapter so the list view exists before the first fetch. Each fetch
        // then replaces the adapter.
        setrecycleview(orderDatas);

        List<NavigationDrawerItem> data = new ArrayList<NavigationDrawerItem>();
        String navMenuTitles[] = getResources().getStringArray(R.array.leftMenu);
        for (int i = 0; i < navMenuTitles.length; i++) {
            NavigationDrawerItem navItem = new NavigationDrawerItem(navMenuTitles[i]);
            data.add(navItem);
        }


        final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }


            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };


        // The toggle listens to the drawer, and syncState makes the toolbar icon match the
        // drawer's current state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();


        homeScreen = this;

    }


    /**
     * Closes any earlier location dialog first, so that repeated resumes never stack dialogs. The
     * new dialog cannot be cancelled by the user. It is dismissed only once a location arrives, or
     * by onPause or the catch below.
     */
    private void updateLocation(final boolean status) {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        locationDialog = new ProgressDialog(this);
        locationDialog.setCanceledOnTouchOutside(false);
        locationDialog.setCancelable(false);

        // Without the stored runtime-permission flag, the dialog shows a button that opens this
        // app's system settings page. Otherwise it only shows a loading message.
        if (!preferences.getBoolean(Constants.RUNTIME_PERMISSION_STATUS, false)) {
        locationDialog.setMessage(AppController.getLanguageHashMap().get("Location Permission Message"));
        locationDialog.setButton(DialogInterface.BUTTON_POSITIVE, AppController.getLanguageHashMap().get("Go To Settings"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        return;
                    }
                }
        );
    } else {
        locationDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
    }
        locationDialog.show();

    try {

        getLocationRunnable = new Runnable() {
            public void run() {
                // Reads the lat and lng fields, which this class does not declare, through
                // currentLatLng.
                latLng = currentLatLng();
                // Reposts before checking, so polling goes on every 300 ms unless the success
                // branch removes the callback. Both coordinates must differ from 0.0. For example,
                // (12.97, 0.0) keeps polling.
                getLocationHandler.postDelayed(getLocationRunnable, 300);
                if (Double.compare(latLng.latitude, 0.0) != 0 && Double.compare(latLng.longitude, 0.0) != 0) {
                    getLocationHandler.removeMessages(0);
                    getLocationHandler.removeCallbacks(getLocationRunnable);
                    locationDialog.dismiss();

                    // Replaces the toolbar's "CURRENT LOCATION" text with the coordinates, for
                    // example "12.97,77.59".
                    titleText.setText(lat + "," + lng);

                    // On the first success, status is false, so isUpdating becomes true. Later
                    // resumes pass true and skip this call.
                    if (status == false) {
                        updateLocationPer30Sec();
                    }

                    // Broadcasts locationPermissionGranter after every successful location, not
                    // just the first.
                    Intent intent = new Intent();
                    intent.setAction("locationPermissionGranter");
                    LocalBroadcastManager.getInstance(HomeScreen.this).sendBroadcast(intent);

                } else {
                    // Calls show() again on each 300 ms tick while no location is available.
                    locationDialog.show();

                }
            }
        };

        // The first poll runs at once. Only this synchronous run is inside the try. Runs posted
        // later are not covered by this catch.
        getLocationRunnable.run();

    } catch (Exception e) {
        el.send(e.getMessage(), "Home Screen: Move to current position Issue");
        e.printStackTrace();
        locationDialog.dismiss();

    }
}

    private LatLng currentLatLng() {
        return  new LatLng(lat, lng);

    }

    /**
     * Only sets the flag that updateLocation's status argument is taken from.
     */
    public void updateLocationPer30Sec() {
        isUpdating = true;
    }


    private void checkInternetConnection() {
        // Each tick reposts itself at CHECK_CONNECTION_TIME_INTERVAL before sending a new status
        // request. Ticks therefore continue while requests are still pending, and several
        // responses can arrive.
        checkConnectionRunnable = new Runnable() {
            @Override
            public void run() {
                checkConnectionHandler.postDelayed(checkConnectionRunnable, Constants.CHECK_CONNECTION_TIME_INTERVAL);
                checkNetStatus();
            }
        };
        // Runs the first check at once instead of waiting one interval.
        checkConnectionRunnable.run();
    }

    /**
     * Any HTTP response, even an error status, counts as connected and stops the loop. onFailure
     * only logs, so the loop keeps repeating.
     */
    private void checkNetStatus(){
        isConnectionChecking = true;
        new Urls().service.getStatus().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(noNetworkDialog!=null && noNetworkDialog.isShowing())
                    noNetworkDialog.hide();
                isConnectionChecking = false;
                // Stops the refresh-icon spin left running by a failed getOrderData.
                refresh.clearAnimation();
                checkConnectionHandler.removeCallbacks(checkConnectionRunnable);
                checkConnectionHandler.removeMessages(0);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                el.send(t.getMessage(), "Check connection error : Home Screen");
            }
        });
    }

    private void buttonSetting() {
        if (sessionManager.isOnline()) {
            onOff.setBackgroundResource(R.drawable.onbutton);
        } else {
            onOff.setBackgroundResource(R.drawable.offbutton);
        }
    }

    /**
     * Sends the session and device ids. The local state and button change only when the reply's
     * status is "success". Otherwise the server's reason text is shown in a toast.
     */
    public void goOffline() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new Urls().service.postOffline(sessionManager.getSessionId(), sessionManager.getDeviceId())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // An unsuccessful HTTP status gives no body: the dialog is closed as on a
                        // network failure.
                        if (response.body() == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        try {
                            JSONObject jsonObject=new JSONObject(response.body());
                            // A reply without a status or reason key raises a JSONException. That
                            // exception is logged, and the dialog is dismissed.
                            if(jsonObject.getString("status").equals("success")) {
                                sessionManager.goOffline();
                                onOff.setBackgroundResource(R.drawable.offbutton);
                                // The message key is optional. Its text is shown only when the
                                // server sends it.
                                if (jsonObject.has("message"))
                                    Toast.makeText(HomeScreen.this, "" + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }else
                                Toast.makeText(HomeScreen.this, ""+jsonObject.getString("reason"), Toast.LENGTH_LONG).show();

                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            el.send(e.getMessage(), "Going Offline issue");
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                    }
                });
    }

    public void goOnline() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Also sends the current lat and lng fields with the session and device ids.
        new Urls().service.postOnline(sessionManager.getSessionId(), sessionManager.getDeviceId(), lat, lng)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // An unsuccessful HTTP status gives no body: the dialog is closed as on a
                        // network failure.
                        if (response.body() == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        try {
                            // A JSON error is caught and only logged. The dialog is dismissed after
                            // the try either way, so it cannot stay open.
                            JSONObject jsonObject=new JSONObject(response.body());
                            if(jsonObject.getString("status").equals("success")) {
                                sessionManager.goOnline();
                                onOff.setBackgroundResource(R.drawable.onbutton);
                                if (jsonObject.has("message"))
                                    Toast.makeText(HomeScreen.this, "" + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }else
                                Toast.makeText(HomeScreen.this, jsonObject.getString("reason"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            el.send(e.getMessage(), "Going Online issue");
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        progressDialog.dismiss();
                    }
                });

    }

    /**
     * Returns at once. The returned list is the same object the callback fills later, so it is
     * empty on return. Screen state is updated only in the callbacks.
     */
    public List<Order> getOrderData() {
        refresh.startAnimation(animation);

        progressBar.setVisibility(View.VISIBLE);
        final List<Order> orders = new ArrayList<>();

        // For example, a stored "12,15" becomes ["12", "15"]. The loop below checks membership
        // against this snapshot, not against the session after each change.
        orderIdS = sessionManager.getOrderids().split(",");
        orderlist = new ArrayList<String>(Arrays.asList(orderIdS));

        if (checkConnection.isConnectionAvailable()) {
            try {
                Log.d("HomeScreen getOrderData", "Preparing request");
                new Urls().service.getOrders(sessionManager.getSessionId()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject jsonObject = new JSONObject(response.body());
                                JSONArray jsonArray = jsonObject.getJSONArray("orders");

                                // An empty orders array clears the whole stored id list.
                                if(jsonArray.length()==0)
                                    sessionManager.clearOrderList();

                                // A missing meta or assigned_count key throws here, before any
                                // order is parsed. The catch then leaves the list on screen
                                // unchanged.
                                if (jsonObject.getJSONObject("meta").getInt("assigned_count") > 0) {
                                    if (!mediaPlayer.isPlaying()) {
                                        mediaPlayer.start();
                                        // Looping is set just after start, so the alert repeats
                                        // until a later fetch reports zero assigned orders.
                                        mediaPlayer.setLooping(true);
                                    }
                                } else {
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        // Pausing rather than stopping keeps the player prepared,
                                        // so a later start() works without preparing again.
                                        mediaPlayer.pause();
                                    }
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject order = jsonArray.getJSONObject(i);
                                    Order s = new Order();

                                    s.setId(order.getInt("id"));
                                    s.setStatus(order.getString("status"));

                                    // Ids are compared as strings. For example, order 15
                                    // "dispatched" and not in ["12"] is added. Order 12 with any
                                    // other status is removed from the stored list.
                                    if (s.getStatus().equals("dispatched") && !orderlist.contains(s.getId() + "")) {
                                        sessionManager.setOrderid(s.getId() + "");
                                    }
                                    if (!s.getStatus().equals("dispatched") && orderlist.contains(s.getId() + "")) {
                                        sessionManager.removeOrderId(s.getId() + "");
                                    }

                                    // Optional keys are read only when present and non-null. The
                                    // keys read without a check throw a JSONException when
                                    // missing, which aborts the whole fetch.
                                    if(order.has("to_approx_lat")&& !order.isNull("to_approx_lat"))
                                        s.setToLat(order.getDouble("to_approx_lat"));
                                    if(order.has("to_approx_lng")&& !order.isNull("to_approx_lng"))
                                        s.setToLng(order.getDouble("to_approx_lng"));

                                    s.setOrderTime(order.getString("order_time"));
                                    s.setDispatchedTime(order.getString("dispatched_time"));
                                    s.setAcceptedTime(order.getString("accepted_time"));
                                    s.setArrivedTime(order.getString("arrived_time"));
                                    s.setDeliveredTime(order.getString("delivered_time"));
                                    s.setCancelledTime(order.getString("cancelled_time"));

                                    s.setAmount(order.getInt("amount"));

                                    s.setVendorName(order.getString("vendor_name"));
                                    s.setVendorAddress(order.getString("vendor_address"));
                                    s.setPaymentType(order.getString("payment_type"));
                                    s.setCustomerAddress(order.getString("customer_address"));
                                    s.setVendorPhoneNumber(order.getString("vendor_contact_number"));
                                    s.setCustomerPhoneNumber(order.getString("customer_contact_number"));
                                    s.setCustomerUrl(order.getString("customer_pic_url"));

                                    if (order.has("vendor_order_id") && !order.isNull("vendor_order_id"))
                                        s.setVendorOrderId(order.getString("vendor_order_id"));
                                    if (order.has("customer_name") && !order.isNull("customer_name"))
                                        s.setCustomerName(order.getString("customer_name"));

                                    // Concatenating the value with "" stores the pin as text,
                                    // whether the JSON holds a number or a string.
                                    if(order.has("customer_pin")&& !order.isNull("customer_pin"))
                                        s.setCustomerPin(""+order.get("customer_pin"));
                                    if(order.has("vendor_pin")&& !order.isNull("vendor_pin"))
                                        s.setVendorPin(""+order.get("vendor_pin"));

                                    if(order.has("has_skus")&& !order.isNull("has_skus")) {
                                        s.setHasSkus(order.getBoolean("has_skus"));

                                        // Only when has_skus is true and sku_list is present. With
                                        // has_skus true but no list, the order keeps no SKU list.
                                        if ((order.getBoolean("has_skus")) && order.has("sku_list")) {
                                            JSONArray skuArray = order.getJSONArray("sku_list");
                                            ArrayList<SkusModel> skusModelArrayList = new ArrayList<>();

                                            for (int j = 0; j < skuArray.length(); j++) {
                                                JSONObject skuObject = skuArray.getJSONObject(j);
                                                SkusModel skusModel = new SkusModel();

                                                skusModel.setId(skuObject.getLong("id"));
                                                skusModel.setSkuId(skuObject.getLong("sku_id"));
                                                skusModel.setSkuDescription(skuObject.getString("sku_description"));
                                                skusModel.setSkuUnitCost(skuObject.getInt("sku_unit_cost"));
                                                skusModel.setSkuUnits(skuObject.getInt("sku_units"));

                                                if (skuObject.has("sku_units_delivered") && !skuObject.isNull("sku_units_delivered"))
                                                    skusModel.setSkuUnitDelivered(skuObject.getInt("sku_units_delivered"));
                                                else {
                                                    // Not yet delivered: the line starts fully delivered.
                                                    skusModel.setSkuUnitDelivered(skusModel.getSkuUnits());
                                                    // For example, 3 units at a unit cost of 40 give a
                                                    // default collected amount of 120. If
                                                    // sku_units_delivered is present but
                                                    // sku_amount_collected is not, the amount is never
                                                    // set here.
                                                    skusModel.setSkuAmountCollected(skusModel.getSkuUnits() * skusModel.getSkuUnitCost());
                                                }

                                                // Applied after the default, so an explicit
                                                // collected amount from the server always wins.
                                                if (skuObject.has("sku_amount_collected") && !skuObject.isNull("sku_amount_collected"))
                                                    skusModel.setSkuAmountCollected(skuObject.getInt("sku_amount_collected"));

                                                skusModel.setOrderId(skuObject.getLong("order_id"));

                                                skusModelArrayList.add(skusModel);
                                            }
                                            s.setSkusList(skusModelArrayList);
                                        }
                                    }

                                    orders.add(s);
                                }

                                // The field is replaced only after every order has parsed. A parse
                                // error leaves the previous list in place.
                                orderDatas = orders;
                                if (orders.size() > 0) {
                                    noOrdersFound.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    noOrdersFound.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                                // A new adapter and layout manager are installed on every
                                // successful fetch.
                                setrecycleview(orders);
                                swipeRefreshLayout.setRefreshing(false);
                                refresh.clearAnimation();

                                JSONObject metaObj = jsonObject.getJSONObject("meta");
                                // The server's online flag overrides the locally stored one, even
                                // if a swipe changed it.
                                if (metaObj.getBoolean("online")) {
                                    sessionManager.goOnline();
                                    onOff.setBackgroundResource(R.drawable.onbutton);
                                } else {
                                    sessionManager.goOffline();
                                    onOff.setBackgroundResource(R.drawable.offbutton);
                                }

                                JSONArray rosterArray = metaObj.getJSONArray("rosters");

                                ArrayList<RosterModel> rosterModels = new ArrayList<>();
                                for (int j = 0; j < rosterArray.length(); j++) {
                                    JSONObject rosterObject = rosterArray.getJSONObject(j);
                                    RosterModel rosterModel = new RosterModel();

                                    rosterModel.setId(rosterObject.getLong("id"));
                                    rosterModel.setInTime(rosterObject.getString("expected_in_time"));
                                    rosterModel.setOutTime(rosterObject.getString("expected_out_time"));

                                    rosterModels.add(rosterModel);
                                }
                                // Rosters keep only the id and expected in and out times, stored
                                // through SessionManager.
                                sessionManager.setRosterArrayList(rosterModels);

                                sessionManager.setServerTime(jsonObject.getJSONObject("meta").getString("server_time"));

                                // The offset between the stored server time and the device clock,
                                // as computed by Utils, is stored for use elsewhere.
                                long diff = Utils.getTimeDifference(sessionManager.getServerTime());
                                sessionManager.setTimeDiff(diff);

                                    // Each successful parse sets the alarm again for 10 seconds
                                    // later.
                                    HomeScreen.AlermCall(HomeScreen.this);

                            } else {
                                // An error status (no body) ends the fetch as a failure does,
                                // without the connection dialog: the server was reached.
                                swipeRefreshLayout.setRefreshing(false);
                                refresh.clearAnimation();
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            el.send(e.getMessage(), "Order Parsing issue");
                            swipeRefreshLayout.setRefreshing(false);
                            refresh.clearAnimation();
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network failure shows the blocking dialog and starts the status-check
                        // loop unless it is already running.
                        el.send(t.getMessage(), "Get Order Issue");
                        swipeRefreshLayout.setRefreshing(false);
                        refresh.clearAnimation();
                        t.printStackTrace();
                        noNetworkDialog.show();
                        progressBar.setVisibility(View.GONE);
                        if(!isConnectionChecking) {
                            checkInternetConnection();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                el.send(e.getMessage(), "Get Order Issue");
            }

        }

        return orders;
    }

    /**
     * The same request code 0, the same intent and FLAG_UPDATE_CURRENT give the same PendingIntent
     * each time. A new call therefore replaces the pending alarm instead of adding one, pushing it
     * to 10,000 ms (10 s) after the latest call.
     */
    public static void AlermCall(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MonitoringReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0,intent , PendingIntent.FLAG_UPDATE_CURRENT);
        // API 23 and up fire exactly even in device idle mode. API 19 to 22 use setExact. Older
        // versions use set. All use wall-clock time and wake the device.
        if (Build.VERSION.SDK_INT>= 23){
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10000,pending);

        }
        else if(Build.VERSION.SDK_INT >= 19){
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10000,pending);

        }
        else{
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10000,pending);

        }
    }


    @Override
    public void itemClicked(View view, int position, Order order) {

    }

    /**
     * Looks up the list view and builds a new layout manager and adapter on every call. Failures
     * are sent to ErrorLog rather than thrown.
     */
    private void setrecycleview(List<Order> orders) {
        try {
            mRecyclerView = (RecyclerView) findViewById(R.id.listview);
            mRecyclerView.setHasFixedSize(true);
            // Shifts the children attached at that moment by 90 pixels.
            mRecyclerView.offsetChildrenHorizontal(90);
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            adpt = new OrderAdapter(this, orders);
            adpt.setClickListener(this);
            mRecyclerView.setAdapter(adpt);
        }catch (Exception e){
            el.send(e.getMessage(), "SettingUP Order UI Issue");
            e.printStackTrace();
        }
    }


    private void setupToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                // Clears the built-in title so that only the custom title view shows text.
                // updateLocation later replaces that text with the coordinates.
                toolbar.setTitle("");
                toolbar.setTitleTextColor(Color.BLACK);
               titleText = (TextView) findViewById(R.id.toolbar_title);
                titleText.setText(AppController.getLanguageHashMap().get("CURRENT LOCATION"));
                setSupportActionBar(toolbar);
            }

            // Runs even when no toolbar was found. Any exception here is sent to ErrorLog.
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            el.send(e.getMessage(), "Setting Toolbar Issue");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        HOME_SCREEN_STATUS = true;

        // Starts the location wait before fetching orders. The fetch runs at once, without waiting
        // for the location dialog to close.
        updateLocation(HomeScreen.isUpdating);

        getOrderData();

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 0 each time the screen returns.
        notificationManager.cancel(0);

    }

    /**
     * The dialog cannot be cancelled and has no buttons. Only code hides it: the internetConnected
     * broadcast or a status-check response.
     */
    private void createNetworkDialog(){
        TextView textViewTitle = new TextView(this);
        textViewTitle.setText(AppController.getLanguageHashMap().get("sorryDelay"));
        textViewTitle.setPadding(10,10,10,0);
        textViewTitle.setGravity(Gravity.CENTER);
        textViewTitle.setTextColor(getResources().getColor(R.color.textColorPrimary));
        textViewTitle.setTextSize(16);

        TextView textViewMessage = new TextView(this);
        textViewMessage.setText(AppController.getLanguageHashMap().get("noConnectMessage"));
        textViewMessage.setPadding(10,10,10,10);
        textViewMessage.setGravity(Gravity.CENTER);
        textViewMessage.setTextSize(14);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setCustomTitle(textViewTitle);
        alertDialogBuilder.setView(textViewMessage);
        alertDialogBuilder.setCancelable(false);
        noNetworkDialog = alertDialogBuilder.create();
    }

    @Override
    protected void onPause(){
        super.onPause();

        HOME_SCREEN_STATUS = false;

        // Stops location polling only while its dialog is showing. After a success the poller has
        // already removed itself.
        if(locationDialog!=null && locationDialog.isShowing()){
            getLocationHandler.removeCallbacks(getLocationRunnable);
            getLocationHandler.removeMessages(0);
            locationDialog.dismiss();
        }

        // Clearing the flag together with the callbacks lets the next failure after resuming start
        // a fresh loop.
        isConnectionChecking = false;
        checkConnectionHandler.removeCallbacks(checkConnectionRunnable);
        checkConnectionHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. The receiver would otherwise keep referencing
        // this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if(noNetworkDialog!=null)
            noNetworkDialog.dismiss();
    }
}
