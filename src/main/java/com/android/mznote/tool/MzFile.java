/*
 * Keeps text notes as ".jason" files in an "MzNote" folder under the app's private data path and
 * reads them back. Only the MzFile(Context) constructor runs CheckDir, which sets mDirFile, and
 * SaveContent, GetPara and DeletePara resolve names against that folder. Writing goes through
 * InputStreamToFile and reading through OutputStreamFromFile; both log errors via RecordTrack and
 * return false or null instead of throwing.
 */
package com.android.mznote.tool;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class MzFile 
{
	private Context mContext = null;
	private File mDirFile = null;	
	public static final String UTF_8 = "utf-8";
	public static final String JASON_FORMAT=".jason";
    public static final String FOLDER_NAME="MzNote";//private data path=/data/data/ + packagename + filesaperator +folder_name  
    public static final String PRIVATE_SPACE_DATA_PATH = "/data/data/";
    
	public MzFile()
	{
		
	}
	
	public MzFile(Context context)
	{
		mContext = context;
		CheckDir();	
	}
	
	public MzFile(Context context, String filepath)
	{
		mContext = context;
		MakeDir(filepath);
		
	}
	
	public void CheckDir()
	{
        // mkdir creates only the last folder, so this relies on the package's data folder already
        // existing, and its result is not checked.
        mDirFile = new File(PRIVATE_SPACE_DATA_PATH+mContext.getPackageName()+File.separator+FOLDER_NAME);
        if(!mDirFile.exists())
        {
           mDirFile.mkdir();
        }		
	}
	
	public void MakeDir(String filepath)
	{
		File file = new File(filepath);
		
		if(!file.exists())
		{
			file.mkdirs();
		}
	}
	
	public void SaveContent(String content,String name)
	{
		
		// The suffix is what GetPara's filter looks for, and append is false, so saving under an
		// existing name replaces that file.
		File savefile = new File(mDirFile, name+JASON_FORMAT);
		
		// getBytes uses the platform default charset, while OutputStreamFromFile decodes as UTF-8.
		InputStreamToFile(new ByteArrayInputStream(content.toString().getBytes()), 
                          savefile, false);		
	}
	
	public Para GetPara()
	{
		Para r = null;
		File[] f = mDirFile.listFiles(new FilenameFilter() 
		{
			public boolean accept(File dir, String filename) 
			{
				// indexOf greater than 0 accepts the suffix anywhere after the first character, so
				// "a.jason.bak" matches but a file named just ".jason" does not.
				if(filename.indexOf(JASON_FORMAT)> 0)
				{
				  return true;	
				}
				else
				{
				  return false;	
				}
			}
		});
				
		if(f != null && f.length > 0)
		{
			// Only the first listed match is read, and listFiles gives no fixed order; mName keeps
			// the ".jason" suffix, the form DeletePara expects.
			r = new Para(f[0].getName(), OutputStreamFromFile(f[0]));
		}
		else
		{
			r = null;
		}	
	
		return r;
	}
	
	public void DeletePara(String file)
	{
		File delfile = new File(mDirFile, file);
		
		// When delete fails, dropping the suffix hides the file from GetPara, e.g. "note.jason"
		// becomes "note".
		if(!delfile.delete())
		{
			//delete fail rename to new file
			//rename to new file which name is not end with ".jason"
			
			delfile.renameTo(new File(mDirFile, delfile.getName().replace(JASON_FORMAT, ""))); 
		}
	}	
	
	
	public boolean copyFile(String oldpath, String newpath)
	{
		boolean r = true;
		
		try 
		{
			int byteread = 0; // read size
			InputStream ins = new FileInputStream(oldpath); // input file
			FileOutputStream os = new FileOutputStream(newpath, false);
			byte[] buffer = new byte[8192];
			
			while( (byteread = ins.read(buffer)) != -1)
			{
				os.write(buffer, 0, byteread);
			}
			os.close();
			ins.close();
		} 
		catch (Exception e) 
		{
			RecordTrack.d("copyFile catch:"+e);
			
			r = false;
		}
			
		return r;
	}	
	
	
	
	public boolean InputStreamToFile(InputStream ins,File file, boolean append) 
	{
		boolean r = true;
		
		try 
		{
			OutputStream os = new FileOutputStream(file, append);
			byte[] buffer = new byte[8192];
			int bytesRead;
			
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1)
			{
				os.write(buffer, 0, bytesRead);
			}
			
			os.close();
			ins.close();
		}
		
		catch (Exception e) 
		{
			RecordTrack.d("InputStreamToFile catch:"+e);
			
			r = false;
		}
		
		return r;
	}
	
	public String OutputStreamFromFile(File file)
	{
		String r = null;
		
		try
		{
			FileInputStream fin;
			fin = new FileInputStream(file);
			// available() is taken as the whole file size, and one read fills the buffer.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			
			r = EncodingUtils.getString(buffer, UTF_8);
			
			fin.close();
		}
		catch (Exception e)
		{
			RecordTrack.d("OutputStreamFromFile catch:"+e);
			
			r = null;
		}
		
		return r;
	}
	
	public class Para
	{
		public String mName=null;
		public String mContent=null;
		
		public Para(String name, String content)
		{
			mName = name;
			mContent = content;
		}
	}
}
