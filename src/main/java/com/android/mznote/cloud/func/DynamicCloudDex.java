/*
 * Resolves which cloud plugin file to use and always sends it to the handler as message 1 inside a
 * DexPara. Bundled files under the CloudDex assets are first copied to the SD card's MzNoteCloud
 * folder. The stored name is then read, falling back to LOCAL_DEX when it is absent or its file is
 * missing. Once the stored expiry has passed, a JSON descriptor is fetched, and the file it names
 * is reused if its size matches or downloaded otherwise. If the descriptor's file is then the one
 * selected, the expiry is pushed forward by its Expire days.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.JsonUtils;
import com.android.mznote.tool.LogicHttp;
import com.android.mznote.tool.MzFile;
import com.android.mznote.tool.RecordTrack;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DynamicCloudDex implements Runnable
{
	/**
	 * Holds the descriptor fields parsed from JSON; the constants are the JSON keys.
	 */
	private class DownloadInfo
	{
		public static final String URL = "Url";
		public static final String DEX_NAME = "DexName";
		public static final String SIZE = "Size";
		public static final String EXPIRE = "Expire";
		String mUrl = null;
		String mDexName = null;
		long mDexSize = 0;
		long mExpire;
	}

	public class DexPara
	{
		public String mPath = null;
	}

	/**
	 * 86,400,000 milliseconds per day.
	 */
	private static final long DAY_TIME_MS = 24 * 60 * 60 * 1000;
	private final String ASSERT_DEX_FOLDER = "CloudDex";
	private final String LOCAL_DEX = "MzBaiduPcs.apk";
	private LogicHttp mLogicHttp = null;
	private DexPara mDexPara = null;
	private CloudHandler mHandler = null;
	private Context mContext = null;
	private DataDeal mDataDeal = null;

	public DynamicCloudDex(Context context, CloudHandler handler)
	{
		mLogicHttp = null;
		mDexPara = null;
		mContext = context;
		mHandler = handler;
		mDataDeal = new DataDeal(mContext);
		mDexPara = new DexPara();
		mLogicHttp = new LogicHttp(mContext);
	}

	@Override
	public void run()
	{
		// If the SD card checks or the asset copy fail, mPath stays null and the handler still
		// receives it.
		if (SDUtil.sdCardExist() && SDUtil.volume()
				&& CopyAssertDexToSD())
		{
			mDexPara.mPath = mDataDeal.GetDexName();
			if (mDexPara.mPath == null)
			{
				mDexPara.mPath = LOCAL_DEX;
			} else
			{
				File dexFile = new File(SDUtil.getSDPath()
						+ "/MzNoteCloud/" + mDexPara.mPath);
				if (dexFile.exists() == false)
				{
					mDexPara.mPath = LOCAL_DEX;
				}
			}
			long expireTime = mDataDeal.GetDexExpire();
			// Only an expiry earlier than the current time triggers the descriptor fetch;
			// otherwise the stored or fallback name is kept.
			if (expireTime < System.currentTimeMillis())
			{
				DownloadInfo downloadInfo = DownloadProtocol();
				if (downloadInfo != null)
				{
					boolean isDownloadDex = true;
					File file = new File(SDUtil.getSDPath()
							+ "/MzNoteCloud/" + downloadInfo.mDexName);
					// A file of exactly the advertised Size is taken as already downloaded.
					if (file.exists()
							&& file.length() == downloadInfo.mDexSize)
					{
						isDownloadDex = false;
						mDexPara.mPath = downloadInfo.mDexName;
					}
					if (isDownloadDex == true)
					{
						if (DownloadDex(file, downloadInfo))
						{
							mDexPara.mPath = downloadInfo.mDexName;
						}
					}
					// The expiry is saved only when the descriptor's file is the one selected. A
					// failed download leaves the old expiry in place, so the next run fetches
					// again. Example: Expire 7 sets now + 604,800,000 ms.
					if (downloadInfo.mDexName.equals(mDexPara.mPath))
					{
						mDataDeal.SaveDexExpire(System.currentTimeMillis()
								+ (downloadInfo.mExpire * DAY_TIME_MS));
					}
				}
			}
			// The chosen name is saved even when it is the LOCAL_DEX fallback.
			mDataDeal.SaveDexName(mDexPara.mPath);
		}
		mHandler.sendMessage(mHandler.obtainMessage(
				1, mDexPara));
	}

	private boolean CopyAssertDexToSD()
	{
		boolean ret = true;
		MzFile mzFile = new MzFile(mContext, SDUtil.getSDPath()
				+ "/MzNoteCloud/");
		try
		{
			String fileNames[] = mContext.getAssets().list(
					ASSERT_DEX_FOLDER);
			for (String name : fileNames)
			{
				File bFile = new File(SDUtil.getSDPath()
						+ "/MzNoteCloud/", name);
				InputStream inputStream = mContext
						.getAssets().open(
								ASSERT_DEX_FOLDER
										+ File.separator + name);
				// Missing files are copied. Existing ones are replaced when their length differs
				// from the stream's available() count.
				if (!bFile.exists())
				{
					RecordTrack.d("Copy to SD:" + name);
					ret = mzFile.InputStreamToFile(inputStream, bFile,
							false);
				} else
				{
					if (bFile.length() != inputStream.available())
					{
						bFile.delete();
						ret = mzFile.InputStreamToFile(inputStream, bFile,
								false);
					}
				}
				inputStream.close();
			}
		} catch (Exception e)
		{
			RecordTrack.d("DynamicCloudDex CopyAssertDexToSD:" + e);
			ret = false;
		}
		return ret;
	}

	private DownloadInfo DownloadProtocol()
	{
		DownloadInfo downloadInfo = null;
		mLogicHttp.SetPara("GET");
		String recv = mLogicHttp
				.Send("http://notes.example/mznote/cloud/DynamicCloudDex.json",
						null);
		if (recv != null)
		{
			Map<String, JsonUtils.TYPE> keyMap = new HashMap<String, JsonUtils.TYPE>();
			keyMap.put(DownloadInfo.URL, JsonUtils.TYPE.STRING);
			keyMap.put(DownloadInfo.DEX_NAME, JsonUtils.TYPE.STRING);
			keyMap.put(DownloadInfo.SIZE, JsonUtils.TYPE.LONG);
			keyMap.put(DownloadInfo.EXPIRE, JsonUtils.TYPE.LONG);
			// Each key is parsed as the type given in keyMap; a null or empty result leaves
			// downloadInfo null.
			Map<String, Object> valueMap = JsonUtils.parseJSON(recv, keyMap);
			if (valueMap != null && valueMap.size() > 0)
			{
				downloadInfo = new DownloadInfo();
				downloadInfo.mUrl = valueMap.get(DownloadInfo.URL).toString();
				// getName keeps only the last path segment, so "x/y/p.apk" becomes "p.apk" and the
				// file stays directly under MzNoteCloud.
				downloadInfo.mDexName = new File(valueMap.get(DownloadInfo.DEX_NAME)
						.toString()).getName();
				downloadInfo.mDexSize = Long.parseLong(valueMap.get(
						DownloadInfo.SIZE).toString());
				downloadInfo.mExpire = Long.parseLong(valueMap.get(
						DownloadInfo.EXPIRE).toString());
			}
		}
		return downloadInfo;
	}

	private boolean DownloadDex(File file, DownloadInfo downloadInfo)
	{
		// Passes the target's current length as the third argument; File.length gives 0 when the
		// file does not exist.
		return mLogicHttp.DownLoadFile(downloadInfo.mUrl, file, file.length());
	}
}
