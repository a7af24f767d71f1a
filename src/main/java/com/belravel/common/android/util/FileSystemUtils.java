package com.belravel.common.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class FileSystemUtils
{

	public static Uri getOutputMediaFileUri(Context c, String path, String filename)
	{
		// A null File from getOutputMediaFile makes Uri.fromFile throw NullPointerException.
		return Uri.fromFile(getOutputMediaFile(c, path, filename));
	}

	/**
	 * Builds dir_path/filename under external storage and creates only the directory, never the
	 * file. Returns null if the directory can't be created.
	 */
	public static File getOutputMediaFile(Context c, String dir_path, String filename)
	{
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), dir_path);
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it doesn't exist
		File mediaFile = new File(mediaStorageDir, filename);
		if (!mediaStorageDir.exists())
		{
			if (!mediaStorageDir.mkdirs())
			{
				mediaFile = null;
			}
		}

		return mediaFile;
	}

	public static Uri getApplicationFileDirectoryUri(Context c, String path)
	{
		return Uri.fromFile(getApplicationFileDirectory(c, path));
	}

	public static File getApplicationFileDirectory(Context c, String dir_path)
	{
		// getDir creates the private directory if needed. Android prefixes its name with "app_".
		File mediaStorageDir = c.getDir(dir_path, Context.MODE_PRIVATE);

		return mediaStorageDir;
	}

	/**
	 * Closes a stream that may be null; a failed close is only logged.
	 */
	public static void closeQuietly(Closeable stream)
	{
		if (stream == null)
			return;
		try {
			stream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if the file can't be opened or read, otherwise its full contents. A read may fill less
	 * than 2048 bytes, so each chunk's real length is kept. For example, a 5000-byte file may
	 * arrive as 2048, 2048 and 904.
	 */
	public static byte[] bytesFromFile(String path){
		byte b[] = null;
		FileInputStream in;
		ArrayList<byte[]> buffers = new ArrayList<byte[]>();
		int read_size = 2048;
		int total_read = 0;
		File file = new File(path);
		
		try {
			in = new FileInputStream(file);
		}
		catch (FileNotFoundException e) {
			return b;
		}
		ArrayList<Integer> read = new ArrayList<Integer>();
	    int n = 0;
	    do
	    {
	        try
	        {
	            byte[] buffer = new byte[read_size];
	            n = in.read(buffer);
	            if(n >= 0){
	            	read.add(n);
	            	total_read+= n;
		            
		            buffers.add(buffer);
	            }
	        }
	        catch (IOException e)
	        {
	        	e.printStackTrace();
	        	closeQuietly(in);
	        	return null;
	        }
	    }
	    while (n >= 0);
	    closeQuietly(in);
	    
	    // Copies only the first l bytes of each chunk. glob_i is the write position in b.
	    b = new byte[total_read];
	    for(int i=0,glob_i=0;i < buffers.size();i++){
	    	int l = read.get(i);
	    	byte[] buffer = buffers.get(i);
	    	for(int j = 0; glob_i < total_read && j < l; j++,glob_i++){
	    		b[glob_i] = buffer[j];
	    	}
	    }
	    
		return b; 
	}
}
