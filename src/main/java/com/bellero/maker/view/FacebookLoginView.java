/*
 * Shows the signed-in user's profile picture and name with a logout button, or only a login button
 * when the active session is not open. For an open session, updateView toggles the widgets and
 * requests the current user asynchronously. The callback fills in the picture and name, sets
 * islogin, posts STATUS_LOGIN to any registered Handler, and queues an UpdateFBInfoEvent with the
 * user's id, encoded name, gender and email on ConnectionService. The logout button closes the
 * session, but the widgets switch back, and STATUS_LOGOUT is posted, only when updateView runs
 * again.
 */
package com.bellero.maker.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.R;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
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
 * Wrapper over facebook login and profilepictureview to show facebook login user.
 */

// extend 自行登入&登出
public class FacebookLoginView extends RelativeLayout {
    /**
     * Becomes true only when the profile response arrives, not when the session opens.
     */
    boolean islogin = false;
    TextView facebook_name;
    LoginButton mLoginButton;
    ProfilePictureView mPictureView;
    Button mLogoutButton;
    
    Context mContext;
    Handler mHandler;
    
    /**
     * Message codes sent through sendEmptyMessage to the Handler set by setUpdateListener.
     */
    public static final int STATUS_LOGIN = 0;
    public static final int STATUS_LOGOUT = 1;

    public FacebookLoginView(Context context) {
        // The delegated constructor already sets mContext, so this assignment repeats it.
        this(context, null);

        mContext = context;
    }

    public FacebookLoginView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_facebook, this, true);

        facebook_name = (TextView) findViewById(R.id.facebook_name);

        mLoginButton = (LoginButton) findViewById(R.id.facebook_login);

        mPictureView = (ProfilePictureView) findViewById(R.id.facebook_pic);

        mLogoutButton = (Button) findViewById(R.id.facebook_logout);

        // 設定要求的權限
        List<String> permissions = new ArrayList<String>();
        permissions.add("email");

        // The email read in updateView depends on this permission.
        mLoginButton.setReadPermissions(permissions);

        mLogoutButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                // Closes the session and clears its token. The views are not updated here, so
                // updateView must run afterwards.
                if (!session.isClosed()) {
                    session.closeAndClearTokenInformation();
                }

            }
        });

    }

    //切換 UI
    public void updateView() {
        Session session = Session.getActiveSession();

        if (session != null && session.isOpened()) {
            mLoginButton.setVisibility(View.GONE);

            mPictureView.setVisibility(View.VISIBLE);

            mLogoutButton.setVisibility(View.VISIBLE);

            facebook_name.setVisibility(View.VISIBLE);

            // make request to the /me API
            Request request = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // Ignores responses for a session that was closed or replaced while
                            // the request was in flight.
                            if (session == Session.getActiveSession()) {
                                if (user != null) {

                                    islogin = true;
                                    if (mHandler != null)
                                        mHandler.sendEmptyMessage(STATUS_LOGIN);

                                    // The Graph user id doubles as the profile id that loads the
                                    // picture.
                                    mPictureView.setProfileId(user.getId());

                                    // Shows the raw name, while the server receives the
                                    // URL-encoded form built below.
                                    facebook_name.setText(user.getName());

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
            // Asynchronous; the picture, name and islogin are filled in only when onCompleted
            // runs.
            Request.executeBatchAsync(request);

        } else {

            // Sent on every updateView call without an open session, even if already logged out.
            if (mHandler != null)
                mHandler.sendEmptyMessage(STATUS_LOGOUT);

            islogin = false;
            mLoginButton.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE, so the picture keeps its space in the layout while
            // hidden.
            mPictureView.setVisibility(View.INVISIBLE);

            mLogoutButton.setVisibility(View.GONE);

            facebook_name.setVisibility(View.GONE);

        }
    }

    public boolean isLogin() {
        return islogin;
    }
    
    public void setUpdateListener(Handler handler) {
        mHandler = handler;
    }
}
