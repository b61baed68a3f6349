/*
 * Shows a single bitmap, passed as the parcelable extra "bitmap", in a zoomable ImageViewTouch,
 * and registers with ConnectionService for error messages on each resume.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.bellero.maker.connection.ConnectionService;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;

public class ImageViewTestActivity extends Activity {

	ImageViewTouch mImage;
	Bitmap bitmap;
	Button mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bitmap must be read before setContentView, because setContentView calls
		// onContentChanged, which uses it; requestWindowFeature must also come before
		// setContentView.
		bitmap = getIntent().getExtras().getParcelable("bitmap");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_main);
	}

	@Override
	protected void onResume() {

		ConnectionService.getInstance().setErrorMsg(this);

		super.onResume();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mImage = (ImageViewTouch) findViewById(R.id.image);

		if (bitmap != null) {

			mImage.setDisplayType(DisplayType.FIT_TO_SCREEN);
			// No matrix is given, and zoom is limited to between 1x and 5x of the fitted size.
			mImage.setImageBitmap(bitmap, null, 1f, 5f);
		} else {
			Toast.makeText(ImageViewTestActivity.this,
					"Failed to load the image", Toast.LENGTH_LONG).show();
		}

	}

	public void selectRandomImage() {

	}

}
