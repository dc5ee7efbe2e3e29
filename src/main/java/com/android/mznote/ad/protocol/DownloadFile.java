/*
 * Worker that downloads a single picture or icon, named by the order's URL, into the matching path
 * under MzNoteAd. The constructor maps the remote prefix to the local folder and creates the
 * parent directory. run downloads through a .temp file and reports to AdHandler, which decides
 * whether the queue continues or the service stops.
 */
package com.android.mznote.ad.protocol;

import android.content.Context;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;
import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.tool.LogicHttp;
import com.android.mznote.tool.UtilityFunc;

import java.io.File;
import java.io.IOException;

public class DownloadFile implements Runnable{
	private LogicHttp mLogicHttp = null;
	private Context mContext = null;
	private AdHandler mAdHandler = null;
	private OrderAd mOrderAd = null;
	private boolean mInAdFolder = false;
	
	public DownloadFile(Context context, AdHandler adHandler, OrderAd order){
		mContext = context;
		mAdHandler = adHandler;
	    mLogicHttp = new LogicHttp(mContext);
	    mLogicHttp.SetPara("GET");
	    mOrderAd = order;
	    mOrderAd.mContent = mOrderAd.mUrl.replace("http://note.example/mznote/Advertisement/", SDUtil.getSDPath() + "/MzNoteAd/");
	    int endRange = mOrderAd.mContent.lastIndexOf(File.separator);
	    File createDir = new File(mOrderAd.mContent.substring(0, endRange));
	    // Checked on the full file path; the folder is only created when that path resolves inside
	    // MzNoteAd.
	    mInAdFolder = isInsideDir(new File(SDUtil.getSDPath() + "/MzNoteAd/"), new File(mOrderAd.mContent));
		if(mInAdFolder && !createDir.exists())
			createDir.mkdirs();
	}

	private static boolean isInsideDir(File base, File target){
		try{
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Unlike DownloadEdit, the base folder itself does not count, since the target here
			// must be a file below it.
			return targetPath.startsWith(basePath + File.separator);
		}catch(IOException e){
			return false;
		}
	}

	@Override
	public void run(){
		File file;
		if(!mInAdFolder){
			// An empty MODIFY_DB drops the order without a broadcast and starts the next one.
			mAdHandler.sendEmptyMessage(MessageAD.MODIFY_DB);
			return;
		}
	    if(!SDUtil.volume()){
	    	// An icon failure stops quietly, with no toast text.
	    	if(mOrderAd.mMessageID == MessageAD.DOWNLOAD_ICON){
	    		mAdHandler.sendEmptyMessage(MessageAD.STOP_SELF_WITH_ERROR);
	    	}else
	    	    mAdHandler.sendMessage(mAdHandler.obtainMessage(MessageAD.STOP_SELF_WITH_ERROR, mContext.getResources().getString(R.string.ad_no_enough)));
	    }else{
	       file = new File(mOrderAd.mContent + ".temp");
	       if(file.exists())
		       file.delete();
	       if(mLogicHttp.DownLoadFile(mOrderAd.mUrl, file, 0)){
		       file.renameTo(new File(mOrderAd.mContent));
		       mAdHandler.sendMessage(mAdHandler.obtainMessage(MessageAD.MODIFY_DB, mOrderAd));
	       }else{
	    	   // With a network connection the failure is treated as this file's problem and the
	    	   // file is skipped; without one the whole run stops.
	    	   if(UtilityFunc.IsHaveInternet(mContext)){
	    		   mAdHandler.sendEmptyMessage(MessageAD.MODIFY_DB);
	    	   }else{
	    		   mAdHandler.sendMessage(mAdHandler.obtainMessage(MessageAD.STOP_SELF_WITH_ERROR, mContext.getResources().getString(R.string.cloud_no_net)));
	    	   }
	       }
	    }
	}

}
