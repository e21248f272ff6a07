/*
 * Robolectric tests of the drawer's list screens (order history, notifications, assets and
 * training videos) and of the YouTube player screen. Each test starts Host and signs in RIDER in
 * setUp, opens a screen, and compares its adapter and rows with the records in Host.backend.
 * History and notifications show ten rows at first and ask for the next page when the last row is
 * selected. Setting Host.backend.failing to a path makes that path's requests fail. The static
 * helpers laidOut and pull drive views the way layout and touch would, and BackgroundJobsTest also
 * uses laidOut.
 */
package com.selvania.deliveryboy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.selvania.deliveryboy.Activities.Assets;
import com.selvania.deliveryboy.Activities.History;
import com.selvania.deliveryboy.Activities.Notification;
import com.selvania.deliveryboy.Activities.TrainingVideos;
import com.selvania.deliveryboy.Activities.YoutubeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import backend.RiderBackend;

import static com.selvania.deliveryboy.DrawerScreensTest.RIDER;
import static com.selvania.deliveryboy.DrawerScreensTest.background;
import static com.selvania.deliveryboy.DrawerScreensTest.color;
import static com.selvania.deliveryboy.DrawerScreensTest.loaded;
import static com.selvania.deliveryboy.DrawerScreensTest.open;
import static com.selvania.deliveryboy.DrawerScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's list screens: history, notifications, assets, bag, training videos (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class DrawerListsTest {

    @Before
    public void setUp() {
        Host.start();
        Host.signIn(RIDER);
    }

    /**
     * Measures and lays out the list at a fixed 480 by 2000 px so it creates row views that
     * getChildAt can return. Returns the same view so calls can be chained.
     */
    static RecyclerView laidOut(RecyclerView r) {
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 2000);
        return r;
    }

    /**
     * Identifies the drawable an ImageView shows by the resource id Robolectric recorded when
     * creating it.
     */
    static int resId(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void historyPagesDeliveredCancelledAndReturnedOrders() {
        ActivityController<History> screen = Robolectric.buildActivity(History.class).setup();
        ListView list = screen.get().findViewById(R.id.user_list);
        // done counts this rider's delivered and cancelled orders. The list must end with exactly
        // that many rows.
        long done = Host.backend.orders.values().stream().filter(o -> o.rider.equals(RIDER)
                && (o.status.equals("delivered") || o.status.equals("cancelled"))).count();
        // The first page holds 10 rows.
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 10));
        // paging goes on after the screen is stopped and comes back
        screen.pause().stop().restart().start().resume();
        // a page the server fails is asked for again at the next scroll
        Host.backend.failing = "/api/v2/riders/orders/history";
        // Selecting the last row, index 9, asks for the next page.
        list.setSelection(9);
        // A failed page shows the Please try again toast.
        assertTrue(Host.until(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast())));
        Host.backend.failing = null;
        // Moving off the last row and back asks again once the failure has been cleared.
        list.setSelection(8);
        list.setSelection(9);
        assertTrue(Host.until(() -> list.getAdapter().getCount() == done));
        for (int i = 0; i < done; i++) {
            View row = list.getAdapter().getView(i, null, list);
            RiderBackend.Order o = Host.backend.orders.get(Long.parseLong(text(row, R.id.orderNoText)));
            // Cancelled orders show the cancelled icon and all others the delivered icon. Returned
            // orders use the Offline color as the row background.
            assertEquals(o.status.equals("cancelled") ? R.drawable.cancelled : R.drawable.delivered, resId(row.findViewById(R.id.statusIcon)));
            assertEquals(color(o.returned ? R.color.Offline : R.color.backgroundColorPrimary), background(row.findViewById(R.id.linearlayout)));
        }
        // the short page was the last one
        list.setSelection((int) done - 1);
        // Selecting the last row after the short final page must not add rows.
        Host.settle();
        assertEquals(done, list.getAdapter().getCount());
    }

    @Test
    public void historyAsksForTheNextPageOnceWhileItLoads() {
        History a = Robolectric.buildActivity(History.class).setup().get();
        ListView list = a.findViewById(R.id.user_list);
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 10));
        list.setSelection(9);
        // Lays the list out again at its own size after the selection and before the small scrolls
        // below.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // the finger moves on at the end of the list before the page arrives
        list.scrollListBy(-5);
        list.scrollListBy(5);
        Host.settle();
        // one loading dialog (and request) for page 1 and one for page 2
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
    }

    @Test
    public void notificationsPageGreySeenAndMarkOpened() {
        Notification a = open(Notification.class);
        ListView list = a.findViewById(R.id.notification_list);
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 10));
        list.setSelection(9);
        // The second page brings the total to 14 rows.
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 14));
        // ARGB title color used for seen notifications.
        int grey = 0xFFD2D3D5;
        long seen = Host.backend.notifications.stream().filter(n -> n.rider.equals(RIDER) && n.seen).count();
        int greyRows = 0;
        for (int i = 0; i < 14; i++) {
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getCurrentTextColor() == grey) {
                greyRows++;
            }
        }
        // The number of grey-titled rows must match the number of this rider's seen notifications
        // in the backend.
        assertEquals(seen, greyRows);

        String opened = text(list.getAdapter().getView(0, null, list), R.id.description);
        // Clicking row 0 opens it. Its title must turn grey, and its id must be the first one sent
        // to the backend.
        shadowOf(list).performItemClick(0);
        assertTrue(Host.until(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getCurrentTextColor() == grey));
        long sent = Host.backend.seenNotifications.get(0);
        // The id sent must belong to the notification whose description row 0 showed.
        assertEquals(opened, Host.backend.notifications.stream().filter(n -> n.id == sent).findFirst().get().description);
    }

    @Test
    public void notificationOpenedFromPushIsMarkedSeen() {
        RiderBackend.Notification unseen = Host.backend.notifications.stream().filter(n -> n.rider.equals(RIDER) && !n.seen).findFirst().get();
        // The id goes in as a string extra, the form used when the activity is opened from a push.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), Notification.class).putExtra("id", String.valueOf(unseen.id));
        Notification a = Robolectric.buildActivity(Notification.class, push).setup().get();
        ListView list = a.findViewById(R.id.notification_list);
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 10));
        // Opening the screen with that id marks the backend record seen, and that id is the first
        // one sent.
        assertTrue(unseen.seen);
        assertEquals(unseen.id, (long) Host.backend.seenNotifications.get(0));
    }

    @Test
    public void assetsShowAsGridOfImages() {
        Assets a = open(Assets.class);
        GridView grid = a.findViewById(R.id.assets_grid);
        // There are four assets, and each grid cell's image must finish loading, checked through
        // Host.ticking.
        assertTrue(Host.until(() -> grid.getAdapter().getCount() == 4));
        for (int i = 0; i < 4; i++) {
            ImageView image = grid.getAdapter().getView(i, null, grid).findViewById(R.id.assets_image);
            assertTrue(Host.ticking(() -> loaded(image)));
        }
    }

    @Test
    public void trainingVideosListRefreshAndPlay() throws Exception {
        TrainingVideos a = open(TrainingVideos.class);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        int videos = Host.backend.videos.size();
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == videos));
        View row = laidOut(list).getChildAt(0);
        // The video with the smallest days_ago is expected in the first row.
        RiderBackend.Video newest = Host.backend.videos.stream().min((x, y) -> x.days_ago - y.days_ago).get();
        assertEquals(newest.title, text(row, R.id.title));
        assertEquals(Host.backend.channelTitle, text(row, R.id.channel_name));
        assertEquals(newest.description, text(row, R.id.description));
        assertTrue(Host.ticking(() -> loaded(laidOut(list).getChildAt(0).findViewById(R.id.image_thumbnail))));

        // Tapping a row starts the player activity with that video's id.
        row.findViewById(R.id.parent).performClick();
        assertEquals(newest.video_id, shadowOf(a).getNextStartedActivity().getStringExtra("video_id"));

        RiderBackend.Video added = new RiderBackend.Video();
        added.video_id = "rdr-new-99";
        added.title = "New this week";
        added.description = "Fresh";
        Host.backend.videos.add(added);
        // The added video keeps the default days_ago of 0, so after the pull it is expected in the
        // first row.
        pull(a.findViewById(R.id.swipe_refresh));
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == videos + 1));
        assertEquals("New this week", text(laidOut(list).getChildAt(0), R.id.title));
    }

    @Test
    public void trainingVideosRefreshWithoutListEmptiesTheView() throws Exception {
        TrainingVideos a = open(TrainingVideos.class);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertTrue(Host.until(() -> laidOut(list).getChildCount() == Host.backend.videos.size()));
        // With the search request failing, a refresh leaves the list with no child views.
        Host.backend.failing = "/yt/youtube/v3/search";
        pull(a.findViewById(R.id.swipe_refresh));
        Host.settle();
        assertEquals(0, list.getChildCount());
    }

    /**
     * A finger dragging the list down from its top edge and letting go. The layout calls its
     * listener when its spinner's view animation ends, which the framework reports while drawing;
     * Robolectric draws nothing, so the end is reported here as the framework would.
     */
    static void pull(ViewGroup refresh) throws Exception {
        // Every event shares the down time t, and each event time is offset by its y value.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves from y 30 to 980 in 50 px steps, far enough past the threshold to start a refresh.
        for (int y = 30; y <= 1000; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Runs one second of main-looper time so the work queued by the release can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // View.onAnimationEnd is protected, so it is reached by reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ImageView) { // the spinner
                animationEnd.invoke(refresh.getChildAt(i));
            }
        }
    }

    @Test
    public void youtubeActivityCuesItsVideo() {
        YoutubeActivity a = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        YouTubePlayerView player = a.findViewById(R.id.youtube_view);
        // The activity cues a fixed video id, and the player must report that id once it is cued.
        assertTrue(Host.until(() -> "fhWaJi1Hsfo".equals(player.getCuedVideoId())));
    }
}
