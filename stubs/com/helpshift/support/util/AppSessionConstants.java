// Stand-in for Helpshift's com.helpshift.support.util.AppSessionConstants (Helpshift SDK 7.x): names of Helpshift's screens.
package com.helpshift.support.util;

public class AppSessionConstants {
    public enum Screen {
        NEW_CONVERSATION,
        CONVERSATION,
        CONVERSATION_INFO,
        SCREENSHOT_PREVIEW
    }
}
