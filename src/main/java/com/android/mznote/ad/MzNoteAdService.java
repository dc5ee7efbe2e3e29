/*
 * Takes ad work orders sent through startService extras, wraps each in an OrderAd and queues it in
 * the AdHandler created in onCreate. Where an order lands in the queue depends on its message
 * type. If the handler is not already running, it is marked running and sent GOTO_NEXT so it
 * starts working through the queue. Binding is not offered.
 */
package com.android.mznote.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.ad.protocol.AdHandler;
import com.android.mznote.ad.protocol.MessageAD;
import com.android.mznote.tool.RecordTrack;

public class MzNoteAdService extends Service {

	private AdHandler mAdHandler = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RecordTrack.d("MzNoteAd onCreate");
		mAdHandler = new AdHandler(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		RecordTrack.d("MzNoteAdService onStart");
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null) {
			int messageID = bundle.getInt("AD_ID");
			// A stop request with an empty queue stops the service at once; otherwise it is
			// inserted at position 1 rather than appended.
			if (messageID == MessageAD.STOP_SELF_WITH_ERROR) {
				if (mAdHandler.DBLength() == 0) {
					stopSelf();
				} else {
					OrderAd orderAd = new OrderAd(MessageAD.STOP_SELF_WITH_ERROR, null);
					mAdHandler.InsertDB(1, orderAd);
				}
			} else {
				OrderAd orderAd = new OrderAd(messageID,
						bundle.getString("AD_URL"));
				if (bundle.getSerializable("Page63Pic") != null) {
					orderAd.mPages63Pic = (OrderAd.Pages63Pic) bundle
							.getSerializable("Page63Pic");
				}

				// A picture order goes to position 1 only when the queue holds more than one
				// entry, so with 0 or 1 entries it is appended. A configure order goes to position
				// 1 whenever the queue is non-empty, after removing any STOP_SELF_WITH_ERROR order
				// sitting at that position.
				if (messageID == MessageAD.DOWNLOAD_PIC
						&& mAdHandler.DBLength() > 1) {
					mAdHandler.InsertDB(1, orderAd);
				} else if (messageID == MessageAD.DOWNLOAD_CONFIGURE
						&& mAdHandler.DBLength() != 0) {
					if (mAdHandler.DBLength() >= 2) {
						OrderAd order = mAdHandler.getOne(1);
						if (order.mMessageID == MessageAD.STOP_SELF_WITH_ERROR) {
							mAdHandler.deleteOne(1);
						}
					}
					mAdHandler.InsertDB(1, orderAd);
				} else {
					mAdHandler.InsertDB(orderAd);
				}

				// mIsRun keeps a second GOTO_NEXT from being sent while the handler is already
				// busy.
				if (!mAdHandler.mIsRun) {
					mAdHandler.mIsRun = true;
					mAdHandler.sendEmptyMessage(MessageAD.GOTO_NEXT);
				}
			}
		}
	}
}
