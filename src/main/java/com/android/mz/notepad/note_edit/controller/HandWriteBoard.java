/*
 * Holds the handwriting-board state for the note editor: it tracks the bounding box of the
 * character being written, draws the quick-writing overlay, and commits a finished character when
 * a pause or a change of zone ends it. fillHandRect grows handRect as points arrive. commitChar
 * takes that box and either lets the cursor consume it, or crops the HandView cache bitmap on a
 * background thread and hands the crop to controlCore.page.addMaobi. flush instead converts a
 * touch pack into stroke arrays and min/max points through structureNChar, classifies its top
 * point into po 1 to 3 and passes it to page.addNChar. Quick mode splits the screen into the
 * judgeTR and judgeBR zones.
 */
package com.android.mz.notepad.note_edit.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.HandView;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.model.touch.LineSegment;
import com.android.mz.notepad.note_edit.model.touch.MyPoint;
import com.android.mz.notepad.note_edit.model.touch.NCharTouchPack;
import com.android.mznote.R;

import java.util.List;

public class HandWriteBoard {

	/**
	 * Pause in milliseconds after the last touch before completeNTCharTimer commits; a gap of
	 * exactly 300 does not commit, 301 does.
	 */
	public static int touchIntervalMS = 300;
	public static final int COMMITTYPE_TIME_OUT = 1;
	public static final int COMMITTYPE_LINE_OUT = 2;
	public enum HandWriteState {
		GENERAL,
		QUICK_START,
		QUICKING
	}
    public HandWriteState getHandState() {
        return handState;
    }
    public void setHandState(HandWriteState handState) {
        this.handState = handState;
    }
	/**
	 * GENERAL draws no overlay; any other state makes draw show the quick board, and QUICKING
	 * makes commitChar crop by zone.
	 */
	public HandWriteState handState;
	public boolean visible = true;
	public boolean outLine=false;
	public boolean quickWrite = false;
	public boolean isWriting = false;
	public boolean quickIng = false;
	/**
	 * Zone the user is writing in during quick mode; quickWriteCheck flips it when a touch lands
	 * in the other zone.
	 */
	public boolean quickInTop = true;
    public Paint quickPaint;
    public Bitmap handBoardBM;
    public Bitmap quickBoardCenterBM;
    public Rect judgeTR;
    public Rect judgeBR;
	public Rect totleRect = null;	//用来存储所有和外界交换时的局部笔迹范围
	public int step;
	public Rect handRect;	//用来刷新
	/**
	 * Null means no character is pending; commitChar clears it so the timer check cannot commit
	 * the same character again.
	 */
	public Long lastTouchTime;

	public static short DRAW_MAOBI = 0;
	public static short GET_MAOBI = 1;
	public static short DRAW_MAOBI_DOT = 2;
	public static short FLUSH_MAOBI = 3;
	public static short FLUSH_BM = 4;
	public static short FLUSH_SBM = 5;
	public short suckPlace;

    private ControlCore controlCore;
    public HandWriteBoard(ControlCore cc) {
    	this.controlCore = cc;
    	step = (int) cc.dip2px(2);
    	quickPaint = new Paint();
    	quickPaint.setAlpha(254);
    	suckPlace = (short) (int) cc.dip2px(5);

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(ControlCore.dip2px(7, controlCore.context.getResources()));

    	handBoardBM = GraphUtil.bitmapZoom(cc.context.getResources(), R.drawable.hand_board, EditNoteActivity.screenW, 1.0f);
    	quickBoardCenterBM = GraphUtil.bitmapZoom(cc.context.getResources(), R.drawable.hand_board_center, EditNoteActivity.screenW, controlCore.dip2px(30));
    	// Screen height minus a 53dp band is halved to get the border between the zones, e.g. 1920
    	// px with 53dp = 159 px gives 880, so the top zone is rows 0 to 880 and the bottom zone
    	// runs from 880 to the screen bottom.
    	int mh = (int) ((EditNoteActivity.screenH-cc.dip2px(53))/2f);
    	judgeTR = new Rect(0, 0, EditNoteActivity.screenW, mh);
    	judgeBR = new Rect(0, judgeTR.bottom, EditNoteActivity.screenW, EditNoteActivity.screenH);
    }
    
