package com.selvania.deliveryboy;

import android.provider.Settings;

import com.selvania.deliveryboy.Controller.AppController;

/**
 * The app as the device starts it: a device has an ANDROID_ID before the app starts (Robolectric
 * gives none). Named in robolectric.properties.
 */
public class HostApplication extends AppController {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }
}
