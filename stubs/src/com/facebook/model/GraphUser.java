// Stand-in for the Facebook Android SDK 3.x GraphUser (not the real SDK): the signed-in user's
// profile as the stand-in Session read it (id, name, email, gender).
package com.facebook.model;

import org.json.JSONObject;

/**
 * An interface in the SDK, a class here.
 */
public class GraphUser {

    private final JSONObject json;

    public GraphUser(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getName() {
        return json.optString("name", null);
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
