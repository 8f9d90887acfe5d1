/*
 * Exercises EqualizerDao and HistoryDao against the app's database, with no activity launched. The
 * first preset query returns one row per entry of the eq_name and eq_value arrays. A custom preset
 * is then saved, renamed and deleted. The history test checks that only the ten newest entries are
 * read back, newest first, and that delete works by id.
 */
package fenvaro.media.music.coomusicplayer.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenvaro.media.music.coomusicplayer.entity.EqualizerEntity;
import fenvaro.media.music.coomusicplayer.entity.History;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.LinkedList;
import java.util.List;

/** The equalizer presets and the search history, through the dao classes as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void presetsAreSeededFromTheArraysThenSavedRenamedAndDeleted() {
        EqualizerDao dao = new EqualizerDao(context);
        String[] names = context.getResources().getStringArray(R.array.eq_name);
        String[] values = context.getResources().getStringArray(R.array.eq_value);
        List<EqualizerEntity> presets = dao.query();
        assertEquals(names.length, presets.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], presets.get(i).getName());
            // Each value string splits on commas into up to five band levels, trimmed of spaces.
            // Bands missing from the string are expected as 0, so a string of three numbers leaves
            // bands 3 and 4 at 0.
            String[] bands = values[i].split(",");
            for (int b = 0; b < 5; b++) {
                int expected = b < bands.length ? Integer.parseInt(bands[b].trim()) : 0;
                assertEquals(expected, presets.get(i).getValue()[b]);
            }
        }

        EqualizerEntity mine = new EqualizerEntity();
        mine.setName("Mine");
        mine.setValue(new int[]{300, -200, 0, 100, 1500});
        int id = dao.saveEqVal(mine);
        presets = dao.query();
        // A saved preset comes back last in query order, carrying the id that saveEqVal returned.
        EqualizerEntity saved = presets.get(presets.size() - 1);
        assertEquals(id, saved.getID());
        assertEquals("Mine", saved.getName());
        assertArrayEquals(new int[]{300, -200, 0, 100, 1500}, saved.getValue());

        // A second dao instance does the rename, so the change is read back through the database
        // rather than from the first dao.
        new EqualizerDao(context).update(id, "Renamed");
        presets = dao.query();
        assertEquals("Renamed", presets.get(presets.size() - 1).getName());

        dao.delete(id);
        assertEquals(names.length, dao.query().size());
    }

    @Test
    public void historyKeepsTheTenNewestAndDeletesOne() {
        HistoryDao dao = new HistoryDao(context);
        // Twelve inserts, but only ten come back: Song 12 first down to Song 3 last.
        for (int i = 1; i <= 12; i++) {
            Music m = new Music();
            m.setTitle("Song " + i);
            m.setArtist("Singer");
            dao.insertHistory(m);
        }
        LinkedList<History> history = dao.getAllHistory();
        assertEquals(10, history.size());
        assertEquals("Song 12", history.getFirst().getSongs());
        assertEquals("Song 3", history.getLast().getSongs());

        // Once Song 12 is deleted, Song 2 reappears as last. The older rows were kept, and the
        // limit of ten is applied when reading.
        dao.deleteHistory(history.getFirst().getId());
        history = dao.getAllHistory();
        assertEquals("Song 11", history.getFirst().getSongs());
        assertEquals("Song 2", history.getLast().getSongs());
    }
}
