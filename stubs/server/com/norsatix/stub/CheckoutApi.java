package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Checkout: where an order goes, its amounts, the guest's phone check, coupons, placing and
 * charging the order. Places, their delivery charges and the users' saved addresses are those
 * of LocationApi and UserApi; branches are seed "branches" (CityId, AreaIds served, IsOpen).
 * Seed: seed-checkout.json "checkout" (promotions, free items, coupons given out at the counter,
 * TaxPercent).
 *
 * <ul>
 *   <li>GetCitiesForUserFront, GetAreasForUserFront?cityId=: the cities and areas that have a
 *       branch (take-away). GetRestaurantsBranchByRestaurantId?areaId=: Data[] Id, Name of the
 *       branches serving the area (empty when none).</li>
 *   <li>SendOTPtoGuestUser?orderId=&amp;phoneNumber=&amp;email=, ResendOtpGuestUser?orderId=: a new
 *       six-digit code "sent by SMS" ({@link #guestOtps}); verifyGuestUserOTP?orderId=&amp;otp=.</li>
 *   <li>GetCheckOutOrderDetails?orderid=&amp;ordertype=&amp;userid=&amp;branchid=: can the order go to
 *       that branch now; Message[0] says why not.</li>
 *   <li>GetOrderDetails (see CartApi) carries {@link #amounts}; with an area it also keeps the
 *       area, branch and express choice on the temp order.</li>
 *   <li>CheckOutOrderApplyCoupon?orderid=&amp;couponcode=: Data[0] IsValidCoupon (1/0), Message; a
 *       valid coupon stays on the temp order.</li>
 *   <li>SaveCheckOutOrderDetails (the order JSON): places the order in {@link State#orders};
 *       Message[0] is its id. ChargeCustomer?token=&amp;orderId=&amp;PaymentTypeId=: the charge
 *       (no gateway: cash is due on delivery, card and free orders are marked paid).</li>
 * </ul>
 */
public final class CheckoutApi {
    /** Guest phone checks by temp order id: PhoneNumber, Email, Otp, Sms (the text sent), Verified. */
    public static final Map<Integer, JSONObject> guestOtps = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static final String SMS_SENDER = "ABGSSP";

    private CheckoutApi() {
    }

    static void register() {
        StubServer.route("GetCitiesForUserFront", CheckoutApi::branchCities);
        StubServer.route("GetAreasForUserFront", CheckoutApi::branchAreas);
        StubServer.route("GetRestaurantsBranchByRestaurantId", CheckoutApi::branchesForArea);
        StubServer.route("SendOTPtoGuestUser", CheckoutApi::sendOtp);
        StubServer.route("ResendOtpGuestUser", CheckoutApi::resendOtp);
        StubServer.route("verifyGuestUserOTP", CheckoutApi::verifyOtp);
        StubServer.route("GetCheckOutOrderDetails", CheckoutApi::checkOrder);
        StubServer.route("CheckOutOrderApplyCoupon", CheckoutApi::applyCoupon);
        StubServer.route("SaveCheckOutOrderDetails", CheckoutApi::placeOrder);
        StubServer.route("ChargeCustomer", CheckoutApi::charge);
    }

    // ================================================================== places and branches

    private static Object branchCities(Request req) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject c : Catalog.list("locationCities")) {
            if (Catalog.byId(Catalog.list("branches"), "CityId", c.getInt("Id")) != null) {
                data.put(new JSONObject().put("Id", c.getInt("Id")).put("Name", c.getString("Name")));
            }
        }
        return StubServer.ok(data);
    }

    private static Object branchAreas(Request req) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject a : Catalog.list("locationAreas")) {
            if (a.getInt("CityId") == req.intParam("cityId", 0) && !servingBranches(a.getInt("Id")).isEmpty()) {
                data.put(new JSONObject().put("Id", a.getInt("Id")).put("Name", a.getString("Name")));
            }
        }
        return StubServer.ok(data);
    }

    private static Object branchesForArea(Request req) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject b : servingBranches(req.intParam("areaId", 0))) {
            data.put(new JSONObject().put("Id", b.getInt("RestaurantLocationId")).put("Name", b.getString("LocationName")));
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No branch delivers to this area", data);
    }

    private static List<JSONObject> servingBranches(int areaId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : Catalog.list("branches")) {
            JSONArray areas = b.getJSONArray("AreaIds");
            for (int j = 0; j < areas.length(); j++) {
                if (areas.getInt(j) == areaId) {
                    out.add(b);
                }
            }
        }
        return out;
    }

    private static JSONObject branch(int id) {
        return Catalog.byId(Catalog.list("branches"), "RestaurantLocationId", id);
    }

    // ================================================================== guest phone check

    private static Object sendOtp(Request req) throws Exception {
        int orderId = req.intParam("orderId", 0);
        String phone = req.param("phoneNumber");
        if (!State.tempOrders.containsKey(orderId)) {
            return StubServer.fail("No open order with id " + orderId);
        }
        if (phone == null || !phone.matches("\\+?\\d{7,15}")) {
            return StubServer.fail("Invalid phone number");
        }
        JSONObject check = new JSONObject().put("PhoneNumber", phone).put("Email", req.isBlank("email") ? "" : req.param("email"));
        Object sent = newCode(check);
        guestOtps.put(orderId, check);
        return sent;
    }

    private static Object resendOtp(Request req) throws Exception {
        JSONObject check = guestOtps.get(req.intParam("orderId", 0));
        return check == null ? StubServer.fail("No code was sent for this order") : newCode(check);
    }

    private static Object newCode(JSONObject check) throws Exception {
        String otp;
        do {
            otp = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        } while (otp.equals(check.optString("Otp")));
        check.put("Otp", otp);
        check.put("Verified", false);
        check.put("Sender", SMS_SENDER);
        check.put("Sms", Catalog.settings().optString("RestaurantName") + " verification code:" + otp);
        return StubServer.ok("OTP sent to " + check.getString("PhoneNumber"), new JSONArray());
    }

    private static Object verifyOtp(Request req) throws Exception {
        JSONObject check = guestOtps.get(req.intParam("orderId", 0));
        if (check == null || !check.getString("Otp").equals(req.param("otp"))) {
            return StubServer.fail("Invalid OTP");
        }
        check.put("Verified", true);
        return StubServer.ok("Phone number verified", new JSONArray());
    }

    // ================================================================== the order

    private static Object checkOrder(Request req) throws Exception {
        JSONObject order = State.tempOrders.get(req.intParam("orderid", 0));
        if (order == null || order.getJSONArray("Lines").length() == 0) {
            return CartApi.failList("Your cart is empty");
        }
        JSONObject branch = branch(req.intParam("branchid", 0));
        if (branch == null) {
            return CartApi.failList("Please select a branch");
        }
        int type = req.intParam("ordertype", 1);
        String refused = refusedOrderType(type);
        if (refused != null) {
            return CartApi.failList(refused);
        }
        if (!branch.optBoolean("IsOpen", true)) {
            return CartApi.failList("<b>" + branch.getString("LocationName") + "</b> is closed now. Please choose another branch.");
        }
        if (req.intParam("userid", 0) != 0 && userById(req.intParam("userid", 0)) == null) {
            return CartApi.failList("No user with id " + req.param("userid"));
        }
        order.put("OrderType", type);
        order.put("BranchId", branch.getInt("RestaurantLocationId"));
        return CartApi.okList("Success");
    }

    /** Why the restaurant takes no order of this type now, or null when it does. */
    private static String refusedOrderType(int type) {
        JSONObject s = Catalog.settings();
        if (!s.optBoolean("IsOrderingOn", true)) {
            return "Ordering is closed now";
        }
        if (type == 2 ? !s.optBoolean("AcceptTakeoutOrder", true) : !s.optBoolean("AcceptDeliveryOrder", true)) {
            return type == 2 ? "Take-away orders are not accepted now" : "Delivery orders are not accepted now";
        }
        return null;
    }

    /**
     * The order's amounts as GetOrderDetails gives them on each row. With an areaId above 0 the
     * area, branch and express choice are kept on the temp order (the order JSON does not carry
     * them). SubTotal: the lines; PromotionTotalAmount: the seed promotions (Rate % of a line);
     * coupon: CouponCode, CouponPercent (null for a flat coupon), CouponPercentAmount,
     * CouponFlatAmount; Deliveryfee: 0 for take-away, the express charge when chosen and offered,
     * else the area's charge, 0 from settings.FreeDeliveryAmount up or with a free-delivery coupon;
     * TaxAmount: TaxPercent of what is left after discounts; TotalAmount: the sum, at least 0.
     */
    static JSONObject amounts(JSONObject order, Request req) throws Exception {
        if (req.intParam("areaId", 0) > 0) {
            order.put("AreaId", req.intParam("areaId", 0));
            order.put("BranchId", req.intParam("branchid", 0));
            order.put("IsExpressDelivery", req.boolParam("IsExpressDelivery", false));
        }
        return amounts(order, order.optInt("AreaId", 0), order.optBoolean("IsExpressDelivery", false));
    }

    static JSONObject amounts(JSONObject order, int areaId, boolean express) throws Exception {
        JSONObject o = new JSONObject();
        JSONArray lines = order.getJSONArray("Lines");
        int type = order.optInt("OrderType", order.optInt("OrderTypeId", 1));
        double subTotal = CartApi.subTotal(order);

        JSONArray discounts = new JSONArray();
        double promotion = 0;
        JSONArray free = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            JSONObject p = rule("promotions", l.getInt("ItemId"));
            if (p != null) {
                double amount = cents((l.getDouble("Price") + l.getDouble("OrderOptionAmount")) * l.getInt("Quantity") * p.getDouble("Rate") / 100);
                promotion += amount;
                discounts.put(new JSONObject().put("Quantity", l.getInt("Quantity")).put("ItemName", l.getString("ItemName"))
                        .put("Rate", p.getDouble("Rate")).put("PromotionAmount", amount));
            }
            JSONObject f = rule("freeItems", l.getInt("ItemId"));
            if (f != null && l.getInt("Quantity") >= f.getInt("MinQuantity")) {
                JSONObject item = Catalog.item(f.getInt("FreeItemId"));
                free.put(new JSONObject().put("Quantity", f.getInt("FreeQuantity") * (l.getInt("Quantity") / f.getInt("MinQuantity")))
                        .put("ItemName", item.getString("ItemName")).put("UnitName", Catalog.units(item).get(0).getString("UnitName")));
            }
        }
        promotion = cents(promotion);

        JSONObject coupon = order.has("CouponCode") ? coupon(order.getString("CouponCode")) : null;
        if (coupon != null && couponProblem(coupon, subTotal) != null) {
            coupon = null;
        }
        double left = subTotal - promotion;
        double percentAmount = 0;
        double flatAmount = 0;
        if (coupon != null && "Percent".equalsIgnoreCase(coupon.optString("DiscountType"))) {
            percentAmount = cents(left * coupon.optDouble("DiscountValue", 0) / 100);
        } else if (coupon != null) {
            flatAmount = Math.min(left, coupon.optDouble("DiscountValue", 0));
        }
        left = left - percentAmount - flatAmount;

        JSONObject area = LocationApi.name("locationAreas", areaId);
        boolean expressOffered = type != 2 && area != null && !area.isNull("ExpressDeliveryCharge");
        double fee = 0;
        if (type != 2 && area != null) {
            boolean freeDelivery = subTotal >= Catalog.settings().optDouble("FreeDeliveryAmount", Double.MAX_VALUE)
                    || (coupon != null && coupon.optBoolean("FreeDelivery", false));
            fee = express && expressOffered ? area.getDouble("ExpressDeliveryCharge") : freeDelivery ? 0 : area.getDouble("DeliveryCharge");
        }
        double tax = cents(left * seed().optDouble("TaxPercent", 0) / 100);

        o.put("SubTotal", subTotal);
        o.put("PromotionTotalAmount", promotion);
        o.put("OrderDiscountRecord", discounts);
        o.put("OrderFreeItemsRecord", free);
        o.put("CouponCode", coupon == null ? JSONObject.NULL : coupon.getString("Code"));
        o.put("CouponPercent", coupon != null && percentAmount > 0 ? (Object) coupon.optDouble("DiscountValue") : JSONObject.NULL);
        o.put("CouponPercentAmount", percentAmount);
        o.put("CouponFlatAmount", flatAmount);
        o.put("IsAvailableExpressDelivery", expressOffered);
        o.put("DeliveryCharge", area == null ? 0.0 : area.getDouble("DeliveryCharge"));
        o.put("ExpressDeliveryCharge", expressOffered ? area.getDouble("ExpressDeliveryCharge") : 0.0);
        o.put("DeliveryTime", area == null ? "" : area.getString("DeliveryTime"));
        o.put("Deliveryfee", fee);
        o.put("ItemContainerAmount", 0);
        o.put("TaxAmount", tax);
        o.put("TotalAmount", cents(Math.max(0, left + tax + fee)));
        return o;
    }

    /**
     * The answer's text with the amounts of {@link #amounts} written as the restaurant's server
     * writes them, always with a decimal point ("0.0", "3.0"), where JSONObject writes a whole
     * double as "0": the summary compares the text with "0.0". ItemContainerAmount stays a whole
     * number, as the summary compares it with "0".
     */
    static String decimals(JSONObject answer) {
        return answer.toString().replaceAll("\"(SubTotal|PromotionTotalAmount|CouponPercentAmount|CouponFlatAmount|DeliveryCharge"
                + "|ExpressDeliveryCharge|Deliveryfee|TaxAmount|TotalAmount)\":(-?\\d+)([,}])", "\"$1\":$2.0$3");
    }

    private static Object applyCoupon(Request req) throws Exception {
        JSONObject order = State.tempOrders.get(req.intParam("orderid", 0));
        if (order == null || order.getJSONArray("Lines").length() == 0) {
            return StubServer.fail("Your cart is empty");
        }
        JSONObject coupon = coupon(req.param("couponcode"));
        String problem = coupon == null ? "Invalid coupon code" : couponProblem(coupon, CartApi.subTotal(order));
        if (problem == null) {
            order.put("CouponCode", coupon.getString("Code"));
        }
        JSONObject o = new JSONObject().put("IsValidCoupon", problem == null ? 1 : 0)
                .put("Message", problem == null ? "Coupon " + coupon.getString("Code") + " applied" : problem);
        return StubServer.ok(problem == null ? "Success" : problem, o);
    }

    /** A seed coupon (seed.json "coupons", then the checkout's own) by its code, any case; or null. */
    private static JSONObject coupon(String code) throws Exception {
        JSONArray own = seed().optJSONArray("coupons");
        List<JSONObject> all = Catalog.coupons();
        for (int i = 0; own != null && i < own.length(); i++) {
            all.add(own.getJSONObject(i));
        }
        for (JSONObject c : all) {
            if (code != null && c.optString("Code").equalsIgnoreCase(code.trim())) {
                return c;
            }
        }
        return null;
    }

    /** Why the coupon does not apply to an order of this sub-total, or null when it does. */
    private static String couponProblem(JSONObject c, double subTotal) throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
        if (!c.optBoolean("IsActive", true)
                || (!c.isNull("StartDate") && c.has("StartDate") && c.getString("StartDate").compareTo(now) > 0)
                || (!c.isNull("ExpiryDate") && c.has("ExpiryDate") && c.getString("ExpiryDate").compareTo(now) < 0)) {
            return "This coupon is not valid now";
        }
        if (!c.isNull("MinimumOrderAmt") && c.has("MinimumOrderAmt") && subTotal < c.getDouble("MinimumOrderAmt")) {
            return String.format(Locale.ROOT, "Minimum order amount for this coupon is %s %.2f",
                    Catalog.settings().optString("CurrencyCode"), c.getDouble("MinimumOrderAmt"));
        }
        if (!c.isNull("TotalMaxNoOfUses") && c.has("TotalMaxNoOfUses")) {
            int used = 0;
            for (JSONObject o : State.orders) {
                used += c.getString("Code").equalsIgnoreCase(o.optString("CouponCode")) ? 1 : 0;
            }
            if (used >= c.getInt("TotalMaxNoOfUses")) {
                return "This coupon has been used up";
            }
        }
        return null;
    }

    private static Object placeOrder(Request req) throws Exception {
        JSONObject body = req.json();
        JSONObject order = body == null ? null : State.tempOrders.get(body.optInt("OrderId", 0));
        if (order == null || order.getJSONArray("Lines").length() == 0) {
            return CartApi.failList("Your cart is empty");
        }
        int orderId = order.getInt("OrderId");
        int type = body.optInt("OrderType", 1);
        int payment = body.optInt("PaymentOption", 0);
        JSONObject branch = branch(body.optInt("RestaurantLocationId", 0));
        String refused = refusedOrderType(type);
        if (refused != null || branch == null || payment < 1 || payment > 5) {
            return CartApi.failList(refused != null ? refused : branch == null ? "Please select a branch" : "Unknown payment option");
        }
        int userId = body.optInt("FrontUserId", 0);
        JSONObject user = userById(userId);
        String phone;
        int areaId = body.optInt("AreaId", 0);
        String address = "";
        if (userId > 0) {
            if (user == null) {
                return CartApi.failList("No user with id " + userId);
            }
            phone = String.valueOf(body.optLong("PhoneNumber", 0));
            if (type == 1) {
                JSONObject saved = savedAddress(user, body.optInt("AddressId", 0));
                if (saved == null) {
                    return CartApi.failList("Please choose one of your delivery addresses");
                }
                areaId = saved.getInt("AreaId");
                address = saved.getString("Address1") + (saved.isNull("Address2") ? "" : ", " + saved.getString("Address2"));
            }
        } else {
            JSONObject check = guestOtps.get(orderId);
            phone = body.optString("PhoneNumber", "");
            if (check == null || !check.getBoolean("Verified") || !check.getString("PhoneNumber").equals(phone)) {
                return CartApi.failList("Please verify your phone number");
            }
            if (body.optString("Name", "").trim().isEmpty() || (type == 1 && body.optString("Address1", "").trim().isEmpty())) {
                return CartApi.failList("Please give your name and address");
            }
            address = body.optString("Address1", "") + (body.optString("Address2", "").isEmpty() ? "" : ", " + body.optString("Address2"));
        }
        if (type == 1 && !servingBranches(areaId).contains(branch)) {
            return CartApi.failList(branch.getString("LocationName") + " does not deliver to this area");
        }
        JSONObject amounts = amounts(order, type == 1 ? areaId : 0, order.optBoolean("IsExpressDelivery", false));
        if (payment == 5 && amounts.getDouble("TotalAmount") > 0) {
            return CartApi.failList("This order has an amount to pay");
        }

        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        JSONObject placed = new JSONObject();
        placed.put("OrderId", orderId);
        placed.put("FrontUserId", userId);
        placed.put("Name", body.optString("Name", ""));
        placed.put("Email", body.optString("Email", ""));
        placed.put("Phone", phone);
        placed.put("OrderType", type);
        placed.put("OrderStatus", 0);
        placed.put("PaymentOption", payment);
        placed.put("IsPaid", false);
        placed.put("OrderDate", now);
        placed.put("AdvanceOrderDateTime", body.optString("AdvanceOrderDateTime", ""));
        placed.put("BranchId", branch.getInt("RestaurantLocationId"));
        placed.put("BranchName", branch.getString("LocationName"));
        placed.put("AreaId", areaId);
        placed.put("Address", address);
        placed.put("Latitude", body.has("Latitude") ? body.get("Latitude") : JSONObject.NULL);
        placed.put("Longitude", body.has("Longitude") ? body.get("Longitude") : JSONObject.NULL);
        placed.put("IsExpressDelivery", type == 1 && order.optBoolean("IsExpressDelivery", false));
        placed.put("OrderPreparationTime", CartApi.preparationTime(order));
        JSONArray placedLines = new JSONArray();
        JSONArray lines = order.getJSONArray("Lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            placedLines.put(new JSONObject().put("ItemId", l.getInt("ItemId")).put("ItemName", l.getString("ItemName"))
                    .put("UnitName", l.getString("UnitName")).put("Quantity", l.getInt("Quantity")).put("Price", l.getDouble("Price"))
                    .put("Amount", cents((l.getDouble("Price") + l.getDouble("OrderOptionAmount")) * l.getInt("Quantity")))
                    .put("SpecialInstruction", l.getString("SpecialInstruction")));
        }
        placed.put("Lines", placedLines);
        placed.put("SubTotal", amounts.getDouble("SubTotal"));
        placed.put("Tax", amounts.getDouble("TaxAmount"));
        placed.put("DeliveryCharge", amounts.getDouble("Deliveryfee"));
        placed.put("Discount", cents(amounts.getDouble("PromotionTotalAmount") + amounts.getDouble("CouponPercentAmount")
                + amounts.getDouble("CouponFlatAmount")));
        placed.put("CouponCode", amounts.get("CouponCode"));
        placed.put("FreeItems", amounts.getJSONArray("OrderFreeItemsRecord"));
        placed.put("TotalAmount", amounts.getDouble("TotalAmount"));
        placed.put("History", new JSONArray().put(new JSONObject().put("OrderStatus", 0).put("DateTime", now).put("Reason", "")));
        State.orders.add(placed);
        State.tempOrders.remove(orderId);
        guestOtps.remove(orderId);
        return CartApi.okList(String.valueOf(orderId));
    }

    private static Object charge(Request req) throws Exception {
        JSONObject order = State.order(req.intParam("orderId", 0));
        int type = req.intParam("PaymentTypeId", 0);
        if (order == null) {
            return StubServer.fail("No order with id " + req.param("orderId"));
        }
        if (type != order.getInt("PaymentOption") || order.has("PaymentTypeId")) {
            return StubServer.fail(order.has("PaymentTypeId") ? "This order was charged already" : "The payment type is not the order's");
        }
        order.put("PaymentTypeId", type);
        order.put("IsPaid", type != 4);
        return StubServer.ok(type == 4 ? "Cash due on delivery" : "Payment received", new JSONArray());
    }

    // ================================================================== helpers

    private static JSONObject seed() {
        JSONObject c = StubServer.seed().optJSONObject("checkout");
        return c == null ? new JSONObject() : c;
    }

    private static JSONObject rule(String section, int itemId) throws Exception {
        JSONArray all = seed().optJSONArray(section);
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("ItemId") == itemId) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject userById(int id) {
        for (JSONObject u : State.users) {
            if (u.optInt("FrontUserId") == id) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject savedAddress(JSONObject user, int addressId) throws Exception {
        JSONArray saved = user.optJSONArray("Addresses");
        for (int i = 0; saved != null && i < saved.length(); i++) {
            if (saved.getJSONObject(i).getInt("FrontEndCustomerId") == addressId) {
                return saved.getJSONObject(i);
            }
        }
        return null;
    }

    private static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
