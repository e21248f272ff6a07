/*
 * Base activity that asks for runtime permissions and reports success through the abstract
 * onPermissionsGranted callback. That callback runs right away when every permission is already
 * held, or later from onRequestPermissionsResult when the user grants them. For request code 203
 * only, the outcome is also saved as a boolean under Constants.RUNTIME_PERMISSION_STATUS in the
 * "driverDetails" preferences.
 */
package com.selvania.deliveryboy.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selvania.deliveryboy.Controller.Constants;

public abstract class RuntimePermissionActivity extends AppCompatActivity {

    /**
     * Maps each request code to the string resource id passed in with it.
     */
    private SparseIntArray mErrorString;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         mErrorString = new SparseIntArray();

        preferences = getSharedPreferences("driverDetails", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public abstract void onPermissionsGranted(int requestCode);

    /**
     * Adds up the checkSelfPermission results. Granted is 0 and denied is -1, so the total stays 0
     * only while every permission is granted. For example, granted then denied gives -1. The check
     * runs once, after every permission is added.
     */
    public void requestAppPermission(String[] requestedPermission, int stringId, int requestCode) {
        mErrorString.put(requestCode, stringId);
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean showRequestPermissionRationale = false;
        for (String permission : requestedPermission) {
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            showRequestPermissionRationale = showRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
            if(requestCode == Constants.LOCATION_REQUEST_CODE) {
                editor.putBoolean(Constants.RUNTIME_PERMISSION_STATUS,true);
                editor.commit();
            }
        } else {
            // Both branches send the same request, so the rationale flag does not change what
            // happens.
            if (showRequestPermissionRationale){
                ActivityCompat.requestPermissions(this, requestedPermission, requestCode);
            }else {
                ActivityCompat.requestPermissions(this, requestedPermission, requestCode);}
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Adds up the grant results the same way as above. An empty array, which can come back
        // when the request is interrupted, is treated as a denial.
        int result = 0;
        for (int r : grantResults) {
            result = result + r;
        }
        if (grantResults.length <= 0 || result != PackageManager.PERMISSION_GRANTED) {
            Log.e("On permission grant","On Result");
            if(requestCode == Constants.LOCATION_REQUEST_CODE) {
                editor.putBoolean(Constants.RUNTIME_PERMISSION_STATUS,false);
                editor.commit();
            }
        } else {
            onPermissionsGranted(requestCode);
            if(requestCode == Constants.LOCATION_REQUEST_CODE) {
                editor.putBoolean(Constants.RUNTIME_PERMISSION_STATUS,true);
                editor.commit();
            }
        }
    }
}
