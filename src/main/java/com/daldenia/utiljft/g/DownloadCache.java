package com.daldenia.utiljft.g;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldenia.utiljft.download.DownloadInfo;

/**
 * The download records, one row per file key, so that downloads resume where they stopped.
 */
public class DownloadCache extends SQLiteOpenHelper {

	/**
	 * Column order matters: getInfo reads the cursor by these indexes, 0 key to 7 threads.
	 */
	private static final String TABLE = "download_info";
	private static final String[] COLUMNS = {"key", "id", "name", "size", "state", "completed",
			"path", "threads"};
	/**
	 * One helper per application context; a different one closes it and opens a new helper.
	 */
	private static DownloadCache instance;
	private final Context context;

	private DownloadCache(Context context) {
		// Version 1 with an empty onUpgrade: raising the version runs no migration, so a schema
		// change needs onUpgrade code first.
		super(context, "utiljft_download.db", null, 1);
		this.context = context;
	}

	public static synchronized DownloadCache getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.close();
			}
			instance = new DownloadCache(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key is the primary key, so saveInfo's CONFLICT_REPLACE overwrites a key's row instead of
		// adding a second one.
		db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, id INTEGER, name TEXT,"
				+ " size INTEGER, state INTEGER, completed INTEGER, path TEXT, threads INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * True when no row exists yet for the key.
	 */
	public synchronized boolean isFirstDownload(String key) {
		return getInfo(key) == null;
	}

	/**
	 * Null when the key has no row. The key column goes to DownloadInfo as its third argument.
	 */
	public synchronized DownloadInfo getInfo(String key) {
		Cursor cursor = getWritableDatabase().query(TABLE, COLUMNS, "key = ?",
				new String[]{key}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new DownloadInfo(cursor.getInt(1), cursor.getString(2), cursor.getString(0),
					cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6),
					cursor.getInt(7));
		} finally {
			cursor.close();
		}
	}

	public synchronized void saveInfo(DownloadInfo info) {
		ContentValues values = new ContentValues();
		// Rows are keyed by the info's URL; lookups, deletes and updates must pass that same
		// string.
		values.put("key", info.getUrl());
		values.put("id", info.getId());
		values.put("name", info.getName());
		values.put("size", info.getSize());
		values.put("state", info.getState());
		values.put("completed", info.getCompleted());
		values.put("path", info.getFilePath());
		values.put("threads", info.getThreadCount());
		getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void deleteInfo(String key) {
		getWritableDatabase().delete(TABLE, "key = ?", new String[]{key});
	}

	public synchronized void updateState(String key, int state) {
		update(key, "state", state);
	}

	public synchronized void updateCompleted(String key, int completed) {
		update(key, "completed", completed);
	}

	/**
	 * Relies on its synchronized callers. A key with no row is left without one; no row is added.
	 */
	private void update(String key, String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		getWritableDatabase().update(TABLE, values, "key = ?", new String[]{key});
	}

	@Override
	public synchronized void close() {
		super.close();
	}
}
