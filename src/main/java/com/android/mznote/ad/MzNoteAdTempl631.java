/*
 * Shows a swipeable ad page. Before it starts, a caller must set the static mPage63 and mPicIndex,
 * because onCreate reads both without a null check. onCreate builds one AdPage631Layout per
 * picture for the current orientation, and GuidePageAdapter serves these views. A page loads its
 * image when it is instantiated and clears it when it is destroyed. While the window is attached,
 * a broadcast receiver reloads an image when a download or network message arrives. The page
 * listener keeps mPageViewIndex and mPicIndex in step with the visible page.
 */
package com.android.mznote.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.mznote.MzActivity;
import com.android.mznote.R;
import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.ad.data.OrderAd.Pages63Pic;
import com.android.mznote.ad.data.Page63;
import com.android.mznote.ad.protocol.MessageAD;
import com.android.mznote.ad.view.AdPage631Layout;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;

import java.io.File;
import java.util.ArrayList;

public class MzNoteAdTempl631 extends MzActivity implements MenuItem.OnMenuItemClickListener{
	public static final String AD_631_ID = "AD631";

	/**
	 * These are shared with the caller. mPicIndex.mPageIndex names which ad page is shown, and
	 * mPicIndex.mPicIndex gives the starting picture. Page selection writes back into mPicIndex,
	 * so the caller can read the last picture viewed.
	 */
	public static Page63 mPage63 = null;
	public static Pages63Pic mPicIndex = null;
	/**
	 * Nothing here reads it; onDestroy sets it back to true.
	 */
	public static boolean mIsShowText = true;
	
