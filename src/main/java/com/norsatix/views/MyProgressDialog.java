/*
 * A title-less dialog on a transparent window that shows one 64dp image in its centre, turning
 * once a second for as long as it shows. The constructor builds the whole view, so show only
 * starts the rotation and dismiss stops it before closing. Both methods log window errors instead
 * of throwing them.
 */
package com.norsatix.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A borderless progress dialog that shows the given drawable turning in an ImageView.
 */
public class MyProgressDialog extends Dialog {

    private static final String TAG = MyProgressDialog.class.getSimpleName();

    private final Context ownerContext;

    private final ImageView imageView;

    public MyProgressDialog(Context context, int drawableRes) {
        super(context);
        this.ownerContext = context;
        // Must come before setContentView, because Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frameLayout = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setImageResource(drawableRes);
        // Converts 64dp to pixels, e.g. 128 px at density 2.0.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        frameLayout.addView(imageView, params);
        setContentView(frameLayout);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // A finishing activity's window can no longer take a dialog, so the call quietly does
        // nothing then.
        if (ownerContext instanceof Activity && ((Activity) ownerContext).isFinishing()) {
            return;
        }
        try {
            super.show();
            // The pivot at half the image's own width and height keeps it spinning in place. With
            // the linear interpolator and infinite repeats, it turns a steady 360 degrees every
            // 1000 ms.
            RotateAnimation rotate = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            imageView.startAnimation(rotate);
        } catch (Exception e) {
            Log.e(TAG, "show: " + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            // Cleared even when the dialog is not showing, so the animation never outlives it.
            imageView.clearAnimation();
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismiss: " + e.getMessage());
        }
    }
}
