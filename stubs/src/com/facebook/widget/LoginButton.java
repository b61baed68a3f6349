// Stand-in for the Facebook Android SDK 3.x LoginButton (not the real SDK): a plain button.
// A tap opens the active stand-in Session (a local sign-in, see com.facebook.Session) when it is
// not open, and closes it when it is; the session's status callbacks report the change.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    Session.openActiveSession(null, true, null);
                }
            }
        });
    }

    /**
     * Kept but unused, so the sign-in asks for no permissions.
     */
    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }
}
