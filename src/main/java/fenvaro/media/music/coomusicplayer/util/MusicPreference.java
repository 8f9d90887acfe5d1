package fenvaro.media.music.coomusicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved state and settings. Values are written with commit(), because
 * MainActivity ends the process right after saving its state.
 */
public class MusicPreference {
    private static final String NAME = "music_preference";
    private SharedPreferences preferences;

    public MusicPreference(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Index into R.array.colors of the theme colour; 0 is a valid index on a first launch. */
    public int getSelectColor() {
        return preferences.getInt("selectColor", 0);
    }

    public void saveSelectColor(int value) {
        preferences.edit().putInt("selectColor", value).commit();
    }

    /** 1 list once, 2 list loop, 3 single loop, 4 shuffle. */
    public int getPlayMode() {
        return preferences.getInt("playMode", 1);
    }

    public void savePlayMode(int value) {
        preferences.edit().putInt("playMode", value).commit();
    }

    /** Index of the current song in the play queue. */
    public int getPosition() {
        return preferences.getInt("position", 0);
    }

    public void savePosition(int value) {
        preferences.edit().putInt("position", value).commit();
    }

    /** Playback offset of the current song in ms. */
    public int getProgress() {
        return preferences.getInt("progress", 0);
    }

    public void saveProgress(int value) {
        preferences.edit().putInt("progress", value).commit();
    }

    public int getDefaultSkin() {
        return preferences.getInt("defaultSkin", 0);
    }

    /** The play queue: song ids, each followed by a comma. */
    public String getMusicLists() {
        return preferences.getString("musicLists", "");
    }

    public void saveMusicLists(String value) {
        preferences.edit().putString("musicLists", value).commit();
    }

    /** Time of the last lyric scan in ms. */
    public long getScanTime() {
        return preferences.getLong("scanTime", 0);
    }

    public void saveScanTime(long value) {
        preferences.edit().putLong("scanTime", value).commit();
    }

    /** Ids of the songs whose folders were already searched for a lyric file, comma separated. */
    public String getInitLyricMusicID() {
        return preferences.getString("initLyricMusicID", "");
    }

    public void saveInitLyricMusicID(String value) {
        preferences.edit().putString("initLyricMusicID", value).commit();
    }

    /** Time the sleep timer fires in ms, 0 when it is off. */
    public long getSleepTime() {
        return preferences.getLong("sleepTime", 0);
    }

    public void saveSleepTime(long value) {
        preferences.edit().putLong("sleepTime", value).commit();
    }

    /** Length of the sleep timer in minutes. */
    public int getSleepMin() {
        return preferences.getInt("sleepMin", 0);
    }

    public void saveSleepMin(int value) {
        preferences.edit().putInt("sleepMin", value).commit();
    }

    /** Whether the sleep timer is a custom one. */
    public boolean getSTIsDiy() {
        return preferences.getBoolean("sTIsDiy", false);
    }

    public void saveSTIsDiy(boolean value) {
        preferences.edit().putBoolean("sTIsDiy", value).commit();
    }

    /** Index of the equalizer preset, -1 for the custom bands. */
    public int getEQStyle() {
        return preferences.getInt("eQStyle", -1);
    }

    public void saveEQStyle(int value) {
        preferences.edit().putInt("eQStyle", value).commit();
    }

    /** Angle of the bass knob; a negative value means never saved. */
    public float getBassDegree() {
        return preferences.getFloat("bassDegree", -1f);
    }

    public void saveBassDegree(float value) {
        preferences.edit().putFloat("bassDegree", value).commit();
    }

    /** Angle of the virtualizer knob; a negative value means never saved. */
    public float getVirtualDegree() {
        return preferences.getFloat("virtualDegree", -1f);
    }

    public void saveVirtualDegree(float value) {
        preferences.edit().putFloat("virtualDegree", value).commit();
    }

    /** Whether the equalizer is on. */
    public boolean getEQEnable() {
        return preferences.getBoolean("eQEnable", false);
    }

    public void saveEQEnable(boolean value) {
        preferences.edit().putBoolean("eQEnable", value).commit();
    }

    /** Offset of custom band 1. */
    public int getBar1() {
        return preferences.getInt("bar1", 0);
    }

    public void saveBar1(int value) {
        preferences.edit().putInt("bar1", value).commit();
    }

    public int getBar2() {
        return preferences.getInt("bar2", 0);
    }

    public void saveBar2(int value) {
        preferences.edit().putInt("bar2", value).commit();
    }

    public int getBar3() {
        return preferences.getInt("bar3", 0);
    }

    public void saveBar3(int value) {
        preferences.edit().putInt("bar3", value).commit();
    }

    public int getBar4() {
        return preferences.getInt("bar4", 0);
    }

    public void saveBar4(int value) {
        preferences.edit().putInt("bar4", value).commit();
    }

    public int getBar5() {
        return preferences.getInt("bar5", 0);
    }

    public void saveBar5(int value) {
        preferences.edit().putInt("bar5", value).commit();
    }
}
