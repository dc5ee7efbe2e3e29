/*
 * Builds one scrollable ad page: a vertical column of optional text blocks and Ad63Imageview
 * pictures, where only pictures near the viewport get their bitmaps loaded and the rest are
 * cleared. After the first layout, each picture's top offset is cached in mPos. Lifting the finger
 * after a vertical drag starts a 100 ms poll that waits until getScrollY stops changing, then runs
 * loadAutoImages against that settled offset. Moves that are mostly horizontal are kept from the
 * ScrollView. Only page index 0 loads its pictures by itself after layout; other pages wait for an
 * outside call.
 */
package com.android.mznote.ad.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.mznote.ad.MzNoteAdTempl63;
import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.ad.data.Page63;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;

import java.util.ArrayList;

public class AdPage63Layout extends ScrollView {
    private Page63 mPage63 = null;
    private MzNoteAdTempl63 mContext = null;
    /**
     * Scroll offset last recorded by checkSlide; isShow measures visibility against this value,
     * not the live getScrollY.
     */
    private int scrollLastY = 0;
    /**
     * Used as the Handler message id; the delay sent with it is a separate literal 100 ms.
     */
    private static final int CHECK_SLIDE_DELAY = 100;
    private ArrayList<Ad63Imageview> mAd63ImageList = null;
    private int mWidth;
    private int mHeight;
    private int mViewIndex = 0;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case CHECK_SLIDE_DELAY:
                    checkSlide();
                    break;
                default:
                    break;
            }
        }
    };

    public AdPage63Layout(Context context) {
        super(context);
    }

    public AdPage63Layout(MzNoteAdTempl63 context, int viewIndex, Page63 page63) {
        super(context);
        this.mContext = context;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Viewport height is the screen height minus the title bar (TITLE_HEIGHT scaled by
        // density) minus the window frame's top inset. Example: a 1920 px screen, density 3,
        // TITLE_HEIGHT 48 and a top of 75 give 1920 - 144 - 75 = 1701.
        mHeight = dm.heightPixels - (int) (Constants.Advertisement.TITLE_HEIGHT*dm.density) - frame.top;
        mViewIndex = viewIndex;
        mPage63 = page63;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // mListText holds one entry before the first picture and one after each picture, so it
        // needs mListPic.size() + 1 entries; an empty string means no text block.
        if (!mPage63.mListText.get(0).equals("")) {
            Ad63Textview ad63Textview = new Ad63Textview(mContext, mPage63.mListText.get(0));
            layout.addView(ad63Textview);
        }
        int i = 0;
        mAd63ImageList = new ArrayList<Ad63Imageview>();
        for (Page63.PIC pic : mPage63.mListPic) {
            Ad63Imageview imageView = new Ad63Imageview(mContext, mWidth, mHeight, page63, new OrderAd.Pages63Pic(mViewIndex, i), pic, this);
            layout.addView(imageView);
            mAd63ImageList.add(imageView);
            // Text at i + 1 sits below picture i; the picture gets side padding when text follows
            // it and bottom padding otherwise.
            if (!mPage63.mListText.get(i + 1).equals("")) {
                Ad63Textview ad63Textview = new Ad63Textview(mContext, mPage63.mListText.get(i + 1));
                layout.addView(ad63Textview);
                imageView.setSidePadding();
            } else {
                imageView.setBottomPadding();
            }
            i++;
        }
        this.addView(layout);

        // The listener is attached to the last picture, so mListPic must be non-empty; on an empty
        // list get(size() - 1) throws.
        ViewTreeObserver vto = mAd63ImageList.get(mAd63ImageList.size()-1).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (Ad63Imageview imageview : mAd63ImageList) {
                    // getTop has a value only after layout, which is why offsets are cached here
                    // and not in the constructor loop.
                    imageview.mPos = imageview.getTop();

                }
                mIsGlobalLayout = true;
                // Removed after the first pass so later layouts neither overwrite mPos nor reload
                // images.
                mAd63ImageList.get(mAd63ImageList.size()-1).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(mViewIndex==0){
                    loadAutoImages();
                }

            }
        });
    }

    /**
     * Turns true once mPos values are cached; before that every mPos is 0 as far as isShow is
     * concerned.
     */
    public boolean mIsGlobalLayout = false;
    
    /**
     * Walks the pictures in order, loading each one that isShow accepts and clearing the others by
     * index, so i must stay in step with the list.
     */
    public void loadAutoImages() {
        int i = 0;
        RecordTrack.d("scrollLastY=" + scrollLastY);
        for (Ad63Imageview imageview : mAd63ImageList) {
            if (isShow(imageview)) {
                loadImage(imageview);
            } else {
                clearImage(i);
            }
            i++;
        }
    }

    public void loadImage(Ad63Imageview imageview) {
        imageview.loadImage();
    }

    /**
     * Unlike loadImage(Ad63Imageview), this checks visibility first and does nothing for a picture
     * that is off screen; an index out of range throws.
     */
    public void loadImage(int index) {
        Ad63Imageview imageview = mAd63ImageList.get(index);
        if (isShow(imageview)) {
            mAd63ImageList.get(index).loadImage();
        }
    }

    private boolean isShow(Ad63Imageview imageview) {
        // Keeps a picture whose top or bottom lies in a band from half a viewport above the view
        // to half a viewport below it, or that spans the whole view. Example: mHeight 1000 and
        // scrollLastY 2000 give the band 1500 to 3500; a picture at 3400 passes by its top, while
        // one at 0 with height 1000 ends at 1000 and fails.
        if ((imageview.mPos >= scrollLastY - mHeight / 2 && imageview.mPos < scrollLastY + mHeight + mHeight / 2)
                || (imageview.mPos + imageview.mHight >= scrollLastY - mHeight / 2 && imageview.mPos + imageview.mHight < scrollLastY + mHeight
                        + mHeight / 2)
                || (imageview.mPos <= scrollLastY && imageview.mPos + imageview.mHight > scrollLastY + mHeight)) {
            return true;
        } else {
            return false;
        }
    }

    public void clearImage(int index) {
        mAd63ImageList.get(index).clearImage();
    }
    
    public void clearAllImage() {
        for (Ad63Imageview imageview : mAd63ImageList) {
            imageview.clearImage();
        }
    }

    private float mXDistance, mYDistance, mXLast, mYLast;

    public void actionUp(MotionEvent event) {
        // Skipping when a check is already pending keeps at most one poll queued.
        if (!mHandler.hasMessages(CHECK_SLIDE_DELAY)) {
            // 如果不存在就发送一个消息
            mHandler.sendEmptyMessageDelayed(CHECK_SLIDE_DELAY, 100);
        }

    }

    public void checkSlide() {
        // Two reads 100 ms apart that match mean the scroll has settled; only then are images
        // reloaded.
        if (scrollLastY == this.getScrollY() && this.getScrollY() >= 0) {
            loadAutoImages();
        } else {
            if (!mHandler.hasMessages(CHECK_SLIDE_DELAY)) {
                // 如果不存在就延迟发送一个消息
                mHandler.sendEmptyMessageDelayed(CHECK_SLIDE_DELAY, 100);
            }
            // Stored after scheduling so the next check compares against this read.
            scrollLastY = this.getScrollY();
        }
    }

    public void clearSlide() {
        // Drops a pending poll, which ends the polling chain until the next actionUp.
        mHandler.removeMessages(CHECK_SLIDE_DELAY);
    }

    private boolean isScroll = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // Distances add up from ACTION_DOWN, so the direction test weighs the whole
                // gesture and not only the last step.
                mXDistance += Math.abs(curX - mXLast);
                mYDistance += Math.abs(curY - mYLast);
                mXLast = curX;
                mYLast = curY;
                if (mXDistance > mYDistance) {
                    this.setVerticalScrollBarEnabled(false);
                    isScroll = false;
                    // horizontal movement is not passed on to the scroll view
                    return false;
                } else {
                    this.setVerticalScrollBarEnabled(true);
                    isScroll = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mXDistance = mYDistance = 0f;
                mXLast = ev.getX();
                mYLast = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture whose last move was vertical starts the settle poll.
                if (isScroll) {
                    actionUp(ev);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    public void setScrollBarEnabled(boolean flag) {
        if(isVerticalScrollBarEnabled() != flag) {
            this.setVerticalScrollBarEnabled(flag);
        }
    }
}
