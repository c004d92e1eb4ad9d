/*
 * Static helpers for storage state, file existence, human-readable sizes and whole-file reads and
 * writes. The file methods catch exceptions and report failure as false or null.
 */
package com.seldetra.dlnaserver;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

// Utils - mostly File utils and other... // 
public final class FileUtils
{
	// Check mounted functions for accessing cards...//
	public static boolean isExternalStorageMounted()
	{
		boolean b = false;
		// Only the fully mounted state counts; a read-only mount returns false.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			b = true;
		return b;
	}
	
	public static boolean fileExists(String fileName)
	{
		boolean exists = false;
		// Any exception, such as the NullPointerException that a null name causes, counts as not
		// existing.
		try { if(new File(fileName).exists()) exists = true; } catch (Exception e) { }
		return exists;
	}
	
	// Format a byte count as a human-readable size //
	public static String formatFileSize(long lengthBytes)
	{
		// The unit is chosen by the number of decimal digits: 1-4 gives bytes, 5-6 gives KB, 7-9
		// gives MB, and more gives GB. For 12345, that is five digits, 12345/1024 = 12.0557, and
		// the result is "12.06 KB". Zero or negative sizes match no branch and give "0.0 ".
		int bytes = String.valueOf(lengthBytes).length();

		double bytesParsed=0;
		String nameParsed = "";

		if(lengthBytes > 0)
		{
			if(bytes < 5)
				{ bytesParsed = Math.abs((double)lengthBytes); nameParsed = "Byte(s)"; }
			if(bytes >= 5 && bytes <= 6)
				{ bytesParsed = Math.abs(lengthBytes/1024.0); nameParsed = "KB"; }
			if(bytes >= 7 && bytes <= 9)
				{ bytesParsed = Math.abs(lengthBytes/1048576.0); nameParsed = "MB"; }
			if(bytes > 9)
				{ bytesParsed = Math.abs(lengthBytes/1073741824.0); nameParsed = "GB"; }
		}
		
		// Rounds up to two decimals, so 1000000 bytes (0.9537 MB) shows as 0.96.
		double d = Math.ceil(bytesParsed * 100) / 100;
		String ret = d + " " + nameParsed;
		return ret;
	}
	
	// READ or WRITE File //
	public static boolean writeFile(File file, byte[] data)
	{
		boolean res = false;
		FileOutputStream fos = null;
		try {
			// Existing content is replaced; true is returned only after write, flush and close all
			// succeed.
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			fos.close();
			res = true;
		} catch (Exception e2) { 
			try { if(fos != null) fos.close(); } catch (Exception e3) { }
		}

		return res;
	}
	
	
	public static byte[] readFile(File file)
	{
		byte[] res = null;
		InputStream fis = null;
		try {
			fis = new FileInputStream(file); // open the file
			byte[] dataBytes = new byte[(int)file.length()];

			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked, so the loop runs until the buffer is full or
			// read returns -1.
			while(offset < dataBytes.length && (numRead=fis.read(dataBytes, offset, dataBytes.length-offset)) >= 0)
				offset += numRead;
			
			// If the data ends early, the stream is closed and null is returned.
			if(offset < dataBytes.length)
			{
				fis.close();
				return res;
			}

			fis.close();
			res = dataBytes;
		} catch (Exception e) {
			try { if(fis != null) fis.close(); } catch (Exception e2) { }
		}

		return res;
	}
}
