/*
 * Hosts a Type1FormView built from the aid, moid and apid intent extras and titled from the title
 * extra. While started, it reports the screen to Google Analytics.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1FormView;

public class FormActivity extends Activity {
	private Type1FormView mFormView;
	
	/**
	 * These defaults are overwritten in onCreate, and getStringExtra gives null for a missing
	 * extra.
	 */
	private String aid="";
	private String moid="";
	private String apid="";
	private String title="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		
		mFormView = new Type1FormView(this, aid, moid, apid);
		mFormView.setTitle(title);
		
		setContentView(mFormView);
	}
	
	@Override
	protected void onResume() {
		// Registers this activity with ConnectionService on each resume.
		ConnectionService.getInstance().setErrorMsg(this);
    	super.onResume();
	}
	
    @Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance().setContext(this);
      EasyTracker.getInstance().activityStart(this);

	  Tracker myTracker  = EasyTracker.getTracker();
	  // A sample rate of 100 keeps every hit, and a dispatch period of 1 sends queued hits about
	  // every second.
	  myTracker.setSampleRate(100.0);  // Send 100% of the data.  
	  GAServiceManager.getInstance().setDispatchPeriod(1);  
	  // Each start records a view named Module_12, and onStop ends this activity's tracking.
	  myTracker.trackView("Module_12");
    }
    
    @Override
    public void onStop() {
      EasyTracker.getInstance().activityStop(this);
      super.onStop();
    }
}
