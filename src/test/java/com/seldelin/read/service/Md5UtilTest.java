/*
 * Checks that Md5Util.md5 gives a lowercase hex digest and that md5Joined hashes only its first
 * two arguments joined together.
 */
package com.seldelin.read.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilTest {

    @Test
    public void md5IsLowerCaseHexAndMd5JoinedHashesTheFirstTwoParts() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Joined("a", "bc", "ignored"));
    }
}
