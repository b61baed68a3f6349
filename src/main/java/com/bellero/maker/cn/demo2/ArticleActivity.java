/*
 * Shows an article screen whose form depends on which Intent extras are present: onCreate reads
 * seven extras, picks one of three Type1ArticleView constructors, then titles the view and sets it
 * as content. onResume hands the activity to the ConnectionService singleton, and onStart/onStop
 * wrap the visible period in Google Analytics calls reporting Module_1.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1ArticleView;

/**
 * 共用 Article類型的主要Activity,記得帶Intent參數
 * 
 */
public class ArticleActivity extends Activity {

	private Type1ArticleView mArticleView;
	private String aid, moid, apid,cid,clt_id, title,cl_id;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		// 一定要记得把super打开，不然会contextNotFind
		super.onCreate(savedInstanceState);
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		clt_id = getIntent().getStringExtra("clt_id");
		cl_id = getIntent().getStringExtra("cl_id");
		title = getIntent().getStringExtra("title");
		// With no cid, only aid, moid and apid are used and clt_id and cl_id are ignored; with cid
		// but no clt_id the four-id form is used; with both, cl_id is passed too even if null. For
		// example, cid "7" with clt_id absent gives new Type1ArticleView(this, aid, moid, apid,
		// "7").
		if(cid != null){
			if(clt_id == null){
				mArticleView = new Type1ArticleView(ArticleActivity.this, aid, moid, apid,cid);
			}
			else {
				mArticleView = new Type1ArticleView(ArticleActivity.this, aid, moid, apid,cid,clt_id,cl_id);
			}
		}else {
			mArticleView = new Type1ArticleView(ArticleActivity.this, aid, moid, apid);
		}
		mArticleView.setTitle(title);
			
		setContentView(mArticleView);
	}


	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	   @Override
	    protected void onStart() {
	        super.onStart();

	            // Get an Analytics tracker to report app starts and uncaught exceptions etc.
	            EasyTracker.getInstance().setContext(this);
	            EasyTracker.getInstance().activityStart(this);
	            
	            Tracker easyTracker = EasyTracker.getTracker();
	            easyTracker.setSampleRate(100.0);
	 
	            // Set dispatch period.
	            GAServiceManager.getInstance().setDispatchPeriod(1);
	            
	            easyTracker.trackView("Module_1");
	    }
	 
	    @Override
	    protected void onStop() {
	        EasyTracker.getInstance().activityStop(this);
	        super.onStop();
	    }
}
