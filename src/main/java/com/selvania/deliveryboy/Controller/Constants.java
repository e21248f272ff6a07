/*
 * Shared constant values for the app: string keys for intents, preferences and messages, Android
 * permission and request codes, timing intervals and document labels. Several keys here are read
 * by SessionManager as SharedPreferences keys, so changing their text loses access to what was
 * stored under the old key.
 */
package com.selvania.deliveryboy.Controller;

import android.Manifest;

public class Constants {

    public static final String DRIVER = "driver";
    public static final String BIKE = "bike";

    public static final String NEW_ORDER = "New Order";

    public static final String HAS_SESSION_ID = "hassessionid";

    public static final String NEW_ONLINE = "Online";
    public static final String NEW_OFFLINE = "Offline";

    /**
     * Evaluates to 30000, the same value as RESEND_OTP_TIMER.
     */
    public static final long TIME_INTERVAL = 30 * 1000;

    /**
     * Not final, so any code can reassign it at runtime; it starts at 5000.
     */
    public static long CHECK_CONNECTION_TIME_INTERVAL = 5 * 1000;

    /**
     * Holds two permissions, CAMERA and WRITE_EXTERNAL_STORAGE, in one array so both can go into a
     * single permission request.
     */
    public static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The three request codes 203, 204 and 205 are distinct, so a permission or activity result
     * can be matched to the request that caused it.
     */
    public static final int LOCATION_REQUEST_CODE = 203;
    public static final int CALL_REQUEST_CODE = 204;
    public static final int READ_PHONE_STATE_CODE = 205;

    public static final String RIDE_ID = "rideId";

    /**
     * Not final, unlike most keys here, so its text can be changed at runtime.
     */
    public static String RUNTIME_PERMISSION_STATUS = "permissionStatus";

    public static final String LOCATION_PERMISSION = "locationPermissionGranter";
    public static final String NO_INTERNET_CONNECTION = "noInternetConnection";
    public static final String PER_PACKET_PAYOUT_NO_INTERNET_CONNECTION = "perPayoutNoInternetConnection";
    public static final String PAYMENT_HISTORY_NO_INTERNET_CONNECTION = "noInternetConnectionPaymentHistory";


    public static final String IMAGE_URL = "imageUrl";

    public static final String INTERNET_CONNECTED = "internetConnected";

    public static final String USER_DETAILS = "driverDetails";

    public static final String CUSTOMER_NAME = "customerName";
    public static final String CUSTOMER_ADDRESS = "customerAddress";
    public static final String CUSTOMER_PHONE = "customerPhone";
    public static final String CUSTOMER_PIC = "customerPicUrl";

    public static final String USER_NAME = "userName";
    public static final String USER_PHONE = "userPhone";
    public static final String USER_PIC = "userPic";

    public static final String SMS_RECEIVED = "smsReceived";

    public static final String SUPPORT_MAIL_ID = "support@mail.example";

    public static final String DRIVER_NAME = "driverName";
    public static final String DRIVER_PIC = "driverPic";
    public static final String DRIVER_ID = "driverId";
    public static final String DRIVER_RATING = "driverRating";
    /**
     * Holds the same text as DRIVER_PIC, so both names read and write one key.
     */
    public static final String PIC_URL = "driverPic";


    public static final String DRIVER_STATUS = "driverStatus";

    /**
     * SessionManager uses this as the preference key for the stored time difference; since it is
     * not final, reassigning it makes later reads look under a different key.
     */
    public static String TimeDiffernce = "timeDiff";
    public static final String SERVER_TIME = "serverTime";

    public static final String PACKAGE_ID = "packageId";

    public static final int LIMIT = 10;

    public static final String MESSAGE = "message";

    public static final String REASON = "reason";
    public static final String ETA = "eta_time";

    public static final String SKU_ORDER = "skuOrder";

    public static final String SESSION_ID = "sessionId";

    /**
     * 2 * 60 * 1000 evaluates to 120000.
     */
    public static final int TIME_INTERVAL_FOR_MONITORING_SERVICE = 2 * 60 * 1000;

    public static final String LIST = "badDataList";

    public static final String IS_RIDE = "isRideRequest";

    /**
     * Camera codes 5 to 8 do not overlap the upload codes 1 to 4 below; unlike those, these four
     * are non-final.
     */
    public static int CAMERA_ADH = 5;
    public static int CAMERA_DRLL = 6;
    public static int CAMERA_RC = 7;
    public static int CAMERA_AD = 8;

    /**
     * 600 * 1000 evaluates to 600000, five times TIME_INTERVAL_FOR_MONITORING_SERVICE.
     */
    public static final int UPDATE_INTERVAL_FOR_MONITORING_SERVICE = 600 * 1000;

    public static final int UPLOAD_DRLL = 1;
    public static final int UPLOAD_ADH = 2;
    public static final int UPLOAD_RC = 3;
    public static final int UPLOAD_AD = 4;

    public static final String VERIFICATION_DEATILS = "verification_details";
    public static final String VERIFICATION_STATUS = "verificationStatus";
    public static final String VERIFICATION_TITLE = "verification_title";

    /**
     * These four document labels use snake_case text, unlike the camelCase keys elsewhere in this
     * class.
     */
    public static final String UPLOAD_AADHAR = "aadhar_card";
    public static final String UPLOAD_DL = "driving_licence";
    public static final String UPLOAD_ACCOUNT_DETAILS = "account_details";
    public static final String UPLOAD_REGISTRATION_CERTIFICATE = "registration_certificate";

    public static final String UPDATE_CANCELLED = "updateCancelled";
    public static final String IS_UPDATING = "isUpdating";
    public static final int RESEND_OTP_TIMER = 30000;

    /**
     * These period names are public and non-final, so any code can change them.
     */
    public static String daily = "daily";
    public static String monthly = "monthly";
    public static String weekly = "weekly";
    public static String tenDays = "ten_days";

    /**
     * SessionManager stores the roster list as JSON under this key.
     */
    public static final String ROSTER_TIME_ARRAY = "rosterArray";

    public static final String ENGLISH = "english";
    public static final String HINDI = "hindi";

    /**
     * SessionManager stores the chosen language under this key, falling back to ENGLISH when
     * unset, and the content name under LANGUAGE_CONTENT, falling back to "english.txt".
     */
    public static final String LANGUAGE_SELECTED = "languageSelected";
    public static final String LANGUAGE_CONTENT = "languageContent";

    public static final String ROSTER_TIME_CHANGED = "rosterTimeChanged";

    /**
     * Same text as SessionManager.FCM_ID, so both name one preference key.
     */
    public static final String FCM_ID = "fcm_id";
}
