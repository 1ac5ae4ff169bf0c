/*
 * Drives the notifications list under Robolectric. Each test first seeds the shared State through
 * OrderApi, by issuing coupons or changing an order's status. It then logs in as the customer and
 * walks from the main screen through the account screen to NotificationListActivity. Rows bind
 * asynchronously, so each test polls the RecyclerView with idleUntil before asserting row text,
 * row order and the activity a click starts. The @After method clears the orders 9200 to 9299 and
 * the notifications seeded here, so the next test starts from the same State.
 */
package com.norsatix;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsatix.stub.OrderApi;
import com.norsatix.stub.State;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications list from the account menu: what the stand-in logged when an order changed
 * and a coupon was issued; a feedback row opens the feedback screen, a coupon row its details.
 */
public class NotificationsTest extends AppTest {

    @After
    public void dropNotifications() {
        // Orders.remove spares notifications of type 1 and 3, so the next line clears the type-1
        // ones these tests leave behind.
        Orders.remove(9200, 9299);
        State.notifications.removeIf(n -> n.optInt("NotificationType") == 1);
    }

    @Test
    public void notificationsListTheLoggedEventsNewestFirstAndAFeedbackRowOpensFeedback() throws Exception {
        // The coupon is issued before the order changes, so its row is older than the feedback
        // row; the newest-first check below relies on that.
        OrderApi.issueCoupon(501);
        JSONObject order = Orders.place(9201, Orders.CUSTOMER, 6, 1);
        // The test expects this move of order 9201 from status 6 to status 1 to yield both the
        // delivered row and the feedback row.
        OrderApi.setStatus(order, 1, null);
        NotificationListActivity list = openNotifications();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // The list fills asynchronously, so the lookups below are made only once the feedback row
        // is bound.
        idleUntil(() -> Orders.row(rows, R.id.txtDescription, "Tell us how order 9201 was") != null);

        View feedback = Orders.row(rows, R.id.txtDescription, "Tell us how order 9201 was");
        View delivered = Orders.row(rows, R.id.txtDescription, "Your order 9201 is delivered");
        View coupon = Orders.row(rows, R.id.txtName, "New coupon WELCOME10");
        assertEquals("Feedback", Orders.text(feedback, R.id.txtName));
        assertEquals("Order Delivered", Orders.text(delivered, R.id.txtName));
        assertEquals("10% off your first order", Orders.text(coupon, R.id.txtDescription));
        assertTrue(Orders.text(coupon, R.id.txtDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Newest first: the feedback row, logged after the coupon, must sit above it among the
        // bound children.
        assertTrue(rows.indexOfChild(feedback) < rows.indexOfChild(coupon));

        delivered.performClick();
        // getNextStartedActivity takes the next queued intent, so null here means the delivered
        // row starts no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        feedback.performClick();
        FeedbackActivity screen = next(list, FeedbackActivity.class);
        // The order id reaches the feedback screen as the int extra "value"; 0 is the default when
        // it is absent.
        assertEquals(9201, screen.getIntent().getIntExtra("value", 0));
    }

    @Test
    public void aCouponRowOpensTheCouponsDetailsWithNaForWhatItLacks() throws Exception {
        OrderApi.issueCoupon(501);
        OrderApi.issueCoupon(502);
        NotificationListActivity list = openNotifications();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        idleUntil(() -> Orders.row(rows, R.id.txtName, "New coupon FREESHIP") != null);

        Orders.row(rows, R.id.txtName, "New coupon WELCOME10").performClick();
        DealsDetailActivity welcome = next(list, DealsDetailActivity.class);
        // The details card stays hidden until the coupon's details load, so its visibility signals
        // that the fields below are filled.
        idleUntil(() -> welcome.findViewById(R.id.dealsDetailsCard).getVisibility() == View.VISIBLE);
        View card = welcome.findViewById(R.id.dealsDetailsCard);
        assertEquals("WELCOME10", Orders.text(card, R.id.txtPromoCode));
        assertEquals("10% off your first order", Orders.text(card, R.id.txtPromoDetail));
        assertEquals("2024-01-01", Orders.text(card, R.id.txtStartDate));
        assertEquals("2099-12-31", Orders.text(card, R.id.txtExpiryDate));
        assertEquals("USD 20.00", Orders.text(card, R.id.txtMinAmount));
        assertEquals("100", Orders.text(card, R.id.txtTotalUses));
        assertEquals("No", Orders.text(card, R.id.txtFreeDelivery));

        // The list activity is still alive, so the same row lookup works again and next reads the
        // second intent it started.
        Orders.row(rows, R.id.txtName, "New coupon FREESHIP").performClick();
        DealsDetailActivity freeShip = next(list, DealsDetailActivity.class);
        idleUntil(() -> freeShip.findViewById(R.id.dealsDetailsCard).getVisibility() == View.VISIBLE);
        View card2 = freeShip.findViewById(R.id.dealsDetailsCard);
        assertEquals("FREESHIP", Orders.text(card2, R.id.txtPromoCode));
        // Coupon 502 lacks a start date, a minimum amount and a use count; each missing field
        // reads N/A, and its free delivery reads Yes.
        assertEquals("N/A", Orders.text(card2, R.id.txtStartDate));
        assertEquals("N/A", Orders.text(card2, R.id.txtMinAmount));
        assertEquals("N/A", Orders.text(card2, R.id.txtTotalUses));
        assertEquals("Yes", Orders.text(card2, R.id.txtFreeDelivery));
    }

    /** The app's start, logged in as Casey: the account button, then Notifications. */
    private static NotificationListActivity openNotifications() {
        // The customer's preferences are written before the app starts, so the main screen opens
        // logged in.
        Orders.login(false);
        MainActivityBottomNavigation main = startApp();
        main.findViewById(R.id.button).performClick();
        UserProfileActivity account = next(main, UserProfileActivity.class);
        account.findViewById(R.id.relative_notification).performClick();
        return next(account, NotificationListActivity.class);
    }
}
