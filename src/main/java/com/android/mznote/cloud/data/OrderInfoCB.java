/*
 * Message sent back to the activity: a message id, a prompt code that defaults to 0, and a list of
 * strings that starts empty.
 */
package com.android.mznote.cloud.data;

import java.util.ArrayList;

public class OrderInfoCB {
    
    public static final String MESSAGE_ID = "ID";
    
    public static final String MESSAGE_CONTENT = "Content";
    
    public int mMessageID;
    
    public ArrayList<String> mList = new ArrayList<String>();
    
    public int mPrompt = 0; //提示内容
    
    public OrderInfoCB(int messageId) {
        mMessageID = messageId;
    }
    
    public OrderInfoCB(int messageId,int prompt) {
        mMessageID = messageId;
        mPrompt = prompt;
    }

}
