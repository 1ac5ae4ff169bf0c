/*
 * Robolectric tests that drive the drawer screen, MenuListActivity, through its home order
 * settings, offers list, restaurant info, help and share entries and table booking. They check the
 * activities it starts, the preferences it writes and the stub server's state. Most tests start
 * the app, build the activity, then use the helpers below to find and operate drawer rows, dialogs
 * and pickers, idling the main looper so asynchronous loads finish before each assertion. State is
 * shared across tests through State.bookings, the StubServer seed JSON and SharedPreferences, so
 * bookings are cleared before each test and the one test that edits the seed restores it in a
 * finally block.
 */
package com.norsatix;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import com.norsatix.data.DBHelper;
import com.norsatix.fragments.DealsFragment;
import com.norsatix.fragments.OfferListFragment;
import com.norsatix.fragments.SelectDateFragment;
import com.norsatix.stub.State;
import com.norsatix.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer main screen, MenuListActivity, started as Android starts it after the splash has
 * left the settings: order type and time, coupons, restaurant info, help and share, table booking.
 */
public class DrawerScreenTest extends AppTest {

    /**
     * Runs before every test so that bookings left by an earlier test do not change the row counts
     * the booking tests wait for, such as exactly one row.
     */
    @Before
    public void noBookings() {
        State.bookings.clear();
    }

