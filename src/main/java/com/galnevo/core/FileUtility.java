/*
 * Builds local file paths that mirror a source path under a root directory, and copies streams
 * into those files.
 */
package com.galnevo.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtility {

	public static File CreateFile(String sdCard, String imgsrc)
    {
    	// Takes everything before the last slash as a folder appended to sdCard, so "/mnt/sd" plus
    	// "/img/a.png" gives folder "/mnt/sd/img" and file "a.png".
    	String subFolder = imgsrc.substring(0, imgsrc.lastIndexOf("/"));
    	File schedFile = new File(sdCard + subFolder);
		if(!schedFile.exists())
		{
			schedFile.mkdirs();
		}
		String fileName = imgsrc.substring(imgsrc.lastIndexOf("/") + 1);
		File f = new File(schedFile,fileName);
		
		return f;
    }

	public static boolean WriteToFile(InputStream is, File file) {
		try
		{
		    FileOutputStream fos = new FileOutputStream(file);
		    try
		    {
			    byte[] buf = new byte[4096];
			    int n;

			    // read returns -1 at end of stream, which ends the loop.
			    while ((n = is.read(buf)) >= 0) {
			        fos.write(buf, 0, n);
			    }
		    }
		    finally
		    {
		    	fos.close();
		    }
		}
		catch(Exception ex)
		{
			// Any error returns false, and a partly written file may remain.
			return false;
		}
	    return true;
	}
}
