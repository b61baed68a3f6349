// Stand-in for the (customised) Sina Weibo Android SDK's AsyncWeiboRunner (not the real SDK):
// only its listener type, through which the stand-in Weibo answers GetMyself and Logout.
package com.weibo.net;

import java.io.IOException;

public class AsyncWeiboRunner {

    public interface RequestListenerWeibo {
        void onComplete(String response);

        void onIOException(IOException e);

        void onError(WeiboException e);
    }
}
