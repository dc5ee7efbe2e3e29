/*
 * Layout that, after drawing its children, draws its second child again as a bottom bar, moved and
 * narrowed by the offsets and scale that the bottom RotateCameraAnimator stores in WidgetAnimList.
 */
package com.android.mznote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mznote.tool.RecordTrack;

public class WidgetAnimContent extends LinearLayout {
	private View mImageBottom = null;
	private WidgetAnimList mWidgetAnimList = null;

	public WidgetAnimContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) 
	{
		super.dispatchDraw(canvas);
		
		// Example: a list 300 high with a Y offset of 50 puts the bar at 300 - 3 - 50 = 247.
		float yOffset = mWidgetAnimList.getHeight() - 3.0f - WidgetAnimList.mBottomBarYOffset;
		
		canvas.save();  // 保存画布当前的状态。
		RecordTrack.d("YOffset="+yOffset);
		canvas.translate(WidgetAnimList.mBottomBarXOffset, yOffset);	//平移效果
		canvas.scale(WidgetAnimList.mBottomBarXScale,1,0.5f,0.5f);		//将画布沿X轴进行缩放，到特定大小
		mImageBottom.draw(canvas);
		canvas.restore();//使画布为未被修改前的原始状态 
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must hold the list first and the bar second; dispatchDraw uses both without
		// checks.
		mWidgetAnimList = (WidgetAnimList)getChildAt(0);
		mImageBottom = getChildAt(1);
	}
}