	/**
	 * While not writing in QUICKING state, each call lowers alpha by 20 from 254, so after 12
	 * calls it is 14 and the board is no longer drawn; quickIng turns false once alpha is under
	 * 100, after 8 calls.
	 */
	public void draw(Canvas canvas) {
		quickIng = false;
		if (handState!=HandWriteState.GENERAL) {
			quickIng = true;
			if (!isWriting && handState==HandWriteState.QUICKING) {
				if (quickPaint.getAlpha()>20) {
					quickPaint.setAlpha(quickPaint.getAlpha()-20);
				}
				if (quickPaint.getAlpha()<100) {
					quickIng = false;
				}
			} else {
				quickPaint.setAlpha(254);
			}
			if (quickPaint.getAlpha()>20) {
				// Both zone images are shortened by half the centre icon's height, so the icon
				// drawn centred on the zone border does not overlap them.
				int half = quickBoardCenterBM.getHeight()/2;
				//线条
		    	Rect r = new Rect(judgeTR);
		    	r.bottom = r.bottom-half;
		    	canvas.drawBitmap(handBoardBM, null, r, quickPaint);
		    	r = new Rect(judgeBR);
		    	r.top = r.top+half;
		    	canvas.drawBitmap(handBoardBM, null, r, quickPaint);
		    	//主图标
		    	canvas.drawBitmap(quickBoardCenterBM, 0, judgeTR.bottom-half, quickPaint);
			}
		}
	}
	
	/**
	 * A touch that crosses into the zone opposite quickInTop commits the character written so far
	 * and records the new zone, so alternating zones separates consecutive characters.
	 */
	public void quickWriteCheck (MotionEvent e) {
		if (quickWrite) {
			handState = HandWriteState.QUICKING; 
			if (quickInTop) {
				if (judgeBR.contains((int)e.getX(), (int)e.getY())) {
					isWriting = false;
					commitChar(HandWriteState.QUICKING);
					quickInTop = false;
				}
			} else if (judgeTR.contains((int)e.getX(), (int)e.getY())) {
				isWriting = false;
				commitChar(HandWriteState.QUICKING);
				quickInTop = true;
			}
		}
	}
	
	//获取Maobi HandView显示范围的大小
	public Paint paint;
	/**
	 * The first point after a commit starts a zero-size box at that point; later points widen at
	 * most one side per axis, which is enough since a point cannot lie both left of left and right
	 * of right.
	 */
	public void fillHandRect(MyPoint p) {
		if (handRect == null) {
			handRect = new Rect(p.x, p.y, p.x, p.y);
		} else {
			if (p.x < handRect.left) {
				handRect.left = p.x;
			} else if (p.x > handRect.right) {
				handRect.right = p.x;
			}
			
			if (p.y < handRect.top) {
				handRect.top = p.y;
			} else if (p.y > handRect.bottom) {
				handRect.bottom = p.y;
			}
		}
	}

	/**
	 * Same widening as fillHandRect, but on float coordinates and on two separate corner points.
	 */
	private void fillMMPoint(float x, float y, MyPoint minP, MyPoint maxP) {
		if (x<minP.x) {
			minP.setX_F(x);
		} else if (x>maxP.x) {
			maxP.setX_F(x);
		}
		if (y<minP.y) {
			minP.setY_F(y);
		} else if (y>maxP.y) {
			maxP.setY_F(y);
		}
	}

