package com.norsatix.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A borderless dialog with a small indeterminate spinner, shown while a request runs. Touches
 * outside do not close it. It is a ProgressDialog because some screens hold it in a
 * ProgressDialog field.
 */
public class MyCustomProgressDialog extends ProgressDialog {

    private static final String TAG = MyCustomProgressDialog.class.getSimpleName();

    private final Context ownerContext;

    public MyCustomProgressDialog(Context context) {
        super(context);
        this.ownerContext = context;
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the ProgressDialog layout with a lone spinner on a transparent window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(getContext());
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        frameLayout.addView(progressBar, params);
        setContentView(frameLayout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Not shown once the owning activity is finishing, which would throw BadTokenException.
     */
    @Override
    public void show() {
        if (ownerContext instanceof Activity && ((Activity) ownerContext).isFinishing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            Log.e(TAG, "show: " + e.getMessage());
        }
    }

    /**
     * Safe to call when not showing or after the owning activity's window is gone.
     */
    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismiss: " + e.getMessage());
        }
    }
}
