/*
 * Shows an album screen: onCreate reads the aid, moid, apid and title extras from the launching
 * Intent, builds a Type1AlbumView from the three ids, sets its title and makes it the whole
 * content view. onResume hands the activity to the ConnectionService singleton, and onStart/onStop
 * wrap the visible period in Google Analytics activityStart and activityStop calls, reporting the
 * screen as Module_4.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1AlbumView;

public class AlbumActivity extends Activity {

	/** App IdAlbum IdList Type 1的主要listview */
	private Type1AlbumView mAlbumView;
	private String aid, moid, apid, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 一定要记得把super打开，不然会contextNotFind
		super.onCreate(savedInstanceState);
		// getStringExtra returns null for a missing extra, so any of these four fields can reach
		// the view as null.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		mAlbumView = new Type1AlbumView(AlbumActivity.this, aid, moid, apid);
		mAlbumView.setTitle(title);
		setContentView(mAlbumView);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, before super.onResume, so the activity most recently brought
		// forward is the last one ConnectionService was given.
		ConnectionService.getInstance().setErrorMsg(this);

		super.onResume();
	}
	
	@Override
	public void onStart() {
        super.onStart();

            // Get an Analytics tracker to report app starts and uncaught exceptions etc.
            EasyTracker.getInstance().setContext(this);
            EasyTracker.getInstance().activityStart(this);
            
            Tracker easyTracker = EasyTracker.getTracker();
            easyTracker.setSampleRate(100.0);
 
            // Set dispatch period.
            GAServiceManager.getInstance().setDispatchPeriod(1);
            
            easyTracker.trackView("Module_4");
    }
 
    @Override
    public void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }
    					
}
