package fenvaro.media.music.coomusicplayer.util;

import fenvaro.media.music.coomusicplayer.entity.Lyric;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds and reads .lrc lyric files.
 */
public class LrcRead {
    /** A time tag such as [01:02.34], [01:02], [01:02.345] or [01:02:34]. */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*\\]", Pattern.CASE_INSENSITIVE);

    /**
     * The path of a lyric file found before for a song with this title, or null.
     */
    public String findLyric(String title) {
        return LrcFileUtil.getKnownLyricPath(title);
    }

    /**
     * Parses the .lrc file at path into its timed lines, sorted by time in ms. A line with
     * several time tags gives one item per tag; lines without a time tag are skipped.
     */
    public List<Lyric> Read(String path) throws FileNotFoundException, IOException {
        List<Lyric> lyrics = new ArrayList<Lyric>();
        int offset = 0;
        for (String line : readText(path).split("\r\n|\r|\n")) {
            Matcher offsetMatcher = OFFSET_TAG.matcher(line.trim());
            if (offsetMatcher.matches()) {
                offset = Integer.parseInt(offsetMatcher.group(1).replace("+", ""));
                continue;
            }
            Matcher m = TIME_TAG.matcher(line);
            List<Integer> times = new ArrayList<Integer>();
            int end = 0;
            while (m.find(end) && m.start() == skipSpaces(line, end)) {
                String fraction = m.group(3);
                int ms = 0;
                if (fraction != null) {
                    ms = Integer.parseInt(fraction);
                    ms = fraction.length() == 1 ? ms * 100 : (fraction.length() == 2 ? ms * 10 : ms);
                }
                times.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000 + ms);
                end = m.end();
            }
            String text = line.substring(end).trim();
            for (int time : times) {
                Lyric lyric = new Lyric();
                lyric.setLyricTime(time);
                lyric.setLyric(text);
                lyrics.add(lyric);
            }
        }
        // The offset tag moves the lyrics earlier by a positive number of ms.
        for (Lyric lyric : lyrics) {
            lyric.setLyricTime(Math.max(0, lyric.getLyricTime() - offset));
        }
        Collections.sort(lyrics, new Comparator<Lyric>() {
            @Override
            public int compare(Lyric l1, Lyric l2) {
                return l1.getLyricTime() < l2.getLyricTime() ? -1 : (l1.getLyricTime() == l2.getLyricTime() ? 0 : 1);
            }
        });
        return lyrics;
    }

    private static int skipSpaces(String line, int i) {
        while (i < line.length() && Character.isWhitespace(line.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * Reads the file as UTF-8 (without its byte order mark), or as GBK when it is not UTF-8.
     */
    private static String readText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] data = bytes.toByteArray();
        String text;
        try {
            text = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            text = new String(data, "GBK");
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text;
    }
}
