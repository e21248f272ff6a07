/*
 * Static helpers for times, dates and device settings.
 * Times from the server (server_time, roster in and out times) are epoch milliseconds. Formats:
 * - convertLongTimeToStringDates: dd-MM-yyyy, the day shown and sent as the "date" parameter;
 *   selectDate writes the same form.
 * - convertLongTimeToStringDate: yyyy-MM-dd, the week start sent as roster[start_date].
 * - convertLongTimeToStringTime: yyyy-MM-dd HH:mm:ss, fixed width, so stored timestamps sort as
 *   text.
 * - convertLongTimeToStringTimes: hh:mm a, a clock time for display.
 */
package com.selvania.deliveryboy.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.DatePicker;
import android.widget.TextView;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.models.RosterModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    private static final String DATES_FORMAT = "dd-MM-yyyy";

    /**
     * Server time minus device time, in milliseconds; adding it to the device time gives server
     * time.
     */
    public static long getTimeDifference(String serverTime) {
        return Long.parseLong(serverTime) - System.currentTimeMillis();
    }

    /**
     * True when the server-adjusted current time lies within one of the rosters' in and out times.
     * No stored rosters (null) gives false.
     */
    public static boolean checkTimeBetweenGivenTime(ArrayList<RosterModel> rosters, long timeDiff) {
        if (rosters == null) {
            return false;
        }
        long now = System.currentTimeMillis() + timeDiff;
        for (RosterModel roster : rosters) {
            if (now >= Long.parseLong(roster.getInTime()) && now <= Long.parseLong(roster.getOutTime())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static String convertLongTimeToStringDates(long time) {
        return new SimpleDateFormat(DATES_FORMAT, Locale.ENGLISH).format(new Date(time));
    }

    public static String convertLongTimeToStringDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time));
    }

    public static String convertLongTimeToStringTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(time));
    }

    public static String convertLongTimeToStringTimes(long time) {
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * Turns a yyyy-MM-dd date (trailing text such as a time is ignored) into dd-MM-yyyy. A value
     * that does not parse is returned as it is.
     */
    public static String convertDataToDate(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(DATES_FORMAT, Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Opens a date picker on today's date and writes the picked day into the TextView in the form
     * of convertLongTimeToStringDates.
     */
    public static void selectDate(Activity activity, final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                textView.setText(convertLongTimeToStringDates(picked.getTimeInMillis()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * On a Xiaomi device, a dialog that leads to the system's auto-start settings, where the app
     * must be allowed to start in the background. Elsewhere it does nothing.
     */
    public static void showDialogIfXiaomi(final Activity activity) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(AppController.getLanguageHashMap().get("AUTO_START_HEADING"))
                .setMessage(AppController.getLanguageHashMap().get("AUTO_START_DES"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Returns true when the app is already exempt from battery optimisation (always so before
     * Android M, which has no doze). Otherwise it opens the system's battery optimisation settings
     * and returns false.
     */
    public static boolean showSettingToDisableDozeMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            return true;
        }
        activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        return false;
    }
}
