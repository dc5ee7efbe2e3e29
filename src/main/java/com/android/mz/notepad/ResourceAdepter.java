/*
 * Creates the bitmap HandView draws strokes into; implementations choose its pixel format.
 */
package com.android.mz.notepad;

import android.graphics.Bitmap;

interface ResourceAdepter {
    Bitmap createBitmap(int width, int height);
}
