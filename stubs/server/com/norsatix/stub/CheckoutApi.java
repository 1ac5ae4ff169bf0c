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
 * charging the order, and Google's geocoding. Seed: seed-checkout.json "checkout" (countries,
 * states, cities, areas with their delivery charges, branches with the areas they serve, saved
 * addresses of the seed users, places for geocoding, promotions, free items, coupons given out
 * at the counter, TaxPercent).
 *
 * <ul>
 *   <li>GetAllCountries, getcountryCode?CountryId= (Message[0] the dialling code as a string),
 *       GetAllStates?countryId=, GetAllCities?stateId=, GetAllAreas?cityId=: Data[] Id, Name (states
 *       also Value).</li>
 *   <li>GetCitiesForUserFront, GetAreasForUserFront?cityId=: the cities and areas that have a
 *       branch (take-away). GetRestaurantsBranchByRestaurantId?areaId=: Data[] Id, Name of the
 *       branches serving the area (empty when none).</li>
 *   <li>FrontUserProfile?userid=: Data[0] FirstName, LastName, Email, Phone, ...,
 *       FrontUserAddressRecord[] (FrontEndCustomerId, Address1, Address2, ZipCode, AreaId,
 *       AreaName, CityName, StateName, CountryName, IsCompanyAddress, Latitude, Longitude).
 *       ManageFrontUserProfile (form: CreatedBy, Address1, Address2, CityId, AreaId,
 *       FrontEndCustomerId to edit): saves an address on the user (its FrontUserAddressRecord).</li>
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
 *   <li>geocode (maps.googleapis.com): address=lat,lng (or latlng=) gives the nearest place,
 *       address=text the place named in it, else the first place of the city named in it.</li>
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
        JSONArray seeded = seed().optJSONArray("addresses");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject a = StubServer.copy(seeded.optJSONObject(i));
            JSONObject user = userById(a.optInt("FrontUserId"));
            try {
                if (user != null && !user.has("FrontUserAddressRecord")) {
                    user.put("FrontUserAddressRecord", new JSONArray());
                }
                if (user != null) {
                    user.getJSONArray("FrontUserAddressRecord").put(a);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        StubServer.route("GetAllCountries", r -> list("countries", null, 0));
        StubServer.route("getcountryCode", CheckoutApi::countryCode);
        StubServer.route("GetAllStates", r -> list("states", "CountryId", r.intParam("countryId", 0)));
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

    /**
     * Points the endpoints that the checkout shares with the account screens (cities, areas, the
     * profile's addresses, geocoding) at the checkout's own places and address book (seed
     * "checkout"); UserApi and LocationApi (seed-user.json) serve them otherwise. The two models
     * are not yet one. Returns what puts the others back.
     */
    public static Runnable useOwnAddressBook() {
        final String[] names = {"GetAllCities", "GetAllAreas", "FrontUserProfile", "ManageFrontUserProfile", "geocode"};
        final Api[] before = new Api[names.length];
        for (int i = 0; i < names.length; i++) {
            before[i] = StubServer.findRoute(names[i]);
        }
        StubServer.route("GetAllCities", r -> list("cities", "StateId", r.intParam("stateId", 0)));
        StubServer.route("GetAllAreas", r -> list("areas", "CityId", r.intParam("cityId", 0)));
        StubServer.route("FrontUserProfile", CheckoutApi::profile);
        StubServer.route("ManageFrontUserProfile", CheckoutApi::saveAddress);
        StubServer.route("geocode", CheckoutApi::geocode);
        return () -> {
            for (int i = 0; i < names.length; i++) {
                StubServer.route(names[i], before[i]);
            }
        };
    }

    // ================================================================== places and branches

    private static Object list(String section, String parentKey, int parentId) throws Exception {
        JSONArray data = new JSONArray();
        JSONArray all = seed().getJSONArray(section);
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (parentKey == null || s.getInt(parentKey) == parentId) {
                JSONObject o = new JSONObject();
                o.put("Id", s.getInt("Id"));
                o.put("Name", s.getString("Name"));
                if (s.has("Value")) {
                    o.put("Value", s.getString("Value"));
                }
                data.put(o);
            }
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No record found", data);
    }

    private static Object countryCode(Request req) throws Exception {
        JSONObject c = byId("countries", req.intParam("CountryId", 0));
        return c == null ? CartApi.failList("No country " + req.param("CountryId")) : CartApi.okList(c.getString("CountryCode"));
    }

    private static Object branchCities(Request req) throws Exception {
        JSONArray data = new JSONArray();
        JSONArray cities = seed().getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (!branchesWhere("CityId", cities.getJSONObject(i).getInt("Id")).isEmpty()) {
                data.put(new JSONObject().put("Id", cities.getJSONObject(i).getInt("Id"))
                        .put("Name", cities.getJSONObject(i).getString("Name")));
            }
        }
        return StubServer.ok(data);
    }

    private static Object branchAreas(Request req) throws Exception {
        JSONArray data = new JSONArray();
        JSONArray areas = seed().getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.getJSONObject(i);
            if (a.getInt("CityId") == req.intParam("cityId", 0) && !servingBranches(a.getInt("Id")).isEmpty()) {
                data.put(new JSONObject().put("Id", a.getInt("Id")).put("Name", a.getString("Name")));
            }
        }
        return StubServer.ok(data);
    }

    private static Object branchesForArea(Request req) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject b : servingBranches(req.intParam("areaId", 0))) {
            data.put(new JSONObject().put("Id", b.getInt("Id")).put("Name", b.getString("Name")));
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No branch delivers to this area", data);
    }

    private static List<JSONObject> servingBranches(int areaId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = seed().getJSONArray("branches");
        for (int i = 0; i < all.length(); i++) {
            JSONArray areas = all.getJSONObject(i).getJSONArray("AreaIds");
            for (int j = 0; j < areas.length(); j++) {
                if (areas.getInt(j) == areaId) {
                    out.add(all.getJSONObject(i));
                }
            }
        }
        return out;
    }

    private static List<JSONObject> branchesWhere(String key, int value) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = seed().getJSONArray("branches");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt(key) == value) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    // ================================================================== profile and addresses

    private static Object profile(Request req) throws Exception {
        JSONObject user = userById(req.intParam("userid", 0));
        if (user == null) {
            return StubServer.fail("No user with id " + req.param("userid"));
        }
        JSONObject o = new JSONObject();
        o.put("FrontUserId", user.getInt("FrontUserId"));
        o.put("FirstName", Catalog.valueOrNull(user, "FirstName"));
        o.put("LastName", Catalog.valueOrNull(user, "LastName"));
        o.put("Email", Catalog.valueOrNull(user, "Email"));
        o.put("Phone", Catalog.valueOrNull(user, "Phone"));
        o.put("CompanyName", Catalog.valueOrNull(user, "CompanyName"));
        o.put("TINNo", Catalog.valueOrNull(user, "TINNo"));
        o.put("CompanyPhone", Catalog.valueOrNull(user, "CompanyPhone"));
        JSONArray addresses = new JSONArray();
        JSONArray saved = user.optJSONArray("FrontUserAddressRecord");
        for (int i = 0; saved != null && i < saved.length(); i++) {
            addresses.put(addressJson(saved.getJSONObject(i)));
        }
        o.put("FrontUserAddressRecord", addresses);
        return StubServer.ok("Success", o);
    }

    private static JSONObject addressJson(JSONObject a) throws Exception {
        JSONObject area = byId("areas", a.getInt("AreaId"));
        JSONObject city = byId("cities", area.getInt("CityId"));
        JSONObject state = byId("states", city.getInt("StateId"));
        JSONObject o = new JSONObject();
        o.put("FrontEndCustomerId", a.getInt("FrontEndCustomerId"));
        o.put("Address1", a.getString("Address1"));
        o.put("Address2", Catalog.valueOrNull(a, "Address2"));
        o.put("ZipCode", Catalog.valueOrNull(a, "ZipCode"));
        o.put("IsCompanyAddress", a.optBoolean("IsCompanyAddress", false));
        o.put("AreaId", area.getInt("Id"));
        o.put("AreaName", area.getString("Name"));
        o.put("CityId", city.getInt("Id"));
        o.put("CityName", city.getString("Name"));
        o.put("StateName", state.getString("Name"));
        o.put("CountryName", byId("countries", state.getInt("CountryId")).getString("Name"));
        o.put("Latitude", Catalog.valueOrNull(a, "Latitude"));
        o.put("Longitude", Catalog.valueOrNull(a, "Longitude"));
        return o;
    }

    private static Object saveAddress(Request req) throws Exception {
        JSONObject user = userById(req.intParam("CreatedBy", 0));
        if (user == null) {
            return StubServer.fail("No user with id " + req.param("CreatedBy"));
        }
        JSONObject area = byId("areas", req.intParam("AreaId", 0));
        if (req.isBlank("Address1") || area == null || area.getInt("CityId") != req.intParam("CityId", 0)) {
            return StubServer.fail("Address line 1, a city and one of its areas are required");
        }
        if (!user.has("FrontUserAddressRecord")) {
            user.put("FrontUserAddressRecord", new JSONArray());
        }
        JSONArray saved = user.getJSONArray("FrontUserAddressRecord");
        JSONObject a = null;
        Integer editId = req.intOrNull("FrontEndCustomerId");
        for (int i = 0; editId != null && i < saved.length(); i++) {
            if (saved.getJSONObject(i).getInt("FrontEndCustomerId") == editId) {
                a = saved.getJSONObject(i);
            }
        }
        if (editId != null && a == null) {
            return StubServer.fail("No address " + editId + " for this user");
        }
        if (a == null) {
            a = new JSONObject().put("FrontEndCustomerId", nextAddressId()).put("FrontUserId", user.getInt("FrontUserId"));
            saved.put(a);
        }
        a.put("Address1", req.param("Address1"));
        a.put("Address2", req.isBlank("Address2") ? JSONObject.NULL : req.param("Address2"));
        a.put("ZipCode", req.isBlank("ZipCode") ? JSONObject.NULL : req.param("ZipCode"));
        a.put("AreaId", area.getInt("Id"));
        a.put("Latitude", JSONObject.NULL);
        a.put("Longitude", JSONObject.NULL);
        return StubServer.ok(editId == null ? "Address added successfully" : "Address updated successfully", new JSONArray());
    }

    private static int nextAddressId() throws Exception {
        int max = 9000;
        for (JSONObject u : State.users) {
            JSONArray saved = u.optJSONArray("FrontUserAddressRecord");
            for (int i = 0; saved != null && i < saved.length(); i++) {
                max = Math.max(max, saved.getJSONObject(i).getInt("FrontEndCustomerId"));
            }
        }
        return max + 1;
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
        guestOtps.put(orderId, check);
        return newCode(check);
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
        JSONObject branch = byId("branches", req.intParam("branchid", 0));
        if (branch == null) {
            return CartApi.failList("Please select a branch");
        }
        int type = req.intParam("ordertype", 1);
        String refused = refusedOrderType(type);
        if (refused != null) {
            return CartApi.failList(refused);
        }
        if (!branch.optBoolean("IsOpen", true)) {
            return CartApi.failList("<b>" + branch.getString("Name") + "</b> is closed now. Please choose another branch.");
        }
        if (req.intParam("userid", 0) != 0 && userById(req.intParam("userid", 0)) == null) {
            return CartApi.failList("No user with id " + req.param("userid"));
        }
        order.put("OrderType", type);
        order.put("BranchId", branch.getInt("Id"));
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

        JSONObject area = byId("areas", areaId);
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
        JSONObject branch = byId("branches", body.optInt("RestaurantLocationId", 0));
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
            return CartApi.failList(branch.getString("Name") + " does not deliver to this area");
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
        placed.put("BranchId", branch.getInt("Id"));
        placed.put("BranchName", branch.getString("Name"));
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

    // ================================================================== geocoding

    /** Google's answer shape: status, results[0] {formatted_address, address_components[], geometry.location}. */
    private static Object geocode(Request req) throws Exception {
        String asked = req.isBlank("latlng") ? req.param("address") : req.param("latlng");
        if (asked == null || asked.trim().isEmpty()) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
        }
        JSONArray places = seed().getJSONArray("places");
        JSONObject found = null;
        String[] parts = asked.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            double best = Double.MAX_VALUE;
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                double d = Math.pow(p.getDouble("Latitude") - lat, 2) + Math.pow(p.getDouble("Longitude") - lng, 2);
                if (d < best) {
                    best = d;
                    found = p;
                }
            }
        } catch (RuntimeException notCoordinates) {
            String text = asked.toLowerCase(Locale.ROOT);
            for (int i = 0; i < places.length() && found == null; i++) {
                if (text.contains(places.getJSONObject(i).getString("Name").toLowerCase(Locale.ROOT))) {
                    found = places.getJSONObject(i);
                }
            }
            for (int i = 0; i < places.length() && found == null; i++) {
                JSONObject city = byId("cities", byId("areas", places.getJSONObject(i).getInt("AreaId")).getInt("CityId"));
                if (text.contains(city.getString("Name").toLowerCase(Locale.ROOT))) {
                    found = places.getJSONObject(i);
                }
            }
        }
        if (found == null) {
            return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        }
        JSONObject area = byId("areas", found.getInt("AreaId"));
        JSONObject city = byId("cities", area.getInt("CityId"));
        JSONObject state = byId("states", city.getInt("StateId"));
        JSONObject country = byId("countries", state.getInt("CountryId"));
        JSONArray components = new JSONArray()
                .put(component(area.getString("Name"), "sublocality", "political"))
                .put(component(city.getString("Name"), "administrative_area_level_2", "political"))
                .put(component(state.getString("Name"), "administrative_area_level_1", "political"))
                .put(component(country.getString("Name"), "country", "political"));
        JSONObject result = new JSONObject()
                .put("formatted_address", area.getString("Name") + ", " + city.getString("Name") + ", " + state.getString("Name") + ", " + country.getString("Name"))
                .put("address_components", components)
                .put("geometry", new JSONObject().put("location", new JSONObject()
                        .put("lat", found.getDouble("Latitude")).put("lng", found.getDouble("Longitude"))));
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
    }

    private static JSONObject component(String name, String... types) throws Exception {
        JSONArray t = new JSONArray();
        for (String type : types) {
            t.put(type);
        }
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", t);
    }

    // ================================================================== helpers

    private static JSONObject seed() {
        JSONObject c = StubServer.seed().optJSONObject("checkout");
        return c == null ? new JSONObject() : c;
    }

    private static JSONObject byId(String section, int id) throws Exception {
        JSONArray all = seed().optJSONArray(section);
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("Id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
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
        JSONArray saved = user.optJSONArray("FrontUserAddressRecord");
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
