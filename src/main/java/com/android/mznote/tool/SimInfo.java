/*
 * Finds the SMS service center address on dual-SIM builds by reaching hidden telephony classes
 * through reflection. getPhoneSmsc drives the lookup: getMtkWhichSim, using the SIM id from
 * getMtkSimId, picks a slot. getMtkSmsc reads a known slot, the value 2 tries slot 0 and then slot
 * 1, and -1 switches to getSprdSmsc. Each method catches its own exceptions, logs them via
 * RecordTrack and falls back to a default such as 0, -1 or the empty string.
 */
package com.android.mznote.tool;

import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

public class SimInfo
{
    /**
     * Selects the SMS SIM setting in getMtkSimId; NET_TYPE selects the data connection setting
     * instead.
     */
    public static final int SMS_TYPE=0;
    
    public static final int NET_TYPE=1;
    
    /**
     * Returns the mSlot of the inserted SIM whose mSimId equals the configured id. It gives 2 when
     * the list is empty or nothing matches, and -1 when any reflective step throws.
     */
    public static int getMtkWhichSim(int type,Context context)
    {
         //2 means the slot can't be told, so smsc must be read from both slots
         int whichSim=2;
            
         // getMtkSimId never throws; on its own failure it yields 0, which is then compared like
         // any other id.
         long simid=getMtkSimId(type,context);
        
         try
         {
             Class<?> clSimInfo=Class.forName("android.provider.Telephony$SIMInfo");
            
             Method metGetSimList =clSimInfo.getMethod("getInsertedSIMList",Context.class);
            
             List simList = (List)metGetSimList.invoke(clSimInfo,context);
            
             if(simList!=null&&simList.size()!=0)
             {
            
                 for(int i=0;i<simList.size();i++)
                 {
                     // Both fields are read by reflection on each element's runtime class, so
                     // elements need public mSimId and mSlot fields, or the whole lookup ends in
                     // -1.
                     long simid1=simList.get(i).getClass().getField("mSimId").getLong(simList.get(i));
                    
                     if(simid==simid1)
                     {
                         whichSim=simList.get(i).getClass().getField("mSlot").getInt(simList.get(i));
                                    
                         break;
                     }
                 }
             }
         }
        catch(Exception e)
        {
            whichSim=-1;
            
            RecordTrack.d("getWhichSim catch:"+e);
        }
    
        return whichSim;
    }
    
    /**
     * Reads the SIM id stored in Settings.System under a key named by a hidden constant,
     * defaulting to DEFAULT_SIM_NOT_SET when unset; an unknown type or a reflection failure leaves
     * 0.
     */
    public static long getMtkSimId(int type,Context context)
    {
        long simId=0;
        
        switch(type)
        {
            case SMS_TYPE:
            {
                try
                {
                    simId=Settings.System.getLong(context.getContentResolver(), 
                            (String)Settings.System.class.getField("SMS_SIM_SETTING").get(Settings.System.class), 
                            Settings.System.class.getField("DEFAULT_SIM_NOT_SET").getLong(Settings.System.class));
                }
                catch(Exception e)
                {
                    RecordTrack.d("getSimId catch:"+e);
                }
            }
            break;
            
            case NET_TYPE:
            {
                try
                {
                    simId=Settings.System.getLong(context.getContentResolver(), 
                            (String)Settings.System.class.getField("GPRS_CONNECTION_SIM_SETTING").get(Settings.System.class), 
                            Settings.System.class.getField("DEFAULT_SIM_NOT_SET").getLong(Settings.System.class));
                }
                catch(Exception e)
                {
                    RecordTrack.d("getSimId catch:"+e);
                }
            }
            break;
            
            default:
            break;
        }
        
        return simId;
    }
    
    
    public static String getMtkSmsc(Context context,int mSlot)
    {
        String strSmsc=null;
        
        try
        {
            // getDefault() gives the instance whose getScAddress(slot) returns the address. An
            // exception gives "", but a null result stays null, which is why getPhoneSmsc checks
            // both.
            Class<?> clTelephony=Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            
            Method metDefault=clTelephony.getMethod("getDefault");
            
            Object scAddress=metDefault.invoke(clTelephony);
            
            Method getScAddress = scAddress.getClass().getMethod("getScAddress",int.class);
           
            Object smsc=getScAddress.invoke(scAddress, mSlot);
            
            strSmsc=(String)smsc;
            
        }
       catch(Exception e)
       {
           strSmsc="";
           
           RecordTrack.d("getsmsc catch:"+e);
       }
       
        return strSmsc;
    }
    
    public static String getSprdSmsc(Context context)
    {
        String smsc="";
        
        TelephonyManager defaultTelephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        
        try
        {
            // Slot 0 is used unless getPhoneCount reports more than one phone; in that case
            // getDefaultSim is asked for the SIM chosen for the mode in MODE_MMS.
            int nSimID = 0;
            
            Method metGetPhoneCount=defaultTelephonyManager.getClass().getMethod("getPhoneCount");
            
            String phoneCount=metGetPhoneCount.invoke(defaultTelephonyManager).toString();
            
            if (Integer.parseInt(phoneCount) > 1)
            {
                int modSms = defaultTelephonyManager.getClass().getField("MODE_MMS").getInt(defaultTelephonyManager.getClass());
                
                Method metGetDefaultSim = defaultTelephonyManager.getClass().getMethod("getDefaultSim",Context.class, int.class);
                
                Object objSmsID = metGetDefaultSim.invoke(defaultTelephonyManager, context,modSms);
                
                nSimID = Integer.parseInt(objSmsID.toString());
            }

            // The per-SIM service name from PhoneFactory is looked up in ServiceManager, and the
            // binder is wrapped by ITelephony.Stub.asInterface, whose getSmsc gives the address.
            // Any failure, including a null result, leaves "".
            Class<?> phoneFactory = Class.forName("com.android.internal.telephony.PhoneFactory");
            
            Method metGetServiceName = phoneFactory.getMethod("getServiceName",String.class, int.class);
            
            String serviceName = metGetServiceName.invoke(phoneFactory,"phone", nSimID).toString();
            
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            
            Method metGetService = serviceManager.getMethod("getService",String.class);
            
            Object objService = metGetService.invoke( serviceManager,serviceName);
            
            Class<?> iTelephonyStub = Class.forName( "com.android.internal.telephony.ITelephony$Stub");
            
            Method metTelInterface = iTelephonyStub.getMethod("asInterface",IBinder.class);
            
            Object objTelephony = metTelInterface.invoke(iTelephonyStub,objService);
            
            Method metGetSmsc = objTelephony.getClass().getMethod("getSmsc");
            
            smsc = metGetSmsc.invoke(objTelephony).toString();
        }
        catch (Exception e)
        {
            RecordTrack.d("getSprdSmsc catch:" + e);
        }
        
        return smsc; 
    }
    
    public static String getPhoneSmsc(Context context,int type)
    {
        String smsc="";
        
        int whichSim=getMtkWhichSim(type,context);
        
        if (whichSim!=-1)
        {
            // A known slot is read directly; with 2, slot 1 is tried only if slot 0 gives null or
            // "".
            if(whichSim!=2)
            {
                smsc=getMtkSmsc(context,whichSim);
            }
            else
            {
                smsc=getMtkSmsc(context,0);
                
                if(smsc==null||"".equals(smsc))
                {
                    smsc=getMtkSmsc(context,1);
                }
            }
        }
        else
        {
            RecordTrack.d("SPRD get smsc");
            
            smsc=getSprdSmsc(context);
        }
        
        return smsc;
    }
}
