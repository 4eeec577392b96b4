/*
 * Sends the install-referrer broadcast with an apprize campaign and checks that one first-run row
 * is stored, with its download time taken from the utm_content value.
 */
package sdk.wappier.com.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;

import sdk.wappier.com.Constants;
import sdk.wappier.com.SdkTestCase;
import sdk.wappier.com.database.Event;

public class WappierReceiverTest extends SdkTestCase {

    @Test
    public void installReferrerStoresTheFirstRun() {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_campaign=apprize&utm_content=1700000000000"));
        // Runs the main looper so the receiver handles the broadcast before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Event> firstRuns = rows(Constants.FIRST_RUN);
        assertEquals(1, firstRuns.size());
        assertEquals("1700000000000", firstRuns.get(0).getDownloadTime());
    }
}
