/*
 * Shows a message list for the module given by the "aid", "moid" and "apid" extras. It chooses
 * between Type1MessageListView and Type1SinaMessageListView by Utility.isTaiwan(), so only one of
 * the two fields is ever set. As an AppMakerFacebookActivity it overrides updateView to refresh
 * the list. It reports the screen to Google Analytics as "Module_8".
 */
package com.bellero.maker.cn.demo2;

import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;
import com.bellero.maker.view.Type1MessageListView;
import com.bellero.maker.view.Type1SinaMessageListView;

public class MessageListActivity extends AppMakerFacebookActivity implements View.OnClickListener {
    private Type1MessageListView mMsgListView;
    private Type1SinaMessageListView mSinaMsgListView;

	private String aid;
	private String moid;
	private String apid;
	private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          aid = this.getIntent().getStringExtra("aid");
          moid = this.getIntent().getStringExtra("moid");
          apid = this.getIntent().getStringExtra("apid");
          title = this.getIntent().getStringExtra("title");

          // The branch taken here must match the one in updateView, since the other view field
          // stays null.
          if(Utility.isTaiwan())
          {
          mMsgListView = new Type1MessageListView(this, aid, moid, apid);
          mMsgListView.setTitle(title);
          this.setContentView(mMsgListView);
          }
          else
          {
        	  mSinaMsgListView = new Type1SinaMessageListView(this, aid, moid, apid);
        	  mSinaMsgListView.setTitle(title);
              this.setContentView(mSinaMsgListView);
          }
          // Runs after setContentView, so the parent's onCreate starts with the chosen list view
          // already in place.
          super.onCreate(savedInstanceState);
    }
    @Override
    public void onClick(View v) {
    }
    @Override
    protected void onResume() {
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }

    @Override
    protected void updateView() {
    	// Only the Taiwan list is refreshed and logged; in the other region updateView only calls
    	// the parent.
    	if(Utility.isTaiwan())
    	{
    		mMsgListView.updateView();
    		BelleRoLog.e("FACEBOOK UPDATE VIEW");
    	}
    	
          super.updateView();
    }
    @Override
  	public void onStart() {
  		super.onStart();
  		EasyTracker.getInstance().setContext(this);
  		EasyTracker.getInstance().activityStart(this);
  		Tracker easyTracker = EasyTracker.getTracker();
  		// Same tracker setup as the other tracked screens: every session is sampled and hits are
  		// dispatched every second.
  		easyTracker.setSampleRate(100.0);
  		GAServiceManager.getInstance().setDispatchPeriod(1);
  		easyTracker.trackView("Module_8");
  		

  	}
    @Override
  	public void onStop() {
  		EasyTracker.getInstance().activityStop(this);
  		super.onStop();
  	}
}
