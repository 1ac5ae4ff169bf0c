/*
 * Robolectric tests of checkout, from the cart to a placed order. They cover the details screen
 * (saved or new address, GPS or geocoded location, take-away branch, a guest's phone check by SMS
 * code), the order summary with its charges and coupons, and the payment screen. Each test fills a
 * cart through cartWith and walks the screens with waitForNext. It then checks what the stub
 * server received, through State.order and CheckoutApi, against the local DBHelper cart. The
 * helpers below the tests press the screens' buttons, wait for recorded requests or spinner
 * entries, and build the SMS PDU that carries a guest's code.
 */
package com.norsatix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norsatix.data.DBHelper;
import com.norsatix.stub.CheckoutApi;
import com.norsatix.stub.State;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout: the details screen (saved or new address, location, take-away, guest with
 * an OTP), the order summary (express delivery, coupons, a free order) and payment (cash, card).
 */
public class CheckoutTest extends OrderingTest {
    @Before
    public void noRegistrationScreen() {
        // A registration screen that an earlier test left (Robolectric ends no finished screen)
        // would otherwise take the SMS's code first.
        com.norsatix.fragments.RegisterFragmentSecond.edtOtp = null;
    }

    /**
     * The local cart store: getAllOrder gives the order id that keys State.order and
     * CheckoutApi.guestOtps, and it is 0 once an order has been placed.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Test
    public void loggedInCustomerPlacesADeliveryOrderFromTheCart() throws Exception {
        // A logged-in cart of one Large Farmhouse at 12.00.
        ActivityController<ProductListActivity> menu = cartWith(true, 0, "Veg Pizza", "Farmhouse Pizza", "Large", 1);
        int orderId = db.getAllOrder();
        CheckOutDetailActivity details = checkoutFromCart(menu);
        // The name field is filled from the logged-in profile and locked against edits.
        idleUntil(() -> text(details, R.id.edtName).equals("Casey Customer"));
        assertFalse(details.findViewById(R.id.edtName).isEnabled());
        assertEquals("5550000001", text(details, R.id.edtPhoneNo));
        assertNotNull(find(details.findViewById(R.id.addressList), "12 Main St"));
        // Waits until the branch spinner shows the branch that the saved address leads to, before
        // Place Order is pressed.
        idleUntil(() -> "Main Street".equals(((Spinner) details.findViewById(R.id.spnBranch)).getSelectedItem()));

        details.findViewById(R.id.btnPlaceOrder).performClick();
        CheckOutActivity summary = waitForNext(details, CheckOutActivity.class);
        // The summary receives the order as JSON in jsonData and the area id as its own extra; its
        // total of 15.60 is 12.00 plus 3.00 delivery plus 0.60 tax.
        JSONObject order = new JSONObject(summary.getIntent().getStringExtra("jsonData"));
        assertEquals(9001, order.getInt("AddressId"));
        assertEquals(1, order.getInt("RestaurantLocationId"));
        assertEquals("11", summary.getIntent().getStringExtra("areaId"));
        idleUntil(() -> text(summary, R.id.txtCheckOutTotal).equals("USD 15.60"));

        // The order does not reach the restaurant: the cart stays for another try.
        PaymentMethodActivity failed = pay(summary);
        failed.findViewById(R.id.radioCOD).performClick();
        // With the server down, placing the order still returns to the main screen with the
        // network toast. No order is recorded, and the local cart keeps its item, so the same
        // summary can pay again.
        serverDown(true);
        failed.findViewById(R.id.btnPlaceOrder).performClick();
        waitForNext(failed, MainActivityBottomNavigation.class);
        serverDown(false);
        assertEquals("Network Error Try Again...!!!", ShadowToast.getTextOfLatestToast());
        assertNull(State.order(orderId));
        assertEquals(1, db.getTotalQuantity());

        // A second payment screen from the same summary; cash on delivery is recorded as
        // PaymentTypeId 4.
        PaymentMethodActivity payment = pay(summary);
        assertEquals("USD 15.60", text(payment, R.id.txtTotalAmount));
        payment.findViewById(R.id.radioCOD).performClick();
        payment.findViewById(R.id.btnPlaceOrder).performClick();
        waitForNext(payment, MainActivityBottomNavigation.class);
        JSONObject placed = State.order(orderId);
        assertEquals(1, placed.getInt("FrontUserId"));
        assertEquals("12 Main St, Apt 4", placed.getString("Address"));
        assertEquals(4, placed.getInt("PaymentTypeId"));
        assertEquals(15.6, placed.getDouble("TotalAmount"), 0.001);
        // After success the local cart is emptied (order id 0, no items) and the orderId
        // preference is removed.
        assertEquals(0, db.getAllOrder());
        assertEquals(0, db.getTotalQuantity());
        assertFalse(prefs("DeliveryType").contains("orderId"));
    }

    @Test
    @Config(shadows = {GeocoderService.class, FusedLocationService.class}, instrumentedPackages = "com.google.android.gms.location")
    public void newAddressIsLocatedByTheGpsOrThroughTheGeocoderAndTheMap() throws Exception {
        ActivityController<ProductListActivity> menu = cartWith(true, 0, "Veg Pizza", "Farmhouse Pizza", "Large", 1);
        CheckOutDetailActivity details = checkoutFromCart(menu);
        idleUntil(() -> find(details.findViewById(R.id.addressList), "12 Main St") != null);
        // Without a branch "Use Current Location" stops at the form's own message, as Continue does.
        idleUntilQuiet();
        ((Spinner) details.findViewById(R.id.spnBranch)).setSelection(0);
        details.findViewById(R.id.btnGpsLocationMain).performClick();
        assertEquals(details.getString(R.string.empty_field), text(details, R.id.txtErrorBranch));
        // No permission was requested, so the branch check runs before any location work.
        assertNull(shadowOf(details).getLastRequestedPermission());
        // A new address from the dialog: city, area and street. Saving it selects the address and
        // moves the branch spinner to position 1.
        details.findViewById(R.id.btnAddNewAddress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.spnCity), "Springfield");
        pick(dialog.findViewById(R.id.spnArea), "Riverside");
        ((EditText) dialog.findViewById(R.id.edtAddressOneDialog)).setText("7 River Rd");
        dialog.findViewById(R.id.btnSaveAddressDialog).performClick();
        idleUntil(() -> text(details, R.id.txtselectAddress).startsWith("7 River Rd"));
        idleUntil(() -> ((Spinner) details.findViewById(R.id.spnBranch)).getSelectedItemPosition() == 1);

        // No coordinates for the new address: the location alert. OK tries the GPS, which is off.
        LocationManager location = (LocationManager) details.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        details.findViewById(R.id.btnPlaceOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The second dialog is the GPS-off alert; its positive button, after idling, starts the
        // location settings screen.
        idleAWhile();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(details).getNextStartedActivity().getAction());
        // With the GPS on it asks for the location permission.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        details.findViewById(R.id.btnPlaceOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        // The permission step also starts activities; both queues are drained so that later checks
        // see only new starts.
        shadowOf(details).getNextStartedActivityForResult();
        shadowOf(details).getNextStartedActivity();
        // Allowed, the fused location's fix goes with the order.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        details.findViewById(R.id.btnPlaceOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // simulateLocation feeds a GPS location to the app, and the order passed to the summary
        // carries its latitude.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.79);
        fix.setLongitude(-89.65);
        shadowOf(location).simulateLocation(fix);
        CheckOutActivity located = waitForNext(details, CheckOutActivity.class);
        assertEquals(39.79, new JSONObject(located.getIntent().getStringExtra("jsonData")).getDouble("Latitude"), 1e-6);

        // Cancel: the address is geocoded and shown on the map, which hands the place back.
        details.findViewById(R.id.btnPlaceOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Cancel starts MapsActivity for a result; the loop after it empties the plain
        // started-activity list of the same start.
        ShadowActivity.IntentForResult forMap = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName(), forMap.intent.getComponent().getClassName());
        while (shadowOf(details).getNextStartedActivity() != null) {
            // the same starts, as the plain list of started activities holds them
        }
        // The map screen is built from the captured intent and shows the geocoded coordinates. Its
        // result is handed back to the details screen with receiveResult.
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, forMap.intent).setup().get();
        assertNotNull(find(map.getWindow().getDecorView(), "39.8017, -89.6437"));
        find(map.getWindow().getDecorView(), "Use this location").performClick();
        shadowOf(details).receiveResult(forMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The order carries the map's coordinates, Riverside's area id 12, and a new address id
        // above the saved 9001.
        CheckOutActivity summary = waitForNext(details, CheckOutActivity.class);
        JSONObject order = new JSONObject(summary.getIntent().getStringExtra("jsonData"));
        assertEquals(39.8017, order.getDouble("Latitude"), 1e-6);
        assertEquals(-89.6437, order.getDouble("Longitude"), 1e-6);
        assertEquals("12", summary.getIntent().getStringExtra("areaId"));
        assertTrue(order.getInt("AddressId") > 9001);
    }

    @Test
    public void takeAwayNeedsABranchThatIsOpen() throws Exception {
        ActivityController<MainActivityBottomNavigation> main = startMain();
        logIn();
        // DeliveryType 2 is take-away: the details screen shows its take-away block of city and
        // area pickers.
        prefs("DeliveryType").edit().putInt("DeliveryType", 2).commit();
        ActivityController<ProductListActivity> menu = openCategory(main.get(), 0, "Veg Pizza");
        addItem(menu, "Farmhouse Pizza", "Large", 1);
        CheckOutDetailActivity details = checkoutFromCart(menu);
        assertEquals(View.VISIBLE, details.findViewById(R.id.linearTakeaway).getVisibility());
        // Waits for the three city entries and the profile fields, then idles so the remaining
        // loads settle before the first tap.
        idleUntil(() -> ((Spinner) details.findViewById(R.id.spnCityTakeAway)).getCount() == 3
                && text(details, R.id.edtName).equals("Casey Customer"));
        idleAWhile();
        // With no area chosen, Place Order stops on both the branch error and the area error.
        details.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals(details.getString(R.string.empty_field), text(details, R.id.txtErrorBranch));
        assertEquals(View.VISIBLE, details.findViewById(R.id.txtErrorAreaTakeAway).getVisibility());

        // Chatham Village leads to Harbour Front, which the server reports closed; the dialog's OK
        // ends the details screen.
        pick(details.findViewById(R.id.spnCityTakeAway), "Chatham");
        pick(details.findViewById(R.id.spnAreaTakeAway), "Chatham Village");
        idleUntil(() -> "Harbour Front".equals(((Spinner) details.findViewById(R.id.spnBranch)).getSelectedItem()));
        details.findViewById(R.id.btnPlaceOrder).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage) != null);
        Dialog closed = ShadowDialog.getLatestDialog();
        assertEquals("Harbour Front is closed now. Please choose another branch.",
                ((TextView) closed.findViewById(R.id.txtDialogMessage)).getText().toString());
        closed.findViewById(R.id.btnOkNet).performClick();
        assertTrue(details.isFinishing());

        // A fresh details screen from the same menu, where Springfield and Riverside lead to the
        // open Main Street branch.
        CheckOutDetailActivity again = checkoutFromCart(menu);
        idleUntil(() -> ((Spinner) again.findViewById(R.id.spnCityTakeAway)).getCount() == 3
                && text(again, R.id.edtName).equals("Casey Customer"));
        idleAWhile();
        pick(again.findViewById(R.id.spnCityTakeAway), "Springfield");
        pick(again.findViewById(R.id.spnAreaTakeAway), "Riverside");
        idleUntil(() -> "Main Street".equals(((Spinner) again.findViewById(R.id.spnBranch)).getSelectedItem()));
        again.findViewById(R.id.btnPlaceOrder).performClick();
        CheckOutActivity summary = waitForNext(again, CheckOutActivity.class);
        // The take-away order carries CityId 1, AreaId 12 and OrderType 2; its total of 12.60 is
        // 12.00 plus 0.60, with the delivery-charge row hidden.
        JSONObject order = new JSONObject(summary.getIntent().getStringExtra("jsonData"));
        assertEquals(1, order.getInt("CityId"));
        assertEquals(12, order.getInt("AreaId"));
        assertEquals(2, order.getInt("OrderType"));
        idleUntil(() -> text(summary, R.id.txtCheckOutTotal).equals("USD 12.60"));
        assertEquals(View.GONE, summary.findViewById(R.id.txtCheckOutDeliveryCharge).getVisibility());
    }

    @Test
    public void guestVerifiesThePhoneByTextMessageAndPlacesAnOrder() throws Exception {
        ActivityController<ProductListActivity> menu = cartWith(false, 0, "Veg Pizza", "Farmhouse Pizza", "Large", 1);
        int orderId = db.getAllOrder();
        // A guest's cart button asks for a login (CartFragment); the details screen as it opens.
        CheckOutDetailActivity details = Robolectric.buildActivity(CheckOutDetailActivity.class).setup().get();
        // Waits for the two countries before filling the form.
        idleUntil(() -> ((Spinner) details.findViewById(R.id.spnCountryCheckout)).getCount() == 2);
        ((EditText) details.findViewById(R.id.edtName)).setText("Gus Guest");
        ((EditText) details.findViewById(R.id.edtPhoneNo)).setText("5550001234");
        ((EditText) details.findViewById(R.id.edtEmail)).setText("gus@example.com");
        ((EditText) details.findViewById(R.id.edtAdd1)).setText("5 Elm St");
        // Each pick waits until its entry is in the list, and each list fills after the pick
        // before it, so country, state, city and area must go in this order.
        pick(details.findViewById(R.id.spnCountryCheckout), "United States");
        pick(details.findViewById(R.id.spnStateCheckout), "Illinois");
        pick(details.findViewById(R.id.spnCityCheckout), "Springfield");
        pick(details.findViewById(R.id.spnAreaCheckout), "Downtown");
        idleUntil(() -> "Main Street".equals(((Spinner) details.findViewById(R.id.spnBranch)).getSelectedItem()));

        // For a guest, Place Order first asks for RECEIVE_SMS. The grant is applied to the app and
        // reported to the screen by hand, with 0 as PERMISSION_GRANTED.
        details.findViewById(R.id.btnPlaceOrder).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECEIVE_SMS, ask.requestedPermissions[0]);
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        details.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0});
        // Drains an activity start made during the permission step.
        shadowOf(details).getNextStartedActivity();
        Dialog otp = ShadowDialog.getLatestDialog();
        // The stub records each code it sends, keyed by order id; the phone number it was sent to
        // is the typed number with a leading 1.
        idleUntil(() -> CheckoutApi.guestOtps.containsKey(orderId));
        JSONObject sent = CheckoutApi.guestOtps.get(orderId);
        assertEquals("15550001234", sent.getString("PhoneNumber"));

        ((EditText) otp.findViewById(R.id.edtOtp)).setText(sent.getString("Otp").equals("000000") ? "111111" : "000000");
        // The code typed above differs from the sent one (000000, or 111111 if that was sent), so
        // this verification fails.
        otp.findViewById(R.id.btnVerify).performClick();
        idleUntil(() -> "Failed to verify OTP, Please Check your OTP!".equals(ShadowToast.getTextOfLatestToast()));
        String first = sent.getString("Otp");
        // Moves the main looper's clock 60 seconds forward before pressing Resend; the resent code
        // must differ from the first.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        otp.findViewById(R.id.btnResend).performClick();
        idleUntil(() -> ((TextView) otp.findViewById(R.id.txtMsg)).getText().toString().equals("OTP Resend to your Device"));
        assertFalse(first.equals(sent.getString("Otp")));
        // The code arrives as an SMS_RECEIVED broadcast with one PDU built from the stub's sender
        // and text; the wait below ends once the screen has copied the code into the OTP field.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu(sent.getString("Sender"), sent.getString("Sms"))}));
        String code = sent.getString("Otp");
        idleUntil(() -> ((EditText) otp.findViewById(R.id.edtOtp)).getText().toString().equals(code));
        // Verifying the right code closes the dialog and marks the guest as verified, so the next
        // Place Order goes on to the summary.
        otp.findViewById(R.id.btnVerify).performClick();
        idleUntil(() -> !otp.isShowing());
        assertTrue(prefs("SilverSpoon").getBoolean("isVerifiedGuest", false));

        details.findViewById(R.id.btnPlaceOrder).performClick();
        CheckOutActivity summary = waitForNext(details, CheckOutActivity.class);
        idleUntil(() -> text(summary, R.id.txtCheckOutTotal).equals("USD 15.60"));
        PaymentMethodActivity payment = pay(summary);
        payment.findViewById(R.id.radioCOD).performClick();
        payment.findViewById(R.id.btnPlaceOrder).performClick();
        waitForNext(payment, MainActivityBottomNavigation.class);
        JSONObject placed = State.order(orderId);
        // A guest's order carries FrontUserId 0, the typed details, and area 11 for Downtown.
        assertEquals(0, placed.getInt("FrontUserId"));
        assertEquals("Gus Guest", placed.getString("Name"));
        assertEquals("15550001234", placed.getString("Phone"));
        assertEquals("5 Elm St", placed.getString("Address"));
        assertEquals(11, placed.getInt("AreaId"));
        // The main screen's CLEAR_TOP ends the checkout screens.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(details);
    }

    @Test
    public void summaryShowsTheAmountsWithExpressDeliveryAndCoupons() throws Exception {
        // Two Medium Margherita and two Large Farmhouse: 16.00 + 24.00 = 40.00 subtotal.
        ActivityController<ProductListActivity> menu = cartWith(true, 0, "Veg Pizza", "Margherita Pizza", "Medium", 2);
        addItem(menu, "Farmhouse Pizza", "Large", 2);
        CheckOutDetailActivity details = checkoutFromCart(menu);
        idleUntil(() -> "Main Street".equals(((Spinner) details.findViewById(R.id.spnBranch)).getSelectedItem()));
        details.findViewById(R.id.btnPlaceOrder).performClick();
        CheckOutActivity summary = waitForNext(details, CheckOutActivity.class);
        // 43.32 = 40.00 − 1.6 promotion (10% of the 16.00 Margherita) + 3.00 delivery + 1.92 tax;
        // the summary also lists a free drink.
        idleUntil(() -> text(summary, R.id.txtCheckOutTotal).equals("USD 43.32"));
        RecyclerView rows = (RecyclerView) summary.findViewById(R.id.checkoutRecycler);
        assertEquals("USD 24.00", ((TextView) rowOf(find(rows, "2 x Farmhouse Pizza(Large)"), R.id.txtSubTotal)
                .findViewById(R.id.txtSubTotal)).getText().toString());
        assertEquals("USD 40.00", text(summary, R.id.txtCheckOutSubTotal));
        assertEquals("2 - Margherita Pizza (10.0%) : USD 1.6", text(summary, R.id.txtPromotionData));
        assertEquals("1-Cola-Regular", text(summary, R.id.txtFreeQuantity));
        assertEquals("USD 3.00", text(summary, R.id.txtCheckOutDeliveryCharge));
        assertEquals("USD 1.92", text(summary, R.id.txtCheckOutTotalTax));

        // Express delivery adds 3.00, making 46.32.
        summary.findViewById(R.id.rdExpress).performClick();
        idleUntil(() -> text(summary, R.id.txtCheckOutTotal).equals("USD 46.32"));
        // An unknown code only shows the message. The valid code is typed in lower case and shown
        // in upper case.
        apply(summary, "NOPE10");
        assertEquals("Invalid coupon code", text(summary, R.id.txtMsg));
        apply(summary, "welcome10");
        // WELCOME10 takes off 3.84, which is 10% of the 38.40 left after the promotion; the new
        // total of 42.29 is also stored in SilverSpoon's TotalAmount.
        idleUntil(() -> text(summary, R.id.txtCheckOutTotal).equals("USD 42.29"));
        assertEquals("(CouponCode - WELCOME10):", text(summary, R.id.txtCouponCode));
        assertEquals("USD 3.84", text(summary, R.id.txtCouponPercentAmount));
        assertEquals("42.29", prefs("SilverSpoon").getString("TotalAmount", ""));
    }

    @Test
    public void freeOrderIsPlacedFromTheSummary() throws Exception {
        ActivityController<ProductListActivity> menu = cartWith(true, 0, "Veg Pizza", "Farmhouse Pizza", "Large", 1);
        int orderId = db.getAllOrder();
        CheckOutDetailActivity details = checkoutFromCart(menu);
        idleUntil(() -> "Main Street".equals(((Spinner) details.findViewById(R.id.spnBranch)).getSelectedItem()));
        details.findViewById(R.id.btnPlaceOrder).performClick();
        CheckOutActivity summary = waitForNext(details, CheckOutActivity.class);
        idleUntil(() -> text(summary, R.id.txtCheckOutTotal).equals("USD 15.60"));
        // ONTHEHOUSE brings the total to 0.00. Delivery then reads Free, the tax row hides, and
        // the proceed button turns into Place Order, which places the order from the summary
        // without opening the payment screen.
        apply(summary, "ONTHEHOUSE");
        idleUntil(() -> text(summary, R.id.txtCheckOutTotal).equals("USD 0.00"));
        assertEquals("Free", text(summary, R.id.txtCheckOutDeliveryCharge));
        assertEquals(View.GONE, summary.findViewById(R.id.llTotalTax).getVisibility());
        assertEquals("Place Order", text(summary, R.id.btnDeliveryAddress));
        summary.findViewById(R.id.btnDeliveryAddress).performClick();
        waitForNext(summary, MainActivityBottomNavigation.class);
        assertEquals(summary.getString(R.string.payment_success), ShadowToast.getTextOfLatestToast());
        JSONObject placed = State.order(orderId);
        // The free order is recorded as PaymentOption 5 and paid, and the local cart is emptied.
        assertEquals(5, placed.getInt("PaymentOption"));
        assertTrue(placed.getBoolean("IsPaid"));
        assertEquals(0, db.getTotalQuantity());
    }

    @Test
    public void cardPaymentGoesThroughTheRestaurantAndItsRefusalIsShown() throws Exception {
        ActivityController<ProductListActivity> menu = cartWith(true, 0, "Veg Pizza", "Farmhouse Pizza", "Large", 1);
        int orderId = db.getAllOrder();
        // With debit and cash both disallowed, the payment screen hides the debit choice and
        // disables cash.
        prefs("Settings").edit().putBoolean("IsDebitCardAllowed", false).putBoolean("IsCODAllowed", false).commit();
        CheckOutDetailActivity details = checkoutFromCart(menu);
        idleUntil(() -> "Main Street".equals(((Spinner) details.findViewById(R.id.spnBranch)).getSelectedItem()));
        details.findViewById(R.id.btnPlaceOrder).performClick();
        CheckOutActivity summary = waitForNext(details, CheckOutActivity.class);
        idleUntil(() -> text(summary, R.id.txtCheckOutTotal).equals("USD 15.60"));

        PaymentMethodActivity payment = pay(summary);
        assertEquals(View.GONE, payment.findViewById(R.id.radioDebit).getVisibility());
        assertFalse(payment.findViewById(R.id.radioCOD).isEnabled());
        // Choosing credit brings in the card form, and Place Order is hidden.
        payment.findViewById(R.id.radioCredit).performClick();
        idleUntil(() -> payment.findViewById(R.id.edtCardNumber) != null);
        assertEquals(View.GONE, payment.findViewById(R.id.btnPlaceOrder).getVisibility());
        // An 8-digit number fails the 13-to-19-digit check, shown as a toast.
        card(payment, "4111 1111", "12", "2099", "123");
        assertEquals("Card number must be 13 to 19 digits", ShadowToast.getTextOfLatestToast());

        // The restaurant stops taking delivery orders: the server refuses, the screen says why.
        JSONObject settings = com.norsatix.stub.StubServer.seed().getJSONObject("settings");
        settings.put("AcceptDeliveryOrder", false);
        // try/finally puts the seed setting back even if the wait fails, so the tests that follow
        // in the run see delivery orders accepted.
        try {
            card(payment, "4111 1111 1111 1111", "12", "2099", "123");
            idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage) != null);
        } finally {
            settings.put("AcceptDeliveryOrder", true);
        }
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Delivery orders are not accepted now", ((TextView) refused.findViewById(R.id.txtDialogMessage)).getText().toString());
        // OK ends the payment screen, and no order is recorded.
        refused.findViewById(R.id.btnOkNet).performClick();
        assertTrue(payment.isFinishing());
        assertNull(State.order(orderId));

        // A new payment screen from the same summary pays by card; the order is PaymentOption 1,
        // marked paid, and carries no card digits.
        PaymentMethodActivity again = pay(summary);
        again.findViewById(R.id.radioCredit).performClick();
        idleUntil(() -> again.findViewById(R.id.edtCardNumber) != null);
        card(again, "4111 1111 1111 1111", "12", "2099", "123");
        waitForNext(again, MainActivityBottomNavigation.class);
        JSONObject placed = State.order(orderId);
        assertEquals(1, placed.getInt("PaymentOption"));
        assertTrue(placed.getBoolean("IsPaid"));
        assertFalse(placed.toString().contains("4111"));
        assertEquals(0, db.getTotalQuantity());
    }

    // ================================================================== steps

    /** The app's start (logged in as the seed user Casey, or a guest) and a cart of one item; back on the menu. */
    private static ActivityController<ProductListActivity> cartWith(boolean loggedIn, int group, String category,
                                                                   String item, String size, int quantity) {
        ActivityController<MainActivityBottomNavigation> main = startMain();
        // The login preferences are written after the main screen starts and before the menu
        // opens.
        if (loggedIn) {
            logIn();
        }
        ActivityController<ProductListActivity> menu = openCategory(main.get(), group, category);
        addItem(menu, item, size, quantity);
        return menu;
    }

