/*
 * Plays a one-shot animation on an ImageView that shows a saved picture. The view fades and scales
 * using resource animations while it slides left by a fifth of the screen width, then it hides
 * itself and releases the bitmap. The first constructor puts the given bitmap on the view at once,
 * while the second leaves whatever image the view already has. Call StartPlay after construction.
 * The translate's callbacks start a sound service unless the device is silent, and they clean up
 * when the animation ends.
 */
package com.android.mznote.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.android.mznote.PlaySavePicMusic;
import com.android.mznote.R;
import com.android.mznote.tool.MzImage;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.tool.UtilityFunc;

public class SaveImgAnim implements Animation.AnimationListener
{
    private Activity mContext = null;
    private static final int ANIM_IMAGE_HEIGHT = 400;
    private Bitmap mPic = null;
    private ImageView mImageView = null;
    
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private float mDensity = 0.0f;
    
    /**
     * The bitmap is shown as it is, and this object takes it over: it is recycled when the
     * animation ends, so the caller must not draw it afterwards.
     */
    public SaveImgAnim(Activity context, Bitmap bm, ImageView iv) 
    {
        mContext = context;
        mPic = bm;
        mImageView = iv;
        
        LoadScreenPara();
        
        LoadImageWithoutAdapt();     
    }
    
    /**
     * No bitmap is held here, so onAnimationEnd skips the recycle step and only clears and hides
     * the view.
     */
    public SaveImgAnim(Activity context, ImageView iv) 
    {
        mContext = context;
        mImageView = iv;
        LoadScreenPara();
    }
    
    public void StartPlay()
    {            
        mImageView.setVisibility(View.VISIBLE);
        
        AnimationSet set = new AnimationSet(mContext, null);
        set.addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.save_img_alpha)); 
        set.addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.save_img_scale)); 
        // Moves from x 0 to -mScreenWidth/5 pixels, using integer division first; a
        // 1080-pixel-wide screen gives -216.
        TranslateAnimation tran = new TranslateAnimation(0f, -mScreenWidth/5, 0f, 0f);
        tran.setDuration(1000);
        // Only the translate has the listener, so the start and end callbacks follow its 1000 ms
        // timing, not the timing of the resource animations.
        tran.setAnimationListener(this);
        tran.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        set.addAnimation(tran);
        // Fill-after holds the view at its final offset until onAnimationEnd clears the animation.
        set.setFillAfter(true);
        mImageView.startAnimation(set);
    }
    
    private void LoadScreenPara()
    {
        DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
        mScreenWidth = metric.widthPixels;
        mScreenHeight =  metric.heightPixels;              
        mDensity = metric.density; 
    }
    
    private void LoadImageSrc()
    {
        Bitmap old;
        int old_height = mPic.getHeight(); 
        RecordTrack.d("old mPic.height=" + mPic.getHeight());
        if(old_height <= mScreenHeight/2)
        {
            // Short picture: pad it to screen height on a light background
            old = Bitmap.createBitmap(mPic.getWidth(), mScreenHeight, Bitmap.Config.RGB_565);
            Canvas cav = new Canvas(old);
            cav.drawColor(Color.rgb(251, 251, 250));
            cav.drawBitmap(mPic, 0.0f, 0.0f, null);
            cav.save(Canvas.ALL_SAVE_FLAG);
            cav.restore();
        }
        else if(old_height >= mScreenHeight*2)
        {
            old = Bitmap.createBitmap(mPic, 0, 0, mPic.getWidth(), mScreenHeight*2);
        }
        else
        {
            old = Bitmap.createBitmap(mPic);
        }
        
        mPic = MzImage.GetAdaptImage(old, ANIM_IMAGE_HEIGHT*mDensity/old.getHeight());
        mImageView.setImageBitmap(mPic);
        old.recycle();
        RecordTrack.d("new mPic.height=" + mPic.getHeight());
    }
    
    private void LoadImageWithoutAdapt()
    {        
        mImageView.setImageBitmap(mPic);
    }
    
    public void onAnimationEnd(Animation anim)
    {
        // The fill-after state is dropped before the view is hidden. The bitmap is detached from
        // the view before it is recycled, so the view never draws a recycled bitmap.
        mImageView.clearAnimation();
        mImageView.setImageBitmap(null);
        mImageView.setVisibility(View.GONE);
        if(mPic!=null)
        {
            mPic.recycle();
            mPic = null;
        }
    }
    
    public void onAnimationRepeat(Animation anim)
    {
    }
    
    public void onAnimationStart(Animation anim)
    {
        // The sound service starts only when UtilityFunc reports that the device is not in silent
        // mode.
        if(!UtilityFunc.isSilentMode(mContext))
        {
            Intent intent = new Intent(mContext, PlaySavePicMusic.class);
            mContext.startService(intent);
        }
    }
}
