package fenvaro.media.music.coomusicplayer.entity;

/**
 * A play list of the media store; the list at index 0 is the Favorites list.
 */
public class SongList {
    private int id;
    private String title;
    private int songCounts;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSongCounts() {
        return songCounts;
    }

    public void setSongCounts(int songCounts) {
        this.songCounts = songCounts;
    }
}
