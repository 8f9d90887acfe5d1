/*
 * Stores and reads the play history in DBOpenHelper's cooHistory table. Every method opens its own
 * database handle and closes it before returning, so the calls share no open connection. Both
 * insert overloads write only songs and singers, so albums reads back null for the rows they add.
 */
package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fenvaro.media.music.coomusicplayer.entity.History;
import fenvaro.media.music.coomusicplayer.entity.Music;

import java.util.LinkedList;

/**
 *
 *历史记录
 */
public class HistoryDao {
    private DBOpenHelper helper;

    public HistoryDao(Context context){
        helper = new DBOpenHelper(context);

    }

    /**
     * 查询最近的10条数据
     * @return
     */
    public LinkedList<History> getAllHistory(){
        LinkedList<History> historys = new LinkedList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Because id is autoincrement, ordering by id descending with limit 0,10 returns at most
        // the ten newest rows, newest first.
        Cursor c = db.rawQuery("select * from "+ DBOpenHelper.COO_HISTORY +
                " order by id desc limit 0,10",null);
        if(c!=null){
            while (c.moveToNext()){
                History h = new History();
                h.setId(c.getInt(c.getColumnIndex("id")));
                h.setSongs(c.getString(c.getColumnIndex("songs")));
                h.setSingers(c.getString(c.getColumnIndex("singers")));
                h.setAlbums(c.getString(c.getColumnIndex("albums")));
                historys.add(h);
            }
            c.close();
        }
        db.close();
        return historys;
    }

    /**
     * Takes the song title and the artist from a Music. Returns the new row id, or -1 if the
     * insert fails.
     */
    public int insertHistory(Music m){
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("songs", m.getTitle());
        values.put("singers", m.getArtist());
        long result = db.insert(DBOpenHelper.COO_HISTORY,null,values);
        db.close();
        return (int)result;
    }

    /**
     * Copies songs and singers from a History. Its id and albums are not written, so the row gets
     * a new id.
     */
    public int insertHistory(History h) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("songs", h.getSongs());
        values.put("singers", h.getSingers());

        long result = db.insert(DBOpenHelper.COO_HISTORY, null, values);
        db.close();
        return (int) result;
    }

    public void deleteHistory(int id){
        SQLiteDatabase db = helper.getWritableDatabase();

        db.delete(DBOpenHelper.COO_HISTORY, "id=?", new String[]{String.valueOf(id)});
        db.close();
    }
}
