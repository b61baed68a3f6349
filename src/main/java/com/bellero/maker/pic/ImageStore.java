/*
 * On a two-thread background pool, writes a bitmap as a JPEG at quality 30 into the app's external
 * files directory, using the key as the file name, and then sends an empty message with what 0 to
 * the optional handler. An existing file of that name is overwritten. After an I/O failure the
 * stack trace is printed and the handler gets no message.
 */
package com.bellero.maker.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageStore {
	
	private static ExecutorService executorService = Executors.newFixedThreadPool(2);
	
	public static void putBitmap(final Context context, final String key, final Bitmap bitmap, final Handler handler) {
		
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					
					File outputfile = new File(context.getExternalFilesDir(null), key);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputfile));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
					
					bos.flush();
					bos.close();
					if (handler != null)
						handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
}
