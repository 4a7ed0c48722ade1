package com.eldedex.commonlibrary.dialog_classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/* Shows a non-cancelable loading dialog with the given message
 * and dismisses it again.
 */

public class AsyncLoadingDlg {
    /**
     * Written on the background looper thread and read by hideLoadingOverlay and getDlgInstance;
     * stays null until that thread has run. Volatile, so the other threads see it once set.
     */
    private volatile ProgressDialog  dlgInstance;
    private Context         drawContext;
    private String          dlgLoadingMsg;

    public AsyncLoadingDlg(Context context,
                           String loadingPh) {
        drawContext     = context;
        dlgLoadingMsg   =loadingPh;

    }

    // start the loading overlay
    public boolean showLoadingOverlay(){
        // Returns true once the thread is started, or when the context is null and nothing is
        // shown; the dialog appears later, so it may not exist yet on return.
        try {
            // show overlay from the background
            if (drawContext!=null){
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Must come before the Handler is created, since a Handler binds to
                            // the current thread's looper and fails without one.
                            Looper.prepare();//prepare thread for looper
                            Handler innerHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    try {
                                        // draw instance on this looper thread
                                        dlgInstance =new ProgressDialog(drawContext);
                                        dlgInstance.setMessage(dlgLoadingMsg);
                                        dlgInstance.setCancelable(false);
                                        // Once dismissed, the looper quits and this thread ends.
                                        dlgInstance.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                Looper.myLooper().quit();
                                            }
                                        });
                                        dlgInstance.show();
                                    }catch (Exception e){}
                                }
                                @Override
                                public void dispatchMessage(Message msg) {
                                    // Overridden so the direct dispatch below runs handleMessage
                                    // at once on this thread, without going through the queue.
                                    handleMessage(msg);
                                }
                            };

                            Message msg = innerHandler.obtainMessage();
                            // Runs handleMessage synchronously before loop() starts; loop() then
                            // blocks this thread so the dialog keeps a looper to run on, until
                            // the dialog is dismissed.
                            innerHandler.dispatchMessage(msg);
                            Looper.loop();//end loop
                        }
                        catch(Exception e) {}
                    }
                })).start();
            }

            return true;
        }catch (Exception e){
            return false;
        }

    }
    // hide the loading overlay
    public boolean hideLoadingOverlay(){
        try {
            // hide the overlay, retrying while it is not showing yet
            Runnable r = new Runnable() {
                final int maxLoopCount      =40;
                // Bound to the looper of the thread calling hideLoadingOverlay, so that thread
                // needs one; retries are posted to it.
                Handler h                   = new Handler();
                int loopCount               = 0;

                @Override
                public void run() {
                    try {
                        if (dlgInstance!=null && dlgInstance.isShowing()){
                            dlgInstance.dismiss();
                        }else {
                            // retry every 50 ms, at most maxLoopCount times
                            if (loopCount<maxLoopCount){
                                // Up to 40 retries of 50 ms, about 2 seconds, to cover the gap
                                // before the background thread creates and shows the dialog.
                                h.postDelayed(this, 50);
                                loopCount += 1;
                            }
                        }
                    }catch (Exception e){}

                }
            };
            // First attempt runs synchronously on the calling thread.
            r.run();
            return true;
        }catch (Exception e){return false;}

    }

    public ProgressDialog getDlgInstance() {
        return dlgInstance;
    }
}
