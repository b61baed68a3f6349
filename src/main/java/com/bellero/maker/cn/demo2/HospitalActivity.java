/*
 * Shows one hospital screen for the ids and title passed in the starting intent. It chooses
 * between two view classes by region: Utility.isTaiwan selects Type1HospitalView, and any other
 * region gets Type1SinaHospitalView. It registers itself with ConnectionService for error messages
 * on each resume. It reports the screen to Google Analytics between onStart and onStop.
 */
package com.bellero.maker.cn.demo2;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;
import com.bellero.maker.view.Type1HospitalView;
import com.bellero.maker.view.Type1SinaHospitalView;

/**
 * This Activity is show a Hospital view. The intent will get it from last view
 * 
 * 
 */
public class HospitalActivity extends AppMakerFacebookActivity {

	LinearLayout mLayout;

	Type1HospitalView mHospitalView;
	Type1SinaHospitalView mSinaHospitalView;

	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String title = "";

	/** init
	 * @see com.bellero.maker.cn.demo2.AppMakerFacebookActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		// Missing extras come back as null and replace the empty-string defaults, so the views may
		// receive null ids or a null title.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		title = getIntent().getStringExtra("title");

		if(Utility.isTaiwan()){
			mHospitalView = new Type1HospitalView(this, aid, moid, apid, cid);
			mHospitalView.setTitle(title);
			setContentView(mHospitalView);
		}else{
			mSinaHospitalView = new Type1SinaHospitalView(this, aid, moid, apid, cid);
			mSinaHospitalView.setTitle(title);
			setContentView(mSinaHospitalView);
		}
		

		// The chosen view is already set as content when the superclass onCreate runs.
		super.onCreate(savedInstanceState);
	}

	
	/** update the view & facebook status
	 * @see com.bellero.maker.cn.demo2.AppMakerFacebookActivity#updateView()
	 */
	@Override
	protected  void updateView() {
		// Only the Taiwan branch of onCreate creates mHospitalView, so this guard keeps other
		// regions away from that null field; the Sina view is not refreshed here.
		if(Utility.isTaiwan()){
			mHospitalView.updateView();
		}
		
		BelleRoLog.e("FACEBOOK UPDATE VIEW");
		super.updateView();
	}

	/** register this activity for connection error messages
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {

		ConnectionService.getInstance().setErrorMsg(this);

		super.onResume();
	}

	
	/** start the google analytics
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The tracker gets its context before activityStart. A sample rate of 100 keeps every hit,
		// and a dispatch period of 1 sends queued hits about every second.
		EasyTracker.getInstance().setContext(this);

		EasyTracker.getInstance().activityStart(this);

		Tracker easyTracker = EasyTracker.getTracker();
		easyTracker.setSampleRate(100);
		GAServiceManager.getInstance().setDispatchPeriod(1);
		easyTracker.trackView("Module_19");
	}

	/** stop google analytics
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {

		EasyTracker.getInstance().activityStop(this);

		super.onStop();
	}
}
