/*
 * Lays out an ImageView and a ProgressBar inside a RelativeLayout and shows a remote image in
 * them, optionally cut to the shape of a mask drawable. setPic shows a loading drawable and
 * spinner, sets the URL's file name as the expected id in this view's own LoadCallback, and starts
 * ImageLoader. When the result arrives, that callback calls setImageView. setImageView hides the
 * spinner and shows the bitmap either directly or through setImageMaskView. Setting a new expected
 * id through setNullPic or another setPic makes a late success for the earlier URL be ignored. The
 * last bitmap delivered is kept and returned by getBitmap.
 */
package com.bellero.maker.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.android.R;

public class PicImageView extends RelativeLayout {
	ImageView mPic;
	ProgressBar mProgressBar;
	/**
	 * The callback holds this view, so LoadCallback.result routes successes and failures back to
	 * setImageView.
	 */
	LoadCallback mLoadCallback = new LoadCallback(this);
	public static final int SIZE_SMALL = 0;
	public static final int SIZE_LARGE = 1;
	boolean isMask;
	private Context mContext;
	Bitmap _bitmap;
	
	/**
	 * This constructor does not inflate the layout. mPic and mProgressBar are set only when
	 * construction goes through the two-argument constructor, which the one-argument constructor
	 * also uses.
	 */
	public PicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setMinimumWidth(72);
		setMinimumHeight(72);
	}
	public PicImageView(Context context) {
        this(context, null);
    }

    public PicImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pic_imageview, this, true);
        mPic = (ImageView)findViewById(R.id.pic_imageView);
        mProgressBar = (ProgressBar)findViewById(R.id.pic_progressBar);
        mProgressBar.setVisibility(View.GONE);
    }
    
    public void setNullPic() {
    	// Replaces the expected id, so a pending success for the previous URL no longer matches
    	// and is dropped.
    	mLoadCallback.setId("null");
    }
    
    /** Shows nothing, as a new view does, and ignores a result still loading for the URL shown before. */
    public void clearPic() {
    	setNullPic();
    	setImageView(null);
    	mPic.setImageDrawable(null);
    }
    
    public void setImageFitXY() {
    	mPic.setScaleType(ImageView.ScaleType.FIT_XY);
    	mPic.setPadding(5, 5, 5, 5);
    }
    
	public void setPic(String url) {
		setPic(url, false);
	}
	
	 public void setPic(String url, boolean mask) {
		 isMask = mask;
		mProgressBar.setVisibility(View.VISIBLE);
		mPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_loading));
		// The id is derived the same way as in ImageLoader, so the id delivered with the result
		// equals the one set here.
		String fileID = url.substring(url.lastIndexOf("/") + 1);
		mLoadCallback.isEdit = false;
		mLoadCallback.setId(fileID);
		ImageLoader.getPicBitmap(mContext, url, mLoadCallback);
	 }
	 
	public void setImageView(Bitmap bitmap) {
		_bitmap = bitmap;
		// Whether the bitmap is masked is decided by the flag from the most recent setPic.
		if (isMask)
			setImageMaskView(bitmap);
		else {
			mProgressBar.setVisibility(View.GONE);
			// A null bitmap, as sent on failure or by clearPic, brings back the loading drawable.
			if (bitmap == null)
				mPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_loading));
			else {
				try {
					
					mPic.setImageBitmap(bitmap);
				} catch (OutOfMemoryError e) {
					mPic.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	public void setImageMaskView(Bitmap bitmap) {
		mProgressBar.setVisibility(View.GONE);
		if (bitmap == null)
			mPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_loading));
		else {

			Bitmap pimg = null;
			try {
				Bitmap maskimg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mask);
				
				// Both branches pick the larger of the two mask-to-image ratios, so the scaled
				// image covers the mask in both directions. For example, a 100x100 mask and a
				// 400x200 image give ratios 0.25 and 0.5; 0.5 is chosen and the image becomes
				// 200x100.
				if (bitmap.getWidth() >= maskimg.getWidth() && bitmap.getHeight() >= maskimg.getHeight()) {
					float scale = 1;
					
					if ((float)maskimg.getWidth() / (float)bitmap.getWidth() > (float) maskimg.getHeight() / (float) bitmap.getHeight())
						scale = (float)maskimg.getWidth() / (float)bitmap.getWidth();
					else
						scale = (float) maskimg.getHeight() / (float) bitmap.getHeight();
					
					Matrix matrix = new Matrix();
					matrix.postScale(scale,scale);
					pimg = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} else {
					float scale = 1;
					if ((float)maskimg.getWidth() / (float)bitmap.getWidth() > (float) maskimg.getHeight() / (float) bitmap.getHeight())
						scale = (float)maskimg.getWidth() / (float)bitmap.getWidth();
					else
						scale = (float) maskimg.getHeight() / (float) bitmap.getHeight();
					
					Matrix matrix = new Matrix();
					matrix.postScale(scale,scale);
					pimg = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					
				}
				
				// ARGB_4444 keeps the alpha channel that the mask cut needs, at 2 bytes per pixel.
				Bitmap result = Bitmap.createBitmap(maskimg.getWidth(), maskimg.getHeight(), Bitmap.Config.ARGB_4444 );
				Canvas c = new Canvas(result);
				
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// DST_IN keeps the already drawn image only where the mask is opaque, scaling each
				// pixel's alpha by the mask's alpha.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				
				// Centres the scaled image on the mask. In the 200x100 example the offsets are
				// 50-100 = -50 and 0, so 50 columns are cropped on each side.
				c.drawBitmap(pimg, maskimg.getWidth() / 2 - pimg.getWidth() / 2, maskimg.getHeight() / 2 - pimg.getHeight() / 2, null);
				c.drawBitmap(maskimg, 0, 0, paint);
				paint.setXfermode(null);
				
				mPic.setImageBitmap(result);
				// createBitmap may hand back the source itself when no scaling is needed
				if (pimg != bitmap)
					pimg.recycle();
				// The mask is decoded again on every call, so it is recycled after each use.
				maskimg.recycle();
			} catch (OutOfMemoryError e) {
				// After running out of memory, the scaled image is shown without the mask, or the
				// original bitmap if scaling had not finished.
				mPic.setImageBitmap(pimg != null ? pimg : bitmap);
			}
		}
	}
	
	/**
	 * Returns the bitmap last passed to setImageView, which is null after clearPic or a failed
	 * load.
	 */
	public Bitmap getBitmap() {
		return _bitmap;
	}
}
