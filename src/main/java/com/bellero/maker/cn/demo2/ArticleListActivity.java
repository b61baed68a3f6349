/*
 * Shows a numbered article list: onCreate builds a Type1ArticleListView from the aid, moid and
 * apid Intent extras, sets the title extra on it and makes it the content view. onResume hands the
 * activity to the ConnectionService singleton, and onStart/onStop wrap visibility in Google
 * Analytics activityStart and activityStop, reporting the screen as Module_2.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1ArticleListView;

/**
 * 可编号的article類型
 * 
 */
public class ArticleListActivity extends Activity {

	private Type1ArticleListView mArticleListView;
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
		this.mArticleListView = new Type1ArticleListView(ArticleListActivity.this, aid, moid,
				apid);
		this.mArticleListView.setTitle(title);
		this.setContentView(this.mArticleListView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Get an Analytics tracker to report app starts and uncaught exceptions
		// etc.
		EasyTracker.getInstance().setContext(this);
		// Runs after setContext, which the tracker calls need first; it pairs with activityStop in
		// onStop.
		EasyTracker.getInstance().activityStart(this);

		Tracker easyTracker = EasyTracker.getTracker();
		// 100.0 keeps every hit unsampled.
		easyTracker.setSampleRate(100.0);

		// Set dispatch period.
		GAServiceManager.getInstance().setDispatchPeriod(1);

		easyTracker.trackView("Module_2");
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

}
