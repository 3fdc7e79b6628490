// Stand-in for Helpshift's com.helpshift.support.flows.Flow (Helpshift SDK 7.x): an entry of a custom contact-us menu.
package com.helpshift.support.flows;

public interface Flow {
}
