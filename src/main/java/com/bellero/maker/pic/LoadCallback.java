/*
 * Receives the outcome of an image load and puts a successful bitmap into its target view, which
 * is either a PicImageView or a plain ImageView. A success is applied only when its id matches the
 * one given to setId, so a reused view ignores results for an earlier request. ImageLoader
 * subclasses it to wrap another callback and forward results.
 */
package com.bellero.maker.pic;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class LoadCallback {
	
	public static int LOAD_SUCCESS    = 0;
	public static int LOAD_FAIL       = 1;
	
	private String expectedId;
	private View imageview;
	private ProgressBar bar;
	public boolean isEdit = false;
	
	public LoadCallback() {
		
	}
	
	public LoadCallback(View mImageView) {
		imageview = mImageView;
	}
	
	public LoadCallback(View mImageView, ProgressBar mBar) {
		imageview = mImageView;
		bar = mBar;
	}
	
	public View getImageView() {
		return imageview;
	}
	
	public ProgressBar getProgressBar() {
		return bar;
	}
	
	public void setId(String id) {
		expectedId = id;
	}
	
	/**
	 * The failure branch clears the view without an id check and casts it to PicImageView, so
	 * failures must only reach callbacks built around a PicImageView.
	 */
	public void result(int status, String id, Object object) {
		
		if (status == LOAD_SUCCESS) {
			// expectedId must be set before any result arrives; comparing ids drops results for a URL
			// the view no longer shows.
			if (expectedId.equals(id)) {
				
				if (imageview instanceof PicImageView) {
					((PicImageView)imageview).setImageView((Bitmap)object);
					
				} else {
					((ImageView)imageview).setImageBitmap((Bitmap)object);
				}
			}
		} else {
			((PicImageView)imageview).setImageView(null);
		}
	}
	
	/**
	 * Empty hook; subclasses may override it to receive progress values.
	 */
	public void processing(int arg) {
		
	}
}
