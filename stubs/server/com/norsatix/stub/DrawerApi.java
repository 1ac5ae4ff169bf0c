package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The drawer screen's calls: restaurant info and hours and the table bookings
 * (State.bookings). Seed: seed-drawer.json, restaurantInfo{Description, Address, InfoScreenImage,
 * hours[{WeekDayName, DayFromTime, DayToTime}] (Monday first; null times: closed)}; the
 * branches are OrderApi's (seed "branches").
 *
 * <ul>
 *   <li>GeRestaurantInfoForMobile?restaurantId=1 (RestaurantInfoFragment): one row per weekday,
 *       each with the restaurant's RestaurantName, PhoneNumber (settings), Description, Address,
 *       InfoScreenImage</li>
 *   <li>GetBranchListByRestaurantId?restaurantId=1: Data[]{RestaurantLocationId, LocationName}</li>
 *   <li>GetTableBookingDetails?frontuserId=&amp;restaurantid=1: the caller's bookings (the key
 *       must be that user's); without frontuserId, for a staff key, every booking with Name,
 *       Phone and BranchName</li>
 *   <li>POST ManageTableBooking, form NoOfGuest, Preference, BookingTime ("MM-dd-yyyy HH:mm ..."),
 *       BranchId, RestaurantId, CreatedBy: stores a pending booking; Message is an array, as the
 *       app reads it</li>
 *   <li>UpdateTableBookingStatus?tableBookingId=&amp;status=&amp;userid=: 3 cancel (the owner's
 *       pending booking), 1 accept and 2 reject (staff, a pending booking)</li>
 * </ul>
 * A booking: TableBookigId, CreatedBy, NoOfGuest, Preference, BookingTime (as sent), BranchId,
 * StatusEnum (0 pending, 1 accepted, 2 rejected, 3 cancelled).
 */
final class DrawerApi {
    private static final String IN = "MM-dd-yyyy HH:mm";
    private static final String OUT = "MM-dd-yyyy hh:mm a";

    private DrawerApi() {
    }

    static void register() {
        StubServer.route("GeRestaurantInfoForMobile", DrawerApi::restaurantInfo);
        StubServer.route("GetTableBookingDetails", DrawerApi::bookings);
        StubServer.route("ManageTableBooking", DrawerApi::book);
        StubServer.route("UpdateTableBookingStatus", DrawerApi::updateStatus);
    }

    private static Object restaurantInfo(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        JSONObject info = StubServer.seed().getJSONObject("restaurantInfo");
        JSONArray hours = info.getJSONArray("hours");
        JSONArray data = new JSONArray();
        for (int i = 0; i < hours.length(); i++) {
            JSONObject o = StubServer.copy(hours.getJSONObject(i));
            o.put("RestaurantName", Catalog.settings().optString("RestaurantName"));
            o.put("PhoneNumber", Catalog.settings().optString("PhoneNumber"));
            o.put("Description", info.optString("Description"));
            o.put("Address", info.optString("Address"));
            o.put("InfoScreenImage", info.optString("InfoScreenImage"));
            data.put(o);
        }
        return StubServer.ok(data);
    }

