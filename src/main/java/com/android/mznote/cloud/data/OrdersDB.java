package com.android.mznote.cloud.data;

import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.tool.RecordTrack;

import java.util.ArrayList;

/**
 * FIFO order queue; getOne() and delete() act on the head.
 */
public class OrdersDB {
    private ArrayList<OrderInfo> mList = null;
    
    public OrdersDB() {
        mList = new ArrayList<OrderInfo>();
    }
    
    // skips orders that are already queued (a matching one not at the head)
    public void add(OrderInfo orderInfo) {
        int index = mList.size();

        // For UPDATE_ONE, the new order must have local info. A name match at index 0 is not a
        // duplicate, so the same file can be queued behind the head. The match ignores the message
        // id of queued entries.
        if (orderInfo.mMessageID == MessageStruct.UPDATE_ONE) {
            for (index = 0; index < mList.size(); index++) {
                if (mList.get(index).mLocalInfoInfo == null)
                    continue;
                
                if (mList.get(index).mLocalInfoInfo.Name
                        .equalsIgnoreCase(orderInfo.mLocalInfoInfo.Name) && index!=0) {
                    break;
                }
            }
        } else if (orderInfo.mMessageID == MessageStruct.UPDATE_ALL) {
            // Only one UPDATE_ALL order can be queued, counting the head.
            for (index = 0; index < mList.size(); index++) {
                if (mList.get(index).mMessageID == MessageStruct.UPDATE_ALL) {
                    break;
                }
            }
        }
        // index reaches the size only when no duplicate was found; any other id is always
        // appended.
        if (index >= mList.size()) {
            mList.add(orderInfo);
            RecordTrack.d("OrdersDB add OK:"+orderInfo.mMessageID);
        }
    }
    
    /**
     * Inserts at pos with no duplicate check.
     */
    public void add(int pos,OrderInfo orderInfo) {
        RecordTrack.d("OrdersDB add OK:"+pos+" "+orderInfo.mMessageID);
        mList.add(pos, orderInfo);
    }
    
    /**
     * Throws IndexOutOfBoundsException on an empty queue.
     */
    public OrderInfo getOne() {
        OrderInfo result = mList.get(0);
        return result;
    }
    
    public OrderInfo getOne(int index) {
        OrderInfo result = mList.get(index);
        return result;
    }
    
    public void delete() {
        mList.remove(0);
    }
    
    public int getCount() {
        return mList.size();
    }
    
    /**
     * Returns true when no entry after the head has this id and name. Entries with a matching id
     * must have local info.
     */
    public boolean isMore(int messageid,String name){
        boolean flag = true;
        for(int index = 1;index < mList.size();index++) {
            if(mList.get(index).mMessageID == messageid && mList.get(index).mLocalInfoInfo.Name.equalsIgnoreCase(name)) {
                flag = false;
                break;
            }
        }
        
        return flag;
    }
}
