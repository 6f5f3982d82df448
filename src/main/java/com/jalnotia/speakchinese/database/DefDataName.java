/*
 * Holds the table names and the SQL that BookMarkDB runs to create and drop its two tables: one
 * row per bookmarked word and one per category's progress. The CREATE statements use IF NOT
 * EXISTS, so they can run on every open without touching existing data.
 */
package com.jalnotia.speakchinese.database;

public interface DefDataName {
	/*
	 * for bookmark Database
	 */
	public static final String REMIND_TABLE = "remind_tbl_v2";

	/**
	 * The word_id and type pair is kept unique by BookMarkDB deleting before each insert; this
	 * schema has no constraint on it.
	 */
	public static final String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ REMIND_TABLE
			+ "("
			+ "id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
			+ "word_id INTEGER, "
			+ "cat_id INTEGER, "
			+ "name TEXT, "
			+ "trans TEXT, "
			+ "pinyin TEXT, "
			+ "lang_code TEXT, "
			+ "star INTEGER, "
			+ "is_remind INTEGER, "
			+ "is_record INTEGER, "
			+ "is_passed INTEGER, "
			+ "type INTEGER, "
			+ "image TEXT, "
			+ "mp3 TEXT "
			+ ");";
	public static final String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS "
			+ REMIND_TABLE;

	public static final String CATEGORY_TABLE = "category_tbl_v0";

	/**
	 * category_id and type identify a category row the same way, through delete-then-insert in
	 * BookMarkDB.
	 */
	public static final String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ CATEGORY_TABLE
			+ "("
			+ "id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
			+ "category_id INTEGER, "
			+ "name TEXT, "
			+ "trans TEXT, "
			+ "lang_code TEXT, "
			+ "star INTEGER, "
			+ "percent INTEGER, "
			+ "num_correct INTEGER, "
			+ "pos_passed INTEGER, "
			+ "is_passed INTEGER, "
			+ "type INTEGER"
			+ ");";

	public static final String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS "
			+ CATEGORY_TABLE;

}
