/*
 * Records microphone audio in pausable segments and saves them as one AMR file that is registered
 * with the device media library. Each start builds a fresh MediaRecorder that writes to a new temp
 * file, and its path is appended to recordFiles; a pause stops and releases that recorder but
 * keeps the file. While toRecord is true, a background AsyncTask ticks every 100 ms, adds to the
 * shared count, feeds the wave view and timer, and stops recording at the five-minute limit.
 * Saving renames a single segment or concatenates several, inserts a MediaStore row and sets the
 * activity result. Reset, back and a right swipe discard the segments or offer to save them.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.RecordBgView;
import fenvaro.media.music.coomusicplayer.view.RecordWaveView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Scale for the level meter: a peak amplitude is mapped onto 0..10 by multiplying by this and
	 * dividing by 32768.
	 */
	public final static int MAX_VU_SIZE = 11;
	/**
	 * Intent extra key read in onCreate into app_flag, which controls whether the merged-file
	 * success message names the file.
	 */
	public final static String APP_FLAG = "APP_FLAG";
	private final static String RECORD_ALBUM = "Music";
	private final static String RECORD_EXTENSION_AMR = ".amr";
	private final static String AUDIO_TYPE = "audio/amr";

	private MediaRecorder mediaRecorder = null;
	private ImageView recordStartBtn, recordStopBtn;
	/**
	 * True whenever no recorder is running and the start control is shown; onClick uses it to
	 * choose between starting and pausing.
	 */
	public boolean isPaused = true;
	/**
	 * Loop condition of RecordAmplitude; clearing it ends the background loop at its next check.
	 */
	public boolean toRecord;
	private RecordBgView recordBgView;
	private RecordWaveView recordWave;
	private TextView recordTime;
	private RecordAmplitude recordAmplitude;
	private ImageView standByIma;
	private RelativeLayout standByLayout;
	private Animation alphaAnim;
	/**
	 * Recording limit in seconds (5 minutes), compared with count / 1000 in onProgressUpdate.
	 */
	private int totalCount = 5 * 60;
	private ImageButton resetBtn, saveBtn;
	/**
	 * Absolute paths of the segment files in recording order; the merge in saveRecord relies on
	 * this order.
	 */
	private ArrayList<String> recordFiles = null;
	/**
	 * Elapsed recording time in milliseconds, summed across segments at 100 per tick; only
	 * stopRecord and reset set it back to 0, so pausing keeps it.
	 */
	private int count = 0;
	private RelativeLayout mainLayout;
	private LinearLayout stopLayout;
	/**
	 * Finger x at the previous touch event, used to turn each move into a delta.
	 */
	private float mLastX;
	/**
	 * Accumulated rightward drag of mainLayout in pixels, never kept below 0.
	 */
	private float distance;
	public boolean app_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_fragment);
		super.init(null);
		initView();
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		// Starts as false when the extra is absent or the activity has no intent.
		Intent intent = getIntent();
		if (intent != null) {
			app_flag = intent.getBooleanExtra(APP_FLAG, false);
		}
		recordFiles = new ArrayList<String>();
		alphaAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.record_standby);
	}

	private void initView() {
		recordStartBtn = (ImageView) findViewById(R.id.recordStartBtn);
		recordStartBtn.setOnClickListener(this);
		recordStopBtn = (ImageView) findViewById(R.id.recordStopBtn);
		stopLayout = (LinearLayout) findViewById(R.id.stopLayout);
		stopLayout.setOnClickListener(this);
		recordBgView = (RecordBgView) findViewById(R.id.recordBgView);
		recordWave = (RecordWaveView) findViewById(R.id.recordWave);
		recordTime = (TextView) findViewById(R.id.recordTime);
		standByLayout = (RelativeLayout) findViewById(R.id.standByLayout);
		standByLayout.setOnClickListener(this);
		standByIma = (ImageView) findViewById(R.id.standByIma);
		resetBtn = (ImageButton) findViewById(R.id.resetBtn);
		saveBtn = (ImageButton) findViewById(R.id.saveBtn);
		resetBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		// Save, reset and stop stay disabled until the first start in onClick, because there are
		// no segments yet.
		resetBtn.setEnabled(false);
		saveBtn.setEnabled(false);
		stopLayout.setEnabled(false);
		recordStopBtn.setEnabled(false);
	}

	private void checkDirectory() {
		File root = new File(SystemUtil.RECORD_FILEDIR);
		if (!root.exists()) {
			root.mkdirs();
		}
	}

	/**
	 * Unlike createNewAudioFile, this neither binds the file to the recorder nor adds it to
	 * recordFiles; an older file with the same name is replaced.
	 */
	private File createAudioFile(String fileName) {
		File audioFile = new File(SystemUtil.RECORD_FILEDIR + fileName);
		if (audioFile.exists()) {
			audioFile.delete();
		}
		try {
			audioFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return audioFile;
	}

	private void startRecord() { // 开始录音
		// A new task each time, because an AsyncTask instance can be executed only once.
		recordAmplitude = new RecordAmplitude();
		mediaRecorder = new MediaRecorder();
		// MediaRecorder requires the source, then the output format, then the encoder, and the
		// output file before prepare(); createNewAudioFile sets that file.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		checkDirectory();
		// A millisecond timestamp gives each segment a distinct temp name, e.g.
		// tempAudio_1700000000000.amr.
		String tempFileName = "tempAudio_" + getCurrentTimeForLong() + RECORD_EXTENSION_AMR;
		createNewAudioFile(tempFileName);
		boolean isException =false;
		// Each later step runs only if the previous one succeeded: prepare, then start, then the
		// level task.
		if(!isException){
			try {
				mediaRecorder.prepare();
			}catch (IllegalStateException t){
				isException = true;
				handleStartException();
			}catch (IOException t) {
				isException = true;
				handleStartException();
			}
		}

		if(!isException){
			try {
				mediaRecorder.start();
			}catch (IllegalStateException t){
				isException = true;
				handleStartException();
			}
		}

		if(!isException){
			try {
				recordAmplitude.execute();
			}catch (Exception t){
				t.printStackTrace();
			}
		}

		if(isException){
			Toast.makeText(RecordActivity.this, getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_start), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Puts the screen back into the idle state after a failed start. Clearing recordFiles drops
	 * every segment path from the session, so a later save has nothing to merge.
	 */
	private void handleStartException(){
		isPaused = true;
		toRecord = false;
		if(recordFiles!=null){
			recordFiles.clear();
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
			recordStartBtn.setVisibility(View.VISIBLE);
			recordStartBtn.setBackgroundResource(R.drawable.record_start);
			standByLayout.setVisibility(View.GONE);
			standByIma.clearAnimation();
			recordBgView.start();
			recordWave.reset();
			recordTime.setText("00:00");
		}
	}

	private void pauseRecord() { // 暂停录音
		toRecord = false;
		// cancel(true) interrupts the sleeping task; because toRecord was already cleared, its
		// loop exits instead of ticking again.
		recordAmplitude.cancel(true);
		recordAmplitude = null;
		stopRecorder();
		mediaRecorder.release();
		mediaRecorder = null;
	}

	/**
	 * Stops the recorder. A segment stopped before any audio arrived makes stop() throw and holds
	 * nothing, so it is deleted and left out of the recording.
	 */
	private void stopRecorder() {
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			new File(recordFiles.remove(recordFiles.size() - 1)).delete();
		}
	}

	/**
	 * Does nothing when no segment exists. Otherwise it stops any running segment first so its
	 * file is finished, merges and saves through saveRecord(true), and then returns the screen and
	 * timer to the idle state.
	 */
	private void stopRecord() { // 停止录音
		if(recordFiles.size()>0){
			if (!isPaused) {
				isPaused = true;
				toRecord = false;
				if (mediaRecorder != null) {
					stopRecorder();
					mediaRecorder.release();
					mediaRecorder = null;
					recordStartBtn.setVisibility(View.GONE);
					standByLayout.setVisibility(View.VISIBLE);
					standByIma.startAnimation(alphaAnim);
					recordBgView.start();
					recordWave.reset();
				}
				recordAmplitude.cancel(true);
				recordAmplitude = null;
			}
			if (toRecord) {
				toRecord = false;
			}
			// Temp files must be finished before this merge; the deleteListRecords below only
			// removes whatever saveRecord left.
			saveRecord(true);// 保存文件
			// 重置录音
			count = 0;
			recordStartBtn.setVisibility(View.VISIBLE);
			recordStartBtn.setBackgroundResource(R.drawable.record_start);
			standByLayout.setVisibility(View.GONE);
			standByIma.clearAnimation();
			recordBgView.start();
			recordWave.reset();
			saveBtn.setEnabled(false);
			resetBtn.setEnabled(false);
			saveBtn.setEnabled(false);
			resetBtn.setEnabled(false);
			stopLayout.setEnabled(false);
			recordStopBtn.setEnabled(false);
			recordTime.setText("00:00");
			deleteListRecords();
		}
	}

	/**
	 * Builds the final file from the segments. The name is the current date-time plus .amr, e.g.
	 * "2024-01-31 09:05:07.amr". With isToExits the result intent carries that path. Each failure
	 * path shows record_fail and returns before the MediaStore insert and setResult.
	 */
	private void saveRecord(boolean isToExits) {
		if(recordFiles.size()>0){
			String title = getCurrentTimeForString();
			String audioFileName = title + RECORD_EXTENSION_AMR;
			File audioFile = createAudioFile(audioFileName);// 最终生成的文件
			Intent data = new Intent();
			data.putExtra("isFlag", true);
			data.putExtra("isRecord", true);
			data.setData(Uri.parse(audioFile.getAbsolutePath()));
			String message = getResources().getString(R.string.record_success);
			message = message.replace("$record", audioFileName);
			// A single segment is moved with renameTo, so no bytes are copied; afterwards the temp
			// path no longer exists and deleteListRecords skips it.
			if (recordFiles.size() <= 1) {
				File file = new File(recordFiles.get(0));
				if (!file.exists()) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.record_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!file.renameTo(audioFile)) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.record_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (audioFile != null) {
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(audioFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if (fileOutputStream != null) {
						// 合并分段录音，后续文件跳过 6 字节的 AMR 文件头
						for (int i = 0; i < recordFiles.size(); i++) {
							try {
								File file = new File(recordFiles.get(i));
								FileInputStream fileInputStream = new FileInputStream(
										file);
								// The buffer is sized from available(), which for a local file is
								// its remaining length, so each segment is meant to be read in one
								// pass.
								byte[] fileByte = new byte[fileInputStream
										.available()];
								int length = fileByte.length;
								// The first segment is copied with its header, which then serves
								// the whole merged file; e.g. with two 1006-byte segments the
								// output is 1006 + 1000 bytes.
								if (i == 0) {
									while ((fileInputStream.read(fileByte)) != -1) {
										fileOutputStream.write(fileByte, 0, length);
									}
								} else {
									while ((fileInputStream.read(fileByte)) != -1) {
										fileOutputStream.write(fileByte, 6, length - 6);
									}
								}
								fileInputStream.close();
							} catch (FileNotFoundException e1) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.record_fail),
										Toast.LENGTH_SHORT).show();
								return;
							} catch (IOException e) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.record_fail),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// This file-name message appears only on the multi-segment path, and only
						// when the activity was opened with APP_FLAG true.
						if(isToExits){
							if(app_flag){
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						}
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.record_fail),
									Toast.LENGTH_SHORT).show();
						}
						deleteListRecords();
					}
				}
			}
			deleteListRecords();
			// A null uri means the media provider did not accept the row; the file on disk is kept
			// either way.
			Uri uri = insertDatabase(title, audioFileName, audioFile);
			if(uri==null){
				Toast.makeText(this, getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.save_success),
						Toast.LENGTH_SHORT).show();
			}
			if (isToExits) {
				setResult(RESULT_OK, data);
			}
		}
	}

	/**
	 * Unlike createAudioFile, this points the current mediaRecorder at the file and records its
	 * path as a new segment, so it must run after the recorder is created.
	 */
	private void createNewAudioFile(String fileName) {
		File audioFile = new File(SystemUtil.RECORD_FILEDIR + fileName);
		if (audioFile.exists()) {
			audioFile.delete();
		}
		try {
			audioFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (audioFile != null) {
			mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
			recordFiles.add(audioFile.getAbsolutePath());
		}
	}

	private void deleteListRecords() {
		if (recordFiles.size() > 0) {
			for (String fileStr : recordFiles) {
				File file = new File(fileStr);
				if (file.exists()) {
					file.delete();
				}
			}
			recordFiles.clear();
		}
	}

	/**
	 * The MediaStore row marks the file as music with a fixed album and artist. DATE_ADDED and
	 * DATE_MODIFIED are in seconds, converted from milliseconds, and DURATION is count in
	 * milliseconds.
	 */
	private Uri insertDatabase(String title, String audioFileName, File audioFile) {
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Audio.Media.IS_ALARM, "0");
		cv.put(MediaStore.Audio.Media.IS_MUSIC, "1");
		cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, "0");
		cv.put(MediaStore.Audio.Media.IS_PODCAST, "0");
		cv.put(MediaStore.Audio.Media.IS_RINGTONE, "0");
		cv.put(MediaStore.Audio.Media.TITLE, title);
		cv.put(MediaStore.Audio.Media.DISPLAY_NAME, audioFileName);
		cv.put(MediaStore.Audio.Media.MIME_TYPE, AUDIO_TYPE);
		cv.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.record_artist_name));
		cv.put(MediaStore.Audio.Media.ALBUM, RECORD_ALBUM);
		cv.put(MediaStore.Audio.Media.DATE_ADDED,
				(int) (getCurrentTimeForLong() / 1000));
		cv.put(MediaStore.Audio.Media.DATE_MODIFIED,
				(int) (audioFile.lastModified() / 1000));
		cv.put(MediaStore.Audio.Media.DATA, audioFile.getAbsolutePath());
		cv.put(MediaStore.Audio.Media.DURATION, count);
		return getContentResolver().insert(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
	}

	/**
	 * Runs the timer and level meter while recording: the background loop produces one tick per
	 * 100 ms, and onProgressUpdate applies it on the UI thread.
	 */
	private class RecordAmplitude extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// An interrupt from cancel(true) is caught; the loop still checks toRecord before it
			// ends.
			while (toRecord) {
				try {
					Thread.sleep(100);
					count = count + 100;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(mediaRecorder!=null){
					// Multiplying before dividing keeps integer precision; e.g. a peak of 16384
					// gives 16384 * 11 / 32768 = 5. getMaxAmplitude returns the peak since its
					// last call, so each value covers about one tick.
					int vuSize = mediaRecorder.getMaxAmplitude() * MAX_VU_SIZE / 32768;
					publishProgress(vuSize);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Drops updates that were queued before the task was cancelled.
			if (!isCancelled()) {
				int seconds = count / 1000;
				if (seconds < totalCount) {
					// The label changes only on whole seconds, i.e. every tenth tick; e.g. count
					// 3000 shows "00:03".
					if (count % 1000 == 0) {
						recordTime.setText(formatTimeForSec(seconds));
					}
					recordWave.update(values[0]);
				} else {
					// At the limit the recording is stopped, but the segments are kept. Confirming
					// only closes the dialog, so the user can still save; the negative button
					// discards everything and closes the screen.
					stopOngoingRecording();
					Dialog alertDialog = new AlertDialog.Builder(RecordActivity.this)
							.setTitle(getResources().getString(R.string.crop_exits_title))
							.setMessage(getResources().getString(R.string.record_exits_max))
							.setPositiveButton(getResources().getString(R.string.crop_exits_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setNegativeButton(getResources().getString(R.string.crop_exits_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									setResult(RESULT_CANCELED);
									deleteListRecords();
									finish();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									recordBgView.start();
									isPaused = true;
								}
							}).create();
							alertDialog.show();
				}
			}
		}
	}

	private long getCurrentTimeForLong() {
		return System.currentTimeMillis();
	}

	private String getCurrentTimeForString() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	/**
	 * Ends the current segment without saving; it is a no-op when already paused. Unlike
	 * stopRecord, it leaves the standby screen showing so the user can resume.
	 */
	private void stopOngoingRecording() { // 停止正在进行的录音
		if (!isPaused) {
			isPaused = true;
			toRecord = false;
			if (mediaRecorder != null) {
				stopRecorder();
				mediaRecorder.release();
				mediaRecorder = null;
				recordStartBtn.setVisibility(View.GONE);
				standByLayout.setVisibility(View.VISIBLE);
				standByIma.startAnimation(alphaAnim);
				recordWave.reset();
			}
			recordAmplitude.cancel(true);
			recordAmplitude = null;
		}
	}

	/**
	 * When segments exist, a dialog offers to save before leaving or to discard; the positive
	 * button saves with isToExits true so the caller receives the file. Without segments the
	 * activity closes with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		stopOngoingRecording();
		if(recordFiles.size()>=1){
			Dialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.crop_exits_title))
			.setMessage(getResources().getString(R.string.record_exits_no_save))
			.setPositiveButton(getResources().getString(R.string.crop_exits_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveRecord(true);
					finish();
				}
			})
			.setNegativeButton(getResources().getString(R.string.crop_exits_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setResult(RESULT_CANCELED);
					deleteListRecords();
					finish();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					recordBgView.start();
					isPaused = true;
					toRecord = false;
				}
			}).create();
			alertDialog.show();
		}else {
			super.onBackPressed();
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.slide_right_out);
		}
	}

	/**
	 * Discards every segment and returns to the idle state; it does nothing when no segment
	 * exists.
	 */
	private void reset() {
		if(recordFiles.size()>0){
			stopOngoingRecording();
			count = 0;
			recordStartBtn.setVisibility(View.VISIBLE);
			recordStartBtn.setBackgroundResource(R.drawable.record_start);
			standByLayout.setVisibility(View.GONE);
			standByIma.clearAnimation();
			recordBgView.start();
			recordWave.reset();
			recordTime.setText("00:00");
			saveBtn.setEnabled(false);
			resetBtn.setEnabled(false);
			saveBtn.setEnabled(false);
			resetBtn.setEnabled(false);
			stopLayout.setEnabled(false);
			recordStopBtn.setEnabled(false);
			deleteListRecords();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_reset_successful), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Formats as zero-padded mm:ss; e.g. 125 gives "02:05". Minutes are not capped, so 6000 gives
	 * "100:00".
	 */
	public String formatTimeForSec(int seconds) {
		StringBuilder sb = new StringBuilder();
		int minute = seconds / 60;
		int second = seconds % 60;
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute);
		sb.append(":");
		if (second < 10) {
			sb.append("0");
		}
		sb.append(second);
		return sb.toString();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen finishes and releases the current segment; clearing toRecord lets the
		// level task's loop end on its own.
		if (mediaRecorder != null) {
			stopRecorder();
			mediaRecorder.release();
			mediaRecorder = null;
			isPaused = true;
			toRecord = false;
		}
	}
	
	/**
	 * Lets a rightward swipe anywhere drag mainLayout. Releasing past a third of the screen width
	 * closes the activity with result code 301, and a shorter drag animates back. The event is
	 * always passed on, so child views still receive touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			distance += x - mLastX;
			// A leftward drag is not applied; distance is clamped at 0 so the layout never moves
			// left of its place.
			if (distance >= 0) {
				ViewHelper.setTranslationX(mainLayout, distance);
			} else {
				distance = 0;
			}
			mLastX = x;
			break;

		case MotionEvent.ACTION_UP:
			if (distance <= (SystemUtil.SCREEN_WIDTH / 3)) {
				// Slides back from the current offset to 0 over 400 ms; e.g. a 200 px drag on a
				// 1080 px screen (limit 360) returns.
				ValueAnimator va = ValueAnimator.ofFloat(distance, 0);
				va.setInterpolator(new DecelerateInterpolator());
				va.setDuration(400);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = ((Float) (animation.getAnimatedValue())).floatValue();
						ViewHelper.setTranslationX(mainLayout, value);
					}
				});
				va.start();
			} else {
				setResult(301);
				finish();
				overridePendingTransition(0, R.anim.slide_right_out);
			}
			// Cleared after every release so the next gesture starts from 0.
			distance = 0;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordStartBtn:
			if (isPaused) {// 开始录音
				// The controls are enabled on the first start of a session; stopRecord and reset
				// disable them again.
				if(!stopLayout.isEnabled()){
					stopLayout.setEnabled(true);
					recordStopBtn.setEnabled(true);
					saveBtn.setEnabled(true);
					resetBtn.setEnabled(true);
				}
				recordBgView.stop();
				isPaused = false;
				toRecord = true;
				recordStartBtn.setBackgroundResource(R.drawable.record_pause);
				startRecord();
			} else {// 暂停录音
				recordBgView.start();
				isPaused = true;
				toRecord = false;
				recordStartBtn.setVisibility(View.GONE);
				standByLayout.setVisibility(View.VISIBLE);
				standByIma.startAnimation(alphaAnim);
				pauseRecord();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_pause), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.saveBtn:
			stopRecord();
			break;
		// The standby area resumes recording as a new segment and restores the pause control.
		case R.id.standByLayout:
			if (isPaused) {// 开始录音
				recordBgView.stop();
				isPaused = false;
				toRecord = true;
				recordStartBtn.setVisibility(View.VISIBLE);
				standByIma.clearAnimation();
				standByLayout.setVisibility(View.GONE);
				startRecord();
			}
			break;
		case R.id.resetBtn:
			reset();
			break;
		case R.id.stopLayout:
			stopRecord();
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
