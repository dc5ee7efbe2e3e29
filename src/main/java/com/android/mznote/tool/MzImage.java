/*
 * Builds scaled bitmaps and drawables from asset images or image files. Most methods decode twice:
 * a bounds-only pass with inJustDecodeBounds reads width and height without allocating pixels,
 * then a full decode feeds Bitmap.createBitmap with a scaling Matrix, and the unscaled source is
 * recycled when a new bitmap came back. The float-scale file variant is synchronized and asks
 * Memroy.Runtime whether an estimated byte size may be decoded. Asset I/O errors are logged
 * through RecordTrack and give null.
 */
package com.android.mznote.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.android.mznote.memory.Memroy;

import java.io.IOException;

public class MzImage 
{
	/**
	 * Width treated as scale 1.0 by the screen-width methods, so a 720-pixel screen gives 720 /
	 * 480 = 1.5.
	 */
	public static final int DEFAULT_SCREEN_WIDTH = 480;
	/**
	 * Stretches an asset to exactly newWidth by newHeight, scaling each axis on its own: a 200x100
	 * asset asked for 400x300 gets factors 2.0 and 3.0, so the aspect ratio can change.
	 */
	public static Drawable GetAdaptImage(Context context, String file, int newWidth, int newHeight) 
	{
		
		Drawable bitmapDrawable = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
					
		// get bounds
		options.inJustDecodeBounds = true;
	
		try 
		{
			// The asset is opened again for the second decode because this pass consumes the
			// stream.
			BitmapFactory.decodeStream( context.getAssets().open(file), null, options);
		} 
		catch (IOException e) 
		{
			RecordTrack.d( "GetAdaptImage catch=" + e);
			return bitmapDrawable;
		}
		 
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;

		float scaleWidth=(float)newWidth / outWidth;
		
		float scaleHeight=(float)newHeight / outHeight;
	
		Matrix matrix = new Matrix();
		
		matrix.postScale(scaleWidth, scaleHeight);
		
		// get bitmap from open png
		options.inJustDecodeBounds = false;
		
		try 
		{
			Bitmap b = BitmapFactory.decodeStream( context.getAssets().open(file), null, options);

			Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, outWidth, outHeight, matrix,true);
		
			// createBitmap may hand back the source itself when no scaling applies, so recycling
			// only a distinct source keeps the result usable.
			if (!b.equals(resizedBitmap)) 
			{
				b.recycle();
	        }
			
			bitmapDrawable = new BitmapDrawable(resizedBitmap);
		} 
		catch (IOException e) 
		{
			RecordTrack.d( "GetAdaptImage catch=" + e);
		}

