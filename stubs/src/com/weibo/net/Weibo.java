// Stand-in for the (customised) Sina Weibo Android SDK's Weibo (not the real SDK): a local
// sign-in shared by all screens. authorize signs in (no dialog) and calls the listener's
// onComplete() on the main thread; GetMyself answers, on the calling thread, the signed-in user
// as JSON {"id","name","gender" ("m"/"f"),"profile_image_url"} read from the settings file named
// by the system property "stubs.user" (default stubs/user.properties: keys id, name, gender
// (male/female), profile_image_url); Logout and setAccessToken(null) sign out.
package com.weibo.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

public class Weibo {

    private static final Weibo instance = new Weibo();

    private volatile String accessToken;

    public static Weibo getInstance() {
        return instance;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void authorize(Activity activity, final WeiboDialogListener listener) {
        if (accessToken == null) {
            accessToken = UUID.randomUUID().toString();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }

    public void GetMyself(Activity activity, AsyncWeiboRunner.RequestListenerWeibo listener) {
        if (accessToken == null) {
            listener.onError(new WeiboException("not signed in"));
            return;
        }
        String path = System.getProperty("stubs.user", "stubs/user.properties");
        Properties p = new Properties();
        String response;
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(in);
            JSONObject json = new JSONObject();
            json.put("id", p.getProperty("id"));
            json.put("name", p.getProperty("name"));
            String gender = p.getProperty("gender", "");
            json.put("gender", gender.isEmpty() ? "" : gender.substring(0, 1));
            // {host}: the backend stand-in that maker.host names serves the picture
            json.put("profile_image_url", p.getProperty("profile_image_url", "")
                    .replace("{host}", System.getProperty("maker.host", "http://127.0.0.1")));
            response = json.toString();
        } catch (IOException e) {
            listener.onIOException(e);
            return;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        listener.onComplete(response);
    }

    public void Logout(Activity activity, AsyncWeiboRunner.RequestListenerWeibo listener) {
        accessToken = null;
        listener.onComplete("{}");
    }
}
