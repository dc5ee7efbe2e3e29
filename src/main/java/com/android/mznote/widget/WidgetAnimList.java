/*
 * A vertical LinearLayout holding three WidgetAnimItem layers (top, middle, bottom) and drawing
 * them tilted in 3D with android.graphics.Camera. When not animating, drawChild applies a fixed
 * rotation per layer in SetDefaultRotate. The top layer's projected corner offset is stored in
 * mWidgetAnimParas and in the static bottom-bar fields, and the middle and bottom translations
 * read it back, so the top layer must be drawn first. startAnim hands the tilt over to per-item
 * RotateCameraAnimator animations until the bottom one ends. ExtendReceiver fills the layers from
 * stored note UUIDs; it runs once in the constructor and again on each refresh broadcast while
 * attached.
 */
package com.android.mznote.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.RecordTrack;

import java.io.File;
import java.util.ArrayList;

public class WidgetAnimList extends LinearLayout  {
    //各个图层
    private static final int TOP_NOTE = 0;
    private static final int MID_NOTE = 1;
    private static final int BOTTOM_NOTE = 2;

    //checkbox和图层的xoffset和yoffset
    public static float mBottomBarXOffset = 0;
    public static float mBottomBarYOffset = 0;
    public static float mBottomBarXScale = 0;

    private static final int SCREEN_WIDTH_540 = 540;//DRAW PARA
    private static final int SCREEN_WIDTH_1080 = 1080;

    /**
     * Entry 2 of each set is the resting tilt and entries 0 and 1 are intermediate keyframes for
     * startAnim. Example: a 720-px-wide screen falls in the 1080 branch, so the top and bottom
     * layers rest at -15 degrees and the middle layer at 15.
     */
    private static final int[] ANGLE1_540 = {-27, -16, -18};//DRAW PARA
    private static final int[] ANGLE1_1080 = {-22, -8, -15};
    private static final int[] ANGLE1_OTHER = {-20, -6, -13};//DRAW PARA
    private static final int[] ANGLE2_540 = {30, 10, 18};
    private static final int[] ANGLE2_1080 = {25, 9, 15};
    private static final int[] ANGLE2_OTHER = {23, 6, 13};

    private static final int ITEM_NUM = 3;                  //layer num
    /**
     * Four durations passed to each animator together with a four-angle keyframe array.
     */
    private static final long[] ANIM_DURATION = {470, 400, 500, 330};//DRAW PARA
    public static boolean mIsAnim = false;
    private ArrayList<WidgetAnimItem> mAnimItemList = new ArrayList<WidgetAnimItem>();
    private WidgetAnimParas mWidgetAnimParas = new WidgetAnimParas();

    //Canvas Dealing
    private PaintFlagsDrawFilter mFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Matrix mMatrix = new Matrix();
    private Camera mCamera = new Camera();

    /**
     * misAnim stays true from startAnim until the first bottom-layer update after that animation
     * ends; misAnimReadyOver carries the end signal from onAnimationEnd to that update.
     */
    private boolean misAnim = false;
    private boolean misAnimReadyOver = false;
    /**
     * Captured from the top layer on each static draw and used by startAnim for pivots, so they
     * are zero until the first draw.
     */
    private int mAnimItemWidth = 0;
    private int mAnimItemHeight = 0;
    private int mAngleSet1[];
    private int mAngleSet2[];
    private int mScreenWidth;

    //透明度设置150
    private final int DEFAULT_ALPHA = 150;

    private View mParent = null;
    private ExtendReceiver mReceiver = new ExtendReceiver();//刷新该UI
    private LinearLayout mMenuExpandLayout = null;

