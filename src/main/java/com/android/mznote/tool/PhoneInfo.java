package com.android.mznote.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Static device and app info getters. Cached values live in static fields shared by every caller.
 */
public class PhoneInfo
{   
    public static String mCid = null;
    
    public static final String WIFI = "wifi";
    
    public static int phoneSignal = 0;
    
    /**
     * get the first part of the build display id
     * @return text before the first "_" of the build display id
     */
    public static String GetPid()
    {
        String str = android.os.Build.DISPLAY;
        // Blanks are removed before splitting, so "AB C_1.0" gives "ABC". With no "_", the whole
        // trimmed string is returned.
        String pid = str.replace(" ", "").trim(); // remove blank 
        String Pid_SUB[];
        Pid_SUB = pid.split("_");
        if("".equalsIgnoreCase(Pid_SUB[0]) && Pid_SUB[0].equals(null))
        {
            Pid_SUB[0]="";
        }
        return Pid_SUB[0];
    }

    /**
     * Get cid, cached after the first call
     * @param context
     * @return cid, or "" if not available
     */
    public static String GetCid(Context context)
    {
        // The cid is cached after the first call, and "" is cached too, so a missing cid is never
        // looked up again.
        if(mCid == null)
        {
            mCid = UtilityFunc.fillProperty(context)[0];
            
            if(mCid == null || "".equals(mCid))
            {
            	mCid = "";
            }
        }
        
        return mCid;
    }

    /**
     * Get Android Version 
     * @return Version number
     */
    public static String GetAndroidVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * get system version
     * @return String of version number
     */
    public static String GetVerno()
    {
        String str = android.os.Build.DISPLAY;
        String verno = str.replace(" ", "").trim(); // remove blank 
        
        return verno;
    }
    
    /**
     * Get APK version code  
     * @param context
     * @return Version code, or null if not found 
     */
    public static String GetAppVersionCode(Context context)
    {    
        String versionCode = null;
        
        try
        {
            // Stays null if the package is not found, because the exception is swallowed.
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e){}
       
        return versionCode;
    }

    /**
     * Get APK version name  
     * @param context
     * @return Version name, or null if not found 
     */
    public static String GetAppVersionName(Context context)
    {    
        String currentVersion = null; 
        
        try
        {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;
        }
        catch (PackageManager.NameNotFoundException e){}
       
        return currentVersion;
    }

    /**
     * Get terminal system model number
     * @return terminal system model string
     */
    public static String GetModel()
    {    
    	String model = android.os.Build.MODEL;
    	
        return model;
    }

    /**
     * 
     * Function: GetAppName
     * @param: context
     * @return: String, app name (last part of the package name)
     */
    public static String GetAppName(Context context)
    {
        String packageName=context.getPackageName();
        // "com.android.mznote" gives "mznote". With no dot, lastIndexOf is -1 and the whole name
        // is returned.
        int nLen=packageName.lastIndexOf(".");
        String appName=packageName.substring(nLen+1);
        return appName;
    }
    
    public static String GetImsi(Context context)
	{
	    String iMSI="";
	    TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    // getSubscriberId can return null, for example with no SIM. Null is turned into "".
	    iMSI = telephonyManager.getSubscriberId();//getting IMSI
	    
	    if(iMSI==null)
	    {
	        iMSI="";
	    }
	    
	    return iMSI;
	}
	
    public static String GetImei(Context context)
	{
		String imei="";
		TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		imei=telephonyManager.getDeviceId();// getting IMEI
		
		if(imei==null)
		{
		    imei="";
		}
		
		return imei;		
	}

    public static String GetSmsc(Context context)
	{
        String smsc = SimInfo.getPhoneSmsc(context, SimInfo.SMS_TYPE);
        
        return smsc;
        
	}
    
    /**
     * Writes the shared static phoneSignal. It only updates after being registered through
     * TelephonyManager.listen for signal strengths.
     */
    public static class SignalListener extends PhoneStateListener
    {
        public void onSignalStrengthsChanged(SignalStrength signalStrength) 
        {
            super.onSignalStrengthsChanged(signalStrength);
            
            //It's got to get system signal must use strength number into dbm number 
            //(-113 + 2 * asu)
            // 99 means the strength is not known, so the last value stays.
            if (signalStrength.getGsmSignalStrength() != 99) {
                phoneSignal = signalStrength.getGsmSignalStrength() * 2 - 113;
            }
        }
    };
    
    /**
     * get the current network type.
     * @param context
     * @return Network type
     */
    public static String GetNetType(Context context)
    {
        // Returns the extra info (APN) for mobile, "wifi" for Wi-Fi, and null for other types or
        // when there is no active network.
        String netType=null;
        
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        
        if(networkInfo!=null)
        {
            int type = networkInfo.getType();
                
            if(type == ConnectivityManager.TYPE_MOBILE)
            {
                netType = networkInfo.getExtraInfo();
            }
            else if(type == ConnectivityManager.TYPE_WIFI)
            {
                netType=WIFI;
            }
        }
        
        return netType;
    }
}
