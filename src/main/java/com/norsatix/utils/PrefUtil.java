package com.norsatix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the Facebook access token preferences.
 */
public class PrefUtil {

    private static final String TAG = PrefUtil.class.getSimpleName();
    private static final String PREF_NAME = "FacebookPref";
    private static final String KEY_ACCESS_TOKEN = "fb_access_token";

    private final Context context;

    public PrefUtil(Context context) {
        this.context = context;
    }

    /**
     * Removes the stored Facebook access token. The app session ("SilverSpoon") is left alone.
     */
    public void clearToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(KEY_ACCESS_TOKEN).apply();
    }
}
