/*
 * Sends stored analytics events from the local SQLite events table to a REST endpoint and removes
 * each row the server acknowledges. init must run first: it gets the database helper and resolves
 * the endpoint URL, and flush reads both later. flush starts a worker thread that reads the oldest
 * batch, turns it into JSON through JSONHelper, posts it through NetworkLayer and deletes rows
 * according to the per-event results. It stops when the table is empty or a batch fails. Server
 * results also update the shared device-registration and resend-timing preferences.
 */
package sdk.wappier.com.flush;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.wappier.com.Constants;
import sdk.wappier.com.Wappier;
import sdk.wappier.com.database.DatabaseHelper;
import sdk.wappier.com.database.Event;
import sdk.wappier.com.json.JSONHelper;
import sdk.wappier.com.logs.Logger;
import sdk.wappier.com.network.NetworkLayer;
import sdk.wappier.com.network.NetworkResponse;

public class FlushLayer implements IFlushLayer {

    /**
     * Used by the flush thread for the count, batch and delete queries; null until init runs. The
     * endpoint below is set once in init and used for every batch.
     */
    private DatabaseHelper mDatabaseHelper;
    private String mRestApiUrl;

    /**
     * Starts from the built-in URL so that it stays in effect when the properties file has no
     * override or cannot be read; an IOException is logged and otherwise ignored.
     */
    public void init(Context context) {
        mDatabaseHelper = DatabaseHelper.getInstance(context);
        // A WAPPIER_REST_API_URL entry in env.properties points the SDK at another endpoint.
        mRestApiUrl = Constants.WAPPIER_REST_API_URL;
        try {
            mRestApiUrl = loadProperties().getProperty("WAPPIER_REST_API_URL", mRestApiUrl);
        } catch (IOException e) {
            Logger.e("Failed to load env.properties: " + e.getMessage());
        }
    }


    /**
     * Reads env.properties from the classpath; the try-with-resources block closes the stream
     * whether or not loading succeeds.
     */
    public Properties loadProperties() throws IOException {
        // get the InputStream
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream("sdk/wappier/com/resources/env.properties");

        // create Properties class object
        Properties props = new Properties();

        // load the InputStream using the Properties, then close it
        try (inputStream) {
            props.load(inputStream);
        }

        // These lines go straight to standard output, so they appear even when Logger is disabled.
        System.out.println("The properties are now loaded");
        System.out.println("properties: " + props);

        return props;
    }

