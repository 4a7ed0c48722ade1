/*
 * Shows an "Error!" alert with the caller's message and an OK button that dismisses it.
 */
package com.eldedex.commonlibrary.dialog_classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PaymentMethodDialog {

    public PaymentMethodDialog() {}

    /**
     * Nothing here is caught and nothing is returned, so an exception from building or showing
     * reaches the caller, who gets no dialog handle.
     */
    public void paymentMethodError(String msg, Context ct) {


        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        
        final AlertDialog theAlert;
        theAlert = new AlertDialog.Builder(ct).create();

        theAlert.setTitle("Error!");
        theAlert.setMessage(msg);
        theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", dismissListener);

        theAlert.show();
    }




}
