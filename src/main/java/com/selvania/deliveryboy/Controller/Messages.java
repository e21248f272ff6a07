/*
 * User-facing message texts and one countdown number, held as static fields. All but
 * INVALID_CREDENTIALS are compile-time constants fixed in English.
 */
package com.selvania.deliveryboy.Controller;

public class Messages {

    public static final String NO_REQUEST_ANYMORE = "This request is not available anymore. Please wait for other request.";
    public static final String NO_INTERNET_CONNECTION = "No Internet Connection";
    public static final String On_INTERNET_CONNECTION = "This App requires internet connection, please make sure your internet connection is active.";
    /**
     * Evaluates to 15000; a number rather than message text.
     */
    public static final long DRIVER_COUNTDOWN_TIME = 15 * 1000;
    public static final String REQUEST_TIMEOUT = "Request Time is over.";
    public static final String REQUEST_NOT_AVAILABLE = "Request Time Out.";
    public static final String IN_RIDE = "In Ride";
    public static final String ON_TRIP = "On Trip";
    public static final String DELIVERED = "Delivered";
    public static final String END_RIDE = "END RIDE";
    public static final String RIDE_END = "Do you want to end ride ?";
    public static final String RIDE_CANCELLED = "Ride Cancelled";
    public static final String CANCELLED_RIDE = "Do you want to cancel ride ?";
    public static final String RIDE_CANCELLED_MESSAGE = "Ride is cancelled by customer.";
    public static final String RIDE_CODE_SENT = "Ride Code has been sent to Customer.";
    public static final String CANCELLED = "Cancelled";
    /**
     * Not a compile-time constant: it is looked up in the language map once, when the Messages
     * class is first initialized. A later language change does not update it, and reading it
     * forces that initialization.
     */
    public static final String INVALID_CREDENTIALS = AppController.getLanguageHashMap().get("INVALID_CREDENTIALS");
}
