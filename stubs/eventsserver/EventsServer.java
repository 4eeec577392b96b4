/*
 * Replacement for the wappier events backend, for the tests and the example: a small HTTP server on
 * this machine that takes the JSON arrays NetworkLayer.sendEvent POSTs and answers each event the
 * way the SDK expects. It is not the real backend.
 */
package eventsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.wappier.com.Constants;
import sdk.wappier.com.flush.FlushLayer;

/**
 * A user ("u") becomes known with its FIRST_RUN event. An event of a user it doesn't know gets
 * USER_NOTFOUND with a "resendAfter"; an event missing what its category needs gets
 * VALIDATION_ERROR; the rest are accepted, kept and printed.
 */
public class EventsServer {

    /** What each category needs beside id, u and ap. */
    private static final Map<String, List<String>> NEEDS = Map.of(
            Constants.FIRST_RUN, List.of("dt", "ft"),
            Constants.TIME_SPENT, List.of("tm"),
            Constants.INAPP_ACTION, List.of("ac"),
            Constants.PURCHASE, List.of("rv", "cc"));

    /** The arrays received, one a request. */
    public final List<JSONArray> received = new CopyOnWriteArrayList<>();
    public final List<JSONObject> accepted = new CopyOnWriteArrayList<>();

    private final Set<String> knownUsers = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    /**
     * Listens where the WAPPIER_REST_API_URL entry of env.properties on the class path points.
     */
    public static EventsServer start() throws IOException {
        URL url = new URL(new FlushLayer().loadProperties().getProperty("WAPPIER_REST_API_URL"));
        return new EventsServer(url.getHost(), url.getPort(), url.getPath());
    }

    private EventsServer(String host, int port, String path) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer;
        int status = 200;
        try {
            JSONArray events = new JSONArray(body);
            received.add(events);
            JSONArray answers = new JSONArray();
            for (int i = 0; i < events.length(); i++) {
                answers.put(answer(events.getJSONObject(i)));
            }
            answer = answers.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(JSONObject event) throws JSONException {
        String category = event.optString("t");
        String line = category + " #" + event.opt("id") + " of " + event.opt("u");
        JSONObject result = new JSONObject().put("clientId", event.optString("id", null));
        if (!isComplete(event, category)) {
            System.out.println("events server: refused " + line + ", incomplete: " + event);
            return new JSONObject().put("error", result.put("code", Constants.VALIDATION_ERROR));
        }
        String user = event.getString("u");
        if (category.equals(Constants.FIRST_RUN)) {
            knownUsers.add(user);
        } else if (!knownUsers.contains(user)) {
            System.out.println("events server: refused " + line + ", unknown user");
            return new JSONObject().put("error", result.put("code", Constants.USER_NOTFOUND)
                    .put("resendAfter", Constants.RESEND_AFTER));
        }
        accepted.add(event);
        System.out.println("events server: accepted " + line + " " + NEEDS.get(category).stream()
                .map(key -> key + "=" + event.opt(key)).collect(Collectors.joining(" ")));
        return new JSONObject().put("success", result);
    }

    private static boolean isComplete(JSONObject event, String category) {
        List<String> needs = NEEDS.get(category);
        return needs != null && event.has("id") && event.has("u") && event.has("ap")
                && needs.stream().allMatch(event::has);
    }

    /** Runs on its own until stopped, e.g. mvn -B test-compile exec:java (see the README). */
    public static void main(String[] args) throws IOException {
        start();
        System.out.println("events server: listening; stop it with Ctrl-C");
    }
}
