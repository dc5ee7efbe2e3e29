/*
 * Entry activity that passes the user on to MzNote. onCreate builds a DataDeal, starts MzNote and
 * finishes. onDestroy calls SaveIntroduct. The class also holds a ViewPager adapter that serves
 * prebuilt page views from mViewList, and a page listener that highlights the matching dot in
 * mImageIndicators. Its login click handler turns on auto-sync only when both network and an SD
 * card are present, then goes home.
 */
package com.android.mznote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.UtilityFunc;
import com.android.mznote.view.ViewWidget;

import java.util.ArrayList;

public class MzIntroduce extends Activity implements OnClickListener {

    public static final String LOGIN = "login";
    private ViewPager mViewPager = null;
    private ViewGroup mViewIndicators = null;
    // 页面列表
    private ArrayList<View> mViewList = null;
    private ImageView[] mImageIndicators = null;

    private LayoutInflater mLayoutInflater = null;

    private DataDeal mDataDeal = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mDataDeal = new DataDeal(this.getApplicationContext());
        if (!mDataDeal.GetIntroduct()) {
        }
        startHome();
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDataDeal.SaveIntroduct();
    }

    /**
     * 创建新的引导页
     */
    private View newPage(int imageID) {
        View hView = mLayoutInflater.inflate(R.layout.layout_introduction_content, null);
        ImageView hImageView = (ImageView) hView.findViewById(R.id.introduce_image);
        hImageView.setImageResource(imageID);
        return hView;
    }

    /**
     * 配合适配器的内容
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Comparing by identity works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        /**
         * 销毁item
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }

        /**
         * 实例化item
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViewList.get(position));
            // Each position maps to a fixed view in mViewList. The same view is added and returned
            // as its key, and destroyItem removes that same view.
            return mViewList.get(position);
        }

    }

    /**
     * 页卡滑动翻页效果响应
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Exactly one indicator is highlighted. For position 2 of four dots, index 2 gets the
            // highlight image and 0, 1 and 3 the plain one. mImageIndicators must have at least as
            // many entries as there are pages.
            for (int i = 0; i < mImageIndicators.length; i++) {
                if (position != i) {
                    mImageIndicators[i].setImageResource(R.drawable.introduct_indicator);
                }
                else {
                    mImageIndicators[i].setImageResource(R.drawable.introduct_indicator_highlight);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.introduce_login) {
            // Auto-sync is saved only when there is network and an SD card; each failed check
            // shows its own toast instead.
            if (!UtilityFunc.IsHaveInternet(MzIntroduce.this)) {
                ViewWidget.toast(this, getResources().getString(R.string.cloud_no_net));
            }
            else if (!SDUtil.sdCardExist()) {
                ViewWidget.toast(this, getResources().getString(R.string.no_sdcard));
            }
            else {
                mDataDeal.SaveAutoSyn(true);
            }
        }
        // Every click continues to MzNote, including failed checks and clicks on other views.
        startHome();
    }

    public void startHome() {
        Intent hIntent = new Intent(this, MzNote.class);
        startActivity(hIntent);
        // Finishing keeps this screen off the back stack, so pressing back in MzNote does not
        // return here.
        finish();
    }

}
