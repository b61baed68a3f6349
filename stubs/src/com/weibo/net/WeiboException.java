// Stand-in for the Sina Weibo Android SDK's WeiboException (not the real SDK): the error the
// stand-in Weibo reports.
package com.weibo.net;

public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
