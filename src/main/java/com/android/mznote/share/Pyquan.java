/*
 * Shares the current note as an image to the WeChat timeline. It builds the note bitmap, checks
 * that WeChat is installed and supports timeline sharing, and sends the bitmap; each failure posts
 * a negative code to the share handler. The share view is closed at the end of every path.
 */
package com.android.mznote.share;

import android.graphics.Bitmap;

public class Pyquan extends ShareTools
{
    @Override
    public void run() 
    {
        if (mActivity.control.page.isCanCreateNImg())
        {
            Bitmap shareBmp = CreateNoteImg();
            if (shareBmp != null)
            {
                // The true argument selects the timeline scene rather than a chat session.
                WeChatSDK wc = new WeChatSDK(mActivity, true);
                if (wc.IsInstallWXApp())
                {
                    if (wc.IsSupportTimeLineCB())
                    {
                        // SendImg recycles this bitmap itself, either when resizing it or after
                        // sending, so it is not recycled here.
                        wc.SendImg(shareBmp);
                    }
                    else
                    {
                        // The bitmap is released on each path that does not send it.
                        shareBmp.recycle();
                        // WeChat version does not support timeline
                        SendMessageToUI(-4);
                    }
                }
                else
                {
                    shareBmp.recycle();
                    // WeChat not installed
                    SendMessageToUI(-1);
                }
            }
            else
            {
                // create note image failed
                SendMessageToUI(-3);
            }
        }
        else 
        {
            // no note content to create image
            SendMessageToUI(-5);
        }
        // Reached on every branch, so the share view closes after success and after each failure
        // code.
        CloseShare();
    }
}