    @Test
    public void homeChoosesTakeAwayForLaterAndOpensTheMenu() {
        // Starts the app first so the splash has stored settings; the drawer then opens on
        // SelectDateFragment, the home order settings.
        MenuListActivity m = drawerScreen();
        assertTrue(fragment(m) instanceof SelectDateFragment);
        RecyclerView featured = (RecyclerView) m.findViewById(R.id.recycler_home);
        // Waits for the featured list to lay out at least one card before reading the adapter
        // count.
        idleUntil(() -> featured.getChildCount() > 0);
        int shown = featured.getAdapter().getItemCount();
        // Pausing and resuming must not reload the featured items a second time: the count after
        // resume has to equal the count before, so a resume that appended a second copy fails the
        // next assertion.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
        idleUntilQuiet();
        assertEquals(shown, featured.getAdapter().getItemCount());
        View card = featured.getChildAt(0);
        // The add button on the first card starts CustomiseOrderActivity, passing the card's name
        // and discounted price text unchanged as the "name" and "basePrice" extras.
        card.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(m).getNextStartedActivity();
        assertEquals(CustomiseOrderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(text(card, R.id.text_flour), add.getStringExtra("name"));
        assertEquals(text(card, R.id.text_disc_price), add.getStringExtra("basePrice"));

        // Choosing take-away and then later opens the date picker; pickDateAndTime picks tomorrow
        // at 19:30, which the screen shows as the date followed by "07:30 PM".
        m.findViewById(R.id.radPickUp).performClick();
        m.findViewById(R.id.later).performClick();
        String day = pickDateAndTime(1, 19, 30);
        assertEquals(day + " 07:30 PM", text(m, R.id.txtGetDateTime));
        m.findViewById(R.id.btnGetMenu).performClick();
        // Get Menu stores the choice in the DeliveryType preferences: type 2 for take-away,
        // "later", and the same date-time string the screen displayed.
        assertEquals(2, prefs("DeliveryType").getInt("DeliveryType", 0));
        assertEquals("later", prefs("DeliveryType").getString("NowLater", null));
        assertEquals(day + " 07:30 PM", prefs("DeliveryType").getString("OrderDate", null));
        // With the seed settings, the menu opens on MainCategoryActivity, which receives the
        // delivery type as the "DeliveryFor" extra and fills its list with three master
        // categories.
        MainCategoryActivity menu = next(m, MainCategoryActivity.class);
        assertEquals(2, menu.getIntent().getIntExtra("DeliveryFor", 0));
        RecyclerView masters = (RecyclerView) menu.findViewById(R.id.recyclerview);
        idleUntil(() -> masters.getAdapter() != null && masters.getAdapter().getItemCount() == 3);

        m.findViewById(R.id.text_show_all).performClick();
        OfferListActivity offers = next(m, OfferListActivity.class);
        assertTrue(offers.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof OfferListFragment);
    }

    /** A fresh install whose first screen is the drawer's launcher entry: the splash has stored no settings. */
    @Test
    public void theDrawerOpenedFirstOrdersShowsTheOffersAndBooksATable() {
        // Built without startApp, so no Settings preferences exist; the screen must still work and
        // preselects delivery.
        MenuListActivity m = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        assertTrue(prefs("Settings").getAll().isEmpty());
        assertTrue(((RadioButton) m.findViewById(R.id.radDelivery)).isChecked());
        m.findViewById(R.id.radPickUp).performClick();
        m.findViewById(R.id.btnGetMenu).performClick();
        assertEquals(2, prefs("DeliveryType").getInt("DeliveryType", 0));
        // Here Get Menu goes straight to MenuListContentActivity, whose six category tabs are
        // awaited.
        TabLayout categories = (TabLayout) next(m, MenuListContentActivity.class).findViewById(R.id.tabs);
        idleUntil(() -> categories.getTabCount() == 6);

        tapDrawer(m, "Offers");
        RecyclerView coupons = (RecyclerView) m.findViewById(R.id.recyclerview);
        idleUntil(() -> coupons.getChildCount() == 2);

        // Booking needs a signed-in user, so the session is stored first and a new drawer screen
        // is built before the booking entry is tapped.
        logInAsCasey();
        MenuListActivity customer = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        tapDrawer(customer, "Book a Table");
        customer.findViewById(R.id.fabBookTable).performClick();
        Spinner branch = (Spinner) dialogWith(R.id.btnBookTable).findViewById(R.id.spnRestaurantBranch);
        idleUntil(() -> branch.getCount() == 3);
    }

    @Test
    public void homeFollowsTheSettingsOfAClosedTakeAwayOnlyRestaurant() throws Exception {
        // The seed JSON object is edited in place, so the stub serves a restaurant that is closed,
        // takes no delivery and has no master categories. The finally block resets the three flags
        // to true because later tests share the same seed object.
        JSONObject settings = StubServer.seed().getJSONObject("settings");
        settings.put("AcceptDeliveryOrder", false).put("IsRestaurantAvailabile", false).put("IsAllowMasterCategory", false);
        try {
            MenuListActivity m = drawerScreen();
            // With delivery not accepted, the delivery option is disabled and take-away is
            // preselected.
            assertFalse(m.findViewById(R.id.radDelivery).isEnabled());
            assertTrue(((RadioButton) m.findViewById(R.id.radPickUp)).isChecked());

            // Ordering now from a closed restaurant still opens the menu, but that screen shows
            // the "Restaurant Closed" alert; alert() matches the dialog to the screen it belongs
            // to.
            m.findViewById(R.id.now).performClick();
            m.findViewById(R.id.btnGetMenu).performClick();
            MenuListContentActivity now = next(m, MenuListContentActivity.class);
            idleUntil(() -> alert(now) != null);
            assertEquals("Restaurant Closed", text(alert(now).findViewById(R.id.txtDialogTitle)));

            // Ordering for later, tomorrow at 12:00, opens the menu with its six tabs and no
            // alert.
            m.findViewById(R.id.later).performClick();
            pickDateAndTime(1, 12, 0);
            m.findViewById(R.id.btnGetMenu).performClick();
            MenuListContentActivity menu = next(m, MenuListContentActivity.class);
            TabLayout categories = (TabLayout) menu.findViewById(R.id.tabs);
            idleUntil(() -> categories.getTabCount() == 6);
            assertNull(alert(menu));
        } finally {
            settings.put("AcceptDeliveryOrder", true).put("IsRestaurantAvailabile", true).put("IsAllowMasterCategory", true);
        }
    }

    @Test
    public void homeAsksBeforeASwitchEmptiesTheCart() {
        startApp();
        // The controller is kept so the screen can be paused and resumed after the cart is filled.
        ActivityController<MenuListActivity> controller = Robolectric.buildActivity(MenuListActivity.class).setup();
        MenuListActivity m = controller.get();
        m.findViewById(R.id.btnGetMenu).performClick();
        // Puts order id 77 and a line of quantity 2 at 19.0 into the local cart database before
        // the screen is paused and resumed.
        DBHelper cart = new DBHelper(m);
        cart.addOrder(77);
        cart.addQuantity(2, 19.0, 0);
        controller.pause().resume();

        // Switching to take-away with a non-empty cart first asks for confirmation; Cancel leaves
        // delivery checked and order 77 in the cart.
        m.findViewById(R.id.radPickUp).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask.findViewById(R.id.message)).contains("switch to the Take Away"));
        ask.findViewById(R.id.btnCancel).performClick();
        assertTrue(((RadioButton) m.findViewById(R.id.radDelivery)).isChecked());
        assertEquals(77, cart.getAllOrder());

