/*
 * A bottom share panel, inflated from a layout, that slides up when made visible and slides down
 * when hidden, while its background fades in or out. A static table maps each share button id to a
 * ShareTools subclass, which is created by reflection, given the activity and the handler, and run
 * on its own thread while the panel closes. The worker reports back through the handler: negative
 * codes show toasts, and the close code races the close animation through mShareClass, so
 * whichever finishes second hides the whole view and restores the highlighted item.
 * SetActivityAndInterface must be called before any click or close completes.
 */
package com.android.mznote.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mznote.R;
import com.android.mznote.share.Bluetooth;
import com.android.mznote.share.IHighlightItem;
import com.android.mznote.share.Mms;
import com.android.mznote.share.Pyquan;
import com.android.mznote.share.ShareSaveImg;
import com.android.mznote.share.ShareTools;
import com.android.mznote.share.Weixin;
import com.android.mznote.tool.RecordTrack;

import java.util.HashMap;

public class ShareNote extends LinearLayout implements View.OnClickListener, Animation.AnimationListener
{        
    private Context mContext = null;
    private LinearLayout mShareLayout = null;
    private ProgressBar mShareProgress = null;
    private ImageView mShareBg = null;
    private Button mMMS = null;
    private Button mWexin = null;
    private Button mPyq = null;
    private Button mBluetooth = null;
    private Button mButtonSaveImg = null;
    private ImageButton mCancel = null;
    
    private float mDensity = 0.0f;
    private TranslateAnimation mOpenLayoutAnim = null;
    private TranslateAnimation mCloseLayoutAnim = null;
    
    private EditNoteActivity mActivity = null;
    /**
     * Set to the chosen share class when a share starts and used as a flag: non-null means either
     * the close animation's end or the worker's close message is still to come.
     */
    private Class<? extends ShareTools> mShareClass = null;
    private IHighlightItem mIShareView = null;
    
    /**
     * Static, so every instance shares it; it is filled once in the static block below.
     */
    private static HashMap<Integer, Class<? extends ShareTools>> mShareToolsMap 
        = new HashMap<Integer, Class<? extends ShareTools>>();
    
    public static final int SHARE_MESSAGE_CLOSE = 1;
    public static final int SHARE_MESSAGE_TOAST_NO_WXAPP = -1;
    public static final int SHARE_MESSAGE_TOTAST_NO_SPACE = -2;
    public static final int SHARE_MESSAGE_TOTAST_BLANK = -3;
    public static final int SHARE_MESSAGE_TOTAST_NO_SUPPORT_TIMELINE_CB = -4;
    public static final int SHARE_MESSAGE_TOTAST_EXCEED = -5;
    
