/*
 * Callback contract that hands a listener the context and intent of a received broadcast.
 */
package com.selvania.deliveryboy.interfaces;

import android.content.Context;
import android.content.Intent;

public interface GlobalReceiverCallBack {

    void onCallBackReceived(Context context, Intent intent);
}
