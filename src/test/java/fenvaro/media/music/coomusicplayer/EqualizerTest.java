/*
 * Opens the equalizer screen from the main activity and checks that its switch, band bars, bass
 * and virtualizer knobs, reset and preset list reach the play service's audio effects. It also
 * checks that a fresh service and a reopened screen get the same settings back. open() builds the
 * equalizer activity from the intent the main activity starts, and leave() presses back. Each step
 * ends with settle(), which idles host.Device around half a second of main-looper time. Effect
 * values are read from MusicPlayService.instance through reflection and compared with what the
 * screen shows.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import fenvaro.media.music.coomusicplayer.dao.EqualizerDao;
import fenvaro.media.music.coomusicplayer.entity.EqualizerEntity;
import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.view.RotatView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

/** The equalizer screen, opened from the main screen's menu. */
public class EqualizerTest extends AppTestCase {
    private MainActivity main;
    private EqualizerActivity eq;

    private void open() {
        // The main activity is launched once per test and reused each time the screen is reopened.
        if (main == null) {
            main = Device.launch();
        }
        main.findViewById(R.id.eq).performClick();
        // Built from the intent the main activity started, and given window focus as a shown
        // screen would have.
        eq = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        settle();
    }

    private void leave() {
        eq.onBackPressed();
        settle();
    }

    private static void settle() {
        // Device is idled on both sides of the looper time, so work posted on either side is run.
        Device.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Device.idle();
    }

    private String title() {
        return ((TextView) eq.findViewById(R.id.eqTitle)).getText().toString();
    }

    private SeekBar bar(int id) {
        return (SeekBar) eq.findViewById(id);
    }

    /** Opens the preset list under the title afresh (closing it first, as a tap outside would). */
    private RecyclerView presets() {
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Any shown pop-up is closed first, so the click below opens a fresh list.
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
        eq.findViewById(R.id.eqBtn).performClick();
        settle();
        return (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, int position) {
        // The list creates holders only for laid-out rows, so the row is scrolled into view before
        // its holder is looked up.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.eqText)).getText().toString();
    }

    /** Long-presses a preset and taps a button of the dialog, after typing a name if one is given. */
    private void edit(int position, String name, int button) {
        row(presets(), position).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
        }
        dialog.findViewById(button).performClick();
        settle();
    }