    /** What LoginFragment leaves in SilverSpoon for the seed user 1 (Casey). */
    private static void logIn() {
        // commit writes synchronously, so the screens opened next read these values.
        prefs("SilverSpoon").edit().putBoolean("stayloggedin", true).putLong("FrontUserId", 1)
                .putString("AuthenticationKey", "key-casey").putString("Email", "casey@example.com")
                .putString("FirstName", "Casey").putString("LastName", "Customer").putString("Phone", "5550000001")
                .putInt("RestaurantId", 1).putBoolean("IsNotificationon", true).commit();
    }

    /** The menu's cart bar, then the cart's checkout button: the details screen. */
    private static CheckOutDetailActivity checkoutFromCart(ActivityController<ProductListActivity> menu) {
        menu.get().findViewById(R.id.relLayoutCart).performClick();
        CartActivity cart = open(menu.get(), CartActivity.class).get();
        // Waits for the cart's rows before checkout, so the button acts on a loaded cart.
        idleUntil(() -> ((RecyclerView) cart.findViewById(R.id.checkoutRecycler)).getChildCount() > 0);
        cart.findViewById(R.id.btnGoToCheckOut).performClick();
        return open(cart, CheckOutDetailActivity.class).get();
    }

    /** The summary's proceed button: the payment screen. */
    private static PaymentMethodActivity pay(CheckOutActivity summary) {
        // btnDeliveryAddress is the summary's proceed button; with a zero total it places the
        // order itself (see the free-order test).
        summary.findViewById(R.id.btnDeliveryAddress).performClick();
        return open(summary, PaymentMethodActivity.class).get();
    }

