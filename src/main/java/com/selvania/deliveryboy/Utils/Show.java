/*
 * Small UI helpers; showSnackbar shows the message in a long-duration Snackbar attached to the
 * given view.
 */
package com.selvania.deliveryboy.Utils;

import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class Show {

    public static void showLog(String title, String message) {
        // String.valueOf, because callers pass response bodies that can be null.
        Log.d(title, String.valueOf(message));
    }

    public static void showSnackbar(View snackbarView, String message) {
        Snackbar snackbar = Snackbar.make(snackbarView, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
