package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state that the app changes, shared by the area classes and kept in memory: users (seeded
 * from seed.json "users"), temp orders (the carts), placed orders, notifications and table
 * bookings. Handlers run one at a time, so no locking is needed here.
 *
 * A placed order is a JSONObject with at least: OrderId, FrontUserId (0 for a guest), Name,
 * Email, Phone, OrderType (1 delivery, 2 take-away), OrderStatus (0 pending, 4 accepted,
 * 6 delivery picked, 1 delivered, 2 cancelled, 3 refunded, 7 rejected), PaymentOption,
 * OrderDate ("yyyy-MM-ddTHH:mm:ss"), BranchId, Address, Lines (array of ItemId, ItemName, UnitName, Quantity, Price,
 * Amount), SubTotal, Tax, DeliveryCharge, Discount, TotalAmount, History (array of OrderStatus,
 * DateTime, Reason).
 */
public final class State {
    public static final List<JSONObject> users = new ArrayList<>();
    public static final Map<Integer, JSONObject> tempOrders = new HashMap<>();
    public static final List<JSONObject> orders = new ArrayList<>();
    public static final List<JSONObject> notifications = new ArrayList<>();
    public static final List<JSONObject> bookings = new ArrayList<>();

    private State() {
    }

    static synchronized void load() {
        if (users.isEmpty()) {
            JSONArray seeded = StubServer.seed().optJSONArray("users");
            for (int i = 0; seeded != null && i < seeded.length(); i++) {
                users.add(seeded.optJSONObject(i));
            }
        }
    }

    /** The user whose key the request's Authorization header carries ("amx KEY"), or null. */
    public static JSONObject user(Request req) {
        String key = req.authKey();
        for (JSONObject u : users) {
            if (key != null && key.equals(u.optString("AuthenticationKey"))) {
                return u;
            }
        }
        return null;
    }

    public static JSONObject order(int orderId) {
        for (JSONObject o : orders) {
            if (o.optInt("OrderId") == orderId) {
                return o;
            }
        }
        return null;
    }
}