    /** Types a coupon code and applies it; returns once the summary has been fetched again. */
    private static void apply(CheckOutActivity summary, String code) {
        // GetOrderDetails requests are counted before the tap; a rise means the summary was
        // fetched again, and idleAWhile then lets the reply reach the views.
        int fetched = count("GetOrderDetails");
        ((EditText) summary.findViewById(R.id.edtCouponCode)).setText(code);
        summary.findViewById(R.id.btnApply).performClick();
        idleUntil(() -> count("GetOrderDetails") > fetched);
        idleAWhile();
    }

    /**
     * Counts every request to the endpoint, ignoring case, in the stub server's whole request log.
     */
    private static int count(String endpoint) {
        int n = 0;
        for (com.norsatix.stub.Request r : com.norsatix.stub.StubServer.requests()) {
            n += r.endpoint.equalsIgnoreCase(endpoint) ? 1 : 0;
        }
        return n;
    }

    /**
     * Fills every card field, with a fixed holder name, and presses Pay; the screen's checks or
     * the server's reply decide what follows.
     */
    private static void card(Activity payment, String number, String month, String year, String cvv) {
        ((EditText) payment.findViewById(R.id.edtCardHolderName)).setText("Casey Customer");
        ((EditText) payment.findViewById(R.id.edtCardNumber)).setText(number);
        ((EditText) payment.findViewById(R.id.edtExpiryMonth)).setText(month);
        ((EditText) payment.findViewById(R.id.edtExpiryYear)).setText(year);
        ((EditText) payment.findViewById(R.id.edtCvv)).setText(cvv);
        payment.findViewById(R.id.btnPay).performClick();
    }

