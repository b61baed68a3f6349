/*
 * Shows the list of cids for a numbered article module: onCreate builds a
 * Type1Article3TypeListView from the aid, moid and apid Intent extras, titles it and sets it as
 * content. onResume hands the activity to the ConnectionService singleton, and onStart/onStop wrap
 * the visible period in Google Analytics calls that report the screen as Module_15.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1Article3TypeListView;

/**
 * 可编号的article類型 type4為列出cid
 * 
 */
public class Article3TypeListActivity extends Activity {

	private Type1Article3TypeListView mTypeListView;
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 一定要记得把super打开，不然会contextNotFind
		super.onCreate(savedInstanceState);
		this.aid = getIntent().getStringExtra("aid");
		this.moid = getIntent().getStringExtra("moid");
		this.apid = getIntent().getStringExtra("apid");
		this.title = getIntent().getStringExtra("title");
		this.mTypeListView = new Type1Article3TypeListView(Article3TypeListActivity.this, aid, moid,
				apid);
		this.mTypeListView.setTitle(title);
		this.setContentView(this.mTypeListView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	
	
	 @Override
	 public void onStart() {
	        super.onStart();

	            // Get an Analytics tracker to report app starts and uncaught exceptions etc.
	            EasyTracker.getInstance().setContext(this);
	            // setContext is called just before this, ahead of getTracker too, so the tracker
	            // calls have a context; the matching activityStop is in onStop.
	            EasyTracker.getInstance().activityStart(this);
	            
	            Tracker easyTracker = EasyTracker.getTracker();
	            // A sample rate of 100.0 percent keeps every hit instead of a sampled share.
	            easyTracker.setSampleRate(100.0);
	 
	            // Set dispatch period.
	            GAServiceManager.getInstance().setDispatchPeriod(1);
	            
	            easyTracker.trackView("Module_15");
	    }
	 
	    @Override
	    public void onStop() {
	        // Called before super.onStop so the stop is recorded while the activity is still valid
	        // for the tracker.
	        EasyTracker.getInstance().activityStop(this);
	        super.onStop();
	    }
	

}
