package fenvaro.media.music.coomusicplayer.entity;

/**
 * A folder that holds songs, with the number of songs in it.
 */
public class MusicFolder {
    private String name;
    private int num;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
