package sdk.wappier.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sdk.wappier.com.SessionHandler;
import sdk.wappier.com.Utils;
import sdk.wappier.com.Wappier;
import sdk.wappier.com.services.WappierService;

/**
 * Detects connectivity changes e.g the client switched from wi-fi to mobile connection
 * and starts the WappierService when the device has just come online.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // start session
        Wappier.getInstance().startSession(context);

        // detect if device is online
        SessionHandler sessionHandler = Wappier.sSessionHandler;
        // Holds the connection state saved by the previous broadcast; false when nothing has been
        // saved yet.
        boolean isOnline = sessionHandler.getBooleanPreference("is online", false);

        boolean isConnected = Utils.isConnected(context);
        // Starts the service only on the change from offline to online, so repeated broadcasts
        // while connected do nothing.
        if (isConnected && !isOnline) {
            context.startService(new Intent(context, WappierService.class));
        }
        // Saved after the check, so the next broadcast compares against this one.
        sessionHandler.saveBooleanPreference("is online", isConnected);

    }

}
