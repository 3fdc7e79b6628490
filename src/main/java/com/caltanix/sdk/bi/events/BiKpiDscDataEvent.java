/*
 * Turns a login response JSON object into the core dsc_data event, renaming the social type fb to
 * facebook and adding profile fields only when they are non-empty.
 */
package com.caltanix.sdk.bi.events;

import android.text.TextUtils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;

import org.json.JSONObject;

public class BiKpiDscDataEvent extends BiEvent implements Proguard {

    public BiKpiDscDataEvent(JSONObject loginData) {
        super("dsc_data", EventTag.Core);

        ContextUtils.getCurrentUser();

        try {
            // getString throws when social_type or name is missing; the catch then prints the
            // error, and fields after the failing one stay unset.
            String socialType = loginData.getString("social_type");
            if(socialType.equals("fb")){
                socialType = "facebook";
            }
            this.properties.addProperty("social_type", socialType);

            // optString returns an empty string for a missing pic, so the icon property is simply
            // left out.
            String pic = loginData.optString("pic");
            if (!TextUtils.isEmpty(pic)) {
                this.properties.addProperty("icon", pic);
            }
            String nickName = loginData.getString("name");
            if (!TextUtils.isEmpty(nickName)) {
                this.properties.addProperty("nick_name", nickName);
            }

            // email and gender are checked with has first, so a missing or empty value just leaves
            // the property out.
            String email = loginData.has("email") ?  loginData.getString("email") : null;
            if (!TextUtils.isEmpty(email)) {
                this.properties.addProperty("email", email);
            }
            String gender = loginData.has("gender") ? loginData.getString("gender") : null;
            if (!TextUtils.isEmpty(gender)) {
                this.properties.addProperty("gender", gender);

            }


        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
