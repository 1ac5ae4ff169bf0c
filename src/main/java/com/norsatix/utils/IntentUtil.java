package com.norsatix.utils;

import android.content.Context;

/**
 * Intent helper bound to a context.
 */
public class IntentUtil {

    private static final String TAG = IntentUtil.class.getSimpleName();

    private final Context context;

    public IntentUtil(Context context) {
        this.context = context;
    }
}
