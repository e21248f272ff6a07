/*
 * Robolectric tests of the rider payout screens: PaymentHistory, whose spinner switches its tabs
 * between salary and fuel mode, PerPacketPayout with day and week tabs, and PayoutPlanActivity
 * with its slab cards. Each test builds a screen for the rider that setUp signs in and waits for
 * its fragments to fill their TextViews. It then compares the shown text with figures recomputed
 * here from Host.backend's payout records through sum, salaryTotal or perPacketTotal, formatted by
 * rupees and period. Tests that need empty, failing or locale-dependent cases change
 * Host.backend's lists or flags before the screen loads. PaymentHistory.isFuel is static and is
 * reset in setUp, and the backend's down flag is reset in tearDown, so neither carries over from
 * one test to the next.
 */
package com.selvania.deliveryboy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.selvania.deliveryboy.Activities.PaymentHistory;
import com.selvania.deliveryboy.Activities.PayoutPlanActivity;
import com.selvania.deliveryboy.Activities.PerPacketPayout;
import com.selvania.deliveryboy.Fragments.Last10DaysFragment;
import com.selvania.deliveryboy.Fragments.WeeklyPayout;
import com.selvania.deliveryboy.Fragments.YesterdayFragment;
import com.selvania.deliveryboy.Fragments.YesterdayPayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import backend.RiderBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayoutsTest {
    /**
     * The signed-in rider; sum counts only this rider's records, so other riders' rows in
     * Host.backend never change the expected totals.
     */
    static final String RIDER = "9876543210";
    /**
     * Label format for a single day, also used by period for the end of a range.
     */
    static final DateTimeFormatter SHOWN_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Captured once when the class loads; every expected date in these tests is derived from it.
     */
    static final LocalDate TODAY = LocalDate.now();

    @Before
    public void setUp() {
        Host.start();
        Host.signIn(RIDER);
        // The flag is static on PaymentHistory, so without this reset a Fuel selection made in one
        // test would change the tab titles and totals of the next.
        PaymentHistory.isFuel = false;
    }

    @After
    public void tearDown() {
        // Reset even when a test fails before its own finally block runs, because the backend
        // object is shared by later tests.
        Host.backend.down = false;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tab strip's indicator is drawn
    public void spinnerSwitchesTabTitlesKeepingTheOpenTab() {
        // setup() runs create, start and resume, so the pager and its fragments exist before the
        // views are looked up.
        PaymentHistory screen = Robolectric.buildActivity(PaymentHistory.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // The test takes child 0 of the tab layout as the strip whose children are the title
        // views; titles casts each child to TextView.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.payment_tabs)).getChildAt(0);
        assertEquals("Yesterday Monthly", titles(strip));
        ((TextView) strip.getChildAt(1)).performClick();
        // Clicking the second title opens page 1, the right-hand tab.
        assertEquals(1, pager.getCurrentItem());

        ((Spinner) screen.findViewById(R.id.payment_options)).setSelection(1);
        // Lets the work posted by the selection run before the titles are read.
        Host.settle();
        assertTrue(PaymentHistory.isFuel);
        assertEquals("Yesterday 10 Days", titles(strip));
        // The spinner renames the tabs but leaves page 1 open.
        assertEquals(1, pager.getCurrentItem());
        // the indicator is drawn under the open (right) tab
        int width = strip.getWidth(), bottom = strip.getHeight() - 1;
        // One bitmap the size of the whole strip; bottom is its last pixel row, where the
        // indicator is expected to be drawn.
        Bitmap drawn = Bitmap.createBitmap(width, bottom + 1, Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(drawn));
        int indicator = screen.getResources().getColor(R.color.buttonPrimary);
        // With two equal tabs, width * 3 / 4 lies in the middle of the right tab and width / 4 in
        // the left one. For a 400 px strip that means x = 300 (indicator colour expected) and x =
        // 100 (not expected).
        assertEquals(indicator, drawn.getPixel(width * 3 / 4, bottom));
        assertNotEquals(indicator, drawn.getPixel(width / 4, bottom));
    }

    @Test
    public void yesterdayTabShowsTheDaysSalaryAndStepsDays() {
        PaymentHistory screen = Robolectric.buildActivity(PaymentHistory.class).setup().get();
        View tab = view(screen, YesterdayFragment.class);
        LocalDate yesterday = TODAY.minusDays(1);
        // The total stays empty until the first answer has been shown, so this wait keeps the
        // comparisons below from racing the load.
        Host.until(() -> !text(tab, R.id.total_payout).isEmpty());
        // In salary mode the day total is salaryTotal over the single day, with from and to both
        // yesterday.
        assertDay(tab, yesterday, salaryTotal(sum(yesterday, yesterday)));
        assertEquals(rupees(sum(yesterday, yesterday).salary), text(tab, R.id.salary));

        // Each previous or next click moves the tab by one day, and click settles the looper
        // before the check.
        click(tab, R.id.previous);
        assertDay(tab, yesterday.minusDays(1), salaryTotal(sum(yesterday.minusDays(1), yesterday.minusDays(1))));
        click(tab, R.id.next);
        // Two steps forward from the day before yesterday land on today.
        click(tab, R.id.next);
        assertDay(tab, TODAY, salaryTotal(sum(TODAY, TODAY)));
        click(tab, R.id.next); // today is the last day
        // The extra step is ignored, so the label still shows today.
        assertEquals(TODAY.format(SHOWN_DAY), text(tab, R.id.date));
    }

    @Test
    public void monthlyTabShowsTheMonthsSalaryPeriodAndReleaseDateAndStepsMonths() {
        PaymentHistory screen = Robolectric.buildActivity(PaymentHistory.class).setup().get();
        // In salary mode the second, Monthly tab is hosted by Last10DaysFragment.
        View tab = view(screen, Last10DaysFragment.class);
        // The month the tab opens on runs from its first day to its last.
        LocalDate from = TODAY.withDayOfMonth(1), to = TODAY.with(TemporalAdjusters.lastDayOfMonth());
        Host.until(() -> !text(tab, R.id.date).isEmpty());
        assertEquals(period(from, to), text(tab, R.id.date));
        // The release line is five days after the month's last day; a month ending on the 30th
        // expects the 5th of the following month.
        assertEquals(released(to.plusDays(5)), text(tab, R.id.next_released));
        assertEquals(rupees(salaryTotal(sum(from, to))), text(tab, R.id.total_payout));

        click(tab, R.id.previous);
        LocalDate before = from.minusMonths(1);
        // Stepping back shows the whole previous month, ending the day before from.
        assertEquals(period(before, from.minusDays(1)), text(tab, R.id.date));
        assertEquals(rupees(salaryTotal(sum(before, from.minusDays(1)))), text(tab, R.id.total_payout));
        click(tab, R.id.next);
        assertEquals(period(from, to), text(tab, R.id.date));
    }

    @Test
    public void tenDaysTabShowsTheFuelWindowAndStepsWindows() {
        // Fuel mode turns this same fragment into a 10-day window view.
        PaymentHistory screen = fuelMode();
        View tab = view(screen, Last10DaysFragment.class);
        // For example, today being the 15th gives the window from the 11th to the 20th.
        LocalDate[] window = window(TODAY);
        // Waits for the label of the expected window itself, so the assertions run only once that
        // window's answer is shown.
        Host.until(() -> text(tab, R.id.date).equals(period(window[0], window[1])));
        assertWindow(tab, window);

        click(tab, R.id.previous);
        // The window before starts at the day before window[0]. From a 1-10 window this is
        // window(last day of the previous month), which gives the 21st to the end of that month.
        LocalDate[] before = window(window[0].minusDays(1));
        assertWindow(tab, before);
        click(tab, R.id.next);
        assertWindow(tab, window);
    }

    @Test
    public void perPacketPayoutStepsDaysAndWeeks() {
        PerPacketPayout screen = Robolectric.buildActivity(PerPacketPayout.class).setup().get();
        // The day tab of the per-packet screen.
        View day = view(screen, YesterdayPayout.class);
        LocalDate yesterday = TODAY.minusDays(1);
        Host.until(() -> !text(day, R.id.total_payout).isEmpty());
        assertEquals(yesterday.format(SHOWN_DAY), text(day, R.id.date));
        // Per-packet totals subtract commission and fold in the fuel figures, unlike salaryTotal.
        assertEquals(rupees(perPacketTotal(sum(yesterday, yesterday))), text(day, R.id.total_payout));
        click(day, R.id.previous);
        LocalDate dayBefore = yesterday.minusDays(1);
        assertEquals(rupees(perPacketTotal(sum(dayBefore, dayBefore))), text(day, R.id.total_payout));
        // One step forward from the day before yesterday returns to yesterday; the second step
        // below is then ignored.
        click(day, R.id.next);
        click(day, R.id.next); // yesterday is the last day
        assertEquals(yesterday.format(SHOWN_DAY), text(day, R.id.date));
        assertEquals(rupees(perPacketTotal(sum(yesterday, yesterday))), text(day, R.id.total_payout));

        View week = view(screen, WeeklyPayout.class);
        // Monday of the current week, and today itself when today is a Monday.
        LocalDate monday = TODAY.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        Host.until(() -> text(week, R.id.date).equals(period(monday, monday.plusDays(6))));
        // The previous week has ended, so it shows a release line that the check below expects.
        click(week, R.id.previous);
        LocalDate lastMonday = monday.minusWeeks(1);
        assertEquals(period(lastMonday, lastMonday.plusDays(6)), text(week, R.id.date));
        assertEquals(rupees(perPacketTotal(sum(lastMonday, lastMonday.plusDays(6)))), text(week, R.id.total_payout));
        assertEquals(View.VISIBLE, week.findViewById(R.id.next_released_layout).getVisibility());
        // The release date is nine days after the week's Monday, which is the Wednesday after the
        // Sunday that ends the week.
        assertEquals(released(lastMonday.plusDays(9)), text(week, R.id.next_released));
        click(week, R.id.next);
        assertEquals(period(monday, monday.plusDays(6)), text(week, R.id.date));
    }

    @Test
    public void payoutPlanShowsThePlanAndItsSlabCards() {
        // The expected values come from the plan that the backend holds under the rider's plan
        // key.
        RiderBackend.Plan plan = Host.backend.plans.get(Host.backend.riders.get(RIDER).plan);
        PayoutPlanActivity screen = Robolectric.buildActivity(PayoutPlanActivity.class).setup().get();
        Host.until(() -> !((TextView) screen.findViewById(R.id.plan_name)).getText().toString().isEmpty());
        assertEquals(plan.plan_name, ((TextView) screen.findViewById(R.id.plan_name)).getText().toString());
        assertEquals(plan.plan_type, ((TextView) screen.findViewById(R.id.plan_type)).getText().toString());
        // Only the first slab of each list is compared row by row.
        RiderBackend.Slab order = plan.payout_plans.get(0), fuel = plan.fuel_plans.get(0), incentive = plan.incentive_plans.get(0);
        RiderBackend.CommissionSlab commission = plan.comission_plans.get(0);
        // row joins a slab's price text and range text with "|". For an order slab, unit price 10
        // and range 1 to 20 would read "Rs.10/ Order|1 - 20 Orders".
        assertEquals("Rs." + order.unit_price + "/ Order|" + order.slab_start + " - " + order.slab_end + " Orders",
                row(screen, R.id.payout_plan_list, 0));
        assertEquals("Rs." + fuel.slab_price + "/ KM|" + fuel.slab_start + " - " + fuel.slab_end + " KM", row(screen, R.id.fuel_plan_list, 0));
        assertEquals("Rs." + incentive.slab_price + "|" + incentive.slab_start + " - " + incentive.slab_end + " Orders",
                row(screen, R.id.incentive_plan_list, 0));
        // Commission rows show a percentage and a rupee range taken from start_slab and end_slab.
        assertEquals(commission.value + "%|Rs." + commission.start_slab + " - " + commission.end_slab, row(screen, R.id.commission_list, 0));
        // The list holds one row per payout slab.
        assertEquals(plan.payout_plans.size(), ((ListView) screen.findViewById(R.id.payout_plan_list)).getAdapter().getCount());
        // Each of the four cards is visible because every slab list in the plan is non-empty here;
        // planCardWithoutSlabsIsHidden covers the empty case.
        for (int card : new int[]{R.id.order_card, R.id.fuel_card, R.id.incentive_card, R.id.commission_card}) {
            assertEquals(View.VISIBLE, screen.findViewById(card).getVisibility());
        }
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void yesterdayTabInFuelModeTotalsFuelAndShowsNoDataForAnEmptyDay() {
        PaymentHistory screen = fuelMode();
        View tab = view(screen, YesterdayFragment.class);
        LocalDate yesterday = TODAY.minusDays(1);
        Host.until(() -> !text(tab, R.id.total_payout).isEmpty());
        RiderBackend.PayoutRecord s = sum(yesterday, yesterday);
        // The fuel-mode day total is fuel + fuel_adjustment + commission + incentive -
        // fuel_deduction. Commission is added here, while perPacketTotal subtracts it.
        assertEquals(rupees(s.fuel + s.fuel_adjustment + s.comission + s.incentive - s.fuel_deduction), text(tab, R.id.total_payout));

        // Records are removed after the first load, so only the step back meets a day with no
        // payout. The filter matches the date for every rider.
        Host.backend.payouts.removeIf(p -> p.date.equals(yesterday.minusDays(1)));
        click(tab, R.id.previous);
        // A day with no data shows the no-data view and hides the fuel figures.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.fuel_layout).getVisibility());
    }

    @Test
    public void yesterdayTabInfoIconsExplainTheFigures() {
        PaymentHistory screen = Robolectric.buildActivity(PaymentHistory.class).setup().get();
        View tab = view(screen, YesterdayFragment.class);
        // Each info icon opens a dialog; dialogMessage reads the message of the latest one shown.
        tab.findViewById(R.id.info_icon).performClick();
        assertEquals(screen.getString(R.string.adjustment_info), dialogMessage());
        tab.findViewById(R.id.deduction_info_icon).performClick();
        assertEquals(screen.getString(R.string.deduction_info), dialogMessage());
        ((Spinner) screen.findViewById(R.id.payment_options)).setSelection(1);
        // view() settles first, so the Fuel selection has taken effect when the fragment is looked
        // up and its incentive icon is clicked.
        view(screen, YesterdayFragment.class).findViewById(R.id.incentive_info_icon).performClick();
        assertEquals(screen.getString(R.string.incentive_info), dialogMessage());
    }

    @Test
    public void planCardWithoutSlabsIsHidden() {
        // The incentive slabs are cleared before the screen is built, so its answer carries an
        // empty incentive list.
        Host.backend.plans.get(Host.backend.riders.get(RIDER).plan).incentive_plans.clear();
        PayoutPlanActivity plan = Robolectric.buildActivity(PayoutPlanActivity.class).setup().get();
        Host.until(() -> !((TextView) plan.findViewById(R.id.plan_name)).getText().toString().isEmpty());
        assertEquals(View.GONE, plan.findViewById(R.id.incentive_card).getVisibility());
        // Only the card with no slabs hides; the others still show.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.order_card).getVisibility());
    }

    @Test
    public void dayOrWeekWithoutPayoutClearsTheFigures() {
        // Monday of the previous week.
        LocalDate lastMonday = TODAY.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(1);
        // Because && binds tighter than ||, this removes every record dated from lastMonday up to
        // but not including the following Monday, and also every record dated two days ago.
        Host.backend.payouts.removeIf(p -> !p.date.isBefore(lastMonday) && p.date.isBefore(lastMonday.plusWeeks(1))
                || p.date.equals(TODAY.minusDays(2)));
        PerPacketPayout screen = Robolectric.buildActivity(PerPacketPayout.class).setup().get();
        View day = view(screen, YesterdayPayout.class);
        Host.until(() -> !text(day, R.id.total_payout).isEmpty());
        click(day, R.id.previous); // answered 404
        assertEquals(TODAY.minusDays(2).format(SHOWN_DAY), text(day, R.id.date));
        // The step moves the date label but leaves the total empty, not showing the previous day's
        // figure.
        assertEquals("", text(day, R.id.total_payout));

        View week = view(screen, WeeklyPayout.class);
        // The current week loads first, so the step back starts from a shown week.
        Host.until(() -> !text(week, R.id.total_payout).isEmpty());
        click(week, R.id.previous);
        assertEquals(period(lastMonday, lastMonday.plusDays(6)), text(week, R.id.date));
        assertEquals("", text(week, R.id.total_payout));
        assertEquals("", text(week, R.id.salary));
    }

    /**
     * In the German locale a plain format would print fractions with a comma; each screen must
     * still show exactly what rupees builds with English symbols.
     */
    @Test
    public void payoutsWithFractionsShowInACommaDecimalLocale() {
        LocalDate yesterday = TODAY.minusDays(1), monday = TODAY.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate from = TODAY.withDayOfMonth(1), to = TODAY.with(TemporalAdjusters.lastDayOfMonth());
        // a fraction in every period: yesterday's commission is 76.5, today's adjustment 0.5
        Host.backend.payouts.stream().filter(p -> p.rider.equals(RIDER) && p.date.equals(TODAY)).forEach(p -> p.adjustment = 0.5);
        Locale locale = Locale.getDefault();
        // Set before the activities are built, so all their formatting runs under the German
        // default.
        Locale.setDefault(Locale.GERMANY);
        try {
            PaymentHistory history = Robolectric.buildActivity(PaymentHistory.class).setup().get();
            View tab = view(history, YesterdayFragment.class), month = view(history, Last10DaysFragment.class);
            // Both tabs are loaded before either total is compared.
            Host.until(() -> !text(tab, R.id.total_payout).isEmpty() && !text(month, R.id.total_payout).isEmpty());
            assertEquals(rupees(salaryTotal(sum(yesterday, yesterday))), text(tab, R.id.total_payout));
            assertEquals(rupees(salaryTotal(sum(from, to))), text(month, R.id.total_payout));

            PerPacketPayout perPacket = Robolectric.buildActivity(PerPacketPayout.class).setup().get();
            View day = view(perPacket, YesterdayPayout.class), week = view(perPacket, WeeklyPayout.class);
            Host.until(() -> !text(day, R.id.total_payout).isEmpty() && !text(week, R.id.total_payout).isEmpty());
            assertEquals(rupees(perPacketTotal(sum(yesterday, yesterday))), text(day, R.id.total_payout));
            assertEquals(rupees(perPacketTotal(sum(monday, monday.plusDays(6)))), text(week, R.id.total_payout));
        } finally {
            // Restores the JVM-wide default so later tests do not format under the German locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void payoutTabsWithoutAnAnswerStopLoadingAndIgnoreStepping() {
        // With down set the backend gives no answer, so the screens have nothing to show or step
        // through.
        Host.backend.down = true;
        try {
            PaymentHistory history = Robolectric.buildActivity(PaymentHistory.class).setup().get();
            View tab = view(history, YesterdayFragment.class), month = view(history, Last10DaysFragment.class);
            // The assertion fails if the loader is still visible when Host.until stops waiting.
            assertTrue(Host.until(() -> tab.findViewById(R.id.loader).getVisibility() == View.GONE));
            assertEquals(View.GONE, tab.findViewById(R.id.salary_layout).getVisibility());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.no_data).getVisibility());
            assertTrue(Host.until(() -> month.findViewById(R.id.loader).getVisibility() == View.GONE));
            // Previous and next change nothing without an answer, so the date label stays empty.
            click(month, R.id.previous);
            click(month, R.id.next);
            assertEquals("", text(month, R.id.date));

            // The week tab is checked the same way on a freshly built PerPacketPayout.
            View week = view(Robolectric.buildActivity(PerPacketPayout.class).setup().get(), WeeklyPayout.class);
            click(week, R.id.previous);
            click(week, R.id.next);
            assertEquals("", text(week, R.id.date));
        } finally {
            // Also reset in tearDown, so a failure inside this block cannot leave the flag set.
            Host.backend.down = false;
        }
    }

    @Test
    public void closedPayoutScreensNoLongerAnswerTheirNoConnectionBroadcast() {
        // Each action is paired by index with the screen class in screens.
        String[] actions = {"noInternetConnectionPaymentHistory", "perPayoutNoInternetConnection"};
        Class<?>[] screens = {PaymentHistory.class, PerPacketPayout.class};
        Host.backend.down = true; // no status reply to hide the dialog again
        // a fresh manager, without the receivers of screens that earlier tests left open
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        for (int i = 0; i < 2; i++) {
            // The activity is destroyed before the broadcast, so any receiver it registered while
            // alive should be gone by then.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().pause().stop().destroy().get();
            LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(actions[i]));
            Host.settle();
            // No dialog is showing, which means no destroyed screen reacted to its action.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** PaymentHistory with Fuel chosen on its spinner. */
    static PaymentHistory fuelMode() {
        // The spinner's item 1 is Fuel; settling lets the mode switch finish before the screen is
        // returned.
        PaymentHistory screen = Robolectric.buildActivity(PaymentHistory.class).setup().get();
        ((Spinner) screen.findViewById(R.id.payment_options)).setSelection(1);
        Host.settle();
        return screen;
    }

    /** The rider's payout records from..to added up, as the stand-in answers them. */
    static RiderBackend.PayoutRecord sum(LocalDate from, LocalDate to) {
        // The new record starts at zero, and days_ago is reused as a count of matching records.
        // Two records in the range leave days_ago at 2.
        RiderBackend.PayoutRecord s = new RiderBackend.PayoutRecord();
        for (RiderBackend.PayoutRecord p : Host.backend.payouts) {
            // Both ends are inclusive, and records of other riders are skipped.
            if (!p.rider.equals(RIDER) || p.date.isBefore(from) || p.date.isAfter(to)) continue;
            s.days_ago++;
            s.delivered_orders += p.delivered_orders;
            s.fuel_adjustment += p.fuel_adjustment;
            s.fuel_deduction += p.fuel_deduction;
            s.deduction += p.deduction;
            s.fuel += p.fuel;
            s.incentive += p.incentive;
            s.comission += p.comission;
            s.fine += p.fine;
            s.adjustment += p.adjustment;
            s.salary += p.salary;
        }
        return s;
    }

    /** YesterdayFragment and Last10DaysFragment in salary mode. */
    static double salaryTotal(RiderBackend.PayoutRecord s) {
        // Example: salary 500, commission 76.5, fine 20, adjustment 0 and deduction 10 give 500 +
        // 76.5 - 20 + 0 - 10 = 546.5.
        return s.salary + s.comission - s.fine + s.adjustment - s.deduction;
    }

    /** YesterdayPayout and WeeklyPayout: commission is taken off, fuel figures folded in. */
    static double perPacketTotal(RiderBackend.PayoutRecord s) {
        // With the same figures plus incentive 30, fuel_adjustment 5, fuel_deduction 2 and fuel
        // 40: 500 - 76.5 + 30 - 20 + (0 + 5) - (10 + 2) + 40 = 466.5.
        return s.salary - s.comission + s.incentive - s.fine + (s.adjustment + s.fuel_adjustment) - (s.deduction + s.fuel_deduction) + s.fuel;
    }

    static String rupees(double value) {
        // The value is formatted with English symbols and at most two fraction digits, then passed
        // back through Double, so the text has Double.toString's form after the rupee sign and a
        // space. For example 546.5 gives "546.5", 500 gives "500.0" and 12.346 gives "12.35".
        return "\u20B9 " + Double.valueOf(new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value));
    }

    /** The stand-in's 10-day windows: 1-10, 11-20, 21-end of month. */
    static LocalDate[] window(LocalDate day) {
        int d = day.getDayOfMonth();
        // The window starts on the 1st, 11th or 21st. Day 10 gives 1-10, day 11 gives 11-20, and
        // day 25 of a 30-day month gives 21-30.
        LocalDate from = day.withDayOfMonth(d <= 10 ? 1 : d <= 20 ? 11 : 21);
        // The first two windows are always ten days long; the third runs to the month's last day,
        // so it can cover 8 to 11 days.
        return new LocalDate[]{from, d <= 20 ? from.plusDays(9) : day.with(TemporalAdjusters.lastDayOfMonth())};
    }

    /** The stand-in's meta.message "Next payout on yyyy-MM-dd" as the screens rewrite it. */
    static String released(LocalDate day) {
        // The day has no leading zero and the month is written out in full in English, whatever
        // the default locale.
        return "Next payout on " + day.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH));
    }

    static String period(LocalDate from, LocalDate to) {
        // The start omits the year, so "dd-MM to dd-MM-yyyy" shows only the end date's year.
        return from.format(DateTimeFormatter.ofPattern("dd-MM")) + " to " + to.format(SHOWN_DAY);
    }

    static void assertDay(View tab, LocalDate day, double total) {
        // Checks the date label and then the formatted total on a single-day tab.
        assertEquals(day.format(SHOWN_DAY), text(tab, R.id.date));
        assertEquals(rupees(total), text(tab, R.id.total_payout));
    }

    static void assertWindow(View tab, LocalDate[] window) {
        assertEquals(period(window[0], window[1]), text(tab, R.id.date));
        RiderBackend.PayoutRecord s = sum(window[0], window[1]);
        // Windows are checked only in fuel mode, so the fuel-mode total is used here.
        assertEquals(rupees(s.fuel + s.comission + s.fuel_adjustment + s.incentive - s.fuel_deduction), text(tab, R.id.total_payout));
    }

    static View view(AppCompatActivity screen, Class<? extends Fragment> type) {
        // Settles first, so pending fragment transactions and answers are applied before the
        // fragments are listed.
        Host.settle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type wins; its view is returned even if it is null.
            if (type.isInstance(f)) return f.getView();
        }
        // Fails the test and names the fragment type that was not found.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void click(View tab, int id) {
        tab.findViewById(id).performClick();
        // Lets the click's request and the resulting view updates run before the caller asserts.
        Host.settle();
    }

    static String text(View root, int id) {
        CharSequence text = ((TextView) root.findViewById(id)).getText();
        // Null text becomes "", so the empty checks work on views that have never been set.
        return text == null ? "" : text.toString();
    }

    static String titles(ViewGroup strip) {
        StringBuilder b = new StringBuilder();
        // Titles are joined by single spaces, giving for example "Yesterday Monthly".
        for (int i = 0; i < strip.getChildCount(); i++) b.append(i == 0 ? "" : " ").append(((TextView) strip.getChildAt(i)).getText());
        return b.toString();
    }

    static String row(AppCompatActivity screen, int list, int position) {
        ListView listView = screen.findViewById(list);
        // The row is built straight from the adapter with no recycled view, so it does not depend
        // on the ListView having laid out any rows.
        View row = listView.getAdapter().getView(position, null, listView);
        return text(row, R.id.slab_price) + "|" + text(row, R.id.slab_range);
    }

    static String dialogMessage() {
        // android.R.id.message is the platform's message view in AlertDialog layouts.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
