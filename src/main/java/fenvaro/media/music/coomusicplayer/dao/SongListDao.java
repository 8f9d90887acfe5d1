/*
 * Manages playlists in the external MediaStore playlist tables and keeps a list of them in the
 * static CooApplication.songLists. init makes sure a playlist named Favorites exists.
 * getAllSongList then rebuilds that list with member counts and moves Favorites to the front, and
 * later calls such as deleteMusicPlay walk the list by index. The other methods create, rename or
 * delete playlists and add, remove, list or test their members, each through its own
 * ContentResolver query, insert, update or delete.
 */
package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.entity.SongList;

import java.util.ArrayList;

public class SongListDao {
    /**
     * Used only for its ContentResolver; every method reaches MediaStore through it.
     */
    private Context context;

    public SongListDao(Context context) {
        this.context = context;
    }

    /**
     * Counts the playlists named Favorites with a count(*) projection. It inserts one, stamped
     * with the current time in seconds, only when that count is 0. If the query returns no cursor,
     * nothing is inserted.
     */
    public void init() {
        String[] projection = new String[]{
                "count(*)"
        };
        String[] selectionArgs = new String[]{
                "Favorites"
        };
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Playlists.NAME + "=?", selectionArgs, null);
        if (c != null) {
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
            if (count <= 0) {
                ContentValues v = new ContentValues();
                v.put(MediaStore.Audio.Playlists.NAME, selectionArgs[0]);
                v.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
                v.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
            }
        }
    }

    /**
     * 查询所有歌单
     */
    public void getAllSongList() {
        // An existing list object is reused, so code that holds a reference to it sees the
        // refreshed contents.
        if (CooApplication.songLists == null) {
            CooApplication.songLists = new ArrayList<SongList>();
        } else {
            CooApplication.songLists.clear();
        }
        String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                SongList songList = new SongList();
                songList.setId(c.getInt(c.getColumnIndex(MediaStore.Audio.Playlists._ID)));
                songList.setTitle(c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME)));
                // Each playlist costs one more query, on its members table. songCounts is that
                // cursor's row count, and it is left unset when the query returns no cursor.
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", songList.getId());
                Cursor playListC = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members._ID}
                        , null, null, null);
                if (playListC != null) {
                    songList.setSongCounts(playListC.getCount());
                    playListC.close();
                }
                // Favorites goes to index 0 by moving the current first entry to the end: with [A,
                // B] already in the list, Favorites gives [Favorites, B, A]. If Favorites comes
                // first, it is simply added.
                if (songList.getTitle() != null && songList.getTitle().equals("Favorites") && CooApplication.songLists.size() >= 1) {
                    SongList first = CooApplication.songLists.get(0);
                    CooApplication.songLists.add(first);
                    CooApplication.songLists.set(0, songList);
                } else {
                    CooApplication.songLists.add(songList);
                }
            }
            c.close();
        }
    }

    /**
     * 查找出加入到收藏夹中的歌曲的ID（用","拼起来）
     *
     * @return
     */
    public String getFavoriteMusicsID() {
        // Builds ids that are each followed by a comma, such as "12,34,", which is the format
        // MusicDao.getAllMusic searches. No Favorites playlist, or one with no members, yields an
        // empty string.
        StringBuilder sb = new StringBuilder();
        String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID
        };
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
                , projection, MediaStore.Audio.Playlists.NAME + "=?", new String[]{"Favorites"}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Only the first matching row is used when several playlists share the name
                // Favorites.
                int playListID = c.getInt(0);
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
                Cursor playListC = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}
                        , MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=?", new String[]{String.valueOf(playListID)}, null);
                if (playListC != null) {
                    while (playListC.moveToNext()) {
                        sb.append(playListC.getInt(0)).append(",");
                    }
                    playListC.close();
                }
            }
            c.close();
        }
        return sb.toString();
    }

    public void updateTitle(int id, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, title);
        // Renames only; an unknown id updates no row.
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values
                , "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the playlist row itself. CooApplication.songLists is not updated here, so the list
     * needs another getAllSongList to reflect the removal.
     */
    public void deletePlayList(int playListID) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playListID)});
    }


    /**
     * Returns audio ids in cursor order: an empty array for an empty playlist, or null when the
     * query returns no cursor.
     */
    public int[] getPlayListMusicIDs(int playListID) {
        int[] ids = null;
        String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID
        };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
        Cursor c = context.getContentResolver().query(uri, projection,
                MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=?", new String[]{String.valueOf(playListID)}, null);

        if (c != null) {
            ids = new int[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                ids[i] = c.getInt(0);
                i++;
            }
            c.close();
        }
        return ids;
    }

    public int insert(String title) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Playlists.NAME, title);
        v.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        v.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        // The insert returns the new playlist's uri; querying that uri reads back its _id column.
        // The method returns 0 when no row comes back.
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members._ID},
                null, null, null);
        int id = 0;
        if (c != null) {
            if (c.moveToNext()) {
                id = c.getInt(0);
            }
            c.close();
        }
        return id;
    }

    /**
     * Deletes membership rows only; the song stays in MediaStore and the cached songCounts is not
     * changed.
     */
    public void removeMusicFromPlay(int musicID, int playListID) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
        context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=? and "
                        + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=?",
                new String[]{String.valueOf(musicID), String.valueOf(playListID)});
    }

    /**
     * Inserts one row into the members table of playListID; checkPlayMusicExits can test
     * membership before this is called.
     */
    public void addMusicToPlay(int musicID, int playListID) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, musicID);
        v.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playListID);
        // PLAY_ORDER takes the song id as its value, not a position counter.
        v.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, musicID);
        context.getContentResolver().insert(uri, v);
    }

    /**
     * 从播放列表中删除选定的歌曲
     *
     * @param musicID
     * @param playID
     * @return
     */
    public boolean deleteMusicPlayOne(int musicID, int playID) {
        // Runs the same delete as removeMusicFromPlay and returns true when at least one member
        // row was removed.
        boolean result;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playID);
        int deleted = context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? and "
                        + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = ?",
                new String[]{String.valueOf(musicID), String.valueOf(playID)});
        if (deleted > 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 删除歌曲后,播放列表中的歌曲也要一并被删除
     *
     * @param musicID 选中的歌曲ID
     */
    public void deleteMusicPlay(int musicID) {
        // Walks every playlist in CooApplication.songLists, which must already be filled by
        // getAllSongList. For each one, the membership query is issued before the delete, and the
        // cached songCounts drops by one only for playlists whose query found the song.
        int length = CooApplication.songLists.size();
        for (int i = 0; i < length; i++) {
            int id = CooApplication.songLists.get(i).getId();
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
            Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members._ID},
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? and "
                            + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = ?",
                    new String[]{String.valueOf(musicID), String.valueOf(id)},
                    null);
            context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? and "
                            + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = ?",
                    new String[]{String.valueOf(musicID), String.valueOf(id)});
            if (c.getCount() > 0) {
                int songCount = CooApplication.songLists.get(i).getSongCounts();
                CooApplication.songLists.get(i).setSongCounts(songCount - 1);
            }
            c.close();
        }
    }

    public boolean checkPlayMusicExits(int musicID, int playListID) {
        boolean result = false;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
        // A count(*) projection returns a single row, and any count above 0 means the song is a
        // member. When the query returns no cursor, the result is false.
        Cursor c = context.getContentResolver().query(uri, new String[]{"count(*)"},
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? and "
                        + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = ?",
                new String[]{String.valueOf(musicID), String.valueOf(playListID)}, null);
        if (c != null) {
            int count = 0;
            if (c.moveToNext()) {
                count = c.getInt(0);
            }
            if (count > 0) {
                result = true;
            } else {
                result = false;
            }
            c.close();
        }
        return result;
    }
}
