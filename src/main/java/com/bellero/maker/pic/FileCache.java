/*
 * Saves bitmaps as PNG files in an image folder under the app's external cache directory and reads
 * them back, keyed by file name. getInstance hands out one shared instance. putBitmap writes
 * nothing when a file for the key already exists, and getBitmap returns null when the file is
 * missing or fails to decode.
 */
package com.bellero.maker.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellero.maker.tool.BelleRoLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
	private static FileCache mFileCache = null;
	private File mCacheDir;
	private static final int MAX_CACHE_SIZE = 20971520;
	
	public static Context mContext;
	public FileCache(Context context) {
		mCacheDir = context.getExternalCacheDir();
	}
	
	/**
	 * The first context passed fixes the cache directory for the shared instance; later calls only
	 * replace mContext.
	 */
	public static FileCache getInstance(Context context) {
		mContext = context;
		if (mFileCache == null)
			mFileCache = new FileCache(context);
		return mFileCache;
	}
	
	/**
	 * Reports a missing entry by throwing FileNotFoundException instead of returning null, and
	 * callers use that exception as the "not cached" signal; a directory with the key's name also
	 * counts as missing.
	 */
	private File getFile(String fileName) throws FileNotFoundException {
		String mDirPath = "image/";
		String mFileName = fileName;
		File mFile = new File(mCacheDir + "/" + mDirPath, mFileName);
		if (!mFile.exists() || !mFile.isFile()) {
			BelleRoLog.e("mFile");
			throw new FileNotFoundException(mCacheDir + "/" + mDirPath + mFileName + " is not exist or this type is not file");
		}
		return mFile;
	}
	
	/**
	 * Returns true when a file already exists or when compress reports success, and false when an
	 * I/O error is caught.
	 */
	public boolean putBitmap(String key, Bitmap bitmap) {
		boolean isSaved = false;
		try {
			File mFile = getFile(key);
			// getFile never returns null, so reaching this line means a cached copy exists and it
			// is not rewritten.
			if (mFile != null)
				return true;
		} catch(FileNotFoundException e) {
			try {
				String mDirPath = "image/";
				String mFileName = key;
				File mDir = new File(mCacheDir + "/" + mDirPath);
				if (!mDir.exists())
					mDir.mkdir();
				File outputfile = new File(mCacheDir + "/" + mDirPath, mFileName);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputfile));
				try {
					// PNG is lossless, so the quality argument 60 does not change the output.
					isSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 60, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				BelleRoLog.e("FILE SAVE HERE: "+outputfile.getPath());
				if (isSaved)
					return true;
			}  catch (IOException e1) {
				BelleRoLog.e("File SAVE ERROR");
				e1.printStackTrace();
			}
		} catch (IOException e) {
			BelleRoLog.e("ERROR2");
			e.printStackTrace();
		}
		return false;
	}
	
	public Bitmap getBitmap(String key) {
		Bitmap mBitmap = null;
		try {
			File mBitmapFile = getFile(key);
			if(mBitmapFile != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency, so a 100x100
				// image takes 20000 bytes.
				opt.inPreferredConfig = Bitmap.Config.RGB_565; 
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				opt.inJustDecodeBounds = false;
				
				mBitmap = BitmapFactory.decodeFile(mBitmapFile.getPath(), opt);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}
	
}
