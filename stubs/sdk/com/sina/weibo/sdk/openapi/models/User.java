// Stand-in for the Weibo SDK's User: the two fields the app reads, parsed with org.json.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String screen_name;
    public String profile_image_url;

    // Returns null for null, empty or malformed JSON; a missing field reads as "".
    public static User parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.screen_name = object.optString("screen_name");
            user.profile_image_url = object.optString("profile_image_url");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
