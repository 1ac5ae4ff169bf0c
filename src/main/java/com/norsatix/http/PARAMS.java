/*
 * Names the shared-preference keys for session flags written after login.
 */
package com.norsatix.http;

public class PARAMS {

	public static final String KEY_STAY_LOGGED_IN = "stayloggedin";
	public static final String FACEBOOK_LOGGED_IN = "facebookstayloggedin";
	public static final String ISNOTIFICATION_ON = "IsNotificationon";

}
