/*
 * Checks LyricUtils' number parsing: leading zeros are read, an empty string gives 0, a non-digit
 * gives -1, and parseIntFrom reads from a start index.
 */
package com.lanrilor.bassbooster.model.lyric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricUtilsTest {

    @Test
    public void parseIntReadsDigitsAndRefusesOthers() {
        assertEquals(45, LyricUtils.parseInt("045"));
        assertEquals(0, LyricUtils.parseInt(""));
        assertEquals(-1, LyricUtils.parseInt("4a"));
        // Parsing starts at index 2, skipping "ab".
        assertEquals(12, LyricUtils.parseIntFrom("ab12", 2));
    }
}
