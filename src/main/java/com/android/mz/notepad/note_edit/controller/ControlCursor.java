/*
 * Tracks a text cursor over the page's laid-out characters. It stores the index of the character
 * before the cursor, plus the pixel x, y and height where the cursor is drawn. Finger-up taps and
 * very short handwriting strokes become a point; getCurrentIndex hit-tests that point against
 * character rects and, as a side effect, sets x and y. freshLocation recomputes x and y from index
 * after layout changes, and del removes the character before the cursor.
 */
package com.android.mz.notepad.note_edit.controller;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.PointUtil;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharMaobi2Pack;
import com.android.mz.notepad.note_edit.model.touch.LineSegment;
import com.android.mz.notepad.note_edit.model.touch.MyPoint;
import com.android.mz.notepad.note_edit.model.touch.NCharTouchPack;

import java.util.ArrayList;
import java.util.List;

public class ControlCursor implements ITouchEvent {
    private ControlCore component;
    public int index;//光标前一个字的下标，-1 表示在开头
    public int pitchStartIndex = -2;//摘要始
    public int pitchEndIndex = -2;//摘要末
    public final List<NCharBase> selNChars = new ArrayList<>();

    public Paint paint;
    public float y;
    public short breach;
    public int suckPlace;//吸附距离，短于此的单笔视为点击
    public float x;
    public float h;
    public long lastChange = System.currentTimeMillis();

    public ControlCursor(ControlCore component) {
        this.component = component;
        index = -1;
        paint = new Paint();
        paint.setColor(0xFF766133);
        paint.setStrokeWidth(component.dip2px(2f, component.context.getResources()));
        // Breach is a fifth of the line height, truncated; with lineH 50 it becomes 10.
        breach = (short) (component.page.lineH * 0.2);
        suckPlace = (int) component.dip2px(7f);
        x = component.page.borderX;
        h = component.page.lineH;
    }

    /**
     * Only the core and index are set here, so paint stays null and suckPlace, x, y and h stay
     * zero.
     */
    public ControlCursor(ControlCore component, int index) {
        this.component = component;
        this.index = index;
    }