    public WidgetAnimList(Context context, AttributeSet attrs) {
        super(context, attrs);
        //垂直排版
        this.setOrientation(LinearLayout.VERTICAL);
        RecordTrack.d("WidgetAnimList");

        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        mScreenWidth = dm.widthPixels;

        // Widths up to 540 use the 540 set and 541–1080 use the 1080 set.
        if (mScreenWidth <= SCREEN_WIDTH_540)
        {
            RecordTrack.d("SCREEN_WIDTH_540");
            mAngleSet1 = ANGLE1_540;
            mAngleSet2 = ANGLE2_540;
        }
        else if(mScreenWidth <= SCREEN_WIDTH_1080)
        {
            RecordTrack.d("SCREEN_WIDTH_1080");
            mAngleSet1 = ANGLE1_1080;
            mAngleSet2 = ANGLE2_1080;
        }
        else
        {
            RecordTrack.d("SCREEN_WIDTH_OTHER");
            mAngleSet1 = ANGLE1_OTHER;
            mAngleSet2 = ANGLE2_OTHER;
        }

        //init list   把三个item加入到当前LinearLayout和mAnimItemList中
        for (int i = 0; i < ITEM_NUM; ++i) {
            WidgetAnimItem animItem = new WidgetAnimItem(getContext(), null);
            //给layer1 layer2 layer3赋值
            animItem.SetDefaultValue(i, WidgetAnimList.this);
            this.addView(animItem, i);//把当前的index为i的layer放到处于索引i处
            mAnimItemList.add(animItem);
        }
        // Called directly with a null intent, which onReceive never reads, so saved notes show
        // before the view is attached.
        mReceiver.onReceive(getContext(), null);    //调用Receiver的onReceive,目的：将已保存的便签放入widget的NOTE
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.mznote.widget.WidgetAnimList.ExtendReceiver");
        // Registration lasts only while attached; the cancel button in each item sends this
        // action.
        getContext().registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more;

        // While animating, children draw untransformed here and their own Animation supplies the
        // rotation.
        if (misAnim) {
            more = super.drawChild(canvas, child, drawingTime);
        } else {
            canvas.save();

            // The child's position in mAnimItemList equals its child index, because the
            // constructor added the views in the same order.
            int index = mAnimItemList.indexOf(child);

            SetDefaultRotate(canvas, child, index);
            // Resets the shadow alpha each static frame, overriding the last animated value.
            mAnimItemList.get(index).SetBgAlpha(DEFAULT_ALPHA);

            more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
        }

        return more;
    }

