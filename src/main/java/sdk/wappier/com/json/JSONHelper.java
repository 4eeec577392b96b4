/*
 * Builds the JSON object for one stored event. It combines the event's own fields under short keys
 * with device, build, location and app details read from the SDK's static state at call time.
 * FlushLayer calls it once per event and collects the results into a batch array.
 */
package sdk.wappier.com.json;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.wappier.com.Constants;
import sdk.wappier.com.Env;
import sdk.wappier.com.Wappier;
import sdk.wappier.com.database.Event;

public class JSONHelper {


    public static JSONObject createEventJSONObject(Event event) {
        JSONObject eventObject = new JSONObject();

        try {

            eventObject.put("t", event.getCategory());

            eventObject.put("ac", event.getAction());
            eventObject.put("tm", event.getTime());

            // Revenue is sent as a number when present; putting null removes the rv key, so an
            // empty revenue leaves rv out of the object.
            if (!TextUtils.isEmpty(event.getRevenue())) {
                eventObject.put("rv", Double.valueOf(event.getRevenue()));
            } else {
                eventObject.put("rv", null);
            }
            eventObject.put("cc", event.getCurrencyCode());
            eventObject.put("dt", event.getDownloadTime());
            eventObject.put("ft", event.getFirstRunTime());

            eventObject.put("u", event.getUuid());
            eventObject.put("ap", event.getPackageName());
            eventObject.put("ts", event.getCreatedAt());
            // The row id goes out as id and comes back as clientId in the server's per-event
            // results, which is how FlushLayer matches rows for deletion.
            eventObject.put("id", event.getId());
            eventObject.put("platform", Constants.PLATFORM);

            eventObject.put("sdk_version", Env.VERSION);
            eventObject.put("app_version", Wappier.sAppVersion);

            JSONObject locationJSONObject = new JSONObject();

            // The coordinates are sent as strings, not as numbers.
            locationJSONObject.put("longitude", String.valueOf(Wappier.sLongitude));
            locationJSONObject.put("latitude", String.valueOf(Wappier.sLatitude));

            eventObject.put("location", locationJSONObject);

            JSONObject buildJSONObject = new JSONObject();

            buildJSONObject.put("brand", Build.BRAND);
            buildJSONObject.put("model", Build.MODEL);
            buildJSONObject.put("osVersion", Build.VERSION.RELEASE);
            buildJSONObject.put("carrier", Wappier.sCarrier);
            buildJSONObject.put("lang", Wappier.sLanguage);
            buildJSONObject.put("country", Wappier.sCountryCode);

            eventObject.put("build", buildJSONObject);

            eventObject.put("macAddress", Wappier.sMACAddress);
            eventObject.put("deviceId", Wappier.sDeviceId);
            eventObject.put("androidId", Wappier.sAndroidId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventObject;
    }

}