    @Override
    public boolean touchEvent(final MotionEvent event) {
        boolean done = false;
        // Only ACTION_UP moves the cursor, so a drag moves it once, to where the finger lifts.
        // Touches on the title bar, or while the handwriting board is shown, return false.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getY() > component.titleBar.height) {
                if (!component.handWriteBoard.visible) {
                    moveCursor(event);
                    done = true;
                }
            }
        }
        return done;
    }

    /**
     * A one-stroke handwriting counts as a tap when every point lies within suckPlace of its first
     * point; the cursor then moves to that first point. With suckPlace 14, one point 20 px away
     * makes it a real stroke and false is returned. Null packs, several strokes or empty strokes
     * also return false.
     */
    public boolean moveCursorByHW(NCharTouchPack ntp) {
        boolean done = false;
        if (ntp != null) {
            List<LineSegment> hwLS = ntp.getNchar().getLs();
            if (hwLS.size() == 1) {//单笔手写
                LineSegment ls = hwLS.get(0);
                if (ls.getPs().size() >= 1) {
                    MyPoint firstP = ls.getPs().get(0);
                    if (ls.getPs().size() >= 2) {//所有点都在吸附距离内才视为点击
                        done = true;
                        for (MyPoint myPoint : ls.getPs()) {
                            int length = (int) PointUtil.distanceBetweenTwoPoints(firstP, myPoint);
                            if (length > suckPlace) {
                                done = false;
                                break;
                            }
                        }
                    } else {
                        done = true;
                    }
                    if (done) {
                        moveCursor(firstP.x, firstP.y);
                    }

                }
            }

        }
        return done;
    }

    public boolean moveCursorByHW(Rect handRect) {
        boolean done = false;
        if (handRect != null) {
            // The rect's diagonal is the tap test; a 6 by 8 rect gives 10, within 14, so the
            // cursor moves to its top-left corner.
            int length = (int) PointUtil.distanceBetweenTwoPoints(handRect.left, handRect.top, handRect.right, handRect.bottom);
            if (length > suckPlace) {
                done = false;
            } else {
                done = true;
                moveCursor(handRect.left, handRect.top);
            }
        }
        return done;
    }

    /**
     * Returns the new cursor index, or null when the point is on the title bar or matches nothing.
     * Each character is tried first by its own rect, then by widened rects. The first character is
     * widened to the left screen edge. At a line break, the next line's first character is widened
     * left and the current line's last character is widened right. The final character is widened
     * to the right edge.
     */
    public Integer getCurrentIndex(final float x, final float y) {
        if (y < component.titleBar.height) return null;

        List<NCharBase> nchars = component.page.getNchars();
        for (int i = 0; i < nchars.size(); i++) {
            NCharBase nchar = nchars.get(i);
            // Characters are taken as laid out top to bottom, so the scan stops at the first one
            // starting below the screen.
            if (nchar.rect.top > EditNoteActivity.screenH) {
                break;
            }
            Integer integer = hit(x, y, i, nchar, nchar.rect);
            if (integer != null) return integer;

            if (i == 0) {
                RectF rectF = new RectF(nchar.rect);
                rectF.left = 0;
                integer = hit(x, y, i, nchar, rectF);
                if (integer != null) {
                    return integer;
                }
            }
            if (i < nchars.size() - 1) {
                // A change of top between neighbours marks a line break.
                if (nchar.rect.top != nchars.get(i + 1).rect.top) {
                    NCharBase nchar1 = nchars.get(i + 1);
                    RectF rectF = new RectF(nchar1.rect);
                    rectF.left = 0;
                    integer = hit(x, y, i + 1, nchar1, rectF);
                    if (integer != null) {
                        return integer;
                    }
                    RectF rightRectF = new RectF(nchar.rect);
                    rightRectF.right = EditNoteActivity.screenW;
                    integer = hit(x, y, i, nchar, rightRectF);
                    if (integer != null) {
                        return integer;
                    }
                }
            }

            if (i == nchars.size() - 1) {
                RectF rectF = new RectF(nchar.rect);
                rectF.right = EditNoteActivity.screenW;
                integer = hit(x, y, i, nchar, rectF);
                if (integer != null) {
                    return integer;
                }
            }


        }

        // Fallback for blank space. A point within one line height below the title bar puts the
        // cursor at the very start. If the text ends above the visible area's bottom, the cursor
        // goes after the last character. Otherwise null is returned.
        if (nchars.size() > 0) {//空白点

            if (y < component.titleBar.height + component.page.lineH) {
                this.y = component.titleBar.height;
                this.x = component.page.borderX;
                return -1;
            }
            NCharBase lastNchar = nchars.get(nchars.size() - 1);
            if (lastNchar.rect.bottom < component.visibleHeight + component.titleBar.height) {
                this.x = lastNchar.rect.right;
                this.y = changeY(lastNchar.rect);
                return nchars.size() - 1;
            }
        }
        return null;
    }

    /**
     * Records the rect's height as cursor height h and returns its top as cursor y.
     */
    public float changeY(RectF rectF) {
        h = rectF.height();
        return changeY(rectF.top);
    }

    public float changeY(float top) {
        return top;
    }


    /**
     * Left half of a character puts the cursor before it, right half after it. For a char spanning
     * 100 to 140 (center 120), x 110 gives i - 1 and x 130 gives i.
     */
    private Integer hit(float x, float y, int i, NCharBase nchar, RectF rectF) {
        if (rectF.contains(x, y)) {
            if (x < nchar.rect.centerX()) {
                this.x = nchar.rect.left;
                this.y = changeY(nchar.rect);
                return i - 1;
            } else {
                this.x = nchar.rect.right;
                this.y = changeY(nchar.rect);
                return i;
            }
        }
        return null;
    }

    public void freshLocation() {
        List<NCharBase> nchars = component.page.getNchars();
        // An empty page leaves x and y unchanged.
        if (nchars == null || nchars.size() < 1) return;
        // The cursor sits after the char at index, at its right edge; at -1 it sits before the
        // first char.
        NCharBase nchar = nchars.get(Math.max(index, 0));
        this.x = index < 0 ? nchar.rect.left : nchar.rect.right;
        this.y = changeY(nchar.rect);
    }

    /**
     * Matches only a character's own rect, with no title-bar check or widened areas; offsetL picks
     * the left side whatever the x.
     */
    public Integer getCurrentIndex(float x, float y, boolean offsetL) {
        List<NCharBase> nchars = component.page.getNchars();
        for (int i = 0; i < nchars.size(); i++) {
            NCharBase nchar = nchars.get(i);
            if (nchar.rect.contains(x, y)) {
                if (offsetL) {
                    this.x = nchar.rect.left;
                    this.y = changeY(nchar.rect);
                    return i - 1;
                } else {
                    this.x = nchar.rect.right;
                    this.y = changeY(nchar.rect);
                    return i;
                }
            }

        }
        return null;
    }

    private void moveCursor(MotionEvent event) {
        moveCursor(event.getX(), event.getY());
    }


    public Integer moveCursor(float x, float y) {
        // With no pitch selection active, a selected scroll button and a hidden keyboard,
        // nhandlerKB.sel() runs before the move.
        if (component.pitch.curStatus == PitchStatus.none && component.context.nhandlerKB.scrollBtn.isSel && !component.context.nhandlerKB.isShow) {
            component.context.nhandlerKB.sel();
        }
        Integer i = getCurrentIndex(x, y);
        // A null result leaves index as it was; hit and the fallback only set x and y when they
        // return a value.
        if (i == null) {
            return null;
        } else {
            this.index = i;
            return index;
        }
    }

    public void del() {
        // Index -1 means nothing precedes the cursor, so nothing is deleted.
        if (index > -1) {
            NCharBase nCharBase = component.page.nchars.get(index);
            if (nCharBase instanceof NCharMaobi2Pack) {
                NCharMaobi2Pack mbp = (NCharMaobi2Pack) nCharBase;
                // A NCharMaobi2Pack also has its backing file deleted and the page's count of such
                // chars lowered.
                mbp.nameToFile().delete();
                component.page.mbCharSize--;
            }
            // The post-decrement removes by position and then steps the cursor back. Index 3
            // removes char 3 and leaves index 2. x and y are not updated here; freshLocation does
            // that.
            component.page.nchars.remove(index--);
            component.page.isEdited = true;
        }
    }

    public ControlCore getCore() {
        return component;
    }

    public void setCore(ControlCore component) {
        this.component = component;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
