/*
 * Shows a reply view for one message, identified by the "cid" and "ct_id" extras together with
 * "aid", "moid" and "apid". It picks Type1MessageReplyView or Type1SinaMessageReplyView by
 * Utility.isTaiwan() and titles it from "title". Refreshes come through updateView, which this
 * AppMakerFacebookActivity subclass overrides.
 */
package com.bellero.maker.cn.demo2;

import android.os.Bundle;
import android.view.View;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;
import com.bellero.maker.view.Type1MessageReplyView;
import com.bellero.maker.view.Type1SinaMessageReplyView;

public class MessageReplyActivity extends AppMakerFacebookActivity implements View.OnClickListener {
    private Type1MessageReplyView mMsgReplyView;
    private Type1SinaMessageReplyView mSinaMsgReplyView;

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
          // Only the field for the chosen region is assigned; the other stays null.
          if(Utility.isTaiwan()){
          mMsgReplyView= new Type1MessageReplyView(this, aid, moid, apid, cid, ct_id);
          mMsgReplyView.setTitle(title);
          this.setContentView(mMsgReplyView);
          }
          else
          {
        	  mSinaMsgReplyView= new Type1SinaMessageReplyView(this, aid, moid, apid, cid, ct_id);
        	  mSinaMsgReplyView.setTitle(title);
        	  this.setContentView(mSinaMsgReplyView);
          }
          // The parent's onCreate runs only after the reply view has been set as content.
          super.onCreate(savedInstanceState); 
    }
    
    /**
     * Clicks are accepted here but do nothing.
     */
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
    	// Guarded because mMsgReplyView exists only in the Taiwan branch; the log line and parent
    	// refresh run in both regions.
    	if(Utility.isTaiwan()){
          mMsgReplyView.updateView();}
    	BelleRoLog.e("FACEBOOK UPDATE VIEW");
          super.updateView();
    }
}
