// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions: what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null, false, false);

    final String serverClientId;
    final boolean idTokenRequested;
    final boolean emailRequested;

    private GoogleSignInOptions(String serverClientId, boolean idTokenRequested, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.idTokenRequested = idTokenRequested;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean idTokenRequested;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.idTokenRequested = options.idTokenRequested;
            this.emailRequested = options.emailRequested;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            this.idTokenRequested = true;
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, idTokenRequested, emailRequested);
        }
    }
}
