/*
 * Saves the current note as an image to storage while playing a save animation and switching the
 * save button's label. StartSave checks the card, free space, a save already running and an empty
 * note, in that order, then starts the animation and a background thread that builds and writes
 * the bitmap. The button label and the static mIsSaving flag change only inside mSavePicHandler,
 * which the background thread reaches by message.
 */
package com.android.mznote.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.view.SaveImgAnim;
import com.android.mznote.view.ViewWidget;

public class ShareSaveImg 
{
    // activity
    private EditNoteActivity mActivity = null;
    // app context
    private Context mContext = null;
    // save button
    private Button mButtonSave = null;
    // save img complete
    public static final int MESSAGE_ID_SAVE_OVER = 1;
    // is saving img
    public static final int MESSAGE_ID_SAVING = 2;
    // handler to resume save button
    private Handler mSavePicHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // save over, resume button's text
                case MESSAGE_ID_SAVE_OVER:
                    RecordTrack.d("MESSAGE_ID_SAVE_OVER");
                    mButtonSave.setText(R.string.share_save_img);
                    // Cleared only when the finish message is handled, so a new save cannot start
                    // before the label is restored.
                    mIsSaving = false;
                    break;
                    
                // saving, make button's text to Saving img 
                case MESSAGE_ID_SAVING:
                    RecordTrack.d("MESSAGE_ID_SAVING");
                    mButtonSave.setText(R.string.share_saveing_img);
                    // The flag is set when this message is handled, not when StartSave posts it.
                    mIsSaving = true;
                    break;
                    
                default:
                break;
            }
        }
    };
    // static flag shared by all instances, blocks starting a second save
    public static boolean mIsSaving = false;
    
    // construnct ShareSaveImg
    public ShareSaveImg(EditNoteActivity activity, Button button)
    {
        // init attr
        mActivity = activity;
        // The application context is used for the toasts.
        mContext = mActivity.getApplicationContext();
        mButtonSave = button;
    }
    
    public void StartSave()
    {
        // Without a card, or with a full card, only a toast is shown and nothing else changes.
        if (!SDUtil.sdCardExist())
        {
            ViewWidget.toast(mContext, mContext.getResources().getString(R.string.no_sdcard_no_save));
        }
        else if (!SDUtil.volume())
        {
            ViewWidget.toast(mContext, mContext.getResources().getString(R.string.fill_sdcard_no_save));
        }
        else
        {
            ImageView image=(ImageView) mActivity.findViewById(R.id.save_img_anim);
            // A visible animation view or a running save blocks a second start, so taps during a
            // save are ignored.
            if (image.getVisibility() != View.VISIBLE && !mIsSaving)
            {
                // An empty note gets the no-note toast instead of a save.
                if (!mActivity.control.page.IsEmptyNote())
                {
                    // clear pitch
                    mActivity.control.pitch.clear();
                    // set button's label "Saving"
                    mSavePicHandler.sendEmptyMessage(MESSAGE_ID_SAVING);
                    // The animation plays on the UI thread while the bitmap is built and written
                    // on the thread below.
                    SaveImgAnim saveImg = new SaveImgAnim(mActivity, mActivity.getCurrentPage(), image);
                    saveImg.StartPlay();
    
                    // new a thread for save img to disk
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // If createNoteImg returns null, recycle throws, and the catch
                                // below logs it like any other failure.
                                Bitmap bitmap = mActivity.control.page.createNoteImg();
                                mActivity.control.page.writeImgToStore(bitmap);
                                bitmap.recycle();
                            } 
                            catch (Exception e)
                            {
                                // Errors are only logged; the finish message below is still sent,
                                // so the button label is restored after success or failure.
                                SDUtil.writeLog(e);
                            }
                            // message to uodate button's label
                            mSavePicHandler.sendEmptyMessage(MESSAGE_ID_SAVE_OVER);
                        }
                    }).start();
                }
                else
                {
                    ViewWidget.toast(mContext, mContext.getResources().getString(R.string.no_note));
                }
            }
        }
    }
}
