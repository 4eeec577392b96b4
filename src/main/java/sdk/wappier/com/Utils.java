/*
 * Static helpers that ask the platform whether a network is up and which versionName the running
 * app has; both take a Context and keep no state.
 */
package sdk.wappier.com;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, so the method answers false instead of
		// dereferencing it.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The app's versionName, or Constants.NULL_VERSION when it can't be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return version == null ? Constants.NULL_VERSION : version;
		} catch (PackageManager.NameNotFoundException e) {
			return Constants.NULL_VERSION;
		}
	}
}