        // Confirming the switch empties the cart, with both the order and the total quantity back
        // to 0, and removes every DeliveryType preference.
        m.findViewById(R.id.radPickUp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(0, cart.getAllOrder());
        assertEquals(0, cart.getTotalQuantity());
        assertTrue(prefs("DeliveryType").getAll().isEmpty());
    }

    @Test
    public void offersListTheCouponsAndOpenOne() {
        MenuListActivity m = drawerScreen();
        // The Offers entry replaces the home fragment with DealsFragment, which lists the two
        // seeded coupons.
        tapDrawer(m, "Offers");
        assertTrue(fragment(m) instanceof DealsFragment);
        RecyclerView coupons = (RecyclerView) m.findViewById(R.id.recyclerview);
        idleUntil(() -> coupons.getChildCount() == 2);
        assertEquals("WELCOME10", text(coupons.getChildAt(0), R.id.txtPromoCode));
        assertEquals("Free delivery on any order", text(coupons.getChildAt(1), R.id.txtPromoDetail));

        // Tapping a coupon opens DealsDetailActivity; the test waits for the card to become
        // visible and for the stub to receive the coupon image request before reading any field.
        coupons.getChildAt(0).performClick();
        View card = next(m, DealsDetailActivity.class).findViewById(R.id.dealsDetailsCard);
        idleUntil(() -> card.getVisibility() == View.VISIBLE);
        idleUntil(() -> StubServer.requests().stream().anyMatch(r -> r.url.equals("http://203.0.113.10:744/aPP//Images/coupon501.png")));
        // The five fields are joined with spaces so that a single assertion checks them all, in
        // order: start date, expiry date, minimum amount, total uses and free delivery.
        assertEquals("2024-01-01 2099-12-31 USD 20.00 100 No", text(card, R.id.txtStartDate) + " " + text(card, R.id.txtExpiryDate)
                + " " + text(card, R.id.txtMinAmount) + " " + text(card, R.id.txtTotalUses) + " " + text(card, R.id.txtFreeDelivery));
        // The second coupon has no dates, minimum or use limit; each missing value shows "N/A",
        // and its free-delivery flag shows "Yes".
        coupons.getChildAt(1).performClick();
        View free = next(m, DealsDetailActivity.class).findViewById(R.id.dealsDetailsCard);
        idleUntil(() -> free.getVisibility() == View.VISIBLE);
        assertEquals("FREESHIP N/A N/A N/A Yes", text(free, R.id.txtPromoCode) + " " + text(free, R.id.txtStartDate)
                + " " + text(free, R.id.txtMinAmount) + " " + text(free, R.id.txtTotalUses) + " " + text(free, R.id.txtFreeDelivery));

        // Offline, tapping Home starts InternetErrorActivity and leaves DealsFragment in the
        // container instead of switching.
        setOnline(false);
        tapDrawer(m, "Home");
        assertEquals(InternetErrorActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fragment(m) instanceof DealsFragment);
    }

