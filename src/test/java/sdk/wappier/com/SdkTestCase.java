package sdk.wappier.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.wappier.com.database.DatabaseHelper;
import sdk.wappier.com.database.DatabaseLayer;
import sdk.wappier.com.database.Event;

/**
 * Each test gets a new Application, so the database helper made for the last one is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected Context context;
    protected Wappier wappier = Wappier.getInstance();

    @Before
    public void newDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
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

    protected void advanceClock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
