/*
 * Builds, shows and returns a dialog with no title that wraps the given view. A touch outside the
 * dialog closes it, and callers keep the returned Dialog to dismiss it themselves.
 */
package com.selvania.deliveryboy.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class CustomDialog {

    public static Dialog showDialog(Context context, View view){
        Dialog dialog= new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

}