    /**
     * Synchronized so the timer path and the touch path cannot take the same box; handRect is read
     * and nulled first, so a second call with no new points does nothing.
     */
    public synchronized void  commitChar(HandWriteState hWS) {
    	
		lastTouchTime = null;

		if (handRect != null) {
			final Rect r = handRect;
			handRect = null;
			isWriting = false;
			// When moveCursorByHW accepts the box, the view is refreshed and no character is
			// stored.
			if (controlCore.cursor.moveCursorByHW(r)) {
				
				HandView.handView.fresh();
				HandView.handView.postInvalidate();
				return;
			}
			
			// The worker thread crops from this reference, taken before the view is refreshed.
			final Bitmap srcBM = HandView.handView.cache;
			
			HandView.handView.fresh();
			
			// Only the stroke box, padded on each side by the dot width, is invalidated.
			HandView.handView.postInvalidate(r.left-(int)HandView.originalDotW, r.top-(int)HandView.originalDotW
					, r.right+(int)HandView.originalDotW, r.bottom+(int)HandView.originalDotW);

			new Thread(new Runnable() {
				public void run() {
					try {
						Rect bound = getBound(r, HandView.originalDotW, srcBM.getWidth(), srcBM.getHeight());
						if (handState==HandWriteState.QUICKING) {
							// A box taller than two lines is stored with 80 and offset 0 and
							// becomes the new relativeR; smaller marks are stored with 8 and an
							// offset measured from relativeR's bottom.
							if (r.height()>controlCore.page.lineH*2) {
								//根据相对位置截图
								Bitmap bm;
								// A tall drawing is cropped by where it sits: ending above 1.2
								// times the zone border keeps the upper 70% of the cache, lying
								// wholly in the bottom zone keeps from 30% down, anything else
								// keeps full height; e.g. a 1000 px cache gives rows 0 to 700 or
								// 300 to 1000.
								if (r.bottom<1.2f*judgeTR.bottom) {
									// 上面整行
									bm = Bitmap.createBitmap(srcBM, bound.left, 0, bound.width(), (int) (srcBM.getHeight()*0.7f));
								} else if (r.top>judgeBR.top && r.bottom<judgeBR.bottom) {
									// 画草图下部分
									int top = (int) (srcBM.getHeight()*0.3f);
									bm = Bitmap.createBitmap(srcBM, bound.left, top, bound.width(), srcBM.getHeight()-top);
								} else {
									bm = Bitmap.createBitmap(srcBM,  bound.left, 0,  bound.width(), srcBM.getHeight());
								}
								// createBitmap can return the source itself when the crop covers
								// all of it, so the source is recycled only when a new bitmap was
								// made.
								if (srcBM != bm) srcBM.recycle();
								HandView.handView.relativeR = r;
								controlCore.page.addMaobi(true, bm, 80, 0);
								bm.recycle();
							} else {
								Bitmap bm =  Bitmap.createBitmap(srcBM, bound.left, 0, bound.width(), srcBM.getHeight());
								// In QUICKING state the offset is replaced by the distance from
								// the stroke bottom to the zone border, or to the crop bottom when
								// the stroke starts in the lower zone.
								int rl = HandView.handView.relativeR.bottom-r.bottom;
								if (HandWriteBoard.this.handState==HandWriteState.QUICKING) {
									if (r.top <judgeTR.bottom) {
										rl = judgeTR.bottom-r.bottom;
									} else {
										rl = bm.getHeight()-r.bottom;
									}
								}
								controlCore.page.addMaobi(true, bm, 8, rl);
								bm.recycle();
							}
						} else {
						Bitmap bm = Bitmap.createBitmap(srcBM, bound.left, 0, bound.width(), srcBM.getHeight());
						if (srcBM != bm) srcBM.recycle();
						if (r.height()>controlCore.page.lineH*2) {
							//根据相对位置截图
							HandView.handView.relativeR = r;
							controlCore.page.addMaobi(true, bm, 80, 0);
						} else {
							int rl = HandView.handView.relativeR.bottom-r.bottom;
							controlCore.page.addMaobi(true, bm, 8, rl);
						}
						bm.recycle();
						}
					} catch (Exception e) {
						SDUtil.writeLog(e);
					}
				}
			}).start();
		}
	}
    
    /**
     * Classifies t's top against p: within the upper 30% of p returns 48, up to 60% returns 17,
     * else 80; e.g. p top 100 and height 100 with t top 140 gives 17.
     */
    public int getRelative(Rect p, Rect t) {
    	if (t.top<p.top+p.height()*0.3) {
    		return 48;
    	} else if (t.top<p.top+p.height()*0.6) {
    		return 17;
    	} else {
    		return 80;
    	}
    }
    
    /**
     * Pads r by step on every side and clamps to 0..mw and 0..mh; e.g. r (5,10,50,60), step 8, mw
     * 40, mh 100 gives (0,2,40,68).
     */
    public Rect getBound(Rect r, float step, int mw, int mh) {
    	int left = (int) (r.left - (step));
		if (left<0) {
			left = 0;
		}
		int right = (int) (r.right+step);
		if (right>mw) {
			right = mw;
		}
		int top = (int) (r.top - step);
		if (top<0) {
			top = 0;
		}
		int bottom = (int) (r.bottom + step);
		if (bottom>mh) {
			bottom =mh;
		}
		return new Rect(left, top, right, bottom);
    }

