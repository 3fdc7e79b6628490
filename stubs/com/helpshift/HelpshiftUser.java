// Stand-in for Helpshift's com.helpshift.HelpshiftUser (Helpshift SDK 7.x): the user given to Core.login.
package com.helpshift;

public class HelpshiftUser {
    public final String identifier;
    public final String email;
    public final String name;

    private HelpshiftUser(String identifier, String email, String name) {
        this.identifier = identifier;
        this.email = email;
        this.name = name;
    }

    public static class Builder {
        private final String identifier;
        private final String email;
        private String name;

        public Builder(String identifier, String email) {
            this.identifier = identifier;
            this.email = email;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public HelpshiftUser build() {
            return new HelpshiftUser(identifier, email, name);
        }
    }
}
