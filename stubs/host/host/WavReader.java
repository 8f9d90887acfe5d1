// Host stand-in helper (part of the media store stand-in): reads from a WAV (RIFF) file what the
// device's media scanner takes from it, the duration and the INFO tags.
package host;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class WavReader {
	/** Duration in milliseconds, from the data chunk's size and the fmt chunk's byte rate. */
	public final long durationMs;
	/** INFO tags by chunk id, e.g. INAM (title), IART (artist), IPRD (album). */
	public final Map<String, String> tags;

	private WavReader(long durationMs, Map<String, String> tags) {
		this.durationMs = durationMs;
		this.tags = tags;
	}

	/** The duration in milliseconds of a WAV file. */
	public static long durationMs(File file) throws IOException {
		return read(file).durationMs;
	}

	public static WavReader read(File file) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			if (!"RIFF".equals(readId(in))) {
				throw new IOException("not a RIFF file: " + file);
			}
			readUnsignedInt(in);
			if (!"WAVE".equals(readId(in))) {
				throw new IOException("not a WAVE file: " + file);
			}
			long byteRate = 0;
			long dataSize = 0;
			Map<String, String> tags = new HashMap<String, String>();
			long length = in.length();
			while (in.getFilePointer() + 8 <= length) {
				String id = readId(in);
				long size = readUnsignedInt(in);
				long start = in.getFilePointer();
				size = Math.min(size, length - start);
				if ("fmt ".equals(id) && size >= 12) {
					in.skipBytes(8);
					byteRate = readUnsignedInt(in);
				} else if ("data".equals(id)) {
					dataSize = size;
				} else if ("LIST".equals(id) && size >= 4 && "INFO".equals(readId(in))) {
					while (in.getFilePointer() + 8 <= start + size) {
						String tag = readId(in);
						int tagSize = (int) Math.min(readUnsignedInt(in), start + size - in.getFilePointer());
						byte[] text = new byte[tagSize];
						in.readFully(text);
						String value = new String(text, Charset.forName("UTF-8")).replace("\0", "").trim();
						if (value.length() > 0) {
							tags.put(tag, value);
						}
						in.seek(in.getFilePointer() + (tagSize & 1));
					}
				}
				in.seek(start + size + (size & 1));
			}
			return new WavReader(byteRate > 0 ? dataSize * 1000 / byteRate : 0, tags);
		} finally {
			in.close();
		}
	}

	private static String readId(RandomAccessFile in) throws IOException {
		byte[] id = new byte[4];
		in.readFully(id);
		return new String(id, Charset.forName("US-ASCII"));
	}

	private static long readUnsignedInt(RandomAccessFile in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24;
	}
}
