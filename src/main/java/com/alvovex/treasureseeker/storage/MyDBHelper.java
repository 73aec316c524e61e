/*
 * Opens the app's SQLite database and creates its single user table the first time the database
 * file is made. The table's column names match DataModel.User.
 */
package com.alvovex.treasureseeker.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {
    public MyDBHelper(Context context) {
        // Version 1. Raising it triggers onUpgrade, which has an empty body.
        super(context, "chunyi.db", null, 1);
    }

    private void createTable(SQLiteDatabase db){
        // Column defaults: gender is 2; poiId, score, totalDistance and userId are 0; _id
        // autoincrements. IF NOT EXISTS makes the statement harmless when the table already
        // exists.
        String sql = "CREATE TABLE IF NOT EXISTS user" +
                "(" +
                    "_id integer primary key autoincrement, " +
                    "birthday text," +
                    "gender integer default 2," +
                    "headIcon text," +
                    "headIconMd5 text," +
                    "height text," +
                    "hxId text," +
                    "interest text," +
                    "nickname text," +
                    "poiId long default 0," +
                    "score integer default 0," +
                    "signature text," +
                    "timeLocation text," +
                    "totalDistance integer default 0," +
                    "userId integer default 0," +
                    "weight text" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Empty, so after a version bump existing databases keep their old schema and data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
