/*
 * Quota listener that reports used and allocated storage, plus errors from IStateListen.
 */
package com.android.mznote.cloud.Interface;

public interface IQuota extends IStateListen{
    
    public void onQuota(long used ,long allocated);//返回值，参数1：已经使用容量，参数2：总空间容量
}
