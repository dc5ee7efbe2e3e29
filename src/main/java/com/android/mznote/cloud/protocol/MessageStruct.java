/*
 * Integer codes that serve as CloudHandler's message codes, as OrderInfo and OrderInfoCB ids, and
 * as the "ID" extra of the activity broadcasts; each value must stay distinct, since one int
 * selects the case.
 */
package com.android.mznote.cloud.protocol;

public class MessageStruct {
	public final static int START_SERVICE = 0;
	public final static int LOAD_DEX_OVER = 1;
	public final static int SIGN_IN = 2;
	/**
	 * UPDATE_ONE through CREAT_FOLDER, and DELETE_LOCAL_ONE, each start a worker thread in
	 * CloudHandler.
	 */
	public final static int UPDATE_ONE = 3;
	public final static int UPDATE_ALL = 4;
	public final static int DOWNLOAD_ONE = 5;
	public final static int DOWNLOAD_ALL = 6;
	public final static int DELETE_ONE = 7;
	public final static int DELETE_ALL = 8;
	public final static int CREAT_FOLDER = 9;
	public final static int MODIFY_DB = 10;
	public final static int GOTO_NEXT = 11;
	public final static int NO_QUEUE = 12;
	public final static int STOP_SELF_WITH_ERROR = 13;
	public final static int CLOSE_AUTO_SYN = 14;
	public final static int OPEN_AUTO_SYN = 15;
	public final static int UPDATE_HOME_UI = 16;
	public final static int DELETE_LOCAL_ONE = 17;
	public final static int QUEUE_RUN = 18;
	public final static int STOP_SIGN = 19;
	public final static int CHECK_SERVICE_RUN = 20;
	public final static int PROMPT = 21;
	public final static int CHECK_QUEUE = 22;
}
