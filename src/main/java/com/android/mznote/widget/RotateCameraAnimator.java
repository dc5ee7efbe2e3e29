/*
 * Animation that tilts a view around the X axis through four timed phases with a Camera, for a
 * stack of three note items. Each instance is told its place in the stack. The top item records
 * where its bottom-left corner lands in the static mTopNote, and the middle item reads that to
 * stay joined below it. The bottom item derives the bar offsets and scale that WidgetAnimContent
 * draws with. These static values are shared by all instances, so each item uses what the item
 * above it last wrote.
 */
package com.android.mznote.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class RotateCameraAnimator extends Animation {
	public static float[] mTopNote = {0.0f, 0.0f};
	public static float[] mMidNote = {0.0f, 0.0f};
	public static float[] mBottomNote = {0.0f, 0.0f};

	private Camera mCamera = new Camera();
	/**
	 * Per-phase lengths in milliseconds; their sum becomes the animation duration in initialize.
	 */
	private long[] mDuration;
	private float[] mRotateDeg;
	private float[] mCenterPos;
	private long mDurationTotal;
	/**
	 * Cumulative end of each phase as a fraction of the total, filled in initialize.
	 */
	private float[] mDurationPercent;
	private int mIndexAnimItem = 0;
	private float mHeight = 0.0f;
    private AnimatorUpdateListener mUpdateListener = null;

	/** 自定义监听器 */
	public interface AnimatorUpdateListener {
		/** 通知监听器当前的旋转角度 */
		void onAnimationUpdate(float angle);
	}

	/**
	 * duration and rotateDeg need at least four entries, because indexes 0 to 3 are read.
	 */
	public RotateCameraAnimator(long[] duration, float[] rotateDeg, float[] centerPos, int indexAnimItem, int height) {
		this.mDuration = duration;
		this.mRotateDeg = rotateDeg;
		this.mCenterPos = centerPos;
		this.mIndexAnimItem = indexAnimItem;
		this.mHeight = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degree = 0.0f;
		Matrix matrix = t.getMatrix();

		// Phase 0 eases from mRotateDeg[0] back to 0, and each later phase moves linearly to the
		// next target. Durations {100,100,100,100} give ends 0.25, 0.5, 0.75 and 1.0, so at 0.125
		// the angle is half of mRotateDeg[0].
		if (interpolatedTime <= mDurationPercent[0]) {
			degree = mRotateDeg[0]* ((mDurationPercent[0] - interpolatedTime) / mDurationPercent[0]);
		 
		} else if (interpolatedTime <= mDurationPercent[1]) {
			degree = mRotateDeg[1]* ((interpolatedTime - mDurationPercent[0]) / (mDurationPercent[1] - mDurationPercent[0]));

		} else if(interpolatedTime <= mDurationPercent[2]) {
			degree = mRotateDeg[1] + (mRotateDeg[2] - mRotateDeg[1]) * ((interpolatedTime - mDurationPercent[1]) / (mDurationPercent[2] - mDurationPercent[1]));

		} else {
			degree = mRotateDeg[2] + (mRotateDeg[3] - mRotateDeg[2]) * ((interpolatedTime - mDurationPercent[2]) / (mDurationPercent[3] - mDurationPercent[2]));
		}
		
		mCamera.save();
		mCamera.rotateX(degree);
		mCamera.getMatrix(matrix);
		// Translating before and after the rotation makes it pivot about mCenterPos instead of the
		// view's origin.
		matrix.preTranslate(-mCenterPos[0], -mCenterPos[1]);
		matrix.postTranslate(mCenterPos[0], mCenterPos[1]);
		
		switch (mIndexAnimItem) {
		case 0:
			mTopNote[0] = 0;
			mTopNote[1] = mHeight - 1;
			matrix.mapPoints(mTopNote);
			break;

		case 1:
			// 中项上移，贴住顶项旋转后的底边
			mMidNote[1] = 0;
			matrix.mapPoints(mMidNote);
			// Example: with height 100, the top corner mapped to y 80 and this item's top mapped
			// to y 5, the item moves up by 100 - 80 + 5 = 25.
			matrix.postTranslate(0, -(mHeight - mTopNote[1] + mMidNote[1]));
			break;

		case 2:
			// Example: a center x of 100 and a top corner x of 10 give a bar scale of (200 - 20) /
			// 200 = 0.9 and an x offset of 10.
			float yOffset = mHeight - mTopNote[1] + mMidNote[1];
			matrix.postTranslate(0, -yOffset);
			WidgetAnimList.mBottomBarXScale = (mCenterPos[0] * 2.0f - 2.0f * mTopNote[0]) / (mCenterPos[0] * 2.0f);	//bottombar X缩放比率
			WidgetAnimList.mBottomBarXOffset = mTopNote[0];		//Bottom Bar X轴偏移
			WidgetAnimList.mBottomBarYOffset = mHeight - mTopNote[1] + yOffset;	//bottombarY轴偏移
			break;
		default:
			break;
		}
		mCamera.restore();

		// The listener is called on every frame without a null check, so AddUpdateListener must be
		// called before the animation runs.
		mUpdateListener.onAnimationUpdate(degree);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);

		int len = mDuration.length;
		for(int i = 0; i < len; i++) {
			mDurationTotal += mDuration[i];
		}
		mDurationPercent = new float[len];
		// Each entry sums the durations up to and including phase i, so the last entry is 1.
		for (int i = 0; i < len; i++) {
			long temp = 0;
			for (int j = 0; j <= i; j++) {
				temp += mDuration[j];

			}
			mDurationPercent[i] = (float) temp / mDurationTotal;
		}
		this.setDuration(mDurationTotal);
		this.setInterpolator(new DecelerateInterpolator(0.6f));
	}

    /**添加监听器*/
    public void AddUpdateListener(AnimatorUpdateListener listener) {
        mUpdateListener =listener;
    }
}
