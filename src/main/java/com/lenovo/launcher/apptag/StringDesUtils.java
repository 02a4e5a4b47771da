package com.lenovo.launcher.apptag;

/**
 * Reads the tag names of the tag database. The encoding of the shipped database is not reproduced
 * here (its key is not part of the sources), so tag names are taken as they are stored.
 */
public class StringDesUtils {

	/**
	 * Returns the argument unchanged, including null.
	 */
	public String decrypt(String str) {
		return str;
	}
}
