/*
 * Base of the rider's screens. It asks for the location permission (request code 203) when
 * created, and once it is granted keeps the static lat and lng current from the platform
 * LocationManager, GPS and network providers, starting from their last known fixes. Both stay 0.0
 * until a fix arrives. Updates stop when the activity is destroyed.
 */
package com.selvania.deliveryboy.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.selvania.deliveryboy.Controller.Constants;
import com.selvania.deliveryboy.R;

public class BaseActivity extends RuntimePermissionActivity {

    public static double lat, lng;

    /**
     * Set by HomeScreen to itself.
     */
    public static HomeScreen homeScreen;

    protected Context context;

    /**
     * Fine location alone: it also covers the network provider's updates.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestAppPermission(LOCATION_PERMISSIONS, R.string.runtime_permission, Constants.LOCATION_REQUEST_CODE);
    }

    /**
     * Catches a permission granted in the system settings while this screen was away, so updates
     * start and the saved permission flag turns true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (locationManager == null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestAppPermission(LOCATION_PERMISSIONS, R.string.runtime_permission, Constants.LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == Constants.LOCATION_REQUEST_CODE) {
            startLocationUpdates();
        }
    }

    /**
     * May run more than once; registering the same listener again only replaces its request.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
            }
        }
        if (lastKnown != null) {
            locationListener.onLocationChanged(lastKnown);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
}
