// Stand-in for the Sina Weibo Android SDK's Utility (not the real SDK): only clearCookies, which
// clears the WebView cookies.
package com.weibo.net;

import android.content.Context;
import android.webkit.CookieManager;

public class Utility {

    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
