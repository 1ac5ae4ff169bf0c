package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Orders after the checkout (State.orders), their status history, the notifications log, feedback,
 * and the restaurant's admin side: the order list, status changes, logistics, counts by status,
 * table bookings, the admin profile.
 *
 * <ul>
 *   <li>SelectOrderByFrontUserId (GET FrontUserId, PageSize, CurrentPage): the caller's orders,
 *       newest first, paged; TotalCount on each row.</li>
 *   <li>UpdateOrderStatus (GET OrderId, userid, reasonId, OtherReason): the customer cancels a
 *       pending or accepted order of theirs, with a cancel reason (faultId 2) or reasonId 0 and a
 *       text.</li>
 *   <li>GetReasonTitleDetails (GET faultId: 2 cancel, 3 refund, 7 reject): seed "reasons".</li>
 *   <li>GetOrderDetailsData (GET OrderId): one order with its lines, for its customer or an admin
 *       (which marks it read).</li>
 *   <li>ChangeOrderStatus (POST form OrderStatus, OrderId, UserId, ReasonId, DeliveryPickedPerson,
 *       ContactNo, VehicleNo), admin: 0 to 4 or 7, 4 to 6 or 7, 6 to 1 or 7, a paid order in
 *       1, 2 or 7 to 3 (refund); reject and refund need a reason of their fault id.</li>
 *   <li>UpdateOrderToLogistics (GET orderId, userid, vehicleid), admin: an accepted or picked
 *       delivery order, once; orderId must be a plain integer.</li>
 *   <li>GetOrderData (POST form RestaurantId, OrderStatus, BranchId, StartDate, EndDate in
 *       MM-dd-yyyy, PageSize, CurrentPage, OrderId = the newest id of page 1; or SearchText with
 *       Criteria Id, Name, Phone or Email), admin: the matching orders newest first, with
 *       TotalCount and TotalUnRead.</li>
 *   <li>GetTotalNoOfOrdersByRestaurantId, admin: Data[0].DashboardOrderStatusList, each status's
 *       share of all orders.</li>
 *   <li>GetLogNotificationList (GET userid): the caller's notifications, newest first.</li>
 *   <li>GetCustomerFeedbackQuestion (GET orderid) and SaveCustomerFeedback (a JSON array, one
 *       answer per question: a rating 1 to 5 or a text), for a delivered order.</li>
 *   <li>GetBranchListByRestaurantId: seed "branches".</li>
 *   <li>ManageUserProfile (GET userid): the caller's own.</li>
 * </ul>
 *
 * Each status change is appended to the order's History and logged in State.notifications for its
 * customer (a delivered order also asks for feedback, type 2); {@link #issueCoupon(int)} logs a
 * coupon (type 1) for every customer. A notification is a JSONObject with UserId,
 * NotificationName, NotificationType, RefDocId, Description and CreatedDate. Table bookings are
 * DrawerApi's. Order fields beyond State's: DueDate (else OrderDate + 45 minutes),
 * IsOrderingForNow, PaymentStatus (else from PaymentOption), CouponCode, OrderNumber, and IsRead,
 * IsSentToLogistics and the delivery details that this class writes.
 */
public final class OrderApi {
    private static final int PREPARATION_MINUTES = 45;
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String[] LABELS = {"Pending", "Delivered", "Cancelled", "Refunded", "Accepted", "", "Delivery Picked", "Rejected"};
    private static final int[] DASHBOARD_ORDER = {0, 4, 6, 1, 2, 3, 7};

    /** The answers SaveCustomerFeedback accepted, as sent. */
    public static final List<JSONObject> feedback = new ArrayList<>();

    private OrderApi() {
    }

    static void register() {
        StubServer.route("SelectOrderByFrontUserId", OrderApi::myOrders);
        StubServer.route("UpdateOrderStatus", OrderApi::cancel);
        StubServer.route("GetReasonTitleDetails", OrderApi::reasons);
        StubServer.route("GetOrderDetailsData", OrderApi::detail);
        StubServer.route("ChangeOrderStatus", OrderApi::changeStatus);
        StubServer.route("UpdateOrderToLogistics", OrderApi::logistics);
        StubServer.route("GetOrderData", OrderApi::adminOrders);
        StubServer.route("GetTotalNoOfOrdersByRestaurantId", OrderApi::counts);
        StubServer.route("GetLogNotificationList", OrderApi::notifications);
        StubServer.route("GetCustomerFeedbackQuestion", OrderApi::questions);
        StubServer.route("SaveCustomerFeedback", OrderApi::saveFeedback);
        StubServer.route("GetBranchListByRestaurantId", OrderApi::branches);
        StubServer.route("ManageUserProfile", OrderApi::profile);
    }

    // ================================================================== changes

    /** Sets an order's status as the restaurant does: History, and a notification for its customer. */
    public static void setStatus(JSONObject order, int status, String reason) throws Exception {
        order.put("OrderStatus", status);
        JSONArray history = order.optJSONArray("History");
        if (history == null) {
            history = new JSONArray();
            order.put("History", history);
        }
        history.put(new JSONObject().put("OrderStatus", status).put("DateTime", format(new Date(), ISO))
                .put("Reason", reason == null ? JSONObject.NULL : reason));
        int id = order.getInt("OrderId");
        int user = order.optInt("FrontUserId");
        notify(user, 0, id, "Order " + LABELS[status], "Your order " + id + " is " + LABELS[status].toLowerCase(Locale.ROOT));
        if (status == 1) {
            notify(user, 2, id, "Feedback", "Tell us how order " + id + " was");
        }
    }

    /** The restaurant issues a coupon: a type 1 notification for every customer. */
    public static void issueCoupon(int couponId) throws Exception {
        JSONObject c = Catalog.coupon(couponId);
        for (JSONObject u : State.users) {
            if (u.optInt("UserFlag") != 1) {
                notify(u.optInt("FrontUserId"), 1, couponId, "New coupon " + c.getString("Code"), c.optString("Description"));
            }
        }
    }

    private static void notify(int user, int type, int refDocId, String name, String description) throws Exception {
        State.notifications.add(new JSONObject().put("UserId", user).put("NotificationType", type)
                .put("RefDocId", refDocId).put("NotificationName", name).put("Description", description)
                .put("CreatedDate", format(new Date(), ISO)));
    }

    // ================================================================== customer

    private static Object myOrders(Request req) throws Exception {
        JSONObject user = State.user(req);
        Integer userId = req.intOrNull("FrontUserId");
        if (user == null || userId == null || userId != user.optInt("FrontUserId")) {
            return StubServer.fail("Not authorised");
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : newestFirst()) {
            if (o.optInt("FrontUserId") == userId) {
                mine.add(o);
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject o : page(mine, req)) {
            int remaining = remainingMinutes(o);
            data.put(new JSONObject().put("OrderId", o.getInt("OrderId"))
                    .put("IsOrderingForNow", o.optBoolean("IsOrderingForNow", true))
                    .put("OrderType", o.optInt("OrderType", 1)).put("OrderStatus", o.optInt("OrderStatus"))
                    .put("OrderDate", format(orderDate(o), ISO))
                    .put("DateDifference", remaining == 0 ? JSONObject.NULL : timeText(remaining))
                    .put("RefundReason", reasonOf(o)).put("TotalAmount", o.optDouble("TotalAmount", 0))
                    .put("RemainingMinutes", remaining).put("TotalCount", mine.size()));
        }
        return StubServer.ok(data);
    }

    private static Object cancel(Request req) throws Exception {
        JSONObject user = State.user(req);
        JSONObject o = State.order(req.intParam("OrderId", -1));
        if (o == null || user == null || o.optInt("FrontUserId") != user.optInt("FrontUserId")
                || req.intParam("userid", -1) != user.optInt("FrontUserId")) {
            return StubServer.fail("No such order of yours");
        }
        int status = o.optInt("OrderStatus");
        if (status != 0 && status != 4) {
            return StubServer.fail("Order " + LABELS[status] + " cannot be cancelled");
        }
        int reasonId = req.intParam("reasonId", -1);
        String reason = reasonId == 0 ? req.param("OtherReason") : reasonName(2, reasonId);
        if (Request.blank(reason)) {
            return StubServer.fail("A cancel reason is required");
        }
        setStatus(o, 2, reason.trim());
        return StubServer.ok("Order cancelled", new JSONArray());
    }

    private static Object reasons(Request req) throws Exception {
        int fault = req.intParam("faultId", -1);
        JSONArray data = new JSONArray();
        for (JSONObject r : Catalog.list("reasons")) {
            if (r.optInt("FaultId") == fault) {
                data.put(new JSONObject().put("Id", r.getInt("Id")).put("Name", r.getString("Name")));
            }
        }
        return data.length() == 0 ? StubServer.fail("No reasons for fault " + fault) : StubServer.ok(data);
    }

    private static Object detail(Request req) throws Exception {
        JSONObject user = State.user(req);
        JSONObject o = State.order(req.intParam("OrderId", -1));
        if (o == null || user == null || !(isAdmin(user) || o.optInt("FrontUserId") == user.optInt("FrontUserId"))) {
            return StubServer.fail("No such order");
        }
        if (isAdmin(user)) {
            o.put("IsRead", true);
        }
        JSONArray items = new JSONArray();
        JSONArray lines = o.optJSONArray("Lines");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            items.put(new JSONObject().put("ItemName", l.optString("ItemName"))
                    .put("ItemUnitName", l.optString("UnitName")).put("Quantity", l.optInt("Quantity"))
                    .put("OrderOptionAmount", l.optDouble("Amount", l.optDouble("Price", 0) * l.optInt("Quantity")))
                    .put("OrderItemOptionRecordGroup", JSONObject.NULL)
                    .put("CouponCode", Catalog.valueOrNull(o, "CouponCode"))
                    .put("CouponFlatAmount", o.optDouble("Discount", 0))
                    // The app compares these two as the text "0.0".
                    .put("CouponPercent", "0.0").put("CouponPercentAmount", "0.0")
                    .put("OrderDiscountRecordGroup", new JSONArray()).put("PromotionTotalAmount", 0));
        }
        return StubServer.ok("Success", new JSONObject().put("OrderId", o.getInt("OrderId"))
                .put("RemainingMinutes", remainingMinutes(o)).put("SubTotal", o.optDouble("SubTotal", 0))
                .put("OrderStatus", o.optInt("OrderStatus")).put("PaymentStatus", paymentStatus(o))
                .put("OrderType", o.optInt("OrderType", 1))
                .put("IsSentToLogistics", o.has("IsSentToLogistics") ? o.get("IsSentToLogistics") : JSONObject.NULL)
                .put("OrderDate", format(orderDate(o), ISO)).put("DueDate", format(dueDate(o), ISO))
                .put("Payment", o.optInt("PaymentOption", 4))
                .put("OrderNumber", o.optString("OrderNumber", "ORD-" + o.getInt("OrderId")))
                .put("CustomerEmail", o.optString("Email")).put("CustomerName", o.optString("Name"))
                .put("Phone", o.optString("Phone")).put("CustomerAddress", o.optString("Address"))
                .put("RefundReason", reasonOf(o)).put("TaxAmount", o.optDouble("Tax", 0))
                .put("DeliveryFee", o.optDouble("DeliveryCharge", 0)).put("TotalAmount", o.optDouble("TotalAmount", 0))
                .put("ItemContainerAmount", JSONObject.NULL).put("OrderedItem", items));
    }

    // ================================================================== admin

    private static Object changeStatus(Request req) throws Exception {
        if (!isAdmin(State.user(req))) {
            return StubServer.fail("Not authorised");
        }
        JSONObject o = State.order(req.intParam("OrderId", -1));
        int to = req.intParam("OrderStatus", -1);
        if (o == null) {
            return StubServer.fail("No such order");
        }
        int from = o.optInt("OrderStatus");
        boolean allowed = (to == 4 && from == 0) || (to == 6 && from == 4) || (to == 1 && from == 6)
                || (to == 7 && (from == 0 || from == 4 || from == 6))
                || (to == 3 && (from == 1 || from == 2 || from == 7) && paymentStatus(o) == 1);
        if (!allowed) {
            return StubServer.fail("Order " + LABELS[from] + " cannot become " + (to >= 0 && to < LABELS.length ? LABELS[to] : to));
        }
        String reason = null;
        if (to == 3 || to == 7) {
            reason = reasonName(to, req.intParam("ReasonId", -1));
            if (reason == null) {
                return StubServer.fail("A reason is required");
            }
        }
        if (to == 6) {
            o.put("DeliveryPickedPerson", Catalog.nullable(req.param("DeliveryPickedPerson")))
                    .put("ContactNo", Catalog.nullable(req.param("ContactNo")))
                    .put("VehicleNo", Catalog.nullable(req.param("VehicleNo")));
        }
        setStatus(o, to, reason);
        return StubServer.ok("Order status changed", new JSONArray());
    }

    private static Object logistics(Request req) throws Exception {
        if (!isAdmin(State.user(req))) {
            return StubServer.fail("Not authorised");
        }
        int id;
        try {
            id = Integer.parseInt(String.valueOf(req.param("orderId")));
        } catch (NumberFormatException e) {
            return StubServer.fail("Invalid orderId " + req.param("orderId"));
        }
        JSONObject o = State.order(id);
        if (o == null || o.optInt("OrderType", 1) == 2 || o.optBoolean("IsSentToLogistics")
                || (o.optInt("OrderStatus") != 4 && o.optInt("OrderStatus") != 6)) {
            return StubServer.fail("Order " + id + " cannot go to logistics");
        }
        o.put("IsSentToLogistics", true);
        return StubServer.ok("Order sent to logistics", new JSONArray());
    }

    private static Object adminOrders(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null || !isAdmin(State.user(req))) {
            return StubServer.fail(wrong != null ? wrong : "Not authorised");
        }
        Date start;
        Date end;
        try {
            start = day(req.param("StartDate"));
            end = day(req.param("EndDate"));
        } catch (ParseException e) {
            return StubServer.fail("Invalid date " + e.getMessage());
        }
        String criteria = req.param("Criteria");
        String text = req.isBlank("SearchText") ? null : req.param("SearchText").trim().toLowerCase(Locale.ROOT);
        if (text != null && !"Id".equals(criteria) && !"Name".equals(criteria) && !"Phone".equals(criteria) && !"Email".equals(criteria)) {
            return StubServer.fail("Unknown criteria " + criteria);
        }
        Integer status = req.intOrNull("OrderStatus");
        Integer branch = req.intOrNull("BranchId");
        Integer anchor = req.intOrNull("OrderId");
        List<JSONObject> found = new ArrayList<>();
        int unread = 0;
        for (JSONObject o : newestFirst()) {
            Date day = day(orderDate(o));
            boolean match = (status == null || o.optInt("OrderStatus") == status)
                    && (branch == null || o.optInt("BranchId") == branch)
                    && (anchor == null || o.optInt("OrderId") <= anchor)
                    && (start == null || !day.before(start)) && (end == null || !day.after(end))
                    && (text == null || matches(o, criteria, text));
            if (match) {
                found.add(o);
                unread += o.optBoolean("IsRead") ? 0 : 1;
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject o : page(found, req)) {
            int remaining = remainingMinutes(o);
            data.put(new JSONObject().put("OrderId", o.getInt("OrderId")).put("IsRead", o.optBoolean("IsRead"))
                    .put("OrderStatus", o.optInt("OrderStatus")).put("AcceptedDateString", acceptedAt(o))
                    .put("OrderDateString", format(orderDate(o), "yyyy-MM-dd HH:mm"))
                    .put("DateDifference", remaining == 0 ? "Expired" : timeText(remaining))
                    .put("TotalAmount", o.optDouble("TotalAmount", 0)).put("RefundReason", reasonOf(o))
                    .put("CustomerName", o.optString("Name")).put("Phone", Catalog.valueOrNull(o, "Phone"))
                    .put("RemainingMinutes", remaining).put("LocationName", branchName(o.optInt("BranchId")))
                    .put("TotalCount", found.size()).put("TotalUnRead", unread));
        }
        return StubServer.ok(data);
    }

    private static boolean matches(JSONObject o, String criteria, String text) {
        if ("Id".equals(criteria)) {
            return String.valueOf(o.optInt("OrderId")).equals(text);
        }
        String field = "Name".equals(criteria) ? "Name" : "Phone".equals(criteria) ? "Phone" : "Email";
        return o.optString(field).toLowerCase(Locale.ROOT).contains(text);
    }

    private static Object counts(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null || !isAdmin(State.user(req))) {
            return StubServer.fail(wrong != null ? wrong : "Not authorised");
        }
        int total = State.orders.size();
        JSONArray list = new JSONArray();
        for (int status : DASHBOARD_ORDER) {
            int n = 0;
            for (JSONObject o : State.orders) {
                n += o.optInt("OrderStatus") == status ? 1 : 0;
            }
            double share = total == 0 ? 0 : Math.round(n * 10000.0 / total) / 100.0;
            list.put(new JSONObject().put("OrderStatusName", LABELS[status]).put("StatusPercentage", share)
                    .put("OthersPercentage", Math.round((100 - share) * 100) / 100.0));
        }
        return StubServer.ok("Success", new JSONObject().put("TotalOrders", total).put("DashboardOrderStatusList", list));
    }

    private static Object profile(Request req) throws Exception {
        JSONObject user = State.user(req);
        if (user == null || !ownId(user, req.intParam("userid", -1))) {
            return StubServer.fail("Not authorised");
        }
        return StubServer.ok("Success", new JSONObject().put("Email", user.optString("Email"))
                .put("FirstName", user.optString("FirstName")).put("LastName", user.optString("LastName"))
                .put("Phone", Catalog.valueOrNull(user, "Phone")));
    }

    // ================================================================== notifications, feedback

    private static Object notifications(Request req) throws Exception {
        JSONObject user = State.user(req);
        if (user == null || req.intParam("userid", -1) != user.optInt("FrontUserId")) {
            return StubServer.fail("Not authorised");
        }
        JSONArray data = new JSONArray();
        for (int i = State.notifications.size() - 1; i >= 0; i--) {
            JSONObject n = State.notifications.get(i);
            if (n.optInt("UserId") == user.optInt("FrontUserId")) {
                data.put(StubServer.copy(n));
            }
        }
        return StubServer.ok(data);
    }

    private static Object questions(Request req) throws Exception {
        JSONObject o = State.order(req.intParam("orderid", -1));
        if (o == null || o.optInt("OrderStatus") != 1) {
            return StubServer.fail("No delivered order " + req.param("orderid"));
        }
        JSONArray data = new JSONArray();
        for (JSONObject q : Catalog.list("feedbackQuestions")) {
            JSONObject question = StubServer.copy(q).put("FrontEndCustomerId", o.optInt("FrontUserId"))
                    .put("RestaurantId", Catalog.restaurantId());
            data.put(question);
        }
        return StubServer.ok(data);
    }

    private static Object saveFeedback(Request req) throws Exception {
        JSONArray answers = req.jsonArray();
        List<JSONObject> questions = Catalog.list("feedbackQuestions");
        if (answers == null || answers.length() != questions.size()) {
            return StubServer.fail("One answer per question is required");
        }
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            JSONObject o = State.order(a.optInt("OrderId", -1));
            JSONObject q = Catalog.byId(questions, "FeedbackQuestionId", a.optInt("FeedbackQuestionId", -1));
            double rating = a.optDouble("Answer", 0);
            if (o == null || o.optInt("OrderStatus") != 1 || q == null
                    || a.optInt("FrontEndCustomerId", -1) != o.optInt("FrontUserId")
                    || (q.optInt("TypeId") == 2 ? rating < 1 || rating > 5 : Request.blank(a.optString("Answer")))) {
                return StubServer.fail("Invalid answer " + a);
            }
        }
        for (int i = 0; i < answers.length(); i++) {
            feedback.add(answers.getJSONObject(i));
        }
        return StubServer.ok("Thanks", new JSONArray());
    }

    private static Object branches(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        JSONArray data = new JSONArray();
        for (JSONObject b : Catalog.list("branches")) {
            data.put(StubServer.copy(b));
        }
        return StubServer.ok(data);
    }

    // ================================================================== helpers

    private static boolean isAdmin(JSONObject user) {
        return user != null && (user.optInt("UserFlag") == 1 || user.optInt("UserFlag") == 2);
    }

    /** An admin is known by AdminUserId where the seed gives one, else by FrontUserId. */
    private static boolean ownId(JSONObject user, int id) {
        return id == user.optInt("FrontUserId") || id == user.optInt("AdminUserId", -1);
    }

    private static JSONObject userById(int id) {
        for (JSONObject u : State.users) {
            if (u.optInt("FrontUserId") == id) {
                return u;
            }
        }
        return null;
    }

    private static List<JSONObject> newestFirst() {
        List<JSONObject> list = new ArrayList<>(State.orders);
        list.sort((a, b) -> b.optInt("OrderId") - a.optInt("OrderId"));
        return list;
    }

    /** The page CurrentPage (from 1) of PageSize rows, or all rows when no PageSize is given. */
    private static List<JSONObject> page(List<JSONObject> all, Request req) {
        int size = req.intParam("PageSize", 0);
        if (size <= 0) {
            return all;
        }
        int from = Math.max(0, (req.intParam("CurrentPage", 1) - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private static String reasonName(int fault, int id) {
        for (JSONObject r : Catalog.list("reasons")) {
            if (r.optInt("FaultId") == fault && r.optInt("Id") == id) {
                return r.optString("Name");
            }
        }
        return null;
    }

    /** The reason of the latest cancel, refund or reject, or JSON null. */
    private static Object reasonOf(JSONObject o) {
        JSONArray history = o.optJSONArray("History");
        for (int i = history == null ? -1 : history.length() - 1; i >= 0; i--) {
            JSONObject h = history.optJSONObject(i);
            int s = h.optInt("OrderStatus");
            if ((s == 2 || s == 3 || s == 7) && !h.isNull("Reason")) {
                return h.optString("Reason");
            }
        }
        return JSONObject.NULL;
    }

    private static String acceptedAt(JSONObject o) throws ParseException {
        JSONArray history = o.optJSONArray("History");
        for (int i = 0; history != null && i < history.length(); i++) {
            if (history.optJSONObject(i).optInt("OrderStatus") == 4) {
                return format(parse(history.optJSONObject(i).optString("DateTime")), "yyyy-MM-dd HH:mm");
            }
        }
        return "";
    }

    private static int paymentStatus(JSONObject o) {
        int payBy = o.optInt("PaymentOption", 4);
        return o.has("PaymentStatus") ? o.optInt("PaymentStatus") : payBy == 4 ? 3 : payBy == 5 ? 4 : 1;
    }

    private static String branchName(int id) {
        JSONObject b = Catalog.byId(Catalog.list("branches"), "RestaurantLocationId", id);
        return b == null ? "" : b.optString("LocationName");
    }

    private static Date orderDate(JSONObject o) throws ParseException {
        return parse(o.optString("OrderDate"));
    }

    private static Date dueDate(JSONObject o) throws ParseException {
        if (!Request.blank(o.optString("DueDate", null))) {
            return parse(o.optString("DueDate"));
        }
        return new Date(orderDate(o).getTime() + PREPARATION_MINUTES * 60000L);
    }

    /** Minutes left until the due time of an open order; 0 once it is due or closed. */
    private static int remainingMinutes(JSONObject o) throws ParseException {
        int status = o.optInt("OrderStatus");
        if (status == 1 || status == 2 || status == 3 || status == 7) {
            return 0;
        }
        long left = (dueDate(o).getTime() - new Date().getTime()) / 60000L;
        return (int) Math.max(0, left);
    }

    private static String timeText(int minutes) {
        return minutes >= 1440 ? minutes / 1440 + " days" : String.format(Locale.US, "%02d:%02d:00", minutes / 60, minutes % 60);
    }

    private static Date parse(String text) throws ParseException {
        return new SimpleDateFormat(ISO, Locale.US).parse(text);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** A date's day (midnight), from a Date or from "MM-dd-yyyy" (also "yyyy-MM-dd"); null for blank. */
    private static Date day(Object value) throws ParseException {
        Date date;
        if (value instanceof Date) {
            date = (Date) value;
        } else if (Request.blank((String) value)) {
            return null;
        } else {
            String text = ((String) value).trim();
            date = new SimpleDateFormat(text.indexOf('-') == 4 ? "yyyy-MM-dd" : "MM-dd-yyyy", Locale.US).parse(text);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
