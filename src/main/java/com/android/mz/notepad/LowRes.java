/*
 * Allocates the stroke cache in ARGB_4444, half the memory of ARGB_8888, and lowers the background
 * stroke alpha.
 */
package com.android.mz.notepad;

import android.graphics.Bitmap;
import android.graphics.Paint;

class LowRes implements ResourceAdepter {
    /**
     * Changes the caller's paint as a side effect of construction, so creating this adapter alone
     * sets alpha 120.
     */
    public LowRes(Paint mBackGroundPaint) {
        mBackGroundPaint.setAlpha(120);
    }

    @Override
    public Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_4444);
    }
}
