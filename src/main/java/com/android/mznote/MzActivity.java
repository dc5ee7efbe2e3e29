/*
 * Base activity that gathers one usage record per screen visit and starts its upload. Each onStart
 * stamps a start time. When the static mIsUpload flag is set, it runs UploadUserHabit on a new
 * thread after one second, then clears the flag for every screen. Each onStop stamps the stop
 * time, hands the record to CollectInfo and starts a fresh one. CollectEnd sets the flag again; it
 * is called at once, 50 ms later for IDs that are not excluded, or from the Home key. Subclasses
 * set their ID after super.onStart so it lands on the current record.
 */
package com.android.mznote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.android.mz.notepad.common.utils.TimeUtil;
import com.android.mznote.upload.CollectInfo;
import com.android.mznote.upload.NoteHabitPara;
import com.android.mznote.upload.UploadUserHabit;

import java.util.ArrayList;
import java.util.Date;

public class MzActivity extends Activity {

    private static final int STOP_TO_DESTROY_TIME = 50;
    private static final int UPLOAD_DELAY = 1000;

    /**
     * Static, so every screen shares it: true means the next onStart starts an upload.
     */
    private static boolean mIsUpload = true;

    private UploadUserHabit mUploadInfo = null;
    private NoteHabitPara mNoteHabitPara = new NoteHabitPara();

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mIsUpload == true) {
            mUploadInfo = new UploadUserHabit(this.getApplicationContext());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The upload runs off the main thread; the handler only delays its start.
                    Thread hThread = new Thread(mUploadInfo);
                    hThread.start();

                }
            }, UPLOAD_DELAY);
        }
        // Cleared on every start, so moving between screens does not upload again until CollectEnd
        // or the Home key sets it.
        mIsUpload = false;
        mNoteHabitPara.mStartTime = TimeUtil.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss");// 获取系统时间
    }

    @Override
    protected void onStop() {
        super.onStop();
        mNoteHabitPara.mStopTime = TimeUtil.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss");// 获取系统时间
        // Records whose ID is one of the two listed values skip the delayed CollectEnd. mID must
        // be non-null here, since equalsIgnoreCase is called on it.
        if (!mNoteHabitPara.mID.equalsIgnoreCase("0") && !mNoteHabitPara.mID.equalsIgnoreCase("AD63")) {
            mHandler.postDelayed(mRunnableCollectEnd, STOP_TO_DESTROY_TIME);
        }
        // CollectSave replaces mNoteHabitPara, so the times and IME lists gathered so far belong
        // only to the saved record.
        CollectSave();
        if (mIsUpload == true) {
            CollectEnd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a CollectEnd still pending from onStop if destruction comes within the 50 ms.
        mHandler.removeCallbacks(mRunnableCollectEnd);

    }

    // back to Android home key event
    public void GoHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            mIsUpload = true;
            GoHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void SetID(String id) {
        this.mNoteHabitPara.mID = id;
    }

    /**
     * Each IME setter creates its list on first use and then appends, so repeated calls keep every
     * entry, duplicates included.
     */
    public void SetSystemIME(String time) {
        if (this.mNoteHabitPara.mSystemIME == null) {
            this.mNoteHabitPara.mSystemIME = new ArrayList<String>();
        }
        this.mNoteHabitPara.mSystemIME.add(time);
    }

    public void SetHandIME(String time) {
        if (this.mNoteHabitPara.mHandIME == null) {
            this.mNoteHabitPara.mHandIME = new ArrayList<String>();
        }
        this.mNoteHabitPara.mHandIME.add(time);
    }

    public void SetSpeedIME(String time) {
        if (this.mNoteHabitPara.mSpeedIME == null) {
            this.mNoteHabitPara.mSpeedIME = new ArrayList<String>();
        }
        this.mNoteHabitPara.mSpeedIME.add(time);
    }

    public void CollectSave() {
        CollectInfo hCollectInfo = CollectInfo.GetInstance(this);
        hCollectInfo.AddInfo(mNoteHabitPara);
        mNoteHabitPara = new NoteHabitPara();
    }

    public void CollectEnd() {
        mIsUpload = true;
        CollectInfo hCollectInfo = CollectInfo.GetInstance(this);
        hCollectInfo.End();
    }

    private Runnable mRunnableCollectEnd = new Runnable() {
        @Override
        public void run() {
            CollectEnd();
        }
    };
}
