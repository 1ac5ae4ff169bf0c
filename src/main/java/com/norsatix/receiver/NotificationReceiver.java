/*
 * Turns a broadcast carrying "title" and "message" extras into a system notification that opens
 * the splash screen when tapped. onReceive builds the tap target through a back stack, gets a
 * builder from setNotificationChannel, fills it and posts it under a random id. The two static
 * helpers stand apart from that path: one returns the default time zone as text, the other parses
 * an "HH:mm:ss" string into milliseconds.
 */
package com.norsatix.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.norsatix.R;
import com.norsatix.SplashScreenActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.TimeZone;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent onClickIntent = new Intent(context, SplashScreenActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The parent chain declared for SplashScreenActivity is placed beneath it, so Back follows
        // that chain.
        stackBuilder.addParentStack(SplashScreenActivity.class);
        stackBuilder.addNextIntent(onClickIntent);

        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this receiver
        // share one PendingIntent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = setNotificationChannel(context);
        // nextInt(8999) yields 0..8998, so ids fall in 1000..9998; distinct ids keep new
        // notifications from replacing earlier ones unless two draws collide.
        int amount = new Random().nextInt(8999) + 1000;
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Some setters run twice and the builder keeps the last value, so the launcher foreground
        // icon, auto-cancel false and the current time take effect.
        Notification notification = builder
                .setSmallIcon(R.color.white).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setSound(defaultSound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setVibrate(new long[]{500, 500, 500,500,500})
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.color.white))
                .setContentText(message).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(amount, notification);
    }

    public static String getTimeStamp() {
        // Gives the default TimeZone's toString() text, not a clock reading.
        String timeStamp = TimeZone.getDefault() + "";
        return timeStamp;
    }

    /**
     * On API 26 and later, returns a builder bound to a high-importance channel, creating the
     * channel only if absent; older versions get a builder without a channel.
     */
    private NotificationCompat.Builder setNotificationChannel(Context context) {
        NotificationCompat.Builder notificationCompat = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.getNotificationChannel("my_package_channel_1") == null) {
                    NotificationChannel notificationChannel = new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription("my_package_first_channel");
                    notificationChannel.enableVibration(true);
                    // From Android O on, the channel's importance and vibration pattern govern how
                    // its notifications alert.
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            notificationCompat = new NotificationCompat.Builder(context, "my_package_channel_1");
        } else {
            notificationCompat = new NotificationCompat.Builder(context);
        }

        return notificationCompat;
    }

    /**
     * Only a time of day is parsed and the date defaults to the epoch day in the default time
     * zone, so "00:00:01" gives 1000 only under UTC; a ParseException is printed and yields 0.
     */
    public static long getTimeMilliSec(String timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        try {
            return format.parse(timeStamp).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
