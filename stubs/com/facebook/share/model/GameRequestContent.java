// Stand-in for the Facebook Android SDK's com.facebook.share.model.GameRequestContent.
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {
    private final String message;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.recipients = builder.recipients;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private String message;
        private List<String> recipients;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
