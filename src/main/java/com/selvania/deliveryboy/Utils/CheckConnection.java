/*
 * Reports the type of the device's active network by asking the system ConnectivityManager on
 * every call, so nothing is cached between calls. Each check reads the active NetworkInfo's type
 * name and compares it case-insensitively. It returns false when there is no manager, no active
 * network, or an exception, and it reports exceptions through ErrorLog under one shared label.
 */
package com.selvania.deliveryboy.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {

    Context context;
    /**
     * Created once per instance, so all three checks report their failures through the same
     * logger.
     */
    ErrorLog el;


    public CheckConnection(Context context) {
        this.context = context;
        el= new ErrorLog(context);
    }

    /**
     * True only for an active Wi-Fi or mobile network; any other active type, such as Ethernet,
     * yields false.
     */
    public boolean isConnectionAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager!=null){
            try {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) { // connected to the internet
                    String netType = activeNetwork.getTypeName();
                    return  netType.equalsIgnoreCase("WIFI") || netType.equalsIgnoreCase("MOBILE");
                }
            }catch (Exception e){
                el.send(e.getMessage(),"Network Connection Test Issue");
            }
        }
        return false;
    }
    /**
     * True only when mobile is the active network, so a device on Wi-Fi with mobile data also
     * enabled still gets false.
     */
    public boolean isMobileDataOn(){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager!=null){
            connectivityManager.getAllNetworkInfo();
            try {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) { // connected to the internet
                    String netType = activeNetwork.getTypeName();
                    return netType.equalsIgnoreCase("MOBILE");
                }
            }catch (Exception e){
                el.send(e.getMessage(),"Network Connection Test Issue");
            }
        }
        return false;
    }

    /**
     * True only when Wi-Fi is the active network; a mobile-only connection gets false.
     */
    public boolean isWifiOn(){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager!=null){

            try {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) { // connected to the internet
                    String netType = activeNetwork.getTypeName();
                    return netType.equalsIgnoreCase("WIFI");
                }
            }catch (Exception e){
                el.send(e.getMessage(),"Network Connection Test Issue");
            }
        }
        return false;
    }
}
