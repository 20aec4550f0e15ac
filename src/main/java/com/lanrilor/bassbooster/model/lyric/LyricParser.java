/*
 * Turns LRC-style lyric text into a Lyric of timed lines, read from a file path, from a file with
 * a given charset, or from a byte array. parseText checks that the file exists and detects its
 * charset before calling parseFile. parseFile and parseBytes wrap their source in a
 * BufferedReader, hand it to parseLines, and return null on any exception. parseLines keeps the
 * lines that start with a time tag and the last [offset:] value, then shifts, sorts and merges the
 * lines by time.
 */
package com.lanrilor.bassbooster.model.lyric;

import android.text.TextUtils;
import android.util.Log;

import com.lb.library.FileUtils;
import com.lb.library.IOUtils;
import com.lb.library.LibraryConfig;
import com.lanrilor.bassbooster.entity.Lyric;
import com.lanrilor.bassbooster.entity.LyricLine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LyricParser {

    /**
     * Searches only from start up to end, with end clamped to the buffer length; it returns -1
     * when ch is not in that range, which callers treat as a missing delimiter.
     */
    private static int indexOf(char ch, String buffer, int start, int end) {
        end = Math.min(end, buffer.length());
        for (int i = start; i < end; ++i) {
            if (ch == buffer.charAt(i)) return i;
        }
        return -1;
    }

    public static Lyric parseLines(BufferedReader reader) throws IOException {
        // lines collects every timed entry. tlines is scratch space: it is cleared before each
        // parse because parseTimeTags gives its text to everything in the list, and it is later
        // reused to hold the merged result.
        List<LyricLine> lines = new ArrayList<>(), tlines = new ArrayList<>();
        int offset_ms = 0;

        String line;
        while ((line = reader.readLine()) != null) {
            if (TextUtils.isEmpty(line)) continue;

            if (isTimeTag(line)) {
                tlines.clear();
                parseTimeTags(tlines, line);
                lines.addAll(tlines);
            } else if (isOffsetTag(line)) {
                // A later offset tag replaces an earlier one, so only the last one in the text
                // takes effect.
                offset_ms = parseOffset(line);
            }
        }

        // Text with no time tag gives null rather than an empty Lyric, and the parse methods pass
        // that null on to their callers.
        if (lines.isEmpty()) return null;
        // -1 marks an offset that could not be parsed
        if (offset_ms != 0 && offset_ms != -1) {
            // Times move earlier by the offset: with [offset:500], a line at 83450 ms becomes
            // 82950 ms.
            for (LyricLine l : lines) {
                l.setTime(l.getTime() - offset_ms);
            }
        }
        // Collections.sort is stable, so lines with equal times keep their order from the text,
        // and the merge below joins their text in that order.
        Collections.sort(lines, new Comparator<LyricLine>() {
            public int compareTimes(LyricLine object1, LyricLine object2) {
                return (int) (object1.getTime() - object2.getTime());
            }

            @Override
            public int compare(LyricLine o1, LyricLine o2) {
                return compareTimes(o1, o2);
            }
        });

        // Lines with the same time are merged into one
        tlines.clear();
        LyricLine last = null;
        for (LyricLine l : lines) {
            // This works because the list is sorted, so equal times sit next to each other; the
            // first such line keeps its entry and gathers the text of the others.
            if (last != null && last.getTime() == l.getTime()) {
                last.setText(last.getText() + "\n" + l.getText());
                continue;
            }

            tlines.add(l);
            last = l;
        }
        return new Lyric(tlines);
    }

    public static Lyric parseText(String path) {
        if (LibraryConfig.DEBUG) Log.e("LyricTextParser", "parseLyricText:" + path);
        if (!FileUtils.exists(path)) {
            return null;
        }
        String charSet = EncodingDetector.detectCharset(path);
        return parseFile(path, charSet);
    }

    public static Lyric parseFile(String filePath, String charSet) {
        if (LibraryConfig.DEBUG) Log.e("LyricTextParser", "parseLyricText:" + filePath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charSet));
            return parseLines(reader);
        } catch (Exception e) {
            if (LibraryConfig.DEBUG) Log.i("LyricTextParser", e.getMessage());
            return null;
        } finally {
            IOUtils.close(reader);
        }
    }

    public static Lyric parseBytes(final byte[] data, String charsetName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), charsetName));
            return parseLines(reader);
        } catch (Exception e) {
            if (LibraryConfig.DEBUG) Log.i("LyricTextParser", e.getMessage());
            return null;
        } finally {
            IOUtils.close(reader);
        }
    }

    // Reads the leading [mm:ss.xx] tags; the text after them is shared by every tag
    private static void parseTimeTags(List<LyricLine> queue, String line) {
        int len = line.length();
        int i = 0, end;
        int min, sec, mil;
        // Each pass reads one tag. The update step moves i past the tag's ']' even when continue
        // skips an invalid tag, so the text starts after the last bracket of the run.
        for (; i < len && '[' == line.charAt(i); i = end + 1) {
            end = indexOf(']', line, i, len);
            // An unclosed bracket ends the scan, and everything from here on, including that '[',
            // is kept as the line's text.
            if (end < 0) break;
            int p = indexOf(':', line, i, end);
            int d = indexOf('.', line, i, end);
            // "[mm:ss]" has no fraction; a tag without a colon before it is no time tag.
            if (d < 0) d = end;
            if (p < 0 || p > d) continue;

            min = LyricUtils.parseInt(line.substring(i + 1, p));
            sec = LyricUtils.parseInt(line.substring(p + 1, d));
            // With no fraction, d equals end, so the substring is empty and parseInt gives 0 ms.
            mil = LyricUtils.parseInt(line.substring(Math.min(d + 1, end), end));
            // parseInt returns -1 for any non-digit, so a tag such as [ab:cd] adds no time.
            if (min < 0 || sec < 0 || mil < 0) continue;

            // The fraction counts hundredths, or thousandths when it has three digits: [01:23.45]
            // gives 60000 + 23000 + 450 = 83450 ms, [01:23.456] 83456 ms.
            final long time = min * 60 * 1000 + sec * 1000 + (end - d == 4 ? mil : mil * 10);
            Log.e("LyricText", "time:" + time);
            queue.add(new LyricLine(time));
        }
        // A line made only of tags gets empty text, and every time read from this line shares the
        // one string.
        final String text = i < len ? line.substring(i) : "";
        for (LyricLine l : queue) l.setText(text);
    }

    private static int parseOffset(String line) {
        final int len = line.length();
        // The value starts right after the fixed prefix, which isOffsetTag has already matched.
        final int start = "[offset:".length();
        final int end = indexOf(']', line, start, len);

        if (start < 0 || end < 0) return -1;
        // Only unsigned digits parse: anything else, such as a minus sign, yields -1, which
        // parseLines treats as no offset, and an empty value gives 0.
        return LyricUtils.parseInt(line.substring(start, end));
    }

    private static boolean isTimeTag(String line) {
        return line.length() >= 10 && line.charAt(0) == '['
                && LyricUtils.digitValue(line.charAt(1)) != -1; // The tag must start with a digit.
    }

    private static boolean isOffsetTag(String line) {
        return line.startsWith("[offset:");
    }

}
