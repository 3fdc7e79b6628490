// Stand-in for Google Play Games services v1's com.google.android.gms.games.PlayersClient.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

/**
 * The player is the Play Games profile of the signed-in account a test has set, else the call fails as for an account
 * without one.
 */
public class PlayersClient {
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInAccount signInAccount;

    PlayersClient(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }

    public Task<Player> getCurrentPlayer() {
        JSONObject account = GoogleSignIn.getAccount();
        JSONObject player = account == null ? null : account.optJSONObject("player");
        if (player == null || !account.optString("id").equals(signInAccount.getId())) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        String icon = player.optString("icon", null);
        return Tasks.forResult(new Player(player.optString("name"), icon == null ? null : Uri.parse(icon)));
    }
}
