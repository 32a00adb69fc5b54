/*
 * Stores copied text snippets in one SQLite table with two columns: an integer primary key and the
 * text. Each operation opens the writable database, does a single insert, full read or delete, and
 * closes it again, so a caller can create a fresh handler for each operation. The table is created
 * on first open and rebuilt empty whenever the schema version rises.
 */
package com.pelbelix.com.uclip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper{

    private static final int DATABASE_VERSION=1;
    private static final String DATABASE_NAME="uclipdatabase";
    private static final String UCLIP_TABLE="uclips";
    private static final String KEY_ID="id";
    private static final String KEY_CONTENT="clipcontent";

    public DatabaseHandler(Context context)
    {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }
    /**
     * The id is left out so SQLite assigns the key; inserting the same text twice gives two rows.
     */
    void addClip(String clip){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CONTENT, clip);

// insert row
        db.insert(UCLIP_TABLE, null, values);
        db.close();

    }
    public List<String> getAllClips() {
        List<String> clipList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + UCLIP_TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Index 1 is the clip text because onCreate declares the id first and the content
                // second.
                clipList.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return clipList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_UCLIP_TABLE = "CREATE TABLE " + UCLIP_TABLE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CONTENT + " TEXT"
                + ")";
        db.execSQL(CREATE_UCLIP_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + UCLIP_TABLE);

        // Create tables again
        onCreate(db);

    }

    public void deleteClip(String clipvalue) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on content, not id, so every row holding exactly this text is removed in one
        // call.
        db.delete(UCLIP_TABLE, KEY_CONTENT + " = ?",
                new String[] { String.valueOf(clipvalue) });
        db.close();
    }


}
