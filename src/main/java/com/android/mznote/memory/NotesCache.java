/*
 * Builds and maintains the note cell list held in the application-wide GlobalInfo.Notes: date
 * labels per note, an optional ad cell at index 1, and thumbnails loaded lazily. ImageMemorySize
 * is a running byte total of loaded bitmaps; ManageImagesCache first asks FreeNotesImagesCache
 * which far-away cells to release when the budget runs low, and otherwise loads more thumbnails.
 * Cancel deletes one note across database, cloud queue, widgets and the list. InitAllInfo holds
 * the static synObj lock while it rebuilds, optionally pruning cloud-duplicated notes first.
 */
package com.android.mznote.memory;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.android.mz.notepad.common.Note;
import com.android.mz.notepad.common.utils.FileUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.data.DataDeal;
import com.android.mznote.data.GlobalInfo;
import com.android.mznote.data.NoteCellDetail;
import com.android.mznote.protocol.NotesDbInteractive;
import com.android.mznote.protocol.ProtocolMessage;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.view.HomeNote;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NotesCache {
	/**
	 * Static, so every instance shares one size; each constructor recomputes it from screen
	 * density, e.g. density 2.0 doubles IMG_WIDTH.
	 */
	public static class NoteImageSize {	
		public static int width = 0;   
		public static int height = 0;
	}
	
	private Context mContext = null;
	private GlobalInfo mGlobalInfo = null;
	/**
	 * Sum of rowBytes times height for bitmaps added by LoadNotesImagesCache; lowered by
	 * FreeNotesImagesCache and Cancel, reset by FreeAllNotesBuff.
	 */
	private int ImageMemorySize = 0;
	public static Object synObj = new Object();
	private NotesDbInteractive dbOper = null;
	private DataDeal mDataDeal = null;
	public NotesCache(Context context) {
		mContext = context;
		mGlobalInfo = (GlobalInfo)mContext.getApplicationContext();	
		// Creating an instance empties the shared list, so the list must be rebuilt through
		// InitAllInfo or InitOneNote afterwards.
		mGlobalInfo.Notes.clear();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		NoteImageSize.width = (int)(Constants.NOTE_CELL_PARA.IMG_WIDTH * dm.density);
		NoteImageSize.height = (int)(Constants.NOTE_CELL_PARA.IMG_HEIGHT * dm.density);
		
		dbOper = new NotesDbInteractive(mContext);
		mDataDeal = new DataDeal(mContext);
		RecordTrack.d("HeapAllocateSize="+Debug.getNativeHeapAllocatedSize());
	}
	
		
	/**
	 * Returns true whenever an ad is added, even with no notes; otherwise true only if the
	 * database returned at least one note.
	 */
	public boolean InitAllInfo(boolean cloudSyn, boolean isHaveAd) {
		RecordTrack.d("InitAllInfo:"+cloudSyn);
		
		List<Note> dbList;
		synchronized(synObj) {
			if (cloudSyn) {
				syncCloud();
			}

			dbList = dbOper.GetTable(true);

			Date curDate = new Date();
			for(Note key : dbList) {
				String timeText1 = "";
				String timeText2 = "";
				
				Date date = key.toDate();
				// Date.getYear is years since 1900 and getMonth is zero-based, hence +1900 and +1;
				// e.g. 5 March of another year gives "2023.3.5", the current year gives "3.5".
				if(curDate.getYear() == date.getYear()) {
					timeText1 = (date.getMonth()+1) + "." + date.getDate();
				} else {
					timeText1 = (date.getYear()+1900) + "." + (date.getMonth()+1) + "." + date.getDate();
				}
				
				NoteCellDetail detail;
				
				// A clock time is shown only for notes from today, with minutes padded, e.g.
				// "9:05".
				if(curDate.getYear() == date.getYear() &&
					curDate.getMonth() == date.getMonth() &&
					curDate.getDate() == date.getDate()) {
							timeText2 = date.getHours() + ":" + String.format("%02d", date.getMinutes());
				}
				detail =
					new NoteCellDetail(timeText1,
									timeText2,
									String.valueOf(key), key);
				mGlobalInfo.Notes.add(detail);
			}

			if (isHaveAd) {
				addAd();
			}
		}
		return (isHaveAd ? true : dbList.size() != 0);
	}
	
	/**
	 * Returns either the ArrayList of indices to free, when FreeNotesImagesCache finds any, or the
	 * Integer count from LoadNotesImagesCache; the window to keep spans freePos up to
	 * loadPos+loadNum.
	 */
	public Object ManageImagesCache(int freePos, int loadPos, int loadNum) {
		Object objList = FreeNotesImagesCache(freePos, loadPos+loadNum, loadNum);
		if (objList == null ||
				((ArrayList)objList).size() <= 0) {
			objList = LoadNotesImagesCache(loadPos, loadNum);
		} 
		return objList;
	}
	
	/**
	 * Cells that already hold an image are skipped; the return is how many positions were walked,
	 * e.g. pos 8, loadNum 5 and 10 cells return 2.
	 */
	public Integer LoadNotesImagesCache(int pos, int loadNum) {
		int i;
		for (i=pos; i<pos+loadNum; i++) {
			if (i >= mGlobalInfo.Notes.size()) {
				break;
			}
			NoteCellDetail detail = mGlobalInfo.Notes.get(i);
			if (detail.mImage != null) {
				continue;
			}

			// Cells with no image key get no image and add nothing to the byte total.
			if (detail.mImgKey != null) {
				if (detail.mIsAd == true) {
					// Ad cells use the bundled icon when the key is empty or the file is missing,
					// otherwise decode the file at that path.
					if (detail.mImgKey.equals("")) {
						detail.mImage = 
							BitmapFactory.decodeResource(mContext.getResources(),
											R.drawable.ad_icon);
					} else {
						RecordTrack.d("load home ad pic:"+
								detail.mImgKey);
						
						File file = new File(detail.mImgKey);
						if (file.exists() == true) {
							detail.mImage = 
									BitmapFactory.decodeFile(detail.mImgKey);
						} else {
							detail.mImage = 
									BitmapFactory.decodeResource(mContext.getResources(),
													R.drawable.ad_icon);	
						}
					}
				} else {
					detail.mImage = dbOper.GetOne(detail.mNote, NoteImageSize.width,
							NoteImageSize.height);	
				}
				// A failed decode falls back to the error drawable and flags the cell, so it still
				// has an image and is counted.
				if (detail.mImage == null) {
					detail.mImage = 
						BitmapFactory.decodeResource(mContext.getResources(),
										R.drawable.note_error);
					detail.mImageError = true;
				}
				if (detail.mImage != null) {
					ImageMemorySize += (detail.mImage.getRowBytes()*detail.mImage.getHeight());
				}
			}
			 
			// Exceeding the budget only logs; loading continues.
			if (ImageMemorySize >= Constants.IMAGE_MEMORY_CACHE.SIZE) {
				RecordTrack.d("use max image memory");
			}
		}
		return i-pos;
	}
	
	/**
	 * loadNum here is an upper index bound and loadRange caps how many indices are returned; cells
	 * with index below pos or above loadNum are chosen in ascending order. Their bytes are
	 * subtracted here, but the bitmaps are neither recycled nor cleared. Returns null while the
	 * budget is not low.
	 */
	public ArrayList<Integer> FreeNotesImagesCache(int pos, int loadNum, int loadRange) {
		// Free only when less than 1 MB of the 4 MB image budget is left
		if (Constants.IMAGE_MEMORY_CACHE.SIZE - ImageMemorySize <= Constants.IMAGE_MEMORY_CACHE.IDLE_SIZE) {

			RecordTrack.d("FreeNotesImagesCache");
			
			int num = 0;
			int length = mGlobalInfo.Notes.size();
			ArrayList<Integer> freed = new ArrayList<Integer>();
			
			for (int i=0; i<length; i++) {
				if (i<pos || i>loadNum) {
					if (mGlobalInfo.Notes.get(i).mImage != null) {
						ImageMemorySize -= mGlobalInfo.Notes.get(i).mImage.getRowBytes()*mGlobalInfo.Notes.get(i).mImage.getHeight();
						freed.add(i);
						num++;
					}
				}
				// Checked after each index, e.g. loadRange 5 stops as soon as five cells have been
				// collected.
				if (num >= loadRange) {
					break;
				}
			}
			return freed;
		}
		return null;
	}

	
	/**
	 * The note name is read before anything is removed, because list removal shifts the indices
	 * that obj.mCancelPos refers to.
	 */
	public boolean Cancel(ProtocolMessage.CANCEL_MSG_OBJ obj) {
		String name = mGlobalInfo.Notes.get(obj.mCancelPos).mNote.noteFolder.getName();
		CancelWidget(name);
		
		// The local database row is removed only when CloudHandler.viewOperNote returns false.
		if (CloudHandler.viewOperNote(name, MessageStruct.DELETE_ONE) == false) {
			dbOper.CancelOne(mGlobalInfo.Notes.get(obj.mCancelPos).mNote);
		}
		mDataDeal.SaveDeleteNotes(name);
		HomeNote.StartCloud(mContext, MessageStruct.DELETE_ONE, name);
		
		if (mGlobalInfo.Notes.get(obj.mCancelPos).mImage != null) {
			ImageMemorySize -= mGlobalInfo.Notes.get(obj.mCancelPos).mImage.getRowBytes()*mGlobalInfo.Notes.get(obj.mCancelPos).mImage.getHeight();
			mGlobalInfo.Notes.get(obj.mCancelPos).mImage.recycle();
		}
		mGlobalInfo.Notes.remove(obj.mCancelPos);

		// After removal, a multi-delete swaps the first two cells only when mMutiEnd is set; a
		// single delete at position 0 swaps them only when two or more cells remain.
		if(obj.mMutiAdSwap) {
			if(obj.mMutiEnd) {
				RecordTrack.d("mMutiEnd=true");
				Collections.swap(mGlobalInfo.Notes, 0, 1);
			}
		} else {
			if (obj.mCancelPos == 0) {
				if (mGlobalInfo.Notes.size() >= 2) {
					Collections.swap(mGlobalInfo.Notes, 0, 1);
				} 
			}
		}
		return true;
	}
	
	/**
	 * Recycles and clears every bitmap before emptying the list, so no cell keeps a recycled
	 * bitmap.
	 */
	public void FreeAllNotesBuff() {
		ImageMemorySize = 0;
		Iterator<NoteCellDetail> it = mGlobalInfo.Notes.iterator();
		while(it.hasNext()) {
			NoteCellDetail detail = it.next();
			if (detail.mImage != null) {
				detail.mImage.recycle();
				detail.mImage = null;
			}
		}
		mGlobalInfo.Notes.clear();
	}
	
	/**
	 * Each stored widget id for the note is parsed as an int and redrawn with the cancel text; the
	 * mapping is then deleted, and a broadcast goes out only if an animation entry was removed.
	 */
	private void CancelWidget(String name) {
		String[] index = mDataDeal.GetWidgetName(name);
		if (index != null) {
			for (String s : index) {
				RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.layout_widget_note);
		        views.setViewVisibility(R.id.widget_click, View.GONE);
		        views.setViewVisibility(R.id.widget_img, View.GONE);
		        views.setViewVisibility(R.id.widget_text, View.VISIBLE);
		        
		        views.setTextViewText(R.id.widget_text, mContext.getString(R.string.widget_cancel));
		        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
				widgetManager.updateAppWidget(Integer.parseInt(s), views);
			}
			mDataDeal.DeleteWidgetName(name);
		}
		
		if (mDataDeal.DeleteWidgetAnim(name) == true) {
	        Intent intent = new Intent("com.android.mznote.widget.WidgetAnimList.ExtendReceiver");
				mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Appends a cell with the same labels as InitAllInfo and returns its index, which is the last
	 * position.
	 */
	public int InitOneNote(String noteID) {
		Note note = new Note(new File(SDUtil.getNotePath(), noteID));

		Date curDate = new Date();
		String timeText1 = "";
		String timeText2 = "";
		Date date = note.toDate();
		if(curDate.getYear() == date.getYear()) {
			timeText1 = (date.getMonth()+1) + "." + date.getDate();
		} else {
			timeText1 = (date.getYear()+1900) + "." + (date.getMonth()+1) + "." + date.getDate();
		}
		
		NoteCellDetail detail;
		
		if(curDate.getYear() == date.getYear() &&
			curDate.getMonth() == date.getMonth() &&
			curDate.getDate() == date.getDate()) {
			timeText2 = date.getHours() + ":" + String.format("%02d", date.getMinutes());
		}
		detail = new NoteCellDetail(timeText1,
								timeText2,
								String.valueOf(note), note);
		mGlobalInfo.Notes.add(detail);
		return (mGlobalInfo.Notes.size()-1);
	}

	// Removes local notes that have a cloud zip, except the one the cloud is currently handling
	private void syncCloud() {
		List<Note> dbList = dbOper.GetTable(true);

		String[] zipList; 
		ArrayList<Integer> del = new ArrayList<Integer>();
		// A note name is protected only while the cloud's current operation is UPDATE_ONE.
		CloudHandler.OperNote zip = CloudHandler.getCloudNote();
		String zipName = null;
		
		if (zip.mMessageID == MessageStruct.UPDATE_ONE) {
			zipName = zip.mNote;
		}
		// Creating the folder first means list() is read from a directory that exists.
		File file = new File(SDUtil.getSDPath()+"/MzNoteCloud/");
		if (file.exists() == false) {
			file.mkdirs();
		}
		zipList = file.list();
		
		for(int i=0; i<dbList.size(); i++) {
			Note key = dbList.get(i);
			for (String note : zipList) {
				// Matching is by substring: a zip entry counts if the note folder name contains
				// it, and the first match ends the search.
				if (key.noteFolder.getName().indexOf(note) >= 0) {
					if (zipName == null || note.indexOf(zipName) < 0) {
						del.add(i);
					}
					break;
				}
			}
		}
		
		if (del.size() > 0) {
			// Indices are removed from the back so earlier ones stay valid; e.g. del [1,4] removes
			// 4, then 1.
			for(int i=del.size()-1; i>=0; i--) {
				int index = del.get(i);
				RecordTrack.d("cloudSyn delete:"+dbList.get(index).noteFolder.getName());
				FileUtil.delFolder(dbList.get(index).noteFolder);
				FileUtil.delFolder(new File(SDUtil.getSDPath()+"/MzNoteCloud/",
									dbList.get(index).noteFolder.getName()));
				dbList.remove(index);
			}
		}
		Bitmap img;
		// Each remaining note's thumbnail is decoded only as a check: notes that fail are deleted
		// from the database, and decoded bitmaps are recycled at once.
		for(Note key : dbList) {
			img = dbOper.GetOne(key, NoteImageSize.width, NoteImageSize.height);
			if (img == null) {
				dbOper.CancelOne(key);
				continue;
			}
			img.recycle();
		}
	}

	private void addAd() {
		Date curDate = new Date();
		String key = mDataDeal.GetAdDayList();
		NoteCellDetail detail = new NoteCellDetail(true);
		detail.mTime = "";
		
		if (key != null) {
			// The first segment is read as yyyyMMdd; e.g. "20240105" gives year 124, so it
			// compares with Date.getYear. Month 1 and day 5 are already one-based.
			String[] dayList = key.split(File.separator);
						
			detail.mImgKey =  
						SDUtil.getSDPath()
						+ "/" + "MzNoteAd/"
						+ dayList[0] + File.separator + "icon.png";
			
			int year = Integer.parseInt(dayList[0].substring(0, 4)) - 1900;
			int month = Integer.parseInt(dayList[0].substring(4, 6));
			int day = Integer.parseInt(dayList[0].substring(6));
			
			if(curDate.getYear() == year) {
				detail.mDay = month + "."+
				            day;
			} else {
				detail.mDay = (year+1900) + "."+
							month + "."+
							day;
			}
			
		} else {
			detail.mDay = (curDate.getMonth()+1) + "."+
							curDate.getDate();
		}
		
		// The ad goes after the first note, or becomes the only cell when the list is empty.
		if (mGlobalInfo.Notes.size() > 0) {
			mGlobalInfo.Notes.add(1, detail);
		} else {
			mGlobalInfo.Notes.add(detail);
		}
	}
}
