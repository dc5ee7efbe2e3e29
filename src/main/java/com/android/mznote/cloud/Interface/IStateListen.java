/*
 * Shared error callback that IDirectory, IDownloadListen, IQuota and IUploadListen extend.
 */
package com.android.mznote.cloud.Interface;

public interface IStateListen {
    /*
     * onError返回值注释：参数1：对应方法定义的常量，参数2：错误描述
     */
    public void onError(int error,String detail);
}
