/*
 * Drives the account menu and the settings screen from a logged-in start and checks what each tap
 * leads to: the next activity started, the address a WebViewActivity loaded, a dialog that opens
 * and closes, the intent handed to share or the store, and the notification flag on the server and
 * in the preferences. openAccount and openSettings follow the user's own path from the main
 * screen, starting from the session that loggedInAs writes.
 */
package com.norsatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account menu of a logged-in user (the main screen's account button) and the settings
 * screen: notifications, pages, contact, share and rate.
 */
public class AccountTest extends AccountTestBase {

    /**
     * Common prefix of the page addresses; each page name is appended to it, e.g. PAGES +
     * "contactus".
     */
    private static final String PAGES = "http://203.0.113.10:744/aPP//UserFront/";

    @Test
    public void theAccountMenuOpensEachScreenAndShowsHelp() {
        UserProfileActivity account = openAccount(7);
        int[] rows = {R.id.relative_account, R.id.relative_order, R.id.relative_notification, R.id.relative_settings};
        Class<?>[] screens = {ProfileActivity.class, MyOrderActivity.class, NotificationListActivity.class,
                SettingsActivity.class};
        // Rows and screens are paired by index. Each click's intent is taken off the queue before
        // the next click, so the i-th intent belongs to the i-th row.
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }
        account.findViewById(R.id.relative_policy).performClick();
        // The policy and FAQ rows both open WebViewActivity; the FAQ row loads the contact page.
        assertEquals(PAGES + "privacypolicy", loadedUrl(next(account, WebViewActivity.class)));
        account.findViewById(R.id.relative_faq).performClick();
        assertEquals(PAGES + "contactus", loadedUrl(next(account, WebViewActivity.class)));

        account.findViewById(R.id.relative_help).performClick();
        Dialog help = dialogWith(R.id.txtHelpWebsite);
        assertEquals("http://www.example.com", text(help, R.id.txtHelpWebsite));
        assertEquals("+15550100", text(help, R.id.txtHelpPhone));
        help.findViewById(R.id.btn_ok).performClick();
        assertFalse(help.isShowing());
        // Once the stored website is blank, the help dialog shows N/A instead.
        prefs("Settings").edit().putString("Website", "").commit();
        account.findViewById(R.id.relative_help).performClick();
        assertEquals("N/A", text(dialogWith(R.id.txtHelpWebsite), R.id.txtHelpWebsite));

        account.findViewById(R.id.relative_share).performClick();
        Intent share = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hey check out my app at:https://play.google.com/store/apps/details?id=com.norsatix",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsTurnNotificationsOffAndOnForTheServer() {
        SettingsActivity settings = openSettings(14);
        SwitchCompat notifications = (SwitchCompat) settings.findViewById(R.id.switchNotification);
        assertTrue(shown(settings.findViewById(R.id.cardViewNotification)));
        assertTrue(notifications.isChecked());

        notifications.performClick();
        // The switch change reaches the server asynchronously, so the test idles until the
        // server's user record flips before it checks the local preference.
        idleUntil(() -> !user(14).optBoolean("IsNotificationOn"));
        assertFalse(prefs("SilverSpoon").getBoolean("IsNotificationon", true));
        notifications.performClick();
        idleUntil(() -> user(14).optBoolean("IsNotificationOn"));
        assertTrue(prefs("SilverSpoon").getBoolean("IsNotificationon", false));
    }

    @Test
    public void settingsOpenThePagesContactShareAndRate() {
        SettingsActivity settings = openSettings(7);
        settings.findViewById(R.id.txtAboutUs).performClick();
        assertEquals(PAGES + "AboutUs", loadedUrl(next(settings, WebViewActivity.class)));
        settings.findViewById(R.id.txtPrivacyPolicy).performClick();
        assertEquals("http://203.0.113.10:81/RestaurantPortalAPP/homepage/0AF3628D-CEFF-421D-BF0C-72E3BB3736CD",
                loadedUrl(next(settings, WebViewActivity.class)));
        settings.findViewById(R.id.txtTermsNconditions).performClick();
        assertEquals(PAGES + "TermsAndConditions", loadedUrl(next(settings, WebViewActivity.class)));

        settings.findViewById(R.id.txtContactUs).performClick();
        Dialog contact = dialogWith(R.id.btn_ok);
        contact.findViewById(R.id.btn_ok).performClick();
        assertFalse(contact.isShowing());

        settings.findViewById(R.id.txtShareApp).performClick();
        assertEquals("Hey check out my app at:https://play.google.com/store/apps/details?id=com.norsatix&hl=en",
                shadowOf(settings).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.txtRateApp).performClick();
        // Remind me later only closes the dialog. Reaching the rating button needs a second open,
        // and that button starts an ACTION_VIEW intent for the store.
        Dialog rate = dialogWith(R.id.btnRemindMeLater);
        rate.findViewById(R.id.btnRemindMeLater).performClick();
        assertFalse(rate.isShowing());
        settings.findViewById(R.id.txtRateApp).performClick();
        dialogWith(R.id.btnGiveRating).findViewById(R.id.btnGiveRating).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norsatix", store.getDataString());
    }

    private static UserProfileActivity openAccount(int frontUserId) {
        loggedInAs(frontUserId);
        MainActivityBottomNavigation main = startApp();
        // On the main screen, R.id.button opens the account menu for a logged-in user.
        main.findViewById(R.id.button).performClick();
        return next(main, UserProfileActivity.class);
    }

    private static SettingsActivity openSettings(int frontUserId) {
        UserProfileActivity account = openAccount(frontUserId);
        account.findViewById(R.id.relative_settings).performClick();
        SettingsActivity settings = next(account, SettingsActivity.class);
        // Lets the settings screen's start-up work run before the caller reads or taps its views.
        idleAWhile();
        return settings;
    }

    /** The address the WebViewActivity's web view was given. */
    private static String loadedUrl(Activity page) {
        // Takes the web view as the content frame's first child, so this depends on
        // WebViewActivity using it as its whole layout.
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }
}
