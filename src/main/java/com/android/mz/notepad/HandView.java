/*
 * Draws brush-style handwriting into an off-screen bitmap and shows it. A down event resets the
 * brush to full width and stamps a dot. Each move measures speed from the previous point, and
 * fullMaobi turns that speed into a target width and walks the segment. An up event stamps a final
 * dot. Every stamp goes through drawPoint, which eases the current width toward the target, draws
 * two overlaid dot bitmaps into cacheCanvas and invalidates only that area. onDraw then blits the
 * whole cache, whose pixel format comes from a ResourceAdepter chosen by screen size and free
 * memory.
 */
package com.android.mz.notepad;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.mz.notepad.common.utils.PointUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.HandWriteBoard;
import com.android.mz.notepad.note_edit.model.touch.MyPoint;
import com.android.mz.notepad.note_edit.model.touch.MyPointF;
import com.android.mz.notepad.widget.OpenLookViewControl;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerBase;
import com.android.mznote.R;

/**
 * 手写输入窗体
 */
public class HandView extends View {
    /**
     * Set by the two-argument constructor, so it refers to the most recently inflated instance.
     */
    public static HandView handView;
    private EditNoteActivity context;
    /**
     * Shared black paint used only to blit the cache bitmap onto the view's canvas.
     */
    public static final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.DITHER_FLAG);
    public HandWriteBoard handWriteBoard;
    // 手写所使用的所有资源
    public Rect dstRect = new Rect();
    /**
     * dot is stamped at the full brush width and dot2 at 80% of it; cache holds every stroke drawn
     * so far.
     */
    public Bitmap dot2, dot, cache;
    public Paint mForeGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public Paint mBackGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public Canvas cacheCanvas;
    public Rect relativeR;
    public static float originalDotW;
    /**
     * Widths in pixels: tarWidth is where the brush is heading, curWidth is what drawPoint
     * actually stamps, and step is the spacing between stamps along a segment, 1dp.
     */
    public float tarWidth, curWidth, step;
    int invaCount = 0;
    private ActivityManager am;
    public int lastOffsetY;

    static {
        mPaint.setColor(Color.BLACK);
    }

    public ResourceAdepter resAdepter;

    public HandView(Context context) {
        super(context);
    }

    public HandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resolves sizes in pixels, loads both dot bitmaps, picks the cache format from screen
        // size and memory, then allocates the cache.
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        handView = this;
        this.context = (EditNoteActivity) context;
        originalDotW = ControlCore.dip2px(25.0F, context.getResources());
        tarWidth = originalDotW;
        curWidth = originalDotW;
        step = ControlCore.dip2px(1.0F, context.getResources());
        dot = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.shufa4_alpha, ControlCore.OP_FORCE);
        dot2 = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.shufa2, ControlCore.OP_FORCE);

        // The centre pixel of dot, checked by drawPoint in both bitmaps before each stamp.
        tempFlag = dot.getWidth() / 2;
        mForeGroundPaint.setAlpha(200);
        mBackGroundPaint.setAlpha(80);

        resAdepter = new HighRes();

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(mi);

        // 320*480 屏幕的背景透明度
        if (EditNoteActivity.screenW == 320
                && EditNoteActivity.screenH == 480) {
            mBackGroundPaint.setAlpha(80);
        }
        // 分辨率不高且内存充足
        if (EditNoteActivity.screenH < 1500 && !mi.lowMemory) {
            // 480*800 屏幕透明度高些
            if (EditNoteActivity.screenW == 480 && EditNoteActivity.screenH == 800) {
                mBackGroundPaint.setAlpha(200);
            }
        }

        // 分辨率高或内存低
        else {
            resAdepter = new LowRes(mBackGroundPaint);
        }

        // The cache is the full screen width and the screen height minus 65dp.
        cache = resAdepter.createBitmap(EditNoteActivity.screenW,
                (int) (EditNoteActivity.screenH - ControlCore.dip2px(65.0F, context.getResources())));
        cacheCanvas = new Canvas(cache);
        relativeR = new Rect(0, 0, EditNoteActivity.screenW,
                EditNoteActivity.screenH);
        // Memory is checked again after the cache exists. If it has become low, only later fresh()
        // calls use the 4444 format, while the background alpha drops to 120 at once.
        am.getMemoryInfo(mi);
        if (mi.lowMemory) {
            resAdepter = new LowRes(mBackGroundPaint);
        }
    }

    /**
     * 重置缓冲区
     */
    public void fresh() {
        // Replacing the bitmap discards every stroke, and the current adapter chooses its format;
        // handRect is cleared so the next stroke starts a new bounding area.
        cache = resAdepter.createBitmap(EditNoteActivity.screenW,
                (int) (EditNoteActivity.screenH - ControlCore.dip2px(65.0F, context.getResources())));
        cacheCanvas = new Canvas(cache);
        OpenLookViewControl.setLastTime(context.control.openLookViewControl, false);
        handWriteBoard.handRect = null;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The whole cache is drawn at the origin; drawing failures are logged rather than
            // thrown.
            canvas.drawBitmap(cache, 0, 0, mPaint);
        } catch (Exception e) {
            SDUtil.writeLog(e);
        }
    }

    /**
     * 手写触摸事件
     */
    public boolean touchEvent(MotionEvent event) {
        try {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_MOVE) {

                handWriteBoard.lastTouchTime = null;
                MyPointF cPointF = new MyPointF(event);
                // A move with no earlier point only records it; normally the down event has
                // already set lastPointF.
                if (lastPointF == null)
                    lastPointF = cPointF;
                else {
                    double len = PointUtil.distanceBetweenTwoPoints(cPointF.x,
                            cPointF.y, lastPointF.x, lastPointF.y);
                    long interval = cPointF.t - lastPointF.t;
                    float speed;// 点/ms
                    // Pixels per t unit between the two samples. A zero interval gives infinity
                    // when the points differ, which selects the thinnest width, or NaN when they
                    // coincide, which fails every comparison and selects full width.
                    speed = (float) (len / interval);

                    fullMaobi(cPointF, speed, len);
                    handWriteBoard.isWriting = true;

                    handWriteBoard.fillHandRect(new MyPoint(cPointF.x,
                            cPointF.y));
                }

            } else if (action == MotionEvent.ACTION_DOWN) {
                OpenLookViewControl.setIsHandWrite(true, context.control.openLookViewControl);
                // The bottom hand menu opens when either handwriting scroll button is selected
                // while the scroll view menu is current.
                if ((context.nhandlerHW.scrollBtn.isSel || context.nhandlerQHW.scrollBtn.isSel) && NHandlerBase.currentMenu == R.id.scrollView) {
                    context.nhandlerHW.openBottomHandMenu();
                }
                if (!handWriteBoard.isWriting) {
                    EView.eView.postInvalidate();
                }

                handWriteBoard.quickWriteCheck(event);

                handWriteBoard.lastTouchTime = null;
                lastPointF = new MyPointF(event);
                handWriteBoard.fillHandRect(new MyPoint(event.getX(),
                        event.getY()));

                // Each stroke starts at full width, so the first dot is never tapered.
                tarWidth = originalDotW;
                curWidth = originalDotW;
                drawPoint(event.getX(), event.getY());

                handWriteBoard.isWriting = true;
            } else if (action == MotionEvent.ACTION_UP) {

                drawPoint(event.getX(), event.getY());
                handWriteBoard.lastTouchTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            SDUtil.writeLog(e);
        }
        return true;
    }

    public MyPointF lastPointF, lPointF;

    /**
     * Maps speed to a target width: above 5 gives 0.3 of full, above 1 gives 0.6, otherwise full.
     * It then draws from lastPointF to the new point and makes the new point the next start.
     * Rightward moves use drawLine; leftward moves pass the new, left point first to drawLine2.
     * Equal x steps vertically, and a point identical to the previous one draws nothing.
     */
    public synchronized void fullMaobi(MyPointF cPointF, float speed, double len) {
        if (speed > 5)
            tarWidth = (float) (originalDotW * 0.3);
        else if (speed > 1)
            tarWidth = (float) (originalDotW * 0.6);
        else
            tarWidth = originalDotW;

        // 左半部分
        if (lastPointF.x < cPointF.x) {
            drawLine(lastPointF, cPointF, (float) len);

        }
        // 右半部分
        else if (lastPointF.x > cPointF.x) {

            drawLine2(cPointF, lastPointF, (float) len);

        }

        // 正上方
        else if (lastPointF.y < cPointF.y) {
            for (float cy = lastPointF.y; cy < cPointF.y; cy += step)
                drawPoint(lastPointF.x, cy);
        }

        // 正下方
        else {
            for (float cy = cPointF.y; cy < lastPointF.y; cy += step)
                drawPoint(lastPointF.x, cy);
        }

        lastPointF = cPointF;

    }

    /**
     * startPointF must be the left point. The code walks the longer axis in step increments and
     * derives the other axis from slope k, stopping just before the end point. Example: (0,0) to
     * (10,5) with step 1 stamps cx 0..9 with cy = cx*0.5. Since x differs, diffX is never zero
     * here.
     */
    public void drawLine(MyPointF startPointF, MyPointF cPointF, float len) {
        float diffX = Math.abs(startPointF.x - cPointF.x);
        float diffY = Math.abs(startPointF.y - cPointF.y);
        float k = diffY / diffX;
        // 向右上倾斜
        if (startPointF.y < cPointF.y) {
            if (diffX > diffY)
                for (float cx = 0; cx < diffX; cx += step) {
                    float cy = cx * k;
                    drawPoint(startPointF.x + cx, startPointF.y + cy);
                }
            else
                for (float cy = 0; cy < diffY; cy += step) {
                    float cx = cy / k;
                    drawPoint(startPointF.x + cx, startPointF.y + cy);
                }

        }

        // 向右下倾斜
        else if (startPointF.y > cPointF.y) {
            if (diffX > diffY)
                for (float cx = 0; cx < diffX; cx += step) {
                    float cy = cx * k;
                    drawPoint(startPointF.x + cx, startPointF.y - cy);
                }
            else
                for (float cy = 0; cy < diffY; cy += step) {
                    float cx = cy / k;
                    drawPoint(startPointF.x + cx, startPointF.y - cy);
                }
        }

        // 平的
        else {

            // Reached when both y values are equal, where k would be 0 and the slope walk is not
            // needed.
            for (float cx = startPointF.x; cx < cPointF.x; cx += step)
                drawPoint(cx, startPointF.y);
        }

    }

    /**
     * startPointF is the new, left point and cPointF the previous one. The walk runs from the
     * previous point back toward the new one, so the stroke is stamped in the direction of travel
     * and the width eases along it. The loop runs while the offset is above -1, so both ends are
     * included: diffX 10 with step 1 stamps offsets 10 down to 0, eleven dots.
     */
    public void drawLine2(MyPointF startPointF, MyPointF cPointF, float len) {
        float diffX = Math.abs(startPointF.x - cPointF.x);
        float diffY = Math.abs(startPointF.y - cPointF.y);
        float k = diffY / diffX;

        // 向右上倾斜
        if (startPointF.y < cPointF.y) {
            if (diffX > diffY)
                for (float cx = diffX; cx > -1; cx -= step) {
                    float cy = cx * k;
                    drawPoint(startPointF.x + cx, startPointF.y + cy);
                }
            else
                for (float cy = diffY; cy > -1; cy -= step) {
                    float cx = cy / k;
                    drawPoint(startPointF.x + cx, startPointF.y + cy);
                }
        }

        // 向右下倾斜
        else if (startPointF.y > cPointF.y) {
            if (diffX > diffY)
                for (float cx = diffX; cx > -1; cx -= step) {
                    float cy = cx * k;
                    drawPoint(startPointF.x + cx, startPointF.y - cy);
                }

            else
                for (float cy = diffY; cy > -1; cy -= step) {
                    float cx = cy / k;
                    drawPoint(startPointF.x + cx, startPointF.y - cy);
                }

        }

        // 平的
        else {

            // The horizontal case runs left to right, from the new point to the previous one.
            for (float cx = startPointF.x; cx < cPointF.x; cx += step)
                drawPoint(cx, startPointF.y);

        }

    }


    int tempFlag = 0;

    /**
     * Each call moves curWidth toward tarWidth by 0.3% of full width, clamped at the target.
     * Dropping from full width W to 0.3W therefore takes about 234 stamps. Example: curWidth 50 at
     * x=100 gives the inner rect 80..120 and the outer rect 75..125.
     */
    public void drawPoint(float x, float y) {
        if (curWidth > tarWidth) {
            curWidth -= originalDotW * 0.003;
            if (curWidth < tarWidth)
                curWidth = tarWidth;
        } else if (curWidth < tarWidth) {
            curWidth += originalDotW * 0.003;
            if (curWidth > tarWidth)
                curWidth = tarWidth;
        }

        dstRect.left = (int) (x - curWidth / 2 * 0.8f);
        dstRect.top = (int) (y - curWidth / 2 * 0.8f);
        dstRect.right = (int) (x + curWidth / 2 * 0.8f);
        dstRect.bottom = (int) (y + curWidth / 2 * 0.8f);

        // A bitmap whose centre pixel reads 0 is decoded again from its resource before use.
        if (dot2.getPixel(tempFlag, tempFlag) == 0)
            dot2 = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.shufa2, ControlCore.OP_FORCE);
        // dot2 is drawn first at alpha 200, then the larger dot on top with the background alpha.
        cacheCanvas.drawBitmap(dot2, null, dstRect, mForeGroundPaint);

        dstRect.left = (int) (x - curWidth / 2);
        dstRect.top = (int) (y - curWidth / 2);
        dstRect.right = (int) (x + curWidth / 2);
        dstRect.bottom = (int) (y + curWidth / 2);

        if (dot.getPixel(tempFlag, tempFlag) == 0)
            dot = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.shufa4_alpha, ControlCore.OP_FORCE);
        cacheCanvas.drawBitmap(dot, null, dstRect, mBackGroundPaint);

        // Only the outer rectangle is invalidated; it contains the inner one.
        invalidate(dstRect);

    }

}
