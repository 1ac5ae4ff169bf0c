/*
 * Drives the app's push handling end to end under Robolectric. Each test builds a Firebase data
 * message with push() and hands it straight to a MyFirebaseMessagingService that Robolectric
 * creates, then idles until the app reacts and inspects the shown dialogs and the
 * NotificationManager shadow. Whether a push opens the coupon dialog or posts a notification
 * depends on whether the app counts as in the foreground, which the second test changes through
 * the ActivityManager shadow's process list. Taps are replayed by rebuilding the main activity
 * from a notification's saved content intent.
 */
package com.norsatix;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norsatix.services.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, delivered to MyFirebaseMessagingService as Firebase's service would deliver them,
 * and the local notification of NotificationReceiver.
 */
public class PushMessagesTest extends AppTest {

    @Test
    public void inTheForegroundACouponPushOpensTheCouponDialogAndANoticeIsPosted() throws Exception {
        // The started main screen keeps the app in the foreground for this test.
        MainActivityBottomNavigation main = startApp();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // Type 1 carries the coupon id "501" in value1; the wait requires both the dialog and its
        // WELCOME10 code text, so the detail text is only read once the code is shown.
        service.onMessageReceived(push(1, "New coupon", "501"));
        idleUntil(() -> couponDialog() != null && "WELCOME10".equals(text(couponDialog(), R.id.txtPromoCode)));
        assertEquals("10% off your first order", text(couponDialog(), R.id.txtPromoDetail));
        // In the foreground the coupon push posts no notification at all.
        assertTrue(notifications().isEmpty());

        // Type 5 with value "0" posts a notice even while the app is in front; its title is
        // push()'s fixed "Order update" and posted() finds it by its message.
        service.onMessageReceived(push(5, "Kitchen closes early today", "0"));
        idleUntil(() -> !notifications().isEmpty());
        assertEquals("Order update", posted("Kitchen closes early today").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void inTheBackgroundAPushPostsANotificationWhoseTapOpensFeedbackOrTheCoupon() throws Exception {
        // With an empty process list getRunningAppProcesses reports nothing running, so the app
        // does not count as in the foreground, although no activity is started here.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onMessageReceived(push(2, "How was order 9401?", "9401"));
        service.onMessageReceived(push(1, "New coupon", "502"));
        // Both pushes post a notification, so the wait is for exactly two.
        idleUntil(() -> notifications().size() == 2);
        Notification feedback = posted("How was order 9401?");
        Notification coupon = posted("New coupon");
        assertEquals("Order update", feedback.extras.getString(Notification.EXTRA_TITLE));

        // The tap opens the main screen, which then starts FeedbackActivity with the order number
        // as the int extra "value", 9401 from the string value1 "9401".
        MainActivityBottomNavigation fromFeedback = tap(feedback);
        assertEquals(9401, next(fromFeedback, FeedbackActivity.class).getIntent().getIntExtra("value", 0));
        // Once the main screen has handled the tap, no notification is left, the coupon one
        // included, yet its content intent can still be replayed below.
        assertTrue(notifications().isEmpty());
        MainActivityBottomNavigation fromCoupon = tap(coupon);
        // The coupon id reaches DealsDetailActivity as the int extra "promocode", 502 from the
        // string "502".
        assertEquals(502, next(fromCoupon, DealsDetailActivity.class).getIntent().getIntExtra("promocode", 0));
    }

    @Test
    @Config(shadows = AndroidBitmapFactory.class)
    public void notificationReceiverPostsTheNotificationOfItsBroadcast() {
        // NotificationReceiver is reached through this action with the default category; its title
        // and message extras become the notification's title and text.
        Intent alarm = new Intent("android.media.action.SIMBAFOOD_NOTIFICATION").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("title", "Your table").putExtra("message", "is ready in 5 minutes");
        RuntimeEnvironment.getApplication().sendBroadcast(alarm);
        idleUntil(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("Your table", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("is ready in 5 minutes", n.extras.getString(Notification.EXTRA_TEXT));
        // If the pending intent holds several intents, the last one is the activity started on
        // top, so that one must be the splash screen.
        Intent tap = shadowOf(n.contentIntent).getSavedIntents()[shadowOf(n.contentIntent).getSavedIntents().length - 1];
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
    }

    /**
     * Android's BitmapFactory.decodeResource gives null for a resource that is no image (it catches
     * the NotFoundException); Robolectric's legacy one throws. NotificationReceiver decodes a colour.
     */
    @Implements(BitmapFactory.class)
    public static class AndroidBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
            try {
                // Delegates to Robolectric's legacy decoder and changes only the failing case.
                return ShadowBitmapFactory.decodeResource(res, id, options);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }

    /** A data message as the restaurant's server sends it: one key "data" holding a JSON object. */
    private static RemoteMessage push(int type, String message, String value) throws Exception {
        // title is the same for every push, so posted() tells notifications apart by message;
        // notificationTypeId selects the handling (1 coupon, 2 feedback, 5 a plain notice in these
        // tests) and value1 carries the coupon id or order number as a string.
        JSONObject data = new JSONObject().put("title", "Order update").put("message", message).put("image", "")
                .put("timestamp", "2024-05-01 12:00:00").put("notificationTypeId", type).put("value1", value);
        // The whole payload is a single string under the key "data", so the service gets one JSON
        // text to parse rather than separate keys.
        return new RemoteMessage.Builder("restaurant@fcm.googleapis.com").addData("data", data.toString()).build();
    }

    /** The coupon dialog that the main screen shows, among the dialogs shown. */
    private static Dialog couponDialog() {
        // getShownDialogs also keeps dialogs that were shown earlier, hence the isShowing check;
        // returning null lets idleUntil keep polling.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.txtPromoCode) != null) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        // Throws a NullPointerException if the dialog has no view with that id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists only the notifications currently posted, so cancelled ones drop out.
        return shadowOf(nm).getAllNotifications();
    }

    private static Notification posted(String text) {
        for (Notification n : notifications()) {
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        // The first notification with that text wins; if none has it, the AssertionError names the
        // missing text.
        throw new AssertionError("no notification " + text);
    }

    /** Tapping the notification starts the activity of its intent, with its extras. */
    private static MainActivityBottomNavigation tap(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // The saved intent must target the main screen; setup() then runs its create, start and
        // resume, so the extras are handled as after a real tap.
        assertEquals(MainActivityBottomNavigation.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivityBottomNavigation.class, intent).setup().get();
    }
}
