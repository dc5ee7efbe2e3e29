/*
 * Static helpers for Android device and package queries: rendering HTML with images taken from
 * drawable resources, checking network, SIM, storage, installed packages, ringer mode and running
 * services, reading a raw properties resource, summing folder sizes and disabling a component. The
 * methods share no state; each one takes a Context or a File and asks a system service or the file
 * system directly. Several use reflection, so a field or method that a platform lacks ends in a
 * caught exception and a default result rather than a crash.
 */
package com.android.mznote.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.android.mznote.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

public class UtilityFunc {
	/**
	 * Each img tag's src is treated as a field name on R.drawable, resolved through getResourceId,
	 * and the bounds set on the drawable are the size the image takes in the returned text; no tag
	 * handler is passed.
	 */
	public static CharSequence HtmlToCharSeq(final Context context, String sourceString) {
		CharSequence fromHtml = Html.fromHtml(sourceString, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable logo = context.getResources().getDrawable(getResourceId(source));
				// 获取图片的宽，高
				if (source.equals("image3")) {
					logo.setBounds(0, 0, logo.getIntrinsicWidth() / 2,
							logo.getIntrinsicHeight() / 2);
				} else {
					logo.setBounds(0, 0, logo.getIntrinsicWidth(),
							logo.getIntrinsicHeight());
				}
				return logo;
			}
		}, null);
		return fromHtml;
	}

	/**
	 * 根据一个字符串*的资源图片名称,返回此资源对应的id
	 * @param str
	 * @return
	 */
	public static int getResourceId(String str) {
		// Reads the public static field of that name on the generated R.drawable class and parses
		// its string form back to an int; any failure, such as no such field or a null name, falls
		// through to 0.
		try {
			Class<?> cls = R.drawable.class;
			String s = cls.getField(str).get(null).toString();
			return Integer.parseInt(s);
		} catch (Exception ex) {
		}
		return 0;
	}

	/**
	 * 判断网络连接是否正常。
	 * @param context
	 * @return
	 */
	static public boolean IsHaveInternet(final Context context) {
		// True only when an active network exists and reports itself connected; any exception
		// along the way gives false.
		try {
			ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manger.getActiveNetworkInfo();
			return (info != null && info.isConnected());
		} catch (Exception e) {
		}
		return false;
	}
	
	public static void ClearMenuKey(Activity activity) {
		try {
			// The flag value is read by reflection so the code still loads where the field is
			// absent; in that case the exception is only logged and the window flags stay as they
			// were.
			Class<?> cls = Class.forName("android.view.WindowManager$LayoutParams");
			Field field = cls.getField("FLAG_NEEDS_MENU_KEY");
			int flagNeedsMenuKey = (Integer) field.get(cls);
			activity.getWindow().clearFlags(flagNeedsMenuKey);
		} catch (Exception e) {
			RecordTrack.d("oncreat exception:" + e);
		}
	}
	
	/**
	 * Reports whether at least one SIM is ready and has a network operator. The default SIM is
	 * checked first and returns true at once. Otherwise a second SIM is probed through reflected
	 * Gemini methods, and if that reflection throws, a getDefault(int) accessor is tried instead.
	 * Each failure is logged and leaves the result false.
	 */
	public static boolean CheckSimReady(Context context) {
		boolean  bready = false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String operator = telephonyManager.getNetworkOperator();
			String operatorName = telephonyManager.getNetworkOperatorName();
			// The default SIM is rejected only when both operator code and name are empty; one of
			// them is enough here, whereas the second-SIM checks below need both.
			if(((null == operator) || "".equalsIgnoreCase(operator))
			&&((null == operatorName) || "".equalsIgnoreCase(operatorName))) {
				bready = false;
			} else {
				return true;
			}
		} else {
			bready =false;
		}	
		
		// Set only when the reflection path below throws, and that is what selects the getDefault
		// fallback afterwards.
		boolean isJbSprd = false;
		try {			
			Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
			// The second slot index comes from the GEMINI_SIM_2 constant rather than a literal; a
			// missing class, field or method throws into the catch.
			Field sim2Field = phoneClass.getField("GEMINI_SIM_2");
			int sim2 = sim2Field.getInt(phoneClass);
			Method getSim2Gemini = telephonyManager.getClass().getMethod("getSimStateGemini", new Class[] { Integer.TYPE });
			Object box = getSim2Gemini.invoke(telephonyManager,new Object[] { sim2 });
			String status = box.toString();
			// The reflected state comes back boxed, so it is turned into an int through its string
			// form before the comparison with SIM_STATE_READY.
			int sim2State = Integer.parseInt(status);
			if (TelephonyManager.SIM_STATE_READY == sim2State) {	
				Method getSim2GeminiNetOper = telephonyManager.getClass().getMethod("getNetworkOperatorGemini", new Class[] { Integer.TYPE });
				Object box2 = getSim2GeminiNetOper.invoke(telephonyManager,new Object[] { sim2 });
				String operator = box2.toString();	
				Method getSim2OperNameGemini = telephonyManager.getClass().getMethod("getNetworkOperatorNameGemini", new Class[] { Integer.TYPE });
				Object box3 = getSim2OperNameGemini.invoke(telephonyManager,new Object[] { sim2 });
				String operatorName = box3.toString();
			    if (((null != operator)&& !"".equalsIgnoreCase(operator))
			    && ((null != operatorName)&& !"".equalsIgnoreCase(operatorName))){
					bready = true;
			    }
			}
		} catch (Exception e) {
			isJbSprd = true;
			RecordTrack.d("MTK CheckSimReady sim2 catch:" + e);
		}			 		
		
		if (isJbSprd) {
			try {
				// The fallback uses slot index 1 and casts whatever getDefault returns to
				// TelephonyManager; a ClassCastException also lands in the catch.
				int sim2 = 1;
				Method getDefault = telephonyManager.getClass().getMethod("getDefault", new Class[] { Integer.TYPE });
				Object simServ = getDefault.invoke(telephonyManager, new Object[] { sim2 });
				TelephonyManager sim2Manager = (TelephonyManager) simServ;
				if (sim2Manager.getSimState() == TelephonyManager.SIM_STATE_READY) {	
					String operator = sim2Manager.getNetworkOperator();
					String operatorName = sim2Manager.getNetworkOperatorName();
					if(((null != operator)&& !"".equalsIgnoreCase(operator))
					&& ((null != operatorName)&& !"".equalsIgnoreCase(operatorName))){
						bready = true;
					} 
				} 
			} catch (Exception e2) {
				RecordTrack.d("SPRD CheckSimReady sim2 catch:" + e2);
			}		
		}
		return bready;
	}
	
	/**
	 * 获取SD卡可用空间
	 *
	 * @return
	 */
	public static long getAvailaleTcardSize() {
		// Free bytes on external storage, as available blocks times block size; 1,000 blocks of
		// 4,096 bytes gives 4,096,000. Both values are held as long, so the product does not
		// overflow int on large cards.
		File file = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(file.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (availableBlocks * blockSize);
	}

	public static long getAvailMemory() {
		// 获取android当前可用内存大小
		File root = Environment.getDataDirectory();
		StatFs statFs = new StatFs(root.getPath());
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		return (availableBlocks * blockSize);
	}
	
	/**
	 * 判断apk是否安装
	 * @param context
	 * @param apkPackagename
	 * @return
	 */
	public static boolean isInstall(final Context context, final String apkPackagename) {
		
		// A null or empty package name is answered with false before the package manager is asked.
		if(apkPackagename == null || "".equals(apkPackagename)){
			return false;
		}
		try {
			// GET_UNINSTALLED_PACKAGES lets the lookup also find packages uninstalled with their
			// data kept. An unknown package gives false, a package on external storage counts only
			// while that storage is mounted, and anything else gives true.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(apkPackagename, PackageManager.GET_UNINSTALLED_PACKAGES );			
			
			if((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
				//如果app在sd卡，sd卡挂载好才认为安装了。
				return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		
		return true;
	}
	
	public static boolean isApkInSdcard(final Context context, String apkPackagename) {
		boolean ret = false;
		try {
			// True only when the package is found and flagged as living on external storage; an
			// unknown package gives false.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(apkPackagename, PackageManager.GET_UNINSTALLED_PACKAGES );			
			if((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
				ret = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	public static String getPackageName(final Context context, String apkFilePath) {
		String applicationLabel = null;
		
		PackageManager pm = context.getPackageManager();  
	   
		// Parses the APK file on disk without installing it and returns its package name, or null
		// when the archive can't be parsed.
		PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath,
		   PackageManager.GET_ACTIVITIES);

		if (packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			applicationLabel = appInfo.packageName;
		}
		return applicationLabel;
	}
	
	public static boolean isSilentMode(Context context) {
		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Any mode other than RINGER_MODE_NORMAL, so vibrate as well as silent, returns true.
		return	(mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
	}
	
	/**
	 * 检测服务是否正在运行
	 * @param serviceName 服务名
	 * @return
	 */
	public static boolean IsServiceRun(final Context context,final String serviceName) {
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are inspected, so a service beyond that list is reported as
		// not running; the match is on class name, ignoring case.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
		for (int i = 0; i < runningService.size(); i++) {
			ActivityManager.RunningServiceInfo rsInfo = runningService.get(i);
			if (serviceName.equalsIgnoreCase(rsInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	public static String[] fillProperty(final Context context) {
		Properties properties = new Properties();
		// Values are returned in the same order as these keys, here a single cid entry; a key
		// missing from the resource leaves null at its index, while a failure to load the resource
		// returns null for the whole array.
		String[] key = {"cid",};
		String[] content = new String[key.length];
		try {
			properties.load(context.getResources().openRawResource(R.raw.vchannelid));
			for (int i = 0; i < key.length; i++) {
				try {
					content[i] = properties.getProperty(key[i]);		
					RecordTrack.d("fillProperty:" + key[i] + "=" + content[i]);
				} catch (Exception e) {
					RecordTrack.d("fillProperty catch:" + e);	
					content = null;
					break;
				}				
			}				
		} catch (Exception e) {
			RecordTrack.d("fillProperty catch:" + e);		
			content = null;
		}
		return content;
	}
	public static long GetFolderLength(File folder)  {  
		  
	     long size = 0;  
	  
	     // listFiles gives null for a plain file or an unreadable folder, which then counts as 0.
	     File[] flist = folder.listFiles();  
	     if (flist == null) {
	         return size;
	     }
	  
	     for (int i = 0; i < flist.length; i++) {  
	  
	                 // Subfolders are summed recursively and add nothing themselves, so a folder
	                 // holding a 10-byte file and a subfolder with a 5-byte file gives 15.
	                 if (flist[i].isDirectory()) {  
	                     size = size + GetFolderLength(flist[i]);  
	                 } else {  
	                 size = size + flist[i].length();  
	             }  
	           }  
	         return size;  
	     }  
	/**
	 * 禁用广播
	 * @param context
	 * @param cls
	 */
	public static void disableReceiver(Context context, Class<?> cls) {
		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, cls);
		// DONT_KILL_APP keeps the running app alive while the component's state changes, and the
		// disabled state stays in effect until the setting is changed again.
		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
