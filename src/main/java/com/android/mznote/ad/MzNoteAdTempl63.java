/*
 * Shows daily ad pages in a ViewPager. init decides whether to build them from edit files cached
 * on the SD card, or to first ask MzNoteAdService to download the configuration and the day edit
 * files. The configuration is a list of day names joined by the file separator, and a day counts
 * as present when MzNoteAd/<day>/edit.jason exists. Service results come back as ordered
 * broadcasts to AdvertisementReceiver, which is registered while the window is attached and either
 * calls gotoNext again or loads one page image. Images are kept only for the shown page, and
 * finish returns the configuration to the caller.
 */
package com.android.mznote.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.MzActivity;
import com.android.mznote.R;
import com.android.mznote.ad.data.EditsAdDB;
import com.android.mznote.ad.data.ImageLoader;
import com.android.mznote.ad.data.OrderAd;
import com.android.mznote.ad.protocol.AdClearCache;
import com.android.mznote.ad.protocol.MessageAD;
import com.android.mznote.ad.view.AdPage63Layout;
import com.android.mznote.ad.view.AdTitle;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.tool.UtilityFunc;
import com.android.mznote.view.ViewWidget;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class MzNoteAdTempl63 extends MzActivity implements MenuItem.OnMenuItemClickListener{
	
	/**
	 * Passed to SetID in onStart.
	 */
	public final static String AD_63_ID = "AD63";

	enum AdState {
		READ_LOCAL, ALREADY_DOWNLOAD_CONFIGURE_NO_NET, DOWNLOAD_CONFIGURE, DOWNLOAD_EDIT
	};

	/**
	 * Caps the no-network toasts for picture requests and is reset in onCreate; with the check
	 * totalToast <= 4, at most five toasts are shown (counts 0 through 4).
	 */
	private static int totalToast = 0;
	
	private Context mContext = null;
	private AdvertisementReceiver mAdReceiver = null;
	private String mConfigure = null;
	private EditsAdDB mEditsAdDB = null;
	private DataDeal mDataDeal = null;
	private ViewPager mViewPager = null;
	private ArrayList<AdPage63Layout> mViewList = null;
	/**
	 * Stays -1 until showUI builds the pages; onStart checks it before touching a page.
	 */
	private int mPageViewIndex = -1;
	private AdTitle mAdTitle = null;
	private TextView mLoadAgain = null;
	private ProgressBar mLoading = null;
	private AdClearCache mAdClearCacheThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ad_63);
		RecordTrack.d("MzNoteAdTempl63 onCreate");

		mContext = getApplicationContext();
		mAdReceiver = new AdvertisementReceiver();
		mAdTitle = (AdTitle) findViewById(R.id.home_ad_title);
		mAdTitle.setActivity(this);
		mLoadAgain = (TextView) findViewById(R.id.ad_load_again);
		mLoading = (ProgressBar) findViewById(R.id.ad_loading);
		mViewPager = (ViewPager) findViewById(R.id.ad_63_viewpage);

		// A null value means no configuration is known, which init treats as the first fetch.
		mConfigure = getIntent().getStringExtra("configure");
		mDataDeal = new DataDeal(mContext);
		
		totalToast = 0;
		// The retry area acts only while the retry text is visible, and it hides the text first,
		// so further taps do nothing until showError shows it again.
		findViewById(R.id.ad_load_again_action).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mLoadAgain.getVisibility() == View.VISIBLE) {
							mLoadAgain.setVisibility(View.GONE);
							init();
						}
					}
				});
		ImageLoader.init();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		super.SetID(AD_63_ID);
		RecordTrack.d("MzNoteAdTempl63 onStart");
		// Reloads the images that onStop cleared, but only once the page has finished layout.
		if (mViewList != null && mPageViewIndex >= 0){
			if(mViewList.get(mPageViewIndex).mIsGlobalLayout)
				mViewList.get(mPageViewIndex).loadAutoImages();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		RecordTrack.d("MzNoteAdTempl63 onStop");
		clearAllImages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.clearInstance();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// keyguard window type, which can no longer change once the window is added from 4.0 on
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
		IntentFilter intentFilterAd = new IntentFilter();
		// The priority lets this receiver get the ordered broadcast ahead of lower-priority
		// receivers, where abortBroadcast below can stop it. The permission limits senders to
		// those holding BROADCAST_PERMISSION.
		intentFilterAd.setPriority(Constants.Advertisement.Priority_999);
		intentFilterAd.addAction("com.android.mznote.adreceiver");
		registerReceiver(mAdReceiver, intentFilterAd, Constants.Advertisement.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow.
		unregisterReceiver(mAdReceiver);
	}

	public class AdvertisementReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int messageID = bundle.getInt("AD_ID");
			if (messageID == MessageAD.DOWNLOAD_CONFIGURE) {
				RecordTrack
						.d("MzNoteAdTempl63 Receiver MessageAD.DOWNLOAD_CONFIGURE");
				String content = bundle.getString("AD_CONTENT");
				// Content shorter than DAY_LENGTH is treated as no ads, and the code falls back to
				// the locally saved day list. Valid content is saved and then checked for missing
				// day edit files.
				if (content != null && content.length() >= Constants.Advertisement.DAY_LENGTH) {
					mConfigure = content;
					mDataDeal.SaveAdDayList(mConfigure);
					gotoNext(AdState.DOWNLOAD_EDIT);
				} else {
					gotoNext(AdState.READ_LOCAL);
					ViewWidget.toast(context, context.getResources().getString(R.string.ad_empty));
				}
			} else if (messageID == MessageAD.DOWNLOAD_DAY_EDIT) {
				RecordTrack
						.d("MzNoteAdTempl63 Receiver MessageAD.DOWNLOAD_DAY_EDIT");
				String configure = bundle.getString("AD_CONTENT");
				// A cache-clearing thread is started only when none is alive, so overlapping
				// broadcasts do not start a second one; the pages are then built from local files
				// either way.
				if (configure != null 
						&& (mAdClearCacheThread == null || !mAdClearCacheThread.isAlive())) {
					mAdClearCacheThread = new AdClearCache(configure);
					mAdClearCacheThread.start();
				}
				gotoNext(AdState.READ_LOCAL);
				abortBroadcast();
			} else if (messageID == MessageAD.DOWNLOAD_PIC) {
				RecordTrack.d("MzNoteAdTempl63 Receiver MessageAD.DOWNLOAD_PIC");
				RecordTrack.d("OrderAd.MessageContent="+ bundle.getString("AD_CONTENT"));

				OrderAd.Pages63Pic pages63Pic = (OrderAd.Pages63Pic) bundle.getSerializable("Page63Pic");
				// Only pictures for the page currently shown are loaded; the index comes from the
				// Page63Pic object that was sent along with the download request.
				if(pages63Pic != null && mPageViewIndex == pages63Pic.mPageIndex){
				    RecordTrack.d("viewindex="+pages63Pic.mPageIndex+" picindex="+pages63Pic.mPicIndex);
					mViewList.get(pages63Pic.mPageIndex).loadImage(pages63Pic.mPicIndex);
				}
				abortBroadcast();
				
			} else if (messageID == MessageAD.NET_OPEN) {
				RecordTrack.d("MzNoteAdTempl63 Receiver MessageAD.NET_OPEN");
				// The pager is visible only after showUI, so mViewList and mPageViewIndex are set
				// by then.
				if (mViewPager.getVisibility() == View.VISIBLE){
					mViewList.get(mPageViewIndex).loadAutoImages();
				}
			}
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The scrollbar is hidden during a swipe and turned back on in onPageSelected.
				mViewList.get(position).setScrollBarEnabled(false);
		}

		@Override
		public void onPageSelected(int position) {
			RecordTrack.d("onPageSelected="+position);
			// Loads images for the selected page and clears both neighbours, so the off-screen
			// pages the pager keeps do not hold images. The bounds checks skip neighbours past
			// either end, since position 0 has no left neighbour.
			mViewList.get(position).loadAutoImages();
			mViewList.get(position).setScrollBarEnabled(true);
			mPageViewIndex = position;
			if( (position - 1) >= 0  && (position - 1) < mViewList.size() ){
				mViewList.get(position - 1).clearAllImage();
			}
			if( (position + 1) >= 0  && (position + 1) < mViewList.size() ){
				mViewList.get(position + 1).clearAllImage();
			}
		}
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// matches.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			RecordTrack.d("MzNoteAdTempl63 destroyItem=" + position);
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			RecordTrack.d("MzNoteAdTempl63 instantiateItem=" + position);
			((ViewPager) container).addView(mViewList.get(position));
			return mViewList.get(position);
		}
	}

	private void init() {
		// Without an SD card nothing can be read or cached, so the error shows at once.
		if (!SDUtil.sdCardExist()) {
			showError();
		} else {
			boolean isHaveNet = UtilityFunc.IsHaveInternet(mContext);
			if (mConfigure == null && !isHaveNet) { // 以前都沒抓過廣告，現在無網路
				gotoNext(AdState.READ_LOCAL);
			}

			else if (mConfigure == null && isHaveNet) { // 以前都沒抓過廣告，現在有網路
				gotoNext(AdState.DOWNLOAD_CONFIGURE);
			}

			else if (mConfigure != null && !isHaveNet) { // 抓過廣告，現在無網路
				gotoNext(AdState.ALREADY_DOWNLOAD_CONFIGURE_NO_NET);
			}

			else if (mConfigure != null && isHaveNet) { // 抓過廣告，現在有網路
				gotoNext(AdState.DOWNLOAD_EDIT);
			}
		}
	}

	/**
	 * The two download states show the spinner and start the service, and the result arrives later
	 * through AdvertisementReceiver. ALREADY_DOWNLOAD_CONFIGURE_NO_NET forwards to READ_LOCAL.
	 * READ_LOCAL ends in showUI or showError.
	 */
	private void gotoNext(AdState state) {
		switch (state) {
		case DOWNLOAD_CONFIGURE:
			RecordTrack.d("UI DOWNLOAD_CONFIGURE");
			showLoading();
			startAdService(mContext, MessageAD.DOWNLOAD_CONFIGURE, null);
			break;
		case ALREADY_DOWNLOAD_CONFIGURE_NO_NET:
			RecordTrack.d("UI ALREADY_DOWNLOAD_CONFIGURE_NO_NET");
			gotoNext(AdState.READ_LOCAL);
			break;
		case DOWNLOAD_EDIT:
			RecordTrack.d("UI DOWNLOAD_EDIT");

			// Finds the first day without an edit file, and index equals the length when all are
			// present. For example, with "a/b/c" and b missing, the loop stops at 1, which is less
			// than 3, so the whole configuration is sent for download.
			String[] dayList = mConfigure.split(File.separator);
			int index;
			for (index = 0; index < dayList.length; index++) {
				File e = new File(SDUtil.getSDPath() + "/MzNoteAd/"
						+ dayList[index] + File.separator + "edit.jason");
				if (!e.exists()) {
					break;
				}
			}

			if (index < dayList.length) {
				showLoading();
				startAdService(mContext, MessageAD.DOWNLOAD_DAY_EDIT, mConfigure);
			} else {
				gotoNext(AdState.READ_LOCAL);
			}

			break;
		case READ_LOCAL:
			RecordTrack.d("UI READ_LOCAL");
			String content;
			// The in-memory configuration is preferred over the list stored by SaveAdDayList.
			if (mConfigure != null) {
				content = mConfigure;
			} else {
				content = mDataDeal.GetAdDayList();
			}

			if (content != null && analyseEdit(content)) {
				showUI();
			} else {
				showError();
			}

			break;
		}
	}

	/**
	 * Returns true and replaces mEditsAdDB only when every day has its edit file; any missing file
	 * returns false and leaves mEditsAdDB as it was.
	 */
	private boolean analyseEdit(String content) {
		boolean rValue = true;
		if (content != null) {
			String[] dayList = content.split(File.separator);
			for (String item : dayList) {
				File e = new File(SDUtil.getSDPath() + "/MzNoteAd/" + item
						+ File.separator + "edit.jason");
				if (!e.exists()) {
					rValue = false;
					break;
				}
			}

			if (rValue) {
				mEditsAdDB = new EditsAdDB(dayList);
			}
		}

		return rValue;
	}

	private void showUI() {
		mViewList = new ArrayList<AdPage63Layout>();
		// Each page's index here is the mPageIndex that DOWNLOAD_PIC broadcasts are matched
		// against.
		int length = mEditsAdDB.length();
		for (int index = 0; index < length; index++) {
			AdPage63Layout view = new AdPage63Layout(this, index,
					mEditsAdDB.getPage(index));
			mViewList.add(view);
		}

		mViewPager.setAdapter(new GuidePageAdapter());
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());

		mLoadAgain.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);
		mPageViewIndex = 0;
	}

	private void showError() {
		RecordTrack.d("showError");

		String error = null;
		// The toast names the cause when one is known, checking the SD card before the network.
		// Otherwise only the retry text appears, for example when local edit files are missing.
		if (!SDUtil.sdCardExist()) {
			error = getResources().getString(R.string.no_sdcard);
		} else if (!UtilityFunc.IsHaveInternet(mContext)) {
			error = getResources().getString(R.string.cloud_no_net);
		}
		if (error != null) {
			ViewWidget.toast(mContext, error);
		}

		mLoadAgain.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);
	}

	private void showLoading() {
		RecordTrack.d("showLoading");
		mLoadAgain.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
	}

	public static void startAdService(Context context, int id,
			String messageContent) {
		// When offline, the request is dropped without starting the service.
		if (UtilityFunc.IsHaveInternet(context)) {
			Intent adIntent = new Intent(context, MzNoteAdService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("AD_ID", id);
			if (messageContent != null) {
				bundle.putString("AD_URL", messageContent);
			}
			adIntent.putExtras(bundle);
			context.startService(adIntent);
		}
	}

	/**
	 * This variant also carries a Serializable under the given key; the service reads it back only
	 * under "Page63Pic".
	 */
	public static void startAdService(Context context, int id,
			String messageContent, String name, Serializable obj) {
		if (UtilityFunc.IsHaveInternet(context)) {
			Intent adIntent = new Intent(context, MzNoteAdService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("AD_ID", id);
			if (messageContent != null) {
				bundle.putString("AD_URL", messageContent);
			}
			if(obj != null){
				bundle.putSerializable(name, obj);
			}
			adIntent.putExtras(bundle);
			context.startService(adIntent);
		}else{
			// Only picture requests toast when offline, limited by totalToast.
			if(id == MessageAD.DOWNLOAD_PIC && totalToast <= 4){
				ViewWidget.toast(context, context.getResources().getString(R.string.cloud_no_net));
				totalToast ++;
			}
		}
	}

	/**
	 * Called from onStop to free the current page's images.
	 */
	public void clearAllImages(){
	    if(mViewList != null){
	    	mViewList.get(mPageViewIndex).clearAllImage();
	    }		
	}
	
	@Override
	public void finish() {
		// Hands the configuration back to the caller as LOAD_CONFIGURE_OK, or reports
		// LOAD_CONFIGURE_FAIL when none is known.
		if (mConfigure != null) {
			Intent result = new Intent();
			result.putExtra("configure", mConfigure);
			this.setResult(MessageAD.LOAD_CONFIGURE_OK, result);
		} else {
			this.setResult(MessageAD.LOAD_CONFIGURE_FAIL);
		}
		
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is Activity.RESULT_CANCELED, so a cancelled child activity closes this one
		// as well.
		if(resultCode == 0 ){
			finish();
		}
	}

	//-----menu-----
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single menu item leaves through finish, which sets the result first.
		MenuItem menuItem = menu.add(getResources().getString(R.string.ad_goto_home));
		menuItem.setOnMenuItemClickListener(this);
		return true;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		finish();
		return true;
	}
}
