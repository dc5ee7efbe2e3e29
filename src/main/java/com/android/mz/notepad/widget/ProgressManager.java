/*
 * Tracks completion of taskCount tasks and feeds the percentage to an IProgress. start registers
 * itself on the thread pool, so the static completeOne can be called as each task finishes.
 * canClose waits on a background thread, polling every 500 ms, until the pool is closed or its
 * queue is empty. It then unregisters and closes, running callback before remind.
 */
package com.android.mz.notepad.widget;

import com.android.mz.notepad.common.utils.MyThreadPool;
import com.android.mz.notepad.common.utils.SDUtil;

public class ProgressManager {
	public int taskCount = 0;
	public int completeTask = 0;
	public IProgress iProgress;
	public MyThreadPool threadPool;

	public void start(int taskCount, IProgress iProgress ,MyThreadPool threadPool) {
		this.threadPool = threadPool;
		if(this.threadPool != null)
			this.threadPool.progressManager = this;
		
		this.taskCount = taskCount;
		this.iProgress = iProgress;
		this.iProgress.changeValue(0);
		show(iProgress);
	}

	public void canClose(final Runnable remind, final Runnable callback) {
		if(threadPool != null){
			new Thread(new Runnable() {
				public void run() {
					// An exception while polling is logged and the wait restarts, so the thread
					// ends only through the return.
					while(true)
						try {
							while(threadPool.isOpen && threadPool.runableQueue.size() >= 1){ //等待线程池没有任务
								Thread.sleep(500);
							}
							// Unregistering before close stops later completeOne calls from the
							// pool from reaching this manager.
							threadPool.progressManager = null;
							close(iProgress, remind, callback);
							return;
						} catch (Exception e) {
							SDUtil.writeLog(e);
						}
				}
			}).start();
		}else{
			close(iProgress, remind, callback);
		}
	}
	
	public void close(IProgress iProgress , final Runnable remind, final Runnable callback) {
		iProgress.changeValue(100);
		iProgress.close();

		// The value reaches 100 and the indicator closes before callback runs, and remind runs
		// last.
		if (callback != null)
			callback.run();
		if (remind != null)
			remind.run();
	}

	public void show(IProgress iProgress) {
		iProgress.changeValue(0);
		iProgress.show();
	}

	public static void completeOne(ProgressManager progressManager) {
		if (progressManager != null){
			try{
				progressManager.completeTask++;
				// Float division avoids integer truncation to zero, so 3 of 8 tasks gives 37.5,
				// cast to 37.
				int curVal = (int) (100f * progressManager.completeTask / progressManager.taskCount);
				progressManager.iProgress.changeValue(curVal);
			}catch(Exception e){
				SDUtil.writeLog(e);
			}
		}
	}
}
