/*
 * Runs the five-band equalizer screen, with bass and virtualizer knobs, a preset popup and a
 * swipe-right-to-close gesture, and sends each change to the equalizer held by MusicPlayService's
 * static instance. Slider progress is shifted by 1500 into centred values kept in seekBarVal.
 * Every slider move redraws the curve view, matches the five values against the presets loaded
 * from EqualizerDao to choose the title, and then sends the band level. The popup, built on first
 * use, applies, renames, deletes or saves presets, keeping the database, the in-memory list, the
 * title and selectPosition in step. Saved state is read from MusicPreference in onCreate and on
 * first window focus, and written back in onBackPressed, which a long right swipe also calls.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.adapter.RecyclerAdapter;
import fenvaro.media.music.coomusicplayer.dao.EqualizerDao;
import fenvaro.media.music.coomusicplayer.entity.EqualizerEntity;
import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.ArcProgressView;
import fenvaro.media.music.coomusicplayer.view.CmEQView;
import fenvaro.media.music.coomusicplayer.view.RotatView;
import fenvaro.media.music.coomusicplayer.view.SwitchButton;
import fenvaro.media.music.coomusicplayer.view.VerticalSeekBar;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.Arrays;
import java.util.List;

/**
 * The title text "Custom" doubles as state: it marks that no preset matches the sliders, and
 * several methods test it to shift popup positions by one and to decide what onBackPressed stores.
 */
