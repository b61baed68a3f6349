/*
 * Hashes a string's UTF-8 bytes with SHA-1 and compares the hex digest with an expected value,
 * ignoring letter case.
 */
package com.bellero.maker.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    // SHA-1 hex of input compared with expected
    public static boolean SHA1Comparison(String input, String expected) {
        final StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (byte b : digest.digest(input.getBytes("UTF-8"))) {
                // Masking with 0xFF keeps each byte in 0..255, so byte -1 prints as "ff" and every
                // byte gives exactly two digits.
                hexString.append(String.format("%02x", b & 0xFF));
            }
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hexString.toString().equalsIgnoreCase(expected);
    }
}
