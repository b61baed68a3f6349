/*
 * Shows one map point's detail screen. The title, picture and text come from the launching intent
 * under the keys "title", "path" and "content", which are the keys MapViewActivity sends when its
 * info window is tapped. The window background is replaced asynchronously with the app layout's
 * "inside" picture once that picture loads. The back button finishes with a slide-right
 * transition, and each resume hands the activity to the shared ConnectionService.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.Utility;

public class MapDetailActivity extends Activity implements View.OnClickListener {
	private TextView mTitle;
	private PicImageView mImage;
	private TextView mContent;
	private Button mBack;

	private String title;
	private String imgPath;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_detail);
        // Skipped when no background picture is configured, so the theme's background stays.
        if(( Utility.getAPPLayoutData()).inside != null)
        {
	    	ImageLoader.getPicBitmap(this, ( Utility.getAPPLayoutData()).inside, new LoadCallback() {
				public void result(int action, String id, Object result) {
					// Any result other than LOAD_SUCCESS leaves the current background untouched;
					// on success the callback's result is cast to Bitmap.
					if(action == LOAD_SUCCESS)
					{
						Drawable mDrawable = new BitmapDrawable(MapDetailActivity.this 
				        		.getResources(), (Bitmap) result);
				        getWindow().setBackgroundDrawable(mDrawable); 
					}
				}
	    	});
        }

		mImage = (PicImageView) findViewById(R.id.map_pic);
		mContent = (TextView) findViewById(R.id.map_detail);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);
		title = getIntent().getStringExtra("title");
		imgPath = getIntent().getStringExtra("path");
		content = getIntent().getStringExtra("content");
		
		mImage.setPic(imgPath);
		mTitle.setText(title);
		mContent.setText(content);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			// Called after finish() so the slide-right animation applies to this exit.
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	}
	@Override
	 protected void onResume() {
	     ConnectionService.getInstance().setErrorMsg(this);
		 super.onResume();
	 }

}
