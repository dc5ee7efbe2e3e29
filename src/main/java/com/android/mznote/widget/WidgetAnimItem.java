/*
 * A single stacked note layer for the widget: it shows a shadow drawable picked by its index
 * (0–2), a note thumbnail and a cancel button. A tap on the thumbnail opens the note stored for
 * this index, or, when the layer is empty, either a new-note editor (no notes exist) or
 * MzNoteWidgetConfSec, and then closes the owning list's menu. Cancel deletes this index's stored
 * UUID and broadcasts the action WidgetAnimList's receiver listens for, so all layers reload.
 * SetDefaultValue must run before any click, because both listeners use the list and index it
 * sets.
 */
package com.android.mznote.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.Note;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;
import com.android.mznote.data.DataDeal;
import com.android.mznote.protocol.NotesDbInteractive;

import java.io.File;
import java.util.List;

public class WidgetAnimItem extends FrameLayout  {
    //图层trasnlucent的资源ID
    private static final int[] SHADOW_LAYERS =
    {
        R.drawable.widget_layer1,
        R.drawable.widget_layer2,
        R.drawable.widget_layer3,
    };
    /**
     * Selects both the SHADOW_LAYERS entry and which stored UUID a tap or cancel acts on, so it
     * must stay within 0–2.
     */
    private int mNoteIndex = 0;     //便签索引0-2
    //阴影图层，用于调用setImageResource给SHADOW_LAYERS
    private ImageView mImageView = null;
    private ImageView mImageNote = null;//根据便签路径获取Bitmap，再调用setImageBitmap
    private ImageButton mCancelButton = null;   //取消按钮
    private Context mContext = null;
    private DataDeal mDataDeal = null;  //用于抓取便签索引
    private WidgetAnimList mWidgetAnimList = null;

    public WidgetAnimItem (Context context ,AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_widget_anim_item, this);

        mImageView = (ImageView) findViewById(R.id.widget_shadow);

        mImageNote = (ImageView) findViewById(R.id.widget_item_note);
        mImageNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;

                // An empty drawable means no note is assigned here, since SetNote(null) clears the
                // image.
                if(mImageNote.getDrawable() == null){
                    NotesDbInteractive dbDeal = new NotesDbInteractive(mContext);
                    List<Note> noteList = dbDeal.GetTable(true);
                    // With no notes at all, EditNoteActivity starts in create mode with a null
                    // Note; otherwise the selection screen opens so the user can pick one.
                    if(noteList == null || noteList.size() == 0)
                    {
                        intent = new Intent(mContext, EditNoteActivity.class);
                        intent.putExtra("Note", (Note) null);
                        intent.putExtra("Create", true);
                    }
                    else
                    {
                        intent = new Intent(mContext, MzNoteWidgetConfSec.class);
                    }
                }
                else{

                    // mDataDeal is assigned at the end of the constructor, before any click can be
                    // delivered.
                    String uuid = mDataDeal.GetWidgetAnim(mNoteIndex); //获取UUID
                    intent = new Intent(mContext, EditNoteActivity.class);
                    File file = new File(SDUtil.getNotePath(), uuid);      //获取对应的Note
                    Note modifyNote = new Note(file);
                    intent.putExtra("Note", modifyNote);
                }
                mContext.startActivity(intent);
                // Relies on SetDefaultValue having set the list and on setMenuID having been
                // called on that list.
                mWidgetAnimList.closeMenu();
            }
        });

        //取消按钮
        mCancelButton = (ImageButton) findViewById(R.id.widget_pic_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a layer showing a note has a UUID to delete; the action string must match
                // the filter registered in WidgetAnimList.onAttachedToWindow, whose receiver
                // refills all three layers.
                if (mImageNote.getDrawable() != null)
                {
                    mDataDeal.DeleteWidgetAnim(mNoteIndex); //删除Item的UUID
                    Intent syncIntent = new Intent("com.android.mznote.widget.WidgetAnimList.ExtendReceiver");//更新layout
                    mContext.sendBroadcast(syncIntent);
                }


                // Goes through the list so the cancel buttons on every layer are hidden, not just
                // this one.
                mWidgetAnimList.SetCancel(View.INVISIBLE);//取消按钮的变化

            }
        });

        mDataDeal = new DataDeal(mContext);
    }

    public void SetDefaultValue(int noteIndex, WidgetAnimList animList){
        mNoteIndex = noteIndex;
        // An index outside 0–2 throws ArrayIndexOutOfBoundsException here.
        mImageView.setImageResource(SHADOW_LAYERS[mNoteIndex]);
        mWidgetAnimList = animList;
    }
    public void SetBgAlpha(int alpha)
    {
        // Takes 0–255; the list passes 150 at rest and an angle-scaled value while animating.
        mImageView.setAlpha(alpha);
    }
    public void SetNote(String path)
    {
        Bitmap bitmap;
        if(path != null){
            // Decodes the whole thumbnail file at full size on each refresh.
            bitmap = BitmapFactory.decodeFile(path);
            mImageNote.setImageBitmap(bitmap);
        }

        else
        {
            mImageNote.setImageDrawable(null);
        }
    }
    //返回的Drawable用于判断便签为null
    public Drawable getNote(){
        // Null when no note is shown; WidgetAnimList.getItem uses this to test whether any layer
        // holds a note.
        return mImageNote.getDrawable();
    }
    public void SetCancel(int cancel){
        mCancelButton.setVisibility(cancel);
    }
    public int GetCancel(){
        return mCancelButton.getVisibility();
    }





}
