/*
 * Compares local notes with the cloud listing of the "data" folder and queues the sync orders that
 * bring the two together. run fetches that listing after MzNoteCloud.syncThread. directoryResult
 * first removes duplicate cloud entries, then walks the local note table and, for each note,
 * queues an upload (UPDATE_ONE), a local delete (DELETE_LOCAL_ONE) or nothing. It finishes by
 * queuing DELETE_ALL and then messages the handler with the names to upload, or sends MODIFY_DB
 * when there are none.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mz.notepad.common.Note;
import com.android.mznote.cloud.Interface.IDirectory;
import com.android.mznote.cloud.MzNoteCloud;
import com.android.mznote.cloud.data.CloudFileInfo;
import com.android.mznote.cloud.data.LocalConfigure;
import com.android.mznote.cloud.data.OrderInfo;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.protocol.CloudException;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.data.DataDeal;
import com.android.mznote.protocol.NotesDbInteractive;
import com.android.mznote.tool.RecordTrack;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpdateAll extends DownloadDirectory implements Runnable{
	private NotesDbInteractive dbOper = null;
	private Context mContext = null;
	private CloudHandler mCloudHandler = null;
	private ReflectInvoke mReflectInvoke = null;
	private boolean mSizeCompare = false;
	private DataDeal mDataDeal = null;
	
	public UpdateAll(Context context,CloudHandler handler,String dexName){
		super(context,handler,dexName);
		mContext = context;
		dbOper = new NotesDbInteractive(mContext);
		mCloudHandler = handler;
		mReflectInvoke = ReflectInvoke.getInstance(context,dexName);
		mDataDeal = new DataDeal(context);
		mContext = context;
	}

	@Override
	public void run() {
		MzNoteCloud.syncThread();
		getDirectory("data");
	}

	@Override
	public void directoryResult(List<CloudFileInfo> list) {
		int size;
		
		checkDuplicateToRemove(list);
		
		OrderInfoCB cbInfo = new OrderInfoCB(MessageStruct.UPDATE_ALL);
		List<Note> notelist = dbOper.GetTable(false);
		// Walks the table from the last note to the first.
		for(size = notelist.size()-1;size>=0;size--){
			Note note = notelist.get(size);
			boolean isUpload = false;
			
			// The first cloud entry whose path contains the folder name starts an asynchronous
			// meta request for its CORE.note. The note is then counted as handled, so the checks
			// below are skipped, and any upload is queued later from onList.
			if(mSizeCompare){//先比较文件的大小，大小不一样的就上传本地的
				for(CloudFileInfo remoteNote:list){
					if(remoteNote.mPath.indexOf(note.noteFolder.getName()) >= 0){
						mReflectInvoke.Meta(SignIn.mAuthorization.mInfo,remoteNote.mPath+File.separator+"CORE.note", new IDirectory(){

							@Override
							public void onError(int errorCode, String errorMsg) {
								CloudException.NoError(mContext, mCloudHandler,"meta",errorCode, errorMsg);
							}

							@Override
							public void onList(List<CloudFileInfo> list) {
								if(list != null){
									// Only the first returned entry is read, since the request
									// names the single CORE.note file.
									long cloudSize = list.get(0).mSize;
									File localMeta = new File(note.noteFolder,"CORE.note");
									long localSize = localMeta.length();
									RecordTrack.d("cloud meta:"+cloudSize+" local meta:"+localSize);
									if(cloudSize != localSize){
										mCloudHandler.InsertDB(new OrderInfo(MessageStruct.UPDATE_ONE, note.noteFolder.getName()));
										cbInfo.mList.add(note.noteFolder.getName());
									}
								}
							}
						});
						isUpload = true;
						break;
					}
				}
			}
			
			if(isUpload == false){
				// Folder names are split on underscores; a second part of "0", as in "1234_0",
				// queues an upload whatever the cloud holds.
				String[] dirInfo = note.noteFolder.getName().split("_");
				if(dirInfo.length >= 2&&dirInfo[1].equals("0")){
					isUpload = true;
				}else{
					LocalConfigure configure = new LocalConfigure(note.noteFolder);
					RecordTrack.d("UpdateAll lasttime="+configure.getLastModified());
					// Otherwise, a nonzero last-modified time in the note's LocalConfigure also
					// queues an upload.
					if(configure.getLastModified() != 0l){
						isUpload = true;
					}
				}
				
				// Notes with no reason to upload are only checked for presence in the cloud,
				// matched as a substring of any remote path.
				if(!isUpload){
					boolean isDelete = true;
					String name = note.noteFolder.getName(); 

					for(CloudFileInfo remoteNote:list){
						if(remoteNote.mPath.indexOf(name) >= 0){
							isDelete = false;
							break;
						}
					}
					if(isDelete){//本地有云端无，没有上传痕迹，确实被删除了
						mCloudHandler.InsertDB(1, new OrderInfo(MessageStruct.DELETE_LOCAL_ONE, name));
					}
					continue;
				}
				mCloudHandler.InsertDB(new OrderInfo(MessageStruct.UPDATE_ONE,note.noteFolder.getName()));
				cbInfo.mList.add(note.noteFolder.getName());
			}
		}
		// DELETE_ALL is queued after all the per-note orders from the loop.
		mCloudHandler.InsertDB(new OrderInfo(MessageStruct.DELETE_ALL,null));
		if(cbInfo.mList.size()>0){
			mCloudHandler.sendMessage(mCloudHandler.obtainMessage(10,cbInfo));
		}else{
			mCloudHandler.sendEmptyMessage(MessageStruct.MODIFY_DB);
		}

	}
	
	/**
	 * Keeps the first cloud entry for each note id and removes later ones in place; the id is the
	 * part of the name before the first underscore, once "data/" is stripped. Each removed name is
	 * recorded with SaveDeleteNotes. For "data/123_4" followed by "data/123_7", the second is
	 * removed and "123_7" is saved.
	 */
	private void checkDuplicateToRemove(List<CloudFileInfo> list){
		int index;
		if(list != null && list.size() >1){
			Set<String> notes = new HashSet<String>();
			for(index=0;index<list.size();){
				String[] notename = list.get(index).mPath.replace("data"+File.separator, "").split("_");
				if(notes.contains(notename[0])){
					// index is not advanced after a removal, because the next entry shifts into
					// this slot.
					list.remove(index);
					mDataDeal.SaveDeleteNotes(notename[0]+"_"+notename[1]);//云端名字重复，将这个删掉
					RecordTrack.d("checkDuplicateToRemove true:"+notename[0]+"_"+notename[1]);
				}else{
					notes.add(notename[0]);
					++index;
				}
			}
		}
	}
}
