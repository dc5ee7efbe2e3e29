/*
 * Download listener that reports bytes loaded against the total, plus errors from IStateListen.
 */
package com.android.mznote.cloud.Interface;

public interface IDownloadListen extends IStateListen{
    
    public void onProgress(long loaded,long total);
}
