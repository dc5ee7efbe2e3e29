/*
 * Static checks for whether an allocation of fileLength bytes fits in the Java heap or the native
 * heap, each returning true when it fits.
 */
package com.android.mznote.memory;

import android.os.Debug;

import com.android.mznote.tool.RecordTrack;

public class Memroy {
	
	static public boolean Runtime(float fileLength) {
		double dTotal = java.lang.Runtime.getRuntime().totalMemory();
		double dFree = java.lang.Runtime.getRuntime().freeMemory();
		double dMax = java.lang.Runtime.getRuntime().maxMemory();
		// Bytes in use are total minus free; e.g. total 40 MB, free 10 MB and a 5 MB file give 35
		// MB, which passes if the max is 64 MB.
		double dRemain = dTotal - dFree + fileLength;
		if (dRemain >= dMax) {
			RecordTrack.d("Runtime outof memory"+
					"Runtime outof memory"+
					"Runtime outof memory"+
					"Runtime outof memory"+
					"Runtime outof memory"+
					"Runtime outof memory"+
					"Runtime outof memory"+
					"Runtime outof memory"+
					"Runtime outof memory");
			return false;
		}
		return true;
	}
	
	static public boolean Native(float fileLength) {
        long freeMem = Debug.getNativeHeapFreeSize();
        
        RecordTrack.d("HeapSize=" + Debug.getNativeHeapSize());
        RecordTrack.d("HeapAllocSize=" + Debug.getNativeHeapAllocatedSize());
        RecordTrack.d("HeapFreeSize=" + Debug.getNativeHeapFreeSize());
        // Only the current native free size is compared; a request equal to it fails.
        if (freeMem <= fileLength) {
        	RecordTrack.d("freeMem false=" + freeMem);
        	return false;
        }
        return true;
	}
}
