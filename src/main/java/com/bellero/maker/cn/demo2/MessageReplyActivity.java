package com.bellero.maker.cn.demo2;

import android.os.Bundle;
import android.view.View;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;
import com.bellero.maker.view.Type1MessageReplyView;
import com.bellero.maker.view.Type1SinaMessageReplyView;

/**
 * Region decides which reply view is built; the other field stays null.
 */
public class MessageReplyActivity extends AppMakerFacebookActivity implements View.OnClickListener {
    private Type1MessageReplyView mMsgListView;
    private Type1SinaMessageReplyView mSinaMsgListView;

	private String aid;
	private String moid;
	private String apid;
	private String cid ;
	private String ct_id;
	private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
          aid = this.getIntent().getStringExtra("aid");
          moid = this.getIntent().getStringExtra("moid");
          apid = this.getIntent().getStringExtra("apid");
          cid = this.getIntent().getStringExtra("cid");
          ct_id = this.getIntent().getStringExtra("ct_id");
          title = this.getIntent().getStringExtra("title");
          // Content is set before super.onCreate so the parent already has the region's view.
          if(Utility.isTaiwan()){
          mMsgListView= new Type1MessageReplyView(this, aid, moid, apid, cid, ct_id);
          mMsgListView.setTitle(title);
          this.setContentView(mMsgListView);
          }
          else
          {
        	  mSinaMsgListView= new Type1SinaMessageReplyView(this, aid, moid, apid, cid, ct_id);
        	  mSinaMsgListView.setTitle(title);
        	  this.setContentView(mSinaMsgListView);
          }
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
    	// Guarded because mMsgListView exists only in the Taiwan branch; the log line and parent
    	// refresh run in both regions.
    	if(Utility.isTaiwan()){
          mMsgListView.updateView();}
    	BelleRoLog.e("FACEBOOK UPDATE VIEW");
          super.updateView();
    }
}
