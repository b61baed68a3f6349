/*
 * Hosts a Type1MapListView built from the "aid", "moid" and "apid" intent extras and titled from
 * "title". It reports the screen to Google Analytics as "Module_7" between onStart and onStop.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1MapListView;

public class MapListActivity extends Activity  {
	private Type1MapListView mMapListView;
    private String aid="";
    private String moid="";
    private String apid="";  
    private String title ="";
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);  
          // Extras absent from the intent replace the "" defaults with null before they are passed
          // to the view.
          aid = this.getIntent().getStringExtra("aid");
          moid = this.getIntent().getStringExtra("moid");
          apid = this.getIntent().getStringExtra("apid");
          title = this.getIntent().getStringExtra("title");
          mMapListView = new Type1MapListView(this, aid, moid, apid);
          mMapListView.setTitle(title);
          this.setContentView(mMapListView);
    }
    
    @Override
    protected void onResume() {
        ConnectionService.getInstance().setErrorMsg(this);
    	super.onResume();
    }
    
    @Override
  	public void onStart() {
  		super.onStart();
  		// The tracker gets its context before activityStart. A sample rate of 100 tracks every
  		// session, and a dispatch period of 1 sends queued hits every second.
  		EasyTracker.getInstance().setContext(this);
  		EasyTracker.getInstance().activityStart(this);
  		Tracker easyTracker = EasyTracker.getTracker();
  		easyTracker.setSampleRate(100.0);
  		GAServiceManager.getInstance().setDispatchPeriod(1);
  		easyTracker.trackView("Module_7");
  		

  	}
    @Override
  	public void onStop() {
  		// Pairs with the activityStart call in onStart.
  		EasyTracker.getInstance().activityStop(this);
  		super.onStop();
  	}
}
