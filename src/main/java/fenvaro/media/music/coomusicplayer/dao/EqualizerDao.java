/*
 * Reads and edits equalizer presets in the equalizer table that DBOpenHelper creates and seeds.
 * Each call first fetches a handle from the helper into the shared db field, then queries,
 * renames, deletes or inserts rows keyed by _ID. A row maps to an EqualizerEntity whose five data
 * columns are packed, in order, into one int array.
 */
package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fenvaro.media.music.coomusicplayer.entity.EqualizerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 *Equalizer
 *
 */
public class EqualizerDao {
    /**
     * Each method opens this handle before it uses it.
     */
    private SQLiteDatabase db;
    private DBOpenHelper helper;

    public EqualizerDao(Context context) {
        helper = new DBOpenHelper(context);
    }

    /**
     * Returns every row with no ordering clause; an empty table or a null cursor gives an empty
     * list, not null.
     */
    public List<EqualizerEntity> query() {
        List<EqualizerEntity> eqs = new ArrayList<EqualizerEntity>();
        db = helper.getReadableDatabase();
        Cursor c = db.query("equalizer",null,null,null,null,null,null);
        if (c != null) {
            while (c.moveToNext()) {
                EqualizerEntity eq = new EqualizerEntity();
                // Columns are looked up by name, so these names must match the ones
                // DBOpenHelper.onCreate creates.
                eq.setID(c.getInt(c.getColumnIndex("_ID")));
                eq.setName(c.getString(c.getColumnIndex("name")));
                int[] eqVal = new int[5];
                eqVal[0] = c.getInt(c.getColumnIndex("data1"));
                eqVal[1] = c.getInt(c.getColumnIndex("data2"));
                eqVal[2] = c.getInt(c.getColumnIndex("data3"));
                eqVal[3] = c.getInt(c.getColumnIndex("data4"));
                eqVal[4] = c.getInt(c.getColumnIndex("data5"));
                eq.setValue(eqVal);
                eqs.add(eq);
            }
            c.close();
        }

        return eqs;

    }

    /**
     * Changes only the name; the band values stay as they were, and an unknown id updates no row.
     */
    public void update(int id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        db = helper.getWritableDatabase();
        db.update("equalizer", cv, "_ID=?",new String[]{String.valueOf(id)});
    }

    public void delete(int id) {
        db = helper.getWritableDatabase();
        db.delete("equalizer", "_ID = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Needs eq.getValue() to hold at least five ints, one for each data column. Returns the new
     * row id, cast to int, or -1 when SQLite reports that the insert failed.
     */
    public int saveEqVal(EqualizerEntity eq){
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", eq.getName());
        int[] val = eq.getValue();
        values.put("data1", val[0]);
        values.put("data2", val[1]);
        values.put("data3", val[2]);
        values.put("data4", val[3]);
        values.put("data5", val[4]);
        long id = db.insert("equalizer", "0",
                values);
        return (int)id;
    }
}
