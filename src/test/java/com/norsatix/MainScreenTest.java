/*
 * Starts the app through its splash and main screen and checks what the splash stores from the
 * served settings, which fragment and title each bottom tab shows, back navigation, the cart
 * badge, the account button's target and the offline dialog and error screen. fragment reads
 * whatever is in frame_container and title the text of the title view; setOnline switches the
 * network state between steps.
 */
package com.norsatix;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norsatix.data.DBHelper;
import com.norsatix.fragments.CartFragment;
import com.norsatix.fragments.CategoryFragment;
import com.norsatix.fragments.MainCategoryFragment;
import com.norsatix.fragments.OfferListFragment;
import com.norsatix.fragments.SearchNavigationProductsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (splash, settings, main screen), the bottom tabs, the cart badge, the account button
 * and the offline screens.
 */
public class MainScreenTest extends AppTest {

    @Test
    public void splashStoresTheServedSettingsAndOpensTheMainScreen() {
        MainActivityBottomNavigation main = startApp();
        assertEquals("USD", prefs("Settings").getString("CurrencyCode", null));
        assertEquals("Norsatix Test Kitchen", prefs("Settings").getString("RestaurantName", null));
        assertTrue(prefs("Settings").getBoolean("AcceptDeliveryOrder", false));
        // The splash also stores an authentication key before anyone logs in.
        assertEquals("stub-auth-key-0001", prefs("SilverSpoon").getString("AuthenticationKey", null));
        assertTrue(fragment(main) instanceof MainCategoryFragment);
        assertEquals(main.getString(R.string.home), title(main));
    }

    @Test
    public void offlineSplashWaitsForTheNetworkThenGoesOn() {
        setOnline(false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Offline, the splash shows a dialog whose retry keeps it open with a toast while the
        // network stays down.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnTryagainnet).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Check your network connection"));

        setOnline(true);
        // Once online, retry closes the dialog and the splash goes on to the main screen and
        // stores the settings.
        dialog.findViewById(R.id.btnTryagainnet).performClick();
        assertFalse(dialog.isShowing());
        waitForNext(splash, MainActivityBottomNavigation.class);
        assertEquals("USD", prefs("Settings").getString("CurrencyCode", null));
    }

    @Test
    public void eachTabShowsItsFragmentAndTitle() {
        MainActivityBottomNavigation main = startApp();
        // The three arrays run in parallel, so tab i must show fragments[i] and titles[i]; home is
        // last, so the loop ends on the start tab.
        int[] items = {R.id.navigation_category, R.id.navigation_search, R.id.navigation_discount,
                R.id.navigation_basket, R.id.navigation_home};
        Class<?>[] fragments = {CategoryFragment.class, SearchNavigationProductsFragment.class,
                OfferListFragment.class, CartFragment.class, MainCategoryFragment.class};
        int[] titles = {R.string.category, R.string.search, R.string.offers, R.string.basket, R.string.home};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            idleAWhile();
            assertEquals(fragments[i], fragment(main).getClass());
            assertEquals(main.getString(titles[i]), title(main));
        }
    }

    @Test
    public void backOnATabGoesHomeAndTwiceOnHomeExits() {
        MainActivityBottomNavigation main = startApp();
        main.findViewById(R.id.navigation_basket).performClick();
        idleAWhile();
        // Back on another tab returns to home without finishing the activity.
        main.onBackPressed();
        idleAWhile();
        assertTrue(fragment(main) instanceof MainCategoryFragment);
        // On home the first back press keeps the activity and the second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void badgeShowsTheCartQuantity() {
        // Three items are put in the local cart before the app starts, and the badge shows the
        // quantity with a space on each side.
        new DBHelper(org.robolectric.RuntimeEnvironment.getApplication()).addQuantity(3, 12.5, 0);
        MainActivityBottomNavigation main = startApp();
        TextView badge = (TextView) main.findViewById(R.id.notificationsBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(" 3 ", badge.getText().toString());
    }

    @Test
    public void accountButtonOpensLoginWhenLoggedOutAndProfileWhenLoggedIn() {
        MainActivityBottomNavigation main = startApp();
        main.findViewById(R.id.button).performClick();
        assertEquals(SelectLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A new main screen is built after setting stayloggedin, and its account button then opens
        // the profile.
        prefs("SilverSpoon").edit().putBoolean("stayloggedin", true).commit();
        MainActivityBottomNavigation loggedIn = Robolectric.buildActivity(MainActivityBottomNavigation.class).setup().get();
        loggedIn.findViewById(R.id.button).performClick();
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(loggedIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void internetErrorScreenStaysUntilTheNetworkIsBack() {
        MainActivityBottomNavigation main = startApp();
        // Going offline after start makes the account button open the error screen instead of the
        // login choice.
        setOnline(false);
        main.findViewById(R.id.button).performClick();
        InternetErrorActivity error = next(main, InternetErrorActivity.class);
        // Back and retry both leave the error screen open while offline; only a retry once online
        // finishes it.
        error.onBackPressed();
        error.findViewById(R.id.btnTryAgain).performClick();
        assertFalse(error.isFinishing());
        setOnline(true);
        error.findViewById(R.id.btnTryAgain).performClick();
        assertTrue(error.isFinishing());
    }

    private static Fragment fragment(MainActivityBottomNavigation main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String title(MainActivityBottomNavigation main) {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }
}
