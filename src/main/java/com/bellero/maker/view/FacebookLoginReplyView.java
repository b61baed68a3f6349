/*
 * Composite view that shows either a login button or a reply box with its button, depending on
 * whether the active SDK session is open. For an open session, updateView requests the current
 * user. If the response belongs to the still-active session, it sets isLogin, posts STATUS_LOGIN
 * to any registered Handler, and queues an UpdateFBInfoEvent with the user's id, URL-encoded name,
 * gender and email on ConnectionService. With no open session, it posts STATUS_LOGOUT and clears
 * isLogin. logout only closes the session; the widgets change on the next updateView call.
 */
package com.bellero.maker.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.R;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.UpdateFBInfoEvent;
import com.bellero.maker.tool.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * <p/>
 * Wrapper over facebook login and a reply input for the logged-in user.
 */

// extend 自行登入&登出
public class FacebookLoginReplyView extends RelativeLayout {

    LoginButton mLoginButton;
    Button mCommentBtn;
    EditText mComment;
    
    /**
     * Becomes true only when the profile response arrives, not when the session opens, so it can
     * lag behind the session state.
     */
    boolean isLogin;
    
    Context mContext;
    
    /**
     * Message codes sent through sendEmptyMessage to the Handler set by setUpdateListener.
     */
    public static final int STATUS_LOGIN = 0;
    public static final int STATUS_LOGOUT = 1;
    
    Handler mHandler;

    public FacebookLoginReplyView(Context context) {
        // The delegated constructor already sets mContext, so this assignment repeats it.
        this(context, null);

        mContext = context;
    }

    public FacebookLoginReplyView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_facebook_reply, this, true);
        
        mLoginButton = (LoginButton) findViewById(R.id.facebook_login);
        mCommentBtn = (Button) findViewById(R.id.facebook_comment);
        mComment = (EditText) findViewById(R.id.edit_comment);
        
        List<String> permissions = new ArrayList<String>();
        permissions.add("email");

        // The email read in updateView depends on this permission.
        mLoginButton.setReadPermissions(permissions);
        
    }
    
    public boolean isLogin() {
        return isLogin;
    }
    
    /**
     * Optional; without a handler, login changes are recorded only in isLogin.
     */
    public void setUpdateListener(Handler handler) {
        mHandler = handler;
    }
    
    public void logout() {
        Session session = Session.getActiveSession();
        // Closes the session and also clears its stored token; an already-closed session is left
        // untouched.
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }

    //切換 UI
    public void updateView() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            mLoginButton.setVisibility(View.GONE);
            
            mCommentBtn.setVisibility(View.VISIBLE);
            
            mComment.setVisibility(View.VISIBLE);
            
            // make request to the /me API
            Request request = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // Ignores responses for a session that was closed or replaced while
                            // the request was in flight.
                            if (session == Session.getActiveSession()) {
                                if (user != null) {
                                    
                                    isLogin = true;
                                    
                                    // Posted before the profile fields are read, so the listener
                                    // is notified even if parsing them fails.
                                    if (mHandler != null)
                                        mHandler.sendEmptyMessage(STATUS_LOGIN);
                                    
                                    try {
                                        
                                        String email = user.getInnerJSONObject().has("email") ? user.getInnerJSONObject().getString("email") : null;
                                        
                                        String gender = null;
                                        
                                        // optString returns an empty string for a missing gender,
                                        // so any other value leaves gender null.
                                        if (user.getInnerJSONObject().optString("gender").equals("female"))
                                            gender = "female";
                                        else if (user.getInnerJSONObject().optString("gender").equals("male"))
                                            gender = "male";
                                        
                                        
                                        try {
                                            // UTF-8 URL encoding, so a space becomes "+".
                                            String name = URLEncoder.encode(user.getName(), "utf-8");
                                            
                                            UpdateFBInfoEvent ufbe = new UpdateFBInfoEvent(mContext, Utility.getAID(), Utility.getWMID(), user.getId(), name, gender, email, null);
                                            ConnectionService.getInstance().addAction(ufbe);
                                            
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
            // Asynchronous; isLogin and STATUS_LOGIN change only when onCompleted runs.
            Request.executeBatchAsync(request);

        } else {
            
            // Sent on every updateView call without an open session, even if already logged out.
            if (mHandler != null)
                mHandler.sendEmptyMessage(STATUS_LOGOUT);
            
            isLogin = false;
            mLoginButton.setVisibility(View.VISIBLE);
            
            mCommentBtn.setVisibility(View.GONE);
            
            mComment.setVisibility(View.GONE);
        }
    }
}
