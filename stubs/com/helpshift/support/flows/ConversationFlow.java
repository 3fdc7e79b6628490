// Stand-in for Helpshift's com.helpshift.support.flows.ConversationFlow (Helpshift SDK 7.x): a menu entry that starts a conversation.
package com.helpshift.support.flows;

import java.util.Map;

public class ConversationFlow implements Flow {
    public final String label;
    public final Map<String, Object> config;

    public ConversationFlow(String label, Map<String, Object> config) {
        this.label = label;
        this.config = config;
    }
}
