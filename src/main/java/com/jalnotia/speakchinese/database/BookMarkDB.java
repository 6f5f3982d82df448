/*
 * Stores per-word bookmark rows and per-category progress rows in a local SQLite database, using
 * the table names and SQL from DefDataName. The constructor opens a writable database at once and
 * runs onCreate itself; if opening fails, db stays null and each query or write returns an empty
 * list, false or -1. Writes replace any earlier row with the same id and type by deleting before
 * inserting. setBookmark and setCategoryBookMark read the stored rows and copy their fields onto
 * lists built elsewhere. Every database access locks on TAG, a static string shared by all
 * instances.
 */
package com.jalnotia.speakchinese.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {
	public final static String TAG = BookMarkDB.class.getName();
	public static final String DATABASE_NAME = "bookmarkchinese.db";
	public static final int DATABASE_VERSION = 2;
	/**
	 * Null when opening failed or after closeDatabase; every method checks it before use.
	 */
	SQLiteDatabase db = null;
	Context context;

	public BookMarkDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		synchronized (TAG) {
			try {
				db = getWritableDatabase();
			} catch (Exception e) {
			}
			// Runs onCreate directly on every construction; the CREATE TABLE IF NOT EXISTS
			// statements make a repeat run leave existing tables and rows as they are.
			onCreate(db);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		synchronized (TAG) {
			db.execSQL(STR_CREATE_REMIND_TABLE);
			db.execSQL(STR_CREATE_CATEGORY_TABLE);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db == null) {
			return;
		}
		synchronized (TAG) {
			// An upgrade drops both tables, so every stored bookmark, star and category score is
			// lost before the empty tables are recreated.
			db.execSQL(STR_DROP_REMIND_TABLE);
			db.execSQL(STR_DROP_CATEGORY_TABLE);
		}
		onCreate(db);
	}

	public void closeDatabase() {
		try {
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
		}
		db = null;
	}

	public int getCurrentVertion() {
		return DATABASE_VERSION;
	}

	/**
	 * Returns 0 for a null entry, -1 with no open database, or else the result of insert, which is
	 * the new row id or -1 if the insert fails.
	 */
	public long addBookmarkEntry(GeneralEntry remindEntry) {
		if (remindEntry == null) {
			return 0;
		}
		if (db == null) {
			return -1;
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put("word_id", remindEntry.getId());
		contentValues.put("cat_id", remindEntry.getCatId());
		contentValues.put("name", remindEntry.getTitle());
		contentValues.put("trans", remindEntry.getTranslate());
		contentValues.put("pinyin", remindEntry.getPinyin());
		contentValues.put("mp3", remindEntry.getMp3());
		contentValues.put("star", remindEntry.getStar());
		contentValues.put("is_remind", remindEntry.isRemind());
		contentValues.put("type", remindEntry.getType());
		synchronized (TAG) {
			// Deleting first keeps one row per word_id and type pair: saving word 5 of type 1
			// twice leaves one row, with a new, larger id, so "order by id" reflects the latest
			// save.
			db.delete(
					REMIND_TABLE,
					"word_id = " + remindEntry.getId()
							+ " and type = "
							+ remindEntry.getType(), null);
			return db.insert(REMIND_TABLE, null, contentValues);
		}
	}

	public long addCategoryBookmark(GeneralEntry categoryEntry) {
		if (db == null) {
			return -1;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("category_id", categoryEntry.getId());
		contentValues.put("num_correct",
				categoryEntry.getScore());
		contentValues.put("star", categoryEntry.getStar());
		contentValues.put("type", categoryEntry.getType());
		contentValues.put("is_passed",
				categoryEntry.isPassed());
		contentValues.put("pos_passed",
				categoryEntry.getPositionPassed());
		synchronized (TAG) {
			// Same replace pattern as for words, keyed on category_id and type, so each save
			// overwrites the category's score, star and passed state.
			db.delete(CATEGORY_TABLE, "category_id = "
					+ categoryEntry.getId() + " and type = "
					+ categoryEntry.getType(), null);
			return db.insert(CATEGORY_TABLE, null, contentValues);
		}
	}

	/**
	 * Matches stored rows to the given entries by id and type and changes the given entries in
	 * place.
	 */
	public void setBookmark(ArrayList<GeneralEntry> allEntry) {
		if (allEntry == null || allEntry.size() == 0) {
			return;
		}

		ArrayList<GeneralEntry> listBookmark = getAllBookMarkEntry();
		for (GeneralEntry temp : allEntry) {
			// The remind flag is reset on all entries first, so an entry without a stored row ends
			// up not reminded, while its star is left as it was.
			temp.setRemind(false);
		}
		for (GeneralEntry remind : listBookmark) {
			for (GeneralEntry temp : allEntry) {
				// A nested scan, so the cost grows with stored rows times list size.
				if (temp.getId() == remind.getId()&& temp.getType() == remind.getType()) {
					temp.setRemind(remind.isRemind());
					temp.setStar(remind.getStar());
				}
			}
		}
	}

	/**
	 * Unlike setBookmark, no field is reset first, so categories without a stored row keep their
	 * current values.
	 */
	public void setCategoryBookMark(ArrayList<GeneralEntry> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		ArrayList<GeneralEntry> listRemind = getAllCategoryBookMark();
		for (GeneralEntry remind : listRemind) {
			for (GeneralEntry c : list) {
				if (c.getId() == remind.getId()&& c.getType() == remind.getType()) {
					c.setStar(remind.getStar());
					c.setScore(remind.getScore());
					c.setPassed(remind.isPassed());
					c.setPositionPassed(remind.getPositionPassed());
				}
			}
		}
	}

	public ArrayList<GeneralEntry> getAllCategoryBookMark() {
		ArrayList<GeneralEntry> list = new ArrayList<GeneralEntry>();
		if (db == null) {
			return list;
		}
		synchronized (TAG) {
			String querySQL = "select * from " + CATEGORY_TABLE
					+ " order by id ASC";
			Cursor cursor = db.rawQuery(querySQL, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor
							.getColumnIndex("category_id")));
					entry.setStar(cursor.getInt(cursor
							.getColumnIndex("star")));
					entry.setScore(cursor.getInt(cursor
							.getColumnIndex("num_correct")));
					entry.setType(cursor.getInt(cursor
							.getColumnIndex("type")));
					entry.setPositionPassed(cursor.getInt(cursor
							.getColumnIndex("pos_passed")));
					// Only a stored 1 counts as passed; any other value or null reads as false.
					if (cursor.getInt(cursor
							.getColumnIndex("is_passed")) == 1) {
						entry.setPassed(true);
					} else {
						entry.setPassed(false);
					}
					list.add(entry);
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	public ArrayList<GeneralEntry> getAllRemindEntry() {
		ArrayList<GeneralEntry> list = new ArrayList<GeneralEntry>();
		if (db == null) {
			return list;
		}
		synchronized (TAG) {
			String querySQL = "select * from " + REMIND_TABLE
					+ " where is_remind=1 order by star ASC, id DESC";
			Cursor cursor = db.rawQuery(querySQL, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor
							.getColumnIndex("word_id")));
					entry.setCatId(cursor.getInt(cursor
							.getColumnIndex("cat_id")));
					entry.setTitle(cursor.getString(cursor
							.getColumnIndex("name")));
					entry.setTranslate(cursor.getString(cursor
							.getColumnIndex("trans")));
					entry.setPinyin(cursor.getString(cursor
							.getColumnIndex("pinyin")));
					entry.setMp3(cursor.getString(cursor
							.getColumnIndex("mp3")));
					entry.setStar(cursor.getInt(cursor
							.getColumnIndex("star")));
					entry.setType(cursor.getInt(cursor
							.getColumnIndex("type")));
					// Set without reading the column, because the where clause already restricts
					// rows to is_remind=1.
					entry.setRemind(true);
					list.add(entry);
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	public ArrayList<GeneralEntry> getAllBookMarkEntry() {
		ArrayList<GeneralEntry> list = new ArrayList<GeneralEntry>();
		if (db == null) {
			return list;
		}
		synchronized (TAG) {
			// Includes rows whose remind flag was cleared, so setBookmark can still carry their
			// stars onto the list.
			String querySQL = "select * from " + REMIND_TABLE
					+ " order by id ASC";
			Cursor cursor = db.rawQuery(querySQL, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor
							.getColumnIndex("word_id")));
					entry.setCatId(cursor.getInt(cursor
							.getColumnIndex("cat_id")));
					entry.setTitle(cursor.getString(cursor
							.getColumnIndex("name")));
					entry.setTranslate(cursor.getString(cursor
							.getColumnIndex("trans")));
					entry.setPinyin(cursor.getString(cursor
							.getColumnIndex("pinyin")));
					entry.setMp3(cursor.getString(cursor
							.getColumnIndex("mp3")));
					entry.setStar(cursor.getInt(cursor
							.getColumnIndex("star")));
					entry.setType(cursor.getInt(cursor
							.getColumnIndex("type")));

					if (cursor.getInt(cursor
							.getColumnIndex("is_remind")) == 1) {
						entry.setRemind(true);
					} else {
						entry.setRemind(false);
					}
					list.add(entry);
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Clears the remind flag and stores the entry again.
	 */
	public long removeRemindEntry(GeneralEntry remindEntry) {
		if (remindEntry == null) {
			return 0;
		}
		// Changes the caller's entry as well and keeps the row with the flag cleared, so its star
		// survives for setBookmark.
		remindEntry.setRemind(false);
		return addBookmarkEntry(remindEntry);
	}

	/**
	 * True when a row for this word_id, of any type, still has its remind flag set.
	 */
	public boolean isRemind(int id) {
		if (db == null) {
			return false;
		}

		boolean result = false;
		synchronized (TAG) {
			// Any query error is swallowed and reported as false.
			try {
				Cursor cursor = db.rawQuery(String.format("select 1 from "
						+ REMIND_TABLE
						+ " where word_id=%d and is_remind=1", id), null);
				if (cursor != null) {
					result = cursor.moveToFirst();
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

}
