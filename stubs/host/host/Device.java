// Host stand-in: the part of the device that Robolectric leaves out when the app runs on it. It
// registers the media store on a folder of songs, gives Robolectric's MediaPlayer each file's
// duration, creates and starts (and stops) the services the app asks for, as Android would, and
// hands the splash over to the main screen. The start command (host.Launch) and the tests use it.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.WelcomeActivity;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;

public class Device {
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/** Registers the media store stand-in on the folder, and lets MediaPlayer play the files in it. */
	public static MediaStoreProvider mediaStore(File folder) {
		addMediaInfo(folder);
		services.clear();
		return Robolectric.setupContentProvider(MediaStoreProvider.class, "media").index(folder);
	}

	private static void addMediaInfo(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			try {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
						new ShadowMediaPlayer.MediaInfo((int) WavReader.durationMs(file), 0));
			} catch (IOException e) {
				// not a song: MediaPlayer refuses it, as the device's would
			}
			return;
		}
		for (File child : files) {
			addMediaInfo(child);
		}
	}

	/** Creates and starts each service the app asked for, and destroys each it stopped. */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = app.getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
	}

	/** Lets the main thread, the app's background executor and the services catch up. */
	public static void idle() {
		for (int i = 0; i < 3; i++) {
			try {
				ThreadExecutorUtil.getInstance().submit(new Runnable() {
					public void run() {
					}
				}).get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
		}
	}

	/** Launches the app as its user does (the splash), lets it hand over and returns the main screen. */
	public static MainActivity launch() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent main = null;
		for (int i = 0; i < 100 && main == null; i++) {
			idle();
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			main = shadowOf(welcome).getNextStartedActivity();
		}
		if (main == null) {
			throw new IllegalStateException("the splash never opened the main screen");
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		idle();
		return activity;
	}
}
