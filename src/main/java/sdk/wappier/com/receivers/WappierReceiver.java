/*
 * Handles the install referrer broadcast: it reads the referrer string, picks out its utm_campaign
 * and utm_content values, then starts a session and records a first-run event stamped with the
 * current time.
 */
package sdk.wappier.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import sdk.wappier.com.Wappier;
import sdk.wappier.com.logs.Logger;

/**
 * This class is only for extraction referrer information from the intent upon application first launch.
 */
public class WappierReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses Log directly, so this line is written even when Logger is disabled.
        Log.d(Logger.TAG, "App is first launched");

        // bail out if the extras cannot be unparcelled
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // containsKey forces the extras to be unparcelled, so a bundle that cannot be read
                // throws here and the receiver returns without doing anything.
                extras.containsKey(null);
            }
        } catch (Exception ignore) {
            return;
        }

        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String referrer = intent.getStringExtra("referrer");
            String utmCampaign = null, utmContent = null;

            // For example utm_campaign=spring&utm_content=banner yields spring and banner; values
            // are not URL-decoded, absent keys stay null and a repeated key keeps its last value.
            String[] queryParameters = referrer.split("&");
            for (String p : queryParameters) {

                if (p.startsWith("utm_campaign=")) {
                    utmCampaign = p.substring("utm_campaign=".length());
                } else if (p.startsWith("utm_content=")) {
                    utmContent = p.substring("utm_content=".length());
                }

            }

            Log.d(Logger.TAG, "utmCampaign: " + utmCampaign);
            Log.d(Logger.TAG, "utmContent: " + utmContent);

            Wappier.getInstance().startSession(context);
            Wappier.getInstance().trackFirstRun(utmCampaign, utmContent, String.valueOf(System.currentTimeMillis()));
        }
    }
}
