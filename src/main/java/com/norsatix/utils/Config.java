package com.norsatix.utils;

/**
 * App-wide constants and the payment type chosen on the payment screen.
 */
public class Config {

    /**
     * Device type sent to the server with the device id (Android).
     */
    public static final int DEVICE_TYPE = 1;

    /**
     * Set by PaymentMethodFragment to "Credit Card" or "Debit Card".
     */
    public static String PAYMENT_TYPE;
}
