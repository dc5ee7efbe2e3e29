/*
 * Builds the diary screen's title bar from layout_home_note_title and routes clicks on its OK,
 * menu and cloud buttons. OK and menu clicks go to the IHomeNoteInsideViewRelate given to
 * SetNoteViewRelate, so that setter must run before either button is tapped. A cloud click checks
 * the network and the SD card, then asks HomeNote.StartCloud for a full update. The cloud-running
 * flag is kept in mIsClouding so that SetOkState can re-apply it when the bar switches from edit
 * to browse state.
 */
package com.android.mznote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.protocol.IHomeNoteInsideViewRelate;
import com.android.mznote.tool.UtilityFunc;

/**
 * 日记本界面Title栏
 * 
 */
public class HomeNoteTitle extends LinearLayout implements View.OnClickListener {

    /**
     * Null until SetNoteViewRelate is called; OK and menu clicks dereference it.
     */
    private IHomeNoteInsideViewRelate mNoteViewRelate = null;

    private ImageButton mImgButtonOK = null;

    private ImageButton mImgButtonMenu = null;

    private ImageButton mImgButtonCloudSyn = null;

    private ProgressBar mPgCloudRotate = null;

    private Context mContext = null;

    /**
     * Last value given to SetCloudState; SetOkState replays it and getCloudState returns it.
     */
    private boolean mIsClouding = false;

    public HomeNoteTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_home_note_title, this);

        // Title中的按钮
        mImgButtonOK = (ImageButton)findViewById(R.id.title_ok);
        mImgButtonOK.setOnClickListener(this);

        mImgButtonMenu = (ImageButton)findViewById(R.id.title_menu);
        mImgButtonMenu.setOnClickListener(this);

        mImgButtonCloudSyn = (ImageButton)findViewById(R.id.title_cloud_syn);
        mImgButtonCloudSyn.setOnClickListener(this);
        // The cloud button starts GONE, and SetCloudState sets it GONE again each time it is
        // called.
        mImgButtonCloudSyn.setVisibility(View.GONE);

        mPgCloudRotate = (ProgressBar)findViewById(R.id.title_cloud_synning);
    }

    public void SetNoteViewRelate(IHomeNoteInsideViewRelate noteViewRelate) {
        mNoteViewRelate = noteViewRelate;
    }

    /**
     * 设置是编辑状态还是浏览状态
     * 
     * @param isVisible
     *            true编辑状态/false浏览状态
     */
    public void SetOkState(boolean isVisible) {

        mImgButtonOK.setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);

        // In edit state the cloud button and spinner become INVISIBLE and keep their space. In
        // browse state SetCloudState is re-run with the stored flag, which sets the cloud button
        // GONE and leaves the spinner as it was.
        if (isVisible == true) {
            mImgButtonCloudSyn.setVisibility(View.INVISIBLE);
            mPgCloudRotate.setVisibility(View.INVISIBLE);
        } else {
            SetCloudState(mIsClouding);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_ok) {
            // Edit mode is left first, then the bar itself switches to browse state.
            mNoteViewRelate.QuitEditMode();
            SetOkState(false);
        } else if (v.getId() == R.id.title_menu) {
            mNoteViewRelate.SetMenuMode();
        } else if (v.getId() == R.id.title_cloud_syn) {
            // Without a network a one-button dialog whose confirm does nothing is shown; without
            // an SD card only a toast appears; only when both checks pass is UPDATE_ALL sent with
            // a null argument.
            if (!UtilityFunc.IsHaveInternet(mContext)) {
                new DialogAlert(mContext, mContext.getResources().getString(R.string.app_name),
                        mContext.getResources().getString(R.string.cloud_no_net), mContext
                                .getResources().getString(R.string.sure)) {
                    @Override
                    public void onPositive() {
                    }
                };
            } else if (!SDUtil.sdCardExist()) {
                ViewWidget.toast(mContext,
                        mContext.getResources().getString(R.string.no_sdcard));
            } else {
                HomeNote.StartCloud(mContext, MessageStruct.UPDATE_ALL, null);
            }
        }
    }

    public void SetCloudState(boolean isRun) {
        // Whatever isRun is, the flag is stored and the cloud button is set GONE.
        mIsClouding = isRun;
        mImgButtonCloudSyn.setVisibility(View.GONE);
    }

    public boolean getCloudState() {
        return mIsClouding;
    }

    /**
     * Only the cloud button's drawable changes, between the error selector and the normal one; its
     * visibility is left as it is.
     */
    public void setCloudStatError(boolean isError) {
        if (isError) {
            mImgButtonCloudSyn.setImageDrawable(getResources().getDrawable(
                    R.drawable.selector_title_cloud_syn_error));
        } else {
            mImgButtonCloudSyn.setImageDrawable(getResources().getDrawable(
                    R.drawable.selector_title_cloud_syn));
        }
    }
}
