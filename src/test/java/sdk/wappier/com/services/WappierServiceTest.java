/*
 * Starts WappierService directly and checks that it flushes the stored first-run and action rows
 * to the stub server, empties the table and stops itself.
 */
package sdk.wappier.com.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import sdk.wappier.com.SdkTestCase;
import sdk.wappier.com.Wappier;

public class WappierServiceTest extends SdkTestCase {

    @Test
    public void startCommandFlushesStoredEventsAndStops() throws Exception {
        startInstalledSession();
        wappier.trackAction("level_up");

        WappierService service = Robolectric.buildService(WappierService.class)
                .create().startCommand(0, 1).get();
        // The flush runs on its own thread, so the test waits for it before counting the two
        // accepted events.
        awaitFlushes(1);

        assertEquals(2, server.accepted.size());
        assertTrue(Wappier.mDatabaseLayer.getDatabaseEvents().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
