// Stand-in for Helpshift's com.helpshift.support.ApiConfig (Helpshift SDK 7.x): the options of a conversation or FAQs.
package com.helpshift.support;

import com.helpshift.support.flows.Flow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiConfig {
    private final Map<String, Object> values;

    private ApiConfig(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> toMap() {
        return new HashMap<>(values);
    }

    public static class Builder {
        private final Map<String, Object> extras = new HashMap<>();
        private final Map<String, Object> values = new HashMap<>();

        public Builder setRequireEmail(boolean requireEmail) {
            values.put("requireEmail", requireEmail);
            return this;
        }

        public Builder setShowSearchOnNewConversation(boolean show) {
            values.put("showSearchOnNewConversation", show);
            return this;
        }

        public Builder setShowConversationResolutionQuestion(boolean show) {
            values.put("showConversationResolutionQuestion", show);
            return this;
        }

        public Builder setCustomMetadata(Metadata metadata) {
            values.put("hs-custom-metadata", metadata.toMap());
            return this;
        }

        public Builder setEnableContactUs(Integer enableContactUs) {
            values.put("enableContactUs", enableContactUs);
            return this;
        }

        public Builder setExtras(Map<String, Object> extras) {
            this.extras.clear();
            this.extras.putAll(extras);
            return this;
        }

        public Builder setCustomContactUsFlows(List<Flow> flows) {
            values.put("customContactUsFlows", flows);
            return this;
        }

        public ApiConfig build() {
            Map<String, Object> map = new HashMap<>(extras);
            map.putAll(values);
            return new ApiConfig(map);
        }
    }
}
