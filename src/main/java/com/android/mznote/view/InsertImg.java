/*
 * Pop-up photo menu for the note editor: a sliding panel with camera and album buttons over a
 * tappable background. setVisibility(VISIBLE) slides the panel in, while setVisibility(GONE) or a
 * background tap slides it out. The view is only really set GONE, and the highlight restored, when
 * the close animation ends. The buttons launch the camera or the gallery through
 * EditNoteActivity.startActivityForResult with their view ids as request codes.
 * handleActivityResult takes those same codes and passes the chosen image path to
 * NHandlerInsertImg. Tags on the buttons, 1 for pending and 0 for handled, track whether a request
 * is outstanding.
 */
package com.android.mznote.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerInsertImg;
import com.android.mznote.R;
import com.android.mznote.share.IHighlightItem;
import com.android.mznote.tool.RecordTrack;

import java.io.File;
import java.io.IOException;

/**
 * 点击添加照片后弹出的菜单
 * 
 */

public class InsertImg extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

    /**
     * Panel height in dp. It is multiplied by the density to get the slide distance in pixels, so
     * a density of 2.0 gives 404 px.
     */
    private final static int INSERT_LAYOUT_HEIGHT = 202;

    /**
     * Duration in milliseconds of both the open and close slides.
     */
    private final static int INSERT_LAYOUT_ANIM_TIME = 300;

    /**
     * Joined to SDUtil.getSDPath(). The camera is told to write here, and handleActivityResult
     * reads the same file back.
     */
    private final static String CAPTURE_TEMP_PATH = "MznoteTemp.jpg"; // 临时使用的本地照片文件名

    private Context mContext = null;

    /**
     * Loaded in the constructor before the animations are built, since the slide distance depends
     * on it.
     */
    private float mDensity = 0f; // 当前设备dp和px的转换率

    private Button mInsertCamera = null; // 添加照片-照相

    private Button mInsertAlbum = null; // 添加照片-从相册选择

    private LinearLayout mInsertLayout = null; // 添加照片菜单layout

    private ImageView mInsertBg = null; // 添加照片菜单背景layout

    private TranslateAnimation mOpenLayoutAnim = null; // 弹出动画

    private TranslateAnimation mCloseLayoutAnim = null; // 隐藏动画

    private EditNoteActivity mActivity = null; // 摄像或从相册中选择照片后的结果通知的activity

    private IHighlightItem mHighlight = null; // 添加照片返回后的当前正在高亮项目

    private NHandlerInsertImg mNHandlerInsertImg = null;

    public InsertImg(Context context, AttributeSet attrs) {

        super(context, attrs);

        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_insert, this);

        mContext = context;

        // Must run before InitShareLayoutAnim; with a density of 0 the slide distance would be 0
        // and the panel would not move.
        LoadScreenPara();
        InitViewClick();

        InitShareLayoutAnim();

    }

    /**
     * Must be called before any click or close. onClick uses the activity and handler, and
     * CloseLayout dereferences the highlight.
     */
    public void SetActivityAndInterface(EditNoteActivity activity,
            NHandlerInsertImg nHandlerInsertImg, IHighlightItem highlight) {

        mActivity = activity;
        mNHandlerInsertImg = nHandlerInsertImg;
        mHighlight = highlight;
    }

    private void LoadScreenPara() {

        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    private void InitViewClick() {

        mInsertLayout = (LinearLayout)findViewById(R.id.insert_layout);

        mInsertBg = (ImageView)findViewById(R.id.insert_bg);
        // A tap on the background outside the panel closes the menu.
        mInsertBg.setClickable(true);
        mInsertBg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                CloseInsertAnim();
            }
        });

        mInsertCamera = (Button)findViewById(R.id.insert_camera);
        mInsertCamera.setOnClickListener(this);

        mInsertAlbum = (Button)findViewById(R.id.insert_album);
        mInsertAlbum.setOnClickListener(this);
    }

    private void InitShareLayoutAnim() {

        // The panel opens by sliding from yDiff below its place up to 0, and closes by sliding
        // back down by the same amount.
        float yDiff = mDensity * INSERT_LAYOUT_HEIGHT;

        // 弹出动画初始化
        mOpenLayoutAnim = new TranslateAnimation(0, 0, yDiff, 0);
        mOpenLayoutAnim.setDuration(INSERT_LAYOUT_ANIM_TIME);
        mOpenLayoutAnim.setAnimationListener(this);
        // fillAfter keeps the panel at its end position until onAnimationEnd clears the animation.
        mOpenLayoutAnim.setFillAfter(true);
        mOpenLayoutAnim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);

        // 隐藏动画初始化
        mCloseLayoutAnim = new TranslateAnimation(0, 0, 0, yDiff);
        mCloseLayoutAnim.setDuration(INSERT_LAYOUT_ANIM_TIME);
        // The listener lets onAnimationEnd tell this close animation apart and finish hiding the
        // view.
        mCloseLayoutAnim.setAnimationListener(this);
        mCloseLayoutAnim.setFillAfter(true);
        mCloseLayoutAnim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
    }

    private void OpenInsertAnim() {

        mInsertLayout.setVisibility(View.VISIBLE);
        mInsertLayout.setTag(1);
        mInsertLayout.startAnimation(mOpenLayoutAnim);

        // The background runs its own enter animation alongside the panel slide.
        mInsertBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.insert_bg_in));
    }

    private void CloseInsertAnim() {

        mInsertLayout.setTag(0);
        // Nothing is hidden here; the view becomes GONE only in onAnimationEnd after this
        // animation finishes.
        mInsertLayout.startAnimation(mCloseLayoutAnim);

        mInsertBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.insert_bg_out));
    }

    private void CloseLayout() {

        // super is used because this class's own setVisibility(GONE) would start the close
        // animation again instead of hiding the view.
        super.setVisibility(View.GONE);
        mHighlight.ResumeHighlightItem();
    }

    @Override
    public void onClick(View v) {

        // Both actions need an SD card. Without one, only a toast is shown and the menu stays
        // open, because CloseInsertAnim sits in the else branch.
        if (!SDUtil.sdCardExist()) {
            ViewWidget.toast(mContext, mContext.getResources().getString(R.string.need_tcard_support));
        } else {
            if (v == mInsertCamera) {

                // With no space, the method returns before CloseInsertAnim, so the menu stays
                // open.
                if (!SDUtil.volume()) {
                    ViewWidget.toast(mContext, mContext.getResources().getString(R.string.no_space_to_capture));
                    return;
                }

                // Tag 1 marks a pending capture; handleActivityResult resets it to 0 once the
                // result is handled.
                mInsertCamera.setTag(1);

                try {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // With EXTRA_OUTPUT the camera writes the full image to this file, and
                    // handleActivityResult reads it back from the same path.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(SDUtil.getSDPath(), CAPTURE_TEMP_PATH)));

                    // The view id is used as the request code, and handleActivityResult switches on
                    // the same ids.
                    mActivity.startActivityForResult(intent, R.id.insert_camera);

                } catch (Exception e) {
                    // A failure to launch, such as no camera app being available, is only logged.
                    // The tag stays 1 and the menu still closes.
                    RecordTrack.d("Insert Camera fail");
                }

            } else if (v == mInsertAlbum) {

                if (!SDUtil.volume()) {
                    ViewWidget.toast(mContext, mContext.getResources().getString(R.string.no_space_to_album));
                    return;
                }

                // Marks a pending pick, which handleActivityResult requires before it will accept
                // the album result.
                mInsertAlbum.setTag(1);

                try {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    mActivity.startActivityForResult(intent, R.id.insert_album);

                } catch (Exception e) {
                    RecordTrack.d("Insert album fail");
                }
            }

            // Runs after either button's launch attempt, whether or not the launch worked.
            CloseInsertAnim();
        }
    }

    @Override
    public void onAnimationEnd(Animation anim) {

        // Clearing after the open slide leaves the panel where it is, because its end offset is 0.
        // After the close slide the panel would return to its place, which is why it is set GONE
        // just below.
        mInsertLayout.clearAnimation();

        // Only the close animation hides the view; the end of the open animation needs nothing
        // more.
        if (anim == mCloseLayoutAnim) {
            mInsertLayout.setVisibility(View.GONE);
            CloseLayout();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void setVisibility(int visibility) {

        // VISIBLE shows the view and starts the open slide only if it is not visible already. GONE
        // only starts the close slide, and the real GONE happens when that slide ends. INVISIBLE
        // and any other value are ignored.
        if (visibility == View.VISIBLE) {

            if (getVisibility() != View.VISIBLE) {

                super.setVisibility(visibility);
                OpenInsertAnim();
            }

        } else if (visibility == View.GONE) {

            if (getVisibility() != View.GONE) {
                CloseInsertAnim();
            }
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Becomes false only for request codes other than the two button ids, so the caller can
        // tell whether the result was handled here.
        boolean onRight = true;

        switch (requestCode) {

            case R.id.insert_camera:

                // The camera result is skipped only when the tag equals 0, meaning it was already
                // handled. A null tag or 1 goes ahead and reads the temporary file.
                if (resultCode == Activity.RESULT_OK) {

                    Object obj = mInsertCamera.getTag();

                    if (obj != null && obj.equals(0)) {
                        break;
                    }

                    File file = new File(SDUtil.getSDPath(), CAPTURE_TEMP_PATH);

                    // Logs the size of the captured file.
                    RecordTrack.d("Insert Capture.Size=" + file.length());

                    try {

                        mNHandlerInsertImg.insertImg(file.getAbsolutePath());

                    } catch (IOException e) {
                        RecordTrack.d("Insert image error:" + e.getMessage());

                    } finally {
                        // The tag is reset in finally, so it becomes 0 even after an IOException,
                        // and a repeated result for the same capture is then skipped.
                        mInsertCamera.setTag(0);
                    }
                }

                break;

            case R.id.insert_album:

                if (resultCode == Activity.RESULT_OK) {

                    // Unlike the camera case, the album result needs the tag to be exactly 1. The
                    // tag is reset before the data is read.
                    if (mInsertAlbum.getTag() != null && mInsertAlbum.getTag().equals(1)) {

                        mInsertAlbum.setTag(0);

                        if (data != null) {

                            Uri uri = data.getData();
                            // The DATA column gives the picture's file path, which is what
                            // insertImg receives; the other three columns are only logged.
                            Cursor myCursor = mActivity.getContentResolver()
                                    .query(uri, new String[] { MediaStore.Images.Media._ID,
                                            MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                                            MediaStore.Images.Media.DISPLAY_NAME }, null, null, null);

                            // Columns 0-3 are read by position, in the order the query asks for.
                            myCursor.moveToFirst();

                            String imgNo = myCursor.getString(0);
                            String imgPath = myCursor.getString(1);
                            String imgSize = myCursor.getString(2);
                            String imgName = myCursor.getString(3);

                            // The cursor is closed as soon as the four values have been read.
                            myCursor.close();

                            RecordTrack.d("Insert Album." + "imgNo:" + imgNo + " imgPath:"
                                    + imgPath + " imgSize:" + imgSize + " imgName" + imgName);

                            try {
                                // An IOException from inserting is only logged, and the method
                                // still returns true.
                                mNHandlerInsertImg.insertImg(imgPath);

                            } catch (IOException e) {
                                RecordTrack.d("Insert image error:" + e.getMessage());
                            }
                        }
                    }
                }

                break;

            default:
                // Any other request code is not one of this menu's, so false tells the caller it
                // was not handled here.
                onRight = false;
                break;
        }

        return onRight;
    }
}
