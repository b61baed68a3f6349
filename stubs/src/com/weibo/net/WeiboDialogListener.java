// Stand-in for the (customised) Sina Weibo Android SDK's WeiboDialogListener (not the real SDK):
// the stand-in Weibo.authorize calls the no-argument onComplete() when signed in.
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

    void onComplete(Bundle values);

    void onComplete();

    void onWeiboException(WeiboException e);

    void onError(DialogError e);

    void onCancel();
}
