/*
 * Reads and edits songs in the device's external MediaStore audio table through the
 * ContentResolver. getAllMusic builds Music objects and flags favorites from an id string made by
 * SongListDao.getFavoriteMusicsID. Other calls delete or retitle a song by its MediaStore _ID,
 * list the ids of recently added songs, or adjust the song counts cached in
 * CooApplication.songLists when a song is removed.
 */
package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.entity.Music;

import java.io.File;
import java.util.ArrayList;

/**
 * 音乐歌歌曲管理
 *
 */
public class MusicDao {

    private Context context;

    public MusicDao(Context context) {
        this.context = context;
    }

    /**
     * favoritesID is expected as ids that are each followed by a comma, such as "12,34,"; an empty
     * string marks no song as a favorite.
     */
    public ArrayList<Music> getAllMusic(String favoritesID) {
        ArrayList<Music> musics = new ArrayList<Music>();
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID
        };
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = context.getContentResolver()
                .query(musicUri, projection, "duration > 30000", null, null);
        if (c != null) {
            File f = null;
            while (c.moveToNext()) {
                Music music = new Music();
                music.setId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                music.setDuration(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                music.setAlbumId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                music.setTitle(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                music.setData(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                music.setArtist(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                music.setArtistId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)));
                f = null;
                if (music.getData() != null) {
                    f = new File(music.getData());
                }
                if (f != null) {
                    // folderPath is the parent directory of the file path, so /sdcard/Music/a.mp3
                    // gives /sdcard/Music; a row with a null path leaves folderPath unset.
                    music.setFolderPath(f.getParentFile().getAbsolutePath());
                }
                // Prefixing a comma turns "12,34," into ",12,34,", so a search for ",34," matches
                // whole ids only; song 4 looks for ",4," and does not match inside 34.
                if(("," + favoritesID).contains("," + music.getId() + ",")){
                    music.setFavorite(true);
                }
                musics.add(music);
            }
            c.close();
        }
        return musics;
    }

    /**
     * Only the cached counts change: each playlist in CooApplication.songLists that has musicID as
     * a member gets its songCounts lowered by one. The list must already be filled, for example by
     * SongListDao.getAllSongList, and the membership rows are left in place.
     */
    public void queryListIDByDelMusicID(int musicID){
        int length = CooApplication.songLists.size();
        for(int i=0; i<length; i++){
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",CooApplication.songLists.get(i).getId());
            Cursor c = context.getContentResolver().query(uri,new String[]{MediaStore.Audio.Playlists.Members._ID},
                    "audio_id=?",new String[]{String.valueOf(musicID)},null);
            if(c!=null){
                if(c.getCount()>0){
                    int count = CooApplication.songLists.get(i).getSongCounts();
                    CooApplication.songLists.get(i).setSongCounts(count - 1);
                    Log.e("queryListIDByDelMusicID",CooApplication.songLists.get(i).getTitle() + "==" + CooApplication.songLists.get(i).getSongCounts());
                }
                c.close();
            }
        }
    }

    /**
     * 删除歌曲
     *
     * @param musicID
     * @return
     */
    public int deleteMusicByID(int musicID) {
        // Returns the number of MediaStore rows removed, which is 0 when no row has that id.
        return context.getContentResolver()
                .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(musicID)});
    }

    /**
     * 更新数据库音乐标题
     *
     * @param id
     * @param newTitle
     */
    public void updateMusicTitle(int id, String newTitle) {
        ContentValues v = new ContentValues();
        v.put("title", newTitle);
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                v, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * 返回最近添加的一天内的音乐
     * @return
     */
    public int[] getRecentAddMusicIds() {
        int[] ids = null;
        // DATE_ADDED is in seconds, so the cutoff is the current time in seconds minus 86400. With
        // the time at 1,000,000 s the cutoff is 913,600, and only songs added after that count.
        long dayAgo = System.currentTimeMillis() / 1000 - 24 * 3600;
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATE_ADDED
        };
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projection,"mime_type != ?"
                ,new String[]{"audio/amr"},null);
        if(c!=null){
            // The array has one slot for every non-amr row, but only matches fill it, from the
            // front, and the remaining slots keep 0. If the query returns no cursor, the method
            // returns null.
            ids = new int[c.getCount()];
            int i = 0;
            while (c.moveToNext()){
                long dateAdded = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                if(dateAdded > dayAgo){
                    ids[i] = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                    i++;
                }
            }
            c.close();
        }
        return ids;
    }

}
