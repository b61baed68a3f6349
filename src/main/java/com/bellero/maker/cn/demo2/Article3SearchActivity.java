/*
 * Shows article search results: onCreate copies six Intent extras, from aid through the search
 * text, into fields and passes them all to a Type1Article3SearchListView that becomes the content
 * view. onResume hands the activity to the ConnectionService singleton before resuming.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1Article3SearchListView;

public class Article3SearchActivity extends Activity {

	/** App IdArticle Id List Type 1的主要listview */
	private Type1Article3SearchListView mSearchListView;
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String clt_id = "";
	private String search = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 一定要记得把super打开，不然会contextNotFind
		super.onCreate(savedInstanceState);
		// The empty-string defaults above are replaced by null whenever an extra is absent,
		// because getStringExtra returns null in that case.
		this.aid = getIntent().getStringExtra("aid");
		this.moid = getIntent().getStringExtra("moid");
		this.apid = getIntent().getStringExtra("apid");
		this.cid = getIntent().getStringExtra("cid");
		this.clt_id = getIntent().getStringExtra("clt_id");
		this.search = getIntent().getStringExtra("search");
		this.mSearchListView = new Type1Article3SearchListView(Article3SearchActivity.this, aid, moid,
				apid,cid,clt_id,search);
		this.setContentView(this.mSearchListView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

}