		return bitmapDrawable;

	}
	
	 /***
     * change bitmap size to new bitmap  according to screen width
	 * @param context 
	 * @param file
	 * @param screenwidth
	 * @return bitmap 
	 */
    public static Bitmap GetAdaptImage(Context context, String file, int screenwidth) 
    {

        Bitmap bitmapResize = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // get bounds
        options.inJustDecodeBounds = true;

        try 
        {
            BitmapFactory.decodeStream( context.getAssets().open(file), null, options);
        } 
        catch (IOException e) 
        {
        	RecordTrack.d( "GetAdaptImage catch=" + e);
            return bitmapResize;
        }

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        // Uniform factor screenwidth / 480; at 720 a 100x40 asset becomes 150x60.
        float zoomRate = (float)screenwidth /(float)DEFAULT_SCREEN_WIDTH;
        float scaleWidth = zoomRate;

        float scaleHeight = zoomRate;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        // get bitmap from open png
        options.inJustDecodeBounds = false;
        // A sample size of 0 decodes at full resolution, the same as 1.
        options.inSampleSize=0;
        try 
        {
        	Bitmap bitmap = BitmapFactory.decodeStream( context.getAssets().open(file), null, options);

            bitmapResize = Bitmap.createBitmap(bitmap, 0, 0, outWidth, outHeight, matrix, true);

            if (!bitmap.equals(bitmapResize)) 
            {
            	bitmap.recycle();
            }
            
        } 
        catch (IOException e) 
        {
        	RecordTrack.d( "GetAdaptImage catch=" + e);
        }

        return bitmapResize;

    }
    
    /**
     * Scales an image file. At 0.5 and above it decodes fully and resizes with a Matrix; below 0.5
     * it lets the decoder subsample. Either way it returns null when Memroy.Runtime rejects the
     * size estimate.
     */
    public synchronized static Bitmap GetAdaptImage(Context context, String file, float scale)
    {
    	Bitmap bitmap = null;
    	
    	if(scale >= 0.5f)
    	{
    		RecordTrack.d("scale >= 0.5f:" + scale);
    		
    		BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(file, options);
        	
        	int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            
            // Counts the full-size source plus the scaled copy at 2 bytes per pixel: a 1000x800
            // file at scale 0.5 gives 1,600,000 * 1.25 = 2,000,000.
            float size = outWidth * outHeight * 2/*RGB565 2 bytes*/ * (scale * scale + 1);
            
            RecordTrack.d("size=" + size);
            
            if(Memroy.Runtime(size))
            {
            
	            Matrix matrix = new Matrix();
	            
	        	matrix.postScale(scale, scale);
	
	            options.inJustDecodeBounds = false;
	           
	            // RGB_565 matches the 2 bytes per pixel used in the estimate.
	            options.inPreferredConfig = Bitmap.Config.RGB_565;
	            Bitmap b = BitmapFactory.decodeFile(file, options);
	            // decodeFile returns null for files it cannot decode, so nothing reaches
	            // createBitmap.
	            if (b == null) {
	                return null;
	            }
	
	            bitmap = Bitmap.createBitmap(b, 0, 0, outWidth, outHeight, matrix, true);
	            
	            if (!b.equals(bitmap)) 
	            {
	            	b.recycle();
	            }
            }
    	}
    	else
    	{
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		
    		options.inJustDecodeBounds = true;
    		
        	BitmapFactory.decodeFile(file, options);
        	
            // Subsampling keeps about scale squared of the pixels: a 1000x800 image at scale 0.25
            // gives 1,600,000 * 0.0625 = 100,000.
            float size = (options.outWidth * options.outHeight * 2) * scale * scale;
        	
            RecordTrack.d("size=" + size);
        	
	    	//use android default option for scale image(size < 0.5)
	    	if(Memroy.Runtime(size))
	    	{
	    		options.inJustDecodeBounds = false;
	    		
			    // The cast truncates, so scale 0.3 gives 1 / 0.3 = 3.33 and a sample size of 3,
			    // keeping about a third of each side.
			    options.inSampleSize = (int)(1.0f/scale);
			    
			    options.inPreferredConfig = Bitmap.Config.RGB_565;
			    
			    RecordTrack.d("scale < 0.5f:" + scale + " sampleSize=" + options.inSampleSize);
			    
			    bitmap = BitmapFactory.decodeFile(file, options);
	    	}
    	}
    
    	return  bitmap;
    }
    
    /**
     * Scales an existing bitmap by one factor on both axes; the source is neither recycled nor
     * changed, so the caller owns both bitmaps.
     */
    public static Bitmap GetAdaptImage(Bitmap OldBitmap, float scaleRate)
    {
    	Matrix matrix = new Matrix();
        
    	matrix.postScale(scaleRate, scaleRate);
        
        Bitmap bitmapResize = Bitmap.createBitmap(OldBitmap, 0, 0, OldBitmap.getWidth(), 
        		OldBitmap.getHeight(), matrix, true);

    	return bitmapResize;
    }
    
    /***
     * 
     * @param screenwidth
     * @return change image size rate
     */
    public static float GetHeightSize( int screenwidth )
    {
        // Same ratio that GetAdaptImage(Context, String, int) scales by, e.g. 960 gives 2.0.
        return (float)screenwidth /(float)DEFAULT_SCREEN_WIDTH;
    }
	
	/**
     * Change bitmap size to new max value according to max value   
     * @param context
     * @param file
     * @param MaxImagePx  Px of max image to show 
     * @return bitmap  resize image
     */
    public static Bitmap GetResizeImage(Context context, String file,int MaxImagePx )
    {
        Bitmap bitmap=null;
        
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            
            options.inJustDecodeBounds = true;
            
            BitmapFactory.decodeStream(context.getAssets().open(file), null, options);
          
            options.inJustDecodeBounds = false;
            
            //sample to inSampleSize times picture 
            if(options.outWidth > MaxImagePx )
            {
                // Integer division, then round up: 1000 wide with a 300 limit gives 3, and since 3
                // * 300 < 1000 it becomes 4, decoding 250 wide. Only width is checked; height is
                // not limited.
                options.inSampleSize = options.outWidth / MaxImagePx;
                
                if(options.inSampleSize * MaxImagePx < options.outWidth )
                {
                    options.inSampleSize = options.inSampleSize + 1 ;
                }
            }
          
            bitmap = BitmapFactory.decodeStream( context.getAssets().open(file), null, options);
            
        }
        catch(IOException e)
        {
            RecordTrack.d( "GetResizeImage catch=" + e);
        }
       
        return bitmap;
        
    }
    
    /**
     * Get 9 png from assets 
     * @param context
     * @param file
     * @return NinePatchImage
     */
    public static NinePatchDrawable GetNinePatchDrawable(Context context, String file)
    {
    	NinePatchDrawable image9 = null;
    	
        try 
        {
      
        	Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(file));
      
        	// The chunk is present only when the decoded PNG carries nine-patch data; otherwise
        	// the file name is logged and null is returned.
        	byte[] chunk = bitmap.getNinePatchChunk();
      
        	boolean result = NinePatch.isNinePatchChunk(chunk);

        	
      
        	if (result) 
        	{
        		// An empty Rect is passed as padding and null as the source name.
        		image9 = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
        	} 
        	else 
        	{
        		RecordTrack.d("9.png format error="+file);
        	}
        } 
        catch (IOException e) 
        {
        	RecordTrack.d( "GetNinePatchDrawable:" + e);
        }
        
        return image9;
    }
}
