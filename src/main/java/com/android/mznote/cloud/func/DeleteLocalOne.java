/*
 * Deletes one note's folder, named by LocalFileInfo.Name, from the local note path, then tells the
 * handler.
 */
package com.android.mznote.cloud.func;

import com.android.mz.notepad.common.utils.FileUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.cloud.MzNoteCloud;
import com.android.mznote.cloud.data.LocalFileInfo;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.tool.RecordTrack;

import java.io.File;

public class DeleteLocalOne implements Runnable
{
	private LocalFileInfo mLocalFileInfo = null;
	private CloudHandler mCloudHandler = null;

	public DeleteLocalOne(CloudHandler handler, LocalFileInfo localFileInfo)
	{
		mCloudHandler = handler;
		mLocalFileInfo = localFileInfo;
	}

	@Override
	public void run()
	{
		MzNoteCloud.syncThread();
		RecordTrack.d("note Name=" + mLocalFileInfo.Name);
		FileUtil.delFolder(new File(SDUtil.getNotePath(), mLocalFileInfo.Name));

		// When the handler reports that a UI update is needed for code 17, message 10 carries an
		// UPDATE_HOME_UI callback. Otherwise only MODIFY_DB is sent.
		if (mCloudHandler.isNeedUpdateUI(17))
		{
			OrderInfoCB orderInfoCB = new OrderInfoCB(MessageStruct.UPDATE_HOME_UI);
			mCloudHandler
					.sendMessage(mCloudHandler.obtainMessage(
							10,
							orderInfoCB));
		} else
		{
			mCloudHandler
					.sendEmptyMessage(MessageStruct.MODIFY_DB);
		}
	}

}
