package com.android.mznote.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.SDUtil;

import java.io.File;

/**
 * A share action run as a Runnable. InitSharePara must be called first, or every method here
 * dereferences a null field.
 */
public abstract class ShareTools implements Runnable
{
    // handler for post progress btn
    private Handler mHandler = null;
    // activity
    public EditNoteActivity mActivity = null;
    
    // init share attr
    public void InitSharePara(EditNoteActivity activity, Handler handler)
    {
        mActivity = activity;
        // set handler
        mHandler = handler;
    }
    
    // create and save img
    public File SaveImg()
    {
        File file = null;
        // get bitmap
        Bitmap bitmap = mActivity.control.page.createNoteImg();
        // When the bitmap cannot be created, nothing is written and null is returned.
        if (bitmap != null)
        {
            // get file
            file = SaveImg(bitmap);
            // recycle bitmap 
            bitmap.recycle();
        }
        return file;
    }
    
    // save bitmap
    public File SaveImg(Bitmap bitmap)
    {
        return mActivity.control.page.writeImgToStore(bitmap);
    }
    
    // create note's img
    public Bitmap CreateNoteImg()
    {
        return mActivity.control.page.createNoteImg();
    }
    
    // send message to remove btn's process
    public void SendMessageToUI(int ErrorCode)
    {
        // Codes travel as Message.what and must differ from 1, which CloseShare sends; the codes
        // in use are negative.
        mHandler.sendEmptyMessage(ErrorCode);
    }

    /**
     * Saves the note image and sends it with ACTION_SEND (image/jpeg) to the app of packageName,
     * or through the chooser when it is null. Codes: -5 note too long, -2 card full, -3 blank
     * note; then always closes the share view.
     */
    public void SendSavedImg(String packageName)
    {
        if (mActivity.control.page.isCanCreateNImg())
        {
            if (SDUtil.volume())
            {
                File file = SaveImg();
                if (file != null)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    if (packageName == null)
                    {
                        intent = Intent.createChooser(intent, null);
                    }
                    else
                    {
                        intent.setPackage(packageName);
                    }
                    mActivity.startActivity(intent);
                }
                else
                {
                    // blank note
                    SendMessageToUI(-3);
                }
            }
            else
            {
                // sdcard full
                SendMessageToUI(-2);
            }
        }
        else
        {
            // note too long to create image
            SendMessageToUI(-5);
        }
        CloseShare();
    }

    // close the share view
    public void CloseShare()
    {
        // what 1 means close the share view.
        mHandler.sendEmptyMessage(1);
    }
}
