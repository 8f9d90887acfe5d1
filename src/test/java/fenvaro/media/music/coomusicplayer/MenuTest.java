/*
 * Checks MainActivity's sliding menu: a tap on backLayout scrolls it open to x 0, and a tap on
 * contentLayout scrolls it back. Each menu entry opens its screen, or, for the two store links, a
 * market page. The started activities are read from the activity's shadow, one per click.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import fenvaro.media.music.coomusicplayer.view.SlidingMenu;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

public class MenuTest extends AppTestCase {

    /**
     * Clicks the entry and resolves the class named by the activity it started;
     * getNextStartedActivity removes that intent, so each call sees only its own.
     */
    private static Class<?> opened(MainActivity main, int id) throws ClassNotFoundException {
        main.findViewById(id).performClick();
        return Class.forName(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuOpensClosesAndOpensEachScreen() throws Exception {
        MainActivity main = Device.launch();
        SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slideMenu);
        // Closed, the menu is scrolled right of 0, which hides it; open, it is scrolled to 0.
        int closed = menu.getScrollX();
        assertTrue(closed > 0);
        main.findViewById(R.id.backLayout).performClick();
        // 300 ms lets the opening scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(menu.isOpen());
        assertEquals(0, menu.getScrollX());
        main.findViewById(R.id.contentLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(menu.isOpen());
        assertEquals(closed, menu.getScrollX());

        assertEquals(EqualizerActivity.class, opened(main, R.id.eq));
        assertEquals(SleepModeActivity.class, opened(main, R.id.sleepMode));
        assertEquals(SettingActivity.class, opened(main, R.id.appSetting));
        assertEquals(SkinActivity.class, opened(main, R.id.changeSkin));
        // the gift icon asks the promotion SDK for its ad: no screen opens, the app stays
        main.findViewById(net.fenvaro.promotionsdk.R.id.gift).performClick();
        // The gift click started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void storeLinksOpenTheMarketPage() {
        MainActivity main = Device.launch();
        main.findViewById(R.id.record).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, record.getAction());
        assertEquals("market://details?id=tools.audio.sound.voice.recorder", record.getDataString());
        main.findViewById(R.id.musicCutter).performClick();
        Intent cutter = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cutter.getAction());
        assertEquals("market://details?id=fenvaro.media.music.ringtone.cutter", cutter.getDataString());
    }
}
