/*
 * Shows the replies to the item given by the "cid" extra, along with "aid", "moid" and "apid". It
 * uses Type1ReplyListView when Utility.isTaiwan() is true and Type1SinaReplyListView otherwise. As
 * an AppMakerFacebookActivity it builds and sets the view before calling the parent's onCreate,
 * and its updateView override refreshes only the Taiwan list.
 */
package com.bellero.maker.cn.demo2;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;
import com.bellero.maker.view.Type1ReplyListView;
import com.bellero.maker.view.Type1SinaReplyListView;

public class ReplyActivity extends AppMakerFacebookActivity {
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	Type1ReplyListView mReplyView;
	Type1SinaReplyListView mSinaReplyView;
	LinearLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		if(Utility.isTaiwan()){
			mReplyView = new Type1ReplyListView(this, aid, moid, apid, cid);
        setContentView(mReplyView);
		}
		else
		{
			mSinaReplyView = new Type1SinaReplyListView(this, aid, moid, apid, cid);
            setContentView(mSinaReplyView);
		}
        super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	@Override
	 protected void updateView() {
		 // mReplyView is null outside Taiwan, hence the guard; the log and the parent refresh run
		 // in either region.
		 if(Utility.isTaiwan())
			 mReplyView.updateView();
		 BelleRoLog.e("FACEBOOK UPDATE VIEW");
	        super.updateView();
	    }

}
