/*
 * Keeps two tables through SQLiteOpenHelper: institutes go in whole as JSON text under their
 * partner name and come back as one map per name, while notifications are appended as rows and
 * read back per user through a cursor.
 */
package com.zenvotec.unicampus.shared;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's local database: the institutes the user has added (each with every field the partner
 * list gave, keyed by its name) and the notifications received for each user.
 */
public class DBHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "unicampus.db";
	private static final int DATABASE_VERSION = 1;

	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Details holds the full field map, so new partner fields need no schema change.
		db.execSQL("CREATE TABLE organizations (PartnerName TEXT PRIMARY KEY, Details TEXT)");
		db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, Message TEXT, Status TEXT, Date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables, so saved institutes and notifications are lost.
		db.execSQL("DROP TABLE IF EXISTS organizations");
		db.execSQL("DROP TABLE IF EXISTS notifications");
		onCreate(db);
	}

	/** Saves one partner row; a partner of the same name is replaced. */
	public void saveOrganization(HashMap<String, String> row) {
		ContentValues values = new ContentValues();
		values.put("PartnerName", row.get("PartnerName"));
		// Every entry of the map, PartnerName included, is stored; a later save with the same
		// PartnerName overwrites the whole row, so fields missing from the new map are gone.
		values.put("Details", new JSONObject(row).toString());
		getWritableDatabase().insertWithOnConflict("organizations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public HashMap<String, HashMap<String, String>> getOrganizations() {
		HashMap<String, HashMap<String, String>> organizations = new HashMap<String, HashMap<String, String>>();
		Cursor cursor = getReadableDatabase().query("organizations", new String[] { "PartnerName", "Details" },
				null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				JSONObject details = new JSONObject(cursor.getString(1));
				HashMap<String, String> row = new HashMap<String, String>();
				for (Iterator<String> keys = details.keys(); keys.hasNext();) {
					String key = keys.next();
					row.put(key, details.getString(key));
				}
				organizations.put(cursor.getString(0), row);
			}
		} catch (JSONException e) {
			// A Details text that is not valid JSON aborts the whole read with this unchecked
			// exception; the finally block still closes the cursor.
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return organizations;
	}

	public void saveNotification(HashMap<String, String> row) {
		ContentValues values = new ContentValues();
		values.put("UserId", row.get("UserId"));
		values.put("Message", row.get("Message"));
		values.put("Status", row.get("Status"));
		values.put("Date", row.get("Date"));
		// A key missing from the map is stored as NULL.
		getWritableDatabase().insert("notifications", null, values);
	}

	/** The user's notifications: the row id, then UserId, Message, Status and Date. */
	public Cursor getNotifications1(String userId) {
		// Rows come in insertion order, since AUTOINCREMENT ids only grow; the caller owns the
		// cursor and must close it.
		return getReadableDatabase().query("notifications",
				new String[] { "_id", "UserId", "Message", "Status", "Date" }, "UserId = ?",
				new String[] { userId }, null, null, "_id");
	}
}