    @Override
    public void flush(final FlushCallback callback) {
        Logger.i("**** Flushing events ****");
        // Each call starts its own thread and returns at once, so all database and network work
        // happens off the caller's thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                int batchNum = 0;
                boolean success = true;

                // The count is queried again before every batch, so the loop ends once the table
                // is empty or after the first batch that sets success to false. For example, 120
                // stored events that are all acknowledged go out as batches of 50, 50 and 20, and
                // the fourth count of 0 ends the loop.
                while ((getCount() > 0) && success) {
                    batchNum++;

                    Logger.i("Batch number " + String.valueOf(batchNum));
                    // fetch events from database
                    List<Event> events = new ArrayList<>();

                    // The same database handle is reused below for the deletions.
                    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

                    // Select a batch of the oldest events
                    String selectQuery = "SELECT  * FROM events ORDER BY id ASC LIMIT 50";

                    Cursor cursor = db.rawQuery(selectQuery, null);

                    // looping through all rows and adding to list
                    if (cursor.moveToFirst()) {
                        do {
                            Event event = new Event();
                            // Columns are read by position, so this mapping depends on the events
                            // table keeping id, category, action, time, revenue, currency code,
                            // download time, first-run time and created-at in that order.
                            event.setId(Integer.parseInt(cursor.getString(0)));
                            event.setCategory(cursor.getString(1));
                            event.setAction(cursor.getString(2));
                            event.setTime(cursor.getString(3));
                            event.setRevenue(cursor.getString(4));
                            event.setCurrencyCode(cursor.getString(5));
                            event.setDownloadTime(cursor.getString(6));
                            event.setFirstRunTime(cursor.getString(7));
                            event.setCreatedAt(cursor.getString(8));
                            events.add(event);
                        } while (cursor.moveToNext());

                    }

                    cursor.close();

                    Logger.i("Sending database events...");

                    // The list is empty here only if rows vanished between the count and the
                    // select; success stays true, so the loop checks the count again.
                    if ((events != null) && (events.size() > 0)) {

                        JSONArray eventsJsonArray = new JSONArray();
                        for (Event event : events) {
                            // Package name and UUID are not stored in the row; they come from the
                            // SDK's current state at send time.
                            event.setPackageName(Wappier.getInstance().mPackageName);
                            event.setUuid(Wappier.mUUID);
                            JSONObject eventJsonObject = JSONHelper.createEventJSONObject(event);
                            eventsJsonArray.put(eventJsonObject);
                        }


                        Logger.i(mRestApiUrl);

                        // The whole batch travels in one request body as a JSON array.
                        NetworkResponse networkResponse = NetworkLayer.sendEvent(mRestApiUrl, eventsJsonArray.toString());

                        if (networkResponse.code == Constants.OK) {
                            String response = networkResponse.response;

                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    // The body is expected to be a JSON array with one object per
                                    // event, each holding either success or error. A malformed
                                    // entry only clears success, and later entries are still
                                    // processed, so valid deletions in the same response still
                                    // happen before the loop stops.
                                    JSONArray responseArray = new JSONArray(response);
                                    int length = responseArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonData = responseArray.getJSONObject(i);
                                        if (jsonData.has("success")) {
                                            // delete event from DB
                                            JSONObject objectSuccess = jsonData.getJSONObject("success");
                                            if (objectSuccess.has("clientId")) {
                                                String clientId = objectSuccess.getString("clientId"); // get the clientId
                                                if (!TextUtils.isEmpty(clientId)) {
                                                    // Delete event with the clientId
                                                    Logger.i("Deleting event with id: " + clientId);
                                                    // clientId echoes the id field that JSONHelper sent,
                                                    // so this removes exactly the acknowledged row.
                                                    db.delete("events", "id = ?",
                                                            new String[]{clientId});
                                                    if (!Wappier.sDeviceRegistered) {  // first success marks the device as registered
                                                        Wappier.sDeviceRegistered = true;
                                                        Wappier.sSessionHandler.saveBooleanPreference("is device registered", true);
                                                    }
                                                } else {
                                                    // clientId is an empty String
                                                    success = false;
                                                }
                                            } else {
                                                // no clientId field found
                                                success = false;
                                            }
                                        } else if (jsonData.has("error")) {
                                            JSONObject objectError = jsonData.getJSONObject("error");
                                            if (objectError.has("code") && objectError.has("clientId")) {
                                                int errorCode = objectError.getInt("code");
                                                String clientId = objectError.getString("clientId");
                                                // 904 clears registration and stores a resend delay,
                                                // Constants.RESEND_AFTER when the server gives none.
                                                // It also stores the time of this attempt and ends
                                                // the flush after this response.
                                                if (errorCode == Constants.USER_NOTFOUND) {
                                                    Logger.i("User not found. Deleting event with id: " + clientId);
                                                    success = false;
                                                    Wappier.sDeviceRegistered = false;
                                                    Wappier.sSessionHandler.saveBooleanPreference("is device registered", false);
                                                    if (objectError.has("resendAfter")) {
                                                        long resendAfter = objectError.getLong("resendAfter");
                                                        Wappier.sSessionHandler.saveLongPreference("resend after period", resendAfter);
                                                    } else {
                                                        Wappier.sSessionHandler.saveLongPreference("resend after period", Constants.RESEND_AFTER);
                                                    }
                                                    Wappier.sSessionHandler.saveLongPreference("sent timestamp", System.currentTimeMillis());
                                                } else {
                                                    // any other error code
                                                    // Delete event with clientId
                                                    Logger.i("Deleting event with id: " + clientId);
                                                }
                                                // The row is deleted in both error branches, so a
                                                // rejected event is not sent again; only the
                                                // user-not-found case also ends the flush.
                                                db.delete("events", "id = ?",
                                                        new String[]{clientId});
                                            } else {
                                                success = false;
                                            }
                                        } else {
                                            success = false;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    success = false;
                                }
                            } else {
                                // an empty body answers for no event
                                success = false;
                            }
                        } else {
                            // A non-OK status leaves the whole batch in the table for a later
                            // flush.
                            success = false;
                            Logger.i("Acme server is unavailable. Is it up?");
                        }

                    } else {
                        Logger.d("No more events to send");
                    }
                }
                // Runs on the worker thread whether the table emptied or a batch failed, so the
                // callback alone does not tell the caller which of the two happened.
                callback.onCompletedFlush();
            }

            // Counts all stored rows, not just one batch, and logs the total.
            private int getCount() {
                String countQuery = "SELECT count(*) FROM events";
                SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery(countQuery, null);
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                cursor.close();
                Logger.d("Total events stored at database: " + String.valueOf(count));
                return count;
            }
        });
        thread.start();

    }

}
