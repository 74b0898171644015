/*
 * Computes MD5 digests of strings as hex text.
 */
package com.jd.im.seller.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex: cache file names, session ids and request signatures.
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    /** MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits. */
    public static String digest(String text) {
        try {
            // A null text throws NullPointerException here.
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte gives two digits, high nibble first. Masking after the shift keeps
                // negative bytes in range, so 0xAB (-85) gives "a" and then "b".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform requires both MD5 and UTF-8, so neither checked exception occurs
            // on a conforming runtime; each is rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
