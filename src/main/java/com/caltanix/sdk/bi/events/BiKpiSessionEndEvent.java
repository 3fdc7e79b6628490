/*
 * Core session_end event: constructing it notifies CGSdk that the session ended, then records
 * ContextUtils' session length as a string.
 */
package com.caltanix.sdk.bi.events;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;

public class BiKpiSessionEndEvent extends BiEvent implements Proguard {

    public BiKpiSessionEndEvent() {
        super("session_end", EventTag.Core );
        CGSdk.onSessionEnd();

        try {
            this.properties.addProperty("session_length", ""+ContextUtils.getSessionLength());

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
