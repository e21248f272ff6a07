/*
 * Starts MonitoringService under a wake lock each time its broadcast arrives, then calls
 * HomeScreen.AlermCall with the same context.
 */
package com.selvania.deliveryboy.Services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.selvania.deliveryboy.Activities.HomeScreen;

public class MonitoringReceiver extends WakefulBroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Monitoring Receiver", "ON REstart Called");
        this.context = context;
        Intent intent1 = new Intent(context, MonitoringService.class);
        // WakefulBroadcastReceiver keeps the wake lock held until completeWakefulIntent is called
        // for this intent.
        startWakefulService(context, intent1);
        HomeScreen.AlermCall(context);
    }
}
