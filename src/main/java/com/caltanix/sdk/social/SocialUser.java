package com.caltanix.sdk.social;

import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user of a social platform, as the social helpers hand it to the account module and the game
 */
public class SocialUser implements Proguard {

    private String uid;
    private String pic;
    private String name;
    private String gender;
    private String email;
    private String accessToken;

    public SocialUser(String uid, String pic, String name, String gender, String email, String accessToken) {
        this.uid = uid;
        this.pic = pic;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.accessToken = accessToken;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("pic", pic);
            jsonObject.put("name", name);
            jsonObject.put("gender", gender);
            jsonObject.put("email", email);
            jsonObject.put("access_token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
