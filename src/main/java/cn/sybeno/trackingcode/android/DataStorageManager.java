package cn.sybeno.trackingcode.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tracking messages not yet sent, kept in SQLite so they outlive the process. Column 1 of
 * queryDatabase() is the message, in the order the messages were added.
 */
class DataStorageManager extends SQLiteOpenHelper {

	private static final String TABLE = "messages";

	DataStorageManager(Context context) {
		super(context, "sybeno_tracking.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	Cursor queryDatabase() {
		return getReadableDatabase().query(TABLE, new String[] {"_id", "msg"}, null, null, null, null, "_id");
	}

	void insertDatabase(String msg) {
		ContentValues values = new ContentValues();
		values.put("msg", msg);
		getWritableDatabase().insert(TABLE, null, values);
	}

	void deleteDatabase(String msg) {
		getWritableDatabase().delete(TABLE, "_id = (SELECT MIN(_id) FROM " + TABLE + " WHERE msg = ?)", new String[] {msg});
	}
}
