/*
 * Robolectric tests for the admin drawer's Booked Table, Dashboard and Account screens, reusing
 * AdminOrdersTest's helpers to log in, open MenuListActivity and pick drawer items. Bookings and
 * orders are written straight into the stub server's State lists before a screen loads them.
 * restoreState then removes bookings 11300–11399 and orders 11400–11499. Booking actions go
 * through the row's icon, a popup menu and a confirmation dialog, and each test checks both the
 * row shown and the StatusEnum stored in State.
 */
package com.norsatix;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.norsatix.fragments.BookTableAdminFragment;
import com.norsatix.fragments.DashboardFragment;
import com.norsatix.fragments.ProfileAdminFragment;
import com.norsatix.stub.State;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The admin drawer's other items: Booked Table (accept and reject a booking), Dashboard (orders by
 * status) and Account (the admin's profile and sign-out).
 */
public class AdminScreensTest extends AppTest {
    /**
     * Holds the stub's orders that the dashboard test moves aside so that only its own four orders
     * count. restoreState puts them back.
     */
    private final List<JSONObject> otherOrders = new ArrayList<>();

    @After
    public void restoreState() {
        // The booking id key is spelled "TableBookigId" here, exactly as it is written in book.
        // Another spelling would match nothing.
        State.bookings.removeIf(b -> b.optInt("TableBookigId") >= 11300 && b.optInt("TableBookigId") < 11400);
        Orders.remove(11400, 11499);
        State.orders.addAll(otherOrders);
    }

    @Test
    public void bookedTableListsTheRestaurantsBookingsAndAcceptsOrRejectsThePendingOnes() throws Exception {
        // Window and Bar are pending bookings in the future; Garden is pending but two days in the
        // past; Quiet already has status 1.
        book(11301, 0, 2, "Window", 1);
        book(11302, 0, 1, "Garden", -2);
        book(11303, 1, 1, "Quiet", 3);
        book(11304, 0, 2, "Bar", 4);
        MenuListActivity menu = AdminOrdersTest.startAdmin();
        AdminOrdersTest.drawer(menu, "Booked Table");
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BookTableAdminFragment);
        assertEquals("Booked Table", menu.getTitle().toString());
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recyclerview);
        // At least four rows, because the stub may already hold other bookings besides these.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);

        View window = booking(list, "Window");
        assertEquals("Casey Customer", Orders.text(window, R.id.txtCustName));
        assertEquals("Harbour Front", Orders.text(window, R.id.txtBranch));
        assertEquals("Pending", Orders.text(window, R.id.txtStatus));
        assertEquals(View.VISIBLE, window.findViewById(R.id.imgActionDelete).getVisibility());
        View garden = booking(list, "Garden");
        assertEquals(View.VISIBLE, garden.findViewById(R.id.txtExpired).getVisibility());
        // An expired pending booking shows the expired label and loses its action icon, as a
        // non-pending one (Quiet) does.
        assertEquals(View.GONE, garden.findViewById(R.id.imgActionDelete).getVisibility());
        assertEquals(View.GONE, booking(list, "Quiet").findViewById(R.id.imgActionDelete).getVisibility());

        choose(booking(list, "Window"), R.id.action_accept, "Are you sure want to accept booked table ?");
        idleUntil(() -> "Accepted".equals(Orders.text(booking(list, "Window"), R.id.txtStatus)));
        assertEquals("Booked table Accepted Successfully", ShadowToast.getTextOfLatestToast());
        choose(booking(list, "Bar"), R.id.action_reject, "Are you sure want to reject booked table ?");
        idleUntil(() -> "Rejected".equals(Orders.text(booking(list, "Bar"), R.id.txtStatus)));
        // The server side records accept as StatusEnum 1 and reject as 2.
        assertEquals(1, bookingState(11301));
        assertEquals(2, bookingState(11304));
        assertEquals(View.GONE, booking(list, "Window").findViewById(R.id.imgActionDelete).getVisibility());
    }

    @Test
    public void dashboardDrawsEachStatusShareOfTheOrders() throws Exception {
        otherOrders.addAll(State.orders);
        State.orders.clear();
        // Statuses 0, 0, 1 and 2 over four orders give the asserted shares: 2/4 = 50 for Pending,
        // and 1/4 = 25 at the Delivered and Cancelled positions.
        Orders.place(11401, Orders.CUSTOMER, 0, 1);
        Orders.place(11402, Orders.CUSTOMER, 0, 1);
        Orders.place(11403, Orders.CUSTOMER, 1, 1);
        Orders.place(11404, Orders.CUSTOMER, 2, 1);
        MenuListActivity menu = AdminOrdersTest.startAdmin();
        ListView items = (ListView) menu.findViewById(R.id.left_drawer);
        // The admin drawer has exactly five items.
        assertEquals(5, items.getCount());
        AdminOrdersTest.drawer(menu, "Dashboard");
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);

        PieChart main = (PieChart) menu.findViewById(R.id.mainPieChart);
        idleUntil(() -> main.getData() != null);
        assertEquals("[Pending, Accepted, Delivery Picked, Delivered, Cancelled, Refunded, Rejected]",
                main.getData().getXVals().toString());
        List<Float> shares = new ArrayList<>();
        for (Entry e : main.getData().getValues()) {
            shares.add(e.getVal());
        }
        assertEquals("[50.0, 0.0, 0.0, 25.0, 25.0, 0.0, 0.0]", shares.toString());
        RecyclerView rows = (RecyclerView) menu.findViewById(R.id.recyclerview);
        View delivered = AdminOrdersTest.row(rows, 3);
        assertEquals("Delivered", Orders.text(delivered, R.id.txtName));
        assertEquals("25.0 %", Orders.text(delivered, R.id.txtPercentage));
        PieChart ring = (PieChart) delivered.findViewById(R.id.pieChart);
        // Each row's small ring puts the rest of the whole second: 100 − 25 = 75 for Delivered.
        assertEquals(75.0f, ring.getData().getValues().get(1).getVal(), 0.001f);
    }

    @Test
    public void accountShowsTheAdminsProfileAndSignsOut() {
        MenuListActivity menu = AdminOrdersTest.startAdmin();
        AdminOrdersTest.drawer(menu, "Account");
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileAdminFragment);
        EditText email = (EditText) menu.findViewById(R.id.edtEmail);
        idleUntil(() -> "ada@example.com".equals(email.getText().toString()));
        assertEquals("Ada Admin", ((EditText) menu.findViewById(R.id.edtName)).getText().toString());
        assertEquals("5550000003", ((EditText) menu.findViewById(R.id.edtPhoneNo)).getText().toString());

        menu.findViewById(R.id.btnSignOut).performClick();
        Dialog signOut = ShadowDialog.getLatestDialog();
        signOut.findViewById(R.id.btn_signout).performClick();
        idleUntil(menu::isFinishing);
        // Signing out empties the app's preferences completely before the splash screen starts
        // again.
        assertTrue(prefs("SilverSpoon").getAll().isEmpty());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** A booking of Casey's as the customer's booking screen leaves it, days from now. */
    private static void book(int id, int status, int branch, String preference, int days) throws Exception {
        // days is multiplied by a long constant, so the product is computed in long and cannot
        // overflow int. For example, days −2 puts the booking two days before now.
        String time = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.US)
                .format(new Date(System.currentTimeMillis() + days * 86400000L));
        State.bookings.add(new JSONObject().put("TableBookigId", id).put("CreatedBy", Orders.CUSTOMER)
                .put("NoOfGuest", 4).put("Preference", preference).put("BookingTime", time)
                .put("BranchId", branch).put("StatusEnum", status));
    }

    private static int bookingState(int id) {
        for (JSONObject b : State.bookings) {
            if (b.optInt("TableBookigId") == id) {
                return b.optInt("StatusEnum");
            }
        }
        // −1 is never a StatusEnum used here, so a missing booking fails the equality assert with
        // a clear value.
        return -1;
    }

    private static View booking(RecyclerView list, String preference) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AdminOrdersTest.row(list, i);
            if (preference.equals(Orders.text(row, R.id.txtPreference))) {
                return row;
            }
        }
        throw new AssertionError("no booking " + preference);
    }

    /**
     * Depth-first search for the first ListView inside the popup's content view; returns null when
     * there is none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row's action icon, the popup menu's item, then OK in the confirmation. */
    private static void choose(View row, int item, String question) {
        row.findViewById(R.id.imgActionDelete).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = list(popup.getContentView());
        // Each item is checked against the menu id, and the one that matches is clicked as the
        // user would click it.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
            }
        }
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text tells accept and reject apart before OK commits the change.
        assertEquals(question, Orders.text(confirm.getWindow().getDecorView(), R.id.message));
        confirm.findViewById(R.id.btnOk).performClick();
    }
}