	/**
	 * Only packs with more than one stroke, or one stroke of more than one point, are stored, so a
	 * lone tap point is dropped; the stroke list is nulled once structureNChar has copied it into
	 * arrays.
	 */
	public void flush(NCharTouchPack ntp) {

		//处理触屏数据，计算文字的上下左右顶点
		structureNChar(ntp);
		
		if (ntp.nchar.ls.size()>1 || ntp.nchar.ls.size()>0 && ntp.nchar.ls.get(0).ps.size()>1) {
			MyPoint p = ntp.nchar.getMinP();
			if (quickWrite) {
				// po is 1, 2 or 3 by the top point's y: the upper 30%, the middle, or the lower
				// 30% of the zone in quick mode, otherwise of controlCore.visibleHeight.
				if (p.getY()<judgeTR.bottom) {
					// E.g. a top zone of 0 to 880: y below 264 gives 1, below 616 gives 2, else 3.
					if (p.getY()<judgeTR.bottom-judgeTR.height()*0.7) {
						ntp.po = 1;
					} else if (p.getY()<judgeTR.bottom-judgeTR.height()*0.3) {
						ntp.po = 2;
					} else {
						ntp.po = 3;
					}
				} else {
					if (p.getY()<judgeBR.bottom-judgeBR.height()*0.7) {
						ntp.po = 1;
					} else if (p.getY()<judgeBR.bottom-judgeBR.height()*0.3) {
						ntp.po = 2;
					} else {
						ntp.po = 3;
					}
				}
			} else	if (p.getY() < controlCore.visibleHeight*0.3) {
				ntp.po = 1;
			} else if (p.getY() < controlCore.visibleHeight*0.7) {
				ntp.po = 2;
			} else {
				ntp.po = 3;
			}
			ntp.getNchar().setLs(null);
			controlCore.page.addNChar(ntp, true);
		}
	}
	
	/**
	 * Seeds the box from the first point, so an empty list throws from get(0).
	 */
	public RectF getBorder(List<MyPoint> l) {
		RectF r = new RectF();
		MyPoint p = l.get(0);
		r.left = p.x;
		r.right = p.x;
		r.top = p.y;
		r.bottom = p.y;
		for (int i=0;i<l.size();i++) {
			p = l.get(i);
			if (p.x<r.left) {
				r.left = p.x;
			} else if (p.x>r.right) {
				r.right = p.x;
			}
			if (p.y<r.top) {
				r.top = p.y;
			} else if (p.y>r.bottom) {
				r.bottom = p.y;
			}
		}
		return r;
	}
	
	/**
	 * Commits only when a character is pending and more than touchIntervalMS has passed since the
	 * last touch.
	 */
	protected void completeNTCharTimer(Long time) {
		if (lastTouchTime != null && touchIntervalMS < time-lastTouchTime) {
			isWriting = false;
			commitChar(HandWriteState.GENERAL);
		}
	}
	
	/**
	 * Copies each stroke into parallel x, y and s arrays indexed [stroke][point] and tracks the
	 * overall min and max corners; with no points minP and maxP stay null.
	 */
	public void structureNChar(NCharTouchPack ntp) {
		
		int x[], y[], s[];
		MyPoint minP = null, maxP = null;
		List<LineSegment> ls = ntp.getNchar().getLs();
		ntp.getNchar().x = new int[ls.size()][];
		ntp.getNchar().y = new int[ls.size()][];
		ntp.getNchar().s = new int[ls.size()][];
		for (int i=0;i<ls.size();i++) {
			List<MyPoint> l = ls.get(i).getPs();
			x = new int[l.size()];
			y = new int[l.size()];
			s = new int[l.size()];
			ntp.getNchar().x[i] = x;
			ntp.getNchar().y[i] = y;
			ntp.getNchar().s[i] = s;
			for (int j=0;j<l.size();j++) {
				MyPoint p = l.get(j);
				x[j] = p.x;
				y[j] = p.y;
				s[j] = p.s;
				if (minP == null) {
					minP = new MyPoint(p.x, p.y);
					maxP = new MyPoint(p.x, p.y);
				} else {
					fillMMPoint(p.x, p.y, minP, maxP);
				}
			}
		}
		
		ntp.getNchar().setMinP(minP);
		ntp.getNchar().setMaxP(maxP);
	}
	
	class FlushNCharThread implements Runnable {

		Bitmap bm;
		NCharTouchPack ntp;
		
		public FlushNCharThread (NCharTouchPack ntp, Bitmap bm) {
			this.ntp = ntp;
			this.bm = bm;
		}
		public void run() {
			
		}
	}
}
