/*
 * Background thread that prunes the ad cache: it lists entries under MzNoteAd on the SD card whose
 * names are exactly CONFIGURE_LENGTH characters, and deletes each one whose name does not occur in
 * the configure string given at construction.
 */
package com.android.mznote.ad.protocol;

import com.android.mz.notepad.common.utils.FileUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.tool.RecordTrack;

import java.io.File;
import java.io.FilenameFilter;

public class AdClearCache extends Thread{
    private static final int CONFIGURE_LENGTH = 8;
	private String mConfigure = null;
	
	public AdClearCache(String configure){
		mConfigure = configure;
	}
	
	public void run(){
		File uploadFile = new File(SDUtil.getSDPath() + "/MzNoteAd/");
	    File[] listFile = uploadFile.listFiles(new FilenameFilter(){
		         @Override
		         public boolean accept(File dir, String filename){
			      return dir.isDirectory() && (filename.length() == CONFIGURE_LENGTH);
		         }	
		});
	    if(listFile == null)
	    	return;
	    for(File fn : listFile){
            // This is a substring match, so with configure "ab12cd34,ef56gh78" the folder ab12cd34
            // is kept and zz99zz99 is deleted.
            if(mConfigure.indexOf(fn.getName()) < 0){
            	RecordTrack.d("Clear AD Floder Name=" + fn.getName());
            	FileUtil.delFolder(fn);
            }
        }
	}

}
