/*
 * Stand-in for the card/UPI payment terminal app (not the real app), used by tests only. A
 * Messenger service answering what=1001 messages whose "MASTERAPPREQUEST" JSON is a sale (5120) or
 * a status query (5122), with a "MASTERAPPRESPONSE" JSON sent to msg.replyTo.
 *
 * A sale gets the next batch/invoice number and is recorded against that invoice with the amount
 * and billing ref of the request; it is declined (unpaid) unless a test has set {@link #approved}.
 * A status query finds the sale by its invoice ("Roc"), batch, billing ref and amount and answers
 * that sale's outcome; an unknown transaction is declined. Response code 0 means approved.
 *
 * The host's part: {@link #register(Application)} makes bindService with the app's intent (action
 * com.pinelabs.masterapp.SERVER, package com.pinelabs.epos) reach a new instance of this service.
 */
package com.pinelabs.epos;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EposService extends Service {

    private static final String ACTION = "com.pinelabs.masterapp.SERVER";
    private static final String PACKAGE = "com.pinelabs.epos";
    private static final int MESSAGE_CODE = 1001;
    private static final String REQUEST_TAG = "MASTERAPPREQUEST";
    private static final String RESPONSE_TAG = "MASTERAPPRESPONSE";
    private static final int SALE = 5120;
    private static final int STATUS = 5122;
    private static final int APPROVED = 0;
    private static final int DECLINED = 1;
    private static final int INVALID = 2;

    /** Payments are declined unless a test sets this. */
    public static boolean approved = false;

    private static final int BATCH_NUMBER = 1;
    private static int lastInvoice = 0;

    /** Sales by invoice number: each holds the Detail and the response code it was answered with. */
    private final Map<Integer, JSONObject> sales = new HashMap<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MESSAGE_CODE || msg.replyTo == null) {
                return;
            }
            Bundle data = new Bundle();
            data.putString(RESPONSE_TAG, answer(msg.getData().getString(REQUEST_TAG)));
            Message reply = Message.obtain(null, MESSAGE_CODE);
            reply.setData(data);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    /** Registers a new instance's binder for the intent the app binds. Call from test code. */
    public static EposService register(Application app) {
        EposService service = Robolectric.buildService(EposService.class).create().get();
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.setPackage(PACKAGE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, EposService.class.getName()), service.onBind(intent));
        return service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    String answer(String requestJson) {
        JSONObject header = new JSONObject();
        JSONObject detail = new JSONObject();
        int code;
        try {
            JSONObject request = new JSONObject(requestJson);
            header = request.getJSONObject("Header");
            JSONObject requestDetail = request.getJSONObject("Detail");
            int type = requestDetail.getInt("TransactionType");
            if (type == SALE) {
                detail = sale(requestDetail);
                code = detail.getInt("ResponseCode");
            } else if (type == STATUS) {
                JSONObject sale = sales.get(requestDetail.optInt("Roc", -1));
                if (sale != null
                        && sale.getInt("BatchNumber") == requestDetail.optInt("BatchNo", -1)
                        && sale.getString("BillingRefNo").equals(requestDetail.optString("BillingRefNo"))
                        && sale.getString("AmountProcessed").equals(requestDetail.optString("PaymentAmount"))) {
                    detail = new JSONObject(sale.toString());
                    detail.put("TransactionType", STATUS);
                    code = sale.getInt("ResponseCode");
                } else {
                    code = INVALID;
                }
            } else {
                code = INVALID;
            }
            detail.remove("ResponseCode");
        } catch (JSONException e) {
            code = INVALID;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ResponseCode", code);
            response.put("ResponseMsg", code == APPROVED ? "APPROVED" : code == DECLINED ? "DECLINED" : "INVALID REQUEST");
            response.put("AppVersion", "1.0");
            response.put("ParameterJson", "");
            return new JSONObject()
                    .put("Header", header)
                    .put("Detail", detail)
                    .put("Response", response)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject sale(JSONObject request) throws JSONException {
        long amount = request.getLong("PaymentAmount");
        int invoice = ++lastInvoice;
        int code = approved ? APPROVED : DECLINED;
        Date now = new Date();
        JSONObject detail = new JSONObject();
        detail.put("BillingRefNo", request.getString("BillingRefNo"));
        detail.put("TransactionType", SALE);
        detail.put("BatchNumber", BATCH_NUMBER);
        detail.put("InvoiceNumber", invoice);
        detail.put("AmountProcessed", String.valueOf(amount));
        detail.put("AuthAmoutPaise", String.valueOf(code == APPROVED ? amount : 0));
        detail.put("ApprovalCode", code == APPROVED ? String.format(Locale.US, "%06d", invoice) : "");
        detail.put("HostResponse", code == APPROVED ? "APPROVED" : "DECLINED");
        detail.put("RetrievalReferenceNumber", String.format(Locale.US, "%012d", invoice));
        detail.put("PlutusTransactionLogID", String.valueOf(BATCH_NUMBER * 1000000L + invoice));
        detail.put("TransactionDate", new SimpleDateFormat("ddMMyyyy", Locale.US).format(now));
        detail.put("TransactionTime", new SimpleDateFormat("HHmmss", Locale.US).format(now));
        detail.put("CardType", "UPI");
        detail.put("CardNumber", "");
        detail.put("AcquirerName", "TEST BANK");
        detail.put("AcquiringBankCode", "01");
        detail.put("MerchantId", "TESTMERCHANT01");
        detail.put("MerchantName", "TEST MERCHANT");
        detail.put("MerchantAddress", "TEST ADDRESS");
        detail.put("MerchantCity", "TEST CITY");
        detail.put("TerminalId", "TESTTERM");
        detail.put("PlutusVersion", "1.0");
        detail.put("LoyaltyPointsAwarded", 0);
        detail.put("PrintCardholderName", 0);
        detail.put("Remark", "");
        detail.put("ResponseCode", code);
        sales.put(invoice, new JSONObject(detail.toString()));
        return detail;
    }
}
