// Stand-in for the Facebook Android SDK 3.x Request (not the real SDK): only the "/me" request.
// It answers the user of the given session (from the stand-in Session's settings file) on the
// main thread; a session that is not open answers a null user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Returns nothing here, unlike the SDK, which returns the RequestAsyncTask it starts.
     */
    public static void executeBatchAsync(Request... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            JSONObject json = request.session == null ? null : request.session.getUser();
            final GraphUser user = json == null ? null : new GraphUser(json);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.callback.onCompleted(user, new Response());
                }
            });
        }
    }
}
