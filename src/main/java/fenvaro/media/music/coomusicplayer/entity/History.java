/*
 * Plain mutable holder for one search-history record: setters store their arguments unchanged,
 * with no checks, so unset fields read 0 or null.
 */
package fenvaro.media.music.coomusicplayer.entity;

/**
 * A row of the search history (table cooHistory).
 */
public class History {
    private int id;
    /**
     * Kept as one string; nothing here splits or parses it.
     */
    private String songs;
    private String singers;
    private String albums;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSongs() {
        return songs;
    }

    public void setSongs(String songs) {
        this.songs = songs;
    }

    public String getSingers() {
        return singers;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }
}
