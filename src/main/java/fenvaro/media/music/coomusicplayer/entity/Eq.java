/*
 * Holds one name string, null until setName stores it unchanged.
 */
package fenvaro.media.music.coomusicplayer.entity;

/**
 * An equalizer style name.
 */
public class Eq {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
