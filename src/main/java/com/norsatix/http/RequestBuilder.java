/*
 * Holds endpoint URLs. Each is built by appending a path to one API base, so changing that base
 * moves every endpoint at once. The image base differs from the API base only in its last path
 * segment.
 */
package com.norsatix.http;

public class RequestBuilder {

    private static final String TAG=RequestBuilder.class.getSimpleName();

    public static final String SERVER_URL = "http://203.0.113.10:744/aPi/";

    public static final String SERVER_URL_IMAGE = "http://203.0.113.10:744/aPP/";

    public static final String SERVER_URL_API = "http://203.0.113.10:744/aPi/api/";

    public static final String USER_REGISTRATION = SERVER_URL_API+"FrontUserRegistration";

    public static final String VERIFIED_OTP = SERVER_URL_API+"verifyOtp";

    public static final String FORGOT_PASSWORD = SERVER_URL_API+"ForgotPasswordUserFront";

    public static final String RESEND_URL = SERVER_URL_API+"ResendOtpFrontUser";

    /**
     * The query string fixes restaurantid=1, so this URL always asks for that restaurant's
     * categories.
     */
    public static final String ALL_ITEM_CATEGORIES = SERVER_URL_API+"GetAllItemCategoriesForMobile?restaurantid=1";

    public static final String COUNTRIES = SERVER_URL_API+"GetAllCountries";

    public static final String PLACE_ORDER = SERVER_URL_API+"SaveCheckOutOrderDetails";
    public static final String SAVE_FEEDBACK = SERVER_URL_API + "SaveCustomerFeedback";


}
