// Stand-in for the Facebook Android SDK 3.x SessionState (not the real SDK): the states a
// stand-in Session goes through.
package com.facebook;

/**
 * The SDK has more states.
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
