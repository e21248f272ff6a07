/*
 * Receives push messages and turns each data payload into a local broadcast, a notification, or
 * both, depending on its "type" value; it also forwards a refreshed registration token to the
 * server. onMessageReceived copies type, title and message into instance fields, and
 * showNotification and bigPictureNotification take the title from headingTitle, not from a
 * parameter, so they must run after those fields are set for the same message. When
 * HomeScreen.HOME_SCREEN_STATUS or BagLevelView.BAG_LEVEL_VIEW_STATUS is true, the open screen is
 * told through LocalBroadcastManager. Both notification methods post with id 0, so a new
 * notification replaces whichever one this service showed before.
 */
package com.selvania.deliveryboy.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selvania.deliveryboy.Activities.BagLevelView;
import com.selvania.deliveryboy.Activities.HomeScreen;
import com.selvania.deliveryboy.Activities.Notification;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Splash_Screen;
import com.selvania.deliveryboy.models.RosterModel;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channel id passed to both notification builders.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "Now_Delivery_Partner";
    public final static String NOTIFICATION_CHANNEL_NAME = "Now_Delivery_Partner";
    /**
     * Group key used by showNotification, which marks each of its notifications as the group
     * summary.
     */
    static final String GROUP_KEY_EMAILS = "group_key_emails";

    SessionManager sessionManager;
    /**
     * A key absent from a non-empty payload sets its field to null; a payload with no data leaves
     * the fields as they were, but nothing is shown then.
     */
    private String notificationType;
    private String headingTitle;
    private String message;

    private static NotificationCompat.Builder mBuilder;

    NotificationCompat.Builder mNotifyBuilder;
    NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // A new SessionManager is made for each message; here only the Roster branch uses it.
        sessionManager = new SessionManager(MyFirebaseMessagingService.this);

        // Payloads with an empty data map are ignored entirely, so nothing is broadcast or shown
        // for them.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                notificationType = data.get("type");
                headingTitle = data.get("title");
                message = data.get("message");
            }

            // Types are compared ignoring case, so "ONLINE" and "online" take the same branch; an
            // unrecognised type does nothing.
            if (notificationType != null) {

                if (notificationType.equalsIgnoreCase("new order")) {
                    Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // If the home screen is up, it gets a broadcast with the fixed action "New
                    // Order" and no notification. Otherwise a notification is posted and
                    // HomeScreen is started directly, which a service context allows only because
                    // of FLAG_ACTIVITY_NEW_TASK.
                    if (HomeScreen.HOME_SCREEN_STATUS) {
                        sendBroadcastMessage("New Order", intent);
                    } else {
                        showNotification(notificationType, message, intent);
                        startActivity(intent);
                    }
                } else if (notificationType.equalsIgnoreCase("Other")) {
                    // The "url" value names the image that bigPictureNotification downloads;
                    // tapping the result opens Splash_Screen.
                    String imageUrl = data.get("url");
                    Intent intent = new Intent(getApplicationContext(), Splash_Screen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bigPictureNotification("NOW Bike", message, imageUrl, intent);
                } else if (notificationType.equalsIgnoreCase("online")) {
                    // Online and Offline broadcast the type string as received (for example
                    // "ONLINE" stays "ONLINE") while the home screen is showing, and they post a
                    // notification in either case.
                    if (HomeScreen.HOME_SCREEN_STATUS) {
                        Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                        sendBroadcastMessage(notificationType, intent);
                    }
                    Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                    showNotification(notificationType, message, intent);
                } else if (notificationType.equalsIgnoreCase("Offline")) {
                    if (HomeScreen.HOME_SCREEN_STATUS) {
                        Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                        sendBroadcastMessage(notificationType, intent);
                    }
                    Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                    showNotification(notificationType, message, intent);
                } else if (notificationType.equalsIgnoreCase("fine")) {
                    // Fine, adjustment, command, incentive and deduction all open Notification
                    // with the payload's "id" as an extra; capitalizeFirstLetter turns the first
                    // argument into, for example, "Fine".
                    Intent intent = new Intent(getApplicationContext(), Notification.class);
                    intent.putExtra("id", data.get("id"));
                    showNotification(capitalizeFirstLetter(notificationType), message, intent);
                } else if (notificationType.equalsIgnoreCase("adjustment")) {
                    Intent intent = new Intent(getApplicationContext(), Notification.class);
                    intent.putExtra("id", data.get("id"));
                    showNotification(capitalizeFirstLetter(notificationType), message, intent);
                } else if (notificationType.equalsIgnoreCase("command")) {
                    Intent intent = new Intent(getApplicationContext(), Notification.class);
                    intent.putExtra("id", data.get("id"));
                    showNotification(capitalizeFirstLetter(notificationType), message, intent);
                } else if (notificationType.equalsIgnoreCase("incentive")) {
                    Intent intent = new Intent(getApplicationContext(), Notification.class);
                    intent.putExtra("id", data.get("id"));
                    showNotification(capitalizeFirstLetter(notificationType), message, intent);
                } else if (notificationType.equalsIgnoreCase("deduction")) {
                    Intent intent = new Intent(getApplicationContext(), Notification.class);
                    intent.putExtra("id", data.get("id"));
                    showNotification(capitalizeFirstLetter(notificationType), message, intent);
                } else if (notificationType.equalsIgnoreCase("Roster")) {
                    // A malformed array or any missing key aborts the whole branch, so no rosters
                    // are stored and no notification is shown.
                    try {
                        String rosters = data.get("rosters");
                        // Each array element must be an object with an "id" that parses as a long,
                        // plus "expected_in_time" and "expected_out_time".
                        JSONArray jsonArray = new JSONArray(rosters);
                        ArrayList<RosterModel> rosterModels = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            RosterModel rosterModel = new RosterModel();
                            rosterModel.setId(jsonObject.getLong("id"));
                            rosterModel.setInTime(jsonObject.getString("expected_in_time"));
                            rosterModel.setOutTime(jsonObject.getString("expected_out_time"));
                            rosterModels.add(rosterModel);
                        }
                        // The list is stored only after every entry has parsed.
                        sessionManager.setRosterArrayList(rosterModels);
                        Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                        showNotification(capitalizeFirstLetter(notificationType), message, intent);
                        Log.d("service", "Started");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (notificationType.equalsIgnoreCase("Duty")) {
                    Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                    showNotification(capitalizeFirstLetter(notificationType), message, intent);
                } else if (notificationType.equalsIgnoreCase("Onboarding")) {
                    Intent intent = new Intent(getApplicationContext(), Splash_Screen.class);
                    showNotification(capitalizeFirstLetter(notificationType), message, intent);
                } else if (notificationType.equalsIgnoreCase("update bag")) {
                    // The bag screen is told only while BAG_LEVEL_VIEW_STATUS is true; the
                    // notification is posted either way and opens Splash_Screen.
                    if (BagLevelView.BAG_LEVEL_VIEW_STATUS) {
                        Intent intent = new Intent(getApplicationContext(), BagLevelView.class);
                        sendBroadcastMessage(notificationType, intent);
                    }
                    Intent intent = new Intent(getApplicationContext(), Splash_Screen.class);
                    showNotification(capitalizeFirstLetter(notificationType), message, intent);
                }
            }
        }

    }

    /**
     * Builds a big-text notification and posts it under id 0. Request code 0 with
     * FLAG_UPDATE_CURRENT means that a later intent matching an earlier one, such as two
     * Notification intents with different "id" extras, overwrites the extras the earlier pending
     * intent carries.
     */
    private void showNotification(String notificationType, String message, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The sound is the app's own raw resource, addressed by an android.resource URI built from
        // the package name.
        Uri notificationSound = Uri.parse("android.resource://" + getPackageName()
                + "/" + R.raw.sound);

        mNotifyBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(headingTitle)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.now_icon)
                .setSound(notificationSound)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.now_icon))
                .setGroup(GROUP_KEY_EMAILS)
                .setGroupSummary(true)
                .setContentIntent(pendingIntent);

        mNotifyBuilder.setDefaults(23);
        mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mNotifyBuilder.setContentText(message);
        mNotifyBuilder.setAutoCancel(true);

        mNotificationManager.notify(0, mNotifyBuilder.build());

    }


    /**
     * The broadcast stays inside this app's process; receivers registered with
     * LocalBroadcastManager for the given action get the intent, for example action "New Order".
     */
    private void sendBroadcastMessage(String action, Intent intent) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);

        // Set action
        intent.setAction(action);

        // Send broadcast
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The image is downloaded on the calling thread. A null or malformed URL, an I/O error or a
     * failed decode skips the notification and shows the message as a toast instead.
     */
    private void bigPictureNotification(String title, String message, String imageUrl, Intent intent) {

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Uri notificationSound = Uri.parse("android.resource://" + getPackageName()
                + "/" + R.raw.sound);

        try {
            URL url = new URL(imageUrl);
            Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());

            mNotifyBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(headingTitle)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigPictureStyle(mNotifyBuilder).bigPicture(bitmap))
                    .setSmallIcon(R.drawable.now_icon)
                    .setContentIntent(pendingIntent);

            mNotifyBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                    | NotificationCompat.DEFAULT_LIGHTS);
            mNotifyBuilder.setAutoCancel(true);

            // Id 0 is the same one showNotification uses, so each of the two replaces the other's
            // notification.
            mNotificationManager.notify(0, mNotifyBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
            // Messages arrive on a worker thread without a looper, so the toast is shown from the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyFirebaseMessagingService.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Upper-cases only the first character, so "fine" becomes "Fine"; null and empty strings are
     * returned unchanged.
     */
    public String capitalizeFirstLetter(String original) {
        if (original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // Every refreshed token is handed on at once; sendRegistrationToServer decides whether the
        // server is contacted.
        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String s) {

        SessionManager sessionManager = new SessionManager(MyFirebaseMessagingService.this);
        // The token is stored locally before the session check, so it is kept even when there is
        // no user id.
        sessionManager.setFcmId(s);
        String userId = sessionManager.getSessionId();

        // With no session id, the server is not contacted.
        if (userId != null) {
            new Urls().service.updateProfileFCM(sessionManager.getSessionId(), s).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.body() != null) {
                        try {
                            // Expects a body shaped like
                            // {"meta":{"status":"success","message":...}}; any other status is
                            // ignored, and parse errors are only printed.
                            JSONObject meta_data = new JSONObject(response.body());
                            JSONObject meta_object = meta_data.getJSONObject("meta");
                            if (meta_object.getString("status").equalsIgnoreCase("success")) {
                                Log.e("Message", meta_object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Network failures are only printed, and the token is not resent from here.
                    t.printStackTrace();
                }
            });
        }
    }

}
