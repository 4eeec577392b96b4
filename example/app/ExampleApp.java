package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import sdk.wappier.com.SdkTestCase;
import sdk.wappier.com.Wappier;
import sdk.wappier.com.database.Event;

/**
 * What an app that embeds the SDK does, run under Robolectric against the events server in
 * stubs/: mvn -B test -Dtest=ExampleApp. It asserts nothing and isn't part of the test suite.
 */
public class ExampleApp extends SdkTestCase {

    @Test
    public void run() throws Exception {
        System.out.println("app: installed through the mother app, Android sends the install referrer");
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
                "utm_campaign=apprize&utm_content=" + (System.currentTimeMillis() - 60000)));
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("app: started, in the foreground for 20 s, then paused");
        wappier.startSession(context);
        wappier.onResume();
        advanceClock(20000);
        wappier.onPause();
        awaitFlushes(1);

        System.out.println("app: an in-app action, a purchase, and a purchase with no currency code (refused)");
        wappier.trackAction("level_up");
        wappier.trackPurchase(4.99, "EUR");
        wappier.trackPurchase(1.99, "");
        wappier.flush();
        awaitFlushes(2);

        System.out.println("app: rows left on the device: " + Wappier.mDatabaseLayer.getDatabaseEvents().size());
        for (Event event : Wappier.mDatabaseLayer.getDatabaseEvents()) {
            System.out.println("  " + event.getCategory() + " #" + event.getId());
        }
    }
}
