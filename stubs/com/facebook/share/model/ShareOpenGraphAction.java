// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareOpenGraphAction.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public class ShareOpenGraphAction {
    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;

    private ShareOpenGraphAction(Builder builder) {
        this.actionType = builder.actionType;
        this.objects = new HashMap<>(builder.objects);
    }

    public static class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new HashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
