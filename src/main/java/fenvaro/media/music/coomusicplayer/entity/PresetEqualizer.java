/*
 * Holds one preset name, null until setName stores it unchanged.
 */
package fenvaro.media.music.coomusicplayer.entity;

/**
 * A named equalizer preset.
 */
public class PresetEqualizer {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
