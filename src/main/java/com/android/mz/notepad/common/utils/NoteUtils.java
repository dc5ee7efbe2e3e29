/*
 * Splits a note id at its last underscore. Example: "ab_c_3" gives uid "ab_c" and version 3.
 */
package com.android.mz.notepad.common.utils;

public class NoteUtils {

	public static final String INFIX = "_";

	public static String noteUid(String nid) {
		int index = nid.lastIndexOf(INFIX);
		return nid.substring(0, index);
	}

	public static int noteVersion(String nid) {
		int index = nid.lastIndexOf(INFIX);
		return Integer.parseInt(nid.substring(index + 1));
	}
}
