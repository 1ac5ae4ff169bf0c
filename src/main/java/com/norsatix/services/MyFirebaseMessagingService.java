/*
 * Receives Firebase Cloud Messaging pushes and routes each one either to an in-app local broadcast
 * or to a system notification. onMessageReceived sends notification-only messages to
 * handleNotification and data messages to handleDataMessage, which reads fixed keys from a nested
 * "data" object into instance fields and passes them to getNotification. getNotification branches
 * on whether NotificationUtils reports the app as in the background: in the foreground it
 * broadcasts a "pushNotification" intent and plays a sound; in the background it builds an intent
 * for MainActivityBottomNavigation tagged by notification type and hands it to one of two display
 * helpers.
 */
package com.norsatix.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.utils.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Replaced on every display helper call, so it holds the most recently created
     * NotificationUtils.
     */
    private NotificationUtils notificationUtils;
    /**
     * Shared by all branches of getNotification; each call overwrites it with a fresh intent, so
     * it only ever describes the latest push.
     */
    Intent pushNotification;
    /**
     * Filled by handleDataMessage from the latest payload and then passed on as arguments, so each
     * new push overwrites them.
     */
    private String title,message,imageUrl,timestamp,value,notificationtypeName;
    private int notificationTypeID;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // A push carrying both a notification and a data part skips handleNotification, leaving
        // the data branch below as its only handler.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            if (remoteMessage.getData().size() == 0)
                handleNotification(remoteMessage.getNotification().getBody());
        }

        // Data messages reach this method in foreground and background alike, which is why the
        // background notification is built here instead of by the system tray.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // The JSONObject is built from the data map's string form and must hold a nested
                // "data" object for handleDataMessage to proceed; any failure is logged and the
                // push is dropped.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Acts only in the foreground; in the background nothing happens here, as the system tray then
     * shows notification messages without calling this service.
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            // LocalBroadcastManager delivers only inside this app's process, to receivers
            // registered for the "pushNotification" action.
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // All six keys are required: getString and getInt throw JSONException when a key is
            // missing, or for getInt when it is not numeric, and then no notification is shown.
            JSONObject data = json.getJSONObject("data");

            title = data.getString("title");
            message = data.getString("message");
            imageUrl = data.getString("image");
            timestamp = data.getString("timestamp");
            notificationTypeID = data.getInt("notificationTypeId");
            value = data.getString("value1");

            // Every "~" in the image path becomes a fixed server prefix, turning a relative path
            // into an absolute URL; an empty image value stays empty and later selects the plain
            // notification.
            imageUrl = imageUrl.replace("~", "http://203.0.113.10:744/aPP/");

            Log.e(TAG, "---------------------------------------------------------------------------------------------------");
            Log.e(TAG,"title: " + title);
            Log.e(TAG, "value Service: "+value);
            Log.e(TAG,"message: " + message);
            Log.e(TAG,"Notify ID: " + notificationTypeID);
            Log.e(TAG,"imageUrl: " + imageUrl.replace("~", "http://203.0.113.10:744/aPP/"));
            Log.e(TAG,"timestamp: " + timestamp);
            Log.e(TAG, "---------------------------------------------------------------------------------------------------");

            getNotification(title, message, imageUrl, timestamp,notificationTypeID,value);

        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Foreground pushes never produce a system notification: all fields are broadcast for an open
     * screen to handle, plus a sound; background pushes build a tap intent per type below.
     */
    private void getNotification(String title, String message, String imageUrl, String timestamp, int notificationTypeId,String valueNotify) {

        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())){

            pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("title",title);
            pushNotification.putExtra("message",message);
            pushNotification.putExtra("timestamp",timestamp);
            pushNotification.putExtra("valueNotify", valueNotify);
            // Put as an int extra, so receivers must read it with getIntExtra.
            pushNotification.putExtra("notificationTypeID", notificationTypeId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // Fire Notification in App After Getting Data
            Log.e(TAG,"--------App in Foreground Fire Service-----------------------------------------------------------");
            Log.e(TAG,"title: " + title);
            Log.e(TAG, "value Service: "+valueNotify);
            Log.e(TAG,"message: " + message);
            Log.e(TAG,"Notify ID: " + notificationTypeId);
            Log.e(TAG,"imageUrl: " +  imageUrl);
            Log.e(TAG,"timestamp: " + timestamp);
            Log.e(TAG,"---------------------------------------------------------------------------------------------------");
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }else {

            // Types 1 to 3 each put their own marker string in the "message" extra along with
            // "valueNotify"; any other id gets a generic marker and no "valueNotify" extra.
            switch (notificationTypeId){

                case 1:
                    // For Coupon
                    pushNotification = new Intent(getApplicationContext(), MainActivityBottomNavigation.class);
                    // The marker takes the "message" extra's place in the intent; the push text
                    // still reaches the notification through the message argument.
                    pushNotification.putExtra("message", "CouponNotification");
                    pushNotification.putExtra("valueNotify", valueNotify);

                    Log.e(TAG,"--------App in Background TypeID 1 Service-----------------------------------------------------------");
                    Log.e(TAG,"title: " + title);
                    Log.e(TAG, "value Service: "+valueNotify);
                    Log.e(TAG,"message: " + message);
                    Log.e(TAG,"Notify ID: " + notificationTypeId);
                    Log.e(TAG,"imageUrl: " +  imageUrl);
                    Log.e(TAG,"timestamp: " + timestamp);
                    Log.e(TAG,"---------------------------------------------------------------------------------------------------");

                    // TextUtils.isEmpty is true for null or "", so only a non-empty image path
                    // takes the big-image route; the other cases choose the same way.
                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationMessage(getApplicationContext(), title, message, timestamp, pushNotification);
                    } else {
                        // image is present, show notification with image
                        showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, pushNotification, imageUrl);
                    }

                    break;
                case 2:
                    // Feedback
                    pushNotification = new Intent(getApplicationContext(), MainActivityBottomNavigation.class);
                    pushNotification.putExtra("message", "FeedbackNotification");
                    pushNotification.putExtra("valueNotify", valueNotify);

                    Log.e(TAG,"--------App in Background TypeID 2 Service-----------------------------------------------------------");
                    Log.e(TAG,"title: " + title);
                    Log.e(TAG, "value Service: "+valueNotify);
                    Log.e(TAG,"message: " + message);
                    Log.e(TAG,"Notify ID: " + notificationTypeId);
                    Log.e(TAG,"imageUrl: " +  imageUrl);
                    Log.e(TAG,"timestamp: " + timestamp);
                    Log.e(TAG,"---------------------------------------------------------------------------------------------------");

                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationMessage(getApplicationContext(), title, message, timestamp, pushNotification);
                    } else {
                        // image is present, show notification with image
                        showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, pushNotification, imageUrl);
                    }
                    break;

                case 3:
                    // Table Booking
                    pushNotification = new Intent(getApplicationContext(), MainActivityBottomNavigation.class);
                    pushNotification.putExtra("message", "TableBoookingNotification");
                    pushNotification.putExtra("valueNotify", valueNotify);

                    Log.e(TAG,"--------App in Background TypeID 3 Service-----------------------------------------------------------");
                    Log.e(TAG,"title: " + title);
                    Log.e(TAG, "value Service: "+valueNotify);
                    Log.e(TAG,"message: " + message);
                    Log.e(TAG,"Notify ID: " + notificationTypeId);
                    Log.e(TAG,"imageUrl: " +  imageUrl);
                    Log.e(TAG,"timestamp: " + timestamp);
                    Log.e(TAG,"---------------------------------------------------------------------------------------------------");

                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationMessage(getApplicationContext(), title, message, timestamp, pushNotification);
                    } else {
                        // image is present, show notification with image
                        showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, pushNotification, imageUrl);
                    }
                    break;

                // Covers 0 and any id other than 1, 2 or 3.
                default:
                    pushNotification = new Intent(getApplicationContext(), MainActivityBottomNavigation.class);
                    // No "valueNotify" extra is added here, so the opened activity receives no
                    // value for generic pushes.
                    pushNotification.putExtra("message", "Normal  Notification");

                    Log.e(TAG,"--------App in Background No Type ID Service-----------------------------------------------------------");
                    Log.e(TAG,"title: " + title);
                    Log.e(TAG, "value Service: "+valueNotify);
                    Log.e(TAG,"message: " + message);
                    Log.e(TAG,"Notify ID: " + notificationTypeId);
                    Log.e(TAG,"imageUrl: " +  imageUrl);
                    Log.e(TAG,"timestamp: " + timestamp);
                    Log.e(TAG,"---------------------------------------------------------------------------------------------------");

                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationMessage(getApplicationContext(), title, message, timestamp, pushNotification);
                    } else {
                        // image is present, show notification with image
                        showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, pushNotification, imageUrl);
                    }
                    break;
            }
        }
    }

    /**
     * When the intent is launched, NEW_TASK lets it start from a non-activity context and
     * CLEAR_TASK first clears the existing task, so the tap opens a fresh
     * MainActivityBottomNavigation.
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Differs from showNotificationMessage only by passing imageUrl to the five-argument
     * NotificationUtils overload.
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message,String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message,timeStamp, intent, imageUrl);
    }
}
