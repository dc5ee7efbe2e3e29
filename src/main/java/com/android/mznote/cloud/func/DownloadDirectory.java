/*
 * Base class for operations that start from a cloud directory listing. getDirectory asks the
 * shared ReflectInvoke for the listing of a path, using the signed-in authorization info. On
 * success it hands the list to the subclass's directoryResult. On error it only reports through
 * CloudException.NoError, so directoryResult is not called.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mznote.cloud.Interface.IDirectory;
import com.android.mznote.cloud.data.CloudFileInfo;
import com.android.mznote.cloud.protocol.CloudException;
import com.android.mznote.cloud.protocol.CloudHandler;

import java.util.List;

public abstract class DownloadDirectory
{
	private Context mContext = null;
	private String mDexName = null;
	private ReflectInvoke mReflectInvoke = null;
	private CloudHandler mHandler = null;

	public DownloadDirectory(Context context, CloudHandler handler,
			String dexName)
	{
		mContext = context;
		mDexName = dexName;
		mReflectInvoke = ReflectInvoke.getInstance(mContext, mDexName);
		mHandler = handler;
	}

	public void getDirectory(String path)
	{
		mReflectInvoke.GetDirectory(SignIn.mAuthorization.mInfo, path,
				new IDirectory()
				{
					@Override
					public void onList(List<CloudFileInfo> list)
					{
						directoryResult(list);
					}

					@Override
					public void onError(int ErrCode, String message)
					{
						CloudException
								.NoError(mContext, mHandler,
										"DownloadDirectory", ErrCode, message);
					}
				});
	}

	/**
	 * Subclasses act on the listing here. Because it is skipped on error, a subclass must not rely
	 * on it to always send a completion message.
	 */
	public abstract void directoryResult(List<CloudFileInfo> list);
}
