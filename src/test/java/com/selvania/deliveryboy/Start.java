/*
 * Builds the launcher activity, then builds the activity class named by the intent it started,
 * loading that class through the splash's class loader and handing it the same intent. After
 * Host.settle, printTexts walks the window's view tree depth first and prints each visible text or
 * hint. It does the same for the latest dialog's tree when that dialog is still showing. The decor
 * view is then drawn into a bitmap and written out as PNG. The native graphics mode lets that
 * drawing produce real pixels.
 */
package com.selvania.deliveryboy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): opens the launcher activity under Robolectric with the backend
 * stand-in running, follows it to the first screen, prints that screen's texts and saves a
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws IOException, ClassNotFoundException {
        Host.start();
        System.out.println("Backend stand-in at " + Host.backend.baseUrl());
        Activity splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // asSubclass throws at once if the class the intent names is not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName(), true,
                        splash.getClassLoader()).asSubclass(Activity.class), next).setup().get();
        Host.settle();
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, so it is printed only while it is
        // showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The size comes from the decor's layout; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE both end the walk here, so nothing under a hidden parent is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins; an empty text falls back to "(hint) " plus the hint, and with no hint
            // nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(hint) " + text.getHint();
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
