/*
 * Allocates the stroke cache in ARGB_8888, four bytes per pixel.
 */
package com.android.mz.notepad;

import android.graphics.Bitmap;

class HighRes implements ResourceAdepter {
    @Override
    public Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
    }
}
