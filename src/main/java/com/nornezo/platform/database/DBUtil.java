/*
 * Keeps portal columns and two kinds of episode records in one SQLite file. The column methods ask
 * SQLiteOpenHelper for a database on every call, while every record method works on the db field,
 * which only open() sets, so open() must run before any of them. Record lists come back newest
 * insert first, and record inserts fail rather than replace when the fenji_id is already stored.
 */
package com.nornezo.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nornezo.platform.bean.CollectionBean;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.PlayRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store: portal columns, watch history (play_record) and favourites (collection).
 * Records are keyed by fenji_id; the play progress is kept as the percentage text it is given.
 */
public class DBUtil extends SQLiteOpenHelper {
	/**
	 * Shared by both record tables so that read() and values() fit either one; since the version
	 * stays 1, a change here reaches only databases created afterwards.
	 */
	private static final String RECORD_FIELDS = "fenji_id TEXT PRIMARY KEY, asset_id TEXT, asset_name TEXT, "
			+ "asset_img TEXT, asset_url TEXT, asset_type TEXT, asset_fenji TEXT, asset_video_name TEXT";
	private static final String PLAY_RECORD = "play_record";
	private static final String COLLECTION = "collection";

	private SQLiteDatabase db;

	public DBUtil(Context context) {
		// onCreate runs only when platform.db does not yet exist.
		super(context, "platform.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE columns (name TEXT PRIMARY KEY, url TEXT, icon_path TEXT)");
		db.execSQL("CREATE TABLE " + PLAY_RECORD + " (" + RECORD_FIELDS + ", play_progress TEXT)");
		db.execSQL("CREATE TABLE " + COLLECTION + " (" + RECORD_FIELDS + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	/** Replaces the stored columns with the given ones. */
	public void saveColumns(List<Column> columns) {
		SQLiteDatabase d = getWritableDatabase();
		// The delete and the inserts commit together: if an insert throws, endTransaction rolls
		// back and the old columns stay.
		d.beginTransaction();
		try {
			d.delete("columns", null, null);
			for (Column c : columns) {
				ContentValues v = new ContentValues();
				v.put("name", c.getColumn_name());
				v.put("url", c.getColumn_url());
				v.put("icon_path", c.getColumn_icon_path());
				// A repeated name makes insert return -1 without throwing, so the first column of
				// that name is kept.
				d.insert("columns", null, v);
			}
			d.setTransactionSuccessful();
		} finally {
			d.endTransaction();
		}
	}

	public Column queryColumnByName(String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT url, icon_path FROM columns WHERE name = ?",
				new String[] { name });
		try {
			// Exact, case-sensitive name match; no row gives null.
			return c.moveToFirst() ? new Column(name, c.getString(0), c.getString(1)) : null;
		} finally {
			c.close();
		}
	}

	public ArrayList<PlayRecordBean> queryPlayRecord() {
		ArrayList<PlayRecordBean> list = new ArrayList<PlayRecordBean>();
		// rowid grows with each insert, so the latest insert comes first; updates do not move a
		// row.
		Cursor c = db.rawQuery("SELECT * FROM " + PLAY_RECORD + " ORDER BY rowid DESC", null);
		while (c.moveToNext()) {
			PlayRecordBean b = read(c, new PlayRecordBean());
			try {
				// The progress text is cut to an int: "37.5" gives 37, while a null or non-numeric
				// value gives 0.
				b.setPlay_progress((int) Float.parseFloat(c.getString(c.getColumnIndexOrThrow("play_progress"))));
			} catch (RuntimeException e) {
				b.setPlay_progress(0);
			}
			list.add(b);
		}
		c.close();
		return list;
	}

	public ArrayList<CollectionBean> queryMyCollection() {
		ArrayList<CollectionBean> list = new ArrayList<CollectionBean>();
		Cursor c = db.rawQuery("SELECT * FROM " + COLLECTION + " ORDER BY rowid DESC", null);
		while (c.moveToNext()) {
			list.add(read(c, new CollectionBean()));
		}
		c.close();
		return list;
	}

	public int insertPlayRecord(PlayRecordBean bean) {
		ContentValues v = values(bean);
		// Progress is stored as decimal text, e.g. 42 becomes "42".
		v.put("play_progress", String.valueOf(bean.getPlay_progress()));
		// Returns 1 when inserted and 0 when the insert failed, as with a fenji_id already
		// present.
		return db.insert(PLAY_RECORD, null, v) == -1 ? 0 : 1;
	}

	public int delPlayRecord(int fenjiId) {
		// The int is compared as its decimal text, so 42 matches "42" but not "042".
		return db.delete(PLAY_RECORD, "fenji_id = ?", new String[] { String.valueOf(fenjiId) });
	}

	public boolean isPlayRecord(String fenjiId) {
		return exists(PLAY_RECORD, fenjiId);
	}

	/**
	 * Changes only an existing row and returns the count changed; an unknown fenji_id gives 0 and
	 * inserts nothing. The text is stored as given.
	 */
	public int updatePlayRecordById(String fenjiId, String progress) {
		ContentValues v = new ContentValues();
		v.put("play_progress", progress);
		return db.update(PLAY_RECORD, v, "fenji_id = ?", new String[] { fenjiId });
	}

	public void cleanPlayRecord() {
		db.delete(PLAY_RECORD, null, null);
	}

	public boolean isFavor(String fenjiId) {
		return exists(COLLECTION, fenjiId);
	}

	public int insertMyCollection(CollectionBean bean) {
		return db.insert(COLLECTION, null, values(bean)) == -1 ? 0 : 1;
	}

	public int delMyCollection(int fenjiId) {
		return db.delete(COLLECTION, "fenji_id = ?", new String[] { String.valueOf(fenjiId) });
	}

	private boolean exists(String table, String fenjiId) {
		if (fenjiId == null) // the player asks before its page has named the episode
			return false;
		// moveToFirst is true when at least one row matched.
		Cursor c = db.rawQuery("SELECT 1 FROM " + table + " WHERE fenji_id = ?", new String[] { fenjiId });
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	/**
	 * Leaves out play_progress, which insertPlayRecord adds for the history table.
	 */
	private static ContentValues values(CollectionBean b) {
		ContentValues v = new ContentValues();
		v.put("fenji_id", b.getFenji_id());
		v.put("asset_id", b.getAsset_id());
		v.put("asset_name", b.getAsset_name());
		v.put("asset_img", b.getAsset_img());
		v.put("asset_url", b.getAsset_url());
		v.put("asset_type", b.getAsset_type());
		v.put("asset_fenji", b.getAsset_fenji());
		v.put("asset_video_name", b.getAsset_video_name());
		return v;
	}

	/**
	 * The type parameter hands back the same subclass it was given, so queryPlayRecord gets a
	 * PlayRecordBean to set progress on.
	 */
	private static <T extends CollectionBean> T read(Cursor c, T b) {
		b.setFenji_id(c.getString(c.getColumnIndexOrThrow("fenji_id")));
		b.setAsset_id(c.getString(c.getColumnIndexOrThrow("asset_id")));
		b.setAsset_name(c.getString(c.getColumnIndexOrThrow("asset_name")));
		b.setAsset_img(c.getString(c.getColumnIndexOrThrow("asset_img")));
		b.setAsset_url(c.getString(c.getColumnIndexOrThrow("asset_url")));
		b.setAsset_type(c.getString(c.getColumnIndexOrThrow("asset_type")));
		b.setAsset_fenji(c.getString(c.getColumnIndexOrThrow("asset_fenji")));
		b.setAsset_video_name(c.getString(c.getColumnIndexOrThrow("asset_video_name")));
		return b;
	}
}
