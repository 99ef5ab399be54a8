/*
 * Checks that CountFormatter turns a numeric word-count string into a label in plain characters
 * (字), thousands (千) or ten-thousands (万), with one decimal place.
 */
package com.seldelin.read.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountFormatterTest {

    @Test
    public void wordCountsShowInWordsThousandsAndTenThousands() {
        assertEquals("0字", CountFormatter.formatWordCount(""));
        assertEquals("9999字", CountFormatter.formatWordCount("9999"));
        // 12345 stays in thousands, so passing 10000 alone does not switch the label to 万.
        assertEquals("12.3千字", CountFormatter.formatWordCount("12345"));
        assertEquals("35.6万字", CountFormatter.formatWordCount("356000"));
    }
}
