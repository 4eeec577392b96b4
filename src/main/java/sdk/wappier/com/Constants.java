/*
 * Holds the SDK's shared constants: the events endpoint taken from Env, the log tag, the platform
 * name, the category names stored with each event row, and numeric status codes for API responses.
 */
package sdk.wappier.com;

public class Constants {

	public static final String WAPPIER_REST_API_URL = Env.WAPPIER_REST_API_URL;
	public static final String LOG_TAG = "wappier SDK";
	public static final String PLATFORM = "android";
	public static final int FLUSH_AT = 50;
	/**
	 * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
	 */
	public static final int RESEND_AFTER = 1000 * 60 * 60;
	public static final String NULL_VERSION = "0.0.0";

	/**
	 * These strings are written to the category column of each stored event, one per kind of
	 * event.
	 */
	public static final String FIRST_RUN = "FIRST_RUN";
	public static final String TIME_SPENT = "TIME_SPENT";
	public static final String PURCHASE = "PURCHASE";
	public static final String INAPP_ACTION = "INAPP_ACTION";

	// API responses statuses
	public static final int OK = 200;
	public static final int VALIDATION_ERROR = 901;
	public static final int NO_ACTION_DEFINED_FOR_ACTION = 902;
	public static final int NO_ACTION_DEFINED_FOR_TYPE = 903;
	public static final int USER_NOTFOUND = 904;
	public static final int APP_NOTFOUND = 905;
	public static final int INTERNAL_SERVER_ERROR = 906;
	public static final int APP_INSTALLED_BEFORE = 907;
	public static final int UNAUTHORIZED_ACTION = 908;
	public static final int INVALID_IMAGE_FORMAT = 909;
	public static final int EVENT_TYPE = 910;
}
