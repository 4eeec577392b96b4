/*
 * Broadcasts connectivity changes and checks that going online starts WappierService once and
 * records "is online" in PREFS_PRIVATE, while staying online starts nothing more and going offline
 * clears the flag.
 */
package sdk.wappier.com.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;

import sdk.wappier.com.SdkTestCase;
import sdk.wappier.com.services.WappierService;

public class ConnectivityChangeReceiverTest extends SdkTestCase {

    /**
     * Idling the main looper delivers the broadcast before the test inspects its effects.
     */
    private void connectivityChanges() {
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean isOnline() {
        return context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE)
                .getBoolean("is online", false);
    }

    @Test
    public void comingOnlineStartsTheFlushServiceOnce() {
        Application app = (Application) context;
        connectivityChanges();
        assertEquals(WappierService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(isOnline());

        // The flag is already true, so this change is not a transition and starts no service.
        connectivityChanges();
        assertNull("still online: no second start", shadowOf(app).getNextStartedService());

        // Removing the active network makes the next change an offline one.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        connectivityChanges();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(isOnline());
    }
}
