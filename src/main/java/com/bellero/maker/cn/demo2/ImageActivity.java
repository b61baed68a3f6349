package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1GalleryView;

import java.util.ArrayList;

/**
 * This Activity is show Gallery. The intent will get it from last view.
 * 
 * 
 */
public class ImageActivity extends Activity {

	private Type1GalleryView mGalleryView;
	private ArrayList<String> mList;
	private ArrayList<String> mTitle;
	private TextView title;
	private int index;

	
	/** init
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The starting intent must carry extras: the "image" and "title" string lists, and an
		// optional "index" that defaults to 0.
		Bundle bundle = getIntent().getExtras();
		mList = bundle.getStringArrayList("image");
		mTitle = bundle.getStringArrayList("title");
		index = bundle.getInt("index", 0);
		mGalleryView = new Type1GalleryView(this, mList, mTitle);
		// index is the position in mList to show first.
		mGalleryView.setCurrentImage(index);
		
		setContentView(mGalleryView);
		
		

	}

	/** register this activity for connection error messages
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {

		ConnectionService.getInstance().setErrorMsg(this);

		super.onResume();
	}
	
	

}