    private static Object bookings(Request req) throws Exception {
        JSONObject user = State.user(req);
        Integer owner = req.intOrNull("frontuserId");
        if (user == null || (owner == null ? user.optInt("UserFlag") == 0 : owner != user.optInt("FrontUserId"))) {
            return StubServer.fail("Authorization has been denied for this request.");
        }
        JSONArray data = new JSONArray();
        for (JSONObject b : State.bookings) {
            if (owner != null && b.getInt("CreatedBy") != owner) {
                continue;
            }
            JSONObject o = new JSONObject();
            Date time = parse(b.getString("BookingTime"));
            o.put("TableBookigId", b.getInt("TableBookigId"));
            o.put("NoOfGuest", b.getInt("NoOfGuest"));
            o.put("Preference", b.getString("Preference").isEmpty() ? JSONObject.NULL : b.getString("Preference"));
            o.put("BookingTimeString", new SimpleDateFormat(OUT, Locale.US).format(time));
            o.put("Expiredstatus", time.before(new Date()) ? "Expired" : "Valid");
            o.put("StatusEnum", b.getInt("StatusEnum"));
            if (owner == null) {
                JSONObject customer = userById(b.getInt("CreatedBy"));
                o.put("Name", customer == null ? "" : customer.optString("FirstName") + " " + customer.optString("LastName"));
                o.put("Phone", customer == null ? JSONObject.NULL : customer.opt("Phone"));
                o.put("BranchName", branchName(b.getInt("BranchId")));
            }
            data.put(o);
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No record found", data);
    }

    private static Object book(Request req) throws Exception {
        JSONObject user = State.user(req);
        Date time = parse(req.param("BookingTime"));
        String error = null;
        if (user == null || req.intParam("CreatedBy", -1) != user.optInt("FrontUserId")) {
            error = "Authorization has been denied for this request.";
        } else if (req.intParam("NoOfGuest", 0) <= 0) {
            error = "Number of guests must be at least 1";
        } else if (branchName(req.intParam("BranchId", 0)) == null) {
            error = "Unknown branch";
        } else if (time == null) {
            error = "Invalid booking time";
        } else if (time.before(new Date())) {
            error = "Booking time must be in the future";
        }
        JSONObject reply = new JSONObject();
        reply.put("Success", error == null);
        if (error != null) {
            reply.put("Message", new JSONArray().put(error));
            reply.put("Data", new JSONArray());
            return reply;
        }
        JSONObject b = new JSONObject();
        b.put("TableBookigId", State.bookings.size() + 1);
        b.put("CreatedBy", user.optInt("FrontUserId"));
        b.put("NoOfGuest", req.intParam("NoOfGuest", 0));
        b.put("Preference", req.param("Preference") == null ? "" : req.param("Preference").trim());
        b.put("BookingTime", req.param("BookingTime"));
        b.put("BranchId", req.intParam("BranchId", 0));
        b.put("StatusEnum", 0);
        State.bookings.add(b);
        reply.put("Message", new JSONArray().put("Table booked"));
        reply.put("Data", new JSONArray().put(StubServer.copy(b)));
        return reply;
    }

    private static Object updateStatus(Request req) throws Exception {
        JSONObject user = State.user(req);
        int status = req.intParam("status", -1);
        JSONObject booking = null;
        for (JSONObject b : State.bookings) {
            if (b.getInt("TableBookigId") == req.intParam("tableBookingId", 0)) {
                booking = b;
            }
        }
        if (booking == null) {
            return StubServer.fail("No booking with id " + req.param("tableBookingId"));
        }
        boolean owner = user != null && booking.getInt("CreatedBy") == user.optInt("FrontUserId")
                && req.intParam("userid", -1) == user.optInt("FrontUserId");
        boolean staff = user != null && user.optInt("UserFlag") != 0;
        if (!(status == 3 ? owner : (status == 1 || status == 2) && staff)) {
            return StubServer.fail("Authorization has been denied for this request.");
        }
        if (booking.getInt("StatusEnum") != 0) {
            return StubServer.fail("Only a pending booking can be changed");
        }
        booking.put("StatusEnum", status);
        return StubServer.ok("Booking status changed", new JSONArray());
    }

    /** "MM-dd-yyyy HH:mm" at the start of the text (the app adds " AM" or " PM"), or null. */
    private static Date parse(String text) {
        try {
            return text == null ? null : new SimpleDateFormat(IN, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String branchName(int id) throws Exception {
        JSONArray branches = StubServer.seed().getJSONArray("branches");
        for (int i = 0; i < branches.length(); i++) {
            if (branches.getJSONObject(i).getInt("RestaurantLocationId") == id) {
                return branches.getJSONObject(i).getString("LocationName");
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
}
