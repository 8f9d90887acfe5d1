// The start command: runs the app under Robolectric, its host here, on a folder of songs.
// Usage (see README): mvn -q test-compile exec:exec@start -Dsongs=FOLDER
// It does the device's part (host.Device), launches WelcomeActivity as the launcher does, lets the
// splash hand over and prints what the main screen shows.
package host;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	public static void main(String[] args) {
		if (args.length != 1 || !new File(args[0]).isDirectory()) {
			System.err.println("usage: host.Launch FOLDER_OF_SONGS");
			System.exit(2);
		}
		System.setProperty("songs", new File(args[0]).getAbsolutePath());
		Result result = new JUnitCore().run(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.err.println("The app did not start: " + failure.getMessage());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Device.mediaStore(new File(System.getProperty("songs")));
		MainActivity main = Device.launch();
		System.out.println("Main screen");
		System.out.println("  All music " + text(main, R.id.musicCount));
		System.out.println("  Playlists:");
		RecyclerView lists = (RecyclerView) main.findViewById(R.id.songListView);
		for (int i = 1; i < lists.getChildCount(); i++) {
			View row = lists.getChildAt(i);
			System.out.println("    " + texts(row));
		}
		System.out.println("  Playing bar: " + text(main, R.id.songName) + " - " + text(main, R.id.artistName));
		System.out.println("  Play queue: " + CooApplication.getMusicListSize() + " songs");
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The texts a row shows, in order. */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (!text.isEmpty()) {
					all.append(all.length() == 0 ? "" : "  ").append(text);
				}
			}
		}
		return all.toString();
	}
}
