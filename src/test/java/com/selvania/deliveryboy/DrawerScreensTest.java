/*
 * Robolectric tests that open the screens reached from the navigation drawer and check what they
 * show against the rider data held in Host.backend. Before each test, Host is started and the
 * seeded rider is signed in. Each screen is built through its full lifecycle by open. A test then
 * waits on Host.until or Host.ticking, or drains pending work with Host.settle, before it asserts.
 * Several tests change Host.backend first (a failing path, roster entries, a document version) so
 * that the screen's first request sees the change. Tests that change JVM-wide defaults restore
 * them in finally blocks.
 */
package com.selvania.deliveryboy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvania.deliveryboy.Activities.Assets;
import com.selvania.deliveryboy.Activities.BagLevelView;
import com.selvania.deliveryboy.Activities.DailySummary;
import com.selvania.deliveryboy.Activities.History;
import com.selvania.deliveryboy.Activities.HomeScreen;
import com.selvania.deliveryboy.Activities.InviteFriends;
import com.selvania.deliveryboy.Activities.Notification;
import com.selvania.deliveryboy.Activities.PaymentHistory;
import com.selvania.deliveryboy.Activities.PayoutPlanActivity;
import com.selvania.deliveryboy.Activities.ProfileScreen;
import com.selvania.deliveryboy.Activities.Roster;
import com.selvania.deliveryboy.Activities.SettingsActivity;
import com.selvania.deliveryboy.Activities.TrainingVideos;
import com.selvania.deliveryboy.Adapters.RosterShiftAdapter;
import com.selvania.deliveryboy.models.RosterModel;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.RiderBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer and the screens it opens, for the seeded active rider (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    /**
     * The seeded rider's phone number, used to sign in and as the key for Host.backend.riders and
     * for filtering roster and payout records.
     */
    static final String RIDER = "9876543210";
    /**
     * A roster row's date: weekday abbreviation, two-digit day, month abbreviation and year. The
     * locale is pinned to English so expected texts do not follow the default locale, which one
     * test below changes.
     */
    static final DateTimeFormatter ROSTER_DAY = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.ENGLISH);
    /**
     * The summary screen's date field: two-digit day, month and four-digit year joined by dashes.
     */
    static final DateTimeFormatter DATES = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);
    /**
     * The start of the roster header's week range; tests match it with startsWith because the
     * header holds more after it.
     */
    static final DateTimeFormatter SHORT_DAY = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH);

    /**
     * Runs before each test, so each test starts from a freshly started Host with RIDER signed in.
     */
    @Before
    public void setUp() {
        Host.start();
        Host.signIn(RIDER);
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible. The controller is
        // dropped here, so tests that need later lifecycle steps build their own controller.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static String text(Activity a, int id) {
        // The cast assumes the id names a TextView in this activity; a missing id fails with a
        // NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        // The same lookup within one row or dialog view, for list rows built with getView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** True once Picasso has put a loaded picture (not its placeholder) into the view. */
    static boolean loaded(ImageView v) {
        // Compares the drawable's simple class name. An empty view, or one holding a placeholder
        // or any other drawable, yields false.
        return v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void drawerItemsOpenTheirScreensWithLanguageLabels() {
        ProfileScreen host = open(ProfileScreen.class);
        DrawerLayout drawer = host.findViewById(R.id.drawer);
        // Opened without animation so the drawer's items are laid out at once.
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = host.findViewById(R.id.navigation_list);
        // labels[i] and screens[i] pair up by position and must follow the menu's order.
        String[] labels = {"Dashboard", "Bag Level View", "Invite Friends", "Payout Plan", "History", "Roster", "Notifications",
                "Payment History", "Daily Summary", "Assets", "Settings", "Training Videos"};
        Class<?>[] screens = {HomeScreen.class, BagLevelView.class, InviteFriends.class, PayoutPlanActivity.class, History.class,
                Roster.class, Notification.class, PaymentHistory.class, DailySummary.class, Assets.class, SettingsActivity.class, TrainingVideos.class};
        // Twelve entries, matching the two arrays, so the loop covers every item.
        assertEquals(12, menu.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            // getView with a null convertView inflates a fresh row, so the label is read from the
            // adapter itself, not from a recycled view.
            assertEquals(labels[i], text(menu.getAdapter().getView(i, null, menu), R.id.menu_text));
            shadowOf(menu).performItemClick(i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own click.
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        // The host closes itself after navigating from the drawer.
        assertTrue(host.isFinishing());

        // A second drawer screen: its header must show the rider's name and open the profile when
        // tapped.
        Assets other = open(Assets.class);
        ((DrawerLayout) other.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        assertEquals("Ravi Kumar", text(other, R.id.nav_driver_name));
        other.findViewById(R.id.nav_header).performClick();
        assertEquals(ProfileScreen.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileScreenShowsFieldsAndDocumentThumbnails() {
        ProfileScreen a = open(ProfileScreen.class);
        // Waits for the profile reply to fill the name before reading the other fields, which
        // arrive with it.
        assertTrue(Host.until(() -> text(a, R.id.name).equals("Ravi Kumar")));
        assertEquals(RIDER, text(a, R.id.phone_number));
        assertEquals("1994-03-12", text(a, R.id.dob));
        assertEquals("Bengaluru", text(a, R.id.city));
        assertEquals("9845012345", text(a, R.id.emergency_number));
        assertEquals("ravi.kumar@mail.example", text(a, R.id.email_id));
        assertTrue(text(a, R.id.address).startsWith("221, 5th Cross"));
        int[] thumbs = {R.id.rc_image, R.id.aadhar_image, R.id.dl_image, R.id.ad_image};
        // Waits on each thumbnail in turn, so a document picture that never loads fails the test
        // on its own id.
        for (int id : thumbs) {
            assertTrue(Host.ticking(() -> loaded(a.findViewById(id))));
        }
    }

    @Test
    public void profileScreenShowsDocumentWhoseAddressHasNoQuery() {
        // Setting the aadhar document's version to 0 before the screen opens; that thumbnail must
        // still reach a loaded picture.
        Host.backend.riders.get(RIDER).documents.get("aadhar_card").version = 0;
        ProfileScreen a = open(ProfileScreen.class);
        assertTrue(Host.ticking(() -> loaded(a.findViewById(R.id.aadhar_image))));
    }

    @Test
    public void inviteFriendsShowsReferralsAndShares() {
        InviteFriends a = open(InviteFriends.class);
        RiderBackend.Rider rider = Host.backend.riders.get(RIDER);
        // The code arrives asynchronously, so the test waits for it before checking the texts
        // built from it.
        assertTrue(Host.until(() -> text(a, R.id.referral_code).equals("RAVI1001")));
        assertTrue(text(a, R.id.referral_text).contains("RAVI1001"));
        // The count comes from the size of the rider's referral list; for example, three entries
        // give "3 Friends joined!".
        assertEquals(rider.referals.size() + " Friends joined!", text(a, R.id.friends_count));
        // The earned amount is the sum of every referal_amount; for example, entries of 50 and 100
        // give "150".
        assertEquals(String.valueOf(rider.referals.stream().mapToInt(f -> f.referal_amount).sum()), text(a, R.id.amount_earned));

        // The first share button wraps a plain-text SEND intent in a chooser and pins the inner
        // intent to one package.
        a.findViewById(R.id.invite_via_whatsapp).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("referral code RAVI1001"));

        // The more-options share leaves the inner intent without a package, so any app can take
        // it, and titles the chooser.
        a.findViewById(R.id.more_options).performClick();
        chooser = shadowOf(a).getNextStartedActivity();
        assertEquals("Invite Friends", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void inviteFriendsKeepsItsTextOnServerError() {
        // Requests to this path fail, so the referral reply never arrives.
        Host.backend.failing = "/api/v2/riders/referals";
        InviteFriends a = open(InviteFriends.class);
        // Captured before the reply would land, so the assertion after settle proves the error
        // left the text as it was.
        String code = text(a, R.id.referral_code);
        Host.settle();
        assertEquals(code, text(a, R.id.referral_code));
    }

    static boolean shows(View v) {
        // True only for VISIBLE; both INVISIBLE and GONE count as hidden.
        return v.getVisibility() == View.VISIBLE;
    }

    static int background(View v) {
        // Casts the background; a view without a plain colour background fails with
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    static int color(int id) {
        // Resolves a colour resource through the application, for comparison with a view's
        // background colour.
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void rosterShowsWeeksWithTodayHighlighted() {
        Roster a = open(Roster.class);
        ListView list = a.findViewById(R.id.roster_list);
        String today = LocalDate.now().format(ROSTER_DAY);
        // The adapter is set only when the week's reply arrives, so every later read waits for it.
        assertTrue(Host.until(() -> list.getAdapter() != null));
        // two shifts a day: one row per day, morning and evening
        assertEquals(7, list.getAdapter().getCount());
        // previousOrSame returns today itself on a Monday, so today always falls within the week
        // that starts on this date.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Today's row index; for example, a Wednesday gives 2 and a Sunday gives 6.
        int row = (int) ChronoUnit.DAYS.between(monday, LocalDate.now());
        View todayRow = list.getAdapter().getView(row, null, list);
        assertEquals(today, text(todayRow, R.id.date));
        // Only today's date cell takes the green background.
        assertEquals(color(R.color.greenColor), background(todayRow.findViewById(R.id.date)));
        // (row + 1) % 7 picks a row other than today's and wraps Sunday (6) to Monday (0). That
        // row keeps the border colour.
        assertEquals(color(R.color.colorBorder), background(list.getAdapter().getView((row + 1) % 7, null, list).findViewById(R.id.date)));
        // a week whose reply names no today: its rows show, none highlighted
        RosterModel morning = new RosterModel(), evening = new RosterModel();
        morning.setDate(today);
        morning.setInTime("09:00");
        evening.setStatus("weekly_off");
        // An adapter built directly from these two models, outside the screen's request. Its first
        // row must keep the border colour.
        View unmarked = new RosterShiftAdapter(new ArrayList<>(Arrays.asList(morning, evening))).getView(0, null, list);
        assertEquals(color(R.color.colorBorder), background(unmarked.findViewById(R.id.date)));

        // The previous button moves back one week. The header then starts with that week's Monday,
        // and the first row is dated on it.
        a.findViewById(R.id.previous).performClick();
        assertTrue(Host.until(() -> text(a, R.id.date).startsWith(monday.minusWeeks(1).format(SHORT_DAY))));
        assertEquals(monday.minusWeeks(1).format(ROSTER_DAY), text(list.getAdapter().getView(0, null, list), R.id.date));
        // The first next click returns to the current week and the second moves one week ahead, so
        // both directions are covered.
        a.findViewById(R.id.next).performClick();
        assertTrue(Host.until(() -> text(a, R.id.date).startsWith(monday.format(SHORT_DAY))));
        a.findViewById(R.id.next).performClick();
        assertTrue(Host.until(() -> text(a, R.id.date).startsWith(monday.plusWeeks(1).format(SHORT_DAY))));
        assertEquals(monday.plusWeeks(1).format(ROSTER_DAY), text(list.getAdapter().getView(0, null, list), R.id.date));
    }

    @Test
    public void rosterOnASundayShowsTheWeekItEnds() {
        // where weeks start on Sunday, with the zone moved on to the coming Sunday
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Days from today to the coming Sunday; for example, a Wednesday (3) gives 4 and a Sunday
        // gives 0.
        int days = DayOfWeek.SUNDAY.getValue() - today.getDayOfWeek().getValue();
        // Both defaults are saved because they are JVM-wide and would leak into later tests.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // The US locale starts weeks on Sunday.
            Locale.setDefault(Locale.US);
            // A zone offset of that many whole days puts local time on the coming Sunday. For
            // example, 4 days gives 345,600,000 ms; at most 6 days gives 518,400,000, which still
            // fits in an int.
            TimeZone.setDefault(new SimpleTimeZone(days * 24 * 3600 * 1000, "UTC"));
            Roster a = open(Roster.class);
            // The Monday that begins the week ending on that Sunday is days − 6 from today; for
            // example, a Wednesday with days = 4 gives the Monday two days back.
            String monday = today.plusDays(days - 6).format(SHORT_DAY);
            assertTrue(Host.until(() -> text(a, R.id.date).startsWith(monday)));
        } finally {
            // Restored even when an assertion fails, so later tests run with the original locale
            // and zone.
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rosterWeekWithAnEntryLackingItsStatusKeepsTheListInStep() {
        Roster a = open(Roster.class);
        ListView list = a.findViewById(R.id.roster_list);
        assertTrue(Host.until(() -> list.getAdapter() != null));
        // next week's first entry comes without its status
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Clears the status of the first of next week's entries for RIDER. get() throws if the
        // backend holds none for that Monday.
        Host.backend.roster.stream().filter(e -> e.rider.equals(RIDER) && e.date.equals(monday.plusWeeks(1)))
                .findFirst().get().status = null;
        a.findViewById(R.id.next).performClick();
        // Lets next week's reply arrive and be bound before the counts are compared.
        Host.settle();
        // The ListView's own count must match its adapter's, so the list was told of the new data
        // when it changed.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void rosterAndSummaryClosedWhileLoadingDropTheirRequestsAndDialogs() {
        ActivityController<Roster> roster;
        ActivityController<DailySummary> summary;
        // the stand-in answers nothing while the test holds it
        synchronized (Host.backend) {
            roster = Robolectric.buildActivity(Roster.class).setup();
            roster.pause().stop().destroy();
            // Destroying the screen must dismiss its loading dialog even though no reply came.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            summary = Robolectric.buildActivity(DailySummary.class).setup();
            summary.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // After the monitor is released, settle delivers the held replies to the destroyed
        // screens.
        Host.settle();
        // Neither reply may reach its screen: the roster keeps no adapter and the summary's order
        // count stays empty.
        assertNull(((ListView) roster.get().findViewById(R.id.roster_list)).getAdapter());
        assertEquals("", text(summary.get(), R.id.order_count));
    }

    @Test
    public void rosterOneShiftWeekUsesDayRowsAndEmptyWeekShowsMessage() {
        // this week with the evening shifts taken off: one row per day with its status
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Tracks which dates already have an entry kept.
        Set<LocalDate> kept = new HashSet<>();
        // From this Monday on, removeIf keeps the first entry met for each date and removes every
        // later entry of the same date, because Set.add returns false for a date already present.
        // Each day keeps one shift.
        Host.backend.roster.removeIf(e -> e.rider.equals(RIDER) && !e.date.isBefore(monday) && !kept.add(e.date));
        Roster a = open(Roster.class);
        ListView list = a.findViewById(R.id.roster_list);
        assertTrue(Host.until(() -> list.getAdapter() != null));
        assertEquals(7, list.getAdapter().getCount());
        int row = (int) ChronoUnit.DAYS.between(monday, LocalDate.now());
        View todayRow = list.getAdapter().getView(row, null, list);
        // A one-shift day row shows that shift's time range in its time cell.
        assertEquals("00:00-12:00", text(todayRow, R.id.time));
        assertEquals(color(R.color.greenColor), background(todayRow.findViewById(R.id.date)));

        // two weeks on nothing is published
        a.findViewById(R.id.next).performClick();
        a.findViewById(R.id.next).performClick();
        // An empty week shows the message view and hides the list entirely.
        assertTrue(Host.until(() -> shows(a.findViewById(R.id.noDecided))));
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Picks a day in the summary's date picker as the rider would. */
    static void pickDate(DailySummary a, LocalDate day) {
        // Tapping the date field opens a DatePickerDialog, which becomes the latest dialog.
        a.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so the month is reduced by one; for example, March (3) is
        // passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks posted by the confirm click, so the date field and the new request
        // start before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailySummaryForTodayAndAPickedDate() {
        DailySummary a = open(DailySummary.class);
        // The screen opens on today's date.
        assertEquals(LocalDate.now().format(DATES), text(a, R.id.date));
        assertTrue(Host.until(() -> text(a, R.id.schedule_start_time).equals("12:00 AM - 12:00 PM")));
        assertEquals("12:00 PM - 11:59 PM", text(a, R.id.schedule_end_time));

        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The payout record whose figures the picked day must show. get() throws if none exists
        // for yesterday.
        RiderBackend.PayoutRecord day = Host.backend.payouts.stream().filter(p -> p.rider.equals(RIDER) && p.date.equals(yesterday)).findFirst().get();
        pickDate(a, yesterday);
        assertEquals(yesterday.format(DATES), text(a, R.id.date));
        // Waits on the first time field, which changes only when yesterday's reply is bound; the
        // other fields are read after it.
        assertTrue(Host.until(() -> text(a, R.id.actual_start_time).equals("12:04 AM - 11:54 AM")));
        assertEquals("12:04 PM - 11:53 PM", text(a, R.id.actual_end_time));
        assertEquals("12:00 PM - 11:59 PM", text(a, R.id.schedule_end_time));
        assertEquals(String.valueOf(day.delivered_orders), text(a, R.id.order_count));
        assertEquals(day.total_km + " KM", text(a, R.id.distance_covered));
        assertEquals("23 Hrs.", text(a, R.id.roster_hours));
        assertEquals("23 Hrs.", text(a, R.id.online_hours));
        assertTrue(shows(a.findViewById(R.id.app_usage_layout)));
        assertTrue(text(a, R.id.app_usage).startsWith("9"));
        // The loader is hidden once the reply has been shown.
        assertEquals(View.GONE, a.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void dailySummaryClosesItsDialogOnServerError() {
        Host.backend.failing = "/api/v2/riders/summary";
        DailySummary a = open(DailySummary.class);
        Host.settle();
        // A failed summary request must still dismiss the loading dialog and hide the loader.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void dailySummaryDayOffShowsStatusInsteadOfTimes() {
        DailySummary a = open(DailySummary.class);
        // Waits for today's data first, so the picks below change an already filled screen.
        assertTrue(Host.until(() -> text(a, R.id.schedule_end_time).equals("12:00 PM - 11:59 PM")));
        // a day with no roster published hides the evening rows
        pickDate(a, LocalDate.now().plusDays(28));
        assertTrue(Host.until(() -> !shows(a.findViewById(R.id.schedule_end_time))));
        assertFalse(shows(a.findViewById(R.id.actual_end_time)));
        // the weekly off: two roster rows without times
        pickDate(a, LocalDate.now().plusDays(3));
        assertTrue(Host.until(() -> text(a, R.id.actual_start_time).equals("weekly_off")));
        assertTrue(shows(a.findViewById(R.id.schedule_end_time)) && shows(a.findViewById(R.id.actual_end_time)));
        assertEquals("No roster", text(a, R.id.schedule_start_time));
        assertEquals("weekly_off", text(a, R.id.schedule_end_time));
        assertEquals("weekly_off", text(a, R.id.actual_end_time));
    }

    @Test
    public void settingsLanguageSwitchSavesAndRelabels() {
        SettingsActivity a = open(SettingsActivity.class);
        assertEquals("Change Language", text(a, R.id.change_language_heading));
        // Opens the language dialog; choosing the second language and confirming sends the change.
        a.findViewById(R.id.change_language_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButtonHindi).performClick();
        dialog.findViewById(R.id.okButton).performClick();
        // The heading is relabelled only after the reply, so the test waits on it before checking
        // the backend, the toast and the toolbar.
        assertTrue(Host.until(() -> text(a, R.id.change_language_heading).equals("भाषा बदलें")));
        assertEquals("hindi", Host.backend.riders.get(RIDER).language);
        assertEquals("Language changed to Hindi", ShadowToast.getTextOfLatestToast());
        assertEquals("सेटिंग्स", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        // The language toggle is checked once the second language is active.
        assertTrue(((ToggleButton) a.findViewById(R.id.change_language_button)).isChecked());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsLanguageDialogClosesOnServerError() {
        Host.backend.failing = "/api/v2/riders/language";
        SettingsActivity a = open(SettingsActivity.class);
        a.findViewById(R.id.change_language_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButtonHindi).performClick();
        dialog.findViewById(R.id.okButton).performClick();
        // On a failed request the dialog still closes, and the backend keeps the previous
        // language.
        assertTrue(Host.until(() -> !dialog.isShowing()));
        assertEquals("english", Host.backend.riders.get(RIDER).language);
    }

    @Test
    public void settingsBatteryToggleFollowsSystemState() {
        // Keeps the controller so the test can pause and resume the same activity.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = c.get();
        ToggleButton battery = a.findViewById(R.id.batter_optimize_btn);
        // The app starts without the battery exemption, so the toggle is off.
        assertFalse(battery.isChecked());
        // A click opens the system screen for battery optimization settings. The toggle stays
        // unchecked because it follows the system state, not the click.
        battery.performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(battery.isChecked());
        // the rider exempts the app in the system settings and comes back
        shadowOf(a.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        // The toggle is re-read on resume, so a pause and resume picks up the new state.
        c.pause().resume();
        assertTrue(battery.isChecked());
        // Clicking while exempt leaves the toggle checked.
        battery.performClick();
        assertTrue(battery.isChecked());
        // and withdraws it again
        shadowOf(a.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(a.getPackageName(), false);
        c.pause().resume();
        assertFalse(battery.isChecked());
    }

    @Test
    public void settingsAutoStartRowOnlyOnXiaomi() {
        // Under Robolectric's default manufacturer value, the auto-start row is hidden.
        assertEquals(View.GONE, open(SettingsActivity.class).findViewById(R.id.auto_start_layout).getVisibility());
        String maker = Build.MANUFACTURER;
        // setStaticField replaces Build.MANUFACTURER for the whole JVM. The finally block below
        // puts back the saved value.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            SettingsActivity a = open(SettingsActivity.class);
            assertTrue(shows(a.findViewById(R.id.auto_start_layout)));
            a.findViewById(R.id.auto_start_btn).performClick();
            // The auto-start button raises an AlertDialog titled for that setting.
            assertEquals("Auto Start", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
