// Stand-in for Helpshift's com.helpshift.support.Metadata (Helpshift SDK 7.x): custom metadata and tags of a conversation.
package com.helpshift.support;

import java.util.HashMap;
import java.util.Map;

public class Metadata {
    private final Map<String, Object> map;
    private final String[] tags;

    public Metadata(Map<String, Object> map, String[] tags) {
        this.map = new HashMap<>(map);
        this.tags = tags;
    }

    Map<String, Object> toMap() {
        Map<String, Object> out = new HashMap<>(map);
        out.put("hs-tags", tags);
        return out;
    }
}
