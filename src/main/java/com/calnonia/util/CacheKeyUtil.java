/*
 * Digests the UTF-8 bytes of the text with MD5 and writes the 16 bytes as 32 lower-case hex
 * characters; null input is treated as the empty string. Every alias name returns the same value.
 */
package com.calnonia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 in lower-case hex: how passwords travel to the server and how cache and notification keys
 * are made from text.
 */
public class CacheKeyUtil {

    public static String md5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, so byte -1 prints as "ff"; without the mask a negative
                // byte would format as eight hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The Java platform requires MD5 to be present, so this is not expected to run; it
            // surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String text) { return md5(text); }
    public static String encrypt(String text) { return md5(text); }
    public static String digest(String text) { return md5(text); }
    public static String toKey(String text) { return md5(text); }
    public static String generateKey(String text) { return md5(text); }
}
