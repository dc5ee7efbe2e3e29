/*
 * Unbound background service that turns start intents into cloud sync orders. onCreate builds one
 * CloudHandler and starts a DynamicCloudDex thread that shares it. Each onStart reads MESSAGE_ID
 * from the intent extras and does one of three things: forwards a stop-on-error message, asks the
 * handler to check its queue, or stores a new OrderInfo and starts processing with GOTO_NEXT when
 * no run is active. The static flag and lock let any thread pause in syncThread until the flag is
 * cleared.
 */
package com.android.mznote.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.mznote.cloud.data.OrderInfo;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.func.DynamicCloudDex;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.tool.RecordTrack;

public class MzNoteCloud extends Service {
    
    private CloudHandler mCloudHandler = null;
    private Context mContext = null;
    
    private Thread mDynamicCloudThread = null;
    public static volatile boolean mThreadWait = false;
    public static Object mThreadObj = new Object();
    
    @Override
    public void onCreate() {
        super.onCreate();
        RecordTrack.d("MzNoteCloud onCreate");
        mContext = getApplicationContext();
        mCloudHandler = new CloudHandler(this);
        mDynamicCloudThread = new Thread(new DynamicCloudDex(mContext,mCloudHandler));
        mDynamicCloudThread.start();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; work arrives only through start intents.
        return null;
    }
    
    /**
     * Blocks the caller on mThreadObj for as long as mThreadWait is true. The flag is read under
     * the lock that its clearing notifies.
     */
    public static void syncThread()
    {
        try {
            synchronized (mThreadObj) {
                while (mThreadWait) {
                    mThreadObj.wait();
                }
            }
        } catch (InterruptedException e) {
            RecordTrack.d("MzNoteCloud.mThreadObj.wait="+e);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        RecordTrack.d("MzNoteCloud onStart");
        Bundle bundle = null;
        
        // A null intent, or one without extras, does nothing.
        if(intent != null) {
            bundle = intent.getExtras();
        }
        if(bundle != null) {
            // A missing MESSAGE_ID key reads as 0 from Bundle.getInt.
            int messageid = bundle.getInt(OrderInfo.MESSAGE_ID);
            // STOP_SELF_WITH_ERROR goes straight to the handler without being queued.
            if(messageid == MessageStruct.STOP_SELF_WITH_ERROR) {
                mCloudHandler.sendEmptyMessage(messageid);
            }else if(messageid == MessageStruct.CHECK_QUEUE){
                //判断是否启动同步，如果启动同步，则发送同步开始消息
                if(mCloudHandler.checkQueue()) {
                    mCloudHandler.SendtoActivity(new OrderInfoCB(MessageStruct.QUEUE_RUN));
                }
            }else{
                // Every other id reports QUEUE_RUN and queues the order. GOTO_NEXT is sent only when
                // no run is active, so queued orders share one run.
                mCloudHandler.SendtoActivity(new OrderInfoCB(MessageStruct.QUEUE_RUN));
                // NOTE_NAME may be absent; OrderInfo then builds no file info.
                OrderInfo orderInfo = new OrderInfo(messageid, bundle.getString(OrderInfo.NOTE_NAME));
                mCloudHandler.InsertDB(orderInfo);
                if(!mCloudHandler.IsRun()) {
                    mCloudHandler.setRunFlag();
                    mCloudHandler.sendEmptyMessage(MessageStruct.GOTO_NEXT);
                    
                }
            }
        }
    }
}
