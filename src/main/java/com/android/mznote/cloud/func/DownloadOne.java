/*
 * Downloads one cloud note into the local note folder. A cloud path containing a dot is downloaded
 * directly as a file. Otherwise a staging folder is made under the SD card's MzNoteCloud folder,
 * the cloud folder is listed, and each entry is downloaded into staging. Finishing happens in the
 * onError callback of the download flagged true. Under the NotesCache lock it deletes the older
 * local note with the same ID prefix, then either unzips note.zip or moves the staging folder into
 * the note path. It then resets the note's last-modified time to 0 and notifies the handler.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mz.notepad.common.utils.FileUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.cloud.Interface.IDownloadListen;
import com.android.mznote.cloud.MzNoteCloud;
import com.android.mznote.cloud.data.CloudFileInfo;
import com.android.mznote.cloud.data.LocalConfigure;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.protocol.CloudException;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.cloud.protocol.CloudUUID;
import com.android.mznote.memory.NotesCache;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.tool.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipException;

public class DownloadOne extends DownloadDirectory implements Runnable
{
	private Context mContext = null;
	private CloudFileInfo mCloudFileInfo = null;
	private String mDexName = null;
	private CloudHandler mCloudHandler = null;
	private ReflectInvoke mReflectInvoke = null;

	public DownloadOne(Context context, CloudHandler handler, String dexName,
			CloudFileInfo cloudFileInfo)
	{
		super(context, handler, dexName);
		mContext = context;
		mCloudFileInfo = cloudFileInfo;
		mCloudHandler = handler;
		mDexName = dexName;
		mReflectInvoke = ReflectInvoke.getInstance(mContext, mDexName);
	}

	@Override
	public void run()
	{
		MzNoteCloud.syncThread();
		// Any dot anywhere in the path selects the single-file branch.
		if (mCloudFileInfo.mPath.indexOf(".") >= 0)
		{
			downloadFile();
		} else
		{
			downloadFolder();
		}
	}

	private void downloadFile()
	{
		// Removing "data" maps a cloud path into staging; for example "data/abc/x" becomes
		// "<sd>/MzNoteCloud//abc/x".
		String localTarget = SDUtil.getSDPath() + "/MzNoteCloud/"
				+ mCloudFileInfo.mPath.replace("data", "");
		download(mCloudFileInfo.mPath, localTarget, true);
	}

	private void downloadFolder()
	{
		File file = new File(SDUtil.getSDPath() + "/MzNoteCloud/"
				+ mCloudFileInfo.mPath.replace("data", ""));
		file.mkdirs();
		getDirectory(mCloudFileInfo.mPath);
	}

	private void download(String cloudTarget, String localTarget, boolean Flag)
	{
		// Copied into a final local so the anonymous listener can read it. When it is false, the
		// callback returns without finishing the note.
		final boolean notifyHandler = Flag;
		mReflectInvoke.Download(SignIn.mAuthorization.mInfo, cloudTarget,
				localTarget, new IDownloadListen()
				{

					@Override
					public void onError(int ErrCode, String message)
					{
						int type = CloudException.NoError(mContext,
								mCloudHandler, "download one", ErrCode, message);
						// A -101 result returns before any local files are touched.
						if (type == -101)
						{
							return;
						}
						if (notifyHandler == false)
						{
							return;
						}
						File zipFile = null;
						File notexml = null;
						File file = null;
						synchronized (NotesCache.synObj)
						{
							// delete old note
							File noteFolders = SDUtil.getNotePath();
							for (String notePath : noteFolders.list())
							{
								// Compares the first CloudUUID.LENGTH characters of each local
								// folder name with the cloud path starting at offset 5, just after
								// "data/". Only the first match is deleted.
								if (notePath.regionMatches(0,
										mCloudFileInfo.mPath, "data".length()
												+ 1, CloudUUID.LENGTH))
								{
									RecordTrack.d("delete old note="
											+ notePath);
									FileUtil.delFolder(new File(SDUtil
											.getNotePath(), notePath));
									break;
								}
							}
							file = new File(SDUtil.getSDPath()
									+ "/MzNoteCloud/"
									+ mCloudFileInfo.mPath.replace("data", ""));
							zipFile = new File(file, "note.zip");
							// A note.zip in staging is unpacked into the note path. Otherwise the
							// whole staging folder is renamed into the note path under the same
							// name.
							if (zipFile.exists())
							{
								notexml = new File(SDUtil.getNotePath()
										+ File.separator
										+ mCloudFileInfo.mPath.replace("data",
												""));
								try
								{
									ZipUtils.upZipFile(zipFile, notexml
											.getPath());
								} catch (ZipException e)
								{
									RecordTrack.d("ZipException:" + e);
									// Unzip failures stop with STOP_SELF_WITH_ERROR and return
									// before the last-modified reset and the handler notice.
									mCloudHandler.sendEmptyMessage(MessageStruct.STOP_SELF_WITH_ERROR);
									return;
								} catch (IOException e)
								{
									RecordTrack.d("IOException:" + e);
									mCloudHandler.sendEmptyMessage(MessageStruct.STOP_SELF_WITH_ERROR);
									return;
								} finally
								{
									// The staging folder is removed whether or not unzipping
									// succeeded.
									FileUtil.delFolder(file);
								}
							} else
							{
								notexml = new File(SDUtil.getNotePath()
										+ File.separator
										+ mCloudFileInfo.mPath.replace("data",
												""));
								file.renameTo(notexml);
							}
							LocalConfigure localConfigure = new LocalConfigure(
									mCloudFileInfo.mPath.replace("data", ""));
							RecordTrack.d("lasttime="
									+ localConfigure.getLastModified());
							// The stored last-modified time is logged, then set to 0 for this
							// note.
							localConfigure.setLastModified(0L);
						}

						// If the handler needs a UI update for code 5, it gets UPDATE_HOME_UI.
						// Otherwise it gets a DOWNLOAD_ONE callback whose list holds the new local
						// folder name.
						if (mCloudHandler
								.isNeedUpdateUI(5))
						{
							OrderInfoCB orderInfoCB = new OrderInfoCB(
									MessageStruct.UPDATE_HOME_UI);
							mCloudHandler.sendMessage(mCloudHandler
									.obtainMessage(
											10,
											orderInfoCB));
						} else
						{
							OrderInfoCB orderInfoCB = new OrderInfoCB(
									MessageStruct.DOWNLOAD_ONE);
							orderInfoCB.mList.add(notexml.getName());
							mCloudHandler.sendMessage(mCloudHandler
									.obtainMessage(
											10,
											orderInfoCB));
						}
					}

					// Progress reports are ignored.
					@Override
					public void onProgress(long Total, long Current)
					{
					}
				});
	}

	@Override
	public void directoryResult(List<CloudFileInfo> list)
	{
		// An empty cloud folder starts no downloads, so the handler is notified here instead of
		// from a download callback.
		if (list.size() == 0)
		{
			if (mCloudHandler.isNeedUpdateUI(5))
			{
				OrderInfoCB orderInfoCB = new OrderInfoCB(
						MessageStruct.UPDATE_HOME_UI);
				mCloudHandler.sendMessage(mCloudHandler.obtainMessage(
						10, orderInfoCB));
			} else
			{
				mCloudHandler
						.sendEmptyMessage(MessageStruct.MODIFY_DB);
			}
		} else
		{
			for (int i = 0; i < list.size(); i++)
			{
				String cloudTarget = list.get(i).mPath;
				String localTarget = SDUtil.getSDPath() + "/MzNoteCloud/"
						+ cloudTarget.replace("data", "");
				// only the last file's callback finishes the note
				if (i < (list.size() - 1))
				{
					download(cloudTarget, localTarget, false);
				} else
				{
					download(cloudTarget, localTarget, true);
				}

			}
		}
	}
}
