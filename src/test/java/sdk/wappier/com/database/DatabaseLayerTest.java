/*
 * Writes one event of each kind through DatabaseLayer and reads them back in insertion order,
 * checking the columns each kind fills, then deletes one row and finally all rows.
 */
package sdk.wappier.com.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import sdk.wappier.com.Constants;
import sdk.wappier.com.SdkTestCase;

public class DatabaseLayerTest extends SdkTestCase {

    @Test
    public void storedEventsAreReadBackAndDeleted() {
        DatabaseLayer layer = new DatabaseLayer();
        layer.init(context);
        layer.saveFirstRunEvent("1000", "2000");
        layer.savePurchaseEvent(4.99, "EUR");
        layer.saveTrackTimeEvent("20000");
        layer.saveInAppActionEvent("level_up");

        List<Event> events = layer.getDatabaseEvents();
        assertEquals(4, events.size());
        Event firstRun = events.get(0);
        assertEquals(Constants.FIRST_RUN, firstRun.getCategory());
        assertEquals("1000", firstRun.getDownloadTime());
        assertEquals("2000", firstRun.getFirstRunTime());
        // A first-run row leaves revenue unset, so that TEXT column reads back as null.
        assertNull(firstRun.getRevenue());
        Event purchase = events.get(1);
        assertEquals("4.99", purchase.getRevenue());
        assertEquals("EUR", purchase.getCurrencyCode());
        assertTrue(Long.parseLong(purchase.getCreatedAt()) > 0);
        assertEquals("20000", events.get(2).getTime());
        assertEquals("level_up", events.get(3).getAction());

        layer.deleteEvent(purchase);
        assertEquals(3, layer.getDatabaseEvents().size());
        // Once the purchase at index 1 is removed, the time-spent row moves up to index 1, so
        // reads keep insertion order.
        assertEquals(Constants.TIME_SPENT, layer.getDatabaseEvents().get(1).getCategory());
        layer.deleteEvents();
        assertTrue(layer.getDatabaseEvents().isEmpty());
    }
}
