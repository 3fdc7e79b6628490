/*
 * Holds thirteen device description strings and converts them to and from JSON and maps. The
 * width/height constructor sets only the screen size, while the JSON constructor reads every field
 * by key. toJson and toMap write the fields back under those same keys, so JSON produced by toJson
 * can be read back by the JSON constructor.
 */
package com.caltanix.sdk.utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    public String mModel;
    public  String mWidth;
    public String mHeight;
    public String sysversion;
    public String gravendor;
    public String graname;
    public String graversion;
    public String sysmemory;
    public String gramemory;
    public String mrt;
    public String processor;
    public String processorfrequency;
    public String processorcount;


    /**
     * Only the screen size is known here, so every other field starts null.
     */
    public DeviceInfo(String width, String height) {

        mModel = null;
        mWidth = width;
        mHeight = height;
        sysversion = null;
        gravendor = null;
        graname = null;
        graversion = null;
        sysmemory = null;
        gramemory = null;
        mrt = null;
        processor = null;
        processorfrequency = null;
        processorcount = null;
    }

    /**
     * Fields are read in declaration order, and getString throws on the first missing key. Fields
     * read before that key keep their values, the rest stay null, and the error is only printed.
     */
    public DeviceInfo(JSONObject settings) {
        try{
            mModel = settings.getString("model");
            mWidth = settings.getString("width");
            mHeight = settings.getString("height");
            sysversion=settings.getString("sysversion");
            gravendor=settings.getString("gravendor");
            graname=settings.getString("graname");
            graversion=settings.getString("graversion");
            sysmemory=settings.getString("sysmemory");
            gramemory=settings.getString("gramemory");
            mrt=settings.getString("mrt");
            processor=settings.getString("processor");
            processorfrequency=settings.getString("processorfrequency");
            processorcount=settings.getString("processorcount");
        } catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so null fields are left out. An instance
     * built from width and height alone yields just those two keys.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", mModel)
                    .put("width", mWidth)
                    .put("height", mHeight)
                    .put("sysversion",sysversion)
                    .put("gravendor",gravendor)
                    .put("graname",graname)
                    .put("graversion",graversion)
                    .put("sysmemory",sysmemory)
                    .put("gramemory",gramemory)
                    .put("mrt",mrt)
                    .put("processor",processor)
                    .put("processorfrequency",processorfrequency)
                    .put("processorcount",processorcount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Unlike toJson, every one of the thirteen keys is present here, and unset fields map to null.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("model", mModel);
        map.put("width", mWidth);
        map.put("height", mHeight);
        map.put("sysversion",sysversion);
        map.put("gravendor",gravendor);
        map.put("graname",graname);
        map.put("graversion",graversion);
        map.put("sysmemory",sysmemory);
        map.put("gramemory",gramemory);
        map.put("mrt",mrt);
        map.put("processor",processor);
        map.put("processorfrequency",processorfrequency);
        map.put("processorcount",processorcount);
        return map;
    }
}
