package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Users, OTPs, profiles, addresses, device ids and the notification switch, over
 * {@link State#users} (seed.json "users" plus seed-user.json "accountUsers").
 *
 * <p>A user is a JSONObject: FrontUserId, AdminUserId (admins), UserFlag (0 customer, 1 admin,
 * 2 both), FirstName, LastName, Email (or null), Phone (digits), CountryCode, Password (null for
 * Facebook users), FacebookId, IsVerified, IsNotificationOn, AuthenticationKey, RestaurantId,
 * CompanyName, TINNo, CompanyPhone, Addresses[{FrontEndCustomerId, Address1, Address2, ZipCode,
 * CountryId, StateId, CityId, AreaId, IsCompanyAddress, Latitude, Longitude (where known)}], and
 * what the server sets: DeviceId, DeviceType, Otp and OtpPhone (the last OTP issued and the number
 * it was sent to, as the SMS brings it), PasswordResetToken (set when the reset mail is sent).
 *
 * <p>Answers are {"Success", "Message": [text], "Data"}. The app sends users' ids in the
 * requests; those ids name the user. Phone numbers are compared by their digits.
 */
final class UserApi {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Random RANDOM = new Random();

    private UserApi() {
    }

    static void register() {
        JSONArray seeded = StubServer.seed().optJSONArray("accountUsers");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject u = seeded.optJSONObject(i);
            if (byId(u.optInt("FrontUserId")) == null) {
                State.users.add(u);
            }
        }
        StubServer.route("AuthenticateFrontUser", UserApi::authenticate);
        StubServer.route("UpdateAdminDeviceId", UserApi::updateAdminDeviceId);
        StubServer.route("ForgotPasswordUserFront", UserApi::forgotPassword);
        StubServer.route("SendOtpToNewNumber", UserApi::sendOtpToNewNumber);
        StubServer.route("verifyOtp", UserApi::verifyOtp);
        StubServer.route("ResendOtpFrontUser", UserApi::resendOtp);
        StubServer.route("AuthenticateFacebookFrontUser", UserApi::authenticateFacebook);
        StubServer.route("FacebookRegistrationForMobile", UserApi::facebookRegistration);
        StubServer.route("FrontUserRegistration", UserApi::registration);
        StubServer.route("FrontUserProfile", UserApi::profile);
        StubServer.route("UpdateFrontUserProfile", UserApi::updateProfile);
        StubServer.route("UpdateFrontUserMobileNumber", UserApi::updateMobileNumber);
        StubServer.route("VerifyUpdatedFrontUserMobileNumber", UserApi::verifyUpdatedMobileNumber);
        StubServer.route("UpdatePasswordUserFront", UserApi::updatePassword);
        StubServer.route("ManageFrontUserProfile", UserApi::manageAddress);
        StubServer.route("GetFrontUserAddress", UserApi::address);
        StubServer.route("DeleteFrontUserAddress", UserApi::deleteAddress);
        StubServer.route("RemoveDeviceInfoOfFrontUser", UserApi::removeDeviceInfo);
        StubServer.route("TurnNotificationOnOff", UserApi::turnNotificationOnOff);
    }

    // ================================================================== sign in

    /**
     * GET AuthenticateFrontUser?emailAddress=&amp;password=&amp;countryCode=&amp;DeviceId=&amp;devicetype=:
     * by email when countryCode is "null", else by phone. Verified: Data = the session fields
     * with UserFlag and AdminUserId; not verified: Data {IsVerified false, Email, Phone, FrontUserId}.
     */
    private static Object authenticate(Request req) throws Exception {
        String login = req.param("emailAddress");
        JSONObject u = req.isBlank("countryCode") ? byEmail(login) : byPhone(login, req.intOrNull("countryCode"), null);
        if (u == null || text(u, "Password") == null || !text(u, "Password").equals(req.param("password"))) {
            return fail("Invalid Username or Password");
        }
        device(u, req, "DeviceId", "devicetype");
        if (!u.optBoolean("IsVerified")) {
            return ok("Phone number is not verified", new JSONObject().put("IsVerified", false)
                    .put("Email", nullable(u, "Email")).put("Phone", u.getString("Phone"))
                    .put("FrontUserId", u.getInt("FrontUserId")));
        }
        return ok("Success", session(u).put("UserFlag", u.optInt("UserFlag"))
                .put("AdminUserId", u.optInt("AdminUserId")));
    }

    /** GET UpdateAdminDeviceId?userId=&amp;deviceType=&amp;deviceId=&amp;isAdmin=: the id of the role picked. */
    private static Object updateAdminDeviceId(Request req) throws Exception {
        boolean admin = req.boolParam("isAdmin", false);
        int id = req.intParam("userId", 0);
        for (JSONObject u : State.users) {
            int flag = u.optInt("UserFlag");
            if (admin && flag != 0 && u.optInt("AdminUserId") == id) {
                device(u, req, "deviceId", "deviceType");
                return ok("Device updated", null);
            }
            if (!admin && flag != 1 && u.optInt("FrontUserId") == id) {
                device(u, req, "deviceId", "deviceType");
                return ok("Device updated", null);
            }
        }
        return fail("No " + (admin ? "admin" : "user") + " with id " + id);
    }

    /** POST ForgotPasswordUserFront {Email}: a registered email gets a reset mail (a token). */
    private static Object forgotPassword(Request req) throws Exception {
        JSONObject u = byEmail(req.param("Email"));
        if (u == null) {
            return fail("This email address is not registered");
        }
        u.put("PasswordResetToken", UUID.randomUUID().toString());
        return ok("Mail has been sent to your email address", null);
    }

    /** POST SendOtpToNewNumber {Phone, FrontUserId, CountryCode}: an OTP to that number. */
    private static Object sendOtpToNewNumber(Request req) throws Exception {
        JSONObject u = byId(req.intParam("FrontUserId", 0));
        if (u == null) {
            return fail("No user with id " + req.param("FrontUserId"));
        }
        String problem = phoneProblem(req.param("Phone"), req.intOrNull("CountryCode"), u);
        if (problem != null) {
            return fail(problem);
        }
        issueOtp(u, req.param("Phone"), req.intOrNull("CountryCode"));
        return ok("OTP has been sent to your phone", null);
    }

    /**
     * POST verifyOtp {FrontUserId, OTP}: the last OTP issued to the user. The user is then
     * verified, with the number the OTP went to; Data = the session fields.
     */
    private static Object verifyOtp(Request req) throws Exception {
        JSONObject u = byId(req.intParam("FrontUserId", 0));
        if (u == null || text(u, "Otp") == null || !text(u, "Otp").equals(req.param("OTP"))) {
            return fail("Invalid OTP");
        }
        acceptOtp(u);
        u.put("IsVerified", true);
        return ok("Phone number verified", session(u));
    }

    /** POST ResendOtpFrontUser {FrontUserId}: a new OTP to the number of the last one (or the user's). */
    private static Object resendOtp(Request req) throws Exception {
        JSONObject u = byId(req.intParam("FrontUserId", 0));
        if (u == null) {
            return fail("No user with id " + req.param("FrontUserId"));
        }
        String phone = text(u, "OtpPhone") != null ? text(u, "OtpPhone") : u.getString("Phone");
        issueOtp(u, phone, u.has("OtpCountryCode") ? u.getInt("OtpCountryCode") : null);
        return ok("OTP has been sent to your phone", null);
    }

    /**
     * POST AuthenticateFacebookFrontUser {FacebookId, DeviceId, DeviceType}: Success false for an
     * unknown Facebook id; else Data {IsVerified, FirstName, LastName, Email, Phone, FrontUserId,
     * EmailRegisteredFlag, IsNotificationOn, AuthenticationKey}.
     */
    private static Object authenticateFacebook(Request req) throws Exception {
        JSONObject u = byFacebookId(req.param("FacebookId"));
        if (u == null) {
            return fail("No user with this Facebook account");
        }
        device(u, req, "DeviceId", "DeviceType");
        return ok("Success", new JSONObject().put("IsVerified", u.optBoolean("IsVerified"))
                .put("FirstName", nullable(u, "FirstName")).put("LastName", nullable(u, "LastName"))
                .put("Email", nullable(u, "Email")).put("Phone", nullable(u, "Phone"))
                .put("FrontUserId", u.getInt("FrontUserId")).put("EmailRegisteredFlag", text(u, "Email") != null)
                .put("IsNotificationOn", u.optBoolean("IsNotificationOn"))
                .put("AuthenticationKey", u.getString("AuthenticationKey")));
    }

    /**
     * POST FacebookRegistrationForMobile {Email, FirstName, LastName, FacebookId, Phone,
     * CountryCode, DeviceId, DeviceType}: a new, unverified user with an OTP sent to the phone;
     * Data {FrontUserId, AuthenticationKey}.
     */
    private static Object facebookRegistration(Request req) throws Exception {
        if (req.isBlank("FacebookId")) {
            return fail("FacebookId is required");
        }
        if (byFacebookId(req.param("FacebookId")) != null) {
            return fail("This Facebook account is already registered");
        }
        String problem = newUserProblem(req, null);
        if (problem != null) {
            return fail(problem);
        }
        JSONObject u = newUser(req).put("FacebookId", req.param("FacebookId")).put("Password", JSONObject.NULL);
        device(u, req, "DeviceId", "DeviceType");
        issueOtp(u, req.param("Phone"), req.intOrNull("CountryCode"));
        return ok("Registered; OTP has been sent to your phone", new JSONObject()
                .put("FrontUserId", u.getInt("FrontUserId")).put("AuthenticationKey", u.getString("AuthenticationKey")));
    }

    /**
     * POST FrontUserRegistration {FirstName, LastName, Email, Password, CountryId, StateId, CityId,
     * AreaId, Address1, Address2, Phone, CountryCode, ...}: a new, unverified user with that
     * address and an OTP sent to the phone; Data = the session fields.
     */
    private static Object registration(Request req) throws Exception {
        String problem = newUserProblem(req, null);
        if (problem == null) {
            String password = req.param("Password");
            if (password == null || password.length() < 6 || password.length() > 20) {
                problem = "Password must have 6 to 20 characters";
            }
        }
        if (problem == null) {
            problem = addressProblem(req);
        }
        if (problem != null) {
            return fail(problem);
        }
        JSONObject u = newUser(req).put("Password", req.param("Password"));
        if (!req.isBlank("CompanyName")) {
            u.put("CompanyName", req.param("CompanyName")).put("TINNo", nullable(req.param("TINNo")))
                    .put("CompanyPhone", nullable(req.param("CompanyPhone")));
        }
        addresses(u).put(address(req, nextAddressId(), false));
        device(u, req, "DeviceId", "DeviceType");
        issueOtp(u, req.param("Phone"), req.intOrNull("CountryCode"));
        return ok("Registered; OTP has been sent to your phone", session(u));
    }

    // ================================================================== profile

    /**
     * GET FrontUserProfile?userid=: Data[0] {FrontUserId, FirstName, LastName, Email, Phone,
     * CompanyName, TINNo, CompanyPhone (each null when not set), FrontUserAddressRecord[]
     * {FrontEndCustomerId, Address1, Address2, ZipCode, CountryId, CountryName, StateId,
     * StateName, CityId, CityName, AreaId, AreaName, IsCompanyAddress, Latitude, Longitude}}.
     */
    private static Object profile(Request req) throws Exception {
        JSONObject u = byId(req.intParam("userid", 0));
        if (u == null) {
            return fail("No user with id " + req.param("userid"));
        }
        JSONArray addresses = new JSONArray();
        JSONArray own = addresses(u);
        for (int i = 0; i < own.length(); i++) {
            JSONObject a = own.getJSONObject(i);
            JSONObject area = LocationApi.name("locationAreas", a.getInt("AreaId"));
            JSONObject city = LocationApi.name("locationCities", a.getInt("CityId"));
            JSONObject state = LocationApi.name("locationStates", a.getInt("StateId"));
            JSONObject country = LocationApi.name("locationCountries", a.getInt("CountryId"));
            addresses.put(addressFields(a).put("ZipCode", nullable(a, "ZipCode"))
                    .put("IsCompanyAddress", a.optBoolean("IsCompanyAddress"))
                    .put("AreaName", area.getString("Name")).put("CityName", city.getString("Name"))
                    .put("StateName", state.getString("Name")).put("CountryName", country.getString("Name"))
                    .put("Latitude", nullable(a, "Latitude")).put("Longitude", nullable(a, "Longitude")));
        }
        JSONObject data = new JSONObject().put("FrontUserId", u.getInt("FrontUserId"))
                .put("FirstName", nullable(u, "FirstName")).put("LastName", nullable(u, "LastName"))
                .put("Email", nullable(u, "Email")).put("Phone", nullable(u, "Phone"))
                .put("CompanyName", nullable(u, "CompanyName")).put("TINNo", nullable(u, "TINNo"))
                .put("CompanyPhone", nullable(u, "CompanyPhone")).put("FrontUserAddressRecord", addresses);
        return ok("Success", new JSONArray().put(data));
    }

    /**
     * POST UpdateFrontUserProfile {FrontUserId, Email, FirstName, LastName, CompanyName, TINno,
     * CompanyPhone, Phone}: a blank or "null" company field clears it; the phone must be the
     * user's (a new one is verified first); an email is set only on a user who has none.
     */
    private static Object updateProfile(Request req) throws Exception {
        JSONObject u = byId(req.intParam("FrontUserId", 0));
        if (u == null) {
            return fail("No user with id " + req.param("FrontUserId"));
        }
        if (req.isBlank("FirstName")) {
            return fail("First name is required");
        }
        if (!digits(req.param("Phone")).equals(u.getString("Phone"))) {
            return fail("Verify the new phone number first");
        }
        if (text(u, "Email") == null && !req.isBlank("Email")) {
            String problem = emailProblem(req.param("Email"));
            if (problem != null) {
                return fail(problem);
            }
            u.put("Email", req.param("Email"));
        }
        u.put("FirstName", req.param("FirstName"))
                .put("LastName", req.isBlank("LastName") ? JSONObject.NULL : req.param("LastName"))
                .put("CompanyName", nullable(req.param("CompanyName"))).put("TINNo", nullable(req.param("TINno")))
                .put("CompanyPhone", nullable(req.param("CompanyPhone")));
        return ok("Profile updated", null);
    }

    /** POST UpdateFrontUserMobileNumber?frontUserId=&amp;phoneNumber=&amp;countrycode=: an OTP to the new number. */
    private static Object updateMobileNumber(Request req) throws Exception {
        JSONObject u = byId(req.intParam("frontUserId", 0));
        if (u == null) {
            return fail("No user with id " + req.param("frontUserId"));
        }
        String problem = phoneProblem(req.param("phoneNumber"), req.intOrNull("countrycode"), u);
        if (problem != null) {
            return fail(problem);
        }
        issueOtp(u, req.param("phoneNumber"), req.intOrNull("countrycode"));
        return ok("OTP has been sent to your phone", null);
    }

    /** POST VerifyUpdatedFrontUserMobileNumber?frontUserId=&amp;phoneNumber=&amp;otp=: the OTP sent to that number. */
    private static Object verifyUpdatedMobileNumber(Request req) throws Exception {
        JSONObject u = byId(req.intParam("frontUserId", 0));
        if (u == null || text(u, "Otp") == null || !text(u, "Otp").equals(req.param("otp"))
                || !digits(req.param("phoneNumber")).equals(text(u, "OtpPhone"))) {
            return fail("Invalid OTP");
        }
        acceptOtp(u);
        return ok("Phone number updated", null);
    }

    /** GET UpdatePasswordUserFront?frontuserid=&amp;oldpassword=&amp;newpassword=. */
    private static Object updatePassword(Request req) throws Exception {
        JSONObject u = byId(req.intParam("frontuserid", 0));
        if (u == null) {
            return fail("No user with id " + req.param("frontuserid"));
        }
        if (text(u, "Password") == null || !text(u, "Password").equals(req.param("oldpassword"))) {
            return fail("Old password is incorrect");
        }
        String password = req.param("newpassword");
        if (password == null || password.length() < 6 || password.length() > 20) {
            return fail("Password must have 6 to 20 characters");
        }
        u.put("Password", password);
        return ok("Password changed", null);
    }

    // ================================================================== addresses

    /**
     * POST ManageFrontUserProfile {CreatedBy (the user's id), FrontEndCustomerId (to edit one),
     * Address1, Address2, CountryId, StateId, CityId, AreaId}: adds or edits an address.
     */
    private static Object manageAddress(Request req) throws Exception {
        JSONObject u = byId(req.intParam("CreatedBy", 0));
        if (u == null) {
            return fail("No user with id " + req.param("CreatedBy"));
        }
        String problem = addressProblem(req);
        if (problem != null) {
            return fail(problem);
        }
        JSONArray own = addresses(u);
        Integer id = req.intOrNull("FrontEndCustomerId");
        if (id == null) {
            own.put(address(req, nextAddressId(), false));
            return ok("Address added", null);
        }
        for (int i = 0; i < own.length(); i++) {
            if (own.getJSONObject(i).getInt("FrontEndCustomerId") == id) {
                own.put(i, address(req, id, own.getJSONObject(i).optBoolean("IsCompanyAddress")));
                return ok("Address updated", null);
            }
        }
        return fail("No address with id " + id);
    }

    /** GET GetFrontUserAddress?frontEndCustomerId=: Data[0] {Address1, Address2, CountryId, StateId, CityId, AreaId}. */
    private static Object address(Request req) throws Exception {
        JSONObject a = addressById(req.intParam("frontEndCustomerId", 0));
        if (a == null) {
            return fail("No address with id " + req.param("frontEndCustomerId"));
        }
        return ok("Success", new JSONArray().put(addressFields(a)));
    }

    /** GET DeleteFrontUserAddress?frontEndCustomerId=: not the company address, nor the last one. */
    private static Object deleteAddress(Request req) throws Exception {
        int id = req.intParam("frontEndCustomerId", 0);
        for (JSONObject u : State.users) {
            JSONArray own = addresses(u);
            for (int i = 0; i < own.length(); i++) {
                if (own.getJSONObject(i).getInt("FrontEndCustomerId") == id) {
                    if (own.getJSONObject(i).optBoolean("IsCompanyAddress")) {
                        return fail("The company address cannot be deleted");
                    }
                    if (own.length() == 1) {
                        return fail("The last address cannot be deleted");
                    }
                    own.remove(i);
                    return ok("Address deleted", null);
                }
            }
        }
        return fail("No address with id " + id);
    }

    // ================================================================== device and notifications

    /** GET RemoveDeviceInfoOfFrontUser?frontuserid=&amp;deviceid=&amp;isAdmin=: forgets the device. */
    private static Object removeDeviceInfo(Request req) throws Exception {
        boolean admin = req.boolParam("isAdmin", false);
        int id = req.intParam("frontuserid", 0);
        for (JSONObject u : State.users) {
            if (u.optInt(admin ? "AdminUserId" : "FrontUserId", -1) == id) {
                u.remove("DeviceId");
                u.remove("DeviceType");
                return ok("Device removed", null);
            }
        }
        return fail("No user with id " + id);
    }

    /** POST TurnNotificationOnOff?FrontUserId=&amp;isNotificationOn=true|false. */
    private static Object turnNotificationOnOff(Request req) throws Exception {
        JSONObject u = byId(req.intParam("FrontUserId", 0));
        Boolean on = req.boolOrNull("isNotificationOn");
        if (u == null || on == null) {
            return fail("FrontUserId and isNotificationOn are required");
        }
        u.put("IsNotificationOn", on);
        return ok("Notifications turned " + (on ? "on" : "off"), null);
    }

    // ================================================================== helpers

    private static JSONObject ok(String message, Object data) throws Exception {
        return new JSONObject().put("Success", true).put("Message", new JSONArray().put(message))
                .put("Data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("Success", false).put("Message", new JSONArray().put(message))
                .put("Data", JSONObject.NULL);
    }

    /** The fields the app keeps in its session after a login. */
    private static JSONObject session(JSONObject u) throws Exception {
        return new JSONObject().put("IsVerified", u.optBoolean("IsVerified"))
                .put("FrontUserId", u.getInt("FrontUserId")).put("Email", nullable(u, "Email"))
                .put("FirstName", nullable(u, "FirstName")).put("LastName", nullable(u, "LastName"))
                .put("Phone", nullable(u, "Phone")).put("RestaurantId", u.optInt("RestaurantId", Catalog.restaurantId()))
                .put("IsNotificationOn", u.optBoolean("IsNotificationOn"))
                .put("AuthenticationKey", u.getString("AuthenticationKey"));
    }

    private static JSONObject newUser(Request req) throws Exception {
        int id = 0;
        for (JSONObject u : State.users) {
            id = Math.max(id, u.optInt("FrontUserId"));
        }
        JSONObject u = new JSONObject().put("FrontUserId", id + 1).put("UserFlag", 0)
                .put("FirstName", req.param("FirstName"))
                .put("LastName", req.isBlank("LastName") ? JSONObject.NULL : req.param("LastName"))
                .put("Email", nullable(req.param("Email"))).put("Phone", digits(req.param("Phone")))
                .put("CountryCode", req.intParam("CountryCode", 0)).put("IsVerified", false)
                .put("IsNotificationOn", true).put("AuthenticationKey", "key-" + UUID.randomUUID())
                .put("RestaurantId", Catalog.restaurantId()).put("Addresses", new JSONArray());
        State.users.add(u);
        return u;
    }

    /** Why FirstName, Email and Phone of a new user are refused, or null. */
    private static String newUserProblem(Request req, JSONObject self) {
        if (req.isBlank("FirstName")) {
            return "First name is required";
        }
        if (!req.isBlank("Email")) {
            String problem = emailProblem(req.param("Email"));
            if (problem != null) {
                return problem;
            }
        }
        return phoneProblem(req.param("Phone"), req.intOrNull("CountryCode"), self);
    }

    private static String emailProblem(String email) {
        if (!EMAIL.matcher(email.trim()).matches()) {
            return "Invalid email address";
        }
        if (byEmail(email) != null) {
            return "This email address is already registered";
        }
        return null;
    }

    /** Why a phone number cannot be given to user self (null for a new user), or null. */
    private static String phoneProblem(String phone, Integer countryCode, JSONObject self) {
        if (digits(phone).length() < 7) {
            return "Phone number must have 7 digits";
        }
        JSONObject owner = byPhone(phone, countryCode, self);
        if (owner != null) {
            return "This phone number is already registered";
        }
        return null;
    }

    private static String addressProblem(Request req) {
        if (req.isBlank("Address1")) {
            return "Address 1 is required";
        }
        JSONObject area = LocationApi.name("locationAreas", req.intParam("AreaId", 0));
        if (LocationApi.name("locationCities", req.intParam("CityId", 0)) == null || area == null
                || area.optInt("CityId") != req.intParam("CityId", 0)) {
            return "Choose a city and an area of that city";
        }
        return null;
    }

    private static JSONObject address(Request req, int id, boolean company) throws Exception {
        return new JSONObject().put("FrontEndCustomerId", id).put("Address1", req.param("Address1"))
                .put("Address2", nullable(req.param("Address2"))).put("ZipCode", JSONObject.NULL)
                .put("CountryId", req.intParam("CountryId", 1)).put("StateId", req.intParam("StateId", 1))
                .put("CityId", req.intParam("CityId", 0)).put("AreaId", req.intParam("AreaId", 0))
                .put("IsCompanyAddress", company);
    }

    private static JSONObject addressFields(JSONObject a) throws Exception {
        return new JSONObject().put("FrontEndCustomerId", a.getInt("FrontEndCustomerId"))
                .put("Address1", a.getString("Address1")).put("Address2", nullable(a, "Address2"))
                .put("CountryId", a.getInt("CountryId")).put("StateId", a.getInt("StateId"))
                .put("CityId", a.getInt("CityId")).put("AreaId", a.getInt("AreaId"));
    }

    private static JSONObject addressById(int id) throws Exception {
        for (JSONObject u : State.users) {
            JSONArray own = addresses(u);
            for (int i = 0; i < own.length(); i++) {
                if (own.getJSONObject(i).getInt("FrontEndCustomerId") == id) {
                    return own.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static int nextAddressId() throws Exception {
        int id = 0;
        for (JSONObject u : State.users) {
            JSONArray own = addresses(u);
            for (int i = 0; i < own.length(); i++) {
                id = Math.max(id, own.getJSONObject(i).getInt("FrontEndCustomerId"));
            }
        }
        return id + 1;
    }

    /** The user's addresses (an empty list is added to a user seeded without one). */
    private static JSONArray addresses(JSONObject u) throws Exception {
        if (!u.has("Addresses")) {
            u.put("Addresses", new JSONArray());
        }
        return u.getJSONArray("Addresses");
    }

    /** Sends a new six-digit OTP to a number: kept on the user as Otp and OtpPhone. */
    private static void issueOtp(JSONObject u, String phone, Integer countryCode) throws Exception {
        u.put("Otp", String.valueOf(100000 + RANDOM.nextInt(900000))).put("OtpPhone", digits(phone));
        if (countryCode != null) {
            u.put("OtpCountryCode", countryCode);
        }
    }

    /** The OTP was right: the number it went to becomes the user's. */
    private static void acceptOtp(JSONObject u) throws Exception {
        u.put("Phone", u.getString("OtpPhone"));
        if (u.has("OtpCountryCode")) {
            u.put("CountryCode", u.getInt("OtpCountryCode"));
        }
        u.remove("Otp");
        u.remove("OtpPhone");
        u.remove("OtpCountryCode");
    }

    private static void device(JSONObject u, Request req, String idName, String typeName) throws Exception {
        u.put("DeviceId", String.valueOf(req.param(idName))).put("DeviceType", String.valueOf(req.param(typeName)));
    }

    private static JSONObject byId(int id) {
        for (JSONObject u : State.users) {
            if (u.optInt("FrontUserId", -1) == id) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject byEmail(String email) {
        for (JSONObject u : State.users) {
            if (email != null && text(u, "Email") != null && text(u, "Email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user (other than self) with that number, and that country code when both have one. */
    private static JSONObject byPhone(String phone, Integer countryCode, JSONObject self) {
        String wanted = digits(phone);
        for (JSONObject u : State.users) {
            if (u != self && !wanted.isEmpty() && wanted.equals(text(u, "Phone"))
                    && (countryCode == null || !u.has("CountryCode") || u.optInt("CountryCode") == countryCode)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject byFacebookId(String facebookId) {
        for (JSONObject u : State.users) {
            if (facebookId != null && facebookId.equals(text(u, "FacebookId"))) {
                return u;
            }
        }
        return null;
    }

    /** A field's text, or null when it is absent or JSON null. */
    private static String text(JSONObject o, String key) {
        return o.isNull(key) ? null : String.valueOf(o.opt(key));
    }

    private static Object nullable(JSONObject o, String key) {
        return o.isNull(key) ? JSONObject.NULL : o.opt(key);
    }

    /** A request value, or JSON null when it is blank or the text "null". */
    private static Object nullable(String value) {
        return Request.blank(value) ? JSONObject.NULL : value.trim();
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }
}
