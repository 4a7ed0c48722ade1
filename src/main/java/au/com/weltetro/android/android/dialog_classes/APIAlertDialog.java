/*
 * Shows the alert from the startup response, if there is one, as a dialog that can't be dismissed
 * by back or by an outside touch, so its single neutral button is the only way out. Pressing it
 * opens the alert URL with an ACTION_VIEW intent. When the alert asks to exit after display, it
 * also finishes the activity.
 */
package au.com.weltetro.android.android.dialog_classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import au.com.weltetro.android.models.startup.Alert;
import au.com.weltetro.android.models.startup.StartupManager;

public class APIAlertDialog {

    /**
     * Must be an Activity, since the click handler casts it in order to finish it.
     */
    private Context drawContext;

    public APIAlertDialog(Context drawContext) {
        this.drawContext = drawContext;
    }

    public void drawDialog() {
        // A null alert means nothing is shown.
        final Alert alert = StartupManager.Companion.getStartup().getAlert();

        if (alert != null) {
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(drawContext).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alert.getUrl()));
                        drawContext.startActivity(intent);
                        if (alert.getExitAfterDisplay()) {
                            ((Activity) drawContext).finish();
                        }
                    } catch (Exception e) {
                        Toast.makeText(drawContext, "An error occurred. Please try again later.", Toast.LENGTH_LONG).show();
                        ((Activity) drawContext).finish();
                    }
                }
            };

            alertDialog.setTitle(alert.getTitle());
            alertDialog.setMessage(alert.getMessage());
            alertDialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, alert.getOkLabel(), onClickListener);
            alertDialog.show();
        }
    }
}
