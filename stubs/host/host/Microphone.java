// Host stand-in for the device's microphone, for RecordActivity. Under Robolectric, MediaRecorder
// records nothing and writes no file, so this shadow writes the output file that the recorder was
// given when it stops: the AMR header "#!AMR\n" and one silent frame (AMR-NB "no data") for each
// 20 ms that it ran. Tests use it with @Config(shadows = Microphone.class).
package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
	private static final byte[] HEADER = "#!AMR\n".getBytes();
	/** An AMR-NB frame of frame type 15 (no data), quality bit set: silence, one byte per 20 ms. */
	private static final byte NO_DATA_FRAME = 0x7C;
	private long startedAt;

	@Implementation
	@Override
	protected void start() {
		super.start();
		startedAt = System.nanoTime();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		byte[] frames = new byte[(int) ((System.nanoTime() - startedAt) / 20000000L)];
		Arrays.fill(frames, NO_DATA_FRAME);
		try {
			OutputStream out = new FileOutputStream(getOutputPath());
			out.write(HEADER);
			out.write(frames);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
