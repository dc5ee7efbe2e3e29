/*
 * Finds cloud notes that are missing locally. run lists the cloud data folder, and directoryResult
 * compares each entry, with the data prefix removed, against the folder names of the local notes
 * table. Each unmatched entry becomes a DOWNLOAD_ONE order in the handler's queue. The handler
 * then gets either a downloading prompt, when anything was queued, or a plain MODIFY_DB message.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mz.notepad.common.Note;
import com.android.mznote.R;
import com.android.mznote.cloud.MzNoteCloud;
import com.android.mznote.cloud.data.CloudFileInfo;
import com.android.mznote.cloud.data.OrderInfo;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.protocol.NotesDbInteractive;

import java.io.File;
import java.util.List;

public class DownloadAll extends DownloadDirectory implements Runnable
{
	private NotesDbInteractive dbOper = null;
	private Context mContext = null;
	private CloudHandler mCloudHandler = null;
	/**
	 * Shared across instances: a note whose cloud path contains this string is skipped on the next
	 * listing, after which the field is reset to null.
	 */
	public static String mExcludeNote = null;

	public DownloadAll(Context context, CloudHandler handler, String dexName)
	{
		super(context, handler, dexName);
		mContext = context;
		mCloudHandler = handler;
		dbOper = new NotesDbInteractive(mContext);
	}

	@Override
	public void run()
	{
		MzNoteCloud.syncThread();
		getDirectory("data");
	}

	@Override
	public void directoryResult(List<CloudFileInfo> cloudList)
	{
		boolean isPrompt = false;
		List<Note> localList = dbOper.GetTable(false);
		for (CloudFileInfo cloudFile : cloudList)
		{
			boolean isDownload = true;
			for (Note localFile : localList)
			{
				// Example: "data/abc" becomes "abc", which is compared to the local note folder's
				// name.
				String cloudNote = cloudFile.mPath.replace("data"
						+ File.separator, "");
				if (cloudNote.equals(localFile.noteFolder.getName()))
				{
					isDownload = false;
				}
			}
			if (isDownload == true
					&& (mExcludeNote == null || cloudFile.mPath
							.indexOf(mExcludeNote) < 0))
			{
				mCloudHandler.InsertDB(new OrderInfo(MessageStruct.DOWNLOAD_ONE,
						cloudFile.mPath));
				isPrompt = true;
			}
		}
		mExcludeNote = null;

		// The prompt goes to the handler as message 10 with the downloading string. Otherwise
		// MODIFY_DB is sent.
		if (isPrompt)
		{
			mCloudHandler
					.sendMessage(mCloudHandler
							.obtainMessage(
									10,
									new OrderInfoCB(
											MessageStruct.PROMPT,
											R.string.cloud_downloading)));
		} else
		{
			mCloudHandler
					.sendEmptyMessage(MessageStruct.MODIFY_DB);
		}

	}

}
