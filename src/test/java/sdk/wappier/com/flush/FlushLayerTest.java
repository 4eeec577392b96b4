package sdk.wappier.com.flush;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sdk.wappier.com.SdkTestCase;

public class FlushLayerTest extends SdkTestCase {

    @Test
    public void environmentFileIsReadFromTheClassPath() throws Exception {
        assertEquals("http://127.0.0.1:18234/sdk/events",
                new FlushLayer().loadProperties().getProperty("WAPPIER_REST_API_URL"));
    }
}
