/*
 * Shows one picture of a Page63 ad page inside a LinearLayout, scaled to fit a given width and
 * height. The constructor works out the scale and row height, builds the SD-card path and web path
 * for the picture, and shows a loading drawable; the picture is filled in only when loadImage is
 * called later. loadImage tries the ImageLoader memory cache first, then decodes the local file
 * with LoadLocalImage, and otherwise asks the ad service to download it. Tapping the picture
 * passes the page and index to MzNoteAdTempl631 through static fields and starts that activity for
 * a result.
 */
package com.android.mznote.ad.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;
import com.android.mznote.ad.MzNoteAdTempl63;
import com.android.mznote.ad.MzNoteAdTempl631;
import com.android.mznote.ad.data.ImageLoader;
import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.ad.data.Page63;
import com.android.mznote.ad.protocol.LoadLocalImage;
import com.android.mznote.ad.protocol.MessageAD;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;

import java.io.File;

public class Ad63Imageview extends LinearLayout {
    private Page63.PIC mPic = null;
    private ImageView mImageView = null;

    private String     mRootPath = null;
    private String     mLocalAbsolutePath = null;
    private String     mWebAbsolutePath = null;
    private float      mScale = 1.0f;
    private MzNoteAdTempl63 mContext = null;
    private OrderAd.Pages63Pic mOrder63Index = null;
    private ImageLoader mImageLoader = null;
    
    /**
     * Height given to this view's layout params: the picture height times mScale.
     */
    public int mHight = 0;
    private Page63 mPage63 = null;
    public int mPos = 0;
    private AdPage63Layout mAdPage63Layout = null;
    public static final int PADDING_SIDE = 23;
    public static final int PADDING_BOTTOM = 5;
    
    public Ad63Imageview(Context context) {
        super(context);
    }
    
    public Ad63Imageview(MzNoteAdTempl63 context, int width, int height, Page63 page63,
            OrderAd.Pages63Pic order63Index, Page63.PIC pic, AdPage63Layout adPage63Layout) {
        super(context);
        setGravity(Gravity.CENTER);
        
        mContext = context;
        mPage63 = page63;
        // Relative path shared by the local file path, the web URL and the memory-cache key, so
        // all three stay in step.
        mRootPath = mPage63.mDay + File.separator + mPage63.mPath;
        mOrder63Index = order63Index;
        mPic = pic;
        mAdPage63Layout = adPage63Layout;
        mImageLoader = ImageLoader.getInstance();
        
        // Init image view.
        float scaleWidth = (float) (width-PADDING_SIDE*2) / mPic.mWidth;
        float scaleHeight = (float) height / mPic.mHeight;
        mScale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;

        mHight = (int) (mScale * mPic.mHeight);
        LayoutParams layoutParams = new LayoutParams(width, mHight);
        setLayoutParams(layoutParams);
        mImageView = new ImageView(context);
        mImageView.setClickable(true);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdPage63Layout.clearSlide();
                Intent intent = new Intent(mContext, MzNoteAdTempl631.class);
                // The page and a new Pages63Pic built from the index are passed through static
                // fields, not the intent, so they must be set before the activity starts.
                MzNoteAdTempl631.mPage63 = mPage63;
                MzNoteAdTempl631.mPicIndex = new OrderAd.Pages63Pic(mOrder63Index.mPageIndex,
                        mOrder63Index.mPicIndex);
                mContext.startActivityForResult(intent, Constants.Advertisement.REQUEST_CODE);
            }
        });
        
        mLocalAbsolutePath = SDUtil.getSDPath() + "/MzNoteAd/"
                + mRootPath + File.separator + mPic.mName;
        mWebAbsolutePath = "http://note.example/mznote/Advertisement/" + mRootPath
                + File.separator + mPic.mName;
        mImageView.setImageResource(R.drawable.ad_pic_loading);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mImageView);
        
    }
    
    public void setSidePadding() {
        setPadding(PADDING_SIDE, 0, PADDING_SIDE, 0);
    }
    
    public void setBottomPadding() {
        setPadding(PADDING_SIDE, 0, PADDING_SIDE, PADDING_BOTTOM);
    }
    
    public void loadImage() {
        RecordTrack.d("Ad63Imageview loadImage=" + mLocalAbsolutePath);
        File picFile = new File(mLocalAbsolutePath);
        // Without the local file, the loading drawable stays in place and a download is requested
        // with the web URL, the "Page63Pic" label and this picture's index.
        if (picFile.exists()) {
            Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(mRootPath 
                    + File.separator + mPic.mName);
            if (bitmap == null) {
                LoadLocalImage task = new LoadLocalImage(mContext, mImageView, mScale,
                        mRootPath + File.separator + mPic.mName);
                task.execute(mLocalAbsolutePath);
                // Tag 1 is set only when a decode task is started; clearImage sets it back to 0.
                mImageView.setTag(1);
            } else {
                mImageView.setImageBitmap(bitmap);
            }
        } else {
            RecordTrack.d("Ad63Imageview no exist=" + mLocalAbsolutePath);
            mImageView.setImageResource(R.drawable.ad_pic_loading);
            MzNoteAdTempl63.startAdService(mContext, MessageAD.DOWNLOAD_PIC,
                    mWebAbsolutePath, "Page63Pic", mOrder63Index);
        }
    }
    
    public void clearImage() {
        mImageView.setImageResource(R.drawable.ad_pic_loading);
        mImageView.setTag(0);
    }
}
