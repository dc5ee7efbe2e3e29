/*
 * Shows one picture of a Page63 ad on the full screen in a landscape or portrait layout, with a
 * title bar and a text panel over the picture. The constructor inflates the layout that matches
 * SCREEN, finds the views, builds the paths, scales the picture to the display, fills in the texts
 * and builds four slide animations. Tapping the picture slides both panels out or in, and stores
 * the choice in the static MzNoteAdTempl631.mIsShowText. The final visibility is set in
 * onAnimationEnd. The back button finishes the activity. loadImage follows the same order as the
 * list picture: memory cache, then local decode, then download request.
 */
package com.android.mznote.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;
import com.android.mznote.ad.MzNoteAdTempl63;
import com.android.mznote.ad.MzNoteAdTempl631;
import com.android.mznote.ad.data.ImageLoader;
import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.ad.data.Page63;
import com.android.mznote.ad.protocol.LoadLocalImage;
import com.android.mznote.ad.protocol.MessageAD;
import com.android.mznote.tool.RecordTrack;

import java.io.File;

public class AdPage631Layout extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
    
    public enum SCREEN {
        LANDSCAPE,
        PORTRAIT,
    }
    
    private static final int PORT_TITLE_HEIGHT = 80;
    private static final int PORT_CONTENT_HEIGHT = 184;
    private static final int LAND_TITLE_HEIGHT = 44;
    private static final int LAND_CONTENT_HEIGHT = 129;
    
    private static final String TITLE   = "title:";
    private static final String CONTENT = "content:";
    
    private static final int ANIMATION_TIME = 500;
    
    private MzNoteAdTempl631 mContext = null;
    private int mIndex = 0;         // start from 0
    private int mTotal = 0;
    private String mRootPath = null;
    private String mContent = null; // "title:<title> content:<content>"
    
    private ImageView mImageView = null;
    private LinearLayout mTitleLayout = null;
    private ImageButton mTitleBack = null;
    private LinearLayout mTextLayout = null;
    private TextView mTextTitle = null;
    private TextView mTextIndication = null;
    private TextView mTextContent = null;
    
    private ImageLoader mImageLoader = null;
    private String mLocalAbsolutePath = null;
    private String mWebAbsolutePath = null;
    private Page63.PIC mPic = null;
    private float      mScale = 1.0f;
    /**
     * Turns the dp height constants into pixels in initAnim.
     */
    private float mDensity = 0.0f;
    private OrderAd.Pages63Pic mOrder63Index = null;
    
    private TranslateAnimation mTitleOpenAnim = null;
    private TranslateAnimation mTitleCloseAnim = null;
    private TranslateAnimation mContentOpenAnim = null;
    private TranslateAnimation mContentCloseAnim = null;
    
    private SCREEN mScreen = null;
    
    public AdPage631Layout(Context context) {
        super(context);
    }
    
    public AdPage631Layout(MzNoteAdTempl631 context, SCREEN screen, int index, int total, String root,
            String content, Page63.PIC pic, OrderAd.Pages63Pic order63Index) {
        super(context);
        mContext = context;
        mScreen = screen;
        mIndex = index;
        mTotal = total;
        mRootPath = root;
        mContent = content;
        mPic = pic;
        mOrder63Index = order63Index;
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        switch (mScreen) {
        case LANDSCAPE:
            inflater.inflate(R.layout.layout_ad_631_land, this);
            break;
            
        case PORTRAIT:
            inflater.inflate(R.layout.layout_ad_631_port, this);
            break;
        }
        
        mImageView = (ImageView) findViewById(R.id.ad_631_pic);
        mImageView.setOnClickListener(this);
        
        mTitleLayout = (LinearLayout) findViewById(R.id.ad_631_title_linear);
        mTitleBack = (ImageButton) findViewById(R.id.ad_631_title_back);
        mTitleBack.setOnClickListener(this);
        mTextLayout = (LinearLayout) findViewById(R.id.ad_631_text_linear);
        mTextTitle = (TextView) findViewById(R.id.ad_631_text_title);
        mTextIndication = (TextView) findViewById(R.id.ad_631_text_indication);
        mTextContent = (TextView) findViewById(R.id.ad_631_text_content);
        
        mImageLoader = ImageLoader.getInstance();
        // Same local path and web URL pattern as Ad63Imageview, so both views use the same
        // downloaded file.
        mLocalAbsolutePath = SDUtil.getSDPath() + "/MzNoteAd/"
                + mRootPath + File.separator + mPic.mName;
        
        mWebAbsolutePath = "http://note.example/mznote/Advertisement/" + mRootPath
                + File.separator + mPic.mName;
        
        // Init image view.
        DisplayMetrics metric = this.getResources().getDisplayMetrics();
        mDensity = metric.density;
        float scaleWidth = (float) metric.widthPixels / pic.mWidth;
        float scaleHeight = (float) metric.heightPixels / pic.mHeight;
        mScale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
        
        loadText();
        
        initAnim();
    }
    
    private void loadText() {
        // An empty string clears both texts. A string with neither marker leaves the texts as the
        // inflated layout set them.
        if (mContent.equals("")) {
            mTextTitle.setText("");
            mTextContent.setText("");
        } else {
            // This is the same parsing as Ad63Textview: split on "content:" and strip the
            // markers.
            if (mContent.indexOf(TITLE)>=0 && mContent.indexOf(CONTENT)>=0) {
                String[] texts = mContent.split(" ?"+CONTENT, -1);
                mTextTitle.setText(texts[0].replace(TITLE, ""));
                mTextContent.setText(texts[1]);
            } else if (mContent.indexOf(TITLE) >= 0) {
                mTextTitle.setText(mContent.replace(TITLE, ""));
                mTextContent.setText("");
            } else if (mContent.indexOf(CONTENT) >= 0) {
                mTextTitle.setText("");
                mTextContent.setText(mContent.replace(CONTENT, ""));
            }
        }
        // Shows a 1-based position. mIndex 2 with mTotal 5 gives "3/5", because File.separator is
        // "/" on Android.
        mTextIndication.setText((mIndex+1)+File.separator+mTotal);
        
        setTextVisible();
    }
    
    public void loadImage() {
        RecordTrack.d("AdPage631Layout loadImage=" + mLocalAbsolutePath);
        String path = null;
        switch (mScreen) {
        case LANDSCAPE:
            // The cache key gets an orientation suffix, so bitmaps scaled for landscape and for
            // portrait are cached apart even though they come from the same file.
            path = (mRootPath + File.separator + mPic.mName + "-land");
            break;
            
        case PORTRAIT:
            path = (mRootPath + File.separator + mPic.mName + "-port");
            break;
        }
        
        File picFile = new File(mLocalAbsolutePath);
        if (picFile.exists()) {
            Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(path);
            if (bitmap == null) {
                LoadLocalImage task = new LoadLocalImage(mContext, mImageView, mScale, path);
                task.execute(mLocalAbsolutePath);
                mImageView.setTag(1);
            } else {
                mImageView.setImageBitmap(bitmap);
            }
        } else {
            RecordTrack.d("AdPage631Layout no exist=" + mLocalAbsolutePath);
            mImageView.setImageResource(R.drawable.ad_pic_loading);
            MzNoteAdTempl63.startAdService(mContext, MessageAD.DOWNLOAD_PIC,
                    mWebAbsolutePath, "Page63Pic", mOrder63Index);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == mImageView) {
            // The title bar's current visibility decides the direction for both panels.
            if (mTitleLayout.getVisibility() == View.VISIBLE) {
                mTitleLayout.startAnimation(mTitleCloseAnim);
                mTextLayout.startAnimation(mContentCloseAnim);
                MzNoteAdTempl631.mIsShowText = false;
            } else {
                mTitleLayout.startAnimation(mTitleOpenAnim);
                mTextLayout.startAnimation(mContentOpenAnim);
                MzNoteAdTempl631.mIsShowText = true;
            }
            mContext.setTextVisible();
        } else if (v == mTitleBack) {
            mContext.finish();
        }
    }

    /**
     * The title bar slides up by its own height and the text panel slides down by its own height,
     * both converted with the density. Example: portrait at density 2 gives 160 px and 368 px.
     */
    private void initAnim() {
        float fromY = 0;
        float toY = 0;
        
        switch (mScreen) {
        case LANDSCAPE:
            fromY = LAND_TITLE_HEIGHT*mDensity;
            toY = LAND_CONTENT_HEIGHT*mDensity;
            break;
        case PORTRAIT:
            fromY = PORT_TITLE_HEIGHT*mDensity;
            toY = PORT_CONTENT_HEIGHT*mDensity;
            break;
        }
        
        mTitleOpenAnim = new TranslateAnimation(0, 0, -fromY, 0);
        mTitleOpenAnim.setDuration(ANIMATION_TIME);
        mTitleOpenAnim.setAnimationListener(this);
        // Without fill-after, each view snaps back when its animation ends, so onAnimationEnd must
        // set GONE to keep a closed panel hidden.
        mTitleOpenAnim.setFillAfter(false);
        mTitleOpenAnim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        
        mTitleCloseAnim = new TranslateAnimation(0, 0, 0, -fromY);
        mTitleCloseAnim.setDuration(ANIMATION_TIME);
        mTitleCloseAnim.setAnimationListener(this);
        mTitleCloseAnim.setFillAfter(false);
        mTitleCloseAnim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        
        mContentOpenAnim = new TranslateAnimation(0, 0, toY, 0);
        mContentOpenAnim.setDuration(ANIMATION_TIME);
        mContentOpenAnim.setAnimationListener(this);
        mContentOpenAnim.setFillAfter(false);
        mContentOpenAnim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        
        mContentCloseAnim = new TranslateAnimation(0, 0, 0, toY);
        mContentCloseAnim.setDuration(ANIMATION_TIME);
        mContentCloseAnim.setAnimationListener(this);
        mContentCloseAnim.setFillAfter(false);
        mContentCloseAnim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Matches by identity, because each of the four animation objects is tied to one panel and
        // one direction.
        if (animation == mTitleCloseAnim) {
            mTitleLayout.setVisibility(View.GONE);
        } else if (animation == mTitleOpenAnim) {
            mTitleLayout.setVisibility(View.VISIBLE);
        } else if (animation == mContentCloseAnim) {
            mTextLayout.setVisibility(View.GONE);
        } else if (animation == mContentOpenAnim) {
            mTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}

    public void clearImage() {
        mImageView.setImageResource(R.drawable.ad_pic_loading);
        mImageView.setTag(0);
    }

    /**
     * Applies the static flag at once, with no animation. loadText calls it so a new page opens in
     * the last chosen state.
     */
    public void setTextVisible() {
        if (MzNoteAdTempl631.mIsShowText) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTextLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
            mTextLayout.setVisibility(View.GONE);
        }
    }
}
