package com.android.mznote.share;

import android.graphics.Bitmap;

/**
 * Shares the note image to a WeChat chat session. It uses codes -5, -3 and -1 like Pyquan, then
 * always closes the share view.
 */
public class Weixin extends ShareTools
{
	@Override
	public void run() 
	{
		if (mActivity.control.page.isCanCreateNImg())
		{
			Bitmap shareBmp = CreateNoteImg();
			if (shareBmp != null)
			{
				WeChatSDK wc = new WeChatSDK(mActivity, false);
				if (wc.IsInstallWXApp())
				{
					wc.SendImg(shareBmp);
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
		CloseShare();
	}
}
