/*
 * Robolectric test of a first start with no login stored: Splash_Screen must hand over to
 * LoginScreen, and once LoginScreen's start-up dialog is confirmed, its login button and mobile
 * field must show English text.
 */
package com.selvania.deliveryboy;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.selvania.deliveryboy.Activities.LoginScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void newUserLandsOnLoginScreenWithEnglishLabels() {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        // setup has already run Splash_Screen's onCreate, so the intent it started there can be
        // read back here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());

        // LoginScreen is built from the intent Splash_Screen started, as a real start would build
        // it.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, next).setup().get();
        // The latest dialog is the one opened while LoginScreen was set up, and its okButton is
        // pressed before the labels are checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertEquals("Login", ((Button) login.findViewById(R.id.login_button)).getText().toString());
        assertEquals("Mobile number", ((EditText) login.findViewById(R.id.mobile_number_login)).getHint().toString());
    }
}
