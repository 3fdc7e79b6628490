/*
 * Core new_user event with no properties beyond those BiEvent sets.
 */
package com.caltanix.sdk.bi.events;

import com.caltanix.sdk.proguardkeep.Proguard;

public class BiKpiNewUserEvent extends BiEvent implements Proguard{

    public BiKpiNewUserEvent() {
        super("new_user", EventTag.Core);
    }
}
