/*
 * Shows the reply list for one article topic: onCreate builds a Type1Article3CommentListView from
 * five Intent extras and sets it as content. The class extends AppMakerFacebookActivity, and its
 * updateView override refreshes that list before the base class runs its own updateView.
 */
package com.bellero.maker.cn.demo2;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.tool.BelleRoLog;
import com.bellero.maker.view.Type1Article3CommentListView;

/**
 * 回覆內容
 * 
 */
public class Article3TopicCommentActivity extends AppMakerFacebookActivity  {
	
	LinearLayout mLayout;

	Type1Article3CommentListView mReplyView ;


	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String cl_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cl_id = getIntent().getStringExtra("cl_id");
        // The view is built and set as content before super.onCreate runs, so it already exists
        // when the base class's onCreate starts.
        mReplyView = new Type1Article3CommentListView(this,aid,moid,apid,cid,cl_id);
        setContentView(mReplyView);
		
		// 一定要记得把super打开，不然会contextNotFind
		super.onCreate(savedInstanceState);
	}
	

	
	@Override
	protected void updateView() {
		// mReplyView is assigned in onCreate, so this relies on onCreate having run first.
		mReplyView.updateView();
		BelleRoLog.e("FACEBOOK UPDATE VIEW");
		super.updateView();
		
	}
	

	
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	
	}
