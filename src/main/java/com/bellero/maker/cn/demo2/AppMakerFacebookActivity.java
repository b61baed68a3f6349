package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Base of the screens with a Facebook login: keeps the active session, hands login results to it
 * and calls updateView() once the subclass has set up its views and whenever the session changes.
 */
public class AppMakerFacebookActivity extends Activity {

    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens share one active session; only the first screen with none active creates it, and
        // later ones reuse it.
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(this));
        }
        Session.getActiveSession().addCallback(statusCallback);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Subclasses may call super.onCreate before their views exist, so the first update runs
        // after their onCreate has returned.
        updateView();
    }

    @Override
    protected void onDestroy() {
        // Drops this screen's callback so a destroyed screen gets no further updateView() calls
        // from the shared session.
        Session.getActiveSession().removeCallback(statusCallback);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen's result has to be passed to the session, or the pending open request
        // never finishes.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Starts the Facebook login; updateView() runs when the session has changed.
     */
    protected void onClickLogin() {
        Session session = Session.getActiveSession();
        // Only a session that was never opened or closed can be opened in place; otherwise a new
        // active session is opened.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
    }

    /**
     * Refreshes the screen for the current Facebook session; subclasses override it.
     */
    protected void updateView() {
    }

    /**
     * Every state change redraws, including failed logins; the exception is not inspected.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            updateView();
        }
    }
}
