/*
 * Stores SDK events as rows of one SQLite table named events, reached through the DatabaseHelper
 * singleton. Each save method inserts a row holding its category, its own fields and a createdAt
 * timestamp in milliseconds, leaving the other columns unset. getDatabaseEvents reads every row
 * back as Event objects for sending, and the delete methods remove sent rows one at a time or all
 * together.
 */
package sdk.wappier.com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import sdk.wappier.com.Constants;
import sdk.wappier.com.logs.Logger;

public class DatabaseLayer implements IDatabaseLayer {

	private DatabaseHelper mDatabaseHelper;
	
	/**
	 * Must be called before any other method, because every method dereferences mDatabaseHelper.
	 */
	public void init(final Context context) {
		mDatabaseHelper = DatabaseHelper.getInstance(context);
	}

	
	@Override
	public List<Event> getDatabaseEvents() {
		List<Event> events = new ArrayList<Event>();
		String selectQuery = "SELECT  * FROM events";

		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				Event event = new Event();
				event.setId(Integer.parseInt(c.getString(0)));
				event.setCategory(c.getString(1));
				event.setAction(c.getString(2));
				event.setTime(c.getString(3));
				event.setRevenue(c.getString(4));
				event.setCurrencyCode(c.getString(5));
				event.setDownloadTime(c.getString(6));
				event.setFirstRunTime(c.getString(7));
				event.setCreatedAt(c.getString(8));
				// adds the event to the array list
				events.add(event);
			} while (c.moveToNext());
		}
		c.close();
		return events;
	}

	@Override
	public void saveTrackTimeEvent(String time) {
		Log.d(Constants.LOG_TAG, "Saving track time event to db");
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("category", Constants.TIME_SPENT);
		values.put("time", time);
		values.put("createdAt",
				String.valueOf(System.currentTimeMillis()));
		// insert returns the new row id, or -1 if the insert failed; the result is only logged.
		long result = db.insert("events", null, values);
		Log.d(Constants.LOG_TAG, "Saved to db: " + String.valueOf(result));
	}


	@Override
	public void saveFirstRunEvent(String downloadTimeStamp,
			String firstRunTimeStamp) {
		Log.d(Constants.LOG_TAG, "Saving first run event to db");
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("category", Constants.FIRST_RUN);
		// Both timestamps are stored as the caller's strings, with no parsing.
		values.put("downloadTimeStamp", downloadTimeStamp);
		values.put("firstRunTimeStamp", firstRunTimeStamp);
		values.put("createdAt", String.valueOf(System.currentTimeMillis()));
		long result = db.insert("events", null, values);
		Log.d(Constants.LOG_TAG, "Saved to db: " + String.valueOf(result));
	}


	@Override
	public void saveInAppActionEvent(String action) {
		Log.d(Constants.LOG_TAG, "Saving in-app action event to db");
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("category", Constants.INAPP_ACTION);
		values.put("action", action);
		values.put("createdAt", String.valueOf(System.currentTimeMillis()));
		long result = db.insert("events", null, values);
		Log.d(Constants.LOG_TAG, "Saved to db: " + String.valueOf(result));
	}


	@Override
	public void savePurchaseEvent(double revenue, String currencyCode) {
		Log.d(Constants.LOG_TAG, "Saving in-app action event to db");
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("category", Constants.PURCHASE);
		// Revenue is stored as text, so 4.99 becomes "4.99".
		values.put("revenue", String.valueOf(revenue));
		values.put("currencyCode", currencyCode);
		values.put("createdAt", String.valueOf(System.currentTimeMillis()));
		long result = db.insert("events", null, values);
		Log.d(Constants.LOG_TAG, "Saved to db: " + String.valueOf(result));
	}


	@Override
	public void deleteEvent(Event event) {
		Logger.i("Deleting event with id: "
				+ String.valueOf(event.getId()));
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// The id is bound as a query argument, and only the row with that id is removed.
		db.delete("events", "id = ?", new String[] { String.valueOf(event.getId()) });
		
	}

	@Override
	public void deleteEvents() {
		Logger.i("Deleting events");   
	     SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		 // A null where clause deletes every row in the table.
		 db.delete("events", null, null);
	}
}
