/*
 * Plain mutable holder: each setter stores its argument unchanged and each getter returns it, with
 * no checks, so unset fields read 0 or null.
 */
package fenvaro.media.music.coomusicplayer.entity;

/**
 * An artist row of the media store, with its song count and index letter.
 */
public class Artist {
    private int id;
    private String name;
    /**
     * Stays 0 until setNum; nothing here counts songs, so it holds whatever the caller supplies.
     */
    private int num;
    private String sortLetters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
