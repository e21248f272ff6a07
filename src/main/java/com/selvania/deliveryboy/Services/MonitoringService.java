/*
 * Tracks the device location with the fused location API and, while the server-adjusted clock
 * falls inside the stored roster, writes a status row to the local database and uploads it. Each
 * start command runs one pass of updateLocationPer30Seconds, which makes sure the client is
 * connected and updates are requested, checks the roster, probes the server through Retrofit, then
 * calls updateStatus. updateStatus saves the row and calls updateMonitoringData, which posts every
 * pending row with Volley and deletes them once the server answers. Local broadcasts supply roster
 * and server time, or trigger a connect after permission is granted. Outside the roster, pending
 * rows are flushed and the client is disconnected.
 */
package com.selvania.deliveryboy.Services;

import android.Manifest;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.CheckConnection;
import com.selvania.deliveryboy.Utils.ErrorLog;
import com.selvania.deliveryboy.Utils.Utils;
import com.selvania.deliveryboy.localdata.entities.StatusTable;
import com.selvania.deliveryboy.localdata.helper.DatabaseHelper;
import com.selvania.deliveryboy.models.RosterModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Acts as its own location listener and Google API client callback, so a connect on the client
 * leads to onConnected and from there to fixes arriving in onLocationChanged.
 */
