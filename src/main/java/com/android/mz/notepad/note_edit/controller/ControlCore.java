/*
 * Coordinates the note editor: it builds the title bar, page, handwriting board, cursor, pitch and
 * scroll controllers around one EditNoteActivity and passes itself to each of them. It either
 * loads an existing note from its folder on a background thread or creates a new one. It also
 * starts a Timer that requests repaints and drives long-press and handwriting timeouts. Touches
 * pass down the layers in a fixed order until one claims them, and draw paints the layers bottom
 * to top. View and toast changes are posted to the activity's handlers, because both the timer
 * tasks and the loader run off the calling thread.
 */
package com.android.mz.notepad.note_edit.controller;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.HandView;
import com.android.mz.notepad.common.NNoteHelper;
import com.android.mz.notepad.common.Note;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.common.utils.JsonUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.common.utils.StringUtil;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharKeyboard;
import com.android.mz.notepad.note_edit.model.NCharKeyboard2;
import com.android.mz.notepad.note_edit.model.NCharMaobi2;
import com.android.mz.notepad.note_edit.model.NCharMaobi2Pack;
import com.android.mz.notepad.note_edit.model.NCharPic;
import com.android.mz.notepad.note_edit.model.NCharPicPack;
import com.android.mz.notepad.note_edit.model.NCharString;
import com.android.mz.notepad.note_edit.model.NCharTouch;
import com.android.mz.notepad.note_edit.model.NNote;
import com.android.mz.notepad.note_edit.model.touch.NCharTouchPack;
import com.android.mz.notepad.widget.OpenLookViewControl;
import com.android.mznote.R;
import com.android.mznote.memory.NotesCache;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ControlCore implements ITouchEvent {
	
    public enum WritingType {
        HAND, KEYBOARD, HAND_QUICK,HAND_QUICKED
    }

    /**
     * width and height start as the sizes passed in. The full constructor then takes the title bar
     * height off height, while bottom keeps the full value, and setHeight keeps both in step.
     */
    public int width, height;
    public int bottom;
    public int eFlag = 0;
    public ControlTitleBar titleBar;
    public ControlCursor cursor;
    public ControlPitch pitch;
    public ControlScroll scroll;
    public ControlPage page;
    public NNote nnote;
    public EditNoteActivity context;
    /**
     * Height of the area left uncovered by the handwriting board. setVisibleHeight maintains it,
     * and moveFloatFrame uses it as the upper limit for a frame's top.
     */
    public int visibleHeight;
    
    /**
     * Runs the paint and timer tasks created in startFlush; each call to startFlush makes a new
     * Timer.
     */
    public Timer timer;
    /**
     * Note to open; null makes init create a new empty note instead of loading one.
     */
    private Note openPre;
    public WritingType writingType;
    public Resources res;
    public HandWriteBoard handWriteBoard;
    public boolean drawing = false;
    public boolean needFresh = true;
    public int pageH;
    /**
     * True while the background loader runs; touchEvent ignores input and draw shows
     * LoadingAnimation for as long as it is set.
     */
    public boolean loading = false;
    LoadingAnimation la = new LoadingAnimation();
    long paintTime = 0L;
    long curTime = System.currentTimeMillis();
    public Toast toast;

    /**
     * Decode options with inJustDecodeBounds off, so decoding with them returns pixel data rather
     * than only sizes.
     */
    public static final BitmapFactory.Options OP_FORCE = new BitmapFactory.Options();
    static {
        OP_FORCE.inJustDecodeBounds = false;
    }
    /**
     * With DST_IN, the destination keeps only as much alpha as the source has. Because this
     * paint's alpha is 0, anything drawn with it clears the covered pixels to transparent.
     */
    public static final Paint FLUSH_PAINT = new Paint();
    static {
        FLUSH_PAINT.setColor(Color.TRANSPARENT);
        FLUSH_PAINT.setAlpha(0);
        FLUSH_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }
    
    public OpenLookViewControl openLookViewControl;

    
    /**
     * Sets only the size and resources. No controllers, context or timers are created, so only
     * code that needs just width, height and res can use this instance.
     */
    public ControlCore(int width, int height, Resources res) {
        this.width = width;
        this.height = height;
        this.res = res;
    }

    public ControlCore(int width, int height, EditNoteActivity context, Note openPre) throws Exception {
        this.context = context;
        this.res = context.getResources();
        this.toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        this.width = width;
        this.height = height;
        this.bottom = height;
        this.openPre = openPre;
        // init must run before the height adjustment below, because it creates titleBar.
        // visibleHeight keeps the full height passed in, not the reduced one.
        init(context.getResources());
        this.height -= this.titleBar.height;
        this.visibleHeight = height;
        // Measured from the editor view as it is at construction time, again without the title
        // bar.
        this.pageH = context.eView.getHeight() - this.titleBar.height;
        // Starts the timers only after init, because both tasks use handWriteBoard, pitch and
        // context.
        startFlush();
        openLookViewControl=OpenLookViewControl.create(context);
    }

    public String contextString(int id) {
        return this.context.getString(id);
    }

    public float dip2px(float dipValue) {
        return dip2px(dipValue, this.context.getResources());
    }

    /**
     * Converts density-independent units to pixels, adding 0.5 so a later int cast rounds. For
     * example, 100 at density 2.0 gives 200.5, which casts to 200.
     */
    public static float dip2px(float dipValue, Resources resource) {
        final float scale = resource.getDisplayMetrics().density;
        return (dipValue * scale + 0.5f);
    }

    /**
     * Controllers are built in dependency order, and each receives this core. ControlPage still
     * gets the height before the title bar is subtracted, because the constructor subtracts it
     * only after init returns.
     */
    private void init(final Resources resources) {
        this.titleBar = new ControlTitleBar(this);
        this.page = new ControlPage(width, height, this);
        this.handWriteBoard = new HandWriteBoard(this);
        HandView handView = (HandView) this.context.findViewById(R.id.handView);
        // The handwriting view draws through the same board instance this core holds.
        handView.handWriteBoard = handWriteBoard;
        this.cursor = new ControlCursor(this);
        this.pitch = new ControlPitch(this);
        this.scroll = new ControlScroll(this, width);
        if (this.openPre != null) {
            try {
                // Only a false result finishes the activity and leaves nnote unset. If the check
                // throws, the exception is logged and loading still goes ahead.
                if (NNote.checkNoteVersion(this.openPre.noteFolder)) {
                } else {
                    this.context.finish();
                    return;
                }
            } catch (Exception e) {
                SDUtil.writeLog(e);
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        loading = true;
                        // doLoadNChars appends the converted characters straight into page.nchars,
                        // and it also assigns nnote itself before returning.
                        nnote = doLoadNChars(page.nchars, openPre.noteFolder, ControlCore.this, page, resources);
                        page.setNeedFresh(1);
                        // The parsed list is dropped once its entries live in page.nchars, so
                        // page.nchars remains the only character list.
                        nnote.nchars = null;
                        scroll.needShow();
                        context.SetID(nnote.noteId);
                        loading = false;
                    } catch (Exception e) {
                        loading = false;
                        SDUtil.writeLog(e);
                    }
                }
            }).start();
        } else {
            // A new note gets its id at once, so the activity knows it before anything is saved.
            this.nnote = NNote.newNNote();
            context.SetID(nnote.noteId);
        }
    }

    /**
     * Reads CORE.note from the folder in one read and decodes it with the platform default
     * charset. It then parses the text into an NNote and stores that in control.nnote. The folder
     * name becomes noteId, and an empty name raises an exception. Each stored entry is resolved
     * through realNChar and swapped for its editing type before it is appended to nchars in order.
     */
    public static NNote doLoadNChars(List<NCharBase> nchars, File noteFolder, ControlCore control, ControlPage page, Resources resources) throws Exception {
        File file = new File(noteFolder, "CORE.note");
        FileInputStream fis = new FileInputStream(file);
        byte[] bytes = new byte[(int) file.length()];
        fis.read(bytes);
        fis.close();
        String jsonStr = new String(bytes);
        control.nnote = JsonUtil.buildNonNullUtils().fromJson(jsonStr, NNote.class);
        control.nnote.noteId = noteFolder.getName();
        if (StringUtil.isEmpty(control.nnote.noteId)) {
            throw new Exception();
        }
        for (int i = 0; i < control.nnote.nchars.size(); i++) {
            NCharBase nchar = control.nnote.nchars.get(i).realNChar();
            if (nchar instanceof NCharTouch) {
                NCharTouch nt = (NCharTouch) nchar;
                NCharTouchPack ntp = new NCharTouchPack(nt.c);
                ntp.setNchar(nt);
                nchar = ntp;
            } else if (nchar instanceof NCharPic) {
                NCharPicPack pp = new NCharPicPack((NCharPic) nchar, control, true);
                // The picture's width and height come from the rectangle that GraphUtil computes
                // for the pack's current file.
                Rect r = GraphUtil.inRectPic(pp.curFile, resources);
                pp.w = r.width();
                pp.h = r.height();
                nchar = pp;
            } else if (nchar instanceof NCharMaobi2) {
                NCharMaobi2Pack nmp = new NCharMaobi2Pack(nchar.c, (NCharMaobi2) nchar, control);
                // Counts the Maobi2 characters on the page as they are loaded.
                page.mbCharSize++;
                nchar = nmp;
            } else if (nchar instanceof NCharKeyboard) {
                NCharKeyboard keyboard = (NCharKeyboard) nchar;
                NCharKeyboard2 keyboard2 = new NCharKeyboard2(keyboard.c);
                keyboard2.setV(keyboard.getNc());
                keyboard2.setS((short) 0);
                if (keyboard.getB() != null && keyboard.getB()) {
                    keyboard2.setS((short) (keyboard2.getS() | 1));
                }
                if (keyboard.getI() != null && keyboard.getI()) {
                    keyboard2.setS((short) (keyboard2.getS() | 2));
                }
                if (keyboard.getU() != null&& keyboard.getU()) {
                    keyboard2.setS((short) (keyboard2.getS() | 4));
                }
                if (keyboard2.getS() == 0) {
                    keyboard2.setS(null);
                }
                nchar = keyboard2;
            }
            // A string entry is split into several entries by toNCharKB2, and they are added in
            // the order returned. Every other type is added as a single entry.
            if (nchar instanceof NCharString) {
                NCharString nCharString= (NCharString) nchar;
                List<NCharBase> nkb2s = nCharString.toNCharKB2();
                nchars.addAll(nkb2s);
            } else
                nchars.add(nchar);
        }
        return control.nnote;
    }

    /**
     * Posts to the activity's toast handler. ToastRunnable reuses the one shared toast, so a new
     * text replaces the one on screen instead of queuing another toast.
     */
    public void toastText(CharSequence text) {
        this.context.toastHandler.post(new ToastRunnable(text));
    }

    public void toastCancel() {
        this.context.toastHandler.post((new Runnable() {
            @Override
            public void run() {
                if(toast != null){
                    toast.cancel();
                }
            }
        }));
    }

    /**
     * Synchronized, so concurrent saves run one after another. If there is no SD card or
     * SDUtil.volume() fails, it posts a message, sleeps two seconds on the calling thread and
     * returns the current note unsaved. Otherwise it serializes page.nchars into a new nnote,
     * renders a preview image into the note folder at NotesCache's image size, and sets page
     * refresh level 2.
     */
    public synchronized NNote save() throws Exception {
        if (!SDUtil.sdCardExist()) {
            this.context.toastHandler.post((new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.no_sdcard_no_save), Toast.LENGTH_SHORT).show();
                }
            }));
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
            }
        } else if (!SDUtil.volume()) {
            this.context.toastHandler.post((new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.fill_sdcard_no_save), Toast.LENGTH_SHORT).show();
                }
            }));
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
            }
        } else {
            this.nnote = this.nnote.nSerialize(page.nchars);
            NNoteHelper.getInstance().drawNoteToFile(page.nchars, context.getResources(), NotesCache.NoteImageSize.width, NotesCache.NoteImageSize.height, NNote.noteFolder(nnote.noteId));
            page.setNeedFresh(2);
        }
        return this.nnote;
    }

    public void startFlush() {
        TimerTask paintTask = createPaintTask();
        TimerTask timerTask = createTimerTask();
        timer = new Timer();
        // 开启paint线程
        timer.schedule(paintTask, 0, 120);
        timer.schedule(timerTask, 0, 100);
    }

    /**
     * Paints the layers bottom to top: page, then selection or cursor, scroll, title bar,
     * handwriting board and loading overlay. Any exception is logged, so a failed frame leaves the
     * canvas partly drawn.
     */
    public void draw(Canvas canvas) {
        try {
            this.page.draw(canvas);
            if (this.pitch.curStatus == PitchStatus.pitchOn) {
                this.pitch.draw(canvas);
            } else {
                // The cursor is never drawn shorter than one line.
                if (this.cursor.h < this.page.lineH) {
                    this.cursor.h = this.page.lineH;
                }
                if (this.pitch.curStatus == PitchStatus.activated) {
                    // While the pitch status is activated, the cursor is drawn as an I-beam with
                    // end bars 20% of a line wide. For example, lineH 50 gives offsetC 5 and bars
                    // 10 px across.
                    int offsetC = (int) (this.page.lineH * 0.1);
                    canvas.drawLine(this.cursor.x - offsetC, this.cursor.y, this.cursor.x + offsetC, this.cursor.y, this.cursor.paint);
                    canvas.drawLine(this.cursor.x - offsetC, this.cursor.y + this.cursor.h, this.cursor.x + offsetC, this.cursor.y + this.cursor.h, this.cursor.paint);
                    canvas.drawLine(this.cursor.x, this.cursor.y, this.cursor.x, this.cursor.y + this.cursor.h, this.cursor.paint);
                } else {
                    // Blinks with a period of about 800 ms. The cursor is hidden for the first 400
                    // ms after lastChange and drawn after that; once more than 800 ms have passed,
                    // it is drawn once more and the cycle restarts.
                    int off = (int) (System.currentTimeMillis() - this.cursor.lastChange);
                    if (off > 400) {
                        canvas.drawLine(this.cursor.x, this.cursor.y + this.cursor.breach, this.cursor.x, this.cursor.y + this.cursor.h, this.cursor.paint);
                        if (off > 800) {
                            this.cursor.lastChange = System.currentTimeMillis();
                        }
                    }
                }
            }
            // The scroll bar is hidden only while the board is both visible and being written on.
            if (!this.handWriteBoard.isWriting || !this.handWriteBoard.visible) {
                this.scroll.draw(canvas);
            }
            this.titleBar.draw(canvas);
            if(handWriteBoard.visible)
                this.handWriteBoard.draw(canvas);
            if (loading) {
                la.draw(canvas);
            }
        } catch (Exception e) {
            SDUtil.writeLog(e);
        }
    }

    private TimerTask createPaintTask() {
        TimerTask paintTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // No repaint is requested while the board reports writing.
                    if (!handWriteBoard.isWriting) {
                        context.eView.postInvalidate();
                    }
                } catch (Exception e) {
                    SDUtil.writeLog(e);
                }
            }
        };
        return paintTask;
    }

    /**
     * The view change is posted to the activity's contextHandler rather than applied on the
     * calling thread.
     */
    public synchronized void changeVisibility(final int layoutId, final int v) {
        this.context.contextHandler.post((new Runnable() {
            @Override
            public void run() {
                context.findViewById(layoutId).setVisibility(v);
            }
        }));
    }

    /**
     * 移动一个浮动控件。控件总是放置在x,y指定的位置。参照对象以控件下边缘为准
     */
    public synchronized void moveFloatFrame(int layoutId, int x, int y, float width) {
        LinearLayout ll = (LinearLayout) context.findViewById(layoutId);
        // The frame is centred on x and clamped between the page borders. For example, with
        // screenW 1080, borderX 20, width 300 and x 1000, left starts at 850. Since 850 + 300
        // passes 1060, left moves to 760.
        int left = (int) (x - width / 2);
        if (left < page.borderX) {
            left = (int) page.borderX;
        } else if ((left + width) > (EditNoteActivity.screenW - page.borderX)) {
            left = (int) (EditNoteActivity.screenW - width - page.borderX);
        }
        // The frame's bottom edge is placed at y. If the resulting top falls below 1 or beyond
        // visibleHeight, it resets to 0.
        int top = (int) (y - ll.getHeight());
        if (top < 1 || top > visibleHeight) {
            top = 0;
        }
        // The Rect carries margins, not bounds: MoveFloatThread applies right and bottom as
        // margins too, offset by a full screen width and height.
        Rect r = new Rect(left, top, EditNoteActivity.screenW + left, EditNoteActivity.screenH + top);
        context.contextHandler.post(new MoveFloatThread(ll, r));
    }

    /**
     * Applies the Rect's four fields as margins on new wrap-content RelativeLayout params, then
     * makes the layout visible. The layout's parent therefore has to accept RelativeLayout params.
     */
    class MoveFloatThread implements Runnable {

        LinearLayout ll;
        Rect r;

        public MoveFloatThread(LinearLayout ll, Rect r) {
            this.ll = ll;
            this.r = r;
        }

        @Override
        public void run() {
            RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rll.setMargins(r.left, r.top, r.right, r.bottom);
            ll.setVisibility(View.VISIBLE);
            ll.setLayoutParams(rll);
            ll.requestLayout();
        }
    }

    public void hideLayout(int id) {
        LinearLayout ll = (LinearLayout) context.findViewById(id);
        // Moves the layout past the right and bottom screen edges by margins alone; its visibility
        // stays VISIBLE.
        Rect r = new Rect(EditNoteActivity.screenW, EditNoteActivity.screenH, EditNoteActivity.screenW + ll.getWidth(), EditNoteActivity.screenH + ll.getHeight());

        context.contextHandler.post(new MoveFloatThread(ll, r));
    }

    private TimerTask createTimerTask() {
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The keyboard input is hidden on every tick unless the scroll button is
                    // selected and the keyboard handler is showing.
                    if(!context.nhandlerKB.scrollBtn.isSel || !context.nhandlerKB.isShow){
                        context.nhandlerKB.hideInput();
                    }
                    // Each tick passes the current time to the board and to pitch, which lets them
                    // finish an idle handwritten character or detect a long press.
                    handWriteBoard.completeNTCharTimer(System.currentTimeMillis());
                    pitch.LongPress(System.currentTimeMillis());
                    if (pitch.curStatus != PitchStatus.none) {
                        pitch.theRim();
                    }
                } catch (Exception e) {
                    SDUtil.writeLog(e);
                }
            }
        };
        return tt;
    }

    /**
     * Always returns false, even when a layer handles the event.
     */
    @Override
    public boolean touchEvent(MotionEvent event) {
        // 触摸事件处理，将事件不断的向更低层传递，决定事件在什么层面被拦截
        try {
            // All input is ignored while a full image is shown or a note is loading.
            if (context.fullImg || loading) {
                return false;
            } else if (this.titleBar.touchEvent(event)||titleBar.btnOk.okDown) {
                return false;
            } else if (!this.handWriteBoard.isWriting && this.scroll.touchEvent(event)) {
                return false;
            } else {
                // Pitch sees every event that reaches this point. The board view or the cursor
                // gets the event only while pitch status is none, and which one depends on whether
                // the board is visible.
                this.pitch.touchEvent(event);
                if (this.pitch.curStatus == PitchStatus.none) {
                    if (this.handWriteBoard.visible) {
                        HandView.handView.touchEvent(event);
                    } else {
                        this.cursor.touchEvent(event);
                    }
                }
                this.scroll.needShow();
                return false;
            }
        } catch (Exception e) {
            SDUtil.writeLog(e);
        }
        return false;
    }

    public HandWriteBoard getHandWriteBoard() {
        return handWriteBoard;
    }

    public void setHandWriteBoard(HandWriteBoard handWriteBoard) {
        this.handWriteBoard = handWriteBoard;
    }

    /**
     * The argument includes the title bar, and nothing changes if it equals the current height
     * plus the title bar. Otherwise bottom takes the full value and height the value minus the
     * title bar. For example, 1200 with a 100 px title bar gives height 1100, and the page is
     * marked for refresh level 1.
     */
    public void setHeight(int height){
        if(height != this.height+titleBar.height){
            if(height > this.height){
                this.bottom = height;
                this.height = height - titleBar.height;
                page.setNeedFresh(1);
            }else{
                this.bottom = height;
                this.height = height - titleBar.height;
                page.setNeedFresh(1);
            }
        }
    }

    public void setVisibleHeight(int height){
        // A non-positive height keeps the previous visibleHeight. When the board is hidden,
        // visibleHeight always follows height.
        if(height>0)
            visibleHeight = height-titleBar.height;
        if(!handWriteBoard.visible)
            visibleHeight = this.height;
        // The bottom scroll arrow is repositioned after every change.
        scroll.scrollArrow.scrollBottom.setTop();
    }
    
    /**
     * Recycles the board cache and the page bitmaps and clears the static HandView reference, so
     * none of them can be drawn afterwards.
     */
    public void recycle(){
        HandView.handView.cache.recycle();
        page.bgBitmap.recycle();
        page.pageImg.recycle();
        HandView.handView = null;
    }
    
    /**
     * Reuses the shared toast: it replaces the text and shows it again, and does nothing if the
     * toast is null.
     */
    class ToastRunnable implements Runnable {
        public CharSequence text;

        public ToastRunnable(CharSequence text) {
            this.text = text;
        }

        @Override
        public void run() {
            Toast t = toast;
            if (t!=null) {
                t.setText(text);
                t.show();
            }
        }
    }
    
    class SaveTagThread implements Runnable {
        List<NCharBase> nchars;
        Resources resources;
        long src;
        int tarW;
        int tarH;

        public SaveTagThread(List<NCharBase> nchars, Resources resources, long src, int tarW, int tarH) {
            this.nchars = nchars;
            this.resources = resources;
            this.src = src;
            this.tarW = tarW;
            this.tarH = tarH;
        }

        @Override
        public void run() {
        }
    }
    
    /**
     * Full-screen overlay shown while a note loads. It dims the screen with black at alpha 190 and
     * draws one of six frames scaled to 100 dp. The frame is centred horizontally, with its bottom
     * edge at the vertical centre.
     */
    class LoadingAnimation {
        short index = 0;
        int[] ids = new int[] { R.drawable.loading1, R.drawable.loading2, R.drawable.loading3, R.drawable.loading4, R.drawable.loading5, R.drawable.loading6 };
        long lastTime;

        public LoadingAnimation() {
        }
        
        public void draw(Canvas canvas) {
            Paint bgP = new Paint();
            bgP.setColor(Color.BLACK);
            bgP.setAlpha(190);
            canvas.drawRect(0, 0, EditNoteActivity.screenW, EditNoteActivity.screenH, bgP);
            
            float imgSize = dip2px(100);
            // Each draw decodes a scaled bitmap and recycles it right after drawing, so no frame
            // stays in memory between draws.
            Bitmap img = GraphUtil.bitmapZoom(context.getResources(), ids[index], imgSize, imgSize);
            
            float left = (EditNoteActivity.screenW / 2) - (imgSize / 2);
            float top = (EditNoteActivity.screenH / 2) - imgSize;
            
            canvas.drawBitmap(img, left, top, new Paint());
            img.recycle();
            // The frame advances at most once every 200 ms, and only when draw is called. After
            // frame index 5, incrementing gives 6, which wraps back to 0.
            if(System.currentTimeMillis() - lastTime > 200){
                if(++index > 5){
                    index = 0;
                }
                lastTime = System.currentTimeMillis(); 
            }
        }
    }
}
