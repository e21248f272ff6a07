/*
 * Robolectric tests of the home screen's order list for the signed-in rider: its cards, online and
 * offline swipes, order status steps, returns, calls and reloads. The home helper signs in, builds
 * the screen, feeds a GPS fix through Host and runs the clock until cards appear. card, act,
 * confirm and pin then drive one card's controls and the dialogs they raise. Tests edit order and
 * rider records in Host.backend to set up states, and they assert on both the screen and those
 * records. Static screen state is reset in start, and the backend's down flag is reset after each
 * test.
 */
package com.selvania.deliveryboy;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.selvania.deliveryboy.Activities.BaseActivity;
import com.selvania.deliveryboy.Activities.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import backend.RiderBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeOrdersTest {
    static final String RIDER = "9876543210";

    /** Host.start, with no alert player or fix left over from an earlier test. */
    static void start() {
        Host.start();
        // These fields are static, so values left by an earlier test would otherwise carry over
        // into this one.
        HomeScreen.mediaPlayer = null;
        BaseActivity.lat = 0;
        BaseActivity.lng = 0;
    }

    @Before
    public void setUp() {
        start();
    }

    @After
    public void tearDown() {
        // Cleared after each test, including one that fails before clearing it itself, so the next
        // test does not start with requests refused.
        Host.backend.down = false;
    }

    /** Signs the rider in, opens the home screen near (lat, lng) and waits for its cards. */
    static HomeScreen home(String phone, double lat, double lng) {
        // Signed in before the screen is built, so the screen starts as that rider.
        Host.signIn(phone);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The fix is fed after setup, and tick lets the screen's timed polls pick it up and
        // request orders.
        Host.gpsFix(lat, lng);
        tick(300);
        // The result of until is not checked here; callers' own assertions on the list catch a
        // screen that never fills.
        Host.until(() -> ((RecyclerView) home.findViewById(R.id.listview)).getAdapter().getItemCount() > 0);
        return home;
    }

    /** Lets the main looper's clock run on, for the screen's timed polls. */
    static void tick(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that comes due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The card of the order with this number, laid out on screen. */
    static View card(HomeScreen home, long orderId) {
        RecyclerView list = home.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only positions on screen, so each position is scrolled to and
            // settled before its holder is looked up.
            list.scrollToPosition(i);
            Host.settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Cards are matched by the order number text, not by position, because the order of
            // cards may change after a reload.
            if (holder != null && ((TextView) holder.itemView.findViewById(R.id.orderNoText)).getText().toString().equals("" + orderId)) {
                return holder.itemView;
            }
        }
        // Fails the test when no card carries that number.
        throw new AssertionError("no card for order " + orderId);
    }

    /** A horizontal fling across the view, as a finger makes it. */
    static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // The start point keeps the whole gesture in positive coordinates; for example, dx = −300
        // starts at 310 and ends at 10.
        float x = dx > 0 ? 10 : 10 - dx;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves of dx/4 each, 10 ms apart; for dx = −300 that is 75 px per step, ending
            // with the up event at t + 50.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    static int art(View view) {
        // The resource the background was inflated from, compared with the onbutton and offbutton
        // drawables.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Pixels from the end of a's text to the start of b's text, a and b side by side in one row. */
    static float gap(TextView a, TextView b) {
        // A text starts at the view's left edge plus its total left padding; a's text ends after
        // its measured width. For example, a at 0 with padding 8 and text width 60 ends at 68; b
        // at 80 with padding 4 starts at 84, so the gap is 16.
        return b.getLeft() + b.getTotalPaddingLeft() - (a.getLeft() + a.getTotalPaddingLeft() + a.getPaint().measureText(a.getText().toString()));
    }

    static double luminance(int color) {
        // WCAG relative luminance. Red, green and blue are taken from bits 16–23, 8–15 and 0–7 in
        // turn, linearised as sRGB, then weighted. White gives 1.0 and black gives 0.
        double l = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = ((color >> (16 - 8 * i)) & 0xff) / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** The text's contrast ratio on its plain colour background. */
    static double contrast(TextView view) {
        double text = luminance(view.getCurrentTextColor());
        double background = luminance(((ColorDrawable) view.getBackground()).getColor());
        // The WCAG contrast ratio; white on black gives (1 + 0.05) / (0 + 0.05) = 21. The test
        // requires 4.5, the AA minimum for normal text.
        return (Math.max(text, background) + 0.05) / (Math.min(text, background) + 0.05);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn
    public void homeShowsFixAndOrderCardsAndReloadsToEmpty() throws Exception {
        HomeScreen home = home(RIDER, 12.97, 77.64);
        TextView title = home.findViewById(R.id.toolbar_title);
        assertEquals("12.97,77.64", title.getText().toString());
        RecyclerView list = home.findViewById(R.id.listview);
        // Four cards, one for each of the states the loop below visits.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Accept", ((Button) card(home, 101).findViewById(R.id.orderAction)).getText().toString());
        assertEquals("Item Details", ((TextView) card(home, 103).findViewById(R.id.orderDetailLabel)).getText().toString());
        // on every card (assigned, accepted, dispatched, arrived) the action label reads on its
        // state's colour, and the order number stands apart from "Order Time" even at the width
        // the texts alone need
        float space = home.getResources().getDisplayMetrics().density * 4;
        for (long id = 101; id <= 104; id++) {
            View card = card(home, id);
            assertTrue(contrast(card.findViewById(R.id.orderAction)) >= 4.5);
            View header = (View) card.findViewById(R.id.orderNoText).getParent();
            // UNSPECIFIED lets the header take only the width its texts need, the tightest case
            // for the gap.
            header.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            assertTrue(gap(card.findViewById(R.id.orderNoText), card.findViewById(R.id.order_time_label)) >= space);
        }
        // The alert sound loops while an assigned order is on the list.
        assertTrue(HomeScreen.mediaPlayer.isPlaying() && HomeScreen.mediaPlayer.isLooping());

        // every open order done at the stand-in: pull-to-refresh reloads an empty list
        synchronized (Host.backend) {
            for (RiderBackend.Order o : Host.backend.orders.values()) o.status = "delivered";
        }
        list.scrollToPosition(0);
        Host.settle();
        SwipeRefreshLayout pull = home.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 in ten steps of 60 px to y 610, far enough to start the
        // refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 10 + i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 610, 0));
        assertTrue(pull.isRefreshing());
        // Robolectric draws no frames, so the spinner's animation end, where the layout calls
        // its listener, is delivered here as a drawn frame would.
        View spinner = pull.getChildAt(pull.getChildAt(0) == list ? 1 : 0);
        // View.onAnimationEnd is not public, so it is reached by reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.noOrders).getVisibility());
        assertEquals("No orders right now. New orders will appear here.", ((TextView) home.findViewById(R.id.noOrder)).getText().toString());
        // With no orders left, the alert sound stops.
        assertFalse(HomeScreen.mediaPlayer.isPlaying());

        // the refresh button reloads too
        Host.backend.orders.get(101L).status = "assigned";
        home.findViewById(R.id.refresh_button).performClick();
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(HomeScreen.mediaPlayer.isPlaying());
    }

    @Test
    public void swipesTakeTheRiderOfflineAndOnline() {
        // Order 103 is marked delivered first; the refusal test below leaves it and gets a
        // dispatched-order refusal.
        Host.backend.orders.get(103L).status = "delivered";
        HomeScreen home = home(RIDER, 12.97, 77.64);
        Button onOff = home.findViewById(R.id.onOff);
        // A leftward swipe asks to go offline and a rightward one to go online. Both the backend
        // flag and the button art must follow.
        swipe(onOff, -300);
        assertTrue(Host.until(() -> !Host.backend.riders.get(RIDER).online && art(onOff) == R.drawable.offbutton));
        swipe(onOff, 300);
        assertTrue(Host.until(() -> Host.backend.riders.get(RIDER).online && art(onOff) == R.drawable.onbutton));
    }

    @Test
    public void refusedSwipeShowsTheReasonAndKeepsTheState() {
        HomeScreen home = home(RIDER, 12.97, 77.64);
        Button onOff = home.findViewById(R.id.onOff);
        swipe(onOff, -300);
        // The refusal arrives as a toast. The button art and the backend both stay online.
        assertTrue(Host.until(() -> "You have 1 dispatched order(s). Deliver them before going offline.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.drawable.onbutton, art(onOff));
        assertTrue(Host.backend.riders.get(RIDER).online);
    }

    @Test
    public void swipeAnsweredWithAnErrorStatusClosesTheDialogAndKeepsTheState() {
        HomeScreen home = home(RIDER, 12.97, 77.64);
        Button onOff = home.findViewById(R.id.onOff);
        // The offline request fails. The loading dialog must close and the button keep its online
        // art.
        Host.backend.failing = "/api/v2/riders/offline";
        swipe(onOff, -300);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> !loading.isShowing()));
        assertEquals(R.drawable.onbutton, art(onOff));

        // The rider is set offline directly in the backend; the refresh reads that status back
        // into the button before the online request is made to fail.
        Host.backend.riders.get(RIDER).online = false;
        home.findViewById(R.id.refresh_button).performClick();
        assertTrue(Host.until(() -> art(onOff) == R.drawable.offbutton));
        Host.backend.failing = "/api/v2/riders/online";
        swipe(onOff, 300);
        Dialog loadingAgain = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> !loadingAgain.isShowing()));
        assertEquals(R.drawable.offbutton, art(onOff));
        assertFalse(Host.backend.riders.get(RIDER).online);
    }

    @Test
    public void recreatedHomeScreenLeavesBroadcastsToTheNewOne() {
        Host.signIn(RIDER);
        ActivityController<HomeScreen> screen = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen old = screen.get();
        Host.settle();
        // recreate destroys the first screen and builds a new one in the same controller.
        screen.recreate();
        Host.settle();
        // LocalBroadcastManager.getInstance returns one manager per application, so a broadcast
        // sent through the old context still reaches the new screen's receivers.
        LocalBroadcastManager.getInstance(old).sendBroadcast(new Intent("Offline"));
        Host.settle();
        assertEquals(R.drawable.offbutton, art(screen.get().findViewById(R.id.onOff)));
        // The destroyed screen must no longer react: its button keeps the online art.
        assertEquals(R.drawable.onbutton, art(old.findViewById(R.id.onOff)));
    }

    @Test
    public void noConnectionDialogShowsUntilStatusAnswers() {
        HomeScreen home = home(RIDER, 12.97, 77.64);
        // With the backend down, the refresh raises a no-connection AlertDialog.
        Host.backend.down = true;
        home.findViewById(R.id.refresh_button).performClick();
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.backend.down = false;
        // Moves the clock past the screen's retry interval, so the next status poll runs and
        // closes the dialog.
        tick(5000);
        assertTrue(Host.until(() -> !dialog.isShowing()));
    }

    /** Taps the card's action button and confirms the question that follows. */
    static void act(HomeScreen home, long orderId) {
        card(home, orderId).findViewById(R.id.orderAction).performClick();
        // act suits the actions that ask a yes-or-no question. pin below covers the ones that ask
        // for a PIN first.
        confirm();
    }

    static void confirm() {
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    static void pin(HomeScreen home, long orderId, String pin) {
        card(home, orderId).findViewById(R.id.orderAction).performClick();
        // The PIN dialog is the latest one once the action button is tapped; the caller confirms
        // or checks the result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pinBox)).setText(pin);
        dialog.findViewById(R.id.submitPin).performClick();
    }

    static String action(HomeScreen home, long orderId) {
        return ((Button) card(home, orderId).findViewById(R.id.orderAction)).getText().toString();
    }

    @Test
    public void orderGoesThroughArrivedDispatchedAndDelivered() {
        HomeScreen home = home(RIDER, 12.9352, 77.6245); // at the vendor of order 102
        // Counts the Volley network threads alive before the status calls, for the check at the
        // end.
        long volley = volleyThreads();
        assertEquals("Arrived", action(home, 102));
        // A wrong vendor PIN gives a toast and leaves the dialog open, so the test dismisses it
        // before retrying.
        pin(home, 102, "1111");
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        pin(home, 102, "4321");
        confirm();
        // Waits for the backend record first, then settles so the card shows the next step's
        // label.
        assertTrue(Host.until(() -> "arrived".equals(Host.backend.orders.get(102L).status)));
        Host.settle();
        assertEquals("Dispatched", action(home, 102));

        act(home, 102);
        assertTrue(Host.until(() -> "dispatched".equals(Host.backend.orders.get(102L).status)));
        Host.settle();
        TextView address = card(home, 102).findViewById(R.id.customerAddress);
        assertEquals("17, 2nd Stage, BTM Layout, Bengaluru", address.getText().toString());
        // With nothing resolving the maps launcher intent, tapping the address gives a toast and
        // starts no activity.
        address.performClick(); // no maps app yet
        assertEquals("Google Maps is not available on this phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MAPS);
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = MAPS;
        maps.activityInfo.name = MAPS + ".MapsActivity";
        // Registers a launcher activity for the maps package, so a second tap on the address finds
        // it.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(launcher, maps);
        address.performClick();
        Intent navigate = shadowOf(home).getNextStartedActivity();
        // A navigation URI to the customer's coordinates, sent to the maps package.
        assertEquals("google.navigation:q=12.9166,77.6101", navigate.getDataString());
        assertEquals(MAPS, navigate.getComponent().getPackageName());

        // delivered from afar: customer PIN, a soft refusal, then Proceed forces it
        pin(home, 102, "8765");
        confirm();
        // The delivery from afar is first refused with a Proceed choice; the refusal's message
        // ends with the distance text.
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("Proceed")));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refusal).getMessage().toString().endsWith("km away from the customer's location."));
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> "delivered".equals(Host.backend.orders.get(102L).status)));
        assertTrue(Host.until(() -> ((RecyclerView) home.findViewById(R.id.listview)).getAdapter().getItemCount() == 3));
        // the four status calls share one request queue (a queue runs four network threads)
        assertTrue(volleyThreads() - volley <= 4);
    }

    static long volleyThreads() {
        // getAllStackTraces holds only live threads, so threads from queues already stopped are
        // not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void acceptWorksOnlineAndAHardRefusalOffersOnlyOk() {
        HomeScreen home = home(RIDER, 12.97, 77.64);
        act(home, 101);
        assertTrue(Host.until(() -> "accepted".equals(Host.backend.orders.get(101L).status)));
        // Accepting stops the alert sound.
        assertTrue(Host.until(() -> !HomeScreen.mediaPlayer.isPlaying()));

        // The order is reset to assigned with the rider offline, and the card reloads before the
        // second accept.
        Host.backend.orders.get(101L).status = "assigned";
        Host.backend.riders.get(RIDER).online = false;
        home.findViewById(R.id.refresh_button).performClick();
        assertTrue(Host.until(() -> action(home, 101).equals("Accept")));
        act(home, 101);
        assertTrue(Host.until(() -> "You are offline. Go online to accept orders.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ok", refusal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A hard refusal hides the negative button and leaves only Ok; the order stays assigned.
        assertEquals(View.GONE, refusal.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("assigned", Host.backend.orders.get(101L).status);
    }

    @Test
    public void returnRecordsTheChosenReason() {
        // The order must be dispatched before the returned button applies.
        Host.backend.orders.get(102L).status = "dispatched";
        HomeScreen home = home(RIDER, 12.97, 77.64); // away from the customer
        card(home, 102).findViewById(R.id.buttonReturned).performClick();
        // Waits for the reason dialog by looking for one of its check boxes.
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.checkBox2) != null));
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.buttonProceed).performClick();
        // Proceeding with no reason chosen gives a toast and records nothing.
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());
        reasons.findViewById(R.id.checkBox2).performClick();
        reasons.findViewById(R.id.buttonProceed).performClick();
        assertTrue(Host.until(() -> Host.backend.orders.get(102L).returned));
        assertEquals("Delivery Rejected - Incorrect Product", Host.backend.orders.get(102L).returned_reason);
        // A returned order keeps the chosen reason text and ends with status delivered.
        assertEquals("delivered", Host.backend.orders.get(102L).status);
    }

    @Test
    public void callsCustomerAndVendorOnceCallPermissionIsGranted() {
        HomeScreen home = home(RIDER, 12.97, 77.64);
        // With the call permission denied, a tap asks for it with request code 204. Robolectric
        // records the request as a started activity with that action.
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        card(home, 101).findViewById(R.id.callCustomer).performClick();
        assertEquals(204, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        card(home, 101).findViewById(R.id.callCustomer).performClick();
        // Once granted, the tap starts ACTION_CALL straight to the customer's number, and the
        // vendor button starts one to the vendor's number.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9900011001", call.getDataString());
        card(home, 101).findViewById(R.id.callVendor).performClick();
        assertEquals("tel:9845000101", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /**
     * Package name the address tap looks for; the test above registers a launcher activity under
     * it.
     */
    static final String MAPS = "com.google.android.apps.maps";
}
