/*
 * Plain mutable song record: each setter stores its argument unchanged and each getter returns it,
 * with no checks, so unset fields read 0, null or false. MusicPlayService plays getData() and
 * rebuilds the saved queue by matching getId().
 */
package fenvaro.media.music.coomusicplayer.entity;

/**
 * A song of the device library, read from the media store.
 */
public class Music {
    /**
     * MusicPlayService compares it with the comma-separated ids saved as the queue; for each saved
     * id, the first song with an equal id is taken.
     */
    private int id;
    private String title;
    /**
     * MusicPlayService opens it as the player's data source; when it equals the path already
     * loaded, PLAY resumes instead of reloading.
     */
    private String data;
    private int duration;
    private int albumId;
    private String artist;
    private int artistId;
    private String folderPath;
    private boolean favorite;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
