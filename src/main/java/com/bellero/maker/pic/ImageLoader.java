/*
 * Resolves an image URL to a bitmap on a pool of three worker threads. It checks the memory cache
 * first, then the file cache, and downloads only when both miss. Each result is delivered to the
 * caller's LoadCallback through a Handler on the thread that made the request. A successful
 * download is stored in both caches before it is delivered. All lookups use the URL's last path
 * segment, so two URLs ending in the same file name share one cache entry.
 */
package com.bellero.maker.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);
	
	public static void getPicBitmap(final Context context, final String filePath, final LoadCallback callback) {
		// The no-argument Handler binds to the calling thread's Looper, so getPicBitmap must be
		// called from a thread that has one, normally the UI thread.
		final Handler mHandler = new Handler();
		final String id = filePath.substring(filePath.lastIndexOf("/") + 1);
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				Bitmap mBitmap = MemoryCache.getInstance().getBitmap(id);
				if (mBitmap == null) {
					mBitmap = FileCache.getInstance(context).getBitmap(id);
					if (mBitmap == null) {
						// This wrapper runs on the worker thread inside DownloadPic.getPic; it
						// caches a successful bitmap there and then posts the caller's result to
						// the requesting thread.
						LoadCallback mCallback = new LoadCallback() {
							@Override
							public void result(final int status, final String id, final Object object){
								if (status == LoadCallback.LOAD_SUCCESS) {
									MemoryCache.getInstance().putBitmap(id, (Bitmap)object);
									FileCache.getInstance(context).putBitmap(id, (Bitmap)object);
								}
								
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										callback.result(status, id, object);
									}
								});
							}
							@Override
							public void processing(final int arg){
								super.processing(arg);
							}
						};
						DownloadPic.getPic(filePath, mCallback);
					} else {
						final Bitmap result_bitmpp = mBitmap;
						// A delay of 0 still queues the call, so the caller's result runs on the
						// handler's thread and not on the worker.
						mHandler.postDelayed(new Runnable(){
    						@Override
							public void run() {
								callback.result(LoadCallback.LOAD_SUCCESS, id, result_bitmpp);
							}
    					}, 0);
					}
				} else {
					final Bitmap result_bitmpp = mBitmap;
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							callback.result(LoadCallback.LOAD_SUCCESS, id, result_bitmpp);
						}
						}, 0);
				}
			}
			
		});
	}
}
