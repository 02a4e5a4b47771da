/*
 * Hashes a file's bytes with MD5, streaming it in 8 KB chunks, and spells the 16-byte digest as 32
 * lower-case hex characters.
 */
package com.lenovo.launcher.apptag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content.
 */
public class ComputeFileMD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Lower-case hex MD5 of the file; "" when the file cannot be read.
	 */
	public static String getFileMD5String(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder(32);
			for (byte b : md.digest()) {
				// High nibble first, then low; the mask undoes sign extension, so byte 0xA5 gives
				// "a5".
				sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
			}
			return sb.toString();
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		} finally {
			// The stream is closed whatever the outcome, and a failed close does not change the
			// result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