	private ViewPager mViewPager = null;
    private ArrayList<AdPage631Layout> mViewList = null;
    private AdvertisementReceiver mAdReceiver = null;
    /**
     * Holds the selected page position. onDestroy and setTextVisible use it to reach the current
     * page and its neighbours.
     */
    public int mPageViewIndex = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ad_631);

		mAdReceiver = new AdvertisementReceiver();

		RecordTrack.d("MzNoteAdTempl631 onCreate mPicIndex=" + mPicIndex.mPicIndex);
        mViewPager = (ViewPager) findViewById(R.id.ad_631_viewpage);
        mViewList = new ArrayList<AdPage631Layout>();
        
        // If the orientation is neither landscape nor portrait, no views are built and the adapter
        // shows zero pages.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showLandscape();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showPortrait();
		}
        
        mViewPager.setAdapter(new GuidePageAdapter());
        mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // This runs after setAdapter, so the pager already knows how many items it can jump to.
        mViewPager.setCurrentItem(mPicIndex.mPicIndex);
    }
    
   @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

		IntentFilter intentFilterAd = new IntentFilter();
		// The receiver calls abortBroadcast, so this priority decides whether it consumes the
		// ordered broadcast before lower-priority receivers see it.
		intentFilterAd.setPriority(Constants.Advertisement.Priority_1000);
		intentFilterAd.addAction("com.android.mznote.adreceiver");
		// Only senders that hold this permission can reach the receiver.
		registerReceiver(mAdReceiver, intentFilterAd, Constants.Advertisement.BROADCAST_PERMISSION, null);
    }
   
   @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
		// This pairs with the registration in onAttachedToWindow, so the receiver is live only
		// while the window is attached.
		unregisterReceiver(mAdReceiver);
    }
   
   @Override
	protected void onStart() {
		super.onStart();
		super.SetID(AD_631_ID);
	}

   @Override
   protected void onDestroy() {
       super.onDestroy();
       RecordTrack.d("MzNoteAdTempl631 onDestroy");
       // Clears images on the selected page and on each neighbour, since ViewPager keeps one page
       // on either side by default. The bounds checks skip a neighbour that does not exist, for
       // example left of page 0.
       if (mPageViewIndex < mViewList.size())
           mViewList.get(mPageViewIndex).clearImage();
	   if (((mPageViewIndex - 1) >= 0) && ((mPageViewIndex - 1) < mViewList.size()))
		   mViewList.get(mPageViewIndex - 1).clearImage();
	   if (((mPageViewIndex + 1) >= 0) && ((mPageViewIndex + 1) < mViewList.size()))
		   mViewList.get(mPageViewIndex + 1).clearImage();
	   mIsShowText = true;
   }

   private void showLandscape() {
	   AdPage631Layout view = null;
	   for (int index = 0; index < mPage63.mListPic.size(); index++) {
		   // Texts are looked up by picture index, so mPage631.mListText needs at least as many
		   // entries as mListPic has. Each view gets a Pages63Pic(page, index) that identifies it.
		   view = new AdPage631Layout(this, AdPage631Layout.SCREEN.LANDSCAPE, index, mPage63.mPage631.mListText.size(), 
				   mPage63.mDay + File.separator + mPage63.mPath, mPage63.mPage631.mListText.get(index), mPage63.mListPic.get(index),
				   new Pages63Pic(mPicIndex.mPageIndex, index));
		   mViewList.add(view);
	   }
   }

   private void showPortrait() {
	   AdPage631Layout view = null;
	   for (int index = 0; index < mPage63.mListPic.size(); index++) {
		   view = new AdPage631Layout(this, AdPage631Layout.SCREEN.PORTRAIT, index, mPage63.mPage631.mListText.size(), 
				   mPage63.mDay + File.separator + mPage63.mPath, mPage63.mPage631.mListText.get(index), mPage63.mListPic.get(index),
				   new Pages63Pic(mPicIndex.mPageIndex, index));
		   mViewList.add(view);
	   }
   }
   
   public void finish() {
       // Any ordinary finish reports result 1, while the home menu item reports 0, so the caller
       // can tell the two apart.
       setResult(1);
       super.finish();
   }

   public boolean onCreateOptionsMenu(Menu menu) {
       
       MenuItem item = menu.add(this.getResources().getString(R.string.ad_goto_home));
       item.setOnMenuItemClickListener(this);
       return true;
   }
   
   public boolean onMenuItemClick(MenuItem item) {
       // Calls super.finish directly so that the overridden finish cannot replace result 0 with 1.
       setResult(0);
       super.finish();
       return true;
   }
   
   /**
    * Acts only on the two neighbours, not on the selected page itself.
    */
   public void setTextVisible() {
	   if (((mPageViewIndex - 1) >= 0) && ((mPageViewIndex - 1) < mViewList.size()))
		   mViewList.get(mPageViewIndex - 1).setTextVisible();
	   if (((mPageViewIndex + 1) >= 0) && ((mPageViewIndex + 1) < mViewList.size()))
		   mViewList.get(mPageViewIndex + 1).setTextVisible();
   }
   
   class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

       @Override
       public void onPageScrollStateChanged(int state) {
       }

       @Override
       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
       }

       @Override
       public void onPageSelected(int index) {
    	   RecordTrack.d("onPageSelected=" + index);
    	   mPageViewIndex = index;
    	   // Writes into the shared static, so the caller sees the last picture viewed.
    	   mPicIndex.mPicIndex = index;
       }
       
   }
   
   class GuidePageAdapter extends PagerAdapter{

       @Override
       public int getCount() {
           return mViewList.size();
       }

       @Override
       public boolean isViewFromObject(View view, Object object) {
           // instantiateItem returns the view itself as the key object, so identity comparison is
           // enough.
           return view == object;
       }

       @Override
       public void destroyItem(View container, int position, Object object) {
    	   RecordTrack.d("MzNoteAdTempl631 destroyItem=" + position);
    	   ((ViewPager) container).removeView(mViewList.get(position));
    	   // Releases the image of a page that has left the pager's kept range.
    	   mViewList.get(position).clearImage();
       }

       @Override
       public Object instantiateItem(View container, int position) {
    	   RecordTrack.d("MzNoteAdTempl631 instantiateItem=" + position);
    	   ((ViewPager) container).addView(mViewList.get(position));
    	   mViewList.get(position).setTextVisible();
    	   mViewList.get(position).loadImage();
           return mViewList.get(position);
       }
	   
   }
   
   public class AdvertisementReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			// If the extras have no ID, getInt yields 0, which matches neither branch below.
			int messageID = bundle.getInt(OrderAd.MESSAGE_ID);

			if (messageID == MessageAD.DOWNLOAD_PIC) {
				RecordTrack.d("MzNoteAdTempl631 Receiver MessageAD.DOWNLOAD_PIC");
				RecordTrack.d("OrderAd.MessageContent=" + bundle.getString(OrderAd.MESSAGE_CONTENT));
				Object picExtra = bundle.getSerializable(Pages63Pic.NAME);
				Pages63Pic pages63Pic = (picExtra instanceof Pages63Pic) ? (Pages63Pic) picExtra : null;
				// Reloads only when the downloaded picture belongs to this ad page and its index
				// names an existing view. The broadcast is still aborted even when it does not
				// match.
				if (pages63Pic != null &&
						mPicIndex.mPageIndex == pages63Pic.mPageIndex &&
						pages63Pic.mPicIndex >= 0 &&
						pages63Pic.mPicIndex < mViewList.size()) {
					RecordTrack.d("viewindex=" + pages63Pic.mPageIndex + " picindex=" + pages63Pic.mPicIndex);
					mViewList.get(pages63Pic.mPicIndex).loadImage();
				} 
				// Both handled messages are consumed here; any other message ID goes on to
				// lower-priority receivers.
				abortBroadcast();
			}  else if (messageID == MessageAD.NET_OPEN) {
				RecordTrack.d("MzNoteAdTempl631 Receiver MessageAD.NET_OPEN");
				// When the network comes back, only the selected page is reloaded, and only while
				// the pager is visible.
				if (mViewPager.getVisibility() == View.VISIBLE && mPageViewIndex < mViewList.size()) {
					mViewList.get(mPageViewIndex).loadImage();
				}
				abortBroadcast();
			}
		}
	}
}
