/*
 * A single static helper that builds an AlertDialog, shows it at once and returns it, so the
 * caller can dismiss it later.
 */
package com.elvero.connecteam.app_v2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    /**
     * Shows a two-button dialog; both buttons report to listener with BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    public static AlertDialog popupMessage(DialogInterface.OnClickListener listener, String title, String message,
                                           Context context, String positiveText, String negativeText) {
        // show() both creates and displays the dialog, so the context must be one that can host a
        // window, such as an Activity.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener)
                .show();
    }
}
