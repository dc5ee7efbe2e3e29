/*
 * Loads a cloud plug-in from a dex file on external storage and forwards note-sync calls to it by
 * reflection. init builds a DexClassLoader over mPath plus the dex name, loads
 * com.android.cloud.MzNoteCloud and creates one instance with its no-argument constructor. Each
 * wrapper method looks up the plug-in method with the matching name and parameter types on first
 * use, caches that Method in its own field and invokes it on that instance. Results come back only
 * through the listener passed in: every wrapper returns void, and reflection failures are logged
 * through RecordTrack rather than thrown.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.MzNote;
import com.android.mznote.cloud.Interface.IAuthorization;
import com.android.mznote.cloud.Interface.IDirectory;
import com.android.mznote.cloud.Interface.IDownloadListen;
import com.android.mznote.cloud.Interface.IQuota;
import com.android.mznote.cloud.Interface.IStateListen;
import com.android.mznote.cloud.Interface.IUploadListen;
import com.android.mznote.tool.RecordTrack;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ReflectInvoke {
	/**
	 * Shared instance handed out by getInstance; because it is public and static, other code can
	 * also read or replace it.
	 */
	public static ReflectInvoke mReflectInvoke=null;
	/**
	 * Directory that holds the plug-in dex files, built once per instance from the SD card root;
	 * for a dex name "cloud.dex", init loads <sd root>/MzNoteCloud/cloud.dex.
	 */
	private final String mPath = SDUtil.getSDPath()+"/MzNoteCloud/";
	private Context mContext = null;
	private DexClassLoader mClassLoader = null;
	/**
	 * Loaded plug-in class; it stays null when init cannot find the class, and isLoaded reports
	 * exactly that.
	 */
	private Class<?> mLoadClass = null;
	private Constructor<?> mConstructor = null;
	private String mDexName = null;
	/**
	 * The single plug-in object that every cached Method is invoked on.
	 */
	private Object mCloudDex = null;
	/**
	 * Cached reflective handles, one per wrapper; each starts null and is filled by its wrapper on
	 * the first call, so each lookup happens once per instance. mDelete and mDeleteOne hold the
	 * two overloads of the plug-in's delete.
	 */
	private Method mLogin = null, mLoginOff = null, mCreatFolder = null, mGetDirectory = null, mUpload = null,
				   mDownload = null, mDelete = null, mDeleteOne = null, mMove = null, mQuota = null, mMeta = null;
	
	/**
	 * Loads the plug-in immediately; a dex that lacks the class only leaves isLoaded false, since
	 * init logs and swallows the lookup errors.
	 */
	public ReflectInvoke(Context context,String dexName) {
		mContext = context;
		mDexName = dexName;
		init();
	}
	
	/**
	 * Builds a new instance when none exists or the previous one did not load the class, so a dex
	 * that appears on storage later is picked up on the next call. Once an instance is loaded,
	 * later calls return that same object and ignore the context and dex name they pass.
	 */
	public static ReflectInvoke getInstance(Context context,String dexName){
		if(mReflectInvoke == null || !mReflectInvoke.isLoaded()){
			mReflectInvoke = new ReflectInvoke(context,dexName);
		}
		return mReflectInvoke;
	}

	/**
	 * True once the plug-in class was found; it does not check that the instance in mCloudDex was
	 * created.
	 */
	public boolean isLoaded() {
		return mLoadClass != null;
	}
	
	/**
	 * Each caught exception is logged by type and leaves the later fields untouched, so a failure
	 * after loadClass keeps mLoadClass set while mCloudDex stays null.
	 */
	public void init() {
		RecordTrack.d("ReflectInvoke init");
		// DexClassLoader writes its optimized form of the dex here, in the app's private "apk"
		// directory, which getDir creates if it is absent.
		File dexOutputDir = mContext.getDir("apk", Context.MODE_PRIVATE);
		String path = mPath+mDexName;
		// There is no native library path. The app's own loader is the parent, so classes the
		// plug-in refers to, such as Context and the listener interfaces, resolve to the app's
		// copies first. That is what lets the wrappers pass app listener objects and match the
		// getMethod parameter types.
		mClassLoader = new DexClassLoader(path, dexOutputDir.getAbsolutePath(), null, mContext.getClassLoader());
		try {
			// The dex must provide a class with exactly this fully qualified name; any other name
			// makes loadClass throw and leaves isLoaded false.
			mLoadClass = mClassLoader.loadClass("com.android.cloud.MzNoteCloud");
			mConstructor = mLoadClass.getConstructor();
			mCloudDex = mConstructor.newInstance();
		} catch (ClassNotFoundException e) {
			RecordTrack.d("ClassNotFoundException:"+e.getMessage());
		}catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (InstantiationException e) {
			RecordTrack.d("InstantiationException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			// The plug-in's own exception arrives wrapped, so the message of the target is logged
			// instead of the wrapper's message.
			RecordTrack.d("InvocationTargetException:"+e.getTargetException().getMessage());
		}
	}
	
	/**
	 * Starts sign-in in the plug-in; the result comes back through the callbacks of auth, not
	 * through a return value.
	 */
	public void Login(IAuthorization auth) {
		RecordTrack.d("ReflectInvoke Login");
		try {
			if(mLogin == null){
				// getMethod finds only public methods, and the parameter classes must be exactly
				// Context and IAuthorization; setAccessible(true) then skips access checks on each
				// invoke.
				mLogin = mLoadClass.getMethod("login", Context.class, IAuthorization.class);
				mLogin.setAccessible(true);
			}
			// Unlike every other wrapper, this call passes a Context first, and it uses
			// MzNote.mActivityContext rather than the context given to the constructor.
			mLogin.invoke(mCloudDex, MzNote.mActivityContext, auth);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException().getMessage());
		}
	}
	
	/**
	 * Signs out the given token; the outcome is reported only through listen.
	 */
	public void LoginOff(String auth,IStateListen listen){
		RecordTrack.d("ReflectInvoke LoginOff");
		try{
			if(mLoginOff == null){
				mLoginOff = mLoadClass.getMethod("login_off", String.class,IStateListen.class);
				mLoginOff.setAccessible(true);
			}
			mLoginOff.invoke(mCloudDex, auth,listen);
		}catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException().getMessage());
		}
	}
	
	/**
	 * Creates the remote folder path through the plug-in's mkdir.
	 */
	public void CreadFolder(String auth,String path,IStateListen listen) {
		RecordTrack.d("ReflectInvoke CreadFolder");
		try {
			if(mCreatFolder == null){
				mCreatFolder = mLoadClass.getMethod("mkdir", String.class,String.class,IStateListen.class);
				mCreatFolder.setAccessible(true);
			}
			mCreatFolder.invoke(mCloudDex, auth,path,listen);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException().getMessage());
		}
	}

	/**
	 * Lists the remote folder path through the plug-in's list; the entries arrive through the
	 * callbacks of listen.
	 */
	public void GetDirectory(String auth,String path,IDirectory listen) {
		RecordTrack.d("ReflectInvoke GetDirectory");
		try {
			if(mGetDirectory == null){
				mGetDirectory = mLoadClass.getMethod("list", String.class,String.class,IDirectory.class);
				mGetDirectory.setAccessible(true);
			}
			mGetDirectory.invoke(mCloudDex, auth,path,listen);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			// From this wrapper on, the target exception itself is logged rather than its message,
			// so its class name appears in the log too.
			RecordTrack.d("InvocationTargetException:"+e.getTargetException());
		}
	}

	/**
	 * Sends the local file to remote_path through the plug-in's upload; the results reach listen.
	 */
	public void Upload(String auth,String file,String remote_path,IUploadListen listen) {
		RecordTrack.d("ReflectInvoke Upload:"+file+" "+remote_path);
		try {
			if(mUpload == null){
				mUpload = mLoadClass.getMethod("upload", String.class,String.class,String.class,IUploadListen.class);
				mUpload.setAccessible(true);
			}
			mUpload.invoke(mCloudDex, auth,file,remote_path,listen);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException());
		}
	}

	public void Download(String auth,String from_path,String file,IDownloadListen listen) {
		RecordTrack.d("ReflectInvoke Download");
		try {
			if(mDownload == null){
				mDownload = mLoadClass.getMethod("download", String.class,String.class,String.class,IDownloadListen.class);
				mDownload.setAccessible(true);
			}
			mDownload.invoke(mCloudDex, auth,from_path,file,listen);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException());
		}
	}
	
	/**
	 * Batch form: looking it up with List.class binds it to the plug-in's delete that takes a
	 * List, and it is cached apart from the single-file form.
	 */
	public void Delete(String auth,List<String> file,IStateListen listen){
		RecordTrack.d("ReflectInvoke Delete many");
		try {
			if(mDelete == null){
				mDelete = mLoadClass.getMethod("delete", String.class,List.class,IStateListen.class);
				mDelete.setAccessible(true);
			}
			mDelete.invoke(mCloudDex, auth,file,listen);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException());
		}
	}
	
	/**
	 * Single-file form: the String parameter type selects the other delete overload, which is
	 * cached in mDeleteOne.
	 */
	public void Delete(String auth,String file,IStateListen listen){
		RecordTrack.d("ReflectInvoke Delete one");
		try {
			if(mDeleteOne == null){
				mDeleteOne = mLoadClass.getMethod("delete", String.class,String.class,IStateListen.class);
				mDeleteOne.setAccessible(true);
			}
			mDeleteOne.invoke(mCloudDex, auth,file,listen);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException());
		}
	}
	
	/**
	 * Asks the plug-in to move from_path to to_path on the remote side.
	 */
	public void Move(String auth,String from_path,String to_path,IStateListen listen) {
		RecordTrack.d("ReflectInvoke Move");
		try {
			if(mMove == null){
				mMove = mLoadClass.getMethod("move", String.class, String.class, String.class,IStateListen.class);
				mMove.setAccessible(true);
			}
			mMove.invoke(mCloudDex, auth,from_path,to_path,listen);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException());
		}
	}
	
	/**
	 * Requests the account quota from the plug-in; the answer is delivered to quota.
	 */
	public void Quota(String auth,IQuota quota) {
		RecordTrack.d("ReflectInvoke Quota");
		try {
			if(mQuota == null){
				mQuota = mLoadClass.getMethod("quota", String.class, IQuota.class);
				mQuota.setAccessible(true);
			}
			mQuota.invoke(mCloudDex, auth,quota);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException());
		}
	}
	
	/**
	 * Fetches metadata for one remote path. Like GetDirectory it reports through IDirectory, whose
	 * onList carries the entries; UpdateAll reads the size of the first one.
	 */
	public void Meta(String auth,String path,IDirectory listen) {
		RecordTrack.d("ReflectInvoke Meta");
		try {
			if(mMeta == null){
				mMeta = mLoadClass.getMethod("meta", String.class,String.class,IDirectory.class);
				mMeta.setAccessible(true);
			}
			mMeta.invoke(mCloudDex, auth,path,listen);
		} catch (SecurityException e) {
			RecordTrack.d("SecurityException:"+e.getMessage());
		}catch (NoSuchMethodException e) {
			RecordTrack.d("NoSuchMethodException:"+e.getMessage());
		}catch (IllegalArgumentException e) {
			RecordTrack.d("IllegalArgumentException:"+e.getMessage());
		}catch (IllegalAccessException e) {
			RecordTrack.d("IllegalAccessException:"+e.getMessage());
		}catch (InvocationTargetException e) {
			RecordTrack.d("InvocationTargetException:"+e.getTargetException());
		}
	}	
}
