/*
 * Turns the error code from a cloud operation into the code the caller should act on, logs each
 * call, and for some codes clears the sign-in state or asks the handler to stop the service.
 */
package com.android.mznote.cloud.protocol;

import android.content.Context;

import com.android.mznote.cloud.func.SignIn;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.RecordTrack;

public class CloudException {
	public final static int NO_ERROR = 0;
	public final static int NO_AUTHORIZATION = -1;
	public final static int FILE_HAVE_EXIST = -2;
	public final static int NETWORK_ERROR = -3;
	public final static int NETWORK_CONNECT_ERROR = -4;
	public final static int FILE_NO_EXIST = -5;
	public final static int FILE_CREATE_FAILED = -6;
	public final static int FILE_COPY_FAILED = -7;
	public final static int FILE_DELETE_ERROR = -8;
	public final static int GET_META_FAILED  = -9;
	public final static int FILE_MOVE_FAILED = -10;
	public final static int FILE_RENAME_FAILED = -11;
	public final static int COMMON_ERROR = -101;
	public final static int UNKNOW_ERROR = -100;

	/**
	 * Passes NO_ERROR and the file codes through unchanged; for example, FILE_NO_EXIST (-5)
	 * returns -5. NO_AUTHORIZATION (-1) returns COMMON_ERROR (-101) after deleting the stored
	 * authorization and clearing SignIn.mAuthorization, so GOTO_NEXT will also see no
	 * authorization and ask for sign-in. The handler may be null, in which case only the local
	 * state is cleared and no message is sent.
	 */
	public static int NoError(Context context, CloudHandler handler, String description, int error, String exception) {
		RecordTrack.d("Method:"+description + " " + error + " " + exception);
		switch ( error ) {
			case NO_ERROR:
				break;
			case NO_AUTHORIZATION:
				error = COMMON_ERROR;
				DataDeal dataDeal = new DataDeal(context);
				dataDeal.DeleteAuthorization();
				SignIn.mAuthorization = null;
				if ( null != handler ) {
					handler.sendEmptyMessage(MessageStruct.SIGN_IN);
				}
				break;
			case FILE_NO_EXIST:
				break;
			case FILE_DELETE_ERROR:
				break;
			case FILE_CREATE_FAILED:
				break;
			case FILE_COPY_FAILED:
				break;
			case GET_META_FAILED:
				error = GET_META_FAILED;
				break;
			case FILE_MOVE_FAILED:
				error = FILE_MOVE_FAILED;
				break;
			case FILE_RENAME_FAILED:
				error = FILE_RENAME_FAILED;
				break;
			case FILE_HAVE_EXIST:
				break;
			// For example, NETWORK_ERROR (-3) or UNKNOW_ERROR (-100) returns -101 and posts
			// STOP_SELF_WITH_ERROR with the exception text as msg.obj.
			default:
				// any other error, network errors included, stops the service
				error = COMMON_ERROR;
				if ( null != handler ) {
					android.os.Message m = handler.obtainMessage(MessageStruct.STOP_SELF_WITH_ERROR, exception);
					handler.sendMessage(m);
				}
				break;
		}
		return error;
	}

}
