// Stand-in for the Sina Weibo Android SDK's DialogError (not the real SDK): the app only uses it
// as a parameter type; the stand-in shows no dialog, so it is never raised.
package com.weibo.net;

public class DialogError extends Throwable {
}
