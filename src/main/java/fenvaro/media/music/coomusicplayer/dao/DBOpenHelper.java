/*
 * Creates and seeds the app's SQLite database at schema version 1: a play-history table and an
 * equalizer-preset table whose rows come from two string-array resources. Each DAO in this package
 * builds its own instance and opens the database through it. onCreate runs only when a new
 * database file is first opened, and onUpgrade leaves existing tables as they are.
 */
package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fenvaro.music.player.pure.equalizer.bassbooster.R;

/**
 * 数据库管理类
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "CooMusicDB.db";
    public static final String COO_HISTORY = "cooHistory";

    /**
     * Kept so onCreate can read the preset resources, since onCreate runs later than the
     * constructor, on the first database open.
     */
    public Context mContext;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(COO_HISTORY).append("(")
                .append("id integer primary key autoincrement,")
                .append("songs varchar(100) not null,")
                .append("singers varchar(100),")
                .append("albums varchar(100))");
        db.execSQL(sql.toString());
        // Clears the builder so the equalizer statement does not start with the history table's
        // text.
        sql.setLength(0);

        sql.append("create table IF NOT EXISTS equalizer(")
                .append("_ID INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("name varchar(80) not null,")
                .append("data1 integer not null,")
                .append("data2 integer not null,")
                .append("data3 integer not null,")
                .append("data4 integer not null,")
                .append("data5 integer not null")
                .append(")");
        db.execSQL(sql.toString());
        String[] eq_name = mContext.getResources().getStringArray(R.array.eq_name);
        String[] eq_value = mContext.getResources().getStringArray(R.array.eq_value);
        // The loop runs over the names, so eq_value must have at least as many entries as eq_name;
        // each name pairs with the value string at the same index.
        for (int i = 0; i < eq_name.length; i++) {
            String[] value;
            if (eq_value[i] == null) {
                value = "0,0,0,0,0".split(",");
            } else {
                value = eq_value[i].split(",");
            }
            ContentValues v = new ContentValues();
            v.put("name", eq_name[i]);
            // Each preset string is split on commas into up to five bands, each trimmed, and a
            // missing band becomes 0: "2, 1" stores data1 2, data2 1 and data3 to data5 as 0.
            v.put("data1", value.length >= 1 ? value[0].trim() : "0");
            v.put("data2", value.length >= 2 ? value[1].trim() : "0");
            v.put("data3", value.length >= 3 ? value[2].trim() : "0");
            v.put("data4", value.length >= 4 ? value[3].trim() : "0");
            v.put("data5", value.length >= 5 ? value[4].trim() : "0");
            db.insert("equalizer", "0", v);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
