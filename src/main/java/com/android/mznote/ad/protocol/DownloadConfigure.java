/*
 * Worker that fetches the ad configure file with a GET request, stores the response text in the
 * order's mContent and hands the order back to AdHandler.
 */
package com.android.mznote.ad.protocol;

import android.content.Context;

import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.tool.LogicHttp;

public class DownloadConfigure implements Runnable{
	private LogicHttp mLogicHttp = null;
	private Context mContext = null;
	private AdHandler mAdHandler = null;
	private OrderAd mOrderAd = null;
	
	public DownloadConfigure(Context context, AdHandler adHandler, OrderAd order){
		mContext = context;
		mAdHandler = adHandler;
	    mLogicHttp = new LogicHttp(mContext);
	    mOrderAd = order;
	}

	@Override
	public void run(){
		mLogicHttp.SetPara("GET");
        String strRet = mLogicHttp.Send("http://note.example/mznote/Advertisement/configure.jason", null);
        // On a failed request mContent keeps its old value, but MODIFY_DB is still sent so the
        // queue advances.
        if(strRet != null)
           mOrderAd.mContent = strRet;
        mAdHandler.sendMessage(mAdHandler.obtainMessage(MessageAD.MODIFY_DB, mOrderAd));
	}

}
