/*
 * Holds one row of the SocialUserBean table: user name, picture URL, sid, social type and two fpid
 * strings under a generated key. The row is available as a JSONObject through toJsonObject and as
 * text through toString. Both write the same six keys, and neither includes socialType.
 */
package com.caltanix.sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class SocialUserBean implements Serializable {

    /**
     * No columnName is given here or on the other fields, so OrmLite names each column after its
     * Java field.
     */
    @DatabaseField
    private String currentFpid;

    @DatabaseField
    private String fpid;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    private String picUrl;

    /**
     * The column default is the text "0", but the Java field starts as null; a null sid is left
     * out of the JSON output.
     */
    @DatabaseField(defaultValue = "0")
    private String sid;

    @DatabaseField
    private String socialType;

    @DatabaseField
    private String userName;

    public String getCurrentFpid() {
        return currentFpid;
    }

    public String getFpid() {
        return fpid;
    }

    public int getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSid() {
        return sid;
    }

    public String getSocialType() {
        return socialType;
    }

    public String getUserName() {
        return userName;
    }

    public void setCurrentFpid(String currentFpid) {
        this.currentFpid = currentFpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the filled object, or null if a put throws JSONException, so callers must allow for
     * null. Null fields are absent from the result.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("sid", sid);
            jsonObject.put("picUrl", picUrl);
            jsonObject.put("userName", userName);
            jsonObject.put("currentFpid", currentFpid);
            jsonObject.put("fpid", fpid);
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes the same keys as toJsonObject, but a JSONException here yields a possibly partial
     * string instead of null.
     */
    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("sid", sid);
            jsonObject.put("picUrl", picUrl);
            jsonObject.put("userName", userName);
            jsonObject.put("currentFpid", currentFpid);
            jsonObject.put("fpid", fpid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
