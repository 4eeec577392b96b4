/*
 * Records analytics events into a local database through a process-wide singleton and sends them
 * out through the flush layer. startSession must run first: it stores the Context, restores flags
 * and the device UUID from private preferences, gathers device details into static fields, and
 * builds the database and flush layers. Each track method then checks three gates in order:
 * context set, referrer flag set, device registered. When the device is not registered, an event
 * is saved only once the stored resend period has passed since the last send. onResume and onPause
 * measure foreground time, save it through trackTime, then flush.
 */
package sdk.wappier.com;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import sdk.wappier.com.database.DatabaseLayer;
import sdk.wappier.com.flush.FlushLayer;
import sdk.wappier.com.flush.IFlushLayer;
import sdk.wappier.com.logs.Logger;
import sdk.wappier.com.utils.WappierHelper;

public class Wappier implements IFlushLayer.FlushCallback {

	/**
	 * Minimum accumulated foreground time, 15,000 ms, before onPause records a time-spent event.
	 */
	public static final int MIN_TIME = 15 * 1000;
	
	public String mPackageName;
	public static String mUUID;
	public static Context sContext;
	public static String sCarrier;
	public static double sLongitude;
	public static double sLatitude;
	public static String sLanguage;
	public static String sCountryCode;
	public static String sAndroidId;
	public static String sDeviceId;
	public static String sAppVersion;
	public static String sMACAddress;
	/**
	 * Starts true but is overwritten in initialize from the "is device registered" preference,
	 * which also defaults to true.
	 */
	public static boolean sDeviceRegistered = true;
	public static boolean sHasWappierReferrer = false;
	
	public static DatabaseLayer mDatabaseLayer;
	public static FlushLayer mFlushLayer;
	public static SessionHandler sSessionHandler;
	
	/**
	 * Created lazily by getInstance; the protected constructor keeps other classes outside the
	 * package and subclasses from making more.
	 */
	private static Wappier instance = null;
	/**
	 * Both are static, so the timing survives across getInstance calls; initialize resets them
	 * when a session starts.
	 */
	private static long onResumeTime;
	private static long accumulatedTime;
	

	protected Wappier() {
	}

	public static Wappier getInstance() {
		if (instance == null) {
			instance = new Wappier();
		}
		return instance;
	}

	public void startSession(final Context context) {
		Logger.i(String.format("Environment: %s  -- Version %s",
				Env.WAPPIER_REST_API_URL, Env.VERSION));
		Logger.i("Starting session...");
		initialize(context);
	}
	
	/**
	 * Needs startSession to have run, because it uses sSessionHandler directly. The referrer flag
	 * is persisted so that initialize restores it on later launches.
	 */
	public void trackFirstRun(final String referrer, final String downloadTimeStamp, final String firstRunTimeStamp) {
		if (referrer != null && referrer.contains("apprize")) {
			// needed for checking if we should save actions and track
			sSessionHandler.saveBooleanPreference("has wizzo referrer", true);
			sHasWappierReferrer = true;
			if (!TextUtils.isEmpty(downloadTimeStamp) && !TextUtils.isEmpty(firstRunTimeStamp)) {
				// The flag defaults to true and is cleared before the event is saved, so a
				// first-run event is stored at most once while preferences are kept.
				boolean isFirstLaunched = sSessionHandler.getBooleanPreference("is first launched", true);
				if (isFirstLaunched) {
					Logger.i("Tracking first run");
					Logger.i("Download TimeStamp: " + downloadTimeStamp);
					Logger.i("First run Timestamp: " + firstRunTimeStamp);
					// mark as first run for future app opens
					sSessionHandler.saveBooleanPreference("is first launched", false);
					// persist first run event
					mDatabaseLayer.saveFirstRunEvent(downloadTimeStamp, firstRunTimeStamp);
				}
			}
		} else {
			Logger.i("Referrer doesn't contain apprize String. No events will be saved");
			sSessionHandler.saveBooleanPreference("has wizzo referrer", false);
			sHasWappierReferrer = false;
		}
	}

