/*
 * Holds layout sizes, limits on chars, maobi chars and image size, and a bitmap size cap.
 */
package com.android.mz.notepad.note_edit.controller;

public interface ConstantSize {
    int LINE_TOP_OFFSET_PX = 0;

    int DIP_BORDER_X = 34 / 2;
    float DIP_CHAR_SPACE = 5;
    int DIP_TOUCH_BOLD = 14 / 2;//7
    int DIP_SCROLL_W = 102 / 2;
    int DIP_LINE_H = 98 / 2;
    int CHARS_MAX_COUNT = 40000;
    int MaoBi_MAX_COUNT = 800;
    int MAX_IMG_SIZE = 4000000;

    class NMemory {
        public static int maxBitmapSize() {
            int max = 8000000;
            // A heap below 60,000,000 bytes lowers the bitmap cap from 8,000,000 to 5,000,000.
            if (Runtime.getRuntime().maxMemory() < 60000000)
                max = 5000000;
            return max;
        }
    }
}
