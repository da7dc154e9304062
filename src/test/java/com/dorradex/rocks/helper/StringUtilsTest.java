package com.dorradex.rocks.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void sha256IsLowerCaseHexOfUtf8() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", StringUtils.sha256("abc"));
        assertEquals(64, StringUtils.sha256("pässwort").length());
    }

    @Test
    public void countsAreShortened() {
        assertEquals("999", StringUtils.humanReadableCount(999));
        assertEquals("1k", StringUtils.humanReadableCount(1000));
        assertEquals("1.2k", StringUtils.humanReadableCount(1299));
        assertEquals("999.9k", StringUtils.humanReadableCount(999999));
        assertEquals("2.5M", StringUtils.humanReadableCount(2500000));
    }

    @Test
    public void upperCaseKeepsOneLetterPerKey() {
        assertEquals("ß", StringUtils.toUpper("ß"));
        assertEquals("Ä", StringUtils.toUpper("ä"));
        assertEquals("I", StringUtils.toUpper("i"));
    }

    @Test
    public void joinUsesTheLastSeparatorOnce() {
        assertEquals("A", StringUtils.join(new String[]{"A"}, ", ", " and "));
        assertEquals("A and B", StringUtils.join(new String[]{"A", "B"}, ", ", " and "));
        assertEquals("A, B and C", StringUtils.join(new String[]{"A", "B", "C"}, ", ", " and "));
    }

}
