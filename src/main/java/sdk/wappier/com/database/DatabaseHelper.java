/*
 * Creates and opens the SDK's SQLite file through one process-wide helper, which the first
 * getInstance call builds from the application context; onCreate makes the single events table the
 * first time the file is opened.
 */
package sdk.wappier.com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the "events" table. DatabaseLayer and FlushLayer read its columns by position, so the
 * order below must stay.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "wappier.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper sInstance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two threads making the first call can't each build a helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			// Later calls return this same helper, whatever context they pass.
			sInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, "
				+ "action TEXT, time TEXT, revenue TEXT, currencyCode TEXT, downloadTimeStamp TEXT, "
				+ "firstRunTimeStamp TEXT, createdAt TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
