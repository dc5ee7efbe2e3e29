/*
 * Makes sure the three top-level cloud folders data, recycle and temp exist. run lists the cloud
 * root, and directoryResult clears one flag for each of those folders already present. It then
 * calls MakeDir for each folder still missing, passing itself as the listener. Handler message 11
 * signals completion: it is sent at once when all three are found, or later when onError callbacks
 * have counted mCreatNum down to zero.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mznote.cloud.Interface.IStateListen;
import com.android.mznote.cloud.data.CloudFileInfo;
import com.android.mznote.cloud.protocol.CloudException;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.tool.RecordTrack;

import java.io.File;
import java.util.List;

public class CreatCatalog extends CreateFolder implements Runnable,
		IStateListen
{
	private boolean isCreatData = true;
	private boolean isCreatRecycle = true;
	private boolean isCreatTemp = true;
	/**
	 * Number of folders still outstanding, one per flag above; lowered when a folder is found in
	 * the listing or when a MakeDir reports back through onError.
	 */
	private int mCreatNum = 3;
	private Context mContext = null;
	private CloudHandler mHandler = null;
	public static final String DATA = "data";
	public static final String RECYCLE = "recycle";
	public static final String TEMP = "temp";

	public CreatCatalog(Context context, CloudHandler handler, String dexName)
	{
		super(context, handler, dexName);
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void run()
	{
		getDirectory("");
	}

	@Override
	public void directoryResult(List<CloudFileInfo> list)
	{
		for (CloudFileInfo cloudFileInfo : list)
		{
			RecordTrack.d("path:" + cloudFileInfo.mPath);
			// Only the last path segment is compared, and each flag is cleared at most once, so a
			// duplicate entry cannot lower mCreatNum twice.
			if (isCreatData && new File(cloudFileInfo.mPath).getName().equals(DATA))
			{
				isCreatData = false;
				mCreatNum--;
			} else if (isCreatRecycle && new File(cloudFileInfo.mPath).getName().equals(RECYCLE))
			{
				isCreatRecycle = false;
				mCreatNum--;
			} else if (isCreatTemp && new File(cloudFileInfo.mPath).getName().equals(TEMP))
			{
				isCreatTemp = false;
				mCreatNum--;
			}
		}

		if (isCreatData == false && isCreatRecycle == false
				&& isCreatTemp == false)
		{
			mHandler.sendEmptyMessage(11);
		}
		// Example: a listing holding data and temp leaves mCreatNum at 1, so only MakeDir(RECYCLE)
		// runs and a single onError finishes the count.
		if (isCreatData == true)
		{
			MakeDir(DATA, this);
		}
		if (isCreatRecycle == true)
		{
			MakeDir(RECYCLE, this);
		}
		if (isCreatTemp == true)
		{
			MakeDir(TEMP, this);
		}
	}

	@Override
	public void onError(int ErrCode, String message)
	{
		int type = CloudException.NoError(mContext, mHandler, "CreatCatalog",
				ErrCode, message);
		// A -101 result returns before counting, so this callback never contributes to the
		// completion message.
		if (type == -101)
		{
			return;
		}
		mCreatNum--;
		if (mCreatNum <= 0)
		{
			mHandler.sendEmptyMessage(11);
		}
	}
}
