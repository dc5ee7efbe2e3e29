/*
 * Handles connectivity broadcasts. When the active network is present and available, it logs the
 * network type and may start a beat upload, then sends an ordered broadcast to the ad receiver.
 * The upload is gated by DataDeal: SaveBeat runs and the UploadBeat thread starts only when
 * GetBeat returns false. mDataDeal and info are rebuilt on every receive and are not reused
 * between broadcasts.
 */
package com.android.mznote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.android.mznote.data.DataDeal;
import com.android.mznote.ad.protocol.MessageAD;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.upload.UploadBeat;

/**
 * Reacts to connectivity changes. Without an available network it only logs; with one it notifies
 * the ad module with NET_OPEN every time.
 */
public class NetChange extends BroadcastReceiver{
	//网络连接
    private ConnectivityManager connectivityManager=null;
    //获取网络连接信息
    private NetworkInfo info=null;
    private DataDeal mDataDeal=null;
	@Override
	public void onReceive(Context context, Intent intent) {
    	mDataDeal = new DataDeal(context);
        // Broadcasts with any other action are ignored entirely.
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            //获取系统服务
            connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 检查网络连接
            info=connectivityManager.getActiveNetworkInfo();
            if(info != null &&info.isAvailable()){
	            String name = info.getTypeName();
	            RecordTrack.d("network："+name);
            	// SaveBeat is called on the receiver's thread before the upload thread is started.
            	if(!mDataDeal.GetBeat()){
            		mDataDeal.SaveBeat();
	            	//上传
					new Thread(new UploadBeat(context)).start();
            	}
            	
            	//向AD显示模块发送广播
            	SendtoActivity(context,MessageAD.NET_OPEN);

            } else {
            	
            	RecordTrack.d("no network");
            	
            	
            }

        }

	}
    /**
     * Puts MessageID under key AD_ID and sends it with action com.android.mznote.adreceiver as an
     * ordered broadcast, delivered only to receivers holding the advertisement permission.
     */
    public void SendtoActivity(Context context,int MessageID) {
        Intent intent = new Intent("com.android.mznote.adreceiver");
        Bundle bundle = new Bundle();
        bundle.putInt("AD_ID",MessageID);
        intent.putExtras(bundle);
        context.sendOrderedBroadcast(intent, Constants.Advertisement.BROADCAST_PERMISSION);
    }
}
