/*
 * Polls the server's status endpoint on a repeating timer and controls a blocking "no connection"
 * dialog. checkInternetConnection starts a Runnable that reschedules itself every
 * Constants.CHECK_CONNECTION_TIME_INTERVAL and then fires an asynchronous Retrofit status call.
 * The first successful response hides the dialog and cancels further polling, while a failure
 * leaves the timer running so the call is retried. The dialog is static and shared by all
 * instances, and only show() displays it. callOnPause and callOnResume stop and restart polling
 * with the host's lifecycle.
 */
package com.selvania.deliveryboy.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.Constants;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoConnectionInternet {
    /**
     * Replaced each time an instance is built, so the dialog of the most recently built instance
     * is the one shown, hidden and dismissed.
     */
    static Dialog noNetworkDialog;

    private Handler checkConnectionHandler;
    private Runnable checkConnectionRunnable;

    /**
     * Static flag that is set at the start of every status call and cleared only by a success or
     * by callOnPause, so it stays true after a failure.
     */
    public static boolean isConnectionChecking = false;

    Context context;

    public NoConnectionInternet(final Context context) {
        this.context = context;
        checkConnectionHandler = new Handler();
        createNetworkDialog(context);
    }

    private void createNetworkDialog(final Context context) {
        TextView title = new TextView(context);
        title.setText(AppController.getLanguageHashMap().get("sorryDelay"));
        title.setPadding(10, 10, 10, 0);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
        title.setTextSize(16);

        TextView message = new TextView(context);
        message.setText(AppController.getLanguageHashMap().get("noConnectMessage"));
        message.setPadding(10, 10, 10, 10);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(14);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(title);
        builder.setView(message);
        // Not cancelable, so the user cannot back out of it; it goes away only on a successful
        // status call or through dismissDialog.
        builder.setCancelable(false);
        noNetworkDialog = builder.create();
    }

    public void checkInternetConnection() {

        checkConnectionRunnable = new Runnable() {
            @Override
            public void run() {
                // Rescheduling before the network call keeps polling alive when the call fails,
                // because onFailure does nothing to restart it.
                checkConnectionHandler.postDelayed(checkConnectionRunnable, Constants.CHECK_CONNECTION_TIME_INTERVAL);
                checkNetStatus();
            }
        };
        checkConnectionRunnable.run();
    }

    private void checkNetStatus() {
        isConnectionChecking = true;
        Urls myService = new Urls();
        Call<String> call = myService.service.getStatus();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Show.showLog("Check status response", response.body());
                if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                    noNetworkDialog.hide();
                }
                isConnectionChecking = false;
                Log.d("Check Connection", "Removed");
                checkConnectionHandler.removeCallbacks(checkConnectionRunnable);
                checkConnectionHandler.removeMessages(0);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void hideDialog() {
        if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
            noNetworkDialog.hide();
        }
    }

    public void dismissDialog() {
        if (noNetworkDialog != null) {
            noNetworkDialog.dismiss();
        }
    }

    public void callOnPause() {
        isConnectionChecking = false;
        checkConnectionHandler.removeCallbacks(checkConnectionRunnable);
        checkConnectionHandler.removeMessages(0);
    }

    public void callOnResume() {
        checkInternetConnection();
    }

    public void show() {
        noNetworkDialog.show();
    }

}
