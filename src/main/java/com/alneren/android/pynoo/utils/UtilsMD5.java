/*
 * MD5-hashes the UTF-8 bytes of a text and returns lower-case hex.
 */
package com.alneren.android.pynoo.utils;

import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lower-case hex digits, as the server stores passwords and answers.
 */
public class UtilsMD5 {
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so %02x prints two digits:
                // byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from getInstance and getBytes, and a NullPointerException for
            // null text, all come out as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
