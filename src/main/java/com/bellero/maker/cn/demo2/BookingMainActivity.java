/*
 * Shows a booking screen whose view depends on region: when Utility.isTaiwan() is true, onCreate
 * builds a Type1BookingView, otherwise a Type1SinaBookingView, each from the aid, moid, apid and
 * cid extras and titled from the Intent. It extends AppMakerFacebookActivity and overrides its
 * updateView hook, hands itself to ConnectionService on resume, and reports Module_16 to Google
 * Analytics between onStart and onStop.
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
import com.bellero.maker.view.Type1BookingView;
import com.bellero.maker.view.Type1SinaBookingView;

public class BookingMainActivity extends AppMakerFacebookActivity {

	Type1BookingView mBookingView;
	Type1SinaBookingView mSinaBookingView;
	LinearLayout mLayout;

	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		title = getIntent().getStringExtra("title");
		// Only one of the two view fields is assigned; the other stays null for the life of the
		// activity.
		if (Utility.isTaiwan()) {
			mBookingView = new Type1BookingView(BookingMainActivity.this, aid, moid, apid,cid);
			mBookingView.setTitle(title);
			setContentView(mBookingView);
		} else {
			mSinaBookingView = new Type1SinaBookingView(BookingMainActivity.this, aid, moid,
					apid,cid);
			mSinaBookingView.setTitle(title);
			setContentView(mSinaBookingView);
		}

		// super.onCreate runs only after the content view is set.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void updateView() {
		// This repeats the isTaiwan check from onCreate so it touches only the view that was
		// built; the Sina view gets no updateView call here.
		if (Utility.isTaiwan()) {
			mBookingView.updateView();
		}

		BelleRoLog.e("FACEBOOK UPDATE VIEW");
		super.updateView();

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
	            EasyTracker.getInstance().activityStart(this);
	            
	            Tracker easyTracker = EasyTracker.getTracker();
	            easyTracker.setSampleRate(100.0);
	 
	            // Set dispatch period.
	            GAServiceManager.getInstance().setDispatchPeriod(1);
	            
	            easyTracker.trackView("Module_16");
	    }
	 
	    @Override
	    public void onStop() {
	        EasyTracker.getInstance().activityStop(this);
	        super.onStop();
	    }
}
