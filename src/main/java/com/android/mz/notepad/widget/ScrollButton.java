/*
 * Draws one bottom-bar button and passes its touches to a handler chosen by the button's position.
 * The constructor reads the adapter's currentLocation to pick a width. For positions 0 to 4 it
 * also joins scrollBtnGroup1 and builds the matching NHandler subclass, and some of those handlers
 * are stored on the activity so other code can reach them. Handlers change isSel and drawableId
 * and then call postInvalidate. onDraw then paints a pressed backdrop when isSel is set and the
 * icon on top, both scaled to 64 dp wide. flicker and mSavePicHandler change the backdrop alpha or
 * the icon from a worker thread or a message and request a redraw.
 */
package com.android.mz.notepad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerBase;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerHandWrite;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerHandWriteQuick;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerInsertImg;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerKeyboard;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerRetransmission;
import com.android.mznote.R;
import com.android.mznote.tool.RecordTrack;

public class ScrollButton extends ImageButton {
    public NHandlerBase nhandler;
    public EditNoteActivity context;
    /**
     * Set by the keyboard handler (keyboard_up/keyboard_down) and by mSavePicHandler; onDraw
     * decodes and scales whatever id is here on every draw.
     */
    public int drawableId;// 当前背景图片id
    public int sWidth;// 按钮的宽度
    public int location;// 按钮在布局列表中的位置

    /**
     * When true, onDraw paints the bg1_down backdrop under the icon; flicker's loop also stops as
     * soon as it sees this turn false.
     */
    public boolean isSel=false;
    /**
     * One static anti-aliased paint is shared by every button for drawing icons, so nothing should
     * change its alpha.
     */
    public static final Paint SCROLLBTN_PAINT = new Paint();
    static {
        SCROLLBTN_PAINT.setFlags(Paint.ANTI_ALIAS_FLAG);
        SCROLLBTN_PAINT.setAntiAlias(true);
    }
    //底部按钮下印效果，有透明度的弹出
    public Paint downBgPaint;
   
