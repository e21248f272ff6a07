/*
 * Drives the SKU delivery of order 103 and the UPI payment flow end to end under Robolectric. A
 * home screen is opened for RIDER at fixed coordinates, and the card opens SkuOrdersActivity. A
 * swipe on submit then opens SkuOrderSummaryActivity, and each screen is built from the intent the
 * previous one started. Quantities change through clicks on the stepper buttons of RecyclerView
 * rows, and results are checked both on screen texts and toasts and in Host.backend's in-memory
 * orders and upiPayments. Payments go through Upi_Payment, decided either by the static
 * EposService.approved flag or by a Messenger that terminal() registers for the EPOS bind intent.
 * Both that flag and the backend's down flag outlive a single test, so tearDown clears them after
 * each one.
 */
package com.selvania.deliveryboy;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pinelabs.epos.EposService;
import com.selvania.deliveryboy.Activities.HomeScreen;
import com.selvania.deliveryboy.Activities.SkuOrderSummaryActivity;
import com.selvania.deliveryboy.Activities.SkuOrdersActivity;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Services.Upi_Payment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.RiderBackend;

import static com.selvania.deliveryboy.HomeOrdersTest.RIDER;
import static com.selvania.deliveryboy.HomeOrdersTest.act;
import static com.selvania.deliveryboy.HomeOrdersTest.card;
import static com.selvania.deliveryboy.HomeOrdersTest.home;
import static com.selvania.deliveryboy.HomeOrdersTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkuPaymentTest {

    @Before
    public void setUp() {
        // Uses the same start routine as HomeOrdersTest, whose home, card, act and swipe helpers
        // this class also relies on.
        HomeOrdersTest.start();
    }

    @After
    public void tearDown() {
        EposService.approved = false;
        Host.backend.down = false;
    }

    /** Row i of the SKU screen's list, laid out. */
    static View row(SkuOrdersActivity screen, int i) {
        RecyclerView list = screen.findViewById(R.id.sku_list);
        // RecyclerView binds holders only for positions it has laid out, so the list is scrolled
        // to i and settled first. Without that, findViewHolderForAdapterPosition gives null for a
        // row such as 8 that starts off screen.
        list.scrollToPosition(i);
        Host.settle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void tap(SkuOrdersActivity screen, int i, int button, int times) {
        // The row is looked up again before every click, so each click reaches the view the list
        // holds for position i at that moment.
        for (int n = 0; n < times; n++) row(screen, i).findViewById(button).performClick();
    }

    /** At delivery of order 103 (near its customer): the SKU screen with steppers, as the card opens it. */
    static SkuOrdersActivity deliverySkuScreen(HomeScreen home) {
        act(home, 103);
        // The card starts the next activity instead of showing it. The intent is read back and
        // checked to name SkuOrdersActivity, so a wrong screen fails here. The activity is then
        // built with that same intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SkuOrdersActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SkuOrdersActivity.class, next).setup().get();
    }

    static SkuOrderSummaryActivity summary(SkuOrdersActivity screen) {
        swipe(screen.findViewById(R.id.submit), 300);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SkuOrderSummaryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SkuOrderSummaryActivity.class, next).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Binds the EPOS intent to a terminal that keeps each request and answers it with response. */
    static void terminal(String response, List<String> requests) {
        // The handler runs on the main looper, so requests are recorded and answered only when the
        // test lets that looper run.
        Messenger terminal = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                requests.add(msg.getData().getString("MASTERAPPREQUEST"));
                // Every request gets the same reply with what 1001, whatever it asked, so a
                // follow-up query would receive the sale reply again.
                Message reply = Message.obtain(null, 1001);
                reply.getData().putString("MASTERAPPRESPONSE", response);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    // A failed send becomes an AssertionError, so the test fails instead of the
                    // reply being lost.
                    throw new AssertionError(e);
                }
            }
        });
        // Robolectric then hands terminal's binder to any bindService call whose intent has this
        // action and package, reporting the given ComponentName to the connection.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.pinelabs.masterapp.SERVER").setPackage("com.pinelabs.epos"),
                new ComponentName("com.pinelabs.epos", "Terminal"), terminal.getBinder());
    }

    @Test
    public void skuLinesOpenReadOnlyFromTheCard() {
        HomeScreen home = home(RIDER, 12.9436, 77.627);
        // Opening through the order detail label, instead of the delivery action that
        // deliverySkuScreen uses, gives the view-only screen: no steppers and no submit.
        card(home, 103).findViewById(R.id.orderDetailLabel).performClick();
        SkuOrdersActivity screen = Robolectric.buildActivity(SkuOrdersActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Kiran Desai", text(screen, R.id.customer_name));
        assertEquals("Toned Milk 500 ml", ((TextView) row(screen, 0).findViewById(R.id.sku_name)).getText().toString());
        assertEquals(View.INVISIBLE, row(screen, 0).findViewById(R.id.add_quantity).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void stepsStayWithinUnitsAndCashDeliveryIsRecorded() {
        // six more lines, nine in all: more than the screen shows at once
        for (int i = 1; i <= 6; i++) {
            // Each added line costs 10 * i for 2 units, so the six add 2 * (10 + 20 + 30 + 40 + 50
            // + 60) = 420. Their distinct ids matter because the backend's deliverSkus matches
            // each sent line to an order line by id.
            RiderBackend.SkuLine line = new RiderBackend.SkuLine();
            line.id = 5003 + i;
            line.sku_id = 303 + i;
            line.order_id = 103;
            line.sku_description = "Item " + i;
            line.sku_unit_cost = 10 * i;
            line.sku_units = 2;
            // The lines go into the backend before the home screen loads, so the app fetches all
            // nine.
            Host.backend.orders.get(103L).sku_list.add(line);
        }
        HomeScreen home = home(RIDER, 12.9436, 77.627);
        SkuOrdersActivity screen = deliverySkuScreen(home);
        // 752 is 332 for the three seeded lines plus 420 for the six added ones.
        assertEquals("Rs. 752", text(screen, R.id.total_amount));
        tap(screen, 0, R.id.remove_quantity, 2);   // milk 6 -> 4
        tap(screen, 1, R.id.remove_quantity, 3);   // bread 2 -> 0, not below
        tap(screen, 2, R.id.add_quantity, 1);      // curd stays at its 4 units
        // Row 8 is the sixth added line: 2 units at 60 give 120. Reading it needs the scroll that
        // row() performs.
        assertEquals("Amount : 120", ((TextView) row(screen, 8).findViewById(R.id.sku_amount)).getText().toString());
        assertEquals("0", ((TextView) row(screen, 1).findViewById(R.id.quantity)).getText().toString());
        assertEquals("4", ((TextView) row(screen, 0).findViewById(R.id.quantity)).getText().toString());
        // Curd's 80 for its unchanged 4 units means 20 a unit; the extra tap did not raise it.
        assertEquals("Amount : 80", ((TextView) row(screen, 2).findViewById(R.id.sku_amount)).getText().toString());
        // 608 = 752 - 144, the worth of the two milk and two bread units taken off.
        assertEquals("Rs. 608", text(screen, R.id.total_amount));

        // Edit from the summary comes back with the lowered quantities
        summary(screen).findViewById(R.id.edit_order).performClick();
        // The next intent is taken from the application, since the edit is started from the
        // summary screen, not from the old SKU screen.
        screen = Robolectric.buildActivity(SkuOrdersActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("4", ((TextView) row(screen, 0).findViewById(R.id.quantity)).getText().toString());
        assertEquals("Rs. 608", text(screen, R.id.total_amount));

        SkuOrderSummaryActivity summary = summary(screen);
        // The lines held 6 + 2 + 4 + 6 * 2 = 24 units. The taps removed 2 milk and 2 bread,
        // leaving 20 delivered and 4 remaining.
        assertEquals("Total Delivered Quantity : 20", text(summary, R.id.total_delivered_quantity));
        assertEquals("Total Remaining Quantity : 4", text(summary, R.id.total_remaining_quantity));
        assertEquals("Total Amount to be collected : Rs.608", text(summary, R.id.total_amount_collected));

        summary.findViewById(R.id.confirm).performClick();
        // Confirm without a payment option only shows this toast; the backend order must still be
        // dispatched.
        assertEquals("Please select Payment option first then you can choose confirm button", ShadowToast.getTextOfLatestToast());
        assertEquals("dispatched", Host.backend.orders.get(103L).status);

        summary.findViewById(R.id.btn_cash).performClick();
        summary.findViewById(R.id.confirm).performClick();
        // The backend order is read only after the summary finishes, so the delivery call has been
        // answered by then.
        assertTrue(Host.until(() -> summary.isFinishing()));
        RiderBackend.Order order = Host.backend.orders.get(103L);
        assertEquals("delivered", order.status);
        assertEquals(608, order.amount_collected);
        assertEquals(Integer.valueOf(4), order.sku_list.get(0).sku_units_delivered);
        assertEquals(Integer.valueOf(2), order.sku_list.get(0).sku_units_returned);
        assertEquals(Integer.valueOf(2), order.sku_list.get(1).sku_units_returned);
        assertEquals(Integer.valueOf(2), order.sku_list.get(8).sku_units_delivered);
    }

    @Test
    public void upiPaymentOnSummaryFailsUnlessTheTerminalApproves() {
        HomeScreen home = home(RIDER, 12.9436, 77.627);
        SkuOrderSummaryActivity summary = summary(deliverySkuScreen(home));
        summary.findViewById(R.id.btn_upi_wallet).performClick();
        // The Failed toast appears only after the payment round trip, so the test waits for it
        // instead of checking at once.
        assertTrue(Host.until(() -> "Failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, summary.findViewById(R.id.tvPaymentSuccess).getVisibility());
        // a failed payment confirms no delivery
        summary.findViewById(R.id.confirm).performClick();
        // Settling lets any request that confirm started reach the backend first, so dispatched
        // here means nothing was delivered.
        Host.settle();
        assertEquals("dispatched", Host.backend.orders.get(103L).status);

        EposService.approved = true;
        // A second attempt on the same summary, now approved, shows that a failed attempt does not
        // block a later success.
        summary.findViewById(R.id.btn_upi_wallet).performClick();
        assertTrue(Host.until(() -> "Approved".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.tvPaymentSuccess).getVisibility());
    }

    @Test
    public void unreadableWalletReplyAfterCashCountsAsFailed() {
        HomeScreen home = home(RIDER, 12.9436, 77.627);
        SkuOrderSummaryActivity summary = summary(deliverySkuScreen(home));
        summary.findViewById(R.id.btn_cash).performClick();
        // The terminal is registered after the cash tap and before the wallet tap, so the wallet
        // payment talks to it.
        terminal("{}", new ArrayList<>()); // replies carry no Response
        summary.findViewById(R.id.btn_upi_wallet).performClick();
        assertTrue(Host.until(() -> "Failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, summary.findViewById(R.id.tvPaymentSuccess).getVisibility());
        // Cash was chosen first, yet after the failed wallet attempt confirm still leaves the
        // order dispatched.
        summary.findViewById(R.id.confirm).performClick();
        Host.settle();
        assertEquals("dispatched", Host.backend.orders.get(103L).status);
    }

    @Test
    public void saleReplyWithoutItsNumbersSendsNoStatusQuery() {
        HomeScreen home = home(RIDER, 12.97, 77.64);
        List<String> requests = new ArrayList<>();
        // a sale reply that lacks the batch, invoice and amount
        terminal("{\"Header\":{\"MethodId\":\"1001\"},\"Detail\":{\"BillingRefNo\":\"102\"},\"Response\":{\"ResponseCode\":1}}", requests);
        // Upi_Payment is started on the home screen directly, without any summary screen.
        new Upi_Payment(home).onCreate(520, 102, 1);
        Host.settle();
        // A single request means only the sale went out; with batch, invoice and amount missing
        // from its reply, no status query followed.
        assertEquals(1, requests.size());
        // An empty list shows the service was unbound after that one exchange.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void unrecordedUpiPaymentClosesTheDialogAndSaysSo() {
        HomeScreen home = home(RIDER, 12.97, 77.64);
        EposService.approved = true;
        Host.backend.failing = "/upi/api/v1/upi_payment"; // an error status, no body
        new Upi_Payment(home).onCreate(520, 102, 1);
        // With backend.failing set, RiderBackend.handle answers 500 before routing, so upiPayment
        // records nothing. With down set, the connection is closed before even that. This is why
        // upiPayments is still empty at the end.
        assertTrue(Host.until(() -> "Something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast())));
        // Each failure must also leave the latest dialog closed, not only show the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast is reset so the second wait cannot be met by the toast from the first failure.
        ShadowToast.reset();
        Host.backend.down = true; // no answer at all
        new Upi_Payment(home).onCreate(520, 102, 1);
        assertTrue(Host.until(() -> "Something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.backend.upiPayments.isEmpty());
    }

    @Test
    public void approvedUpiPaymentIsRecordedAndGreysOutReturn() {
        // Order 102 is made dispatched before the home screen loads, so its card arrives from the
        // backend in that state.
        Host.backend.orders.get(102L).status = "dispatched";
        HomeScreen home = home(RIDER, 12.97, 77.64);
        EposService.approved = true;
        new Upi_Payment(home).onCreate(520, 102, 1);
        assertTrue(Host.until(() -> "Rs.520 recived by UPi".equals(ShadowToast.getTextOfLatestToast())));
        RiderBackend.UpiPayment paid = Host.backend.upiPayments.get(0);
        assertEquals("APPROVED", paid.status);
        // The 520 passed to onCreate reaches the backend as "52000", that is 520 * 100 paise, and
        // the 102 as order_id "102".
        assertEquals("52000", paid.amount_paise);
        assertEquals(RIDER, paid.vendor_phone);
        assertEquals("102", paid.order_id);
        // A fresh SessionManager on the home screen sees the APPROVED status and position 102 that
        // the payment stored.
        SessionManager session = new SessionManager(home);
        assertEquals("APPROVED", session.getStatusPayment());
        assertEquals(102, session.getPostion());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        // The refresh reloads the cards, so card 102 shows the paid state: Returned is not
        // clickable and is painted colorBorder.
        home.findViewById(R.id.refresh_button).performClick();
        Host.settle();
        View card = card(home, 102);
        assertFalse(card.findViewById(R.id.buttonReturned).isClickable());
        assertEquals(home.getResources().getColor(R.color.colorBorder),
                ((ColorDrawable) card.findViewById(R.id.relativeLayoutReturned).getBackground()).getColor());
    }
}
