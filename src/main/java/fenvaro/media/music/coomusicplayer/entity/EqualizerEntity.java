package fenvaro.media.music.coomusicplayer.entity;

/**
 * An equalizer preset row (table equalizer) with the offsets of its five bands.
 */
public class EqualizerEntity {
    private int ID;
    private String name;
    private int[] value;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getValue() {
        return value;
    }

    public void setValue(int[] value) {
        this.value = value;
    }
}
