// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareOpenGraphObject.
package com.facebook.share.model;

import android.os.Bundle;

public class ShareOpenGraphObject {
    private final Bundle properties;

    private ShareOpenGraphObject(Builder builder) {
        this.properties = new Bundle(builder.properties);
    }

    public static class Builder {
        private final Bundle properties = new Bundle();

        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
