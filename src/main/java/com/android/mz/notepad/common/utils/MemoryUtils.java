/*
 * Estimates whether an allocation of datasize bytes would fit: Java heap in use plus native heap
 * allocated plus the request must stay below the maximum Java heap.
 */
package com.android.mz.notepad.common.utils;

import android.os.Debug;

/**
 * <p>
 * 文件名称：MemoryUtils.java
 * 类功能描述：内存占用率
 * </p>
 */
public class MemoryUtils {
	
	/**
	 * 判断能否再分配指定大小的内存
	 * 
	 * @param datasize
	 * @return
	 */
	public static boolean isCanMalloc(long datasize) {
		double heapSize = (Runtime.getRuntime().totalMemory());
		double heapFreeSize = (Runtime.getRuntime().freeMemory());
		double heapMaxSize = (Runtime.getRuntime().maxMemory());

		// 如果分配的总内存大于最大的内存则不准分配
		double nativeHeapAllocated = Debug.getNativeHeapAllocatedSize();
		return ((heapSize-heapFreeSize)+nativeHeapAllocated)+datasize < heapMaxSize;
	}
}
