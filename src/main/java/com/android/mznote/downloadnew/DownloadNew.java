/*
 * Checks whether a newer build of the app is published and, if the installed versionCode is lower,
 * makes sure its APK is on the SD card, then posts the file path to the Handler. run drives a
 * small state machine: each step method either sets mStep to the next step or clears mRunning,
 * which ends the loop. mConfigure, mNewFile and mFileSize carry results from one step to the next.
 * With no network but an SD card, CheckOffline makes the same decision from the version and size
 * saved by an earlier online run.
 */
package com.android.mznote.downloadnew;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.JsonUtils;
import com.android.mznote.tool.LogicHttp;
import com.android.mznote.tool.PhoneInfo;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.tool.UtilityFunc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadNew implements Runnable{
	
	private Handler mHandler = null;
	private Context mContext = null;
	private LogicHttp mLogicHttp = null;
	/**
	 * Loop condition for run; every terminal or failing step clears it.
	 */
	private boolean mRunning = false;
	
	private Configure mConfigure = null;
	private STEP mStep = STEP.DOWNLOAD_FILE;
	private File mNewFile = null;
	/**
	 * Stays -1 when no APK existed on disk; otherwise holds the length of the file found, which is
	 * handed to DownLoadFile.
	 */
	private long mFileSize = -1;
	private DataDeal mDataDeal = null;
	private String mCid = null;
	private static final String NEW_APP_NAME = "MzNoteV";
	
	/**
	 * Normal order: fetch config, compare versions, look for the APK, check its size, download it,
	 * then notify.
	 */
	enum STEP {	
		DOWNLOAD_FILE,
		CHECK_FILE,
		CHECK_APK_DOWNLOAD,
		CHECK_APK_SIZE,
		DOWNLOAD_APK,
		REMIND_INSTALL,
	}
	
	/**
	 * Values parsed from the server's Configure.json; the two constants are the JSON keys read.
	 */
	private class Configure {
		final static String VERSION_NAME = "VersionCode";
		final static String SIZE_NAME = "Size";
		
		int mVersionCode = 0;
		long mSize = 0;
	}
	
	public DownloadNew(Context context, Handler handler) {
		mHandler = handler;	
		mContext = context;
		mRunning = true;
		mDataDeal = new DataDeal(mContext);
		mCid = PhoneInfo.GetCid(mContext);
		// A non-empty cid becomes a path segment, so URLs read base + cid + "/" + file; an empty
		// cid uses the base path directly.
		if (!"".equals(mCid)) {
			mCid += File.separator;
		}
	}
	
	public void run() {
		RecordTrack.d("DownloadNew Begin");
		// Both conditions are needed for the online path; with no SD card nothing happens at all.
		if(UtilityFunc.IsHaveInternet(mContext) && SDUtil.sdCardExist()) {
			mLogicHttp = new LogicHttp(mContext);
			
			do {
				switch (mStep) {
					case DOWNLOAD_FILE:
						RecordTrack.d("DownloadFile");
						DownloadFile();
						break;
						
					case CHECK_FILE:
						RecordTrack.d("CHECK_FILE");
						CheckFile();
						break;
						
					case CHECK_APK_DOWNLOAD:
						RecordTrack.d("CHECK_APK_DOWNLOAD");
						CheckApkDownload();
						break;
						
					case CHECK_APK_SIZE:
						RecordTrack.d("CHECK_APK_SIZE");
						CheckApkSize();
						break;	
						
					case DOWNLOAD_APK:
						RecordTrack.d("DOWNLOAD_APK");
						DownloadApk();
						break;	
						
					case REMIND_INSTALL:
						RemindInstall();
						break;	
						
					default:
						break;
				}
			} while(mRunning);
		} else if(SDUtil.sdCardExist()) {
			CheckOffline();
		}
	}
	
	public void DownloadFile() {
		mLogicHttp.SetPara("GET");
		// A null reply ends the run without touching saved values.
		String recv = mLogicHttp.Send("http://note.example/mznote/"+mCid+"Configure.json", null);
		if (recv != null) {
			Map<String, JsonUtils.TYPE> keyMap = new HashMap<String, JsonUtils.TYPE>();

			keyMap.put(Configure.VERSION_NAME, JsonUtils.TYPE.INT);
			keyMap.put(Configure.SIZE_NAME, JsonUtils.TYPE.LONG);
			
			Map<String, Object> valueMap = JsonUtils.parseJSON(recv, keyMap);
			
			// An empty map means neither key was parsed, so the run stops.
			if (valueMap.size() > 0) {
				mConfigure = new Configure();
				mConfigure.mVersionCode =  Integer.parseInt((valueMap.get(Configure.VERSION_NAME)).toString());
				mConfigure.mSize =  Integer.parseInt((valueMap.get(Configure.SIZE_NAME)).toString());
				// Persisted so that CheckOffline can decide later without network.
				mDataDeal.SaveVersionCode(mConfigure.mVersionCode);
				mDataDeal.SaveApkSize(mConfigure.mSize);
				RecordTrack.d("VersionCode="+mConfigure.mVersionCode +" Size="+mConfigure.mSize);
				mStep = STEP.CHECK_FILE;
			} else {
				mRunning = false;
			}
		} else {
			mRunning = false;
		}
	}
	
	public void CheckFile() {
		PackageInfo pi;
		
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			mRunning = false;
			RecordTrack.d("NameNotFoundException="+e.getMessage());
			return;
		}
		// An equal or newer installed build stops; e.g. installed 12 and server 13 continues.
		if (pi.versionCode >= mConfigure.mVersionCode) {
			mRunning = false;
			return;
		}
		mStep = STEP.CHECK_APK_DOWNLOAD;
	}
	
	public void CheckApkDownload() {
		// Name is built from the target version, e.g. MzNoteV13.apk in the note folder.
		mNewFile = new File(SDUtil.getNotePath(), NEW_APP_NAME+mConfigure.mVersionCode+".apk");
		if (mNewFile.exists()) {
			mStep = STEP.CHECK_APK_SIZE;
		} else {
			mStep = STEP.DOWNLOAD_APK;
		}
	}
	
	public void CheckApkSize() {
		mFileSize = mNewFile.length();	
		// A file at least as large as the advertised size counts as complete; a shorter one goes
		// to download with its current length in mFileSize.
		if (mFileSize >= mConfigure.mSize) {
			mStep = STEP.REMIND_INSTALL;
		} else {
			mStep = STEP.DOWNLOAD_APK;
		}
	}
	
	public void DownloadApk() {
		boolean result = mLogicHttp.DownLoadFile("http://note.example/mznote/"+mCid+"MzNote.apk", mNewFile, mFileSize);
		if (result) {
			mStep = STEP.REMIND_INSTALL;
		} else {
			mRunning = false;
		}
	}
	
	public void RemindInstall() {
		RecordTrack.d("RemindInstall");		
		// Message what is 0 and obj is the APK path.
		mHandler.sendMessage(mHandler.obtainMessage(0, mNewFile.getPath()));
		mRunning = false;
	}
	
	/**
	 * Runs once without the step loop; it only posts when the saved version is newer and a
	 * complete-looking APK is present.
	 */
	public void CheckOffline() {
		mConfigure = new Configure();
		mConfigure.mVersionCode = mDataDeal.GetVersionCode();
		mConfigure.mSize = mDataDeal.GetApkSize();
		PackageInfo pi;
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			mRunning = false;
			RecordTrack.d("NameNotFoundException="+e.getMessage());
			return;
		}
		if (pi.versionCode < mConfigure.mVersionCode) {
			mNewFile = new File(SDUtil.getNotePath(), NEW_APP_NAME+mConfigure.mVersionCode+".apk");
			if (mNewFile.exists() && mNewFile.length() >= mConfigure.mSize) {
				mHandler.sendMessage(mHandler.obtainMessage(0, mNewFile.getPath()));
			} 
		}
	}
}
