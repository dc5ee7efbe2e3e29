/*
 * Runs the ad download queue on the handler's thread. GOTO_NEXT takes an order from OrdersAdDB and
 * re-posts it under its own mMessageID. Each DOWNLOAD case starts a worker thread that posts
 * MODIFY_DB when done; MODIFY_DB removes an order, broadcasts the result and falls into GOTO_NEXT,
 * so orders are handled one at a time until the store is empty. STOP_SELF_WITH_ERROR ends the
 * chain and stops the service.
 */
package com.android.mznote.ad.protocol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.ad.data.OrdersAdDB;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.view.ViewWidget;

public class AdHandler extends Handler{
	public OrdersAdDB mDB = null;
	public Service mService = null;
	public Context mContext = null;
	/**
	 * Cleared when the queue empties or when the service stops on error.
	 */
	public boolean mIsRun = false;
	
	public AdHandler(Service service){
		mDB = new OrdersAdDB();
		mService = service;
		mContext = mService.getApplicationContext();
	}
	
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		
		switch(msg.what){
		   case MessageAD.DOWNLOAD_CONFIGURE: 
			    RecordTrack.d("SERVICE DOWNLOAD_CONFIGURE");
			    new Thread(new DownloadConfigure(mContext, this, (OrderAd)msg.obj)).start(); 
		        break;
		   case MessageAD.DOWNLOAD_DAY_EDIT:
			    RecordTrack.d("SERVICE DOWNLOAD_DAY_EDIT");
			    new Thread(new DownloadEdit(mContext, this, (OrderAd)msg.obj)).start(); 
			    break;
		   // There is no break here, so icons fall through and are downloaded by the same
		   // DownloadFile path as pictures, logging both tags.
		   case MessageAD.DOWNLOAD_ICON:
			    RecordTrack.d("SERVICE DOWNLOAD_ICON");
		   case MessageAD.DOWNLOAD_PIC:
			    RecordTrack.d("SERVICE DOWNLOAD_PIC");
			    new Thread(new DownloadFile(mContext, this, (OrderAd)msg.obj)).start(); 
		        break;
		   case MessageAD.MODIFY_DB:
			    RecordTrack.d("AD MODIFY_DB");
			    if(mDB != null)
			 	   mDB.deleteOne();
				// Workers send MODIFY_DB with no object when an order is skipped, so nothing is
				// broadcast but the queue still advances.
				if(msg.obj != null){
					OrderAd tmpOrder = (OrderAd)msg.obj;
				    SendtoActivity(tmpOrder);
				}
		   // Reached both directly and by fall-through from MODIFY_DB.
		   case MessageAD.GOTO_NEXT:
			    RecordTrack.d("AD GOTO_NEXT");
			    if(mDB != null && (mDB.getCount() > 0)){
			 	   OrderAd tempOne = mDB.getOne();
				   sendMessage(obtainMessage(tempOne.mMessageID, tempOne));
			    }else{
			 	   mIsRun = false;   //All Service Complected
			    }
			    break;
		   case MessageAD.STOP_SELF_WITH_ERROR:
			    RecordTrack.d("STOP_SELF_WITH_ERROR");
			    if(msg.obj != null && msg.obj instanceof String)
			    	ViewWidget.toast(mContext, (String)msg.obj);
			    // After the store is dropped, DBLength reports 0.
			    mDB = null;
			    mService.stopSelf();
			    mIsRun = false;
			    break;
		   default:
				break;
		}
	}
	
	public void InsertDB(OrderAd order){
		mDB.add(order);
	}
	public void InsertDB(int postion, OrderAd order){
		mDB.add(postion, order);
	}
	public OrderAd GetDBOne(){
		return mDB.getOne();
	}	
	public OrderAd getOne(int position){
		return mDB.getOne(position);
	}
	public void deleteOne(int position){
		mDB.deleteOne(position);
	}
	public int DBLength(){
		return (mDB == null) ? 0:mDB.getCount();
	}
	
	/**
	 * Sent as an ordered broadcast so that only receivers holding the ad permission get it; extras
	 * whose values are null are left out.
	 */
	public void SendtoActivity(OrderAd order){
		Intent intent = new Intent("com.android.mznote.adreceiver");
		Bundle bundle = new Bundle();
		bundle.putInt("AD_ID", order.mMessageID);
		if(order.mContent != null)
		    bundle.putString("AD_CONTENT", order.mContent);
		if(order.mPages63Pic != null)
		    bundle.putSerializable("Page63Pic", order.mPages63Pic);
		intent.putExtras(bundle);
		mContext.sendOrderedBroadcast(intent, Constants.Advertisement.BROADCAST_PERMISSION);
	}

}