    /** Selects the entry of a spinner (once its list has it) and lets what follows arrive. */
    private static void pick(View spinner, String entry) {
        Spinner s = (Spinner) spinner;
        // position must be above 0, so an entry at index 0 is never picked. The wait ends when the
        // entry appears later in the list, and idleAWhile then lets the loads that the selection
        // starts arrive.
        idleUntil(() -> position(s, entry) > 0);
        s.setSelection(position(s, entry));
        idleAWhile();
    }

    /**
     * Returns the index of the first item equal to entry, or -1 when none is; the comparison is
     * String.equals against the item, so only String items can match.
     */
    private static int position(Spinner s, String entry) {
        for (int i = 0; i < s.getCount(); i++) {
            if (entry.equals(s.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from an alphanumeric sender, GSM 7-bit text. */
    private static byte[] smsPdu(String sender, String text) {
        // Fields go in SMS-DELIVER order: service centre, first octet, sender length, sender type
        // and packed sender, protocol id, coding scheme, timestamp, user-data length, user data.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                          // no service centre address
        pdu.write(0x04);                          // SMS-DELIVER, no more messages
        // For an alphanumeric sender the length counts semi-octets of the packed septets: a
        // 6-character sender is 42 bits, and (42 + 3) / 4 = 11.
        pdu.write((sender.length() * 7 + 3) / 4); // sender length in semi-octets
        pdu.write(0xD0);                          // alphanumeric sender
        byte[] from = septets(sender);
        pdu.write(from, 0, from.length);
        pdu.write(0x00);                          // protocol identifier
        pdu.write(0x00);                          // GSM 7-bit alphabet
        // The timestamp is a fixed seven-byte value, the same in every PDU built here.
        byte[] time = {0x52, 0x21, (byte) 0x81, 0x11, 0x11, 0x11, 0x00};
        pdu.write(time, 0, time.length);
        // The user-data length counts septets, that is characters, not packed bytes: a
        // 12-character text has length 12 and takes 11 packed bytes.
        pdu.write(text.length());
        byte[] body = septets(text);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** Packs text of the GSM basic characters that ASCII shares (letters, digits, space, ':') into septets. */
    private static byte[] septets(String text) {
        // Rounds n × 7 bits up to whole bytes: 8 characters take 56 bits, which is 7 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i × 7. Its low bits go into byte bit / 8, shifted left by
            // bit % 8, and the cast to byte drops what does not fit.
            int bit = i * 7;
            int c = text.charAt(i) & 0x7F;
            packed[bit / 8] |= (byte) (c << (bit % 8));
            // At a bit offset of 0 or 1 all 7 bits fit in the current byte; from offset 2 on, the
            // high bits spill into the next byte. For example, at i = 1 (offset 7) byte 0 gets the
            // lowest bit and byte 1 gets c >> 1, and the rounded-up length always leaves room for
            // that next byte.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
