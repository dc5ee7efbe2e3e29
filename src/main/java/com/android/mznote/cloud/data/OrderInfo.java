package com.android.mznote.cloud.data;

import com.android.mznote.cloud.protocol.MessageStruct;

/**
 * One queued cloud order, identified by message id.
 */
public class OrderInfo {
    
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String NOTE_NAME = "NOTE_PATH";
    
    public int mMessageID;
    public LocalFileInfo mLocalInfoInfo = null;
    public CloudFileInfo mCloudFileInfo = null;
    
    /*
     * MESSAGE_ID:消息类型，对应MzNoteCloud中的消息号
     * NOTE_NAME：根据不同消息，值可以是文件名、属性文件、也可以是笔记名
     */
    public OrderInfo(int messageId,String message) {
        mMessageID = messageId;

        // UPDATE_ONE, DELETE_ONE and DELETE_LOCAL_ONE carry a local file name, and DOWNLOAD_ONE
        // carries a cloud path. Other ids, or a null name, leave both infos null.
        if ((messageId == MessageStruct.UPDATE_ONE
                || messageId == MessageStruct.DELETE_ONE
                || messageId == MessageStruct.DELETE_LOCAL_ONE)
                && message != null) {
            mLocalInfoInfo = new LocalFileInfo(message);
        }

        if (messageId == MessageStruct.DOWNLOAD_ONE && message!=null) {
            mCloudFileInfo = new CloudFileInfo(message);
        }
    }

}
