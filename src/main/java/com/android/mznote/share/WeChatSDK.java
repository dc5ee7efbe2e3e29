/*
 * Talks to WeChat through its SDK to share a bitmap or an image file, to a chat session or to the
 * timeline. The constructor registers the app and opens WeChat when its core service is not
 * running. SendImg(Bitmap) first shrinks the bitmap to at most 3 MiB (3 << 20 bytes), then
 * attaches a thumbnail made to about 30 KiB (30 << 10 bytes) and sends the request. The timeline
 * flag given at construction picks the scene for every request.
 */
package com.android.mznote.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.mznote.R;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.tool.UtilityFunc;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;

public class WeChatSDK 
{
    // app id
    public static final String ID = "WECHAT_APP_ID_PLACEHOLDER";
    // minimum WeChat API version that supports timeline share
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    // max size of the shared image
    private static final long IMG_MAX_SIZE = 3 << 20;
    // thumb image size
    private static final int THUMB_MAX_SIZE = 30 << 10;
    /**
     * Chooses WXSceneTimeline when true and WXSceneSession when false in both SendImg methods.
     */
    private boolean mIsTimelineCb = false;
    // context
    private Context mContext = null;
    // send obj 
    private IWXAPI mWechat = null;
    
    // constructure weixin
    public WeChatSDK(Context context, boolean isSupportTimeline)
    {
        // set shared context
        mContext = context;
        mIsTimelineCb = isSupportTimeline;
        // register app
        RegisterApp();
    }
    
    // register app to WeChat
    public void RegisterApp() 
    {
        // register app
        mWechat = WXAPIFactory.createWXAPI(mContext, ID, true);
        mWechat.registerApp(ID);
        // If WeChat's core service is not running, WeChat is opened so the later calls can reach
        // it.
        if (!UtilityFunc.IsServiceRun(mContext, "com.tencent.mm.booter.CoreService"))
        {
            mWechat.openWXApp();
        }
    }
    
    // unregister app
    public void UnRegisterApp()
    {
        mWechat.unregisterApp();
    }
    
    // check is install wechat on device
    public boolean IsInstallWXApp()
    {
        return mWechat.isWXAppInstalled();
    }
    
    // check is support timeline share
    public boolean IsSupportTimeLineCB()
    {
        // Timeline sharing needs WeChat's reported API level to be at least
        // TIMELINE_SUPPORTED_VERSION.
        return (mWechat.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION);
    }
    
    // share an img
    public void SendImg(final Bitmap bitmap)
    {
        // GetResizeImg recycles the caller's bitmap when it scales it, so the caller must not use
        // that bitmap after this call.
        Bitmap resizeBmp = GetResizeImg(bitmap);
        
        WXImageObject imgObj = new WXImageObject(resizeBmp);
        RecordTrack.d("resizeBmp.size=" + (resizeBmp.getRowBytes() * resizeBmp.getHeight()));
        // set msg
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = mContext.getResources().getString(R.string.app_name); 

        // set thumb img data
        Bitmap thumbBmp = GetThumbImg(resizeBmp);
        RecordTrack.d("thumbBmp.size=" + (thumbBmp.getRowBytes() * thumbBmp.getHeight()));
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        // recycle thumb bitmap
        thumbBmp.recycle();

        // send request
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Both SendImg methods set the scene the same way from mIsTimelineCb.
        req.scene = (mIsTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
        mWechat.sendReq(req);
        
        // When no resize was needed, resizeBmp is the caller's bitmap itself, so the caller's
        // bitmap is recycled on both paths.
        resizeBmp.recycle();
    }
    
    // share an img
    public void SendImg(final File file)
    {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(file.getAbsolutePath());
        
        // set msg
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        
        // set thumb img data
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        // For small sources GetThumbImg returns the same object, which is why bmp is recycled
        // below only when a new thumbnail was made.
        Bitmap thumbBmp = GetThumbImg(bmp);
        RecordTrack.d("thumbBmp.size=" + (thumbBmp.getRowBytes() * thumbBmp.getHeight()));
        // a small source is used as thumb itself and recycled after conversion
        if (thumbBmp != bmp)
        {
            bmp.recycle();
        }
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        
        // send request
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = (mIsTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
        mWechat.sendReq(req);
    }

    // build a myself transaction
    private String buildTransaction(final String type) 
    {
        // Gives each request a distinct tag, such as "img" followed by the current milliseconds.
        return (type == null) ?
            String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    // get thumb img
    private Bitmap GetThumbImg(Bitmap bmpSrc)
    {
        Bitmap thumbBmp = bmpSrc;
        // The quotient is computed in int arithmetic, so sources under THUMB_MAX_SIZE bytes give 0
        // and are returned unscaled. For example, 720x1280 ARGB_8888 is 2880 * 1280 = 3,686,400
        // bytes, and 3,686,400 / 30720 = 120.
        float zoom = bmpSrc.getRowBytes() * bmpSrc.getHeight() / THUMB_MAX_SIZE;
        if (zoom >= 1)
        {
            // Shrinks by an extra half so the result lands well under the limit: 120 becomes 180,
            // sqrt is about 13.4, and the thumbnail is 53x95, about 20 KB.
            zoom += 0.5f * zoom;
            float sqrtZoom = (float)Math.sqrt(zoom);
            thumbBmp = Bitmap.createScaledBitmap(bmpSrc, (int)(bmpSrc.getWidth() / sqrtZoom),
                                                 (int) (bmpSrc.getHeight() / sqrtZoom), true);
        }
        
        return thumbBmp;
    }
    
    // resize img
    private Bitmap GetResizeImg(Bitmap bmpSrc)
    {
        Bitmap resizeBmp = bmpSrc;
        float imgSize = (float)(bmpSrc.getRowBytes() * bmpSrc.getHeight());
        // Float division keeps the fraction. For example, 1080x4000 ARGB_8888 is 17,280,000 bytes,
        // giving a zoom of about 5.49 and a scale of about 2.34, so the result is 460x1707, just
        // under 3 MiB.
        float zoom = imgSize / IMG_MAX_SIZE;
        if (zoom > 1)
        {
            // Both sides are divided by the square root so that the byte size, which scales with
            // area, drops by about the zoom factor.
            float sqrtZoom = (float) Math.sqrt(zoom);
            resizeBmp = Bitmap.createScaledBitmap(bmpSrc, (int)(bmpSrc.getWidth() / sqrtZoom),
                                                  (int)(bmpSrc.getHeight() / sqrtZoom), true);
            // recycle bitmap source
            bmpSrc.recycle();
        }
        
        // The returned bitmap is either the untouched source or a new scaled bitmap whose source
        // has already been recycled.
        return resizeBmp;
    }
}
