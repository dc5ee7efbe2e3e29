/*
 * Provides one note cell in the home list: the date, the time, a thumbnail, a delete button, a
 * cloud icon and a divider line. Clicks on the delete button, the image and the widget button are
 * forwarded to the INoteCell callback with this cell. UpdateDetail refreshes the cell from a
 * NoteCellDetail; ad cells hide the delete button, the line and the cloud icon. The image becomes
 * clickable only when it was set on an empty view without an image error.
 */
package com.android.mznote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;
import com.android.mznote.data.NoteCellDetail;
import com.android.mznote.protocol.INoteCell;

import java.io.File;

public class HomeNoteCell extends FrameLayout implements View.OnClickListener{
	private TextView mTextDate = null;
	private TextView mTextTime = null;
	private ImageView mImageNote = null;
	private ImageButton mButtonCancel = null;
	private ImageButton mButtonWidget = null;
	private ImageView mImgCloud = null;
	private ImageView mImgLine = null;
	public Pivot mPivot = null;
	public INoteCell mINoteCell = null;
	public boolean mIsWidget = false;
	public boolean mIsAd = false;
	public String mAdPath = null;
	
	/**
	 * Inflates nothing, so the view fields stay null; only the four-argument constructor prepares
	 * the cell for the other methods.
	 */
	public HomeNoteCell(Context context) {
		super(context);
	}
	
	public HomeNoteCell(Context context,AttributeSet attrs,NoteCellDetail para,INoteCell iNoteCell)   
    {  
        super(context,attrs);
        mINoteCell = iNoteCell;
        //把布局导入即可  
        LayoutInflater layoutInflater = (LayoutInflater)   
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
          
        layoutInflater.inflate(R.layout.layout_home_note_cell, this);
        mTextDate = (TextView) findViewById(R.id.home_note_date);
        mTextDate.setText(para.mDay);
        mTextTime = (TextView) findViewById(R.id.home_note_time);
        mTextTime.setText(para.mTime);
        mImageNote = (ImageView) findViewById(R.id.home_note_img);
        mButtonCancel = (ImageButton) findViewById(R.id.home_note_cancel);
        mButtonCancel.setOnClickListener(this);
        mImgCloud = (ImageView) findViewById(R.id.home_note_cloud);
        mImgLine = (ImageView) findViewById(R.id.home_note_img_line);
    }
	public void UpdateDetail(NoteCellDetail para){
		mTextDate.setText(para.mDay);
        mTextTime.setText(para.mTime);
        // Clearing first is required, because SetImage fills only an empty image view. SetAd must
        // run before the mIsAd check below.
        ClearImage();
        SetImage(para.mImage,para.mImageError);
        SetAd(para.mIsAd,para.mImgKey);
        
        if(mIsAd){
        	mButtonCancel.setVisibility(View.INVISIBLE);
        	mImgLine.setVisibility(View.INVISIBLE);
        	this.SetCloudState(false);
        }else{
        	mButtonCancel.setVisibility(View.VISIBLE);
        	mImgLine.setVisibility(View.VISIBLE);
        }
        
	}
	
	public void UpdateDetail(NoteCellDetail para,boolean isCloud){
        // The cloud state is set first; UpdateDetail then hides it again for ad cells, so they
        // never show the icon.
        SetCloudState(isCloud);
        UpdateDetail(para);
    }
	
	public void SetImage(Bitmap bitmap,boolean isImageError){
        // An existing image is kept. An image flagged as an error is shown but is not made
        // clickable.
        if(mImageNote.getDrawable()==null){//如果没有图片
        	mImageNote.setImageBitmap(bitmap);//更新
        	if(!isImageError){//如果图片没有问题
        	mImageNote.setClickable(true);
        	mImageNote.setOnClickListener(this);
        	}
        }
	}

	public void ClearImage(){
		
		if(mImageNote.getDrawable()!=null){
			mImageNote.setImageBitmap(null);
			mImageNote.setImageDrawable(null);
			mImageNote.setClickable(false);
        	mImageNote.setOnClickListener(null);
		}
	}

	public boolean IsHaveImage(){
		return (mImageNote.getDrawable()!=null);
	}

	//设置删除按钮状态
	public void SetCancelState(boolean isShow){
		// Ad cells keep the delete button hidden.
		if(!mIsAd)
			mButtonCancel.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
	}

	//设置云图标
	public void SetCloudState(boolean isShow){
		mImgCloud.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.home_note_cancel){
			this.mINoteCell.ClickCancel(this);
		}else if(v.getId()==R.id.home_note_img){
			this.mINoteCell.ClickImg(this);
			// In widget mode, tapping the image also reveals the widget button. Its click listener
			// is set only by SetWidget with index 0.
			if(mIsWidget){
				mButtonWidget = (ImageButton) findViewById(R.id.home_note_widget);
				mButtonWidget.setVisibility(View.VISIBLE);
			}
		}else if(v.getId()==R.id.home_note_widget){
			this.mINoteCell.ClickImg(this);
		}
	}
	
	public void SetWidget(boolean isShow,int index){
		mIsWidget = isShow;
		// Only index 0 finds the widget button here; for other cells mButtonWidget stays null
		// until an image click in widget mode. CloseWidget needs it to be set.
		if(index==0){
			mButtonWidget = (ImageButton) findViewById(R.id.home_note_widget);
			mButtonWidget.setVisibility(View.VISIBLE);
			mButtonWidget.setOnClickListener(this);
		}
	}
	
	public void CloseWidget(){
		mButtonWidget.setVisibility(View.GONE);
	}
	
	public void SetAd(boolean isAd,String adPath){
		mIsAd = isAd;
		if(isAd){ //如果是广告
			// An empty path becomes null. Otherwise the SD ad folder prefix and the trailing icon
			// file are stripped; for example, SD path + "/MzNoteAd/abc/icon.png" gives "abc".
			if(adPath.equals(""))
				mAdPath = null;
			else
				mAdPath = adPath.replace(SDUtil.getSDPath()+"/MzNoteAd/", "").replace(File.separator+"icon.png", "");
			mImgLine.setVisibility(View.INVISIBLE);
		}
	}
	
    public class Pivot{
		public float mX = 0;
		public float mY = 0;
		public Pivot(float x,float y){
			mX = x;
			mY = y;
		}
	}
}
