/*
 * Checks each incoming SMS broadcast, rebuilds a message from every PDU in the "pdus" extra, and
 * passes on the body of any message whose displayed sender matches one of two fixed sender IDs as
 * an in-app local broadcast with action "smsReceived" and extra "message".
 */
package com.selvania.deliveryboy.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class IncomingSMSReceiver extends BroadcastReceiver {
    public IncomingSMSReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // If the extra is missing, obj is null; the loop then throws, the outer catch logs
                // the error, and nothing is forwarded.
                Object[] obj = (Object[]) bundle.get("pdus");
                for (int i = 0; i < obj.length; i++) {
                    // Each PDU is handled on its own, so a message that arrives in several parts
                    // is forwarded as one broadcast per part.
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) obj[i]);
                    //get the sender number of the sms
                    String sendingNo = smsMessage.getDisplayOriginatingAddress();
                    //get the sms body
                    String smsBody = smsMessage.getDisplayMessageBody();
                    // The inner catch keeps one failing part, such as one with a null sender, from
                    // stopping the rest of the loop.
                    try {
                        if (sendingNo.equals("VM-NOWBYK") || sendingNo.equals("VK-NOWBYK")) {//only messages from these senders are forwarded
                            //create a new intent to broadcast the sms
                            Intent smsIntent = new Intent();
                            smsIntent.setAction("smsReceived");
                            smsIntent.putExtra("message", smsBody);
                            //broadcast the sms data to its receiver
                            LocalBroadcastManager.getInstance(context).sendBroadcast(smsIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
