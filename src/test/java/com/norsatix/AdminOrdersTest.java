/*
 * Robolectric tests for the admin side of the app, run against the stub server: the home screen
 * picks a branch, a status and a date range, and the orders screen lists, pages, filters and
 * reloads the matching orders. Orders are put into the stub's state through place before the
 * screen that reads them is built, because each screen asks the server when it is set up. The
 * static helpers (startAdmin, drawer, openOrders, detailFor, row, rows) are shared with
 * AdminScreensTest. Every order id used here lies in 11000–11099 so that dropOrders can remove
 * them after each test.
 */
package com.norsatix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsatix.fragments.SelectRestaurantAdminFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The restaurant's admin from MenuListActivity (its launcher entry) after an admin login: the home
 * screen that picks the branch, status and dates, and the list of the matching orders.
 */
public class AdminOrdersTest extends AppTest {

    @After
    public void dropOrders() {
        // Removes this class's orders so a later test, in this class or another, never sees them
        // in its lists or counts.
        Orders.remove(11000, 11099);
    }

    @Test
    public void adminHomePicksBranchStatusAndDatesAndOpensTheMatchingOrders() throws Exception {
        MenuListActivity menu = startAdmin();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SelectRestaurantAdminFragment);
        Spinner branches = (Spinner) menu.findViewById(R.id.spnBranch);
        // Three spinner entries means the branch list from the server has arrived; clicking
        // earlier would test an empty spinner.
        idleUntil(() -> branches.getCount() == 3);
        menu.findViewById(R.id.btnShowOrders).performClick();
        assertEquals(menu.getString(R.string.error_select_branch), ShadowToast.getTextOfLatestToast());
        // With no branch chosen, the toast is the only result and no orders screen starts.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Branch position 2 ends up as "2" in the preferences, and status position 1 becomes the
        // extra "4", as the asserts below show.
        branches.setSelection(2);
        ((Spinner) menu.findViewById(R.id.spnOrderStatus)).setSelection(1);
        // Month is passed one-based here; pickDate turns 3 into the picker's zero-based 2, and the
        // field then reads "03-03-2031" (MM-dd-yyyy).
        pickDate(menu, R.id.txtStartDate, 2031, 3, 3);
        pickDate(menu, R.id.txtEndDate, 2031, 3, 4);
        assertEquals("03-03-2031", ((TextView) menu.findViewById(R.id.txtStartDate)).getText().toString());
        menu.findViewById(R.id.btnShowOrders).performClick();

