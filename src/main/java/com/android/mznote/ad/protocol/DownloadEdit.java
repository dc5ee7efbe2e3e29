/*
 * Worker that treats the order's mUrl as a separator-delimited list of folder names. For each name
 * it creates that folder under MzNoteAd and downloads its edit.jason if the file is missing. On
 * full success mContent is set to mUrl. MODIFY_DB is always posted, followed by a stop request
 * when a failure coincides with SDUtil.volume() being false.
 */
package com.android.mznote.ad.protocol;

import android.content.Context;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;
import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.tool.LogicHttp;

import java.io.File;
import java.io.IOException;

public class DownloadEdit implements Runnable{
	private LogicHttp mLogicHttp = null;
	private Context mContext = null;
	private AdHandler mAdHandler = null;
	private OrderAd mOrderAd = null;
	
	public DownloadEdit(Context context, AdHandler adHandler, OrderAd order){
		mContext = context;
		mAdHandler = adHandler;
	    mLogicHttp = new LogicHttp(mContext);
	    mLogicHttp.SetPara("GET");
	    mOrderAd = order;
	}

	@Override
	public void run(){
		String[] folderNames = mOrderAd.mUrl.split(File.separator);
		boolean isError = false,
				isBreak = false;
		int i = 0;
		File file;
		File adDir = new File(SDUtil.getSDPath() + "/MzNoteAd/");
		// Runs at least once; for mUrl "a/b" it handles MzNoteAd/a and then MzNoteAd/b, stopping
		// at the first rejected folder or failed download.
		do{
			File createDir = new File(SDUtil.getSDPath() + "/MzNoteAd/" + folderNames[i]);
			if(!isInsideDir(adDir, createDir)){
				isError = true;
				isBreak = true;
				break;
			}
			if(!createDir.exists())
				createDir.mkdirs();
			File editFile = new File(createDir, "edit.jason");
		    if(!editFile.exists()){
			   // Downloading to a .temp file and renaming afterwards means edit.jason only appears
			   // once complete, so the exists() check above never skips a partial file.
			   file = new File(editFile.getPath() + ".temp");
			   if(file.exists())
				  file.delete();
			   String url = "http://note.example/mznote/Advertisement/" + folderNames[i] + File.separator + "edit.jason";
			   if(mLogicHttp.DownLoadFile(url, file, 0)){
		          file.renameTo(editFile);	
		       }else{
			      isError = true;
			      isBreak = true;
		       }
		    }	
		    i++;	
		}while(!isBreak && i < folderNames.length);
		if(!isError)
			mOrderAd.mContent = mOrderAd.mUrl;
        mAdHandler.sendMessage(mAdHandler.obtainMessage(MessageAD.MODIFY_DB, mOrderAd));
		if(isError && !SDUtil.volume())
		{
			mAdHandler.sendMessage(mAdHandler.obtainMessage(MessageAD.STOP_SELF_WITH_ERROR, mContext.getResources().getString(R.string.ad_no_enough)));
		}
	}

	/**
	 * Accepts the base itself or anything beneath it after canonical resolution, so segments such
	 * as .. that lead out of MzNoteAd are rejected.
	 */
	private static boolean isInsideDir(File base, File target){
		try{
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		}catch(IOException e){
			return false;
		}
	}

}
