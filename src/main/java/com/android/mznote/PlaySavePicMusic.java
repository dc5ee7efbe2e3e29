/*
 * Plays the save_img raw sound each time the service is started; binding is not supported, since
 * onBind returns null.
 */
package com.android.mznote;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.android.mznote.tool.RecordTrack;

public class PlaySavePicMusic extends Service {
    MediaPlayer mediaPlayer = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    @Override
	public void onCreate() {
    	RecordTrack.d("PlaySavePicMusic onCreate");
	super.onCreate();
	}
    @Override
    public void onStart(Intent intent, int startId) {
    	RecordTrack.d("PlaySavePicMusic onStart");
    	super.onStart(intent, startId);
	    // Each start creates a new player, and the field keeps only the latest one.
	    mediaPlayer = MediaPlayer.create(PlaySavePicMusic.this, R.raw.save_img);
        if (mediaPlayer == null) {
            return;
        }
        // The player is stopped and prepared again before start; a prepare failure is only logged,
        // and start still runs.
        mediaPlayer.stop();
	    try {
	    	mediaPlayer.prepare();
	    } catch (Exception e) {
	    	RecordTrack.d("play save img error:" + e);
	    }
	    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
	    {
	        @Override
	        public void onCompletion(MediaPlayer mp) 
	        {
	            // The listener releases the player once playback ends; the service itself is not
	            // stopped here.
	            mp.release();
	        }
	    });
	    mediaPlayer.start();
    }
}