    public ScrollButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this view can only be inflated inside EditNoteActivity; any other Context
        // throws ClassCastException.
        this.context = (EditNoteActivity) context;
        // The position comes from the adapter at inflation time, so the adapter must set
        // currentLocation before it inflates each button.
        location = this.context.scrollAdapter.currentLocation;
        // Worked example with screenW 1080: positions 0 to 4 get 1080/5 = 216; later ones get
        // (1080 - 216*2 + 54)/5 = 702/5 = 140 after integer division.
        if(location<5){
            sWidth = EditNoteActivity.screenW / 5;
        }else{
            sWidth = (EditNoteActivity.screenW - EditNoteActivity.screenW/5*2 + EditNoteActivity.screenW/20) / 5;
        }
        // A copy, so flicker's alpha changes affect only the pressed backdrop and not the shared
        // icon paint.
        downBgPaint = new Paint(SCROLLBTN_PAINT);
        // Only positions 0 to 4 join the group, so clearSelByGroup only deselects these. Any other
        // position gets a base handler with a null group, whose onTouchEvent does nothing.
        switch (location) {
            case 0:
                this.context.scrollAdapter.scrollBtnGroup1.add(this);
                nhandler = new NHandlerRetransmission(this,this.context.scrollAdapter.scrollBtnGroup1,this.context);
                // Kept on the activity because NHandlerInsertImg.ResumeHighlightItem reads
                // nhandlerR.mIsClick.
                this.context.nhandlerR = (NHandlerRetransmission) nhandler;
                break;
            case 1:
                this.context.scrollAdapter.scrollBtnGroup1.add(this);
                nhandler = new NHandlerInsertImg(this,this.context.scrollAdapter.scrollBtnGroup1,this.context);
                this.context.nHandlerInsertImg = (NHandlerInsertImg) nhandler;
                break;
            case 2:
                this.context.scrollAdapter.scrollBtnGroup1.add(this);
                nhandler = new NHandlerHandWrite(this,this.context.scrollAdapter.scrollBtnGroup1,this.context);
                break;
            case 3:
                this.context.scrollAdapter.scrollBtnGroup1.add(this);
                nhandler = new NHandlerHandWriteQuick(this,this.context.scrollAdapter.scrollBtnGroup1,this.context);
                break;
            case 4:
                this.context.scrollAdapter.scrollBtnGroup1.add(this);
                nhandler = new NHandlerKeyboard(this,this.context.scrollAdapter.scrollBtnGroup1,this.context);
                break;
            default:
                nhandler = new NHandlerBase(this, null,this.context);
                break;
        }

        
    }
    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When the view is wider than 64 dp, the art is centered. For example, with width 216 and
        // 64 dp = 192 px, bgStartW = (216 - 192)/2 = 12.
        int width_dp =(int) context.control.dip2px(64);
        int bgStartW = 0;
        if(getWidth()>width_dp){
            bgStartW = (getWidth() - width_dp)/2;
        }
        if (isSel) {
            //底部按钮，选中时的背景下印效果
            Bitmap pressBtmap = GraphUtil.bitmapZoom(context.getResources(), R.drawable.bg1_down,width_dp,getHeight());
            canvas.drawBitmap(pressBtmap, bgStartW, 0, downBgPaint);
            pressBtmap.recycle();
            
        }

        Bitmap btmap = GraphUtil.bitmapZoom(context.getResources(), drawableId,width_dp,getHeight());
        canvas.drawBitmap(btmap, bgStartW, 0, SCROLLBTN_PAINT);
        btmap.recycle();
    }

    /**
     * The Handler binds to the Looper of the thread that constructs the view. SAVING and SAVE_OVER
     * switch the icon, and every message, known or not, ends with a redraw.
     */
    public Handler mSavePicHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_ID_SAVE_OVER: //底部按钮，存储图片已经完成的提示
                    RecordTrack.d("MESSAGE_ID_SAVE_OVER");
                    drawableId = R.drawable.save_img;
                    break;
                case MESSAGE_ID_SAVING:  //底部按钮，存储图片的提示
                    RecordTrack.d("MESSAGE_ID_SAVING");
                    drawableId = R.drawable.saving_img;
                    break;
                default:
                    break;
            }
            postInvalidate();
        }
    };

    //底部按钮，存储图片的提示
    public static final  int MESSAGE_ID_SAVING = 2;

    //底部按钮，存储图片提示结束
    public static final int MESSAGE_ID_SAVE_OVER = 1;

    //底部按钮闪动实现，透明度的变化
    public void flicker() {

        // Trace: alpha starts at 240. At 240 the step turns to -40, the peak count becomes 1 and
        // the thread waits 1 s. It then fades 200, 160 … 0, flips to +40 below 1 and climbs back
        // to 240 (count 2, wait). After another fade and climb, count 3 exceeds 2, so alpha is
        // restored and the thread ends.
        new Thread(new Runnable() {
            public void run() {
                int alp = 240;
                int stu = 40;
                int flickerTime = 0;
                while (true) {
                    try {
                        downBgPaint.setAlpha(alp);
                        postInvalidate();
                        if (downBgPaint.getAlpha() < 1) {
                            stu = Math.abs(stu);
                        } else if (downBgPaint.getAlpha() >= 240) {
                            stu = 0 - Math.abs(stu);
                            flickerTime++;
                            if (flickerTime > 2) {
                                recover();
                                break;
                            } else {
                                Thread.sleep(1000);
                            }
                        }
                        alp += stu;
                        if (!isSel) {
                            recover();
                            break;
                        }
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupted sleep skips the rest of the pass, so the same alpha is
                        // set again on the next pass and a peak can be counted twice.
                        continue;
                    }
                }
            }

            // 254, not 240, is the resting alpha that the backdrop keeps after flickering ends.
            public void recover() {
                downBgPaint.setAlpha(254);
            }
        }).start();

    }
    //底部按钮TOUCH事件处理，有不同的实现方式
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handler sees every event first. ImageButton's own handling then runs, and its result
        // is what the view reports.
        nhandler.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
