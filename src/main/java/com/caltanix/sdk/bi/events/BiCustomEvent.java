/*
 * Builds a BI event whose properties are copied key by key from a caller-supplied Gson object,
 * tagged Custom unless the caller gives a tag.
 */
package com.caltanix.sdk.bi.events;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.google.gson.JsonObject;

public class BiCustomEvent extends BiEvent implements Proguard{

    public BiCustomEvent(String eventName, EventTag eventTag, JsonObject jsonObject) {
        super(eventName, eventTag);

        // Each key is added in its own try, so a failure on one key is printed and skipped while
        // the remaining keys are still copied.
        for(String key: jsonObject.keySet()){
            try{
                this.properties.add(key, jsonObject.get(key));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public BiCustomEvent(String eventName, JsonObject jsonObject) {
        super(eventName, EventTag.Custom);

        for(String key: jsonObject.keySet()){
            try{
                this.properties.add(key, jsonObject.get(key));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
