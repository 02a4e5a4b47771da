package com.lenovo.launcher.networksdk;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helper: a short hex digest of a url, used as a cache or download file name.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The middle 16 hex characters of the 32-character MD5 of the string (UTF-8).
     */
    public static String md5To16(String str) {
        try {
            // MD5 gives 16 bytes, which is 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The mask drops the sign bits: byte 0xf0 is -16, and shifting by 4 gives -1,
                // which masks to 15, so 'f' then '0'.
                sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
            }
            // Characters 8 to 23, which are digest bytes 4 to 11.
            return sb.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these end up unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
