/*
 * Renders every item in the page's nchars list onto one Bitmap that runs from the first item's top
 * to the last item's bottom, and is at least one screen high. If a screen-wide bitmap of that
 * height would exceed ConstantSize.NMemory.maxBitmapSize(), width and height are shrunk by a
 * single factor held in scale. In that case text items are drawn row by row into a full-width
 * scratch bitmap, and a Matrix scales and steps each row onto the result, while pictures are
 * zoomed and drawn directly. isCanCreateNImg runs the same size and memory test without drawing,
 * and the caller must recycle what createNoteImg returns.
 */
package com.android.mz.notepad.note_edit.controller.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.common.utils.MemoryUtils;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.controller.ConstantSize;
import com.android.mz.notepad.note_edit.controller.ControlPage;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharPicPack;
import com.android.mznote.R;

import java.io.IOException;
import java.util.List;

public class DrawNote {
    public ControlPage controlPage;
    /**
     * Taken from controlPage once in the constructor, so this field keeps referring to that list
     * object even if the page later assigns a new one.
     */
    public List<NCharBase> nchars;

    /** create bitmap params */
    private float scale;
    /** after scaled, H of one line graph */
    public int scaledH_oneLine;
    /** after scaled, W of one line graph */
    public int scaledW_oneLine;

    public DrawNote(ControlPage controlPage){
        this.controlPage = controlPage;
        nchars = controlPage.nchars;
    }