	/**
	 * The time is stored as a decimal string, for example 20000 becomes "20000".
	 */
	public void trackTime(final long time) {
		Logger.i("******* Tracking time *******");
		if (sContext == null) {
			Logger.i("Context is null");
			return;
		}
		
		if(!sHasWappierReferrer) {
			Logger.i("App is not installed using mother app");
			return;
		}
		
		// While unregistered, the event is saved only if timeElapsed is true; otherwise it is
		// dropped, not queued.
		if (!sDeviceRegistered) {
			Logger.i("Device is not registered");
			if (timeElapsed()) {
				Logger.i("Tracking time");
				Logger.i("Tracked time: " + String.valueOf(time));
				mDatabaseLayer.saveTrackTimeEvent(String.valueOf(time));
			}
			return;
		}
		// persist time spent event
		Logger.i("Tracked time: " + String.valueOf(time));
		mDatabaseLayer.saveTrackTimeEvent(String.valueOf(time));
	}
	
	/**
	 * Uses the same gates as trackTime; an empty or null action is logged and not saved in either
	 * branch.
	 */
	public void trackAction(final String action) {
		Logger.i("******* Tracking inapp action *******");
		if (sContext == null) {
			Logger.i("Context is null");
			return;
		}
		
		if(!sHasWappierReferrer) {
			Logger.i("App is not installed using mother app");
			return;
		}
		
		if (!sDeviceRegistered) {
			Logger.i("Device is not registered");
			if (timeElapsed()) {
				if (!TextUtils.isEmpty(action)) {
					mDatabaseLayer.saveInAppActionEvent(action);
				} else {
					Logger.i("Action is empty");
				}
			}
			return;
		}
		
		if (!TextUtils.isEmpty(action)) {
			mDatabaseLayer.saveInAppActionEvent(action);
		} else {
			Logger.i("Action is empty");
		}
	}
	
	/**
	 * Validation happens after the context and referrer gates, so invalid input is not reported
	 * when those gates fail.
	 */
	public void trackPurchase(final double revenue, final String currencyCode) {
		Logger.i("******* Tracking purchase action *******");
		if (sContext == null) {
			Logger.i("Context is null");
			return;
		}
		
		if(!sHasWappierReferrer) {
			Logger.i("App is not installed using mother app");
			return;
		}
		
		// This rejects zero or negative revenue or an empty currency code before the currency code
		// is checked for validity. Both messages can be logged together.
		if (revenue <= 0 || TextUtils.isEmpty(currencyCode)) {
			if (revenue <= 0) {
				Logger.i("Revenue should be a positive int value.");
			}
			
			if (TextUtils.isEmpty(currencyCode)) {
				Logger.i("Currency code is empty.");
			}
			
			return;
		}
		
		if (!WappierHelper.isCurrencyCode(currencyCode)) {
			Logger.i("Currency code is not valid.");
			return;
		}
		
		// Same rule as the other track methods: an unregistered device saves the purchase only
		// after the resend period.
		if (!sDeviceRegistered) {
			Logger.i("Device is not registered");
			if (timeElapsed()) {
				mDatabaseLayer.savePurchaseEvent(revenue, currencyCode);
			}
			return;
		}
		
		mDatabaseLayer.savePurchaseEvent(revenue, currencyCode);
	}
	
	/**
	 * Example: resume at 1,000 and pause at 21,000 add 20,000 ms, which exceeds 15,000, so
	 * trackTime(20000) runs and the total resets. A 10,000 ms stint is kept and added to the next
	 * one instead.
	 */
	public void onPause() {
		final long onPauseTime = System.currentTimeMillis();
		Logger.i("onPause: " + String.valueOf(onPauseTime));
		accumulatedTime += onPauseTime - onResumeTime;

		if (accumulatedTime > MIN_TIME) {
			trackTime(accumulatedTime);
			// The total is reset even when trackTime's gates keep it from being saved.
			accumulatedTime = 0;
		} else {
			Logger.i("Tracked time: " + String.valueOf(accumulatedTime));
			Logger.i("Tracked time is less than 15 seconds so isn't written to database");
		}

		// A flush is attempted on every pause, whether or not time was recorded.
		flush();
	}

	public void onResume() {
		onResumeTime = System.currentTimeMillis();
		Logger.i("onResume: " + String.valueOf(onResumeTime));
	}

	/**
	 * Sending also requires connectivity. Flush results arrive through onCompletedFlush, since
	 * this object is passed as the callback.
	 */
	public void flush() {
		Logger.i("******* Flush events *******");
		if (sContext == null) {
			Logger.i("Context is null");
			return;
		}
		
		if(!sHasWappierReferrer) {
			Logger.i("App is not installed using mother app");
			return;
		}
		
		if (!sDeviceRegistered) {
			Logger.i("Device is not registered");
			if (timeElapsed() && Utils.isConnected(sContext)) {
				mFlushLayer.flush(this);
			}
			return;
		}
		if (Utils.isConnected(sContext)) {
			mFlushLayer.flush(this);
		}
	}

