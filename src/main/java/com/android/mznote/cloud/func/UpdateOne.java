/*
 * Uploads one local note to cloud storage through a chain of asynchronous callbacks. run lists the
 * remote "data" folder and then the "temp" folder, and each result comes back through
 * directoryResult, where mDirectorAction records which listing is pending. Ready chooses the temp,
 * data and old names; a folder note is then zipped, while a plain file is first checked against
 * the quota, and Send uploads it into "temp". From an upload callback the temp entry is moved into
 * "data", the old data entry is deleted, and the local note is renamed or reconciled before end
 * posts the outcome to the handler.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mz.notepad.common.utils.FileUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.cloud.Interface.IQuota;
import com.android.mznote.cloud.Interface.IStateListen;
import com.android.mznote.cloud.Interface.IUploadListen;
import com.android.mznote.cloud.MzNoteCloud;
import com.android.mznote.cloud.data.CloudFileInfo;
import com.android.mznote.cloud.data.LocalConfigure;
import com.android.mznote.cloud.data.LocalFileInfo;
import com.android.mznote.cloud.data.OrderInfo;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.protocol.CloudException;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.cloud.protocol.CloudUUID;
import com.android.mznote.data.DataDeal;
import com.android.mznote.data.GlobalInfo;
import com.android.mznote.data.NoteCellDetail;
import com.android.mznote.memory.NotesCache;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.tool.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UpdateOne extends CreateFolder implements Runnable {
	private Context mContext = null;
	private LocalFileInfo mLocalFileInfo = null;
	private CloudHandler mHandler = null;
	private ReflectInvoke mReflectInvoke = null;
	private File mSourceFile = null;
	private DirectorAction mDirectorAction = null;
	/**
	 * True when the data listing held an entry containing the note's Key; Ready sets delName only
	 * in that case.
	 */
	private boolean mMatchDirector;
	private GlobalInfo mGlobalInfo = null;
	/**
	 * Set when an upload callback yields -101; the per-file loop in UploadFolder checks it to stop
	 * sending more files.
	 */
	private boolean mStop = false;
	/**
	 * Cleared only by the temp delete callback on -101, which keeps TempDirector from calling
	 * Ready.
	 */
	private boolean noMatch = true;
	/**
	 * In seconds, compared with the current time in seconds minus the temp entry's mMTime.
	 */
	private static final long UPLOAD_TIMEOUT = 300;
	private DataDeal mDataDeal = null;

	public UpdateOne(Context context, CloudHandler handler,
			String reflectModuleId, LocalFileInfo localFileInfo) {
		super(context, handler, reflectModuleId);
		mLocalFileInfo = localFileInfo;
		mHandler = handler;
		mReflectInvoke = ReflectInvoke.getInstance(context, reflectModuleId);
		mGlobalInfo = (GlobalInfo) context.getApplicationContext();
		mDataDeal = new DataDeal(context);
		mContext = context;
	}

	@Override
	public void run() {
		MzNoteCloud.syncThread();
		mSourceFile = new File(mLocalFileInfo.Path);
		if (mSourceFile.exists()) {
			mDirectorAction = DirectorAction.data;
			// The listing arrives in directoryResult, which reads the enum value set just before
			// to choose its handler.
			getDirectory(mDirectorAction.toString());
		} else {
			// A missing local note ends the job with MODIFY_DB and uploads nothing.
			mHandler.sendEmptyMessage(MessageStruct.MODIFY_DB);
		}

	}

	private enum DirectorAction {
		data, temp
	}

	@Override
	public void directoryResult(List<CloudFileInfo> list) {
		switch (mDirectorAction) {
		case data:
			DataDirector(list);
			break;
		case temp:
			TempDirector(list);
			break;
		}
	}

	public void DataDirector(List<CloudFileInfo> list) {
		RecordTrack.d("DataDirector");
		mMatchDirector = false;
		for (CloudFileInfo cloudFileInfo : list) {
			// Substring match on the remote path. An entry that holds the Key but not the current
			// Name marks a different cloud version, so the note goes up under a fresh key instead
			// of replacing it.
			if (cloudFileInfo.mPath.indexOf(mLocalFileInfo.Key) >= 0) {
				mMatchDirector = true;
				if (cloudFileInfo.mPath.indexOf(mLocalFileInfo.Name) < 0) {
					RecordTrack.d("DataDirector Find Version no Match");
					mLocalFileInfo.NewKey = CloudUUID.Get();
					Ready();
					return;
				} else {
					RecordTrack.d("DataDirector Find Match");
				}
				break;
			}
		}
		// Reached both when no data entry holds the Key and when the exact name is already there;
		// either way the temp folder is checked next.
		mDirectorAction = DirectorAction.temp;
		getDirectory(mDirectorAction.toString());
	}

	public void TempDirector(List<CloudFileInfo> list) {
		RecordTrack.d("TempDirector");
		for (CloudFileInfo cloudFileInfo : list) {
			if (cloudFileInfo.mPath.indexOf(mLocalFileInfo.Name) >= 0) {
				// Example: now 10000 s and mMTime 9600 s give diff 400, over 300, so the leftover
				// temp entry is deleted; a diff of 200 keeps it and a new key is generated so the
				// upload does not reuse that name.
				long diff = System.currentTimeMillis() / 1000
						- cloudFileInfo.mMTime;
				RecordTrack.d("cloudFileInfo.mCTime="+cloudFileInfo.mMTime);
				// A stale temp upload is removed; a recent one forces a new key
				if (diff > UPLOAD_TIMEOUT) {
					RecordTrack.d("upload timeout:" + diff);
					mReflectInvoke.Delete(SignIn.mAuthorization.mInfo, "temp"
							+ File.separator + mLocalFileInfo.Name,
							new IStateListen() {
								@Override
								public void onError(int errorno, String errorMsg) {
									int error = CloudException
											.NoError(mContext, mHandler,
													"Delete Temp", errorno,
													errorMsg);
									if (error == -101){
										noMatch = false;
									}
								}
							});
				} else {
					RecordTrack.d("build new key");
					mLocalFileInfo.NewKey = CloudUUID.Get();
				}
				break;
			}
		}
		// Ready runs here whether or not a temp entry matched, unless the delete callback has
		// cleared noMatch.
		if(noMatch){
			RecordTrack.d("TempDirector No Match");
			Ready();
		}
	}

	public void Ready() {
		String tempName = null;
		String dataName = null;
		String delName = null;
		// Example: Key "a1", Version 2, Suffix ".n" and no NewKey give dataName "a1_3.n", with
		// tempName equal to the current Name. With NewKey "b7" both names become "b7_0.n" and
		// delName stays null.
		if (mLocalFileInfo.NewKey == null) {
			tempName = mLocalFileInfo.Name;
			dataName = mLocalFileInfo.Key + "_" + (mLocalFileInfo.Version + 1)
					+ mLocalFileInfo.Suffix;
			if (mMatchDirector) {
				delName = mLocalFileInfo.Name;
			}
		} else {
			tempName = mLocalFileInfo.NewKey + "_0" + mLocalFileInfo.Suffix;
			dataName = tempName;
		}
		if (mSourceFile.isDirectory()) {
			UploadFolder(tempName, dataName, delName, true);
		} else {
			UploadFile(tempName, dataName, delName);
		}
	}

	public void UploadFolder(final String tempName, final String dataName,
			final String delName, final boolean isZip) {
		if (isZip) {
			RecordTrack.d("Start Zip");
			// The archive is written inside the note folder and later uploaded from there as
			// childName "/note.zip"; any earlier copy is removed first.
			File zipFile = new File(mLocalFileInfo.Path, "note.zip");
			if (zipFile.exists())
				zipFile.delete();
			boolean bResult = false;
			try {
				bResult = ZipUtils.zipFiles(mSourceFile.listFiles(), zipFile, "");
				// A note listed for deletion counts as a zip failure, so it is never uploaded.
				if(mDataDeal.GetDeleteNotes() != null && mDataDeal.GetDeleteNotes().indexOf(mLocalFileInfo.Name) >= 0){
                	bResult = false;
                }
			} catch (IOException e) {
				RecordTrack.d("ZipUtils.zipFiles="+e);
			} finally{
				// On failure the zip is removed, a pending delete is queued as a local delete
				// order, and end reports only the folder name; returning here skips MakeDir.
				if (!bResult) {
					RecordTrack.d("Zip Error:" + mLocalFileInfo.Path);
					if (zipFile.exists())
						zipFile.delete();					
					if(mDataDeal.GetDeleteNotes() != null && mDataDeal.GetDeleteNotes().indexOf(mLocalFileInfo.Name) >= 0){
	                	mHandler.InsertDB(1, new OrderInfo(MessageStruct.DELETE_LOCAL_ONE, mLocalFileInfo.Name));
	                }
					final String name = mSourceFile.getName();
					end(name,null);
			        return;
				}
			}
		}
		MakeDir("temp" + File.separator + tempName, new IStateListen() {
			@Override
			public void onError(int errorno, String errorMsg) {
				int error = CloudException.NoError(mContext, mHandler,
						"CreadFolder", errorno, errorMsg);
				// A -101 result stops quietly, -2 forwards errorMsg as message 13, and any other
				// result goes on to upload.
				if ( error == -101){
					return;
				} else if(error == -2) {
					mHandler.sendMessage(mHandler.obtainMessage(
							13, errorMsg));
				} else {
					if (isZip) {
						Send(tempName, File.separator + "note.zip", dataName,
								delName, true);
					} else {
						String[] files = mSourceFile.list();
						for (int i = 0; i < files.length; i++) {
							RecordTrack.d("UploadFolder file=" + files[i]);
							// Only the last file carries dataName and delName, so only the last
							// upload's callback moves the temp entry into data; earlier files pass
							// null and stop after uploading.
							if (i >= (files.length - 1)){
								RecordTrack.d("dataTarget="+dataName);
							    Send(tempName, File.separator + files[i],
								dataName, delName, false);
							} else {
								Send(tempName, File.separator + files[i],null, null, false);
							}
							if (mStop) {
								return;
							}
						}
					}
				}
			}
		});

	}

	public void UploadFile(final String tempName, final String dataName,
			final String delName) {
		mReflectInvoke.Quota(SignIn.mAuthorization.mInfo, new IQuota() {
			@Override
			public void onQuota(long used, long allowance) {
				RecordTrack.d("UploadFile onQuota:" + allowance + " " + used);
				// Space must strictly exceed the file size. Allowance 1000 and used 900 block a
				// 100-byte file. On refusal nothing is sent and the service stops with an error.
				if ((allowance - used) > mSourceFile.length()) {
					// An empty childName makes the local path the file itself and the remote path
					// exactly temp/tempName.
					Send(tempName, "", dataName, delName, false);
				} else {
					mHandler.sendEmptyMessage(MessageStruct.STOP_SELF_WITH_ERROR);
				}
			}

			@Override
			public void onError(int errorno, String errorMsg) {
				CloudException.NoError(mContext, mHandler, "UploadFile Quota",
						errorno, errorMsg);
			}
		});
	}

	public void Send(final String tempName, final String childName,
			final String dataName, final String delName, final boolean isZip) {
		// The local source is Path plus childName, and the target mirrors it under temp/tempName.
		mReflectInvoke.Upload(SignIn.mAuthorization.mInfo,
				mLocalFileInfo.Path + childName,
				"temp" + File.separator + tempName + childName,
				new IUploadListen() {

					@Override
					public void onProgress(long count, long total) {

					}

					@Override
					public void onError(int errorno, String errorMsg) {
						// The zip is removed on every callback, as it exists only for this upload.
						if (isZip) {
							File zipFile = new File(mLocalFileInfo.Path,
									"note.zip");
							if (zipFile.exists())
								zipFile.delete();
						}
						int error = CloudException.NoError(mContext, mHandler,
								"Update one Send", errorno, errorMsg);
						// The result is routed through NoError: -101 halts the remaining sends,
						// and any other value with a dataName moves the whole temp entry into
						// data.
						if (error == -101){
							mStop = true;
						} else {
							if (dataName != null) {
								mReflectInvoke.Move(SignIn.mAuthorization.mInfo,
								"temp" + File.separator + tempName, "data"
										+ File.separator + dataName,
								new IStateListen() {
									@Override
									public void onError(int errorno,
											String errorMsg) {
										int error = CloudException.NoError(mContext, mHandler,
												"move", errorno, errorMsg);
										if (error == -101){
											return;
										} else if(error == -5) {
											mHandler.sendMessage(mHandler.obtainMessage(
													13, errorMsg));
										} else {
											// The old version's data entry is removed and the
											// delete's result is ignored.
											if (delName != null) {
												mReflectInvoke.Delete(
														SignIn.mAuthorization.mInfo, "data"
																+ File.separator + delName,
														new IStateListen() {
													@Override
													public void onError(int errorno, String errorMsg) {
													}
												});
											}
											// NotesCache.synObj is held while the local note is
											// checked, renamed and its cached paths updated.
											synchronized (NotesCache.synObj) {
											    // A note marked for deletion during the upload has
											    // its new cloud name saved for deletion and its
											    // local folder removed, and end reports only the old
											    // name.
											    if (mDataDeal.GetDeleteNotes() != null && mDataDeal.GetDeleteNotes().indexOf(mLocalFileInfo.Name) >= 0) {
												    RecordTrack.d("the note deleting, ready to delete cloud note and local note");
												    mDataDeal.SaveDeleteNotes(dataName);
                                                    FileUtil.delFolder(new File(SDUtil.getNotePath(), mLocalFileInfo.Name));
			                                        end(mLocalFileInfo.Name,null);
											    	return;
											    }
												// An open note is not renamed on disk: the new name
												// and a zero last-modified time go into its
												// configure, and DownloadAll is told to skip
												// dataName.
												if (CloudHandler.mViewNote.mNote != null
														&& mSourceFile
																.getName()
																.indexOf(
																		CloudHandler.mViewNote.mNote) >= 0) {
													RecordTrack.d("the note opening, UI save after edit finish");
													LocalConfigure localConfigure = new LocalConfigure(
															mSourceFile);
													localConfigure.setNewName(dataName);
													localConfigure
														.setLastModified(0);
													DownloadAll.mExcludeNote = dataName;
			                                        end(mLocalFileInfo.Name,null);
													return;
												}
												File datafile = new File(SDUtil.getNotePath() + File.separator + dataName);
												// The local note takes the name it now has in data;
												// when it is a folder, its last-modified time is
												// reset to 0.
												mSourceFile.renameTo(datafile);
												if(datafile.isDirectory()){
												    LocalConfigure localConfigure = new LocalConfigure(dataName);
												    RecordTrack.d("lasttime="+localConfigure.getLastModified());
												    localConfigure.setLastModified(0);
												}
												// Stops at the first cached note whose
												// updateNoteFolderPath reports it handled the rename
												// from the old name to dataName.
												for (NoteCellDetail notecell : mGlobalInfo.Notes) {
													if(notecell.mNote != null){
													    boolean bDeal = notecell.mNote
														    .updateNoteFolderPath(mLocalFileInfo.Name,
														    dataName);
													    if(bDeal){
														    break;
													    }
													}
												}
												end(dataName,mLocalFileInfo.Name);
											}
										}
									}
								});
							}
						}
					}
				});

	}

	/**
	 * Packs the names into an UPDATE_ONE order callback, the new name first and the old one second
	 * when given, and sends it as message 10.
	 */
	private void end(String noteName, String oldNoteName) {
		OrderInfoCB orderInfoCB = new OrderInfoCB(MessageStruct.UPDATE_ONE);
		orderInfoCB.mList.add(noteName);
		if (oldNoteName != null) {
			orderInfoCB.mList.add(oldNoteName);
		}
		mHandler.sendMessage(mHandler.obtainMessage(10, orderInfoCB));
	}
}
