package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A plain message with an OK button.
 */
public class MessageDialogs {

    public static void show(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
