/*
 * The launcher, also opened by some notifications. It shows nothing itself: a logged-in rider goes
 * to HomeScreen, anyone else to LoginScreen, and this screen finishes.
 */
package com.selvania.deliveryboy;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvania.deliveryboy.Activities.HomeScreen;
import com.selvania.deliveryboy.Activities.LoginScreen;
import com.selvania.deliveryboy.Controller.SessionManager;

public class Splash_Screen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        Intent intent;
        if (sessionManager.isLoggedIn()) {
            intent = new Intent(Splash_Screen.this, HomeScreen.class);
        } else {
            intent = new Intent(Splash_Screen.this, LoginScreen.class);
        }
        startActivity(intent);
        finish();
    }
}
