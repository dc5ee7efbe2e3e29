/*
 * Message codes: 1 to 7 serve both as Handler what values in AdHandler and as the mMessageID of
 * queued orders, while 100 to 102 fall to AdHandler's default case.
 */
package com.android.mznote.ad.protocol;

public class MessageAD {
	static public final int DOWNLOAD_CONFIGURE = 1;
	static public final int DOWNLOAD_DAY_EDIT = 2;
	static public final int DOWNLOAD_PIC = 3;
	static public final int DOWNLOAD_ICON = 4;
	static public final int MODIFY_DB = 5;
	static public final int GOTO_NEXT = 6;
	static public final int STOP_SELF_WITH_ERROR = 7;
	
	static public final int  LOAD_CONFIGURE_OK = 100;
	static public final int  LOAD_CONFIGURE_FAIL = 101;
	static public final int  NET_OPEN = 102;
}
