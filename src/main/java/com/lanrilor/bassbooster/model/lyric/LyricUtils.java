/*
 * Digit and number helpers for the lyric parser, plus a line wrapper that splits text to fit a
 * width measured by an Android Paint.
 */
package com.lanrilor.bassbooster.model.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.List;

public class LyricUtils {

    public static int digitValue(char digit) {
        final int val = digit - '0';
        return (val >= 0 && val <= 9) ? val : -1;
    }

    /**
     * Builds the value from the last digit backwards, multiplying the place value by ten at each
     * step: "045" gives 5 + 40 + 0 = 45. Empty or null input gives 0, and any non-digit gives -1.
     */
    public static int parseInt(String digits) {
        if (TextUtils.isEmpty(digits)) return 0;

        final int len = digits.length();
        int result = 0;
        for (int i = len - 1, t = 1; i >= 0; --i, t *= 10) {
            final int val = digitValue(digits.charAt(i));
            if (val == -1) return -1;
            result += val * t;
        }
        return result;
    }

    /**
     * Same scheme with a long result, reading only from index from to the end: "ab123" with from 2
     * gives 123.
     */
    public static long parseIntFrom(String digits, int from) {
        if (TextUtils.isEmpty(digits)) return 0;

        final int len = digits.length();
        long result = 0, t = 1;
        for (int i = len - 1; i >= from; --i, t *= 10) {
            final int val = digitValue(digits.charAt(i));
            if (val == -1) return -1;
            result += val * t;
        }
        return result;
    }

    private static int findSpace(String line, int start, int width, int len) {
        int end = start + width;
        for (int i = Math.min(end, len); i > start; --i) {
            if (line.charAt(i) == ' ') {
                return i;
            }
        }
        return end;
    }

    /**
     * Paint.breakText counts how many characters fit in width. Unless that count reaches the end
     * of the line, the cut moves back to the last space inside that span so words stay whole, and
     * each piece is trimmed before it is added.
     */
    public static void wrapText(Paint p, String line, float width, List<String> lines) {
        int len = line.length(), start = 0;
        do {
            int n = p.breakText(line, start, len, false, width, null);
            if (n + start == len) {
                lines.add(line.substring(start).trim());
                return;
            }
            int end = findSpace(line, start, n, len);
            lines.add(line.substring(start, end).trim());
            start = end;
        } while (start < len);
    }

}