        // The chosen branch travels in the shared preferences, not as an intent extra.
        String branch = prefs("SilverSpoon").getString("RestaurantLocationId", "");
        assertEquals("2", branch);
        int harbour = Integer.parseInt(branch);
        // Only 11001 and 11002 match: 11003 has status 0, 11004 is in branch 1 and 11005 falls on
        // the day after the end date. They are placed after the click but before the orders screen
        // is built, which is when it queries.
        place(11001, 4, harbour, "2031-03-03T12:00:00");
        place(11002, 4, harbour, "2031-03-04T19:30:00");
        place(11003, 0, harbour, "2031-03-04T19:40:00");
        place(11004, 4, 1, "2031-03-04T19:50:00");
        place(11005, 4, harbour, "2031-03-05T10:00:00");
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals("4", started.getStringExtra("id"));
        assertEquals("03-03-2031", started.getStringExtra("StartDate"));
        assertEquals("03-04-2031", started.getStringExtra("EndDate"));
        // Built by hand from the recorded intent, because Robolectric only records a started
        // activity and does not create it.
        OrderAdminActivity orders = Robolectric.buildActivity(OrderAdminActivity.class, started).setup().get();

        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Newest first: the 19:30 order comes before the 12:00 one.
        assertEquals(asList("2031-03-04 19:30", "2031-03-03 12:00"), rows(list));
        assertEquals("Harbour Front", Orders.text(row(list, 0), R.id.txtAreaName));
        assertEquals("Total Unread Orders : 2", ((TextView) orders.findViewById(R.id.txtUnderCount)).getText().toString());
    }

    @Test
    public void allOrdersArePagedCountTheUnreadAndReloadAfterAnOrderChanges() throws Exception {
        for (int id = 11011; id <= 11022; id++) {
            // Twelve orders at 10:11 through 10:22, so id 11022 is the newest and sits at the top.
            place(id, 0, 1, String.format("2031-04-01T10:%02d:00", id - 11000));
        }
        OrderAdminActivity orders = openOrders("0", "04-01-2031", "04-01-2031");
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        TextView unread = (TextView) orders.findViewById(R.id.txtUnderCount);
        // The first page fills 11 adapter positions while the unread count already covers all 12,
        // so the count comes from a separate answer and not from the rows shown.
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("Total Unread Orders : 12", unread.getText().toString());
        // Scrolled to its end, the list asks for the next page of the same query.
        idleUntil(() -> endsWith(list, "2031-04-01 10:11"));
        assertEquals(12, list.getAdapter().getItemCount());

        // The newest order opens in the detail screen; accepted there, it leaves the list of new orders.
        row(list, 0).performClick();
        // Row 0 is 11022 (10:22), the newest, and its id has to arrive as the "orderid" extra.
        MyOrderDetailActivity detail = detailFor(orders, 11022);
        idleUntil(() -> "New Order".equals(((TextView) detail.findViewById(R.id.txtOrderStatus)).getText().toString()));
        detail.findViewById(R.id.btn1).performClick();
        idleUntil(detail::isFinishing);
        // The detail screen's OK result is handed back by hand, since the two activities were
        // built separately. The list is expected to reload when it gets it.
        shadowOf(orders).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        idleUntil(() -> "Total Unread Orders : 11".equals(unread.getText().toString()));
        // With 11022 accepted, the top row becomes 11021 at 10:21.
        assertEquals("2031-04-01 10:21", Orders.text(row(list, 0), R.id.txtOrderTime));

        // The reloaded list pages on to its last order again.
        idleUntil(() -> endsWith(list, "2031-04-01 10:11"));
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /**
     * Checks the last adapter position, which row scrolls into view. That scroll is what asks for
     * the next page. A loading footer has no time view, so the method returns false and idleUntil
     * keeps scrolling and waiting.
     */
    private static boolean endsWith(RecyclerView list, String orderTime) {
        TextView time = (TextView) row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.txtOrderTime);
        return time != null && orderTime.equals(time.getText().toString());
    }

    @Test
    public void ordersOpenedOfflineLoadOnceTheErrorScreenSeesTheNetwork() throws Exception {
        place(11041, 0, 1, "2031-06-01T10:00:00");
        // Offline, opening the orders screen starts the internet error screen for a result and
        // loads nothing.
        setOnline(false);
        OrderAdminActivity orders = openOrders("0", "06-01-2031", "06-01-2031");
        closeErrorScreenOnline(orders);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        // The adapter stays null until the first answer arrives, so the null check guards against
        // a NullPointerException while waiting.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theFilterChecksItsInputAndFindsACustomerByAWholeName() throws Exception {
        place(11031, 0, 1, "2031-05-01T10:00:00");
        // The returned record is the one just placed, so the name and email added here belong to
        // the order the filter has to find.
        place(11032, 0, 1, "2031-05-01T11:00:00").put("Name", "Dana Driver").put("Email", "dana@example.com");
        OrderAdminActivity orders = openOrders("0", "05-01-2031", "05-01-2031");
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        orders.findViewById(R.id.btnFab).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner criteria = (Spinner) filter.findViewById(R.id.spnCriteria);
        TextView search = (TextView) filter.findViewById(R.id.edtSearch);
        // Searching with neither criteria nor text shows both error lines at once.
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals("*Enter Text", Orders.text(filter.getWindow().getDecorView(), R.id.txtErrorSearch));
        assertEquals("*Select the Criteria", Orders.text(filter.getWindow().getDecorView(), R.id.txtErrorTop));

        criteria.setSelection(4);
        // Spinner selection listeners are posted to the main looper, so the looper is idled before
        // typing to let the criteria change take effect.
        shadowOf(Looper.getMainLooper()).idle();
        // Under criteria 4 this text is rejected as invalid input, and the dialog stays open.
        search.setText("dana.example.com");
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals(orders.getString(R.string.invalid_input), Orders.text(filter.getWindow().getDecorView(), R.id.txtErrorSearch));
        assertTrue(filter.isShowing());

        criteria.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Under criteria 2 the whole customer name matches exactly one of the two orders, and the
        // dialog closes.
        search.setText("Dana Driver");
        filter.findViewById(R.id.btnSearch).performClick();
        assertFalse(filter.isShowing());
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Dana Driver", Orders.text(row(list, 0), R.id.txtCustomerName));
    }

    /** The orders screen as the admin home opens it: its branch in the preferences, status and dates as extras. */
    static OrderAdminActivity openOrders(String status, String start, String end) {
        Orders.login(true);
        // commit writes synchronously, so branch 1 is stored before the activity reads it on
        // setup.
        prefs("SilverSpoon").edit().putString("RestaurantLocationId", "1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAdminActivity.class)
                .putExtra("id", status).putExtra("StartDate", start).putExtra("EndDate", end);
        return Robolectric.buildActivity(OrderAdminActivity.class, intent).setup().get();
    }

    /** The detail screen a tapped row started for result 0. */
    static MyOrderDetailActivity detailFor(Activity list, int orderId) {
        // A tapped row has to start the detail screen for result with request code 0. Otherwise
        // the asserts fail here, not later.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(0, started.requestCode);
        assertEquals(orderId, started.intent.getIntExtra("orderid", 0));
        // Robolectric records the same start among the plain started activities too; taking it
        // here keeps a later getNextStartedActivity from returning it again.
        shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MyOrderDetailActivity.class, started.intent).setup().get();
    }

    /**
     * MenuListActivity as its launcher entry starts it, with what an admin login leaves: the
     * session, and the settings the app's start (the splash) stored.
     */
    static MenuListActivity startAdmin() {
        Orders.login(true);
        // The splash screen stores the settings the admin screens read, so it runs before
        // MenuListActivity is built.
        startApp();
        return Robolectric.buildActivity(MenuListActivity.class).setup().get();
    }

    /** Opens the drawer and taps its item. */
    static void drawer(MenuListActivity menu, String name) {
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView items = (ListView) menu.findViewById(R.id.left_drawer);
        // The drawer's rows exist only after layout, so the loop waits for them before searching.
        idleUntil(() -> items.getChildCount() > 0);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (name.equals(Orders.text(item, R.id.textViewName))) {
                items.performItemClick(item, i, items.getItemIdAtPosition(i));
                // Lets the chosen screen's first requests get their answers before the caller
                // looks at it.
                idleAWhile();
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so March (3) becomes 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback that writes the picked date into the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject place(int id, int status, int branch, String orderDate) throws Exception {
        JSONObject order = Orders.place(id, Orders.CUSTOMER, status, branch);
        // Overrides the date Orders.place gave with the test's own timestamp, which the date
        // filters and the row times are based on.
        order.put("OrderDate", orderDate).put("IsOrderingForNow", false);
        return order;
    }

    /** The row at a position of the list, scrolled to as a user scrolls. */
    static View row(RecyclerView list, int position) {
        // scrolled to again while waiting: a list reloaded meanwhile is laid out from the top
        idleUntil(() -> {
            // Scrolling again on each wait matters because a reload can reset the list to the top
            // between tries.
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each order row's time, top down (a loading footer has none). */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView time = (TextView) row(list, i).findViewById(R.id.txtOrderTime);
            // A loading footer has no time view, so a footer row is skipped and only orders are
            // counted.
            if (time != null) {
                rows.add(time.getText().toString());
            }
        }
        return rows;
    }

    private static List<String> asList(String... rows) {
        List<String> list = new ArrayList<>();
        for (String r : rows) {
            list.add(r);
        }
        return list;
    }
}
