// Stand-in for the Facebook Android SDK 3.x Session (not the real SDK): a local sign-in.
// Opening a session signs in the one user described by the settings file named by the system
// property "stubs.user" (default stubs/user.properties): keys id, name, email, gender.
// State changes are reported to the status callbacks on the main thread. Unlike the real SDK,
// a closed session can be opened again, so callbacks added to the active session stay with it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        // The stand-in shows no login screen, so the activity is not used.
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private JSONObject user;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI is ignored. The SDK, given false, opens only from a cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        if (activeSession == null) {
            activeSession = new Session(activity);
        }
        activeSession.open(callback);
        return activeSession;
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest.callback);
    }

    /**
     * Always false here. The SDK handles its own login result and returns true for it.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
            Intent data) {
        return false;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public void closeAndClearTokenInformation() {
        user = null;
        setState(SessionState.CLOSED);
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    // The signed-in user's profile, or null when the session is not open.
    JSONObject getUser() {
        return user;
    }

    private void open(StatusCallback callback) {
        addCallback(callback);
        user = loadUser();
        setState(SessionState.OPENED);
    }

    private void setState(final SessionState newState) {
        state = newState;
        final List<StatusCallback> copy;
        synchronized (callbacks) {
            copy = new ArrayList<StatusCallback>(callbacks);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : copy) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }

    private static JSONObject loadUser() {
        String path = System.getProperty("stubs.user", "stubs/user.properties");
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(in);
            JSONObject json = new JSONObject();
            json.put("id", p.getProperty("id"));
            json.put("name", p.getProperty("name"));
            json.put("email", p.getProperty("email"));
            json.put("gender", p.getProperty("gender"));
            return json;
        } catch (IOException | org.json.JSONException e) {
            throw new RuntimeException("cannot read " + path, e);
        }
    }
}