public class EqualizerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Current band values, one per slider (index 0 for bar1), each equal to slider progress minus
     * 1500 so that progress 1500 is 0; compared against presets and copied when a preset is saved.
     */
    private int[] seekBarVal = new int[5];
    /**
     * Filled once in onCreate from dao.query() and handed to the adapter as its data, so every
     * add, remove or rename here must be followed by an adapter notify call.
     */
    List<EqualizerEntity> presetEqualizers = null;
    private SwitchButton mSwitchBtn;
    private VerticalSeekBar bar1;
    private VerticalSeekBar bar2;
    private VerticalSeekBar bar3;
    private VerticalSeekBar bar4;
    private VerticalSeekBar bar5;
    private TextView eqTitle;
    private CmEQView cmView;
    private ArcProgressView bassProgressView;
    private ArcProgressView virtualProgress;
    private RotatView bassRotateView;
    private RotatView virtualRotateView;
    private PopupWindow presetPopupWindow;
    private LinearLayout mainLayout;
    /**
     * Static, so it is shared by every instance of the screen; onCreate fills it from the
     * preset_name string array.
     */
    public static String presetName[] = null;
    public static int[][] presetEQ = new int[][]{{100, 100, 900, 500, 300}, {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {300, 0, 0, 200, -100}, {-330, 250, 330, 330, -250}, {400, 100, 900, 300, 0}, {520, 0, 0, 0, 0}};
    /**
     * Captured once in onCreate from the service's static field; it may be null, so each use
     * checks it and its mEqualizer before calling.
     */
    private MusicPlayService eqService;
    MusicPreference musicPre;
    /**
     * Index into presetEqualizers of the preset shown, or a negative value for custom settings; it
     * is saved as the EQ style and read back on the next start.
     */
    private int selectPosition;
    private boolean eqEnable;

    private EqualizerDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equalizer_layout);
        super.init(null);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        findViewById(R.id.eqBtn).setOnClickListener(this);
        findViewById(R.id.resetBtn).setOnClickListener(this);
        eqService = MusicPlayService.instance;
        eqTitle = (TextView) findViewById(R.id.eqTitle);
        cmView = (CmEQView) findViewById(R.id.cmEqView);
        bar1 = (VerticalSeekBar) findViewById(R.id.bar1);
        bar2 = (VerticalSeekBar) findViewById(R.id.bar2);
        bar3 = (VerticalSeekBar) findViewById(R.id.bar3);
        bar4 = (VerticalSeekBar) findViewById(R.id.bar4);
        bar5 = (VerticalSeekBar) findViewById(R.id.bar5);

        bassRotateView = (RotatView) findViewById(R.id.bassRotatView);
        bassProgressView = (ArcProgressView) findViewById(R.id.bassboot_level);
        virtualRotateView = (RotatView) findViewById(R.id.virtualRotateView);
        virtualProgress = (ArcProgressView) findViewById(R.id.virtual_level);
        mSwitchBtn = (SwitchButton) findViewById(R.id.switchBtn);

        dao = new EqualizerDao(this.getApplicationContext());
        // The list is loaded before the slider listeners are attached, because each listener calls
        // checkSeekVal, which reads it.
        presetEqualizers = dao.query();

        // Same pattern for all five sliders, with the band index one less than the bar number:
        // redraw the curve, store the centred value, update the title, then apply the level.
        bar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division by 30 scales progress down for the curve view; for example,
                // progress 1500 gives 50 and 1529 also gives 50.
                cmView.setLine(1, (progress) / 30);
                // For example, progress 2400 is stored as 900 and progress 600 as -900.
                seekBarVal[0] = (progress - 1500);
                checkSeekVal();
                setBandLevel((short) 0, (short) seekBarVal[0]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cmView.setLine(2, (progress) / 30);
                seekBarVal[1] = progress - 1500;
                checkSeekVal();
                setBandLevel((short) 1, (short) seekBarVal[1]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cmView.setLine(3, (progress) / 30);
                seekBarVal[2] = progress - 1500;
                checkSeekVal();
                setBandLevel((short) 2, (short) seekBarVal[2]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cmView.setLine(4, (progress) / 30);
                seekBarVal[3] = progress - 1500;
                checkSeekVal();
                setBandLevel((short) 3, (short) seekBarVal[3]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cmView.setLine(5, (progress) / 30);
                seekBarVal[4] = progress - 1500;
                checkSeekVal();
                setBandLevel((short) 4, (short) seekBarVal[4]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The switch toggles the effect itself and the enabled state of both knobs and all five
        // sliders in one step, so disabled controls cannot send levels.
        mSwitchBtn.setOnchangeListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean checkState) {
                if (eqService != null && eqService.mEqualizer != null) {
                    eqService.mEqualizer.setEnabled(checkState);
                }
                bassRotateView.setEnabled(checkState);
                virtualRotateView.setEnabled(checkState);
                bar1.setEnabled(checkState);
                bar2.setEnabled(checkState);
                bar3.setEnabled(checkState);
                bar4.setEnabled(checkState);
                bar5.setEnabled(checkState);
            }
        });
        // Recolouring runs once here, before the first progress values are set in
        // onWindowFocusChanged.
        initSeekBar();
        presetName = getResources().getStringArray(R.array.preset_name);
        musicPre = new MusicPreference(this);
        // A negative value means the last session ended on custom settings, which
        // onWindowFocusChanged then reads from the per-bar preferences.
        selectPosition = musicPre.getEQStyle();
        float bassDegree = musicPre.getBassDegree();
        // A negative stored degree is replaced by 140; the virtualizer knob below follows the same
        // rule.
        if (bassDegree < 0) {
            bassDegree = 140;
        }
        float virtDegree = musicPre.getVirtualDegree();
        if (virtDegree < 0) {
            virtDegree = 140;
        }
        eqEnable = musicPre.getEQEnable();
        mSwitchBtn.setChecked(eqEnable);
        bassRotateView.setEnabled(eqEnable);
        // percent is scaled by 1000 and truncated to a short, so for example a percent of 0.5
        // sends 500 and 0.4567 sends 456.
        bassRotateView.setOnChangeListener(new RotatView.OnChangeListener() {
            @Override
            public void onChange(float dataDegree, float percent) {
                bassProgressView.setDegree(dataDegree);
                if (eqService != null) {
                    if (eqService.mEqualizer != null) {
                        eqService.mEqualizer.setBassLevel((short) (1000 * percent));
                    }
                }
            }
        });
        // The listener is attached before the saved degree is set.
        bassRotateView.setDegree(bassDegree);

        virtualRotateView.setEnabled(eqEnable);
        // Works like the bass knob, but drives the virtualizer arc and calls setVirtualizer with
        // the same ×1000 scaling.
        virtualRotateView.setOnChangeListener(new RotatView.OnChangeListener() {
            @Override
            public void onChange(float dataDegree, float percent) {
                virtualProgress.setDegree(dataDegree);
                if (eqService != null && eqService.mEqualizer != null) {
                    eqService.mEqualizer.setVirtualizer((short) (1000 * percent));
                }
            }
        });
        virtualRotateView.setDegree(virtDegree);

    }

    /**
     * Rebuilds each slider's progress drawable: the background layer is kept, and the progress
     * layer is tinted with MainActivity.selectColor and wrapped in a fresh ClipDrawable.
     */
    private void initSeekBar() {

        VerticalSeekBar[] seekBars = new VerticalSeekBar[]{bar1, bar2, bar3, bar4, bar5};

        for (int j = 0; j < seekBars.length; j++) {
            // The cast requires each slider's progress drawable to be a LayerDrawable; any other
            // kind throws ClassCastException here.
            LayerDrawable progressDrawable = (LayerDrawable) seekBars[j].getProgressDrawable();
            Drawable[] outDrawables = new Drawable[progressDrawable.getNumberOfLayers()];
            for (int i = 0; i < progressDrawable.getNumberOfLayers(); i++) {
                switch (progressDrawable.getId(i)) {
                    case android.R.id.background:
                        outDrawables[i] = progressDrawable.getDrawable(i);
                        break;
                    case android.R.id.progress:
                        // This cast likewise requires the progress layer to be a ClipDrawable.
                        ClipDrawable oldDrawable = (ClipDrawable) progressDrawable.getDrawable(i);
                        Drawable drawable = SystemUtil.tintDrawable(oldDrawable, ColorStateList.valueOf(MainActivity.selectColor));
                        // A horizontal ClipDrawable with LEFT gravity shows a share of its width
                        // from the left edge in proportion to its level, so the tinted colour
                        // fills the track as the slider fills.
                        ClipDrawable pDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                        outDrawables[i] = pDrawable;
                        break;
                }
            }
            seekBars[j].setProgressDrawable(new LayerDrawable(outDrawables));
        }
    }

    /**
     * Stays null until initPopupwindow runs; onClick calls that first, so showSave is never
     * reached before the adapter exists.
     */
    RecyclerAdapter adapter = null;

    /**
     * Builds the popup and its list once; later calls return at once, so listeners capture this
     * first adapter and list.
     */
    private void initPopupwindow() {
        if (presetPopupWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.preset_list_layout, null);
            // The size is 100 by 280 density-independent pixels, turned into pixels with the
            // screen density; for example, at density 2.0 it is 200 by 560 pixels.
            presetPopupWindow = new PopupWindow(v, (int) (100 * SystemUtil.SCREEN_DENSITY), (int) (280 * SystemUtil.SCREEN_DENSITY));
            presetPopupWindow.setOutsideTouchable(true);
            // Along with setOutsideTouchable and setFocusable, a background drawable lets a touch
            // outside the popup close it.
            presetPopupWindow.setBackgroundDrawable(new ColorDrawable());
            presetPopupWindow.setFocusable(true);
            presetPopupWindow.setAnimationStyle(R.style.popwin_anim_style);

            RecyclerView mEQList = (RecyclerView) v.findViewById(R.id.recyclerView);
            mEQList.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
            mEQList.setHasFixedSize(true);
            adapter = new RecyclerAdapter(presetEqualizers);
            adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // In custom state the adapter shows an extra save row at position 0, so a tap
                    // on row 0 saves the current values and every other row is shifted down by one
                    // to index the list.
                    if (eqTitle.getText().toString().equals("Custom")) {
                        if (position == 0) {
                            saveUserPreset();
                            return;
                        } else
                            position--;
                    }
                    selectPosition = position;
                    // The title is set before changeEqValue, and the slider listeners call
                    // checkSeekVal again as each bar moves, so the final title follows the values.
                    eqTitle.setText(presetEqualizers.get(position).getName());
                    changeEqValue(position);
                    presetPopupWindow.dismiss();
                }
            });
            adapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int p) {
                    // Uses the same row shift as item clicks, and a long press on the save row
                    // does nothing.
                    if (eqTitle.getText().toString().equals("Custom")) {
                        if (p == 0) {
                            return;
                        } else
                            p--;
                    }
                    final int position = p;
                    // Opens a rename dialog with delete, save and cancel buttons for the chosen
                    // preset, prefilled with its name and with the soft keyboard shown.
                    final Dialog dlg = new Dialog(EqualizerActivity.this, R.style.dialog);
                    dlg.show();
                    dlg.setCanceledOnTouchOutside(false);
                    Window window = dlg.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(0));

                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.edit_preset, null);
                    window.setContentView(v);

                    final EditText etv = (EditText) v.findViewById(R.id.rename_etv);
                    etv.setText(presetEqualizers.get(position).getName());
                    etv.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etv, InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                    v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EqualizerDao dao = new EqualizerDao(getApplicationContext());
                            // The database row is removed first, then the title is reset if it
                            // showed this preset, and only then is the entry removed from the list
                            // that the checks above read.
                            dao.delete(presetEqualizers.get(position).getID());
                            if (eqTitle.getText().toString().equals(presetEqualizers.get(position).getName())) {
                                eqTitle.setText("Custom");
                            }
                            presetEqualizers.remove(position);
                            // Entries after the removed one move down by one; for example, with
                            // selectPosition 3, deleting index 1 leaves it at 2.
                            if (position < selectPosition) {
                                selectPosition--;
                            }
                            adapter.notifyDataSetChanged();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
                            }
                            dlg.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
                        }
                    });

                    v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name leaves the dialog open and changes nothing.
                            if (!etv.getText().toString().equals("")) {
                                try {
                                    // The title is renamed only when it currently shows this
                                    // preset's old name, which is checked before the list entry
                                    // changes.
                                    if (eqTitle.getText().toString().equals(presetEqualizers.get(position).getName())) {
                                        eqTitle.setText(etv.getText().toString());
                                    }
                                    dao.update(presetEqualizers.get(position).getID(), etv.getText().toString());
                                    presetEqualizers.get(position).setName(etv.getText().toString());
                                    adapter.notifyDataSetChanged();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm.isActive()) {
                                        imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
                                    }
                                    dlg.dismiss();
                                    Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                            }
                        }
                    });

                    v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
                            }
                            dlg.dismiss();
                        }
                    });
                }
            });
            mEQList.setAdapter(adapter);
        }
    }

    /**
     * Both the service and its equalizer may be absent; in that case the slider still moves, but
     * no level is applied.
     */
    private void setBandLevel(short band, short level) {
        if (eqService != null) {
            if (eqService.mEqualizer != null) {
                // The stored value is centred on 0, and adding the service's midEqVal, the middle
                // of the device's band range, turns it into the level passed to the equalizer. For
                // example, with a range of -1500 to 1500 a stored 900 is sent as 900.
                eqService.mEqualizer.setBandLevel(band, (short) (eqService.midEqVal + level));
            }
        }
    }

    /**
     * Searches the presets in list order for one whose five values equal seekBarVal; the first
     * match sets the title and selectPosition, and no match sets the title to "Custom" and leaves
     * selectPosition unchanged.
     */
    public void checkSeekVal() {
        if (presetEqualizers != null) {
            if (presetEqualizers.size() > 0) {
                boolean isEqual = false;
                int j = 0;
                for (; j < presetEqualizers.size(); j++) {
                    int[] presetEqVal = presetEqualizers.get(j).getValue();
                    // Two int arrays give the same Arrays.toString text only when they have the
                    // same length and the same elements in order, so [100, 0, 0, 0, 0] matches
                    // only that exact array.
                    if (Arrays.toString(seekBarVal).equals(Arrays.toString(presetEqVal))) {
                        isEqual = true;
                        break;
                    }
                }
                if (!isEqual) {
                    eqTitle.setText("Custom");
                } else {
                    selectPosition = j;
                    eqTitle.setText(presetEqualizers.get(j).getName());
                    return;
                }
            }
        }
    }

    /**
     * Called from the popup's save row; it refuses to save values that already equal a preset and
     * names that preset in a toast, otherwise it opens a name dialog.
     */
    public void saveUserPreset() {
        if (presetEqualizers != null) {
            int j = 0;
            for (; j < presetEqualizers.size(); j++) {
                int[] presetEqVal = presetEqualizers.get(j).getValue();
                if (Arrays.toString(seekBarVal).equals(Arrays.toString(presetEqVal))) {
                    String msg = "The preset value has duplicate with $name.";
                    msg = msg.replace("$name", presetEqualizers.get(j).getName());
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Values are checked before the dialog opens; seekBarVal is read again when Save is
            // pressed.
            final Dialog dlg = new Dialog(this, R.style.MyDialog);
            dlg.show();
            dlg.setCanceledOnTouchOutside(false);
            Window window = dlg.getWindow();
            window.setBackgroundDrawable(new ColorDrawable());

            View v = LayoutInflater.from(this).inflate(R.layout.save_preset, null);
            window.setContentView(v);

            final EditText etv = (EditText) v.findViewById(R.id.rename_etv);
            etv.requestFocus();

            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String eqName = etv.getText().toString();
                    // The name must be non-empty and shorter than 80 characters; for example, a
                    // 79-character name passes and an 80-character one is refused, and in both
                    // refusal cases the dialog stays open.
                    if (eqName == null || eqName.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "The equalizer preset name can not be null.",
                                Toast.LENGTH_SHORT).show();
                    } else if (eqName.length() >= 80) {
                        Toast.makeText(getApplicationContext(), "The equalizer preset name can not more then 80 words.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        EqualizerEntity eq = new EqualizerEntity();
                        eq.setName(eqName);
                        int[] val = new int[5];
                        // A copy is stored so that later slider moves, which write into
                        // seekBarVal, do not change the saved entity.
                        System.arraycopy(seekBarVal, 0, val, 0, val.length);
                        eq.setValue(val);
                        EqualizerDao db = new EqualizerDao(EqualizerActivity.this.getApplicationContext());
                        // A negative id means the insert failed; then only a toast is shown and
                        // neither the list nor the title changes.
                        int id = db.saveEqVal(eq);
                        if (id < 0) {
                            Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
                        } else {
                            eq.setID(id);
                            presetEqualizers.add(eq);
                            // The new preset is appended at the end of the list, so its index is
                            // size minus one, and the adapter is told about that single insert.
                            selectPosition = presetEqualizers.size() - 1;
                            eqTitle.setText(eqName);
                            adapter.notifyItemInserted(presetEqualizers.size() - 1);
                            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog closes after the save attempt whether the insert failed or
                        // succeeded, and the popup closes too if it is still open.
                        dlg.dismiss();
                        if (presetPopupWindow.isShowing()) {
                            presetPopupWindow.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Moves all five sliders to the preset's values plus 1500, and each move that changes progress
     * runs that bar's listener, which sends the level and updates the title.
     */
    public void changeEqValue(int position) {
        int[] eqVal = presetEqualizers.get(position).getValue();
        bar1.setProgress(eqVal[0] + 1500);
        bar2.setProgress(eqVal[1] + 1500);
        bar3.setProgress(eqVal[2] + 1500);
        bar4.setProgress(eqVal[3] + 1500);
        bar5.setProgress(eqVal[4] + 1500);
    }

    /**
     * Ensures the saved bands are loaded on the first focus change only, so later focus changes,
     * such as closing a dialog, do not reset the sliders.
     */
    boolean firstInitData = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInitData) {
            firstInitData = false;
            int[] bandValues = null;
            // Negative selectPosition means custom settings, stored as five separate preference
            // values; otherwise the preset's values are used.
            if (selectPosition < 0) {
                bandValues = new int[]{musicPre.getBar1(), musicPre.getBar2(), musicPre.getBar3(),
                        musicPre.getBar4(), musicPre.getBar5()};
            } else {
                bandValues = presetEqualizers.get(selectPosition).getValue();
            }
            if (bandValues != null) {
                // Fewer than five values leaves the sliders where they are.
                if (bandValues.length >= 5) {
                    bar1.setProgress(bandValues[0] + 1500);
                    bar2.setProgress(bandValues[1] + 1500);
                    bar3.setProgress(bandValues[2] + 1500);
                    bar4.setProgress(bandValues[3] + 1500);
                    bar5.setProgress(bandValues[4] + 1500);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eqBtn:
                initPopupwindow();
                // A second tap on the button while the popup is showing closes it.
                if (presetPopupWindow.isShowing()) {
                    presetPopupWindow.dismiss();
                } else {
                    // The save row is shown only in custom state, which matches the position shift
                    // used by the popup's click listeners.
                    if (eqTitle.getText().toString().equals("Custom")) {
                        adapter.showSave(true);
                    } else {
                        adapter.showSave(false);
                    }
                    adapter.notifyDataSetChanged();
                    presetPopupWindow.showAsDropDown(v);
                }
                break;
            case R.id.resetBtn:
                // Only the two knobs are reset to 0; the band sliders and the switch stay as they
                // are.
                bassRotateView.setDegree(0);
                bassRotateView.invalidate();

                virtualRotateView.setDegree(0);
                virtualRotateView.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Enables or disables both knobs; when enabled, the arcs show the knobs' degrees, and when
     * disabled, the arcs are drawn at 0.
     */
    public void switchEQAble(boolean checkState) {
        bassRotateView.setEnabled(checkState);
        virtualRotateView.setEnabled(checkState);
        if (checkState) {
            bassProgressView.setDegree(bassRotateView.getDegree());
            virtualProgress.setDegree(virtualRotateView.getDegree());
        } else {
            bassProgressView.setDegree(0);
            virtualProgress.setDegree(0);
        }
    }

    /**
     * Stores the screen's state for the next start and then closes with a slide-out animation; a
     * long right swipe also reaches this method.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In custom state the five centred slider values are saved, and selectPosition becomes -1
        // so the next start reads them instead of a preset.
        if (eqTitle.getText().toString().trim().equals("Custom")) {
            selectPosition = -1;
            musicPre.saveBar1(bar1.getProgress() - 1500);
            musicPre.saveBar2(bar2.getProgress() - 1500);
            musicPre.saveBar3(bar3.getProgress() - 1500);
            musicPre.saveBar4(bar4.getProgress() - 1500);
            musicPre.saveBar5(bar5.getProgress() - 1500);
        }
        // Always written, so a matched preset is stored by its list index.
        musicPre.saveEQStyle(selectPosition);
        musicPre.saveBassDegree(bassRotateView.getDegree());
        musicPre.saveVirtualDegree(virtualRotateView.getDegree());
        musicPre.saveEQEnable(mSwitchBtn.isChecked());
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * True while either knob reports that it needs the touch, which turns off the swipe-to-close
     * gesture.
     */
    public boolean isDisallowParentInterrut() {
        return bassRotateView.isDisallowParentInterrut() || virtualRotateView.isDisallowParentInterrut();
    }

    /**
     * x position of the previous touch event, used to measure each move step.
     */
    private float mLastX;

    /**
     * Running horizontal drag of the layout in pixels, never below 0.
     */
    private float distance;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While any slider or knob is being used, events pass straight through and the swipe is
        // not tracked.
        if (bar1.isTouching() || bar2.isTouching() || bar3.isTouching() || bar4.isTouching() || bar5.isTouching()) {
            return super.dispatchTouchEvent(event);
        }
        if (isDisallowParentInterrut()) {
            return super.dispatchTouchEvent(event);
        } else {
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // distance is the total rightward drag. A net leftward drag resets it to 0, so
                    // the layout never moves left of its place.
                    distance += x - mLastX;
                    if (distance >= 0) {
                        ViewHelper.setTranslationX(mainLayout, distance);
                    } else {
                        distance = 0;
                    }
                    mLastX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    // A release at up to a third of the screen width animates the layout back to 0
                    // over 400 ms; for example, with a width of 1080 the limit is 360, so a
                    // 300-pixel drag snaps back and a 400-pixel drag closes the screen.
                    if (distance <= SystemUtil.SCREEN_WIDTH / 3) {
                        ValueAnimator va = ValueAnimator.ofFloat(distance, 0);
                        va.setInterpolator(new DecelerateInterpolator());
                        va.setDuration(400);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (Float) animation.getAnimatedValue();
                                ViewHelper.setTranslationX(mainLayout, value);
                            }
                        });
                        va.start();
                    } else {
                        onBackPressed();
                    }
                    // distance is reset after every release so the next gesture starts from zero.
                    distance = 0;
                    break;
                default:
                    break;
            }
            // Every event is still passed to the normal dispatch, so child views receive touches
            // while the swipe is tracked.
            return super.dispatchTouchEvent(event);
        }
    }
}
