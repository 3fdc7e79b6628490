// Stand-in for Google Play Games services v1's com.google.android.gms.games.Player.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String displayName;
    private final Uri iconImageUri;

    Player(String displayName, Uri iconImageUri) {
        this.displayName = displayName;
        this.iconImageUri = iconImageUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasIconImage() {
        return iconImageUri != null;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }
}
