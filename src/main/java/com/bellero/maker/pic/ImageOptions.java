/*
 * Computes a BitmapFactory sample size from an image's decoded bounds and a target display size.
 */
package com.bellero.maker.pic;

import android.graphics.BitmapFactory;

public class ImageOptions {
	
	/**
	 * Takes the smaller of the two integer ratios, so 1000x600 shown at 200x200 gives 5 and 3 and
	 * returns 3; a ratio of 0 keeps 1. A showWidth or showHeight of 0 makes the division throw
	 * ArithmeticException.
	 */
	public static int initSampSize(BitmapFactory.Options options, int showWidth, int showHeight) {
    	int mWidth = options.outWidth;
    	int mHeight = options.outHeight;
    	int resizeWidthArg = mWidth / showWidth;
    	int resizeHeightArg = mHeight / showHeight;
    	int mSampSize = 1;
    	
    	if (resizeWidthArg == 0 || resizeHeightArg == 0)
    		mSampSize = 1;
    	
    	else {
    		if (resizeWidthArg > resizeHeightArg)
    			mSampSize = resizeHeightArg;
    		else
    			mSampSize = resizeWidthArg;
    	}
    	return mSampSize;
    }	
}
