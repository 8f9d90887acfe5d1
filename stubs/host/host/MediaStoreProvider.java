// Host stand-in for the device's media store (Android's system provider, authority "media"):
// audio media, albums, playlists and playlist members in SQLite, filled by index(File) as the
// device's media scanner would fill it from a folder of WAV files. The host registers it, e.g.
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").index(folder).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Keeps audio, albums, playlists and playlist members in SQLite and answers only URIs of those
 * four kinds. Unlike Android's media store, any other URI, such as one for artists or genres,
 * throws IllegalArgumentException from match.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final String UNKNOWN = "<unknown>";
	private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUMS_ID = 4, PLAYLISTS = 5, PLAYLISTS_ID = 6,
			MEMBERS = 7, MEMBERS_ID = 8;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI("media", "*/audio/media", AUDIO);
		MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
		MATCHER.addURI("media", "*/audio/albums", ALBUMS);
		MATCHER.addURI("media", "*/audio/albums/#", ALBUMS_ID);
		MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "*/audio/playlists/#", PLAYLISTS_ID);
		MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
		MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBERS_ID);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
						+ " title TEXT, duration INTEGER, album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER,"
						+ " date_added INTEGER, date_modified INTEGER, mime_type TEXT, is_alarm INTEGER, is_music INTEGER,"
						+ " is_notification INTEGER, is_podcast INTEGER, is_ringtone INTEGER)");
				db.execSQL("CREATE TABLE album_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, album_art TEXT)");
				db.execSQL("CREATE TABLE artist_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
				db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, audio.album AS album, artist_id, artist, album_art"
						+ " FROM audio JOIN album_info ON album_info._id = audio.album_id GROUP BY album_id");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " date_added INTEGER, date_modified INTEGER)");
				db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL, play_order INTEGER)");
				// As on the device, a deleted song or playlist leaves no member rows behind.
				db.execSQL("CREATE TRIGGER audio_cleanup DELETE ON audio BEGIN"
						+ " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END");
				db.execSQL("CREATE TRIGGER playlists_cleanup DELETE ON playlists BEGIN"
						+ " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/**
	 * Indexes the WAV files in folder and its subfolders, as the device's media scanner would.
	 * Files already in the store and files that are not readable WAV files are skipped.
	 */
	public MediaStoreProvider index(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return this;
		}
		Arrays.sort(files);
		// Only files whose names end in .wav are indexed. The device's media scanner also takes
		// other audio formats, such as MP3.
		for (File file : files) {
			String fileName = file.getName();
			if (file.isDirectory()) {
				index(file);
			} else if (fileName.toLowerCase(Locale.US).endsWith(".wav") && DatabaseUtils.queryNumEntries(db, "audio",
					"_data=?", new String[] { file.getAbsolutePath() }) == 0) {
				WavReader wav;
				try {
					wav = WavReader.read(file);
				} catch (IOException e) {
					continue;
				}
				ContentValues v = new ContentValues();
				v.put("_data", file.getAbsolutePath());
				v.put("_display_name", fileName);
				v.put("title", tag(wav, "INAM", fileName.substring(0, fileName.length() - 4)));
				v.put("artist", tag(wav, "IART", UNKNOWN));
				v.put("album", tag(wav, "IPRD", folder.getName()));
				v.put("duration", wav.durationMs);
				v.put("date_added", file.lastModified() / 1000);
				v.put("date_modified", file.lastModified() / 1000);
				v.put("mime_type", "audio/x-wav");
				v.put("is_music", 1);
				insertAudio(v);
			}
		}
		getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
		return this;
	}

	private static String tag(WavReader wav, String id, String otherwise) {
		String value = wav.tags.get(id);
		return value != null ? value : otherwise;
	}

	/** Adds a song, giving it the ids of its artist and album; the album takes the first cover found. */
	private long insertAudio(ContentValues v) {
		String artist = v.getAsString("artist");
		String album = v.getAsString("album");
		String data = v.getAsString("_data");
		if (artist != null) {
			v.put("artist_id", idFor("artist_info", "artist", artist));
		}
		if (album != null) {
			long albumId = idFor("album_info", "album", album);
			v.put("album_id", albumId);
			String art = data != null ? cover(new File(data).getParentFile()) : null;
			if (art != null) {
				db.execSQL("UPDATE album_info SET album_art=? WHERE _id=? AND album_art IS NULL",
						new Object[] { art, albumId });
			}
		}
		return db.insert("audio", null, v);
	}

	private long idFor(String table, String column, String name) {
		Cursor c = db.query(table, new String[] { "_id" }, column + "=?", new String[] { name }, null, null, null);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		if (id < 0) {
			ContentValues v = new ContentValues();
			v.put(column, name);
			id = db.insert(table, null, v);
		}
		return id;
	}

	private static String cover(File folder) {
		for (String name : new String[] { "cover.png", "cover.jpg" }) {
			File image = new File(folder, name);
			if (folder != null && image.isFile()) {
				return image.getAbsolutePath();
			}
		}
		return null;
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String table(int match, boolean write) {
		switch (match) {
		case AUDIO:
		case AUDIO_ID:
			return "audio";
		case PLAYLISTS:
		case PLAYLISTS_ID:
			return "playlists";
		case MEMBERS:
		case MEMBERS_ID:
			return "audio_playlists_map";
		default:
			if (write) {
				throw new UnsupportedOperationException("Albums are read only");
			}
			return "albums";
		}
	}

	/** The rows the URI itself picks: its item id, or the playlist of a members URI. */
	private static String uriWhere(int match) {
		switch (match) {
		case AUDIO_ID:
		case ALBUMS_ID:
		case PLAYLISTS_ID:
			return "_id=?";
		case MEMBERS:
			return "playlist_id=?";
		case MEMBERS_ID:
			return "playlist_id=? AND _id=?";
		default:
			return null;
		}
	}

	/** The URI's own values (see uriWhere) followed by the caller's selection arguments. */
	private static String[] args(Uri uri, int match, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		List<String> args = new ArrayList<String>();
		if (match != AUDIO && match != ALBUMS && match != PLAYLISTS) {
			args.add(segments.get(3));
		}
		if (match == MEMBERS_ID) {
			args.add(segments.get(5));
		}
		if (selectionArgs != null) {
			Collections.addAll(args, selectionArgs);
		}
		return args.toArray(new String[args.size()]);
	}

	private static String where(int match, String selection) {
		String own = uriWhere(match);
		if (own == null) {
			return selection;
		}
		return selection == null || selection.length() == 0 ? own : own + " AND (" + selection + ")";
	}

	/**
	 * Wraps the caller's selection in parentheses, as the device's provider does, so a selection
	 * may close it and add a group by. A playlist's members come in play order unless sorted.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table(match, false));
		if (uriWhere(match) != null) {
			builder.appendWhere(uriWhere(match));
		}
		if (sortOrder == null && match == MEMBERS) {
			sortOrder = "play_order";
		}
		Cursor c = builder.query(db, projection, selection, args(uri, match, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		ContentValues v = new ContentValues(values);
		long id;
		if (match == AUDIO) {
			id = insertAudio(v);
		} else if (match == PLAYLISTS) {
			id = db.insert("playlists", null, v);
		} else if (match == MEMBERS) {
			v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
			id = db.insert("audio_playlists_map", null, v);
		} else {
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = db.delete(table(match, true), where(match, selection), args(uri, match, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = db.update(table(match, true), values, where(match, selection), args(uri, match, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/** Closes the database; a test that is done with the provider may call it. */
	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, where Android's media store returns a MIME type for each audio
		// URI it serves.
		return null;
	}
}
