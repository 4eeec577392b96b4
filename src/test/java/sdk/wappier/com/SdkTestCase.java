package sdk.wappier.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import eventsserver.EventsServer;

import sdk.wappier.com.database.DatabaseHelper;
import sdk.wappier.com.database.DatabaseLayer;
import sdk.wappier.com.database.Event;
import sdk.wappier.com.logs.Logger;

/**
 * Each test gets a new Application, so the database helper made for the last one is dropped, and
 * an events server of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected Context context;
    protected Wappier wappier = Wappier.getInstance();

    protected EventsServer server;

    @Before
    public void newDatabaseAndServer() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        // the SDK's System.currentTimeMillis() follows this clock (robolectric.properties)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = EventsServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A session of an app installed through the mother app: its first run is stored. */
    protected void startInstalledSession() {
        wappier.startSession(context);
        wappier.trackFirstRun("apprize", "1000", "2000");
    }

    protected List<Event> rows(String category) {
        DatabaseLayer databaseLayer = new DatabaseLayer();
        databaseLayer.init(context);
        return databaseLayer.getDatabaseEvents().stream()
                .filter(e -> e.getCategory().equals(category)).collect(Collectors.toList());
    }

    /** Waits until this many flushes, which run on threads of their own, have ended. */
    protected void awaitFlushes(int flushes) throws InterruptedException {
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag(Logger.TAG).stream()
                .filter(log -> log.msg.equals("******* Flushed events *******")).count() < flushes; i++) {
            Thread.sleep(10);
        }
    }

    protected void advanceClock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
