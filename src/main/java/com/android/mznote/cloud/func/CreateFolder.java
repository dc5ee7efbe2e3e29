/*
 * Adds folder creation to the directory-listing base class. MakeDir forwards the signed-in
 * authorization info, a path and a listener to the ReflectInvoke instance obtained for dexName.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mznote.cloud.Interface.IStateListen;
import com.android.mznote.cloud.protocol.CloudHandler;

public abstract class CreateFolder extends DownloadDirectory
{
	ReflectInvoke mReflectInvoke = null;

	public CreateFolder(Context context, CloudHandler handler, String dexName)
	{
		super(context, handler, dexName);
		mReflectInvoke = ReflectInvoke.getInstance(context, dexName);
	}

	public void MakeDir(String path, IStateListen stateListen)
	{
		mReflectInvoke.CreadFolder(SignIn.mAuthorization.mInfo, path,
				stateListen);
	}
}
