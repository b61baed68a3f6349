/*
 * Hosts a Type1RecoLinkListView built from the "aid", "moid" and "apid" extras and titled from
 * "title". It uses the same Google Analytics lifecycle as the other list screens and reports the
 * screen as "Module_11".
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1RecoLinkListView;

public class RecoLinkActivity extends Activity  {
	private Type1RecoLinkListView mType1RecoLinkListView;
    private String aid="";
    private String moid="";
    private String apid="";  
    private String title ="";
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);  
          // Missing extras overwrite the "" defaults with null.
          aid = this.getIntent().getStringExtra("aid");
          moid = this.getIntent().getStringExtra("moid");
          apid = this.getIntent().getStringExtra("apid");
          title = this.getIntent().getStringExtra("title");
          mType1RecoLinkListView = new Type1RecoLinkListView(this, aid, moid, apid);
          mType1RecoLinkListView.setTitle(title);
          this.setContentView(mType1RecoLinkListView);
    }
    
    @Override
    protected void onResume() {
        ConnectionService.getInstance().setErrorMsg(this);
    	super.onResume();
    }
    @Override
  	public void onStart() {
  		super.onStart();
  		// The context is given before activityStart. The sample rate of 100 tracks every session,
  		// and a dispatch period of 1 sends hits every second.
  		EasyTracker.getInstance().setContext(this);
  		EasyTracker.getInstance().activityStart(this);
  		Tracker easyTracker = EasyTracker.getTracker();
  		easyTracker.setSampleRate(100.0);
  		GAServiceManager.getInstance().setDispatchPeriod(1);
  		easyTracker.trackView("Module_11");
  		

  	}
    @Override
  	public void onStop() {
  		// Ends the tracking started in onStart before the activity stops.
  		EasyTracker.getInstance().activityStop(this);
  		super.onStop();
  	}

}
