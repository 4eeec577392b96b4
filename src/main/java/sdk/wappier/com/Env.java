/*
 * Build-specific events endpoint and SDK version string, both logged when a session starts.
 */
package sdk.wappier.com;

public class Env {

	public static final String WAPPIER_REST_API_URL = "https://live.sdk-vendor.example/sdk/events";
	public static final String VERSION = "1.1.1";
}