    /**
     * Returns false only when the note needs the scaled path and MemoryUtils says the scaled
     * bitmap cannot be allocated; it shows the out-of-memory toast first when a context exists. A
     * null or empty list, or a note that fits, returns true. It also sets scale as a side effect.
     */
    public boolean isCanCreateNImg(){
        // Requests a collection first so the memory check below sees as much free heap as
        // possible.
        Runtime.getRuntime().gc();
        int maxBitmapSize = ConstantSize.NMemory.maxBitmapSize();

        if(nchars != null && nchars.size() >= 1){
            NCharBase lastNChar = nchars.get(nchars.size() - 1);
            NCharBase firstNChar = nchars.get(0);
            // List order is taken as layout order, so the height runs from the first item's top to
            // the last item's bottom.
            float viewH = lastNChar.rect.bottom - firstNChar.rect.top;
            if(viewH < EditNoteActivity.screenH) viewH = EditNoteActivity.screenH;

            //judge whether can directly create bitmap
            if(EditNoteActivity.screenW * viewH > maxBitmapSize){
                //can't directly create bitmap
                float scaledH = (float) maxBitmapSize / EditNoteActivity.screenW;
                // Example: screenW 720, viewH 10000 and a limit of 4,000,000 pixels give scaledH
                // of about 5555.6 and scale of about 0.556, so the image is about 400 by 5555
                // pixels.
                scale = scaledH / viewH;
                viewH = scaledH;

                // Two bytes per pixel, matching the RGB_565 bitmap createNoteImg makes; the
                // example above needs about 4.4 million bytes.
                long totalMem = (long) (EditNoteActivity.screenW * scale * viewH * 2);
                if(!MemoryUtils.isCanMalloc(totalMem)) {
                    if(controlPage.core.context != null) {
                        controlPage.core.toastText(controlPage.core.contextString(R.string.out_mem));
                    }
                    return false;
                }
            }
        }

        return true;
    }
    /**
     * create bitmap of the whole note
     * <br>notice:the return Bitmap must be recycle
     */
    public Bitmap createNoteImg() {
        // Stays null, and is returned as null, when nchars is null or empty.
        Bitmap sBitmap = null;
        Runtime.getRuntime().gc();
        int maxBitmapSize = ConstantSize.NMemory.maxBitmapSize();

        if(nchars != null && nchars.size() >= 1){
            NCharBase lastNChar = nchars.get(nchars.size() - 1);
            NCharBase firstNChar = nchars.get(0);
            float viewH = lastNChar.rect.bottom - firstNChar.rect.top;
            if(viewH < EditNoteActivity.screenH) viewH = EditNoteActivity.screenH;

            //judge whether can directly create bitmap
            if(EditNoteActivity.screenW * viewH > maxBitmapSize){
                //can't directly create bitmap
                float scaledH = (float) maxBitmapSize / EditNoteActivity.screenW;
                scale = scaledH / viewH;

                // Same estimate as isCanCreateNImg, taken while viewH still holds the unscaled
                // height.
                long totalMem = (long) (EditNoteActivity.screenW * scale * scaledH * 2);

                // Drops every item's cache before the large allocation and the memory check.
                for(int i=0;i<nchars.size();i++){
                    NCharBase nchar = nchars.get(i);
                    nchar.clearCache();
                }

                viewH = scaledH;

                // On failure the caller gets null after the toast.
                if(!MemoryUtils.isCanMalloc(totalMem)) {
                    if(controlPage.core.context != null) {
                        controlPage.core.toastText(controlPage.core.contextString(R.string.out_mem));
                    }
                    return null;
                }
                //create bitmap
                sBitmap = Bitmap.createBitmap((int) (EditNoteActivity.screenW * scale), (int) viewH,
                        Bitmap.Config.RGB_565);

                Canvas sCanvas = new Canvas(sBitmap);
                // The scaled path fills with a literal colour, while the direct path below uses
                // ControlPage.N_BG_COLOR.
                sCanvas.drawColor(Color.rgb(251, 251, 250));

                //draw one row graph
                Bitmap oneLineBm = Bitmap.createBitmap(EditNoteActivity.screenW, controlPage.lineH,
                        Bitmap.Config.ARGB_8888);
                // Holds one unscaled row, screen width by lineH; each item of the current row is
                // drawn into it at top 0, and the finished row is scaled onto sBitmap.
                Canvas oneLineC = new Canvas(oneLineBm);

                // Tracks the top of the row being collected; an item with a different top starts a
                // new row.
                float lastY = nchars.get(0).rect.top;
                // Example: lineH 60 and scale 0.556 give scaledH_oneLine 33, and screen width 720
                // gives scaledW_oneLine 400.
                scaledW_oneLine = (int) (oneLineBm.getWidth() * scale);
                scaledH_oneLine = (int) (oneLineBm.getHeight() * scale);

                //draw line
                for(int i=scaledH_oneLine;i<sBitmap.getHeight();i=i+scaledH_oneLine){
                    // Ruled lines are spaced scaledH_oneLine apart, the same step the matrix takes
                    // per row.
                    sCanvas.drawLine(0,i,sBitmap.getWidth(),i, controlPage.linePaint);
                }

                // Later calls only add vertical translation to this matrix, so its Y translation
                // is where the next row or picture lands in sBitmap.
                Matrix matrix = GraphUtil.createMatrix(oneLineBm.getWidth(),oneLineBm.getHeight()
                        , scaledW_oneLine, scaledH_oneLine);

                for(int i=0;i<nchars.size();i++){
                    try {
                        // An exception in one item is logged and only that item is skipped, so the
                        // rest of the note still renders.
                        lastY = drawNCharByCreNImg(sCanvas, oneLineBm, oneLineC,
                                lastY, matrix, i);
                    }catch (Exception e){
                        SDUtil.writeLog(e);
                    }
                }

                //draw the last scaled row into the canvas
                sCanvas.drawBitmap(oneLineBm, matrix, ControlPage.paint);

                // The direct path below runs only when the note fits within maxBitmapSize.
                return sBitmap;
            }
            //directly create bitmap

            sBitmap = Bitmap.createBitmap(EditNoteActivity.screenW, (int) viewH, Bitmap.Config.RGB_565);

            Canvas sCanvas = new Canvas(sBitmap);

            //initialize controlPage for calculate locations
            ControlPage tempPage = new ControlPage(controlPage.core);

            // Full-size path: every item is drawn at its real size, with no scratch row or matrix.
            sCanvas.drawColor(ControlPage.N_BG_COLOR);

            //draw line
            for(int i=controlPage.lineH;i<sBitmap.getHeight();i=i+controlPage.lineH){
                // Ruled lines every lineH pixels.
                sCanvas.drawLine(0,i,sBitmap.getWidth(),i, controlPage.linePaint);
            }

            //draw N_IMG
            for(int i=0;i<nchars.size();i++){
                NCharBase nchar = nchars.get(i);

                // Each item's rect is swapped for a fresh one, laid out against tempPage at index
                // i, drawn, then restored, so building the image does not move the item in the
                // live page.
                RectF r = nchar.rect;
                nchar.rect = new RectF();
                nchar.freshLocation(tempPage, i);    //initialRect && freshLocation
                nchar.draw(tempPage, sCanvas);
                nchar.rect = r;
            }
        }

        return sBitmap;
    }

