/*
 * Robolectric tests of the rider app's background work: monitoring passes of MonitoringService
 * that upload status rows, how MyFirebaseMessagingService handles each message type, the SMS
 * broadcast filter, the scheduled job and the error log. Each test calls Host.start in setUp,
 * drives a component, and then checks what reached Host.backend, whose lists (monitoringRows,
 * fcmIds, errorLogs, riders) hold the observable results. Helpers build the inputs: roster writes
 * a one-slot roster into the session, fcm feeds a data message to a newly created service, and
 * smsPdu builds a raw SMS PDU. Static status flags on HomeScreen and BagLevelView are cleared
 * after each test, because static fields are not reset between tests.
 */
package com.selvania.deliveryboy;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.provider.Settings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Telephony;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.jobdispatcher.JobService;
import com.google.firebase.messaging.RemoteMessage;
import com.selvania.deliveryboy.Activities.BagLevelView;
import com.selvania.deliveryboy.Activities.HomeScreen;
import com.selvania.deliveryboy.Adapters.MonitoringAdapter;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Services.MonitoringService;
import com.selvania.deliveryboy.Services.MyFirebaseMessagingService;
import com.selvania.deliveryboy.Services.ScheduledJobService;
import com.selvania.deliveryboy.Utils.ErrorLog;
import com.selvania.deliveryboy.localdata.entities.StatusTable;
import com.selvania.deliveryboy.localdata.helper.DatabaseHelper;
import com.selvania.deliveryboy.models.RosterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.RiderBackend;

