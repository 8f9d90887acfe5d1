/*
 * Tests the home-screen widgets. The shadow AppWidgetManager creates a widget, inflates its
 * RemoteViews into real views and lets the test click them. After each Device.idle() the tests
 * check the title, the play icon and the progress bar. The Launcher shadow, registered through
 * @Config, keeps each widget's last full views so that partial updates can be merged onto them.
 * reconstructWidgetViewAsIfPhoneWasRotated then rebuilds the view from those views. One test
 * drives a running app; the other starts the service from the widget with no activity launched.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.widget.Widget4x1Transparent;
import fenvaro.media.music.coomusicplayer.widget.Widget4x1White;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

@Config(shadows = WidgetTest.Launcher.class)
public class WidgetTest extends AppTestCase {

    /**
     * The launcher's part that Robolectric leaves out: an update by provider reaches its widgets,
     * and a partial update is merged into the views each widget holds.
     */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Last full RemoteViews per widget id. Both direct and merged full updates fill it, and
         * partiallyUpdateAppWidget reads it.
         */
        private final Map<Integer, RemoteViews> held = new HashMap<Integer, RemoteViews>();

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to its ids so this overload also records into held.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void updateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // Recorded before the superclass call so that held matches what the base shadow
                // shows.
                held.put(id, views);
            }
            super.updateAppWidget(ids, views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // Clones the held views so the merge does not change the recorded object.
                // mergeRemoteViews is not public, hence the reflection. The merged result goes out
                // as a full update, which also stores it back into held.
                RemoteViews merged = held.get(id).clone();
                ReflectionHelpers.callInstanceMethod(merged, "mergeRemoteViews",
                        ReflectionHelpers.ClassParameter.from(RemoteViews.class, views));
                updateAppWidget(new int[]{id}, merged);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int image(View widget, int id) {
        // Compares the resource id the drawable was made from, so a selector and a plain drawable
        // are told apart.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(View widget, int id) {
        widget.findViewById(id).performClick();
        // Lets the work the click sets off run and push its update to the widget before the caller
        // reads it.
        Device.idle();
    }

    @Test
    public void theWidgetShowsTheSongAndDrivesThePlayer() {
        Device.launch();
        // createWidget binds a new id and runs the provider's update, so the widget already shows
        // the current song, Alpha.
        int id = widgets.createWidget(Widget4x1Transparent.class, R.layout.widget_four_transparent);
        View widget = widgets.getViewFor(id);
        assertEquals("Alpha - Ann", text(widget, R.id.widget_tv_small_music_title));
        // home_button11_bg is the icon while paused; playing switches it to
        // home_button11_2_selector.
        assertEquals(R.drawable.home_button11_bg, image(widget, R.id.btnPlay));

        click(widget, R.id.btnPlay);
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals(R.drawable.home_button11_2_selector, image(widget, R.id.btnPlay));
        click(widget, R.id.btnNext);
        assertEquals("Bravo - Bob", text(widget, R.id.widget_tv_small_music_title));
        click(widget, R.id.btnPrevious);
        assertEquals("Alpha - Ann", text(widget, R.id.widget_tv_small_music_title));
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        click(widget, R.id.btnPlay);
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        assertEquals(R.drawable.home_button11_bg, image(widget, R.id.btnPlay));
        // The position is set on the shadow player, and the PLAY_CHANGED broadcast makes the
        // widget redraw its progress bar from it.
        shadowOf(CooApplication.mediaPlayer).setCurrentPosition(10000);
        app.sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED"));
        Device.idle();
        assertEquals(250, ((ProgressBar) widget.findViewById(R.id.widget_musicProgress_small)).getProgress());
        // Android hands each broadcast to a new receiver, and a launcher that rebuilds the widget
        // applies the last views whole.
        new Widget4x1Transparent().onReceive(app, new Intent("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED"));
        // The rebuild applies only the last full views, so the title still reading Alpha shows
        // that update kept the whole song state.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        widget = widgets.getViewFor(id);
        assertEquals("Alpha - Ann", text(widget, R.id.widget_tv_small_music_title));

        // The album picture opens WelcomeActivity.
        widget.findViewById(R.id.widget_iv_album_pic).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playOnTheWidgetStartsTheServiceWithTheSavedQueue() {
        // The queue is saved as Charlie then Alpha (library indexes 2 and 0) while no activity or
        // service exists.
        List<Music> library = new MusicDao(app).getAllMusic("");
        new MusicPreference(app).saveMusicLists(library.get(2).getId() + "," + library.get(0).getId() + ",");
        int id = widgets.createWidget(Widget4x1White.class, R.layout.widget_four_white);
        View white = widgets.getViewFor(id);
        // With no service running, the white widget shows the no_musics text rather than the saved
        // song.
        assertEquals(app.getString(R.string.no_musics), text(white, R.id.widget_tv_small_music_title));
        assertNull(MusicPlayService.instance);

        // Play starts MusicPlayService, which loads the saved queue of two and begins with its
        // first song.
        click(white, R.id.btnPlay);
        assertNotNull(MusicPlayService.instance);
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals(2, CooApplication.getMusicListSize());
        assertEquals("Charlie - Ann", text(white, R.id.widget_tv_small_music_title));
        // The PAUSE broadcast goes to a fresh receiver, and the rebuilt view must still show the
        // song.
        new Widget4x1White().onReceive(app, new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        white = widgets.getViewFor(id);
        assertEquals("Charlie - Ann", text(white, R.id.widget_tv_small_music_title));
        // Next moves to the queue's second song, Alpha.
        click(white, R.id.btnNext);
        assertEquals("Alpha - Ann", text(white, R.id.widget_tv_small_music_title));
    }
}
