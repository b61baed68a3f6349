/*
 * Shows the topic list for one article category: onCreate reads aid, moid, apid, cid, clt_id and
 * title from the Intent, builds a Type1Article3TopicListView from the first five, sets the title
 * on it and makes it the content view. onResume hands the activity to the ConnectionService
 * singleton each time it comes forward.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1Article3TopicListView;

/**
 * 可编号的article類型,這個是配合topic的類型,也就是會還要有再大類分別而己的article類型
 * 
 */
public class Article3TopicListActivity extends Activity {

	private Type1Article3TopicListView mTopicListView;
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String clt_id = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 一定要记得把super打开，不然会contextNotFind
		super.onCreate(savedInstanceState);
		this.aid = getIntent().getStringExtra("aid");
		this.moid = getIntent().getStringExtra("moid");
		this.apid = getIntent().getStringExtra("apid");
		this.cid = getIntent().getStringExtra("cid");
		this.clt_id = getIntent().getStringExtra("clt_id");
		// title is null when the extra is absent and is passed to setTitle as is.
		this.title = getIntent().getStringExtra("title");
		this.mTopicListView = new Type1Article3TopicListView(Article3TopicListActivity.this, aid, moid,
				apid,cid,clt_id);
		this.mTopicListView.setTitle(title);
		this.setContentView(this.mTopicListView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

}
