/*
 * Turns push payloads into system notifications: each call takes a fresh id from a shared counter,
 * wraps the tap target in a PendingIntent, and posts a big-text notification or, when an http
 * image URL downloads, a big-picture one. Image downloads do not run on the main thread; a worker
 * thread is started when the call comes from there. The class also plays the default notification
 * sound, cancels all of the app's notifications, and reports whether any foreground process lists
 * this package.
 */
package com.norsatix.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.norsatix.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts push messages as system notifications, plays the notification sound and tells whether
 * the app is in the background.
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();
    private static final String CHANNEL_ID = "norsatix_notifications";
    private static final String CHANNEL_NAME = "Notifications";

    // Each message gets its own notification and PendingIntent, also two in the same millisecond.
    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() & 0xfffffff));

    private final Context mContext;

    public NotificationUtils(Context context) {
        // The application context is kept when there is one, so notifications can be built after
        // the calling screen is gone.
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * With an image URL the picture is downloaded (off the main thread) and shown as a big
     * picture; if it cannot be loaded a plain text notification is posted.
     */
    public void showNotificationMessage(final String title, final String message, final String timeStamp,
                                        Intent intent, final String imageUrl) {
        // A null or empty message posts nothing and uses no id.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The same id serves as PendingIntent request code and notification id, so with
        // FLAG_UPDATE_CURRENT one message never replaces another's extras.
        final int id = NEXT_ID.incrementAndGet();
        final PendingIntent pendingIntent = buildPendingIntent(intent, id);

        // The "http" prefix also admits https; any other value gets the text style.
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
            postNotification(id, title, message, timeStamp, pendingIntent, null);
            return;
        }
        // Network access on the main thread throws NetworkOnMainThreadException, so the download
        // moves to a new thread there; elsewhere it runs on the caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postNotification(id, title, message, timeStamp, pendingIntent, getBitmapFromURL(imageUrl));
                }
            }).start();
        } else {
            postNotification(id, title, message, timeStamp, pendingIntent, getBitmapFromURL(imageUrl));
        }
    }

    /**
     * An intent that names no activity (such as a received broadcast) would open nothing, so it
     * is sent to the app's launch screen with its extras instead.
     */
    private PendingIntent buildPendingIntent(Intent intent, int requestCode) {
        // A null intent becomes an empty one, which then falls through to the launch screen below.
        Intent target = intent != null ? intent : new Intent();
        if (target.getComponent() == null
                && target.resolveActivity(mContext.getPackageManager()) == null) {
            Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
            if (launch != null) {
                ComponentName component = launch.getComponent();
                // ACTION_MAIN aimed at the launcher component, with the original extras copied so
                // their data still reaches the app.
                Intent fallback = new Intent(Intent.ACTION_MAIN);
                fallback.setComponent(component);
                if (target.getExtras() != null) {
                    fallback.putExtras(target.getExtras());
                }
                target = fallback;
            }
        }
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK removes
        // the existing task first, so the target opens alone.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE exists from API 23 on, so it is added only there.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(mContext, requestCode, target, flags);
    }

    private void postNotification(int id, String title, String message, String timeStamp,
                                  PendingIntent pendingIntent, Bitmap bitmap) {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.e(TAG, "postNotification: no NotificationManager");
            return;
        }
        // Channels exist from Android O; creating one that already exists leaves the user's
        // settings for it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent)
                .setWhen(getTimeMilliSec(timeStamp));

        if (bitmap != null) {
            // The downloaded bitmap serves as both the large icon and the expanded picture.
            builder.setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(title)
                            .setSummaryText(message)
                            .bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        try {
            notificationManager.notify(id, builder.build());
        } catch (SecurityException e) {
            Log.e(TAG, "postNotification: " + e.getMessage());
        }
    }

    private Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts of 10 and 15 seconds keep a slow server from holding the
            // download thread without end.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which leads to the text
                // style.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromURL: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The push timestamp is used when it is a number of milliseconds, otherwise the current time.
     */
    private static long getTimeMilliSec(String timeStamp) {
        // A value such as " 12345 " is trimmed and parsed; one such as "12:30" is logged and
        // replaced by the current time.
        if (!TextUtils.isEmpty(timeStamp)) {
            try {
                return Long.parseLong(timeStamp.trim());
            } catch (NumberFormatException e) {
                Log.e(TAG, "getTimeMilliSec: " + timeStamp);
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * Plays the default notification sound once; a missing ringtone or any error is only logged.
     */
    public void playNotificationSound() {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            if (r != null) {
                r.play();
            }
        } catch (Exception e) {
            Log.e(TAG, "playNotificationSound: " + e.getMessage());
        }
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        // A null manager or process list counts as background.
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) {
            return true;
        }
        // Any foreground process whose package list contains this app's package makes the result
        // false.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels every notification this app has posted, not only those from this class.
            notificationManager.cancelAll();
        }
    }
}
