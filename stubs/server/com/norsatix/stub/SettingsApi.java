package com.norsatix.stub;

import org.json.JSONObject;

/**
 * Restaurant settings and single coupons.
 *
 * <ul>
 *   <li>GetRestaurantSettingsForMobile?restaurantId=1 (SplashScreenActivity): seed "settings" as
 *       Data[0], every field with the JSON type the splash reads it as.</li>
 *   <li>GetCouponData?CouponId=&lt;id&gt;&amp;RestaurantId=1 (MainActivityBottomNavigation on host
 *       .20, MenuListActivity, DealsDetailFragment): the seed coupon as Data[0].</li>
 * </ul>
 */
final class SettingsApi {
    private SettingsApi() {
    }

    static void register() {
        StubServer.route("GetRestaurantSettingsForMobile", SettingsApi::restaurantSettings);
        StubServer.route("GetCouponData", SettingsApi::couponData);
    }

    /** A restaurant id given in the request that is not the seed's, or null when it matches or is absent. */
    static String wrongRestaurant(Request req) {
        Integer asked = req.intOrNull("restaurantId");
        if (asked != null && asked != Catalog.restaurantId()) {
            return "No restaurant with id " + asked;
        }
        if (asked == null && !req.isBlank("restaurantId")) {
            return "Invalid restaurant id " + req.param("restaurantId");
        }
        return null;
    }

    /**
     * Data[0] fields as SplashScreenActivity reads them: LogoPath, SplashScreenImage, NavImage,
     * PhoneNumber, AppFrontImage, HomeScreenImagePath, AuthenticationKey, Website, WorkingHours,
     * RestaurantName, DeliveryAvailableMessage, CurrencyCode (strings); OTPVerificationTimeLimit (an
     * integer string); MinimumDeliveryAmount, MinimumTakoutAmount, MaxOrderAmount,
     * FreeDeliveryAmount (numbers), ExtraDeliveryTime, WarningOrderTime, CountryCode,
     * DefaultOrderType (ints); AllowSpecialInstructions and the Accept.../Is.../Allow... flags
     * (booleans).
     */
    private static Object restaurantSettings(Request req) {
        String wrong = wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        JSONObject data = StubServer.copy(Catalog.settings());
        return StubServer.ok("Success", data);
    }

    /**
     * Data[0]: CouponId, Code, Description, StartDate/ExpiryDate ("yyyy-MM-ddTHH:mm:ss" or null),
     * MinimumOrderAmt (number or null), TotalMaxNoOfUses (int or null), FreeDelivery (boolean or
     * null), CouponImagePath, plus the seed's other coupon fields. Unknown id: Success false with
     * an empty Data.
     */
    private static Object couponData(Request req) throws Exception {
        String wrong = wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        Integer id = req.intOrNull("CouponId");
        if (id == null) {
            return StubServer.fail("CouponId is required");
        }
        JSONObject c = Catalog.coupon(id);
        if (c == null || c.optInt("RestaurantId", Catalog.restaurantId()) != Catalog.restaurantId()) {
            return StubServer.fail("No coupon with id " + id);
        }
        return StubServer.ok("Success", couponJson(c));
    }

    /** A coupon as GetCouponData and GetCouponListForMobile give it. */
    static JSONObject couponJson(JSONObject c) throws Exception {
        JSONObject o = new JSONObject();
        o.put("CouponId", c.getInt("CouponId"));
        o.put("RestaurantId", c.optInt("RestaurantId", Catalog.restaurantId()));
        o.put("Code", c.getString("Code"));
        o.put("Description", c.optString("Description", ""));
        o.put("StartDate", Catalog.valueOrNull(c, "StartDate"));
        o.put("ExpiryDate", Catalog.valueOrNull(c, "ExpiryDate"));
        o.put("MinimumOrderAmt", Catalog.valueOrNull(c, "MinimumOrderAmt"));
        o.put("TotalMaxNoOfUses", Catalog.valueOrNull(c, "TotalMaxNoOfUses"));
        o.put("FreeDelivery", Catalog.valueOrNull(c, "FreeDelivery"));
        o.put("CouponImagePath", Catalog.valueOrNull(c, "CouponImagePath"));
        // Other seed fields (discount kind and value, IsActive, ...) are passed on as they are.
        for (java.util.Iterator<String> it = c.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!o.has(k)) {
                o.put(k, c.get(k));
            }
        }
        return o;
    }
}
