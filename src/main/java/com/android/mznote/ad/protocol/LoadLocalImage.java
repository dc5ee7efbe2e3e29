/*
 * Decodes a local image off the main thread, scaled by the given factor. It stores the result in
 * the shared ImageLoader memory cache under the given name, then shows it in the ImageView.
 */
package com.android.mznote.ad.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.mznote.ad.data.ImageLoader;
import com.android.mznote.tool.MzImage;
import com.android.mznote.tool.RecordTrack;

public class LoadLocalImage extends AsyncTask<String, Void, Bitmap>{
    private Context mContext = null;
    private ImageView mImageView = null;
    private float mScale = 0;
    private String mBitmapName = null;
    private ImageLoader mImageLoader = null;
	
	public LoadLocalImage(Context context, ImageView imageView, float scale, String bitmapName){
		mContext = context;
		mImageView = imageView;
		mScale = scale;
		mBitmapName = bitmapName;
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	protected Bitmap doInBackground(String... url){
        Bitmap bitmap = null;
        // Without an ImageLoader instance nothing is decoded and null is returned.
        if(mImageLoader != null){
		   bitmap = MzImage.GetAdaptImage(mContext, url[0], mScale);
		   RecordTrack.d("doInBackground=" + url[0] + " bitmap=" + bitmap + " CacheName=" + mBitmapName);
		   if(bitmap != null)
		      mImageLoader.addBitmapToMemoryCache(mBitmapName, bitmap);
        }
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap){
		if(bitmap != null){
		   Integer tag = (Integer)mImageView.getTag();
		   // The view is only updated while its tag is 1, so a view retagged during the load keeps
		   // its current image; the bitmap stays cached either way.
		   if(tag == 1){
			  mImageView.setImageBitmap(bitmap);
			  RecordTrack.d("onPostExecute=" + bitmap);
		   }
		}
	}

}
