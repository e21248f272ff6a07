/*
 * Runs a two-step payment exchange with an external app's bound service, reached through the
 * action and package in EPOS_ACTION and EPOS_PACKAGE. onCreate binds and, once connected, sends a
 * sale request through a Messenger. IncomingHandler receives the reply, unbinds, reads the batch,
 * invoice, reference and amount, then binds again to send a status request built from those
 * values. IncomingHandlerStatus unbinds once more and passes the raw reply, with the orderId saved
 * in onCreate, to OrderAdapter.recivedPayment.
 */
package com.selvania.deliveryboy.Services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.selvania.deliveryboy.Adapters.OrderAdapter;
import com.selvania.deliveryboy.Controller.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Upi_Payment {
    Context context;
    /**
     * Filled from the sale reply and copied into the status request.
     */
    private String methodId, batchNo, invoice, billingrefNo, AmountProcessed;

    private String EPOS_PACKAGE = "com.pinelabs.epos";
    private String EPOS_ACTION = "com.pinelabs.masterapp.SERVER";
    private int MESSAGE_CODE = 1001;
    private String BILLING_REQUEST_TAG = "MASTERAPPREQUEST";
    private String BILLING_RESPONSE_TAG = "MASTERAPPRESPONSE";
    private Messenger mServerMessenger;
    /**
     * Null until the first connection; after that it is true on connect and false on disconnect.
     */
    public Boolean isBound;
    private Message message;
    private Bundle data;
    /** The connection of the step in flight, unbound when that step's reply arrives. */
    private ServiceConnection serviceConnection;

    private SessionManager sessionManager;

    /**
     * Saved in onCreate and held until the status reply, where it is passed to recivedPayment.
     */
    private int orderId = 0;

    public Upi_Payment(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    /**
     * The amount is multiplied by 100 before sending, so 250 goes out as PaymentAmount 25000.
     * order_id becomes BillingRefNo, and both numbers and the phone are placed in the JSON text
     * without quotes.
     */
    public void onCreate(int amount, int order_id, int paymentModeId) {
        String value = "{\"Detail\":{\"BillingRefNo\":" + order_id + ",\"PaymentAmount\":" + (amount * 100) + ",\"TransactionType\":5120}, \"Header\":{\"ApplicationId\":\"YOUR_EPOS_APPLICATION_ID\",\t\"UserId\":" + sessionManager.getPhone() + ",\t\"MethodId\":\"1001\",\t\"VersionNo\":\"1.0\"}}";
        orderId = order_id;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                data = new Bundle();
                message = Message.obtain(null, MESSAGE_CODE);
                mServerMessenger = new Messenger(service);
                isBound = true;
                data.putString(BILLING_REQUEST_TAG, value);
                message.setData(data);
                try {

                    // Replies arrive at this handler; it is created inside the connection
                    // callback, which runs on the main thread, so it uses the main looper.
                    message.replyTo = new Messenger(new IncomingHandler());
                    mServerMessenger.send(message);
                } catch (RemoteException e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mServerMessenger = null;
                isBound = false;
            }
        };

        Intent intent = new Intent();
        intent.setAction(EPOS_ACTION);
        intent.setPackage(EPOS_PACKAGE);

        // Nothing is sent until the service connects; if the bind does not succeed, no callback
        // runs and the chain stops here.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    private class IncomingHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {

            // The sale step's connection must be unbound before serviceConnection is replaced
            // below; in the reverse order, that connection would stay bound.
            context.unbindService(serviceConnection);
            // If parsing fails, no status request is sent.
            String value = msg.getData().getString(BILLING_RESPONSE_TAG);
            JSONObject json_respon = null;
            try {
                json_respon = new JSONObject(value);

                JSONObject _header = json_respon.getJSONObject("Header");
                JSONObject _detatil = json_respon.getJSONObject("Detail");
                JSONObject _response = json_respon.getJSONObject("Response");

                methodId = _header.getString("MethodId");
                batchNo = _detatil.getString("BatchNumber");
                invoice = _detatil.getString("InvoiceNumber");
                billingrefNo = _detatil.getString("BillingRefNo");
                AmountProcessed = _detatil.getString("AmountProcessed");


            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }


            // The status request reuses BillingRefNo, AmountProcessed, BatchNumber and
            // InvoiceNumber (sent as Roc) exactly as they came back, again without quotes.
            String value_status = "{\"Detail\":{\"BillingRefNo\":" + billingrefNo + ",\"PaymentAmount\":" + AmountProcessed + ",\"TransactionType\":5122,\"BatchNo\":" + batchNo + ",\"Roc\":" + invoice + "}, \"Header\":{\"ApplicationId\":\"YOUR_EPOS_APPLICATION_ID\",\"UserId\":" + sessionManager.getPhone() + ",\t\"MethodId\":\"1001\",\t\"VersionNo\":\"1.0\"}}";
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    data = new Bundle();
                    message = Message.obtain(null, MESSAGE_CODE);
                    mServerMessenger = new Messenger(service);
                    isBound = true;
                    data.putString(BILLING_REQUEST_TAG, value_status);
                    message.setData(data);
                    try {

                        // The status reply goes to a separate handler, so it is not read as
                        // another sale reply.
                        message.replyTo = new Messenger(new IncomingHandlerStatus());
                        mServerMessenger.send(message);
                    } catch (RemoteException e) {

                        e.printStackTrace();
                    }

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                    mServerMessenger = null;
                    isBound = false;

                }
            };

            Intent intent = new Intent();
            intent.setAction(EPOS_ACTION);
            intent.setPackage(EPOS_PACKAGE);

            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private class IncomingHandlerStatus extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unbinds the status step's connection, which IncomingHandler stored in
            // serviceConnection.
            context.unbindService(serviceConnection);
            String value = msg.getData().getString(BILLING_RESPONSE_TAG);

            OrderAdapter orderAdapter = new OrderAdapter(context);
            // The reply is passed unparsed, and it is null if the bundle has no entry under the
            // response key.
            orderAdapter.recivedPayment(value, orderId);
        }
    }

}
