/*
 * Removes one note. run lists the cloud data folder; directoryResult then moves the first matching
 * entry from data/<name> to recycle/<name> and deletes the local note record through DataDeal.
 * Handler message 10 is sent immediately when nothing matches. When a move is requested, message
 * 10 is sent from the move listener's onError instead, unless CloudException classes the error as
 * -101.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mznote.cloud.Interface.IStateListen;
import com.android.mznote.cloud.MzNoteCloud;
import com.android.mznote.cloud.data.CloudFileInfo;
import com.android.mznote.cloud.data.LocalFileInfo;
import com.android.mznote.cloud.protocol.CloudException;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.data.DataDeal;

import java.io.File;
import java.util.List;

public class DeleteOne extends DownloadDirectory implements Runnable
{
	private LocalFileInfo mLocalFileInfo = null;
	private CloudHandler mHandler = null;
	private ReflectInvoke mReflectInvoke = null;
	private Context mContext = null;
	private DataDeal mDataDeal = null;

	public DeleteOne(Context context, CloudHandler handler, String dexName,
			LocalFileInfo localFileInfo)
	{
		super(context, handler, dexName);
		mContext = context;
		mHandler = handler;
		mReflectInvoke = ReflectInvoke.getInstance(context, dexName);
		mLocalFileInfo = localFileInfo;
		mDataDeal = new DataDeal(mContext);
	}

	@Override
	public void run()
	{
		MzNoteCloud.syncThread();
		getDirectory("data");
	}

	@Override
	public void directoryResult(List<CloudFileInfo> list)
	{
		boolean isMove = false;
		for (final CloudFileInfo fileInfo : list)
		{
			// This is a substring test, so the name "ab" also matches "data/abc". The break stops
			// after the first hit, so at most one Move is issued.
			if (fileInfo.mPath.indexOf(mLocalFileInfo.Name) >= 0)
			{
				isMove = true;
				mReflectInvoke.Move(SignIn.mAuthorization.mInfo, "data"
						+ File.separator + mLocalFileInfo.Name, "recycle"
						+ File.separator + mLocalFileInfo.Name,
						new IStateListen()
						{
							@Override
							public void onError(int ErrCode, String message)
							{
								int type = CloudException.NoError(mContext,
										mHandler, "move to recycle", ErrCode,
										message);
								if (type == -101)
								{
									return;
								}
								mHandler.sendEmptyMessage(10);
							}
						});
				break;
			}
		}
		if (isMove == false)
		{
			mHandler.sendEmptyMessage(10);
		}
		// This runs right after the Move is requested, without waiting for its callback, and it
		// also runs when no cloud entry matched.
		mDataDeal.DeleteOneNote(mLocalFileInfo.Name);
	}
}
