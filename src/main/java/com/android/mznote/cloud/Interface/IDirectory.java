/*
 * Listener that receives a list of cloud file entries, with errors reported through IStateListen.
 */
package com.android.mznote.cloud.Interface;

import com.android.mznote.cloud.data.CloudFileInfo;

import java.util.List;

public interface IDirectory extends IStateListen{
    
    public void onList(List<CloudFileInfo> list);
}
