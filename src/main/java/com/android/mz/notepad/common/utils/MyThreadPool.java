/*
 * Polling executor: execute only enqueues. open starts a Timer that every 500 ms tops the worker
 * count up to 8 by starting new threads. Each worker polls one task, runs it, frees its slot and
 * reports one completion to progressManager. close waits on its own thread until the queue is
 * empty, then cancels the timer, after which this instance cannot schedule again.
 */
package com.android.mz.notepad.common.utils;

import com.android.mz.notepad.widget.ProgressManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 文件名称：MyThreadPool.java
 * 类功能描述：线程池执行
 * </p>
 */
public class MyThreadPool {

	/** 线程数 */
	public final int threadsSize = 8;
	/** 当前线程状态 */
	public boolean isOpen = false;
	/** 任务队列 */
	public final ConcurrentLinkedQueue<Runnable> runableQueue = new ConcurrentLinkedQueue<Runnable>();
	/** 线程的启动数 */
	public final AtomicInteger currentThreadSize = new AtomicInteger(0);
	/** 定时器 */
	public final Timer timer = new Timer();

	/** 进度管理 */
	public ProgressManager progressManager = null;

	/**
	 * 开启定时调度
	 */
	public void open() {
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				int surplus = threadsSize - currentThreadSize.get();
				if (surplus >= 1) {
					for (int i = 0; i < surplus; i++) {

						Runnable r = new Runnable() {

							@Override
							public void run() {
								try {
									// Each worker runs at most one task; exceptions from the task
									// are swallowed so the count and the progress still update.
									Runnable r = runableQueue.poll();

									if (r != null)
										r.run();

								} catch (Exception e) {
								}
								// The count drops and one completion is reported even when poll
								// found the queue empty.
								currentThreadSize.decrementAndGet();
								
								ProgressManager.completeOne(progressManager);

							}
						};

						// counted before it starts, so the next tick sees the slot taken
						currentThreadSize.incrementAndGet();
						Thread t = new Thread(r);
						t.start();
					}
				}
			}
		}, 0, 500);
		isOpen = true;
	}

	/**
	 * 队列清空后关闭定时调度
	 */
	public void close() {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Waits only until the queue is empty, so tasks already taken by workers may still
				// be running when the timer is cancelled.
				while (runableQueue.size() >= 1) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
				timer.cancel();
				isOpen = false;
			}
		});

		t.start();

	}

	/**
	 * 执行
	 * 
	 * @param r
	 *            需要执行的任务
	 */
	public void execute(Runnable r) {
		runableQueue.add(r);
	}

}