public class MonitoringService extends IntentService implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = MonitoringService.class.getSimpleName();
    // Location updates intervals in milliseconds
    private static final long INTERVAL = 1000 * 20;
    /**
     * Lower bound on how often fixes are delivered: 10 s, half of the 20 s interval requested in
     * createLocationRequest.
     */
    private static final long FASTEST_INTERVAL = 1000 * 10;

    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    String mLastUpdateTime;
    LocationRequest mLocationRequest;
    Handler monitoringHandler, updateHandler;
    Runnable monitoringRunnable, updateRunnable;
    /**
     * Static and 0.0 until the first fix, so a status row written before any fix stores the text
     * "0.0" for both coordinates.
     */
    public static double lat = 0.0, lng = 0.0;
    SessionManager sessionManager;
    DatabaseHelper sqLiteDatabase;
    /**
     * Overwritten both by the roster broadcast and by the upload response; each time it is also
     * saved to the session, and the clock offset is recomputed from it.
     */
    String serverTime = "";    //Last known server time
    private PowerManager pm;
    private PowerManager.WakeLock wl;

    /**
     * Filled only by the roster broadcast and mirrored into the session; the roster check reads
     * the session copy, not this field.
     */
    static ArrayList<RosterModel> rosterArrayList;

    public MonitoringService() {
        // IntentService uses this string as the name of its worker thread.
        super(MonitoringService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 onDestroy starts the service again through startForegroundService, which
        // requires it to go foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, new NotificationCompat.Builder(this, MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.now_icon).build());
        }
        // Must run before any connect, because onConnected calls startLocationUpdates, which
        // passes mLocationRequest to the fused API.
        createLocationRequest();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(MonitoringService.this)
                .addOnConnectionFailedListener(MonitoringService.this)
                .build();
        monitoringHandler = new Handler();
        updateHandler = new Handler();
        sqLiteDatabase = new DatabaseHelper(this);
        sessionManager = new SessionManager(this);
        // Cleared at creation; it turns true only once onStartCommand runs
        // updateLocationPer30Seconds, and it is cleared again in onDestroy.
        sessionManager.setIsLocationUpdating(false);
        IntentFilter filter = new IntentFilter("rosterTimeChanged");
        filter.addAction("locationPermissionGranter");
        // Registered for both actions here and unregistered in onDestroy; the receiver needs
        // mGoogleApiClient and sessionManager, which are set above.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Needs a connected client; when neither fine nor coarse permission is held it returns without
     * requesting anything, and the permission broadcast later connects the client so that
     * onConnected calls this again.
     */
    protected void startLocationUpdates() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the fused API is reported through ErrorLog with a fixed label
            // instead of being rethrown.
            new ErrorLog(getApplicationContext()).send(e.getMessage(), "Location Update Issue- onConnected Location");
        }
    }


    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        // High accuracy with a 20 s interval and a 10 s floor, taken from the two constants.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs after connect() succeeds, from either updateLocationPer30Seconds or the permission
        // broadcast, and starts delivery of fixes.
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        // The static coordinates are what later status rows record, so every row carries the most
        // recent fix rather than one taken at write time.
        lat = location.getLatitude();
        lng = location.getLongitude();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because super.onStartCommand is not called, each start runs the pass directly on the
        // main thread; START_STICKY asks the system to recreate the service after it is killed.
        updateLocationPer30Seconds();
        return START_STICKY;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Roster update: either extra may be absent, and only the ones present replace the
                // stored value.
                if (intent.getAction().equalsIgnoreCase("rosterTimeChanged")) {
                    if (intent.getStringExtra("serverTime") != null) {
                        serverTime = intent.getStringExtra("serverTime");
                        sessionManager.setServerTime(serverTime);
                        // The offset is derived from the stored server time; getTimeDifference()
                        // later adds it to the device clock.
                        long timeDifference = Utils.getTimeDifference(sessionManager.getServerTime());
                        sessionManager.setTimeDiff(timeDifference);
                    }
                    if (intent.getSerializableExtra("rosterArray") != null) {
                        rosterArrayList = (ArrayList<RosterModel>) intent.getSerializableExtra("rosterArray");
                        sessionManager.setRosterArrayList(rosterArrayList);
                    }
                } else if (intent.getAction().equalsIgnoreCase("locationPermissionGranter")) {
                    // Connecting leads to onConnected, which requests updates now that permission
                    // exists.
                    if (!mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
            }
        }
    };

    /**
     * One monitoring pass; it marks updating as active and then either records a status row or,
     * outside the roster, flushes pending rows.
     */
    private void updateLocationPer30Seconds() {
        Log.i("Status table4", "updateLocationPer30Seconds");
        sessionManager.setIsLocationUpdating(true);
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        } else {
            mGoogleApiClient.connect();
        }
        // Decided from the session roster and the stored clock offset, not from the device clock
        // alone.
        boolean isTimeInOfferedRoster = Utils.checkTimeBetweenGivenTime(sessionManager.getRosterArrayList(), sessionManager.getTimeDiff());

        if (isTimeInOfferedRoster) {
            //now here we check 3 conditions 1. Internet Connection
            // 2. GPS is on or Off.
            // 3. network call is working or not

            boolean isGpsOn = Utils.isGPSEnabled(this);
            CheckConnection checkConnection = new CheckConnection(this);
            boolean     isConnectionIsOn = checkConnection.isConnectionAvailable(); //checking the connection status
               boolean   isMobileDataOn = checkConnection.isMobileDataOn();      //checking the mobile data on to off to show the status
               boolean  isWifiOn = checkConnection.isWifiOn();  //checking the wificonnection on or off

            // Only with both a connection and GPS is the status endpoint probed, and the row is
            // then written later from the Retrofit callback; otherwise a row with a fixed message
            // is written at once.
            if (isConnectionIsOn && isGpsOn) {
                //now check Network call is working or not
                checkNetworkConnectionRequest(isConnectionIsOn, isGpsOn,isMobileDataOn,isWifiOn);
            }
                else {
                String message = "Either GPS or Network provider not present.";
                updateStatus(isConnectionIsOn, isGpsOn, message,isMobileDataOn,isWifiOn,false,""+lat,""+lng);
            }
        } else {
            // Outside the roster, rows still queued from earlier passes are sent before the client
            // is disconnected.
            updateMonitoringData();
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Sends nothing when the table is empty; on failure the rows stay in the database and go out
     * with the next call.
     */
    private void updateMonitoringData() {
        // Snapshot of pending rows; only the ids taken from this snapshot are later passed to
        // deleteStatus.
        final ArrayList<StatusTable> statusTableArrayList = (ArrayList<StatusTable>) sqLiteDatabase.getAllStatus();
        if (statusTableArrayList.size() > 0) {
            for (int i = 0; i < statusTableArrayList.size(); i++) {
                Log.e("Send\t", "S-id: " + statusTableArrayList.get(i).getS_id()
                        + "\t created At " + statusTableArrayList.get(i).getTimestamp() + "\t OrderId " + statusTableArrayList.get(i).getOrderIds());

            }
            Gson gson = new Gson();
            String statusJson = gson.toJson(statusTableArrayList);
            JSONObject jsonObject = new JSONObject();
            try {
                // Gson serializes the rows to a JSON array, which is posted under the key
                // "monitoring".
                jsonObject.put("monitoring", new JSONArray(statusJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The session id is appended directly to the endpoint URL.
            String url = Urls.UPDATE_MONITORING_DATA + sessionManager.getSessionId();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonObject.toString(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    // One "New Order" broadcast is sent per uploaded row, so three rows produce
                    // three broadcasts.
                    String ids[] = new String[statusTableArrayList.size()];
                    for (int i = 0; i < statusTableArrayList.size(); i++) {
                        ids[i] = statusTableArrayList.get(i).getS_id();
                        MonitoringReceiver.completeWakefulIntent(new Intent().setAction("New Order"));
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent().setAction("New Order"));
                    }

                    sqLiteDatabase.deleteStatus(ids);
                    try {
                        // If "meta" or "server_time" is missing, the exception is caught after the
                        // rows are already deleted and the clock offset stays as it was.
                        JSONObject metaObject = jsonObject.getJSONObject("meta");
                        serverTime = metaObject.getString("server_time");
                        sessionManager.setServerTime(serverTime);
                        long timeDifference = Utils.getTimeDifference(sessionManager.getServerTime());
                        sessionManager.setTimeDiff(timeDifference);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    try {
                        // Timeouts and connection failures tell listeners there is no internet;
                        // the other error kinds are only logged.
                        if (error instanceof TimeoutError || error instanceof NetworkError || error instanceof NoConnectionError) {
                            Log.e("Time Out/Network Error", "Error");

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent().setAction("noInternetConnection"));
                        } else if (error instanceof AuthFailureError) {
                            Log.d("AuthFailure", "Error");
                        } else if (error instanceof ServerError) {
                            Log.d("Server Error", "Error");
                        } else if (error instanceof NetworkError) {
                            Log.e("Network Error", "Error");

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent().setAction("noInternetConnection"));
                        } else if (error instanceof ParseError) {
                            Log.d("Parse Error", "Error");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // 15 s timeout with zero retries and no backoff, so each upload is a single attempt.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0));

            // Queued on the app-wide Volley queue, which delivers the response to the main thread.
            AppController.getInstance().addToRequestQueue(jsonRequest);

        }
    }

    /**
     * Returns the server-adjusted current time in ms: device clock 1,000,000 with an offset of
     * -5,000 gives 995,000.
     */
    private long getTimeDifference() {
        long diffInMillisec = sessionManager.getTimeDiff();
        return System.currentTimeMillis() + diffInMillisec;
    }

    private void updateStatus(boolean isConnectionIsOn, boolean isGpsOn, String message, boolean isMobileDataOn, boolean isWifiOn, boolean isNetworkCallSucceeded, String latitude, String longitude) {
        StatusTable statusTable = new StatusTable();
        SessionManager sessionManager = new SessionManager(this);
        // Timestamp uses the server-adjusted time, so rows line up with the server clock even when
        // the device clock drifts.
        statusTable.setTimestamp(Utils.convertLongTimeToStringTime(getTimeDifference()));
        String status = "";
        // Only fine location is checked, so a device holding just coarse permission records "Not
        // Granted"; with the message appended a row reads "Runtime Location Permission Granted,
        // Network call Success."
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            status = "Runtime Location Permission Granted";
        } else {
            status = "Runtime Location Permission Not Granted";
        }
        status = status + ", " + message;

        statusTable.setStatus(status);
        // The network column follows the flag passed in; the failure callback passes false, so a
        // failed probe records OFF even when a connection exists.
        if (isConnectionIsOn) {
            statusTable.setNetwork_call("ON");
        }
        else {
            statusTable.setNetwork_call("OFF");
        }

        if (isGpsOn) {
            statusTable.setGps_status("ON");
        } else {
            statusTable.setGps_status("OFF");
        }


        if (isMobileDataOn) {
            statusTable.setMobile_data("ON");
        } else {
            statusTable.setMobile_data("OFF");
        }


        statusTable.setLat(latitude);
        statusTable.setLng(longitude);

        // Order ids are stored comma-joined; "12,15," becomes "12,15", and an empty string is left
        // as it is.
        String orderids = sessionManager.getOrderids();
        // Drop the trailing comma
        if (orderids.length() > 0 && orderids.charAt(orderids.length() - 1) == ',') {
            orderids = orderids.substring(0, orderids.length() - 1);
        }
        statusTable.setOrderIds(orderids);
        statusTable.setDevice_id(sessionManager.getDeviceId());
        // Each inserted row triggers an immediate upload of every pending row, not just this one.
        sqLiteDatabase.createStatus(statusTable);
        updateMonitoringData();
    }

    /**
     * Asynchronous probe of the status endpoint; Retrofit calls onResponse for any HTTP reply,
     * error codes included, so only I/O or conversion failures reach onFailure.
     */
    private void checkNetworkConnectionRequest(final boolean isConnectionIsOn, final boolean isGPSIsOn, final boolean isMobileDataOn, final boolean isWifiOn) {
        Urls urls = new Urls();
        Call<String> call = urls.service.getStatus();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                updateStatus(isConnectionIsOn, isGPSIsOn, "Network call Success.",isMobileDataOn,isWifiOn,true,""+lat,""+lng);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // The failure text is appended to the status message, so the row carries the cause
                // reported by Retrofit.
                updateStatus(false, isGPSIsOn, "Network Call failed because of "+t.getMessage(),isMobileDataOn,isWifiOn,false,""+lat,""+lng);

            }
        });
    }






    @Override
    protected void onHandleIntent(Intent intent) {
        // Tells listeners the connection is back and then completes the wakeful intent.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent().setAction("internetConnected"));
        MonitoringReceiver.completeWakefulIntent(new Intent().setAction("internetConnected"));
    }

    @Override
    public void onDestroy() {




        // Resources are released first: the database is closed, the receiver is removed, and
        // location updates stop on this instance.
        sqLiteDatabase.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // This instance's fixes stop here; the restarted instance connects its own client.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        // Cleared before the restart, and the new instance sets it again only when its
        // onStartCommand runs.
        sessionManager.setIsLocationUpdating(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // On API 26 and later the restart goes through startForegroundService, which is why
            // onCreate calls startForeground at once.
            startForegroundService(new Intent(this, MonitoringService.class));
        } else {
            startService(new Intent(this, MonitoringService.class));
        }
        super.onDestroy();

    }


}
