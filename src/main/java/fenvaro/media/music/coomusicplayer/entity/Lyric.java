package fenvaro.media.music.coomusicplayer.entity;

/**
 * One line of a lyric file: the time it starts at, in ms from the start of the song, and its text.
 */
public class Lyric {
    private int lyricTime;
    private String lyric;

    public int getLyricTime() {
        return lyricTime;
    }

    public void setLyricTime(int lyricTime) {
        this.lyricTime = lyricTime;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }
}
