package sdk.wappier.com;

import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's state in its private shared preferences.
 */
public class SessionHandler {

	private final SharedPreferences mPreferences;

	public SessionHandler(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	public boolean getBooleanPreference(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public void saveBooleanPreference(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns 0 when nothing is stored under the key.
	 */
	public long getLongPreference(String key) {
		return mPreferences.getLong(key, 0);
	}

	public void saveLongPreference(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public String getStringPreference(String key) {
		return mPreferences.getString(key, null);
	}

	public void saveStringPreference(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
}