    /**
     * Draws item i of the scaled path and returns lastY for the next call; the caller must pass
     * the same scratch row, canvas and matrix for every item in order, because row breaks come
     * from comparing each top with the previous one.
     */
    public float drawNCharByCreNImg(Canvas sCanvas,Bitmap oneLineBm, Canvas oneLineC,
                                    float lastY,Matrix matrix,int i) throws Exception{
        NCharBase nchar = nchars.get(i);

        // A different top means the previous row is complete: it is drawn through the matrix, the
        // matrix steps down one scaled row, and the scratch row is cleared.
        if(lastY != nchar.rect.top){
            lastY = nchar.rect.top;
            //draw after finishing a line in original bitmap
            sCanvas.drawBitmap(oneLineBm, matrix, ControlPage.paint);

            //move matrix to next line
            matrix.postTranslate(0,scaledH_oneLine);

            //clear original bitmap
            GraphUtil.clearAllColor(oneLineC);
        }

        if(nchar instanceof NCharPicPack) {
            // Pictures bypass the scratch row; they are drawn at the matrix's current Y, and the
            // matrix then moves down by the picture's height rounded up to whole scaled rows.
            float pScaledH = drawPicByCreNImg(nchar,matrix,sCanvas,scaledH_oneLine);
            matrix.postTranslate(0, pScaledH);
            // Setting lastY to the next item's top stops the next call from treating it as a new
            // row, which would flush and step the matrix a second time after the picture's own
            // step.
            if(i < nchars.size() - 1){
                lastY = nchars.get(i + 1).rect.top;
            }
        }else{
            // Moves the rect to top 0 with the same height, so the char draws at the top of
            // oneLineBm, then gives the char its own rect back.
            float top = nchar.rect.top, bottom = nchar.rect.bottom;
            nchar.rect.bottom = nchar.rect.height();
            nchar.rect.top = 0;
            nchar.draw(controlPage, oneLineC);
            nchar.rect.top = top;
            nchar.rect.bottom = bottom;
            // Frees the item's cache right after drawing, keeping memory low while the large
            // bitmap is held.
            nchar.clearCache();
        }

        return lastY;
    }

    /** calculate N_IMG pic on canvas(sCanvas),using matrix.
     * @return pScaledH
     * */
    private float drawPicByCreNImg(NCharBase nchar,Matrix matrix,Canvas sCanvas,float sOneLineH) throws IOException {
        // The caller only passes items that passed an instanceof NCharPicPack check.
        NCharPicPack nCharPicPack = (NCharPicPack) nchar;

        float pScaledH = nCharPicPack.rect.height() * scale;
        // The image is loaded only if not already cached; if it is still null afterwards, nothing
        // is drawn but the rows are still reserved.
        if(nCharPicPack.bitmap == null) {
            nCharPicPack.createCache(controlPage.core.res);
        }
        if(nCharPicPack.bitmap != null) {

            //YTranslation
            float[] mVals = new float[9];
            // The matrix's Y translation is the top of the current row in sBitmap.
            matrix.getValues(mVals);
            float yTr = mVals[Matrix.MTRANS_Y]; //yTranslation

            //zoom
            Bitmap bitmap = GraphUtil.bitmapZoom(nCharPicPack.bitmap
                    , nCharPicPack.rect.width() * scale
                    , pScaledH);

            // Drawn at x 0, so the picture's horizontal offset in the page is not kept.
            sCanvas.drawBitmap(bitmap, 0, yTr,ControlPage.paint);

            // Only the zoomed copy is recycled here; the item's own bitmap is released by
            // clearCache below.
            bitmap.recycle();
        }
        nCharPicPack.clearCache();

        //calculate the row of next
        float lineCount = pScaledH / sOneLineH;
        int iLineCount = (int) lineCount;
        // Rounds up to whole rows: 75 / 30 = 2.5 becomes 3 rows and returns 90, while 60 / 30 is
        // exactly 2 and returns 60.
        if(lineCount - (int) lineCount > 0) iLineCount ++;

        return iLineCount * sOneLineH;
    }
}