    /**
     * Created with no arguments, so it is bound to the thread that builds this view, and messages
     * posted by share threads are handled there.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case SHARE_MESSAGE_TOTAST_NO_SUPPORT_TIMELINE_CB:
                    ViewWidget.toast(mContext, 
                        mContext.getResources().getString(R.string.no_support_timeline_cb));
                    break;
                case SHARE_MESSAGE_TOTAST_BLANK:
                    ViewWidget.toast(mContext, 
                        mContext.getResources().getString(R.string.note_blank));
                    break;                
                case SHARE_MESSAGE_TOTAST_NO_SPACE:
                    ViewWidget.toast(mContext, 
                        mContext.getResources().getString(R.string.fill_sdcard_no_share));
                    break;
                case SHARE_MESSAGE_TOAST_NO_WXAPP:
                    ViewWidget.toast(mContext, 
                        mContext.getResources().getString(R.string.no_wxapp));
                    break;
                case SHARE_MESSAGE_CLOSE:
                    // If the close animation has not finished yet, let it close the layout
                    if(mShareClass!=null)
                    {
                        mShareClass = null;
                    }
                    else
                    {
                        // Reached when the close animation has already ended and cleared
                        // mShareClass, so the view is hidden here.
                        CloseLayout();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private static final int SHARE_LAYOUT_ANIM_TIME = 300;
    private static final int SHARE_LAYOUT_HEIGHT = 350;
    
    static
    {
        // The mail id reuses the same class as MMS.
        mShareToolsMap.put(R.id.share_mms, Mms.class);        
        mShareToolsMap.put(R.id.share_weixin, Weixin.class);
        mShareToolsMap.put(R.id.share_pyq, Pyquan.class);
        mShareToolsMap.put(R.id.share_bluetooth, Bluetooth.class);
        mShareToolsMap.put(R.id.share_mail, Mms.class);
    }
    
    public ShareNote(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater  mInflater = (LayoutInflater)context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        mInflater.inflate(R.layout.layout_share, this); 
        
        mContext = context;
        LoadScreenPara();
        InitViewClick();
        InitShareLayoutAnim();
    }
    
    public void SetActivityAndInterface(EditNoteActivity act, IHighlightItem iShareView)
    {
        mActivity = act;
        mIShareView = iShareView;
    }

    public void onClick(View view)
    {
        // Saving an image neither closes the panel nor touches mShareClass.
        if(view.getId() == R.id.share_saveimg)
        {
            ShareSaveImg saveimg = new ShareSaveImg(mActivity, mButtonSaveImg);
            saveimg.StartSave();
        }
        else
        {
            // Ids that are not in the table, such as the cancel button, give null here, so the
            // click only starts the close animation.
            mShareClass = mShareToolsMap.get(view.getId());
            if(mShareClass != null)
            {
                // A visible progress bar also tells CloseShareAnim to leave the background in
                // place.
                mShareProgress.setVisibility(View.VISIBLE);
                ShareTools share = null;
                try
                {
                    share = mShareClass.newInstance();
                }
                catch(Exception e)
                {
                    RecordTrack.d("mShareClass.newInstance() error=" + e.getMessage());
                }
                
                if(share != null)
                {
                    share.InitSharePara(mActivity, mHandler);
                    // The share runs off the UI thread and is started before the close animation,
                    // so its close message may arrive before or after that animation ends.
                    new Thread(share).start();
                }
            }
            CloseShareAnim();
        }
    }
    
    private void LoadScreenPara()
    {
        DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
        mDensity = metric.density;
    }
    
    private void InitViewClick()
    {
        mShareBg = (ImageView)findViewById(R.id.share_bg);
        mShareBg.setOnClickListener(new OnClickListener()
        {            
            public void onClick(View v)
            {
                CloseShareAnim();
            }
        });
        
        mShareLayout = (LinearLayout)findViewById(R.id.share_linear);
        mShareProgress = (ProgressBar)findViewById(R.id.share_progress);
        mMMS = (Button)findViewById(R.id.share_mms);
        mMMS.setOnClickListener(this);
        mWexin = (Button)findViewById(R.id.share_weixin);
        mWexin.setOnClickListener(this);
        mPyq = (Button)findViewById(R.id.share_pyq);
        mPyq.setOnClickListener(this);
        mBluetooth = (Button)findViewById(R.id.share_bluetooth);
        mBluetooth.setOnClickListener(this);
        
        mButtonSaveImg = (Button) findViewById(R.id.share_saveimg);
        mButtonSaveImg.setOnClickListener(this);
        
        mCancel = (ImageButton)findViewById(R.id.share_cancel);
        mCancel.setOnClickListener(this);
    }
    
    private void InitShareLayoutAnim()
    {
        // 350 dp converted to pixels, for example 700 px at density 2.0; the panel starts or ends
        // that far below where it is laid out.
        float yDiff = SHARE_LAYOUT_HEIGHT*mDensity;
        mOpenLayoutAnim = new TranslateAnimation(0f, 0f, yDiff, 0f);
        mOpenLayoutAnim.setDuration(SHARE_LAYOUT_ANIM_TIME);
        mOpenLayoutAnim.setAnimationListener(this);
        // Both animations share this listener, and onAnimationEnd tells them apart by identity.
        mOpenLayoutAnim.setFillAfter(true);
        mOpenLayoutAnim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        
        mCloseLayoutAnim = new TranslateAnimation(0f, 0f, 0f, yDiff);
        mCloseLayoutAnim.setDuration(SHARE_LAYOUT_ANIM_TIME);
        mCloseLayoutAnim.setAnimationListener(this);
        mCloseLayoutAnim.setFillAfter(true);
        mCloseLayoutAnim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
    }
    
    private void OpenShareAnim()
    {
        mShareLayout.setVisibility(View.VISIBLE);
        // Tag 1 marks the panel as open, and CloseShareAnim sets it back to 0.
        mShareLayout.setTag(1);
        mShareProgress.setVisibility(View.INVISIBLE);
        mShareLayout.startAnimation(mOpenLayoutAnim);
        mShareBg.startAnimation(AnimationUtils.loadAnimation(mContext, 
            R.anim.share_bg_in));
    }
    
    private void CloseShareAnim()
    {
        mShareLayout.setTag(0);
        mShareLayout.startAnimation(mCloseLayoutAnim);
        // While a share is in progress the background is not faded out, so it stays until the
        // whole view is hidden.
        if(mShareProgress.getVisibility() != View.VISIBLE)
        {
            mShareBg.startAnimation(AnimationUtils.loadAnimation(mContext, 
                R.anim.share_bg_out));
        }        
    }
    
    private void CloseLayout()
    {               
        // Calling super skips the overridden setVisibility, which would only start the close
        // animation again instead of hiding the view.
        super.setVisibility(View.GONE);
        // Needs mIShareView, which is set by SetActivityAndInterface; without it this line throws.
        mIShareView.ResumeHighlightItem();
    }

    public void onAnimationEnd(Animation anim)
    {
        // Clears fill-after for either animation; the open one is already at its rest position.
        mShareLayout.clearAnimation();
        if(anim == mCloseLayoutAnim) 
        {
            mShareLayout.setVisibility(View.GONE);            
            // Null means no share thread is pending, so the view closes now. Otherwise the
            // worker's close message will close it, and resetting the flag below sends that
            // message into the CloseLayout branch.
            if(mShareClass==null)
            {
                CloseLayout();
            }
            mShareClass = null;
        }
    }

    public void onAnimationRepeat(Animation anim)
    {
    }

    public void onAnimationStart(Animation anim)
    {
    }
    
    /**
     * Callers use this to trigger the animations. VISIBLE shows the view and slides the panel in,
     * but only if the view was not already visible. GONE only starts the slide-out; the real
     * hiding happens later in CloseLayout. INVISIBLE is ignored.
     */
    public void setVisibility(int visibility) 
    {
        if(visibility == View.VISIBLE)   
        {
            if(super.getVisibility() != View.VISIBLE)
            {
                super.setVisibility(visibility);
                OpenShareAnim();
            }
        }
        else if(visibility == View.GONE)
        {
            if(super.getVisibility() != View.GONE)
            {
                CloseShareAnim();
            }
        }
    }
}
