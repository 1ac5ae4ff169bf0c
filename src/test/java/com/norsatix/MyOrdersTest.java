/*
 * Drives the logged-in customer's order screens against the stub server's State.orders. Each test
 * places orders with ids from 9100 upwards through Orders.place, and dropOrders removes that range
 * afterwards. Orders.place's third argument sets the starting status: 0 shows Pending and 4
 * Accepted. A cancelled order's status is 2. The screens are reached the way the account menu
 * reaches them: myOrdersIntent records the intent the account screen starts, and openDetail
 * records the detail intent started for result. Results are handed back by hand with
 * receiveResult. serverDown(true) makes page loads and the reason list fail.
 */
package com.norsatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsatix.stub.State;
import com.norsatix.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer's orders from the account menu: the paged list, an order's detail, cancelling it
 * with a reason, and tracking it.
 */
public class MyOrdersTest extends AppTest {

    @After
    public void dropOrders() {
        // Runs after every test, so orders placed here do not appear in later tests' lists.
        Orders.remove(9100, 9199);
    }

    @Test
    public void myOrdersListsThePlacedOrdersPageByPageAndCancelsOneFromItsDetail() throws Exception {
        // Twelve orders make two pages: orders that earlier tests placed for the customer go.
        State.orders.removeIf(o -> o.optInt("FrontUserId") == Orders.CUSTOMER);
        // Ids 9101 to 9112 give twelve orders, so 9112 is the newest.
        for (int id = 9101; id <= 9112; id++) {
            Orders.place(id, Orders.CUSTOMER, 0, 1);
        }
        MyOrderActivity orders = openMyOrders();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        // The list is newest first, so 9112 is on the first page.
        idleUntil(() -> Orders.row(list, R.id.txtOrderId, "9112") != null);
        View newest = Orders.row(list, R.id.txtOrderId, "9112");
        assertEquals("Pending", Orders.text(newest, R.id.txtOrderStatus));
        assertEquals("USD", Orders.text(newest, R.id.rs19));
        assertEquals("23.50", Orders.text(newest, R.id.txtTotalOrderAmount));

        // The second page (the two oldest of twelve) arrives when the list is scrolled to its end;
        // when it fails to arrive, the footer offers to try again.
        assertNull(Orders.row(list, R.id.txtOrderId, "9101"));
        // The server is down before the list reaches its end, so the request for page two fails.
        serverDown(true);
        idleUntil(() -> {
            // Each poll scrolls to the current last row, which brings the retry footer into view
            // once it appears.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            View retry = orders.findViewById(R.id.loadmore_retry);
            return retry != null && retry.isShown();
        });
        serverDown(false);
        // With the server back, retry asks again for the page that failed.
        orders.findViewById(R.id.loadmore_retry).performClick();
        scrollToTheEndUntil(list, "9101");
        list.scrollToPosition(0);
        // Scrolled back to the top, 9112 is laid out again before its row is tapped.
        idleUntil(() -> Orders.row(list, R.id.txtOrderId, "9112") != null);

        MyOrderDetailActivity detail = openDetail(orders, Orders.row(list, R.id.txtOrderId, "9112"));
        // Cancel appears only once the detail has loaded an order that can be cancelled.
        idleUntil(() -> detail.findViewById(R.id.imgDelete).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.imgDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner reasons = (Spinner) dialog.findViewById(R.id.spnReasonFault);
        idleUntil(() -> reasons.getCount() == 4);
        // Index 2 of the four entries is "Takes too long".
        reasons.setSelection(2);
        assertEquals("Takes too long", reasons.getSelectedItem());
        dialog.findViewById(R.id.btnSaveDialog).performClick();
        // A successful cancel closes the detail screen.
        idleUntil(detail::isFinishing);
        assertEquals("Order Cancelled Successfully", ShadowToast.getTextOfLatestToast());
        // In server state the order now has status 2, cancelled.
        assertEquals(2, State.order(9112).getInt("OrderStatus"));

        // The detail screen hands RESULT_OK back and the list reloads its first page.
        shadowOf(orders).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        // The reloaded first page must show 9112 again, and with the Cancelled status.
        idleUntil(() -> Orders.row(list, R.id.txtOrderId, "9112") != null
                && "Cancelled".equals(Orders.text(Orders.row(list, R.id.txtOrderId, "9112"), R.id.txtOrderStatus)));

        // The reloaded list pages on to its oldest order again.
        scrollToTheEndUntil(list, "9101");
    }

    /**
     * Each poll scrolls to the last row of the current adapter, so every page that arrives leads
     * to the next load until orderId shows.
     */
    private static void scrollToTheEndUntil(RecyclerView list, String orderId) {
        idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Orders.row(list, R.id.txtOrderId, orderId) != null;
        });
    }

    @Test
    public void orderDetailShowsTheLinesAndAmountsWithTheirDecimals() throws Exception {
        Orders.place(9121, Orders.CUSTOMER, 0, 1);
        MyOrderActivity orders = openMyOrders();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        idleUntil(() -> Orders.row(list, R.id.txtOrderId, "9121") != null);
        MyOrderDetailActivity detail = openDetail(orders, Orders.row(list, R.id.txtOrderId, "9121"));
        RecyclerView lines = (RecyclerView) detail.findViewById(R.id.recylerorder);
        idleUntil(() -> lines.getChildCount() == 1);

        assertEquals("Pending", Orders.text(detail.getWindow().getDecorView(), R.id.txtOrderStatus));
        assertEquals("2", Orders.text(lines.getChildAt(0), R.id.txtQuantity));
        // The line's size is appended to the item name in "( Medium )".
        assertEquals("Margherita Pizza( Medium )", Orders.text(lines.getChildAt(0), R.id.txtItemName));
        assertEquals("USD 18.50", Orders.text(lines.getChildAt(0), R.id.txtPrice));
        assertEquals("USD 18.50", ((TextView) detail.findViewById(R.id.txtTotalBill)).getText().toString());
        assertEquals("USD 3.50", ((TextView) detail.findViewById(R.id.txtDeliveryCharge)).getText().toString());
        assertEquals("USD 23.50", ((TextView) detail.findViewById(R.id.txtTotalAmount)).getText().toString());
        // Payment method and payment status show the same words with different capitals.
        assertEquals("Cash On Delivery", ((TextView) detail.findViewById(R.id.txtpayBy)).getText().toString());
        assertEquals("Cash on Delivery", ((TextView) detail.findViewById(R.id.txtpaystatus)).getText().toString());
        // A pending order can be tracked.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnTrackOrder).getVisibility());
    }

    @Test
    public void trackOrderHighlightsTheStepsTheOrderHasReached() throws Exception {
        // Status 4 starts the order as Accepted.
        Orders.place(9131, Orders.CUSTOMER, 4, 1);
        MyOrderActivity orders = openMyOrders();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        idleUntil(() -> Orders.row(list, R.id.txtOrderId, "9131") != null);
        MyOrderDetailActivity detail = openDetail(orders, Orders.row(list, R.id.txtOrderId, "9131"));
        idleUntil(() -> "Accepted".equals(((TextView) detail.findViewById(R.id.txtOrderStatus)).getText().toString()));
        detail.findViewById(R.id.btnTrackOrder).performClick();
        TrackOrderActivity track = next(detail, TrackOrderActivity.class);

        LinearLayout steps = (LinearLayout) track.findViewById(R.id.linearlayout);
        idleUntil(() -> steps.getChildCount() == 4);
        String[] names = {"Pending", "Accepted", "Delivery Picked", "Delivered"};
        for (int i = 0; i < 4; i++) {
            TextView step = (TextView) steps.getChildAt(i).findViewById(R.id.txtOrderStatus);
            assertEquals(names[i], step.getText().toString());
            // Only the steps reached so far, Pending and Accepted, use the highlight colour; the
            // assertion message names the step that fails.
            assertEquals(names[i], i < 2, step.getCurrentTextColor() == Color.parseColor("#26a69a"));
        }
        TextView counter = (TextView) track.findViewById(R.id.txtZero);
        // Waits until the counter text reads "00:4" followed by a digit, a colon and two digits.
        idleUntil(() -> counter.getText().toString().matches("00:4\\d:\\d\\d"));
    }

    @Test
    public void cancelNeedsAReasonAndTakesAnOtherReasonAsTyped() throws Exception {
        Orders.place(9141, Orders.CUSTOMER, 0, 1);
        MyOrderActivity orders = openMyOrders();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        idleUntil(() -> Orders.row(list, R.id.txtOrderId, "9141") != null);
        MyOrderDetailActivity detail = openDetail(orders, Orders.row(list, R.id.txtOrderId, "9141"));
        idleUntil(() -> detail.findViewById(R.id.imgDelete).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.imgDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner reasons = (Spinner) dialog.findViewById(R.id.spnReasonFault);
        idleUntil(() -> reasons.getCount() == 4);

        // Saving with no reason chosen shows a toast and sends nothing.
        dialog.findViewById(R.id.btnSaveDialog).performClick();
        assertEquals("Please Select Reason", ShadowToast.getTextOfLatestToast());
        reasons.setSelection(3);
        // The looper runs so the selection listener can reveal the other-reason field.
        shadowOf(Looper.getMainLooper()).idle();
        EditText other = (EditText) dialog.findViewById(R.id.edtReason);
        assertEquals(View.VISIBLE, other.getVisibility());
        dialog.findViewById(R.id.btnSaveDialog).performClick();
        // Choosing the last reason but leaving the field empty is refused, and the order stays at
        // status 0.
        assertEquals("Please Enter Other Reason", ShadowToast.getTextOfLatestToast());
        assertEquals(0, State.order(9141).getInt("OrderStatus"));

        other.setText("Changed my mind");
        dialog.findViewById(R.id.btnSaveDialog).performClick();
        // Once a reason is typed, the save goes through and the detail closes.
        idleUntil(detail::isFinishing);
        assertEquals(2, State.order(9141).getInt("OrderStatus"));

        // Opened again, the cancelled order shows its reason and offers neither cancel nor tracking.
        MyOrderDetailActivity again = Robolectric.buildActivity(MyOrderDetailActivity.class, detail.getIntent())
                .setup().get();
        // The detail is rebuilt from the same intent, so it loads the order again from server
        // state.
        idleUntil(() -> "Cancelled".equals(((TextView) again.findViewById(R.id.txtOrderStatus)).getText().toString()));
        assertEquals("Changed my mind", ((TextView) again.findViewById(R.id.txtReason)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.imgDelete).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btnTrackOrder).getVisibility());
    }

    @Test
    public void myOrdersOpenedOfflineLoadOnceTheErrorScreenSeesTheNetwork() throws Exception {
        Orders.place(9151, Orders.CUSTOMER, 0, 1);
        Intent intent = myOrdersIntent();
        // The network goes off only after the intent is collected, so the login and account
        // navigation run online.
        setOnline(false);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        closeErrorScreenOnline(orders);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        // The placed order must still appear once the error screen is closed with the network
        // back.
        idleUntil(() -> Orders.row(list, R.id.txtOrderId, "9151") != null);
    }

    @Test
    public void cancelFromTheListOffersAnOtherReasonWhenTheReasonsFailToLoad() throws Exception {
        // Status 5 is used for an order that is cancelled from its list row.
        Orders.place(9161, Orders.CUSTOMER, 5, 1);
        MyOrderActivity orders = openMyOrders();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        idleUntil(() -> Orders.row(list, R.id.txtOrderId, "9161") != null);
        // The server goes down before the tap, so the reason list fails to load.
        serverDown(true);
        Orders.row(list, R.id.txtOrderId, "9161").findViewById(R.id.imgActionDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner reasons = (Spinner) dialog.findViewById(R.id.spnReasonFault);
        // After the failed load the spinner has two entries, and index 1 opens the other-reason
        // field.
        idleUntil(() -> reasons.getCount() == 2);
        serverDown(false);
        reasons.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.edtReason)).setText("Ordered twice");
        // Earlier requests are cleared, so the match below can only be this save.
        StubServer.clearRequests();
        dialog.findViewById(R.id.btnSaveDialog).performClick();
        // The save must reach UpdateOrderStatus with the order id and the typed reason in its
        // query.
        idleUntil(() -> StubServer.requests().stream().anyMatch(r -> "UpdateOrderStatus".equals(r.endpoint)
                && "9161".equals(r.query("OrderId")) && "Ordered twice".equals(r.query("OtherReason"))));
    }

    /** The app's start, logged in as Casey: the account button, then My orders. */
    private static MyOrderActivity openMyOrders() {
        // setup runs the activity through create, start and resume, so its first page request
        // starts at once.
        return Robolectric.buildActivity(MyOrderActivity.class, myOrdersIntent()).setup().get();
    }

    /** What the account screen starts for My orders, from the app's start logged in as Casey. */
    private static Intent myOrdersIntent() {
        Orders.login(false);
        MainActivityBottomNavigation main = startApp();
        // The button opens the account screen; its order row starts My orders.
        main.findViewById(R.id.button).performClick();
        UserProfileActivity account = next(main, UserProfileActivity.class);
        account.findViewById(R.id.relative_order).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps a row: the list starts the detail screen for result 0. */
    private static MyOrderDetailActivity openDetail(MyOrderActivity orders, View row) {
        row.performClick();
        // The list must have started the detail for result with request code 0.
        ShadowActivity.IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(0, started.requestCode);
        // The same start is also queued as a plain started activity; it is taken here so later
        // getNextStartedActivity calls on the list do not return it.
        shadowOf(orders).getNextStartedActivity();
        return Robolectric.buildActivity(MyOrderDetailActivity.class, started.intent).setup().get();
    }
}
