/*
 * Locates and checks external storage. It reports mount state and whether more than 2 MB is free.
 * It also returns the notepad and notepadImage directories under the storage root, creating them
 * when missing; both getters return null when storage is not mounted. deleteFileByCom removes a
 * directory tree through a shell rm process.
 */
package com.android.mz.notepad.common.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SD卡检测工具
 */
public class SDUtil {

	public static boolean sdCardExist(){
		return Environment.getExternalStorageState()
        .equals(Environment.MEDIA_MOUNTED);
	}
	
	public static boolean volume() {
		StatFs stat = new StatFs(getSDPath().getPath());
		// 获取SD卡的存储空间,单位为字节
		long Num = stat.getAvailableBlocks();
		long Size = stat.getBlockSize();
		// Free space is available blocks times block size, turned into whole megabytes by integer
		// division. Example: 2.9 MB becomes 2, which fails the strict greater-than-2 test.
		long total = Num * Size / 1024 / 1024;

		return total > 2 ? true : false;

	}
	
	public static File getSDPath(){ 
        return Environment.getExternalStorageDirectory();//获取根目录
	}
	
	public synchronized static void writeLog(String log){
	}
	
	public static void deleteLogFile(){
		File logFile = new File(getNotePath(),"log.txt");
		if(logFile.exists()){
			logFile.delete();
		}
	}
	
	public synchronized static void writeLogInLine(String log){ 
	}
	
	/**
	 * 系统的根目录
	 * @return
	 */
	public static File getRootDirectory(){
		return Environment.getRootDirectory();
	}
	
	public static File getNotePath(){
		File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
        if(sdCardExist)   
        {                               
          sdDir = new File(getSDPath(), "notepad");//获取笔记目录   
          
          if(!sdDir.exists()){
        	  // mkdir creates only the last level, which works because the storage root already
        	  // exists when it is mounted.
        	  sdDir.mkdir();
          }
          
        }   
        return sdDir;
	}
	
	public static File getNoteImgPath(){
		File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
        if(sdCardExist)   
        {                               
          sdDir = new File(getSDPath(), "notepadImage");//获取图片路径   
          
          if(!sdDir.exists()){
        	  sdDir.mkdir();
          }
          
        }   
        return sdDir;
	}
	
	public synchronized static void writeLog(Exception e){
	}

	public static void deleteFileByCom(File file) {
		Runtime rt = Runtime.getRuntime(); 
		try{
			if(file.exists() && file.isDirectory()){
				// 以参数数组传入，路径中的空格不会被拆成多个参数
				String[] cmd = {"rm", "-rf", file.getAbsolutePath()};
				// exec starts the process without waiting for it, so the directory may still exist
				// when this method returns. A file that is not a directory is left untouched.
				rt.exec(cmd);
			}
		}catch(Exception e){
			writeLog(e);
		}
	}
	
	
}