    /** Taps the save row and the dialog's save button with the name typed; the dialog, if still open. */
    private Dialog saveAs(String name) {
        // Row 0 is the save row while the bars match no preset.
        row(presets(), 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        settle();
        return dialog;
    }

    /** The running service's effects (its wrapper keeps them private). */
    private static Equalizer equalizer() {
        // Reads the private equalizer field of MusicPlayService.instance's effect wrapper.
        return ReflectionHelpers.getField(MusicPlayService.instance.mEqualizer, "equalizer");
    }

    private static int bassStrength() {
        return ((BassBoost) ReflectionHelpers.getField(MusicPlayService.instance.mEqualizer, "bassBoost")).getRoundedStrength();
    }

    private static int virtualizerStrength() {
        return ((Virtualizer) ReflectionHelpers.getField(MusicPlayService.instance.mEqualizer, "virtualizer")).getRoundedStrength();
    }

    private static int band(int band) {
        // The level is taken relative to midEqVal. In these tests a bar's progress runs 1500 above
        // this value, so progress 2000 reads 500 and 1200 reads -300.
        return equalizer().getBandLevel((short) band) - MusicPlayService.instance.midEqVal;
    }

    /** Drags the knob a quarter turn clockwise, from its top to its right. */
    private static void turn(View knob) {
        long now = SystemClock.uptimeMillis();
        // Down at the top middle, then a move to the middle of the right edge: a quarter turn,
        // asserted below as 90 degrees.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 0, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, knob.getWidth(), knob.getHeight() / 2f, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, knob.getWidth(), knob.getHeight() / 2f, 0));
    }

    /**
     * Drags a band bar by touch from its middle to the point that is the given share of its track
     * up from the bottom; the track is the height less the paddings, which the bar swaps.
     */
    private static void drag(View bar, float share) {
        // The left and right paddings lie along the bar's height: with height 300 and paddings of
        // 10, the track is 280.
        float track = bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getWidth() / 2f;
        // Measured up from the bottom of the track: share 0.7 gives y = 300 - 10 - 196 = 94.
        float y = bar.getHeight() - bar.getPaddingLeft() - share * track;
        long now = SystemClock.uptimeMillis();
        // Down at the middle first, then a single move to the target, then up at the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void bandsSwitchKnobsAndResetReachTheEffectsAndAreKeptForTheService() {
        open();
        assertEquals("Custom", title());
        View switchBtn = eq.findViewById(R.id.switchBtn);
        // The equalizer starts off: one click turns it on, and the next turns it and the bars off.
        switchBtn.performClick();
        assertTrue(equalizer().getEnabled());
        switchBtn.performClick();
        assertFalse(equalizer().getEnabled());
        assertFalse(bar(R.id.bar1).isEnabled());
        switchBtn.performClick();
        assertTrue(bar(R.id.bar1).isEnabled());

        // on the default screen the bars are tall enough to be dragged
        assertTrue(bar(R.id.bar1).getHeight() >= 120 * eq.getResources().getDisplayMetrics().density);
        // 0.7 of the track reads back as progress 2100 and a band value of 600 once the screen is
        // reopened.
        drag(bar(R.id.bar1), 0.7f);
        bar(R.id.bar5).setProgress(1200);
        // Moving bars by hand leaves the title at Custom.
        assertEquals("Custom", title());
        assertEquals(600, band(0));
        assertEquals(-300, band(4));

        RotatView bass = (RotatView) eq.findViewById(R.id.bassRotatView);
        RotatView virtual = (RotatView) eq.findViewById(R.id.virtualRotateView);
        assertEquals(500, bassStrength());
        // Reset puts both knobs at 0 degrees and the virtualizer at 0.
        eq.findViewById(R.id.resetBtn).performClick();
        assertEquals(0, bass.getDegree(), 0);
        assertEquals(0, virtual.getDegree(), 0);
        assertEquals(0, virtualizerStrength());
        turn(bass);
        // A quarter turn of the bass knob gives about 321, within 2.
        assertEquals(90, bass.getDegree(), 0.5);
        assertEquals(321, bassStrength(), 2);

        leave();
        // A new service is created after the screen is left; the assertions check that it applies
        // the stored bands, switch and knob strengths.
        Robolectric.buildService(MusicPlayService.class).create();
        assertEquals(600, band(0));
        assertEquals(-300, band(4));
        // The middle band was never moved, so it stays at its centre.
        assertEquals(0, band(2));
        assertTrue(equalizer().getEnabled());
        assertEquals(321, bassStrength(), 2);
        assertEquals(0, virtualizerStrength());

        open();
        assertEquals("Custom", title());
        // Progress 2100 comes back for the stored band value 600.
        assertEquals(2100, bar(R.id.bar1).getProgress());
        assertEquals(90, ((RotatView) eq.findViewById(R.id.bassRotatView)).getDegree(), 0.5);
    }

    @Test
    public void theSwitchTurnsTheControlsOffBeforeThePlayerServiceRuns() {
        // as when the system brings the screen back before the app has started its service
        eq = Robolectric.buildActivity(EqualizerActivity.class).setup().windowFocusChanged(true).get();
        settle();
        View switchBtn = eq.findViewById(R.id.switchBtn);
        switchBtn.performClick();
        // On and then off with no service running; the controls still turn off.
        switchBtn.performClick();
        assertFalse(bar(R.id.bar1).isEnabled());
        assertFalse(eq.findViewById(R.id.bassRotatView).isEnabled());
    }

    @Test
    public void presetsArePickedSavedRenamedAndDeleted() {
        open();
        // the bars start flat, which no preset holds: the list offers to save them
        RecyclerView list = presets();
        // Ten presets plus the save row.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(eq.getString(R.string.eq_save), text(row(list, 0)));
        assertEquals("Vocal", text(row(list, 1)));
        // An empty name keeps the dialog open and shows a toast.
        assertTrue(saveAs("").isShowing());
        assertEquals("The equalizer preset name can not be null.", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // With a valid name, the title becomes the new preset's name.
        saveAs("Flat");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Flat", title());
        leave();
        open();
        // flat bars are now the preset Flat, so saving them again is refused
        row(presets(), 0).performClick();
        assertEquals("The preset value has duplicate with Flat.", ShadowToast.getTextOfLatestToast());
        // The refused save adds nothing: the store still holds 11 entries.
        assertEquals(11, new EqualizerDao(eq).query().size());

        list = presets();
        assertEquals("Rock", text(row(list, 3)));
        // Picking Rock sets its title and bar values: progress 2000, band 500.
        row(list, 3).performClick();
        assertEquals("Rock", title());
        assertEquals(2000, bar(R.id.bar1).getProgress());
        assertEquals(500, band(0));
        assertEquals(-100, band(2));

        // Renaming row 10 changes both the stored entry and the list text.
        edit(10, "Level", R.id.save);
        List<EqualizerEntity> stored = new EqualizerDao(eq).query();
        assertEquals("Level", stored.get(10).getName());
        assertEquals("Level", text(row(presets(), 10)));
        // Deleting row 2 leaves ten stored presets, and the rows after it move up one place, so
        // Jazz is now at row 3.
        edit(2, null, R.id.delete);
        assertEquals("Custom", title());
        assertEquals(10, new EqualizerDao(eq).query().size());
        assertEquals("Jazz", text(row(presets(), 3)));
    }

    @Test
    public void theNextOpenAndTheServiceRestoreThePresetShown() {
        open();
        row(presets(), 3).performClick();
        assertEquals("Rock", title());
        // Moving bar 1 off Rock's value gives a new set of bars, which is saved as Mine.
        bar(R.id.bar1).setProgress(1600);
        saveAs("Mine");
        leave();
        open();
        assertEquals("Mine", title());
        // the bars moved back to Rock's values: the title follows
        bar(R.id.bar1).setProgress(2000);
        assertEquals("Rock", title());
        leave();
        open();
        assertEquals("Rock", title());
        // deleting an earlier preset keeps Rock
        edit(0, null, R.id.delete);
        leave();
        open();
        assertEquals("Rock", title());
        // A fresh service applies the band values of Rock, the preset shown.
        Robolectric.buildService(MusicPlayService.class).create();
        assertEquals(500, band(0));
        assertEquals(-100, band(2));
    }
}
