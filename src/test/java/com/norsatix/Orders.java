package com.norsatix;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norsatix.stub.State;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Orders as the checkout leaves them in the stand-in's state (the fields State documents), and the
 * SilverSpoon preferences a login leaves.
 */
final class Orders {
    static final int CUSTOMER = 1;

    private Orders() {
    }

    /** A delivery order of two pizzas (18.50) with tax and delivery charge, placed now, cash on delivery. */
    static JSONObject place(int orderId, int userId, int status, int branchId) throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        JSONObject line = new JSONObject().put("ItemId", 101).put("ItemName", "Margherita Pizza")
                .put("UnitName", "Medium").put("Quantity", 2).put("Price", 9.25).put("Amount", 18.5);
        JSONObject order = new JSONObject().put("OrderId", orderId).put("FrontUserId", userId)
                .put("Name", "Casey Customer").put("Email", "casey@example.com").put("Phone", "5550000001")
                .put("OrderType", 1).put("OrderStatus", status).put("PaymentOption", 4).put("OrderDate", now)
                .put("BranchId", branchId).put("Address", "1 Main Street")
                .put("Lines", new JSONArray().put(line)).put("SubTotal", 18.5).put("Tax", 1.5)
                .put("DeliveryCharge", 3.5).put("Discount", 0).put("TotalAmount", 23.5)
                .put("History", new JSONArray().put(new JSONObject().put("OrderStatus", status).put("DateTime", now)
                        .put("Reason", JSONObject.NULL)));
        State.orders.add(order);
        return order;
    }

    /** Drops the orders with ids from..to that a test placed, and the notifications logged for them. */
    static void remove(int from, int to) {
        State.orders.removeIf(o -> o.optInt("OrderId") >= from && o.optInt("OrderId") <= to);
        State.notifications.removeIf(n -> n.optInt("NotificationType") != 1 && n.optInt("NotificationType") != 3
                && n.optInt("RefDocId") >= from && n.optInt("RefDocId") <= to);
    }

    /** What LoginFragment writes for Casey (a customer) or Ada (an admin, UserFlag 1). */
    static void login(boolean admin) {
        AppTest.prefs("SilverSpoon").edit().putBoolean("stayloggedin", true).putBoolean("isAdmin", admin)
                .putLong("FrontUserId", admin ? 3 : CUSTOMER).putString("AuthenticationKey", admin ? "key-ada" : "key-casey")
                .putString("FirstName", admin ? "Ada" : "Casey").putString("LastName", admin ? "Admin" : "Customer")
                .putString("Email", admin ? "ada@example.com" : "casey@example.com")
                .putString("Phone", admin ? "5550000003" : "5550000001").putInt("RestaurantId", 1)
                .putBoolean("IsNotificationon", true).commit();
    }

    /** The row of a list whose TextView idOfText shows text, or null. */
    static View row(RecyclerView list, int idOfText, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(idOfText);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
