// Stand-in for the Facebook Android SDK 3.x Response (not the real SDK): the app only passes it
// around as a parameter type.
package com.facebook;

public class Response {
}
