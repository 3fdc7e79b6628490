// Stand-in for Google Play Games services v1's com.google.android.gms.games.Games.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount signInAccount) {
        return new PlayersClient(signInAccount);
    }
}
