/*
 * Reads lesson content from an SQLite file at the path Util.getDatabaseCommunicatePath gives, and
 * turns rows of conversation categories, conversation lines, conversations, listening categories
 * and listening phrases into GeneralEntry lists. Each public query opens its own connection
 * through getWritableDatabase, runs one SELECT ordered by _id and maps each row. It then closes
 * the cursor and the connection before returning, so no connection outlives a call. Opening and
 * querying both lock the object returned by Util.getDatabaseName(). When the file is absent or
 * cannot be opened, or the query throws, callers get an empty list rather than null.
 */
package com.jalnotia.speakchinese.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.UtilLanguage;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ReadDB {

    /**
     * Set once in the constructor; a null path makes every query return an empty list.
     */
    protected String filePath;

    protected SQLiteDatabase sqlLiteDB = null;

    /**
     * Used only to pick the translation column for the current language in each query.
     */
    protected Context context;

    public ReadDB(Context context) {
        filePath = Util.getDatabaseCommunicatePath(context);
        this.context = context;

    }



    /**
     * Returns a new connection to the existing file, or null when the path is null, the existence
     * check throws, the file is missing or opening fails. The flags hold only
     * NO_LOCALIZED_COLLATORS, so the file is opened read-write and is never created here; the
     * caller owns the connection and must close it.
     */
    private SQLiteDatabase getWritableDatabase() {

        if (filePath == null) {
            return null;
        }

        File f = new File(filePath);
        boolean isExistDb = true;
        try {
            isExistDb = f.exists();
        } catch (Exception e) {
            return null;
        }

        if (!isExistDb) {
            return null;
        }

        SQLiteDatabase database = null;

        // Opening takes the same lock as the queries, so it waits while a query in this class
        // holds that lock.
        synchronized (Util.getDatabaseName()) {

            // Open database if it exists
            try {
                database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception ex) {
            }

        }

        return database;
    }


    //conversation categories
    public ArrayList<GeneralEntry> getListCategory(int level) {
        ArrayList<GeneralEntry> lst = new ArrayList<>();
        SQLiteDatabase dbWriable = getWritableDatabase();
        if (dbWriable == null) {
            return lst;
        }
        // The level is an int formatted with %d under Locale.ENGLISH, so it always yields ASCII
        // digits with no quoting, e.g. level 2 gives "where level = 2".
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM conversation_category where level = %d order by _id asc", level);

        synchronized (Util.getDatabaseName()) {
            Cursor rows = null;

            try {
                // If rawQuery throws, rows stays null, the loop is skipped and the connection is
                // still closed below, giving an empty list.
                rows = dbWriable.rawQuery(sql, null);

            } catch (Exception e) {
            }

            // Process data
            if (rows != null) {
                while (rows.moveToNext()) {
                    GeneralEntry item = new GeneralEntry();
                    item.setId(rows.getInt(rows.getColumnIndex("_id")));
                    // The stored title is passed with the row's own _id to
                    // UtilFunction.decryption, so the id must be set before the title.
                    item.setTitle(UtilFunction.decryption(rows.getString(rows.getColumnIndex("title")),item.getId()));
                    item.setImage(rows.getString(rows.getColumnIndex("icon")));
                    // The audio archive address is the prefix plus the id, e.g. id 7 gives
                    // Def.URL_AUDIO_CONVERSATION followed by "7.zip".
                    item.setUrlAudio(Def.URL_AUDIO_CONVERSATION + item.getId() + ".zip");
                    try {
                        // The translation column is named by
                        // UtilLanguage.getLanguageCode(context); if reading it throws, the entry
                        // gets an empty translation instead of aborting the whole list.
                        item.setTranslate(rows.getString(rows.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                    }catch (Exception ex){
                        item.setTranslate("");
                    }


                    lst.add(item);
                }

            }

            // Close the db
            if (rows != null) {
                // The cursor is closed before the connection that produced it.
                try {
                    rows.close();
                } catch (Exception e) {
                }
            }

            try {
                dbWriable.close();
            } catch (Exception e) {
            }

        }

        return lst;
    }

    public ArrayList<GeneralEntry> getConversationDetail(int parentId){
        ArrayList<GeneralEntry> lst = new ArrayList<>();
        SQLiteDatabase dbWriable = getWritableDatabase();
        if (dbWriable == null) {
            return lst;
        }
        // Only lines whose category_id equals parentId are read, and the list keeps their _id
        // order.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM conversation_detail WHERE category_id = %d order by _id asc", parentId);

        synchronized (Util.getDatabaseName()) {
            Cursor rows = null;

            try {
                rows = dbWriable.rawQuery(sql, null);

            } catch (Exception e) {
            }

            // Process data
            if (rows != null) {
                while (rows.moveToNext()) {
                    GeneralEntry item = new GeneralEntry();
                    item.setId(rows.getInt(rows.getColumnIndex("_id")));
                    // Title and pinyin both go through UtilFunction.decryption, keyed by the row's
                    // _id.
                    item.setTitle(UtilFunction.decryption(rows.getString(rows.getColumnIndex("title")),item.getId()));
                    item.setPinyin(UtilFunction.decryption(rows.getString(rows.getColumnIndex("pinyin")),item.getId()));
                    // The category id comes from the argument, not from the row, so every entry
                    // carries parentId.
                    item.setCatId(parentId);
                    try {
                        item.setTranslate(rows.getString(rows.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                    }catch (Exception ex){
                        item.setTranslate("");
                    }
                    // The audio file name is the id followed by Def.TYPE_MP3_NAME_, e.g. id 12
                    // gives "12" plus that suffix.
                    item.setMp3(item.getId() + Def.TYPE_MP3_NAME_);

                    lst.add(item);
                }

            }

            // Close the db
            if (rows != null) {
                try {
                    rows.close();
                } catch (Exception e) {
                }
            }

            try {
                dbWriable.close();
            } catch (Exception e) {
            }

        }

        return lst;
    }

    //list conversation
    public ArrayList<GeneralEntry> getAllListPharse() {
        ArrayList<GeneralEntry> lst = new ArrayList<>();
        SQLiteDatabase dbWriable = getWritableDatabase();
        if (dbWriable == null) {
            return lst;
        }
        // There is no filter, so every row of the conversation table is returned.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM conversation order by _id asc");

        synchronized (Util.getDatabaseName()) {
            Cursor rows = null;

            try {
                rows = dbWriable.rawQuery(sql, null);

            } catch (Exception e) {
            }

            // Process data
            if (rows != null) {
                while (rows.moveToNext()) {
                    GeneralEntry item = new GeneralEntry();
                    item.setId(rows.getInt(rows.getColumnIndex("_id")));
                    // Here the title comes from the english column and is passed with the id to
                    // Util.decryption, not UtilFunction.decryption.
                    item.setTitle(Util.decryption(rows.getString(rows.getColumnIndex("english")),item.getId()));
                    // The mp3 name is built by UtilFunction.encryption_ from the id as text and
                    // the id itself, unlike the other queries, which append Def.TYPE_MP3_NAME_.
                    item.setMp3( UtilFunction.encryption_(item.getId()+"",item.getId()));
                    // Every entry from this query gets type 0.
                    item.setType(0);
                    try {
                        item.setTranslate(rows.getString(rows.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                    }catch (Exception ex){
                        item.setTranslate("");
                    }

                    lst.add(item);
                }

            }

            // Close the db
            if (rows != null) {
                try {
                    rows.close();
                } catch (Exception e) {
                }
            }

            try {
                dbWriable.close();
            } catch (Exception e) {
            }

        }

        return lst;
    }


    //Category listening

    public ArrayList<GeneralEntry> getListCategoryListening(int level) {
        ArrayList<GeneralEntry> lst = new ArrayList<>();
        SQLiteDatabase dbWriable = getWritableDatabase();
        if (dbWriable == null) {
            return lst;
        }
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM category WHERE level = %d order by _id asc", level);

        synchronized (Util.getDatabaseName()) {
            Cursor rows = null;

            try {
                rows = dbWriable.rawQuery(sql, null);

            } catch (Exception e) {
            }

            // Process data
            if (rows != null) {
                while (rows.moveToNext()) {
                    GeneralEntry item = new GeneralEntry();
                    item.setId(rows.getInt(rows.getColumnIndex("_id")));
                    // The title is used as stored, with no decryption call, unlike the
                    // conversation categories.
                    item.setTitle(rows.getString(rows.getColumnIndex("title")));

                    try {
                        item.setTranslate(rows.getString(rows.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                    }catch (Exception ex){
                        item.setTranslate("");
                    }

                    // Listening archives use Def.URL_AUDIO_LISTENING, e.g. id 3 gives that prefix
                    // followed by "3.zip".
                    item.setUrlAudio(Def.URL_AUDIO_LISTENING + item.getId() + ".zip");


                    lst.add(item);
                }

            }

            // Close the db
            if (rows != null) {
                try {
                    rows.close();
                } catch (Exception e) {
                }
            }

            try {
                dbWriable.close();
            } catch (Exception e) {
            }

        }

        return lst;
    }

    //list listening
    public ArrayList<GeneralEntry> getListListeningPhrase(int parentId) {
        ArrayList<GeneralEntry> lst = new ArrayList<>();
        SQLiteDatabase dbWriable = getWritableDatabase();
        if (dbWriable == null) {
            return lst;
        }
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM phrase WHERE category_id = %d order by _id asc", parentId);

        synchronized (Util.getDatabaseName()) {
            Cursor rows = null;

            try {
                rows = dbWriable.rawQuery(sql, null);

            } catch (Exception e) {
            }

            // Process data
            if (rows != null) {
                while (rows.moveToNext()) {
                    GeneralEntry item = new GeneralEntry();
                    item.setId(rows.getInt(rows.getColumnIndex("_id")));
                    // The category id is read from the row; the WHERE clause makes it equal
                    // parentId.
                    item.setCatId(rows.getInt(rows.getColumnIndex("category_id")));
                    item.setTitle(UtilFunction.decryption(rows.getString(rows.getColumnIndex("title")),item.getId()));
                    // Only the title goes through UtilFunction.decryption here; pinyin is used as
                    // stored.
                    item.setPinyin(rows.getString(rows.getColumnIndex("pinyin")));

                    try {
                        // This table's translation column is named by
                        // UtilLanguage.getLangCodeForDb, not getLanguageCode as in the other
                        // queries.
                        item.setTranslate(rows.getString(rows.getColumnIndex(UtilLanguage.getLangCodeForDb(context))));
                    }catch (Exception ex){
                        item.setTranslate("");
                    }
                    item.setMp3(item.getId() + Def.TYPE_MP3_NAME_);

                    lst.add(item);
                }

            }

            // Close the db
            if (rows != null) {
                try {
                    rows.close();
                } catch (Exception e) {
                }
            }

            try {
                dbWriable.close();
            } catch (Exception e) {
            }

        }

        return  lst;
    }




}
