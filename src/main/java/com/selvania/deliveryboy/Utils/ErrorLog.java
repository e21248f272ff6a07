/*
 * Sends an error message to a remote error-collection endpoint as a JSON POST through Volley, but
 * only when SessionManager says monitoring is enabled. Each report carries the session's device id
 * and user id, a fixed app version and source, and the caller's label and message, nested under an
 * "error" key. Sending is fire-and-forget: the response is printed, a failed request is ignored
 * and nothing comes back to the caller.
 */
package com.selvania.deliveryboy.Utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ErrorLog {
    Context cont;
    SessionManager sessionManager;
    public  ErrorLog(Context con){
        this.cont=con;
        sessionManager= new SessionManager(con);
    }
    /**
     * Adds each report to the app's one request queue, which returns without waiting for the
     * network.
     */
    public void send(String message,String label){
        Log.e("Error","called");
        if(sessionManager.isMonitoringEnabled()) {
            Log.e("Error ","Sent");
            try {
                JSONObject obj = new JSONObject();
                JSONObject errorObj= new JSONObject();
                errorObj.put("device",sessionManager.getDeviceId());
                errorObj.put("user_id",sessionManager.getUserId());
                errorObj.put("version","1.7.7");
                errorObj.put("source", "Delivery Boy App");
                errorObj.put("label", label);
                errorObj.put("message", message);
                obj.put("error",errorObj);
                // The body has the shape {"error": {device, user_id, version, source, label,
                // message}}, and the getHeaders override below sets JSON content-type and accept
                // headers on it.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.ERROR_LOG, obj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
                    @Override
                    public Map getHeaders() throws AuthFailureError {
                        HashMap headers = new HashMap();
                        headers.put("content-type", "application/json");
                        headers.put("Accept", "application/json");
                        return headers;
                    }
                };
                AppController.getInstance().addToRequestQueue(jsonObjectRequest);


            } catch (Exception e) {
                // Failures while building the JSON or queuing the request are printed here and
                // swallowed, so send never throws to its caller.
                e.printStackTrace();
            }
        }else{
            Log.d("Error Log ","Monitoring false" );
        }
    }
}
