/*
 * Wraps android.widget.Toast so short toasts can be shown from a string or a string resource.
 * Every path ends in show, which logs and skips a null context and shows empty text for a null
 * message.
 */
package com.norsatix.utils;

import android.content.Context;
import android.util.Log;

/**
 * Short toasts for messages and errors (wraps android.widget.Toast).
 */
public class Toast {

    private static final String TAG = Toast.class.getSimpleName();

    private Toast() {
    }

    public static void displayMessage(Context context, String message) {
        show(context, message);
    }

    public static void displayMessage(Context context, int resId) {
        // Checked here as well, because context.getString would fail on a null context before show
        // could guard it.
        if (context == null) {
            Log.e(TAG, "displayMessage: no context");
            return;
        }
        show(context, context.getString(resId));
    }

    public static void displayError(Context context, String message) {
        show(context, message);
    }

    private static void show(Context context, String message) {
        if (context == null) {
            Log.e(TAG, "show: no context for " + message);
            return;
        }
        android.widget.Toast.makeText(context, message == null ? "" : message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
