/*
 * Returns random UUID strings, whose text form is LENGTH (36) characters.
 */
package com.android.mznote.cloud.protocol;

import java.util.UUID;

public class CloudUUID {
	public static int LENGTH = 36;
	
	public static String Get() {
		UUID g = UUID.randomUUID();
		return g.toString();
	}
}
