package com.melnenor.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

public class FileTools {

	/**
	 * Copies a file from one place to another.
	 * @param src
	 * @param dst
	 * @return 
	 */
	public static boolean copyFile (File src, File dst) {
		if (src == null || dst == null)
	        return false;

		// Only an existing regular file can be copied. Directories give false.
		if (src.exists() == false)
			return false;

		if (src.isDirectory())
			return false;

	    BufferedInputStream in = null;
	    BufferedOutputStream out = null;
	    try {
	        // A dst with no parent part makes parent null. The call below then throws, and the
	        // method returns false.
	        File parent = dst.getParentFile();
	        if (parent.exists() == false)
				parent.mkdirs();

	        in = new BufferedInputStream(new FileInputStream(src));

	        // An existing dst is overwritten.
	        out = new BufferedOutputStream(new FileOutputStream(dst));

	        final int BUFF_SIZE = 32768;
	        byte[] buffer = new byte[BUFF_SIZE];
	        int nread = 0;

	        while ((nread = in.read(buffer)) > 0) {
	            out.write(buffer, 0, nread);
	        }

	        // Buffered output is flushed before closing so the last partial buffer reaches the
	        // file.
	        out.flush();
	        out.close();
	        in.close();

	        return true;
	    } catch (Exception e) {
	        try { if (out != null) out.close(); } catch (Exception ex) { }
	        try { if (in != null) in.close(); } catch (Exception ex) { }
	    }

	    return false;
	}

	/**
	 * Copies a directory, including subdirectories and files.
	 * @param src
	 * @param dst
	 * @return 
	 */
	public static synchronized boolean copyDirectory (File src, File dst) {
		if (src == null)
			return false;

		if (src.isDirectory() == false)
	        return false;

		if (dst == null)
			return false;

		// A directory copied onto itself is already in place; copying would truncate its files.
		try {
			if (src.getCanonicalFile().equals(dst.getCanonicalFile()))
				return true;
		} catch (Exception e) {
		}

		// mkdir creates one level and its result is not checked. copyFile creates missing parents
		// itself.
		if (dst.exists() == false)
			dst.mkdir();

		boolean status = true;
		File[] list = src.listFiles();
		// An unreadable listing returns true with nothing copied.
		if (list == null)
			return status;

		int size = list.length;
		for (int i = 0; i < size; ++i) {
			if (list[i] == null)
				continue;

			try {
				File newdst = new File (dst.getCanonicalPath() + "/" + list[i].getName());

				if (list[i].isFile()) {
					if (copyFile (list[i], newdst) == false)
						status = false;
				} else {
					if (copyDirectory (list[i], newdst) == false)
						status = false;
				}
			} catch (Exception e) {
			}
		}

		return status;
	}

	/**
	 * Copies a directory, including subdirectories and files.
	 * @param src
	 * @param dest
	 * @return 
	 */
	public static boolean copyDirectory (String src, String dest) {
		if (src == null || dest == null)
			return false;

		try {
			File srcDir = new File(src);
			File destDir = new File(dest);

			return copyDirectory (srcDir, destDir);
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Calculates an MD5 sum checksum for the specified file.
	 * @param f
	 * @return 
	 */
	public static String calculateMD5Sum (File f) {
	  if (f == null)
	      return null;

	  if (f.exists() == false)
	      return null;

	  if (f.isFile() == false)
	      return null;

	  String hash = null;
	  MessageDigest md5 = null;
	  FileInputStream in = null;
	  try {
	      md5 = MessageDigest.getInstance("MD5");
	      in = new FileInputStream(f);

	      int bufSize = 8192;
	      for (;;) {
	          byte[] inArray = new byte[bufSize];
	          // read returns -1 only at end of file. A read of 0 bytes is still passed to update.
	          int bytesRead = in.read(inArray);
	          if (bytesRead < 0)
	              break;

	          md5.update(inArray, 0, bytesRead);
	      }
	  } catch (Exception e) {
	      // A partial read gives no valid checksum
	      md5 = null;
	  } finally {
	      try {
	          if (in != null)
				  in.close();
	      } catch (Exception e) {}
	  }

	  // MD5 gives 16 bytes, so the result is 32 hex digits.
	  if (md5 != null)
		hash = byteArrayToHexString(md5.digest());

	  return hash;
	}

	/**
	 * Converts a byte array into a string of lowercase hexadecimal digits,
	 * or null if the array is null or empty.
	 * @param src
	 * @return
	 */
	public static String byteArrayToHexString (byte[] src) {
		if (src == null)
			return null;

		if (src.length < 1)
			return null;

		String dst = "";
		// Joins all bytes in order. For example, {0x0f, (byte)0xa0} gives "0fa0".
		for (int i = 0; i < src.length-1; ++i)
			dst = dst + byteToHex (src[i]);
		dst = dst + byteToHex (src[src.length-1]);
		return dst;
	}

	/**
	 * Converts a byte into two lowercase hexadecimal digits.
	 * @param b
	 * @return 
	 */
	public static String byteToHex (byte b) {
		char hexDigit[] = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		};
		// The mask undoes sign extension. For b = -1, b >> 4 is -1, and & 0x0f gives 15, so the
		// result is "ff".
		char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
		return new String(array);
	}

    /**
     * Searches backwards for the last occurrence of the given character
     * code in the specified string, or -1 on error.
     * @param c
     * @param s
     * @return
     */
    public static int lastIndexOf (char c, String s) {
        if (s == null)
            return -1;

        if (s.length() < 1)
            return -1;

        // Characters above 127 give -1 even when present.
        if (c > 127 || c < 0)
            return -1;

        for (int i = s.length()-1; i >= 0; --i) {
            if (s.charAt(i) == c)
                return i;
        }

        return -1;
    }
}
