/*
 * Builds, shows and returns alert dialogs, either for a fixed error code or with text the caller
 * supplies, with one OK button or an OK and CANCEL pair. Each method creates the dialog from the
 * given Context and calls show() itself. It then returns the shown AlertDialog, so the caller can
 * dismiss it or keep a reference. The preset paths (dialogHandler, customErrorDialogWithOKFinish)
 * only build a click listener and delegate to customDialogHandler or customErrorDialog. Most
 * methods catch any exception from building or showing and return null instead, so callers must be
 * ready for null. The class keeps no state, so one instance can be reused for any number of
 * dialogs.
 */
package com.eldedex.commonlibrary.dialog_classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorDialog {

    public ErrorDialog() {}


    /**
     * Shows the preset dialog for an error code with an OK button that only dismisses it. The
     * result is whatever customDialogHandler returns, which is null if building or showing failed.
     */
    public AlertDialog dialogHandler(final Context ct, int error)
    {
        // A new listener is made on each call; onClick receives the dialog being clicked, so no
        // reference to the built alert is needed.
        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        return customDialogHandler(ct, error, dismissListener);
    }

    /**
     * Picks the title and message by error code and shows the dialog with one neutral OK button
     * wired to dismissListener. Codes 1 to 15 each have their own text; any other value, such as
     * 0, a negative number or 16, falls through to the generic message. For example, error 3 shows
     * the title "Error!" with "Connection Timeout.", and error 16 shows "Error" with "An error has
     * occured. Please try again later".
     */
    public AlertDialog customDialogHandler(final Context ct, int error, DialogInterface.OnClickListener dismissListener)
    {
        // A null listener is swapped for one that just dismisses, so the OK button here always has
        // a handler.
        if (dismissListener == null)
        {
            dismissListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        // Any exception from building or showing ends in the catch, which returns null instead of
        // passing it on. One example is show() on a Context that can no longer host a window.
        try
        {
            final AlertDialog theAlert;
            // create() builds the dialog without showing it, so the title, message and button can
            // all be set before show() is called.
            theAlert = new AlertDialog.Builder(ct).create();

            //Network Error
            if (error==1)
            {
                theAlert.setTitle("There was a problem connecting to the Internet");
                theAlert.setMessage("You may be out of Internet range or unable to reach us. Please check your internet settings.");
            }
            //InvalidSale Error
            else if (error==2)
            {
                theAlert.setTitle("Invalid Sale...");
                theAlert.setMessage("No Sale Data Available...");
            }
            //Timeout Error
            else if (error==3)
            {
                theAlert.setTitle("Error!");
                theAlert.setMessage("Connection Timeout.");
            }
            //Empty Cart Error
            else if (error==4)
            {
                theAlert.setTitle("Cart Empty");
                theAlert.setMessage("Tap on product's price tag to add it to your cart");
            }
            //Maximum Buying Error
            else if (error==5)
            {
                theAlert.setTitle("Purchase limit exceeded");
                theAlert.setMessage("Sorry, you have exceeded your purchase limit for this item.");
            }
            else if (error==6) // Invalid ID
            {
                theAlert.setTitle("Event Error");
                theAlert.setMessage("Could not find the requested event!");
            }
            else if (error==7) // PayPal Error
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("PayPal not available at this time. Please try again later");
            }
            else if(error==8) // Contact Us
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("Contact Us not available at this time. Please try again later");
            }
            else if (error==9) // Privacy Policy
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("Privacy Policy not available at this time. Please try again later");
            }
            else if (error==10) // Terms & Conditions
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("Terms & Conditions not available at this time. Please try again later");
            }
            else if (error==11) // Sharing
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("Sharing isn't available at this time. Please try again later");
            }
            else if (error==12) // Invite FRiends
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("Invite Friends not available at this time. Please try again later.");
            }
            else if (error==13) // Orders
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("My Orders is not available at this time.");
            }
            else if (error==14) // Club Terms And Conditions
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("Club Catch Terms And Conditions not available at this time. Please try again later");
            }
            else if (error==15) // PRODUCT REVIEW ERROR
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("Review Policy not available at this time. Please try again later");
            }
            else // Generic error
            {
                theAlert.setTitle("Error");
                theAlert.setMessage("An error has occured. Please try again later");
            }

            // This neutral button is the only one the dialog gets, whichever error branch ran.
            theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", dismissListener);

            theAlert.show();

            return theAlert;
        }
        catch(Exception ex)
        {  return null;  }

    }

    /**
     * Shows a caller-given title and message with an OK button that only dismisses. It returns the
     * shown dialog, or null if building or showing throws.
     */
    public AlertDialog customErrorDialog(Context ct,  String title, String msg) {

        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        try
        {

            final AlertDialog theAlert;
            theAlert = new AlertDialog.Builder(ct).create();

            theAlert.setTitle(title);
            theAlert.setMessage(msg);
            theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", dismissListener);

            theAlert.show();

            return theAlert;
        }
        catch(Exception ex)
        {  return null;  }
    }

    /**
     * Works like the three-argument form, but OK runs the caller's dismissListener, which decides
     * whether to dismiss or do more. customErrorDialogWithOKFinish relies on this overload.
     */
    public AlertDialog customErrorDialog(Context ct, String title, String msg, DialogInterface.OnClickListener dismissListener)
    {
        try
        {

            final AlertDialog theAlert;
            theAlert = new AlertDialog.Builder(ct).create();

            theAlert.setTitle(title);
            theAlert.setMessage(msg);
            theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", dismissListener);

            theAlert.show();

            return theAlert;
        }
        catch(Exception ex)
        {  return null;  }
    }

    /**
     * Uses a caller-chosen label in place of "OK" for the single neutral button; the rest matches
     * the four-argument form.
     */
    public AlertDialog customErrorDialog(Context ct, String title, String msg, DialogInterface.OnClickListener dismissListener, String okText)
    {
        try
        {

            final AlertDialog theAlert;
            theAlert = new AlertDialog.Builder(ct).create();

            theAlert.setTitle(title);
            theAlert.setMessage(msg);
            theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, okText, dismissListener);

            theAlert.show();

            return theAlert;
        }
        catch(Exception ex)
        {  return null;  }
    }


    /**
     * Shows the dialog through customErrorDialog; tapping OK dismisses it and then finishes the
     * Activity. ct must be an Activity, because the cast runs before any try. Any other Context
     * type throws ClassCastException straight to the caller instead of returning null.
     */
    public AlertDialog customErrorDialogWithOKFinish(Context ct, String title, String msg)
    {
        final Activity theActivity = (Activity)ct;

        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dismiss runs first, so the dialog is closed before the Activity hosting it
                // finishes.
                dialog.dismiss();
                theActivity.finish();
            }
        };

        return customErrorDialog(ct,title,msg,dismissListener);

    }

    /**
     * Puts OK in the neutral slot and CANCEL in the negative slot, each calling its own listener.
     * The button the user taps decides which branch the caller handles.
     */
    public AlertDialog customErrorDialogWithCancel(Context ct, String title, String msg, DialogInterface.OnClickListener dismissListener, DialogInterface.OnClickListener cancelListener)
    {
        try
        {
            final AlertDialog theAlert;
            theAlert = new AlertDialog.Builder(ct).create();

            theAlert.setTitle(title);
            theAlert.setMessage(msg);
            theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", dismissListener);
            // setButton keys each button by its slot, so two different constants keep both buttons
            // instead of replacing the first.
            theAlert.setButton(AlertDialog.BUTTON_NEGATIVE,"CANCEL", cancelListener);

            theAlert.show();

            return theAlert;
        }
        catch(Exception ex)
        {  return null;  }
    }

    /**
     * Same two-button layout, with both labels supplied by the caller in label-then-listener
     * pairs.
     */
    public AlertDialog customErrorDialogWithCancel(Context ct, String title, String msg,String okText, DialogInterface.OnClickListener dismissListener, String cancelText, DialogInterface.OnClickListener cancelListener)
    {
        try
        {
            final AlertDialog theAlert;
            theAlert = new AlertDialog.Builder(ct).create();

            theAlert.setTitle(title);
            theAlert.setMessage(msg);
            theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, okText, dismissListener);
            theAlert.setButton(AlertDialog.BUTTON_NEGATIVE,cancelText, cancelListener);

            theAlert.show();

            return theAlert;
        }
        catch(Exception ex)
        {  return null;  }
    }


    /**
     * Shows a fixed expiry warning whose OK dismisses the dialog and finishes the hosting
     * Activity. Here the cast to Activity runs only on tap. A non-Activity Context still shows the
     * dialog, but throws ClassCastException when OK is pressed.
     */
    public AlertDialog invalidEvent(final Context ct)
    {
        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity)ct).finish();
            }
        };

        try
        {
            final AlertDialog theAlert;
            theAlert = new AlertDialog.Builder(ct).create();

            theAlert.setTitle("Warning");
            theAlert.setMessage("Sorry... You are too late. This Event has expired.");
            theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", dismissListener);

            theAlert.show();

            return theAlert;
        }
        catch(Exception ex)
        {  return null;  }
    }


    /**
     * Same finishing behaviour as invalidEvent, with a no-data message, but it returns nothing.
     * The caller gets no handle to dismiss the dialog, and any failure to show it is dropped
     * without notice.
     */
    public void noData(final Context ct)
    {
        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity)ct).finish();
            }
        };

        try
        {
            final AlertDialog theAlert;
            theAlert = new AlertDialog.Builder(ct).create();

            theAlert.setTitle("Error");
            theAlert.setMessage("Sorry... No data available at the moment. Please try again later.");
            theAlert.setButton(AlertDialog.BUTTON_NEUTRAL,"OK", dismissListener);

            theAlert.show();
        }
        catch(Exception e)
        {}
    }


}
