/*
 * Checks whether the device has a connected active network and reports the outcome through
 * NetworkConnectivityCallbacks, or shows a Retry/Exit dialog. checkNetwork stores the callback it
 * is given, and displayNetworkError's Retry button uses that stored callback. The callback
 * therefore fires from Retry only after checkNetwork has run.
 */
package com.eldedex.commonlibrary.network_connectivity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.eldedex.commonlibrary.common_interfaces.NetworkConnectivityCallbacks;

public class NetworkConnectivity {
    private NetworkConnectivityCallbacks ncPointer;

    public void displayNetworkError(final Context context){
        final AlertDialog alert = new AlertDialog.Builder(context).create();

        alert.setTitle("There was a problem connecting to the Internet");
        alert.setMessage("You may be out of Internet range or unable to reach us. Please check your internet settings. Would you like to try to connect again?");

        // Retry dismisses the dialog only when the connection is back; otherwise the dialog stays
        // open for another try.
        View.OnClickListener retry = view -> {
            if(checkInternetConnection(context)) {
                //Network has been successfully established
                alert.dismiss();
                if (ncPointer!=null)
                    ncPointer.networkSuccess();
            }
        };

        View.OnClickListener exit = view -> {
            alert.dismiss();
            System.exit(0);
        };

        // Dismissing the dialog by back press or an outside touch ends the process with status 1,
        // whereas Exit ends it with 0.
        alert.setOnCancelListener(dialogInterface -> System.exit(1));

        // Empty messages only create the two buttons. Their real click listeners are attached
        // below, after show, because getButton returns the buttons only once the dialog is shown,
        // and a listener set there replaces the default one that would dismiss on every tap.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new Message());
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", new Message());

        try{
            alert.show();
        }catch (Exception e){
            // showing the dialog may fail if the context is no longer valid
        }

        Button retryButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        Button exitButton= alert.getButton(AlertDialog.BUTTON_NEGATIVE);

        retryButton.setOnClickListener(retry);
        exitButton.setOnClickListener(exit);
    }

    public void checkNetwork( Context context, NetworkConnectivityCallbacks ncPointer) {
        this.ncPointer = ncPointer;

        // Exactly one of networkSuccess or networkError is called per check.
        if(checkInternetConnection(context)) {
            //Network is up.
            this.ncPointer.networkSuccess();
        } else {
            //Network is down
            this.ncPointer.networkError();
        }
    }

    /**
     * Returns false when the context is null, no connectivity service is found, or no network is
     * active.
     */
    public static boolean checkInternetConnection(Context context) {
        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // if no network is available networkInfo will be null
                // otherwise check if we are connected
                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }
        }
        return false;
    }
}
