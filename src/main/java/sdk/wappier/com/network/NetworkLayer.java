/*
 * Sends one request body over HTTP and hands back the status code and body text in a
 * NetworkResponse. It keeps no state. An IOException is logged rather than thrown, so callers must
 * check the code.
 */
package sdk.wappier.com.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sdk.wappier.com.logs.Logger;

public class NetworkLayer {

    /**
     * POSTs the JSON body to the url. A connection that fails leaves the code at 0 and the
     * response null.
     */
    public static NetworkResponse sendEvent(String url, String body) {
        NetworkResponse networkResponse = new NetworkResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            networkResponse.code = connection.getResponseCode();
            // Statuses of 400 and up put the body on the error stream, so reading it keeps the
            // server's error text; getErrorStream may return null, hence the check below.
            InputStream in = networkResponse.code < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1; the bytes are decoded only at
                // the end, so a UTF-8 character split across chunks stays whole.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, read);
                }
                in.close();
                networkResponse.response = text.toString("UTF-8");
            }
        } catch (IOException e) {
            Logger.e("Sending events failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return networkResponse;
    }
}