    /*
     * 按图层索引设置静止时的旋转矩阵并作用到canvas，
     * 顶层时记录映射后的偏移量
     * */
    private void SetDefaultRotate(Canvas canvas, View child, int index) {
        // Starts as the layer's top-left corner; for the top layer it becomes the bottom-left
        // corner (0, childHeight) before mapping.
        float[] pos = {0, 0};
        int childWidth = child.getWidth();
        int childHeight = child.getHeight();
        mMatrix.reset();
        mCamera.save();
        //给matrix设置参数，对canvas进行定位
        switch (index)
        {
            case TOP_NOTE:
            {

                pos[1] = childHeight;
                mCamera.rotateX(mAngleSet1[2]);//绕x轴旋转

                mCamera.getMatrix(mMatrix);//将camera的作用赋值给matrix
                mCamera.restore();
                // Pre/post translation makes the rotation pivot on the horizontal centre of the
                // top edge, so the top layer's lower edge swings.
                mMatrix.preTranslate(-childWidth / 2, 0);//camera投影前将中心移到child宽度的一半处
                mMatrix.postTranslate(childWidth / 2, 0);//注意点的顺序
                break;
            }
            case MID_NOTE:
            {
                mCamera.rotateX(mAngleSet2[2]);
                mCamera.getMatrix(mMatrix);
                mCamera.restore();
                // In this parent canvas, with equal item heights, y = 2·height is the middle
                // layer's bottom edge and the bottom layer's top edge, so both hinge on the seam
                // between them.
                mMatrix.preTranslate(-childWidth / 2, -childHeight * 2);
                mMatrix.postTranslate(childWidth / 2, childHeight * 2);
                // Shifts the layer up by twice the height the top layer lost, closing the gap its
                // tilt leaves; mY comes from the top layer, drawn earlier in the same pass.
                mMatrix.postTranslate(0, -mWidgetAnimParas.notes[TOP_NOTE].mY * 2);
                break;
            }
            case BOTTOM_NOTE:
            {
                mCamera.rotateX(mAngleSet1[2]);
                mCamera.getMatrix(mMatrix);
                mCamera.restore();
                mMatrix.preTranslate(-childWidth / 2, -childHeight * 2);
                mMatrix.postTranslate(childWidth / 2, childHeight * 2);
                mMatrix.postTranslate(0, -mWidgetAnimParas.notes[TOP_NOTE].mY * 2);//otherwise gap
                break;
            }
        }
        //将上面的matrix中的值赋值给canvas
        canvas.setDrawFilter(mFilter);
        canvas.concat(mMatrix);

        if(index == TOP_NOTE)
        {
            // Projects the top layer's bottom-left corner: pos[0] is how far it moved inward and
            // childHeight − pos[1] how much height the tilt removed.
            mMatrix.mapPoints(pos);
            //保存顶区的checkbox xoffset yoffset
            mWidgetAnimParas.notes[index].mX = pos[0];
            mWidgetAnimParas.notes[index].mY = childHeight - pos[1];
            mAnimItemWidth = childWidth;
            mAnimItemHeight = childHeight;


            // Example: width 400 with mX = 20 gives scale (400 − 40) / 400 = 0.9, X offset 20 and
            // Y offset 3·mY.
            mBottomBarXScale = (mAnimItemWidth - 2 * mWidgetAnimParas.notes[index].mX)/mAnimItemWidth;
            mBottomBarXOffset = mWidgetAnimParas.notes[index].mX;
            mBottomBarYOffset = 3 * mWidgetAnimParas.notes[index].mY;

            RecordTrack.d("pos[0].x:" + pos[0] + " pos[0].y:" + pos[1]);
        }
    }

    @Override
    public void invalidate() {
        // The parent is looked up once and cached, then repainted along with this view on every
        // invalidate.
        if (mParent == null) {
            mParent = (View) getParent();

        }
        if (mParent != null)
            mParent.invalidate();
        super.invalidate();
    }

    public int GetCancel(){
        // Item 0 stands for all three because SetCancel always changes the three together.
        return mAnimItemList.get(0).GetCancel();
    }

    public void SetCancel(int cancel){
        // 3 equals ITEM_NUM, the size of mAnimItemList.
        for(int i = 0; i < 3; i++){
            mAnimItemList.get(i).SetCancel(cancel);
        }
    }

    public void closeMenu(){
        // Requires setMenuID to have supplied the menu first.
        mMenuExpandLayout.setVisibility(View.INVISIBLE);
    }

    public void setMenuID(LinearLayout menu){
        mMenuExpandLayout = menu;
    }

    /**
     * True as soon as any layer shows a note.
     */
    public boolean getItem(){
        boolean note = false;
        for(WidgetAnimItem widgetAnimItem : mAnimItemList){
            if(widgetAnimItem.getNote() != null){
                note = true;
                break;
            }
        }
        return note;
    }
    //三个图层的旋转动画
    public void startAnim() {
        misAnim = true;

        // Keyframes start and end at the resting tilt, so static drawing resumes without a jump
        // once misAnim clears.
        float[] rotateDeg = {mAngleSet1[2], mAngleSet1[0], mAngleSet1[1], mAngleSet1[2]};
        // The top layer pivots on the centre of its top edge (y = 0) in its own coordinates,
        // matching SetDefaultRotate.
        float[] centerPos = {mAnimItemWidth / 2, 0};

        RotateCameraAnimator rotateCameraAnimatorTop = new RotateCameraAnimator(ANIM_DURATION, rotateDeg, centerPos, TOP_NOTE, mAnimItemHeight);
        rotateCameraAnimatorTop.AddUpdateListener(new RotateCameraAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(float angle) {
                // Alpha follows the tilt relative to rest: with the 1080 set (rest −15), angle −22
                // gives 150·22/15 = 220 and −8 gives 80.
                int alpha = (int) (DEFAULT_ALPHA * (angle / mAngleSet1[2]));

                mAnimItemList.get(TOP_NOTE).SetBgAlpha(alpha);
            }
        });

