/*
 * Holder for a cloud file's path, creation time, modification time and size; only the path can be
 * set through a constructor.
 */
package com.android.mznote.cloud.data;

public class CloudFileInfo {
    public String mPath;
    public long mCTime;
    public long mMTime;
    public long mSize;
    
    public CloudFileInfo(){}
    
    public CloudFileInfo(String path){
        mPath = path;
    }
    
}
