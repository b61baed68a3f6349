/*
 * Runs a search screen: the "search" extra and the "aid", "moid" and "apid" extras go straight
 * into a Type1SearchListView, which becomes the whole content view. Each resume hands the activity
 * to the shared ConnectionService.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Bundle;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.view.Type1SearchListView;

public class SearchListActivity extends Activity {
	private Type1SearchListView mSearchListView;
    private String aid="";
    private String moid="";
    private String apid="";  
    private String search="";

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          
          aid = this.getIntent().getStringExtra("aid");
          moid = this.getIntent().getStringExtra("moid");
          apid = this.getIntent().getStringExtra("apid");
          // A missing "search" extra reaches the view as null, not as the "" default.
          search = this.getIntent().getStringExtra("search");
          mSearchListView = new Type1SearchListView(this, aid, moid, apid, search);
          setContentView(mSearchListView);
    }

	 @Override
	 protected void onResume() {
	     ConnectionService.getInstance().setErrorMsg(this);
		 super.onResume();
	 }

}