        mAnimItemList.get(TOP_NOTE).startAnimation(rotateCameraAnimatorTop);

        RotateCameraAnimator rotateCameraAnimatorBottom = new RotateCameraAnimator(ANIM_DURATION, rotateDeg, centerPos, BOTTOM_NOTE, mAnimItemHeight );
        rotateCameraAnimatorBottom.AddUpdateListener(new RotateCameraAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(float angle) {
                int alpha = (int) (DEFAULT_ALPHA * (angle / mAngleSet1[2]));
                mAnimItemList.get(BOTTOM_NOTE).SetBgAlpha(alpha);
                // Once the end flag is set, the next update clears misAnim so drawChild applies
                // the static rotation again; each update also redraws the whole list.
                if (misAnimReadyOver)
                {
                    misAnim = false;
                    misAnimReadyOver = false;
                }
                //刷新该LinearLayout
                invalidate();

            }
        });
        //AnimationListener(匿名)内部类：用于监听Animation的周期changes
        rotateCameraAnimatorBottom.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                misAnimReadyOver = true;
            }
        });
        mAnimItemList.get(BOTTOM_NOTE).startAnimation(rotateCameraAnimatorBottom);

        // The middle layer uses the second set, tilting opposite to its neighbours, and pivots on
        // its bottom edge (y = height).
        float[] rotateDegMid = {mAngleSet2[2], mAngleSet2[0], mAngleSet2[1], mAngleSet2[2]};
        float[] centerPosMid = {mAnimItemWidth / 2, mAnimItemHeight};

        RotateCameraAnimator rotateCameraAnimatorMid = new RotateCameraAnimator(ANIM_DURATION, rotateDegMid, centerPosMid, MID_NOTE, mAnimItemHeight);
        rotateCameraAnimatorMid.AddUpdateListener(new RotateCameraAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(float angle) {
                RecordTrack.d("angle=" + angle);
                int alpha = (int) (DEFAULT_ALPHA * (angle / mAngleSet2[2]));
                mAnimItemList.get(MID_NOTE).SetBgAlpha(alpha);
            }
        });
        mAnimItemList.get(MID_NOTE).startAnimation(rotateCameraAnimatorMid);
    }

    //用于更新LinearList的Receiver
    public class ExtendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            DataDeal dataDeal = new DataDeal(context);
            // The stored value is one string of UUIDs joined by File.separator; a null value
            // leaves the layers unchanged.
            String storedAnims = dataDeal.GetWidgetAnim();
            if (storedAnims != null) {
                int index = 0;              //index标号刷新了几个layer
                // Empty pieces, such as those from a leading separator, are skipped. Example:
                // "/a/b" puts a on layer 0 and b on layer 1, then clears layer 2. This assumes at
                // most three non-empty entries.
                String[] storedNotes = storedAnims.split(File.separator);
                for (String note : storedNotes)
                {
                    if (note.equals("")) continue;
                    // Each thumbnail path is notePath/uuid/WIDGET2.png.
                    mAnimItemList.get(index).SetNote(SDUtil.getNotePath() + File.separator + note +File.separator+"WIDGET2.png");//将对应的note贴到layer
                    ++index;
                }
                //这些layer都没note就置成null
                for (int i = index; i < ITEM_NUM; ++i) {

                    mAnimItemList.get(i).SetNote(null);
                }
            }
        }
    }
}
