// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareOpenGraphContent.
package com.facebook.share.model;

public class ShareOpenGraphContent extends ShareContent {
    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(Builder builder) {
        this.previewPropertyName = builder.previewPropertyName;
        this.action = builder.action;
    }

    public static class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
