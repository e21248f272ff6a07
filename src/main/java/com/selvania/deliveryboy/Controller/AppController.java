/*
 * The Application. It holds the language map every screen reads its texts from, and one Volley
 * queue for the whole app. The map is filled in onCreate from the saved language file, before any
 * activity or service is built, because Messages and field initialisers read it at class load.
 * onCreate also stores the device id and creates the notification channel.
 */
package com.selvania.deliveryboy.Controller;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvania.deliveryboy.Services.MyFirebaseMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class AppController extends Application {

    private static AppController mInstance;

    /**
     * Key to text of the current language. A key the file lacks gives null.
     */
    private static HashMap<String, String> languageHashMap = new HashMap<>();

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SessionManager sessionManager = new SessionManager(this);
        setLanguageContent(sessionManager.getLanguageContent());
        // The device id that monitoring rows, error logs and online/offline requests carry.
        sessionManager.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID, MyFirebaseMessagingService.NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static HashMap<String, String> getLanguageHashMap() {
        return languageHashMap;
    }

    /**
     * Reads the named asset (for example "english.txt"), one JSON object of key to text, into the
     * language map at once. If the file cannot be read the map stays as it was.
     */
    public void setLanguageContent(String fileName) {
        try {
            InputStream inputStream = getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();

            JSONObject jsonObject = new JSONObject(outputStream.toString("UTF-8"));
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.getString(key));
            }
            languageHashMap = map;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }
}