	/**
	 * A null context returns early and leaves every field unset; the track and flush methods then
	 * stop at their context check.
	 */
	private void initialize(final Context context) {
		if (context == null) {
			Logger.i("Application context is null");
			return;
		}
		sContext = context;
		sSessionHandler = new SessionHandler(sContext.getSharedPreferences(
				"PREFS_PRIVATE", Context.MODE_PRIVATE));
		// Seeding the resume time here means the first onPause measures from session start even if
		// onResume was never called.
		onResumeTime = System.currentTimeMillis();
		accumulatedTime = 0;
		Logger.setLog(getMetaDataBoolean("wappier_debug"));
		sDeviceRegistered = sSessionHandler.getBooleanPreference("is device registered", true);		
		sHasWappierReferrer = sSessionHandler.getBooleanPreference("has wizzo referrer", false);
		String uuid = sSessionHandler.getStringPreference("uuid");
		// A UUID is generated only when none is stored and is saved immediately, so later sessions
		// reuse the same value.
		if (uuid == null) {
			uuid = new DeviceUuidFactory(context).getDeviceUuid().toString();
			mUUID = uuid;
			sSessionHandler.saveStringPreference("uuid", uuid);
		} else {
			mUUID = uuid;
		}
		mPackageName = context.getPackageName();
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);				
		// Coordinates fall back to 0 when no last known network location exists.
		sLongitude = location == null ? 0 : location.getLongitude();
		sLatitude = location == null ? 0 : location.getLatitude();
		
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		sCarrier = telephonyManager.getNetworkOperatorName();
		sLanguage = Locale.getDefault().getLanguage();
		sCountryCode = Locale.getDefault().getCountry();
		sAndroidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		sDeviceId = telephonyManager.getDeviceId();
		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		sMACAddress = manager.getConnectionInfo().getMacAddress();
		sAppVersion = Utils.getAppVersion(context);
		
		// The layers are built last, after every device field has been filled in.
		mDatabaseLayer = new DatabaseLayer();
		mDatabaseLayer.init(context);
		
		mFlushLayer = new FlushLayer();
		mFlushLayer.init(context);
	}

	/**
	 * Falls back to the integer form when there is no string value. An absent key therefore gives
	 * "0", and missing meta-data, caught as a NullPointerException, gives null.
	 */
	private String getMetaDataString(String key) {
		String value = null;
		try {
			ApplicationInfo appInfo = sContext.getPackageManager()
					.getApplicationInfo(sContext.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;

			value = bundle.getString(key);
			if (value == null) {
				value = String.valueOf(bundle.getInt(key));
			}

		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
		} catch (NullPointerException e) {
			Logger.e("Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		return value;
	}

	/**
	 * Returns false when the key is absent, the app declares no meta-data or the package lookup
	 * fails.
	 */
	private boolean getMetaDataBoolean(String key) {
		ApplicationInfo applicationInfo;
		boolean value = false;
		try {
			applicationInfo = sContext.getPackageManager().getApplicationInfo(
					sContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			value = bundle != null && bundle.getBoolean(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Invoked by the flush layer when a flush passed from flush() finishes; here it only logs.
	 */
	@Override
	public void onCompletedFlush() {
		Logger.i("******* Flushed events *******");
	}

	/**
	 * Example: a resend period of 3,600,000, last sent at 1,000,000 and now 4,700,000 give an
	 * elapsed time of 3,700,000, so the result is true. It needs sSessionHandler, so initialize
	 * must have run.
	 */
	public boolean timeElapsed() {
		long resendAfter = sSessionHandler
				.getLongPreference("resend after period");
		Logger.i("Resend after: " + resendAfter);
		long lastSentMillis = sSessionHandler
				.getLongPreference("sent timestamp");
		Logger.i("Last sent millis: " + lastSentMillis);
		long currentMillis = System.currentTimeMillis();
		Logger.i("Current millis: " + currentMillis);
		long elapsedTime = currentMillis - lastSentMillis;
		Logger.i("Ellapsed time is: " + String.valueOf(elapsedTime));
		return elapsedTime > resendAfter;
	}

}
