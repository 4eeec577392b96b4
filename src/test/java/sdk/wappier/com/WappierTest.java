/*
 * Drives the Wappier entry points under Robolectric and checks what they leave in the private
 * preferences and in the events table: the stored UUID, the first-run gate, which track calls
 * store a row, and how paused time adds up. Tests read the flags through their own SessionHandler
 * over PREFS_PRIVATE and read rows back by category through SdkTestCase.rows.
 */
package sdk.wappier.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import sdk.wappier.com.logs.Logger;

public class WappierTest extends SdkTestCase {

    /**
     * A new handler over the same PREFS_PRIVATE file, so the test reads what the SDK committed
     * without going through Wappier.
     */
    private SessionHandler prefs() {
        return new SessionHandler(context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE));
    }

    @Test
    public void startSessionReadsTheManifestAndKeepsOneUuid() {
        // Clearing the static layers first shows that startSession builds them itself rather than
        // relying on an earlier test.
        Wappier.mDatabaseLayer = null;
        Wappier.mFlushLayer = null;
        wappier.startSession(context);
        String uuid = prefs().getStringPreference("uuid");
        assertNotNull(uuid);
        assertEquals(uuid, Wappier.mUUID);
        assertTrue("wappier_debug is true in the manifest", Logger.isLogging());
        assertEquals("sdk.wappier.com", wappier.mPackageName);
        assertNotNull(Wappier.mDatabaseLayer);
        assertNotNull(Wappier.mFlushLayer);

        // A second start must reuse the stored uuid rather than make a new one.
        wappier.startSession(context);
        assertEquals(uuid, Wappier.mUUID);
    }

    @Test
    public void startSessionWithoutMetaDataGoesOnWithLoggingOff() {
        // Removing the manifest meta-data shows that startSession tolerates its absence and leaves
        // logging off.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = null;
        wappier.startSession(context);
        assertFalse(Logger.isLogging());
        assertNotNull(prefs().getStringPreference("uuid"));
    }

    @Test
    public void firstRunIsStoredOncePerInstall() {
        wappier.startSession(context);
        wappier.trackFirstRun("apprize", "1000", "2000");
        // Only the first call is stored, so the row keeps 1000 and 2000.
        wappier.trackFirstRun("apprize", "3000", "4000");

        assertEquals(1, rows(Constants.FIRST_RUN).size());
        assertEquals("1000", rows(Constants.FIRST_RUN).get(0).getDownloadTime());
        assertEquals("2000", rows(Constants.FIRST_RUN).get(0).getFirstRunTime());
        assertTrue(prefs().getBooleanPreference("has wizzo referrer", false));
    }

    @Test
    public void otherReferrersStoreNothingAndClearTheFlag() {
        wappier.startSession(context);
        // Empty timestamps still set the flag for the apprize referrer; the later calls with
        // another referrer and with null clear it, and after that trackAction stores nothing.
        wappier.trackFirstRun("apprize", "", "");
        assertTrue(prefs().getBooleanPreference("has wizzo referrer", false));
        wappier.trackFirstRun("utm_campaign=organic", "1000", "2000");
        wappier.trackFirstRun(null, "1000", "2000");
        wappier.trackAction("level_up");

        assertFalse(prefs().getBooleanPreference("has wizzo referrer", true));
        assertTrue(Wappier.mDatabaseLayer.getDatabaseEvents().isEmpty());
    }

    @Test
    public void timeSpentIsStored() {
        startInstalledSession();
        wappier.trackTime(20000);
        assertEquals("20000", rows(Constants.TIME_SPENT).get(0).getTime());
    }

    @Test
    public void actionIsStoredAndAnEmptyOneIsNot() {
        startInstalledSession();
        wappier.trackAction("level_up");
        wappier.trackAction("");
        assertEquals(1, rows(Constants.INAPP_ACTION).size());
        assertEquals("level_up", rows(Constants.INAPP_ACTION).get(0).getAction());
    }

    @Test
    public void purchaseIsStored() {
        startInstalledSession();
        wappier.trackPurchase(4.99, "EUR");
        assertEquals("4.99", rows(Constants.PURCHASE).get(0).getRevenue());
        assertEquals("EUR", rows(Constants.PURCHASE).get(0).getCurrencyCode());
    }

    @Test
    public void purchasesWithoutPositiveRevenueOrValidCurrencyAreRefused() {
        startInstalledSession();
        // Zero revenue, negative revenue, an empty code and a code ISO 4217 doesn't know each fail
        // a check.
        wappier.trackPurchase(0, "EUR");
        wappier.trackPurchase(-4.99, "EUR");
        wappier.trackPurchase(4.99, "");
        wappier.trackPurchase(4.99, "XYZ");
        assertEquals(0, rows(Constants.PURCHASE).size());
    }

    @Test
    public void pausesAddUpAndAreTrackedPastFifteenSeconds() {
        startInstalledSession();
        // offline, so the flush on each pause sends nothing
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // 10000 ms is under fifteen seconds, so no row is stored yet; the next 8000 ms brings the
        // total to 18000, which is stored, and the third 10000 ms starts a new total below the
        // limit.
        wappier.onResume();
        advanceClock(10000);
        wappier.onPause();
        assertEquals(0, rows(Constants.TIME_SPENT).size());

        wappier.onResume();
        advanceClock(8000);
        wappier.onPause();
        assertEquals("18000", rows(Constants.TIME_SPENT).get(0).getTime());

        wappier.onResume();
        advanceClock(10000);
        wappier.onPause();
        assertEquals("the total starts again after it is tracked", 1, rows(Constants.TIME_SPENT).size());
    }

    @Test
    public void unregisteredDeviceStoresOnlyAfterTheResendPeriod() {
        startInstalledSession();
        // Marks the device unregistered with a 60000 ms resend period starting now, then restarts
        // the session to pick these values up.
        prefs().saveBooleanPreference("is device registered", false);
        prefs().saveLongPreference("resend after period", 60000);
        prefs().saveLongPreference("sent timestamp", ShadowSystem.currentTimeMillis());
        wappier.startSession(context);

        wappier.trackAction("level_up");
        assertEquals(0, rows(Constants.INAPP_ACTION).size());
        // 61000 ms moves past the 60000 ms period, so the second action is stored.
        advanceClock(61000);
        wappier.trackAction("level_up");
        assertEquals(1, rows(Constants.INAPP_ACTION).size());
    }
}
