/*
 * Queues a DELETE_ONE order for each note name stored by DataDeal.GetDeleteNotes, then a
 * DOWNLOAD_ALL order, and finally sends MODIFY_DB to the handler.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mznote.cloud.MzNoteCloud;
import com.android.mznote.cloud.data.OrderInfo;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.data.DataDeal;

import java.io.File;

public class DeleteAll implements Runnable
{
	private Context mContext = null;
	private CloudHandler mCloudHandler = null;
	private DataDeal mDataDeal = null;

	public DeleteAll(Context context, CloudHandler handler)
	{
		mContext = context;
		mCloudHandler = handler;
		mDataDeal = new DataDeal(mContext);
	}

	@Override
	public void run()
	{
		MzNoteCloud.syncThread();
		String deleteNotes = mDataDeal.GetDeleteNotes();
		// A null or empty string queues no deletions, but DOWNLOAD_ALL is still queued.
		if (deleteNotes != null && !"".equals(deleteNotes))
		{
			// The stored names are joined by the file separator; for example "a/b" yields two
			// DELETE_ONE orders.
			String[] deleteList = deleteNotes.split(File.separator);
			for (String note : deleteList)
			{
				mCloudHandler.InsertDB(new OrderInfo(MessageStruct.DELETE_ONE, note));
			}
		}
		mCloudHandler.InsertDB(new OrderInfo(MessageStruct.DOWNLOAD_ALL, null));
		mCloudHandler
				.sendEmptyMessage(MessageStruct.MODIFY_DB);
	}
}
