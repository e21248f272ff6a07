/*
 * Robolectric tests of rider sign-in: the splash screen, password login, OTP request with code
 * entry, resend, the routes taken after a correct code, and logout. Each test builds a screen,
 * answers the language dialog through chooseLanguage, types into fields and clicks buttons.
 * waitForStart then drains the activity's started intents until the expected screen appears.
 * Results are checked against SessionManager's stored session, toasts, snackbars and Host.backend,
 * which supplies the issued codes through lastOtp and the riders' data. Host.backend.failing names
 * a request path that the error tests set before an action and clear to null afterwards.
 */
package com.selvania.deliveryboy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvania.deliveryboy.Activities.CreateProfileActivity;
import com.selvania.deliveryboy.Activities.EnterOTPActivity;
import com.selvania.deliveryboy.Activities.HomeScreen;
import com.selvania.deliveryboy.Activities.LoginByNumber;
import com.selvania.deliveryboy.Activities.LoginScreen;
import com.selvania.deliveryboy.Activities.ProfilePreview;
import com.selvania.deliveryboy.Activities.TermConditions;
import com.selvania.deliveryboy.Activities.UploadDocs;
import com.selvania.deliveryboy.Activities.WaitingScreen;
import com.selvania.deliveryboy.Controller.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in: splash, password login, OTP request, verify and resend, logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // No rider is signed in here; the splash test calls Host.signIn itself.
        Host.start();
    }

    // ------------------------------------------------------------------ helpers

    /** Waits until the activity has started one of the given class, and returns that intent. */
    static Intent waitForStart(Activity from, Class<?> target) {
        // A one-element array lets the lambda record the match.
        Intent[] found = new Intent[1];
        Host.until(() -> {
            Intent next;
            // Each check drains every started intent and keeps the last one whose class matches;
            // intents for other screens are thrown away.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                    found[0] = next;
                }
            }
            // The wait ends once a match has been seen.
            return found[0] != null;
        });
        // Fails naming the screen if the wait ended without a match.
        assertNotNull("expected " + target.getSimpleName() + " to be started", found[0]);
        return found[0];
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks a language in the app's language dialog and presses OK. */
    static void chooseLanguage(boolean hindi) {
        // Waits for some dialog to exist, then treats the latest one as the language picker.
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(hindi ? R.id.radioButtonHindi : R.id.radioButtonEnglish)).setChecked(true);
        // Checking the radio button alone does not apply it; the choice is applied when OK is
        // pressed.
        dialog.findViewById(R.id.okButton).performClick();
    }

    /** True when a Snackbar in the activity's window shows the text. */
    static boolean snackbarShows(Activity activity, String text) {
        // Searches the whole decor view for Material's snackbar text view showing exactly the
        // given text.
        return findText(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, text);
    }

    private static boolean findText(View view, int id, String text) {
        // Depth-first check: the id, the TextView type and the exact text must all match.
        if (view.getId() == id && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), id, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Asks for an OTP on LoginByNumber and returns the code entry screen opened with the phone. */
    static EnterOTPActivity requestOtp(String phone) {
        LoginByNumber byNumber = Robolectric.buildActivity(LoginByNumber.class).setup().get();
        chooseLanguage(false);
        type(byNumber, R.id.mobile_number_otp, phone);
        byNumber.findViewById(R.id.send_otp_button).performClick();
        // The code entry screen is built from the captured intent, so it receives the extras
        // LoginByNumber put in it.
        Intent otpIntent = waitForStart(byNumber, EnterOTPActivity.class);
        return Robolectric.buildActivity(EnterOTPActivity.class, otpIntent).setup().get();
    }

    /** Types the code on the OTP screen, submits it and returns the screen the app opens. */
    static Intent verify(EnterOTPActivity otp, String code, Class<?> target) {
        type(otp, R.id.otp, code);
        otp.findViewById(R.id.submit_otp_button).performClick();
        return waitForStart(otp, target);
    }

    /** Presses the button and waits until the progress dialog it opened has closed. */
    static void pressUntilDialogCloses(View button) {
        button.performClick();
        // The latest dialog right after the click is taken to be the progress dialog that the
        // click opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The assertion fails if the dialog is still showing when the wait ends.
        assertTrue(Host.until(() -> !progress.isShowing()));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void splashSendsSignedInRiderToHomeScreen() {
        // The session is stored before the splash screen is built, so the splash sees a signed-in
        // rider on create.
        Host.signIn("9876543210");
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        assertEquals(HomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself after starting the home screen, so back does not return to
        // it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void passwordLoginStoresSessionAndOpensHomeScreen() {
        // Android 10 and later refuse the device id even with the phone-state permission granted
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        chooseLanguage(false);
        type(login, R.id.mobile_number_login, "9876543210");
        type(login, R.id.password_login, "secret");
        login.findViewById(R.id.login_button).performClick();

        waitForStart(login, HomeScreen.class);
        // A new SessionManager reads what the login stored.
        SessionManager session = new SessionManager(login);
        assertTrue(session.isLoggedIn());
        // The stored session id is the rider's session_token from the backend.
        assertEquals(Host.backend.riders.get("9876543210").session_token, session.getSessionId());
        assertEquals("Ravi Kumar", session.getUserName());
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otpRequestIssuesCodeAndOpensCodeEntryWithPhone() {
        EnterOTPActivity otp = requestOtp("9876543210");
        // The backend recorded a code for this phone, so the request reached it.
        assertNotNull(Host.backend.lastOtp("9876543210"));
        assertEquals("9876543210", otp.getIntent().getStringExtra("userPhone"));
        // The phone from the intent's userPhone extra appears in the prompt.
        assertEquals("Please enter the OTP sent to 9876543210", ((TextView) otp.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void rightOtpStoresSessionAndOpensHomeScreenForActiveRider() {
        EnterOTPActivity otp = requestOtp("9876543210");
        // The code submitted is the one the backend issued for this phone.
        verify(otp, Host.backend.lastOtp("9876543210"), HomeScreen.class);
        SessionManager session = new SessionManager(otp);
        assertTrue(session.isLoggedIn());
        assertEquals("9876543210", session.getPhone());
        assertEquals(Host.backend.riders.get("9876543210").session_token, session.getSessionId());
    }

    @Test
    public void resendAfterCountdownGetsNewCode() {
        // This rider's OTP route ends on CreateProfileActivity, as otpRoutesByStatusAndPageStatus
        // also expects.
        EnterOTPActivity otp = requestOtp("9876500001");
        String first = Host.backend.lastOtp("9876500001");
        View resend = otp.findViewById(R.id.resend_otp);
        assertEquals(View.GONE, resend.getVisibility());
        // Advances the paused main looper's clock past the 30-second countdown so the resend link
        // appears.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, resend.getVisibility());

        resend.performClick();
        // After a resend the link hides again for a new countdown.
        assertTrue(Host.until(() -> resend.getVisibility() == View.GONE));
        String newer = Host.backend.lastOtp("9876500001");
        if (!newer.equals(first)) { // codes are random and seldom repeat: the old one no longer counts
            type(otp, R.id.otp, first);
            otp.findViewById(R.id.submit_otp_button).performClick();
            // Submitting the old code gives the same toast as any wrong code.
            assertTrue(Host.until(() -> "The OTP is not correct. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        }
        // The newer code opens the next screen.
        verify(otp, newer, CreateProfileActivity.class);
    }

    @Test
    public void logoutClearsSessionAndOpensLoginScreen() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The arguments are the token, the user id and the phone, as the getters checked below
        // show.
        session.createLoginSession("seed-token-9876543210", "7", "9876543210");
        assertEquals("7", session.getUserId());
        assertEquals("9876543210", session.getPhone());
        session.logoutUser();
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        // The session id is cleared, not only the logged-in flag.
        assertTrue(android.text.TextUtils.isEmpty(new SessionManager(RuntimeEnvironment.getApplication()).getSessionId()));
        // Logout starts LoginScreen from the application, so the intent is recorded on the
        // application's shadow.
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        // Starting an activity from a non-activity context needs NEW_TASK; CLEAR_TOP removes any
        // screens above an existing LoginScreen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void loginScreenLanguageAndChecks() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        chooseLanguage(true);
        // Choosing Hindi relabels the screen at once.
        assertEquals("लॉगिन", ((Button) login.findViewById(R.id.login_button)).getText().toString());
        // The choice is stored in the session as "hindi".
        assertEquals("hindi", new SessionManager(login).getSelectedLanguage());

        // Nine digits, which the length check refuses before any request is sent.
        type(login, R.id.mobile_number_login, "987654321");
        type(login, R.id.password_login, "secret");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(Host.ticking(() -> snackbarShows(login, "कृपया सही 10 अंकों का मोबाइल नंबर डालें")));

        type(login, R.id.mobile_number_login, "9876543210");
        type(login, R.id.password_login, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // This text is asserted in English even after Hindi was chosen, and the rider stays signed
        // out.
        assertTrue(Host.ticking(() -> snackbarShows(login, "Wrong mobile number or password")));
        assertFalse(new SessionManager(login).isLoggedIn());

        login.findViewById(R.id.forget_password_text).performClick();
        // The forgot-password link leads to OTP login.
        waitForStart(login, LoginByNumber.class);
    }

    @Test
    public void shortNumberIsRefusedBeforeAnyCodeIsIssued() {
        LoginByNumber byNumber = Robolectric.buildActivity(LoginByNumber.class).setup().get();
        chooseLanguage(false);
        // Five digits are refused on the device with a toast.
        type(byNumber, R.id.mobile_number_otp, "98765");
        byNumber.findViewById(R.id.send_otp_button).performClick();
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        // Settling lets any request run, so the null checks below mean no code was issued and no
        // screen was started.
        Host.settle();
        assertNull(Host.backend.lastOtp("98765"));
        assertNull(shadowOf(byNumber).getNextStartedActivity());
    }

    @Test
    public void otpCodeChecks() {
        EnterOTPActivity otp = requestOtp("9876543210");
        // Submitting with an empty code field gives its own toast.
        otp.findViewById(R.id.submit_otp_button).performClick();
        assertEquals("Please enter the OTP", ShadowToast.getTextOfLatestToast());

        String right = Host.backend.lastOtp("9876543210");
        // Picks a code that always differs from the right one.
        type(otp, R.id.otp, right.equals("0000") ? "0001" : "0000");
        otp.findViewById(R.id.submit_otp_button).performClick();
        assertTrue(Host.until(() -> "The OTP is not correct. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(new SessionManager(otp).isLoggedIn());
    }

    @Test
    public void otpDialogsCloseOnServerErrorsAndRefusals() {
        // Failing the OTP request path; the progress dialog must still close.
        Host.backend.failing = "/api/v2/riders/otp";
        LoginByNumber byNumber = Robolectric.buildActivity(LoginByNumber.class).setup().get();
        chooseLanguage(false);
        type(byNumber, R.id.mobile_number_otp, "9876543210");
        pressUntilDialogCloses(byNumber.findViewById(R.id.send_otp_button));

        Host.backend.failing = null;
        EnterOTPActivity otp = requestOtp("9876543210");
        // The verify step is made to fail the same way, on the login path.
        Host.backend.failing = "/api/v2/riders/login";
        type(otp, R.id.otp, Host.backend.lastOtp("9876543210"));
        pressUntilDialogCloses(otp.findViewById(R.id.submit_otp_button));
        Host.backend.failing = null;

        // a resend the server refuses: the resend link stays for another try
        Intent refused = new Intent(RuntimeEnvironment.getApplication(), EnterOTPActivity.class).putExtra("userPhone", "5876543210");
        // This screen is built directly with the extra, so no OTP request is made for this phone.
        EnterOTPActivity other = Robolectric.buildActivity(EnterOTPActivity.class, refused).setup().get();
        // The clock passes the countdown so the resend link becomes visible and clickable.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        pressUntilDialogCloses(other.findViewById(R.id.resend_otp));
        assertEquals(View.VISIBLE, other.findViewById(R.id.resend_otp).getVisibility());
    }

    @Test
    public void otpForUnknownStageStaysOnCodeScreen() {
        // A null page_status leaves no route for the correct code.
        Host.backend.riders.get("9876500002").page_status = null;
        EnterOTPActivity otp = requestOtp("9876500002");
        type(otp, R.id.otp, Host.backend.lastOtp("9876500002"));
        pressUntilDialogCloses(otp.findViewById(R.id.submit_otp_button));
        // No screen is started and the code screen stays open.
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void otpRoutesByStatusAndPageStatus() {
        // Phones and expected screens are paired by index; two different phones both end on
        // TermConditions.
        String[] phones = {"9876500001", "9876500002", "9876500003", "9876500004", "9876500005", "9876500009", "9876500008"};
        Class<?>[] screens = {CreateProfileActivity.class, UploadDocs.class, TermConditions.class, ProfilePreview.class,
                WaitingScreen.class, TermConditions.class, LoginByNumber.class};
        for (int i = 0; i < phones.length; i++) {
            Intent next = verify(requestOtp(phones[i]), Host.backend.lastOtp(phones[i]), screens[i]);
            if (screens[i] == WaitingScreen.class) {
                // The waiting screen receives its title and status as intent extras.
                assertEquals("Verification in progress", next.getStringExtra("verification_title"));
                assertEquals("complete", next.getStringExtra("verificationStatus"));
            }
        }
        // The last phone in the list is sent back to LoginByNumber, with this toast as the last
        // one shown.
        assertEquals("Your account is deactivated.", ShadowToast.getTextOfLatestToast());
    }
}
