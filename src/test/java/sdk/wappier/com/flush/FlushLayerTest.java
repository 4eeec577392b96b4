/*
 * Runs flushes against the stub events server and checks what it received and accepted and which
 * rows stay on the device: answered rows are deleted, batches hold at most fifty events, a
 * USER_NOTFOUND answer holds back sending until the resend period ends, and a failed or empty
 * answer keeps the rows. Flushes run on threads of their own, so each test waits with awaitFlushes
 * before asserting.
 */
package sdk.wappier.com.flush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

import sdk.wappier.com.Constants;
import sdk.wappier.com.SdkTestCase;
import sdk.wappier.com.Wappier;

public class FlushLayerTest extends SdkTestCase {

    /**
     * Maps each accepted event to its "t" field, the category the server reads.
     */
    private List<String> acceptedCategories() {
        return server.accepted.stream().map(e -> e.optString("t")).collect(Collectors.toList());
    }

    @Test
    public void flushSendsStoredEventsAndDeletesTheAnsweredRows() throws Exception {
        startInstalledSession();
        wappier.trackAction("level_up");
        wappier.trackPurchase(4.99, "EUR");
        wappier.flush();
        awaitFlushes(1);

        assertEquals(1, server.received.size());
        // The first run stored by startInstalledSession goes out first, so the three events arrive
        // in row order.
        assertEquals(List.of(Constants.FIRST_RUN, Constants.INAPP_ACTION, Constants.PURCHASE),
                acceptedCategories());
        JSONObject purchase = server.accepted.get(2);
        assertEquals(4.99, purchase.getDouble("rv"), 0);
        assertEquals(Wappier.mUUID, purchase.getString("u"));
        assertEquals("sdk.wappier.com", purchase.getString("ap"));
        assertTrue(Wappier.mDatabaseLayer.getDatabaseEvents().isEmpty());
    }

    @Test
    public void moreThanFiftyRowsGoInSeveralBatches() throws Exception {
        startInstalledSession();
        // 120 actions plus the stored first run make 121 rows, split into batches of 50, 50 and
        // 21.
        for (int i = 0; i < 120; i++) {
            wappier.trackAction("level_" + i);
        }
        wappier.flush();
        awaitFlushes(1);

        assertEquals(List.of(50, 50, 21), server.received.stream().map(a -> a.length())
                .collect(Collectors.toList()));
        assertEquals(121, server.accepted.size());
        assertTrue(Wappier.mDatabaseLayer.getDatabaseEvents().isEmpty());
    }

    @Test
    public void unknownDeviceWaitsForTheResendPeriodAndIsRegisteredAgainBySuccess() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
        wappier.startSession(context);
        // Without a first-run row the server answers USER_NOTFOUND; the first batch of 50 gets
        // those answers and the flush stops, leaving 10 of the 60 rows.
        wappier.trackFirstRun("apprize", "", "");  // no first run stored, so the server doesn't know the user
        for (int i = 0; i < 60; i++) {
            wappier.trackAction("level_" + i);
        }
        wappier.flush();
        awaitFlushes(1);

        assertEquals("904 ends the flush after its batch", 1, server.received.size());
        assertEquals(10, Wappier.mDatabaseLayer.getDatabaseEvents().size());
        assertFalse(prefs.getBoolean("is device registered", true));
        assertEquals(Constants.RESEND_AFTER, prefs.getLong("resend after period", 0));
        assertTrue(prefs.getLong("sent timestamp", 0) > 0);

        // Called within RESEND_AFTER of the sent timestamp, this flush makes no request, so there
        // is nothing to wait for.
        wappier.flush();
        assertEquals("nothing is sent within the resend period", 1, server.received.size());

        // Once the period has passed, a stored first run is sent and accepted, and that success
        // sets both the registered preference and Wappier.sDeviceRegistered again.
        advanceClock(Constants.RESEND_AFTER + 1);
        wappier.trackFirstRun("apprize", "1000", "2000");
        wappier.flush();
        awaitFlushes(2);

        assertEquals(List.of(Constants.FIRST_RUN), acceptedCategories());
        assertTrue(prefs.getBoolean("is device registered", false));
        assertTrue(Wappier.sDeviceRegistered);
    }

    @Test
    public void rowsStayWhenNoServerAnswers() throws Exception {
        startInstalledSession();
        // With the server stopped the connection fails, NetworkLayer returns code 0, and the
        // first-run row stays.
        server.stop();
        wappier.flush();
        awaitFlushes(1);
        assertEquals(1, Wappier.mDatabaseLayer.getDatabaseEvents().size());
    }

    @Test
    public void emptyAnswerEndsTheFlushAndKeepsTheRows() throws Exception {
        startInstalledSession();
        server.stop();
        AtomicInteger requests = new AtomicInteger();
        // Binds the port the environment file names, so the flush reaches this handler, which
        // answers 200 with no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 18234), 0);
        empty.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            wappier.flush();
            awaitFlushes(1);
            assertEquals("the batch is sent once", 1, requests.get());
            assertEquals(1, Wappier.mDatabaseLayer.getDatabaseEvents().size());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void everyPauseFlushes() throws Exception {
        startInstalledSession();
        wappier.onResume();
        wappier.onPause();
        awaitFlushes(1);
        assertEquals(List.of(Constants.FIRST_RUN), acceptedCategories());
    }

    @Test
    public void environmentFileIsReadFromTheClassPath() throws Exception {
        // The stub server reads the same URL, so the tests and the server agree on the address.
        assertEquals("http://127.0.0.1:18234/sdk/events",
                new FlushLayer().loadProperties().getProperty("WAPPIER_REST_API_URL"));
    }
}
