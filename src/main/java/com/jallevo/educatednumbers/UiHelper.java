/*
 * Small view helpers. They dim or enable a control, show a one-button dialog, and block or restore
 * touch input for a whole activity window.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Enables and disables controls and shows titled message dialogs.
 */
public class UiHelper {

    public static void setButtonEnabled(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        // Alpha 0.4 dims the disabled control so it also looks inactive, not just ignores taps.
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    public static void showMessageDialog(Activity activity, String title, String message, int iconId, String buttonText) {
        // A null listener on the positive button means tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setIcon(iconId)
                .setPositiveButton(buttonText, null).show();
    }

    /** While disabled, the window takes no touches. */
    public static void setUiEnabled(Activity activity, boolean enabled) {
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // Every touch on the window is ignored until setUiEnabled(activity, true) clears this
            // flag again.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
