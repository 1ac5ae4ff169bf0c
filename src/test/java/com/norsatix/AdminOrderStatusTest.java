/*
 * Moves orders through the admin's status buttons on MyOrderDetailActivity and checks the toast,
 * the status number stored on the server and the buttons shown next. Each successful action
 * finishes the detail screen, so open reaches the order again through the list for its new status.
 * tap covers the steps that need only one button. The second test ends by logging in as the
 * customer to see the same statuses in My orders.
 */
package com.norsatix;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsatix.stub.State;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The admin changes an order's status from its detail screen, opened from the orders list:
 * accept, delivery picked with the delivery details, delivered, refund, reject, logistics.
 */
public class AdminOrderStatusTest extends AppTest {

    @After
    public void dropOrders() {
        // Removes the whole id range used here. This runs after each test, even a failed one, so
        // no orders are left behind for the next test.
        Orders.remove(11200, 11299);
    }

    @Test
    public void anOrderIsAcceptedPickedDeliveredAndRefunded() throws Exception {
        // Traced below: Accept takes status 0 to 4, Delivery Pick takes 4 to 6, Delivered takes 6
        // to 1 and Refund takes 1 to 3.
        AdminOrdersTest.place(11201, 0, 1, "2031-06-01T10:00:00").put("PaymentOption", 1);
        MyOrderDetailActivity detail = open("0", 11201);
        assertEquals("Reject", ((TextView) detail.findViewById(R.id.btn2)).getText().toString());
        tap(detail, "Accept", "Order Accepted Successfully");
        assertEquals(4, State.order(11201).getInt("OrderStatus"));

        detail = open("4", 11201);
        assertEquals("Delivery Pick", ((TextView) detail.findViewById(R.id.btn1)).getText().toString());
        // Delivery Pick opens the delivery details dialog, which is then the latest dialog.
        detail.findViewById(R.id.btn1).performClick();
        Dialog delivery = ShadowDialog.getLatestDialog();
        ((TextView) delivery.findViewById(R.id.edtDeliveryBoyName)).setText("Dan");
        ((TextView) delivery.findViewById(R.id.edtDeliveryNumber)).setText("55512");
        // A five-digit number is refused with an error and the dialog stays open; seven digits
        // pass.
        delivery.findViewById(R.id.btnAddDeliveryDetails).performClick();
        assertEquals("Phone No Must have 7 digits", Orders.text(delivery.getWindow().getDecorView(), R.id.txtErrorDeliveryPhoneNo));
        assertTrue(delivery.isShowing());
        ((TextView) delivery.findViewById(R.id.edtDeliveryNumber)).setText("5551234");
        ((TextView) delivery.findViewById(R.id.edtDeliveryVehicleNo)).setText("KA 01");
        delivery.findViewById(R.id.btnAddDeliveryDetails).performClick();
        MyOrderDetailActivity picked = detail;
        // A successful action finishes the screen, so waiting for that shows the server call has
        // returned.
        idleUntil(picked::isFinishing);
        assertEquals("Order Delivery picked Successfully", ShadowToast.getTextOfLatestToast());
        JSONObject order = State.order(11201);
        assertEquals(6, order.getInt("OrderStatus"));
        // The three delivery fields are stored separately and joined with spaces here for one
        // comparison.
        assertEquals("Dan 5551234 KA 01", order.getString("DeliveryPickedPerson") + " " + order.getString("ContactNo")
                + " " + order.getString("VehicleNo"));

        tap(open("6", 11201), "Delivered", "Order Delivered Successfully");
        assertEquals(1, State.order(11201).getInt("OrderStatus"));

        detail = open("1", 11201);
        // Once an order is delivered (status 1), the second button hides and the first becomes
        // Refund.
        assertEquals(View.GONE, detail.findViewById(R.id.btn2).getVisibility());
        assertEquals("Refund", ((TextView) detail.findViewById(R.id.btn1)).getText().toString());
        detail.findViewById(R.id.btn1).performClick();
        Dialog refund = ShadowDialog.getLatestDialog();
        Spinner reasons = (Spinner) refund.findViewById(R.id.spnReasonFault);
        // The reason spinner fills asynchronously. Refund saves with the default selection.
        idleUntil(() -> reasons.getCount() == 2);
        assertEquals("Add Refund Reason", Orders.text(refund.getWindow().getDecorView(), R.id.txtTitle));
        refund.findViewById(R.id.btnSaveDialog).performClick();
        MyOrderDetailActivity refunded = detail;
        idleUntil(refunded::isFinishing);
        assertEquals("Order Refunded Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(3, State.order(11201).getInt("OrderStatus"));

        MyOrderDetailActivity done = open("3", 11201);
        assertEquals(View.GONE, done.findViewById(R.id.layoutOrderStatus).getVisibility());
        // A refunded order (status 3) shows no status buttons, only its reason.
        assertEquals("Order not delivered", ((TextView) done.findViewById(R.id.txtReason)).getText().toString());
    }

    @Test
    public void rejectTakesAReasonLogisticsTakesTheOrderAndTheCustomerSeesBoth() throws Exception {
        AdminOrdersTest.place(11211, 0, 1, "2031-06-02T10:00:00");
        AdminOrdersTest.place(11212, 4, 1, "2031-06-02T11:00:00");

        MyOrderDetailActivity detail = open("0", 11211);
        detail.findViewById(R.id.btn2).performClick();
        Dialog reject = ShadowDialog.getLatestDialog();
        Spinner reasons = (Spinner) reject.findViewById(R.id.spnReasonFault);
        idleUntil(() -> reasons.getCount() == 2);
        // Picks the second reason, whose text the rejected order shows later.
        reasons.setSelection(1);
        reject.findViewById(R.id.btnSaveDialog).performClick();
        idleUntil(detail::isFinishing);
        assertEquals("Order Rejected Successfully", ShadowToast.getTextOfLatestToast());
        // Reject takes status 0 to 7.
        assertEquals(7, State.order(11211).getInt("OrderStatus"));
        // Cash on delivery was never paid: a rejected order offers no refund.
        MyOrderDetailActivity rejected = open("7", 11211);
        assertEquals(View.GONE, rejected.findViewById(R.id.btn1).getVisibility());
        assertEquals("Kitchen closed", ((TextView) rejected.findViewById(R.id.txtReason)).getText().toString());

        MyOrderDetailActivity accepted = open("4", 11212);
        // An accepted order (status 4) offers the logistics icon, and tapping it sets
        // IsSentToLogistics.
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.imgSentLogistic).getVisibility());
        accepted.findViewById(R.id.imgSentLogistic).performClick();
        idleUntil(accepted::isFinishing);
        assertEquals("Order Sent To Logistics Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(State.order(11212).getBoolean("IsSentToLogistics"));

        // The customer's My orders shows what the restaurant did.
        Orders.login(false);
        MainActivityBottomNavigation main = startApp();
        main.findViewById(R.id.button).performClick();
        UserProfileActivity account = next(main, UserProfileActivity.class);
        account.findViewById(R.id.relative_order).performClick();
        RecyclerView mine = (RecyclerView) next(account, MyOrderActivity.class).findViewById(R.id.recyclerview);
        // The customer's list loads from the server, so the test waits for order 11211's row.
        idleUntil(() -> Orders.row(mine, R.id.txtOrderId, "11211") != null);
        assertEquals("Rejected", Orders.text(Orders.row(mine, R.id.txtOrderId, "11211"), R.id.txtOrderStatus));
        assertEquals("Accepted", Orders.text(Orders.row(mine, R.id.txtOrderId, "11212"), R.id.txtOrderStatus));
    }