import static com.selvania.deliveryboy.DrawerListsTest.laidOut;
import static com.selvania.deliveryboy.DrawerScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Application Robolectric supplies for the current test; fetched in setUp only after
     * Host.start has run.
     */
    Application app;

    @Before
    public void setUp() {
        // Host.start comes first because each test reads or changes the backend it prepares
        // through Host.backend.
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Screens set these static flags. Both are cleared here so that a screen shown in one test
        // does not still count as showing in the next.
        HomeScreen.HOME_SCREEN_STATUS = false;
        BagLevelView.BAG_LEVEL_VIEW_STATUS = false;
    }

    /** Stores a roster slot around now, or (inSlot false) one that ended an hour ago. */
    private static void roster(SessionManager session, boolean inSlot) {
        // Adds the session's time difference, so the slot is placed around the clock the app uses
        // rather than the raw device clock.
        long now = System.currentTimeMillis() + session.getTimeDiff();
        RosterModel slot = new RosterModel();
        slot.setId(1);
        // The slot begins two hours (7,200,000 ms) before now. Times are stored as millisecond
        // strings.
        slot.setInTime("" + (now - 7200000));
        // With inSlot the end is one hour (3,600,000 ms) after now, so the slot contains now.
        // Otherwise the end is an hour before now, so the whole slot is in the past.
        slot.setOutTime("" + (inSlot ? now + 3600000 : now - 3600000));
        ArrayList<RosterModel> rosters = new ArrayList<>();
        rosters.add(slot);
        // Replaces the session's roster list with this one slot, id 1.
        session.setRosterArrayList(rosters);
    }

    /** One monitoring pass, as a start command does it. */
    private void monitoringPass() {
        // Builds a new MonitoringService each time and delivers one start command (flags 0, start
        // id 1), which is what runs a pass.
        Robolectric.buildService(MonitoringService.class).create().startCommand(0, 1);
    }

    /**
     * Asserts through Host.until that at least count rows have reached the backend, then returns
     * the fields of every row in arrival order. The list can hold more than count rows, so callers
     * pick rows by index.
     */
    private List<Map<String, String>> uploadedRows(int count) {
        assertTrue(Host.until(() -> Host.backend.monitoringRows.size() >= count));
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < Host.backend.monitoringRows.size(); i++) rows.add(Host.backend.monitoringRows.get(i).fields);
        return rows;
    }

    /**
     * keyValues alternate key and value. An odd-length array makes the last iteration read past
     * the end and throw ArrayIndexOutOfBoundsException.
     */
    private MyFirebaseMessagingService fcm(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The message is handed straight to onMessageReceived on the calling thread, with no real
        // FCM delivery in between.
        service.onMessageReceived(new RemoteMessage.Builder("rider@gcm").setData(data).build());
        return service;
    }

    private Notification shownNotification() {
        // Reads the notification posted with id 0 from the shadow manager. It is null when nothing
        // was posted, which several tests use to assert that no notification appeared.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private Intent opens(Notification notification) {
        // The PendingIntent's saved intent shows which component a tap on the notification would
        // open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    // ---------------------------------------------------------------- monitoring

    @Test
    public void orderFetchArmsAlarmWhosePassUploadsStatusRow() throws Exception {
        // Signing in and setting a GPS fix let HomeScreen fetch orders. That fetch is what arms
        // the monitoring alarm awaited below.
        SessionManager session = Host.signIn("9876543210");
        Host.gpsFix(28.57, 77.32);
        Robolectric.buildActivity(HomeScreen.class).setup();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm only looks. getNextScheduledAlarm then removes the alarm from the
        // shadow's queue.
        assertTrue(Host.until(() -> shadowOf(alarmManager).peekNextScheduledAlarm() != null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();

        // The in-slot roster is written before the alarm fires, so the pass it starts sees a
        // current slot.
        roster(session, true);
        // The alarm's PendingIntent is fired by hand, because ShadowAlarmManager only records
        // alarms and never fires them on time.
        alarm.operation.send();
        Host.settle();
        Intent started;
        // Pops started services until the MonitoringService one appears. The loop body is empty
        // because the condition both pops and tests. started ends as null if nothing matched.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !MonitoringService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        // Robolectric records startService calls without running them, so the captured intent is
        // replayed into a real service instance.
        Robolectric.buildService(MonitoringService.class, started).create().startCommand(0, 1);

        Map<String, String> row = uploadedRows(1).get(0);
        assertEquals("ON", row.get("gps"));
        assertEquals("ON", row.get("internet_connection"));
        assertEquals("Runtime Location Permission Granted, Network call Success.", row.get("network_status"));
        assertEquals("103", row.get("order_ids"));
        assertEquals("0.0", row.get("lat"));
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), row.get("device_id"));
        // After a successful upload, the local status table must be empty and the session must
        // hold a server time.
        assertTrue(Host.until(() -> new DatabaseHelper(app).getAllStatus().isEmpty() && !session.getServerTime().isEmpty()));
    }

    @Test
    public void withoutGpsOrNetworkRowIsMarkedOff() {
        roster(Host.signIn("9876543210"), true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // First pass: the GPS provider is disabled while the network stays up.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        monitoringPass();
        Map<String, String> noGps = uploadedRows(1).get(0);
        assertEquals("OFF", noGps.get("gps"));
        assertEquals("ON", noGps.get("internet_connection"));
        // Only the ending of network_status is checked, so its leading part may vary.
        assertTrue(noGps.get("network_status").endsWith("Either GPS or Network provider not present."));
        // The first row must leave the local table before the second pass, so the second upload
        // arrives as index 1.
        assertTrue(Host.until(() -> new DatabaseHelper(app).getAllStatus().isEmpty()));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Second pass: GPS is back on and there is no active network, so internet_connection and
        // mobile_data should both read OFF.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        monitoringPass();
        Map<String, String> noNetwork = uploadedRows(2).get(1);
        assertEquals("ON", noNetwork.get("gps"));
        assertEquals("OFF", noNetwork.get("internet_connection"));
        assertEquals("OFF", noNetwork.get("mobile_data"));
    }

    @Test
    public void outsideSlotPassOnlyFlushesQueuedRows() {
        // The slot ended an hour ago, so this pass runs outside any slot.
        roster(Host.signIn("9876543210"), false);
        StatusTable queued = new StatusTable();
        queued.setStatus("queued");
        queued.setTimestamp("2024-01-01 10:00:00");
        queued.setGps_status("ON");
        queued.setMobile_data("ON");
        queued.setNetwork_call("ON");
        // The ids have stray spaces and an empty entry. The upload is expected to trim them and
        // drop empties, so " 12,,34 , " becomes 12,34.
        queued.setOrderIds(" 12,,34 , ");
        new DatabaseHelper(app).createStatus(queued);

        monitoringPass();
        List<Map<String, String>> rows = uploadedRows(1);
        assertEquals("12,34", rows.get(0).get("order_ids"));
        assertTrue(Host.until(() -> new DatabaseHelper(app).getAllStatus().isEmpty()));
        // Settling after the table drains and still finding one row shows that the out-of-slot
        // pass uploaded no new status row of its own.
        Host.settle();
        assertEquals(1, Host.backend.monitoringRows.size());
    }

    @Test
    public void destroyedMonitoringServiceStopsListeningAndComesBackInForeground() {
        ServiceController<MonitoringService> old = Robolectric.buildService(MonitoringService.class).create();
        // After destroy, the service's rosterTimeChanged receiver must be gone, so this broadcast
        // leaves the stored server time empty.
        old.destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("rosterTimeChanged").putExtra("serverTime", "1700000000000"));
        Host.settle();
        assertEquals("", new SessionManager(app).getServerTime());

        // The next recorded start request must be for MonitoringService. Replaying it must leave
        // the service in the foreground with a notification.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(MonitoringService.class.getName(), restart.getComponent().getClassName());
        MonitoringService restarted = Robolectric.buildService(MonitoringService.class, restart).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(restarted).getLastForegroundNotification());
    }

    @Test
    public void monitoringAdapterShowsStoredRows() {
        DatabaseHelper db = new DatabaseHelper(app);
        StatusTable row = new StatusTable();
        row.setStatus("Runtime Location Permission Granted, Network call Success.");
        row.setTimestamp("2024-01-01 10:00:00");
        row.setGps_status("ON");
        row.setMobile_data("OFF");
        row.setNetwork_call("ON");
        // GPS ON, mobile data OFF and empty order ids give a row whose two icons must differ
        // below.
        row.setOrderIds("");
        db.createStatus(row);

        // The cast works only if getAllStatus returns an ArrayList at runtime.
        MonitoringAdapter adapter = new MonitoringAdapter(app, (ArrayList<StatusTable>) db.getAllStatus());
        View view = adapter.getView(0, null, new FrameLayout(app));
        // Rows are numbered from 1 with a # prefix, so position 0 reads #1.
        assertEquals("#1", ((TextView) view.findViewById(R.id.s_id)).getText().toString());
        assertEquals("2024-01-01 10:00:00", ((TextView) view.findViewById(R.id.time_stamp)).getText().toString());
        // ON maps to the tick drawable and OFF to the cross. Each is checked through the resource
        // id the drawable was created from.
        assertEquals(R.drawable.tick, shadowOf(((ImageView) view.findViewById(R.id.location_tick)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.cross, shadowOf(((ImageView) view.findViewById(R.id.mobile_data_tick)).getDrawable()).getCreatedFromResId());
        // on a phone-wide row the reason and the long status both get room
        int width = (int) (360 * app.getResources().getDisplayMetrics().density);
        // An exact width with an unspecified height lets the row choose its own height before
        // layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
        // Each of the two text columns needs at least a quarter of the row. For example, at
        // density 1 the row is 360 px and each column needs 90 px.
        assertTrue(view.findViewById(R.id.reason).getWidth() >= width / 4);
        assertTrue(view.findViewById(R.id.network_call).getWidth() >= width / 4);
    }

    // ---------------------------------------------------------------- FCM messages

    @Test
    public void newOrderMessageRefreshesHomeScreenWhileItShows() {
        // Order 101 starts out assigned to another rider, so the first list does not contain it.
        Host.backend.orders.get(101L).rider = "9876500009";
        Host.signIn("9876543210");
        Host.gpsFix(28.57, 77.32);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        Host.settle();
        RecyclerView list = home.findViewById(R.id.listview);
        int shown = list.getAdapter().getItemCount();

        // The order is reassigned before the push, so the reload the message triggers finds
        // exactly one more order.
        Host.backend.orders.get(101L).rider = "9876543210";
        fcm("type", "New Order", "title", "Order", "message", "A new order");
        assertTrue(Host.until(() -> ((RecyclerView) home.findViewById(R.id.listview)).getAdapter().getItemCount() == shown + 1));
        // While HomeScreen is showing, a New Order message refreshes the list and posts no
        // notification.
        assertNull(shownNotification());
    }

    @Test
    public void onlineAndOfflineMessagesSwitchHomeScreen() {
        SessionManager session = Host.signIn("9876543210");
        Host.gpsFix(28.57, 77.32);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        Host.settle();
        // Signing in leaves the rider online, which is the state the Offline message has to
        // change.
        assertTrue(session.isOnline());

        fcm("type", "Offline", "title", "Offline", "message", "You are offline");
        Host.settle();
        assertFalse(session.isOnline());
        // The toggle's background switches to the offbutton drawable.
        assertEquals(R.drawable.offbutton, shadowOf(home.findViewById(R.id.onOff).getBackground()).getCreatedFromResId());
        fcm("type", "Online", "title", "Online", "message", "You are online");
        Host.settle();
        assertTrue(session.isOnline());
        // Notification 0 holds the latest message, so it carries the Online message's text.
        assertEquals("You are online", shownNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void notifyingMessagesOpenTheirScreens() {
        // Each of these five types must post on the service's channel a notification that opens
        // the Notification activity with the message's id extra.
        for (String type : new String[]{"fine", "adjustment", "command", "incentive", "deduction"}) {
            fcm("type", type, "title", "Title " + type, "message", "About " + type, "id", "7");
            Notification notification = shownNotification();
            assertEquals("Title " + type, notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
            assertEquals(com.selvania.deliveryboy.Activities.Notification.class.getName(), opens(notification).getComponent().getClassName());
            assertEquals("7", opens(notification).getStringExtra("id"));
        }
        // Duty opens HomeScreen and Onboarding opens Splash_Screen.
        fcm("type", "Duty", "title", "Duty", "message", "Shift starts");
        assertEquals(HomeScreen.class.getName(), opens(shownNotification()).getComponent().getClassName());
        fcm("type", "Onboarding", "title", "Onboarding", "message", "Verified");
        assertEquals(Splash_Screen.class.getName(), opens(shownNotification()).getComponent().getClassName());
        fcm("type", "New Order", "title", "Order", "message", "A new order");
        assertEquals("A new order", shownNotification().extras.getString(Notification.EXTRA_TEXT));
        // No HomeScreen is showing here, so New Order both posts a notification and starts
        // HomeScreen directly.
        assertEquals(HomeScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rosterMessageStoresRoster() {
        SessionManager session = new SessionManager(app);
        // rosters is a JSON array. expected_in_time and expected_out_time become each roster's in
        // and out times.
        fcm("type", "Roster", "title", "Roster", "message", "Roster updated",
                "rosters", "[{\"id\":5,\"expected_in_time\":\"1000\",\"expected_out_time\":\"2000\"}]");
        assertEquals(1, session.getRosterArrayList().size());
        assertEquals("1000", session.getRosterArrayList().get(0).getInTime());
        assertEquals("2000", session.getRosterArrayList().get(0).getOutTime());
        assertEquals(HomeScreen.class.getName(), opens(shownNotification()).getComponent().getClassName());
    }

    @Test
    public void updateBagMessageReloadsBagLevelView() {
        Host.signIn("9876543210");
        BagLevelView bag = Robolectric.buildActivity(BagLevelView.class).setup().get();
        // Order 103 is the one order the bag lists for this rider, so one row is awaited.
        RiderBackend.Order order = Host.backend.orders.get(103L);
        assertTrue(Host.until(() -> {
            RecyclerView r = bag.findViewById(R.id.recycler_view);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() == 1;
        }));
        View row = laidOut(bag.findViewById(R.id.recycler_view)).getChildAt(0);
        // The dispatched count is the sum of sku_units over every line of the order.
        int units = order.sku_list.stream().mapToInt(l -> l.sku_units).sum();
        assertEquals("ORDER No. 103", text(row, R.id.order_id));
        assertEquals(String.valueOf(units), text(row, R.id.sku_dispatched));
        assertEquals("0", text(row, R.id.sku_collected));

        // the order is delivered with one unit returned while the bag shows; the push reloads it
        for (RiderBackend.SkuLine l : order.sku_list) {
            l.sku_units_delivered = l.sku_units;
            l.sku_units_returned = 0;
        }
        // Every line was first marked fully delivered. One unit of the first line then moves from
        // delivered to returned, so collected should be one below dispatched.
        order.sku_list.get(0).sku_units_delivered--;
        order.sku_list.get(0).sku_units_returned = 1;
        order.status = "delivered";
        fcm("type", "update bag", "title", "Bag", "message", "Bag updated");
        // The returned column reading 1 is the sign that the reload has happened.
        assertTrue(Host.until(() -> text(laidOut(bag.findViewById(R.id.recycler_view)).getChildAt(0), R.id.sku_returned).equals("1")));
        row = laidOut(bag.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals(String.valueOf(units - 1), text(row, R.id.sku_collected));
        // The returned amount is one unit's cost of the first line, shown in the form Rs. cost/-.
        assertEquals("Rs. " + order.sku_list.get(0).sku_unit_cost + "/-", text(row, R.id.amount_returned));
        // The update bag notification opens Splash_Screen.
        assertEquals(Splash_Screen.class.getName(), opens(shownNotification()).getComponent().getClassName());
    }

    @Test
    public void otherMessageShowsPictureOfItsUrl() {
        // The url points at an image the backend serves, which becomes the notification's big
        // picture.
        fcm("type", "Other", "title", "Offer", "message", "See this", "url", Host.backend.baseUrl() + "img/offer.png");
        Notification notification = shownNotification();
        assertEquals("Offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See this", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        // The channel must also exist on the manager, not only be named on the notification.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(Splash_Screen.class.getName(), opens(notification).getComponent().getClassName());
    }

    @Test
    public void otherMessageWhosePictureIsMissingToastsItsMessage() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // No title, and a url the backend does not serve.
        Map<String, String> data = Map.of("type", "Other", "message", "See this", "url", Host.backend.baseUrl() + "img/missing.jpg");
        // A one-slot array lets the lambda hand back what it caught, since captured locals must be
        // effectively final.
        Throwable[] thrown = new Throwable[1];
        // as FCM delivers it: on a worker thread without a looper
        Thread worker = new Thread(() -> {
            try {
                service.onMessageReceived(new RemoteMessage.Builder("rider@gcm").setData(data).build());
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        // Nothing may escape onMessageReceived when it runs on a thread without a looper.
        assertNull(thrown[0]);
        // Settling runs work posted to the main looper, after which the toast can be read.
        Host.settle();
        assertEquals("See this", ShadowToast.getTextOfLatestToast());
        // A missing picture gives only the toast and no notification.
        assertNull(shownNotification());
    }

    @Test
    public void newTokenIsStoredAndSentOnlyForSignedInRider() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Before sign-in the token is stored in the session only.
        service.onNewToken("token-before-login");
        assertEquals("token-before-login", new SessionManager(app).getFcmId());
        Host.signIn("9876543210");
        service.onNewToken("token-after-login");
        // After sign-in the token also reaches the backend. fcmIds holding only the second token
        // shows that the first was never sent.
        assertTrue(Host.until(() -> !Host.backend.fcmIds.isEmpty()));
        assertEquals("[token-after-login]", Host.backend.fcmIds.toString());
        assertEquals("token-after-login", Host.backend.riders.get("9876543210").fcm_id);
    }

    // ---------------------------------------------------------------- SMS, scheduled job, error log

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender. */
    private static byte[] smsPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The sender is packed into 7-bit septets in the same way as the body.
        byte[] address = pack(sender);
        pdu.write(0x00);                                // no service centre
        pdu.write(0x04);                                // SMS-DELIVER
        // For example, a 9-character sender gives (63 + 3) / 4 = 16 semi-octets.
        pdu.write((sender.length() * 7 + 3) / 4);       // address length in semi-octets
        pdu.write(0xD0);                                // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                                // protocol id
        pdu.write(0x00);                                // GSM 7-bit
        pdu.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        byte[] text = pack(body);
        // The user data length counts septets, that is characters, not packed bytes.
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /**
     * Packs ASCII characters as 7-bit septets, low bits first, with character i starting at bit
     * 7*i. The byte count rounds up: 9 characters need (63 + 7) / 8 = 8 bytes.
     */
    private static byte[] pack(String text) {
        byte[] septets = text.getBytes(StandardCharsets.US_ASCII);
        byte[] packed = new byte[(septets.length * 7 + 7) / 8];
        for (int i = 0; i < septets.length; i++) {
            int bit = i * 7;
            // The character's low bits go into the current byte. Bits shifted past bit 7 are lost
            // when the value is stored into the byte.
            packed[bit / 8] |= (septets[i] << (bit % 8));
            // A character starting past bit 1 of a byte does not fit in it, so its high bits go to
            // the next byte. For example, i = 2 starts at bit 14, offset 6: 2 bits fit in byte 1
            // and the other 5 go to byte 2.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= (septets[i] >> (8 - bit % 8));
        }
        return packed;
    }

    @Test
    public void smsFromListedSendersIsPassedOn() {
        List<String> passedOn = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("smsReceived"));
        // Both NOWBYK senders are expected to pass and AX-OTHERS to be dropped, so only two
        // messages reach the smsReceived listener.
        for (String sender : new String[]{"VM-NOWBYK", "VK-NOWBYK", "AX-OTHERS"}) {
            app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                    .putExtra("pdus", new Object[]{smsPdu(sender, "Your OTP is 1234 from " + sender)})
                    .putExtra("format", "3gpp"));
        }
        Host.settle();
        assertEquals("[Your OTP is 1234 from VM-NOWBYK, Your OTP is 1234 from VK-NOWBYK]", passedOn.toString());
    }

    @Test
    public void scheduledJobRunsAndFinishes() {
        // A start intent with JobService's execute action runs the job, which must then stop its
        // own service.
        Intent execute = new Intent(JobService.ACTION_EXECUTE);
        ScheduledJobService service = Robolectric.buildService(ScheduledJobService.class, execute).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void errorReachesErrorLogOnlyWithMonitoringEnabled() {
        SessionManager session = Host.signIn("9876543210");
        // With monitoring disabled, this first send must not reach the backend.
        session.setMonitoringEnabled(false);
        new ErrorLog(app).send("not sent", "Disabled");
        session.setMonitoringEnabled(true);
        new ErrorLog(app).send("Order parsing failed", "Order Parsing issue");
        assertTrue(Host.until(() -> !Host.backend.errorLogs.isEmpty()));
        Host.settle();
        // Settling after the first arrival and still counting one entry shows that the disabled
        // send never arrived.
        assertEquals(1, Host.backend.errorLogs.size());
        Map<String, String> error = Host.backend.errorLogs.get(0);
        assertEquals("Order Parsing issue", error.get("label"));
        assertEquals("Order parsing failed", error.get("message"));
        assertEquals(session.getUserId(), error.get("user_id"));
        assertEquals("Delivery Boy App", error.get("source"));
    }
}
