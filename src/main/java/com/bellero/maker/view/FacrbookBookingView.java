/*
 * Shows a Facebook binding panel that switches between a login button and a profile block,
 * depending on whether the active Facebook session is open. The constructor inflates the layout,
 * asks only for the email read permission, and wires a logout button that closes the session and
 * shows the mask. setBackMask must run before updateView or a logout click, because both use
 * backView and backLayout, which only it assigns. When logged in, updateView hides the mask,
 * places backLayout under the title and fetches the user's profile asynchronously, then queues an
 * UpdateFBInfoEvent on ConnectionService. When logged out, it shows the login button and pushes
 * backLayout down by a margin derived from the screen.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
 * 臉書綁定功能所呈現的View
 */
public class FacrbookBookingView extends RelativeLayout {
	Context mContext;
	TextView facebook_name;
	LoginButton mLoginButton;
	ProfilePictureView mPictureView;
	Button mLogoutButton;
	RelativeLayout mInfoView;
	/**
	 * Mask child found by setBackMask; null until that call, and used by the logout listener and
	 * by both branches of updateView.
	 */
	View backView;
	/**
	 * Outer view passed to setBackMask; updateView replaces its layout params in each branch.
	 */
	View backLayout;

	public FacrbookBookingView(Context context) {
		this(context, null);
		mContext = context;
	}

	public FacrbookBookingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_fcebook_booking, this, true);
		facebook_name = (TextView) findViewById(R.id.facebook_name);
		mLoginButton = (LoginButton) findViewById(R.id.facebook_login);
		mPictureView = (ProfilePictureView) findViewById(R.id.facebook_pic);
		mLogoutButton = (Button) findViewById(R.id.facebook_logout);
		mInfoView = (RelativeLayout) findViewById(R.id.facebook_info_layout);

		// The callback in updateView reads an email only when the returned profile JSON contains
		// one, so it depends on this permission being granted.
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		mLoginButton.setReadPermissions(permissions);

		mLogoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Session session = Session.getActiveSession();
				if (!session.isClosed()) {
					// Clearing the token makes the next updateView take the logged-out branch; the
					// mask is shown here directly because this listener does not call updateView.
					session.closeAndClearTokenInformation();
					backView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The given view must contain a child with id unlogin_mask, because that child becomes
	 * backView.
	 */
	public void setBackMask(View view) {
		backLayout = view;
		backView = view.findViewById(R.id.unlogin_mask);
	}

	// facebook init
	public void updateView(final View view) {
		// The view argument is shown only while a session is open and hidden otherwise.
		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			mLoginButton.setVisibility(View.GONE);
			mInfoView.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			backView.setVisibility(View.GONE);
			// The BELOW rule takes effect only if backLayout sits in a RelativeLayout that also
			// holds a view with id title_layout.
			android.widget.RelativeLayout.LayoutParams temp = new android.widget.RelativeLayout.LayoutParams(
					android.widget.ListView.LayoutParams.MATCH_PARENT, android.widget.ListView.LayoutParams.WRAP_CONTENT);
			temp.addRule(RelativeLayout.BELOW, R.id.title_layout);
			backLayout.setLayoutParams(temp);
			// Request the user's data and update values in
			// the UI.
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				public void onCompleted(GraphUser user, Response response) {
					// The callback runs after the request returns, so a reply for a session that
					// is no longer the active one is dropped, and a null user is ignored.
					if (session == Session.getActiveSession() && user != null) {
						mPictureView.setProfileId(user.getId());
						facebook_name.setText(user.getName());
						try {
							// Without the e-mail permission or a gender, the binding is sent without them.
							String email = user.getInnerJSONObject().has("email") ? user.getInnerJSONObject().getString("email") : null;
							String gender = null;
							// optString yields an empty string when gender is absent, so any value
							// other than exactly "female" or "male" leaves gender null.
							if (user.getInnerJSONObject().optString("gender").equals("female")) {
								gender = "female";
							} else if (user.getInnerJSONObject().optString("gender").equals("male")) {
								gender = "male";
							}
							// set user info
							String name;
							UpdateFBInfoEvent updateFBAction = null;
							try {
								// The name is URL-encoded as UTF-8 before it goes into the event,
								// so a space becomes "+".
								name = URLEncoder.encode(user.getName(), "utf-8");
								updateFBAction = new UpdateFBInfoEvent(mContext, Utility.getAID(), Utility.getWMID(),
										user.getId(), name, gender, email, null);

								// The event is queued on the shared ConnectionService instance
								// rather than sent from this callback.
								ConnectionService.getInstance().addAction(updateFBAction);
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// The request starts in the background and this method returns at once; the UI is
			// filled in only by the callback above.
			Request.executeBatchAsync(request);
		} else {
			mLoginButton.setVisibility(View.VISIBLE);
			mInfoView.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			backView.setVisibility(View.VISIBLE);

			// The cast to Activity means this branch needs mContext to be an Activity.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			float scale = mContext.getResources().getDisplayMetrics().density;
			// Converts 53 dp to pixels with rounding: at density 2.0, 53*2+0.5 = 106.5, which
			// truncates to 106.
			int _y = (int) (53 * scale + 0.5f);
			android.widget.RelativeLayout.LayoutParams temp1 = new android.widget.RelativeLayout.LayoutParams(
					android.widget.ListView.LayoutParams.MATCH_PARENT, android.widget.ListView.LayoutParams.MATCH_PARENT);
			// The width is divided by 32 before it is multiplied by 15: a 1080-pixel-wide screen
			// gives 33*15 = 495, so with 106 from above the top margin is 601.
			temp1.topMargin = _y + (dm.widthPixels / 32 * 15);
			backLayout.setLayoutParams(temp1);
			android.widget.RelativeLayout.LayoutParams temp2 = new android.widget.RelativeLayout.LayoutParams(
					android.widget.ListView.LayoutParams.MATCH_PARENT, android.widget.ListView.LayoutParams.WRAP_CONTENT);
			temp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Centres this panel in its parent, and only in the logged-out state.
			setLayoutParams(temp2);
		}
	}

}
