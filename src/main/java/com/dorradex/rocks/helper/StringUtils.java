/*
 * Text helpers for display and hashing. They cover locale-independent upper-casing that keeps one
 * character per character, short count labels, an ASCII check, list joining and SHA-256 hex.
 */
package com.dorradex.rocks.helper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtils {

    /**
     * Upper case in a fixed locale that keeps the length, so a single letter stays one letter
     * ("ß" stays "ß" instead of becoming "SS").
     */
    public static String toUpper(String s) {
        StringBuilder builder = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            String c = s.substring(i, i + 1);
            // Locale.ROOT keeps locale rules, such as Turkish dotted I, out of the result.
            String upper = c.toUpperCase(Locale.ROOT);
            builder.append(upper.length() == 1 ? upper : c);
        }
        return builder.toString();
    }

    /**
     * Short form of a count: 999 gives "999", 1234 gives "1.2k", 2500000 gives "2.5M".
     */
    public static String humanReadableCount(int count) {
        // Negatives stay symmetric: -1500 gives tenths -15 and "-1.5k". Integer.MIN_VALUE stays
        // negative under Math.abs, so it is returned in full.
        if (Math.abs(count) < 1000) {
            return String.valueOf(count);
        }
        boolean millions = Math.abs(count) >= 1000000;
        // Truncated to one decimal, so 999999 gives "999.9k" rather than "1000.0k".
        long tenths = count / (millions ? 100000 : 100);
        // A whole number drops the decimal: 1000 gives tenths 10 and "1k", and 3000000 gives 30
        // and "3M".
        String number = (tenths % 10 == 0) ? String.valueOf(tenths / 10)
                : String.format(Locale.US, "%.1f", tenths / 10f);
        return number + (millions ? "M" : "k");
    }

    public static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) {
            // Any char above 0x7F fails; an empty string passes.
            if (s.charAt(i) > 0x7F) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins with separator, and lastSeparator before the last item: "A, B and C".
     */
    public static String join(String[] items, String separator, String lastSeparator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                // With two items only lastSeparator is used ("A and B"); with one item or none no
                // separator is added.
                builder.append(i == items.length - 1 ? lastSeparator : separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }

    /**
     * SHA-256 of the UTF-8 bytes as lower-case hex.
     */
    public static String sha256(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff stops negative bytes printing sign-extended, giving exactly
                // two digits per byte and 64 in all.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is one of the algorithms every Java platform must provide, so this is not
            // expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