    @Test
    public void restaurantInfoShowsTheHoursAndLinks() {
        MenuListActivity m = drawerScreen();
        // The login menu item opens SelectLoginActivity with SkipLogin set to 0; -1 is the
        // default, so a missing extra fails the assertion.
        shadowOf(m).clickMenuItem(R.id.action_login);
        Intent login = shadowOf(m).getNextStartedActivity();
        assertEquals(SelectLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("SkipLogin", -1));

        shadowOf(m).clickMenuItem(R.id.action_info);
        RestaurantInfoActivity info = next(m, RestaurantInfoActivity.class);
        TextView sunday = (TextView) info.findViewById(R.id.txtOpeningHoursSunday);
        // The test waits until the Sunday hours text is filled before reading the other info
        // fields. Days show either a range, a single time or "Closed".
        idleUntil(() -> sunday.getText().length() > 0);
        assertEquals("Norsatix Test Kitchen", text(info, R.id.txtRestaurantName));
        assertEquals("Wood-fired pizza and desserts in the old town", text(info, R.id.txtAreaName));
        assertEquals("12 Harbour Street, Springfield", text(info, R.id.txtAddress));
        assertEquals("10:00 AM - 10:00 PM", text(info, R.id.txtOpeningHoursMonday));
        assertEquals("10:00 AM - 11:30 PM", text(info, R.id.txtOpeningHoursFriday));
        assertEquals("12:00 PM", text(info, R.id.txtOpeningHoursSaturday));
        assertEquals("Closed", sunday.getText().toString());

        // The social icon opens WebViewActivity, whose WebView is the first child of the content
        // view, and the page URL is read from that WebView's shadow.
        info.findViewById(R.id.imgFB).performClick();
        WebViewActivity page = next(info, WebViewActivity.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.facebook.com/ExampleRestaurant/", shadowOf(web).getLastLoadedUrl());
        // Place Order returns to MainActivityBottomNavigation with FLAG_ACTIVITY_CLEAR_TOP set, so
        // the activities above it are cleared.
        info.findViewById(R.id.btnPlaceOrder).performClick();
        Intent order = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivityBottomNavigation.class.getName(), order.getComponent().getClassName());
        assertTrue((order.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        setOnline(false);
        // When offline, the info menu item starts InternetErrorActivity instead of the info
        // screen.
        shadowOf(m).clickMenuItem(R.id.action_info);
        assertEquals(InternetErrorActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsTheContactsAndShareSendsTheStoreLink() {
        MenuListActivity m = drawerScreen();
        tapDrawer(m, "Help");
        // Help shows a dialog with the website and phone contacts, and its OK button dismisses it.
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("http://www.example.com", text(help.findViewById(R.id.txtHelpWebsite)));
        assertEquals("+15550100", text(help.findViewById(R.id.txtHelpPhone)));
        help.findViewById(R.id.btn_ok).performClick();
        assertFalse(help.isShowing());

        tapDrawer(m, "Share APP");
        // Share starts an ACTION_SEND intent whose text ends with the store details path for the
        // app's package id.
        Intent share = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.norsatix"));
    }

    @Test
    public void bookATableThenCancelIt() {
        startApp();
        logInAsCasey();
        MenuListActivity m = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        tapDrawer(m, "Book a Table");
        // With no bookings, the list shows the no-data image.
        assertEquals(View.VISIBLE, m.findViewById(R.id.imgNoData).getVisibility());
        m.findViewById(R.id.fabBookTable).performClick();
        Dialog form = dialogWith(R.id.btnBookTable);
        Spinner branch = (Spinner) form.findViewById(R.id.spnRestaurantBranch);
        idleUntil(() -> branch.getCount() == 3);
        // Chooses the spinner position 2 branch, which the stub stores as BranchId 2. The guest
        // count is 4, the preference text is set, and the time is two days ahead at 19:30.
        branch.setSelection(2);
        ((EditText) form.findViewById(R.id.edtNoOfGuest)).setText("4");
        ((EditText) form.findViewById(R.id.edtPreference)).setText("Window table");
        form.findViewById(R.id.txtDateTime).performClick();
        String day = pickDateAndTime(2, 19, 30);
        // A successful booking shows a toast and adds one Pending row. The row's fields are joined
        // so that one assertion checks them together.
        form.findViewById(R.id.btnBookTable).performClick();
        RecyclerView list = (RecyclerView) m.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("You have Successfully Booked Table", ShadowToast.getTextOfLatestToast());
        View row = list.getChildAt(0);
        assertEquals("4 Window table " + day + " 07:30 PM Pending", text(row, R.id.txtNoOfGuest) + " "
                + text(row, R.id.txtPreference) + " " + text(row, R.id.txtBookingTime) + " " + text(row, R.id.txtStatus));
        assertEquals(2, State.bookings.get(0).optInt("BranchId"));

        assertEquals(View.VISIBLE, row.findViewById(R.id.imgActionDelete).getVisibility());
        // The delete icon opens a popup list whose first item cancels the booking. After the
        // confirm dialog's OK, the stub sets StatusEnum 3, the row shows "Cancelled" and its
        // delete icon is hidden.
        row.findViewById(R.id.imgActionDelete).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Cancel Booked Table", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        dialogWith(R.id.btnOk).findViewById(R.id.btnOk).performClick();
        idleUntil(() -> "Cancelled".equals(text(list.getChildAt(0), R.id.txtStatus)));
        assertEquals(3, State.bookings.get(0).optInt("StatusEnum"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgActionDelete).getVisibility());
    }

    @Test
    public void bookingNeedsALoginGuestsABranchAndAFutureTime() throws Exception {
        // A guest who taps Book a Table is sent to SelectLoginActivity, and the home fragment
        // stays in place.
        MenuListActivity guest = drawerScreen();
        tapDrawer(guest, "Book a Table");
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fragment(guest) instanceof SelectDateFragment);

        logInAsCasey();
        // Seeds a booking by user 1, the same id the session stores as FrontUserId, with a time in
        // the past. Its row shows the expired label, hides the delete icon and hides the empty
        // preference.
        State.bookings.add(new JSONObject("{TableBookigId:1,CreatedBy:1,NoOfGuest:2,Preference:'',BookingTime:'01-02-2020 19:00 PM',BranchId:1,StatusEnum:0}"));
        MenuListActivity m = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        tapDrawer(m, "Book a Table");
        RecyclerView list = (RecyclerView) m.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() == 1);
        View expired = list.getChildAt(0);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.txtExpired).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.imgActionDelete).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.txtPreference).getVisibility());

        m.findViewById(R.id.fabBookTable).performClick();
        Dialog form = dialogWith(R.id.btnBookTable);
        Spinner branch = (Spinner) form.findViewById(R.id.spnRestaurantBranch);
        idleUntil(() -> branch.getCount() == 3);
        // Submitting the empty form shows the empty_field error for guests and makes the branch
        // error visible.
        form.findViewById(R.id.btnBookTable).performClick();
        assertEquals(m.getString(R.string.empty_field), text(form.findViewById(R.id.txtErrorNoOfGuest)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtErrorBranch).getVisibility());
        ((EditText) form.findViewById(R.id.edtNoOfGuest)).setText("0");
        branch.setSelection(1);
        form.findViewById(R.id.btnBookTable).performClick();
        assertEquals(m.getString(R.string.error_noof_guests), text(form.findViewById(R.id.txtErrorNoOfGuest)));
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.edtNoOfGuest)).setText("2");
        form.findViewById(R.id.txtDateTime).performClick();
        // Today at 00:00 has already passed, so submitting only shows the future-time toast; the
        // booking count stays at 1, the seeded booking.
        pickDateAndTime(0, 0, 0);
        form.findViewById(R.id.btnBookTable).performClick();
        idleUntil(() -> "Booking time must be in the future".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, State.bookings.size());
    }

    // ------------------------------------------------------------------ helpers

    /** The app's start, then the drawer screen as Android starts it from its launcher entry. */
    private static MenuListActivity drawerScreen() {
        // The app start runs first so the splash stores its settings; idleAWhile then lets the
        // screen's loads complete before the test reads any view.
        startApp();
        MenuListActivity m = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        idleAWhile();
        return m;
    }

    /** The customer Casey (seed user 1) signed in, as the login screen leaves the session. */
    private static void logInAsCasey() {
        // Written with commit, which is synchronous, so a screen built right after reads the
        // session. FrontUserId 1 matches the CreatedBy value of seeded bookings.
        prefs("SilverSpoon").edit().putString("AuthenticationKey", "key-casey").putString("FirstName", "Casey")
                .putString("LastName", "Customer").putString("Email", "casey@example.com")
                .putBoolean("stayloggedin", true).putLong("FrontUserId", 1).commit();
    }

    /** Opens the drawer (at once: Robolectric draws no animation frames) and taps the entry with that label. */
    private static void tapDrawer(MenuListActivity m, String label) {
        ((DrawerLayout) m.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // For each adapter position, it builds a fresh row view and compares its label.
        // performItemClick passes that position to the list's item listener, and the looper is
        // idled so the entry's work finishes. If no label matches, the helper throws an
        // AssertionError.
        ListView list = (ListView) m.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.textViewName).equals(label)) {
                list.performItemClick(row, i, i);
                idleAWhile();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** In the date picker on top, picks today + days, then the time in the time picker; returns MM-dd-yyyy. */
    private static String pickDateAndTime(int days, int hour, int minute) {
        // Calendar.add rolls over month ends, so adding 1 day to the 31st gives the 1st of the
        // next month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based, and DatePicker.updateDate also takes a 0-based month, so
        // the value passes through unchanged.
        date.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Idling after the positive click lets the date listener open the time picker, which the
        // loop below then finds.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = null;
        // Keeps the last TimePickerDialog still showing. If none is showing, time stays null and
        // updateTime throws a NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TimePickerDialog && d.isShowing()) {
                time = (TimePickerDialog) d;
            }
        }
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns only the picked date, formatted as MM-dd-yyyy; callers append the time text the
        // screen shows, such as " 07:30 PM" for 19:30.
        return new SimpleDateFormat("MM-dd-yyyy").format(day.getTime());
    }

    /** The alert with a title (closed restaurant, closed delivery) that screen shows, or null. */
    private static Dialog alert(android.app.Activity screen) {
        // A dialog's context wraps its activity, so comparing the base context by identity returns
        // only the alert owned by that screen. Dialogs on other screens, and those without a title
        // view, are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.txtDialogTitle) != null
                    && ((ContextWrapper) d.getContext()).getBaseContext() == screen) {
                return d;
            }
        }
        return null;
    }

    /** The last dialog shown that holds a view with that id. */
    private static Dialog dialogWith(int id) {
        // Goes through the shown dialogs in order and keeps the last one still showing that
        // contains the id, or null if none does.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            found = d.isShowing() && d.findViewById(id) != null ? d : found;
        }
        return found;
    }

    private static Fragment fragment(MenuListActivity m) {
        // Returns whichever fragment the drawer currently shows in its container.
        return m.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View view) {
        // Casts the view to TextView, so passing a view of another type throws a
        // ClassCastException.
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id) {
        // Finds the view by id under the parent; if the id is absent, the lookup returns null and
        // getText throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity m, int id) {
        // Same lookup as above, but from the activity's whole view tree.
        return ((TextView) m.findViewById(id)).getText().toString();
    }
}

