package com.norsatix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import java.util.Locale;

/**
 * Static helpers shared by the screens: connectivity, text checks, amount formatting and
 * compound drawables.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private Utils() {
    }

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            Log.e(TAG, "isOnline: " + e.getMessage());
            return false;
        }
    }

    /**
     * True for null, blank text, or the text "null" (what JSONObject.getString gives for a JSON
     * null, e.g. AdvanceOrderDateTime when the restaurant is open).
     */
    public static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }
        String trimmed = value.trim();
        return trimmed.length() == 0 || trimmed.equalsIgnoreCase("null");
    }

    /**
     * Two decimals with a dot, no grouping and no currency, e.g. 12.5 gives "12.50". Callers add
     * the currency code and the space themselves.
     */
    public static String amountFormator(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Sets the compound drawable at position 0 left, 1 top, 2 right or 3 bottom and keeps the
     * other three.
     */
    public static void setVectorDrawable(TextView view, int position, Drawable drawable) {
        if (view == null) {
            return;
        }
        Drawable[] drawables = view.getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable top = drawables[1];
        Drawable right = drawables[2];
        Drawable bottom = drawables[3];
        switch (position) {
            case 0:
                left = drawable;
                break;
            case 1:
                top = drawable;
                break;
            case 2:
                right = drawable;
                break;
            case 3:
                bottom = drawable;
                break;
            default:
                Log.e(TAG, "setVectorDrawable: unknown position " + position);
                return;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