    /** The orders list of a status (as the admin home opens it), then the order's row. */
    private static MyOrderDetailActivity open(String status, int orderId) {
        // The date range covers the dates of the placed orders.
        OrderAdminActivity orders = AdminOrdersTest.openOrders(status, "06-01-2031", "06-02-2031");
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Taps each row and peeks at the intent it started without removing it. Only the matching
        // row is opened with detailFor.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            AdminOrdersTest.row(list, i).performClick();
            ShadowActivity.IntentForResult started = shadowOf(orders).peekNextStartedActivityForResult();
            if (started != null && started.intent.getIntExtra("orderid", 0) == orderId) {
                MyOrderDetailActivity detail = AdminOrdersTest.detailFor(orders, orderId);
                idleUntil(() -> detail.findViewById(R.id.cardOrderDetails).getVisibility() == View.VISIBLE);
                return detail;
            }
            // A non-matching row's intent is removed, so the next peek sees the next row's intent.
            shadowOf(orders).getNextStartedActivityForResult();
            shadowOf(orders).getNextStartedActivity();
        }
        throw new AssertionError("order " + orderId + " not listed");
    }

    /**
     * For one-button steps: checks the label, taps it, waits for the screen to finish and checks
     * the toast.
     */
    private static void tap(MyOrderDetailActivity detail, String button, String toast) {
        assertEquals(button, ((TextView) detail.findViewById(R.id.btn1)).getText().toString());
        detail.findViewById(R.id.btn1).performClick();
        idleUntil(detail::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
