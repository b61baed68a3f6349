/*
 * Fetches an image over a URL connection on the calling thread, decodes it into a Bitmap, and
 * reports the outcome to a LoadCallback as LOAD_SUCCESS or LOAD_FAIL. A malformed URL, an I/O
 * error or running out of memory while decoding each reports LOAD_FAIL with a null bitmap.
 */
package com.bellero.maker.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadPic {
	
	public static final int MARKET_HOST = 1000;
	public static final int FACEBOOK = 1001;
	
	public static void getPic(String filePath, LoadCallback callback) {
		// The id is the last path segment, so a path ending in "/img/42.png" gives "42.png"; with
		// no slash, lastIndexOf returns -1 and the whole string is kept.
		String fileID = filePath.substring(filePath.lastIndexOf("/") + 1);
		
		try {
			URL url = new URL(filePath);
			// decodeStream yields null for undecodable data, which is reported as LOAD_FAIL.
			InputStream in = url.openConnection().getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			
			callback.result(bitmap != null ? LoadCallback.LOAD_SUCCESS : LoadCallback.LOAD_FAIL, fileID, bitmap);
		} catch(MalformedURLException e) {
			e.printStackTrace();
			callback.result(LoadCallback.LOAD_FAIL, fileID, null);
		} catch (IOException e) {
			e.printStackTrace();
			callback.result(LoadCallback.LOAD_FAIL, fileID, null);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			callback.result(LoadCallback.LOAD_FAIL, fileID, null);
		}
	}
}
